/*
 * A horizontally scrolling drawing surface: touches outside the preview strip draw brush strokes
 * into a working bitmap as wide as canvasWidth, and touches inside the strip's highlighted window
 * scroll the view. On each lift the working bitmap is composited onto the backup bitmap, which
 * holds committed strokes, and the working bitmap is then cleared. redraw locks the surface and
 * paints the background, both layers at the current offset, and the scaled preview strip. Each
 * finished stroke is kept as a Record so that undo can rebuild the backup layer. canvasWidth and
 * canvasHeight must be set and createCanvas called before any touch, because the touch paths
 * dereference the bitmaps and canvases with !!.
 */
package com.symezo.app.ledscreen.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View

import com.symezo.app.ledscreen.R
import com.symezo.app.ledscreen.models.brush.Brush
import com.symezo.app.ledscreen.models.brush.NeonBrush

class ArtBoard : SurfaceView, SurfaceHolder.Callback {
    private var mBackupCanvas: Canvas? = null
    /**
     * Horizontal scroll in view pixels, kept at zero or below. redraw draws both bitmaps at this
     * x, so a value of -300 shows the bitmap from column 300 onward.
     */
    private var mCanvasOffset = 0f

    var brush: Brush = NeonBrush()

    var brushColor = Color.BLUE

    var brushSize = DEFAULT_STROKE_WIDTH

    private var mBackgroundColor = Color.BLACK
    /**
     * Multiplied by the view width to give the outer bound of the area that redraw repaints.
     */
    var canvasSizeRatio = 3

    private var mBitmap: Bitmap? = null

    private var mBackupBitmap: Bitmap? = null

    /**
     * Assigning a bitmap rebinds mBackupCanvas to it, so createCanvas must already have run. The
     * stroke history is not cleared, so a later undo replays those records onto the new bitmap.
     */
    var backupBitmap: Bitmap?
        get() = mBackupBitmap
        set(value) {
            mBackupBitmap = value
            mBackupCanvas!!.setBitmap(mBackupBitmap)
        }

    var canvasWidth: Int = 0
    var canvasHeight: Int = 0

    private var mComposeBitmap: Bitmap? = null
    private var mComposeCanvas: Canvas? = null

    private var mCanvas: Canvas? = null
    private var mPreviewPaint: Paint = Paint()
    private var mCurrentAreaPaint: Paint = Paint()

    private var mPreviewRect: RectF = RectF()
    private var mCurrentAreaRect: RectF = RectF()

    /**
     * Reset to 0 on every ACTION_DOWN and then passed to getX/getY as a pointer index, so only the
     * first pointer is followed.
     */
    private var mPointerId = 0

    private val mPreTouchPoint = PointF()
    private val mTouchStartPoint = PointF()

    /**
     * Set when the down lands inside the highlighted window. It sends the MOVE and UP events of
     * that gesture to movePreview instead of to the stroke methods.
     */
    private var mTouchInPreview: Boolean = false

    /**
     * One Path is appended for each stroke begun; reset is the only place it is cleared.
     */
    private val mPathList = ArrayList<Path>()
    /**
     * Finished strokes in drawing order; undo drops the last one and replays the rest.
     */
    private val mRecordList = ArrayList<Record>()

    /**
     * Makes the next redraw repaint its full bounds instead of only the brush's dirty area; that
     * redraw clears it again.
     */
    private var mUndoFlag = false

    private val mHolder: SurfaceHolder = holder

    var onChangedListener: OnChangedListener? = null

    private val mSrcOverMode: PorterDuffXfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)

    private val mPaint: Paint = Paint()

    private val mTestPaint = Paint()
    private val mComposePaint = Paint()


    constructor(context: Context) : this(context, null)

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) :
            super(context, attrs, defStyleAttr) {
        // These apply only until the first stroke, because beginLine copies brushColor and
        // brushSize into the brush each time.
        brush.brushSize = DEFAULT_STROKE_WIDTH
        brush.color = Color.GREEN

        mTestPaint.color = Color.WHITE
        mTestPaint.strokeWidth = 2f
        mTestPaint.style = Paint.Style.STROKE
        mComposePaint.xfermode = mSrcOverMode

        mPreviewPaint = Paint()
        mPreviewPaint.isAntiAlias = true
        mPreviewPaint.color = context.resources.getColor(R.color.colorPrimary)
        mPreviewPaint.strokeWidth = 2f
        mPreviewPaint.strokeCap = Paint.Cap.ROUND
        mPreviewPaint.strokeJoin = Paint.Join.ROUND
        mPreviewPaint.style = Paint.Style.STROKE

        mCurrentAreaPaint = Paint()
        mCurrentAreaPaint.isAntiAlias = true
        mCurrentAreaPaint.style = Paint.Style.FILL
        mCurrentAreaPaint.color = Color.argb(128, 255, 255, 255)

        // Registers the callbacks so that surfaceCreated can trigger the first paint.
        holder.addCallback(this)
    }


    /**
     * Uses the spec sizes whatever the mode is, so under AT_MOST the view takes the whole maximum
     * offered.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val mWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val mHeight = View.MeasureSpec.getSize(heightMeasureSpec)

        setMeasuredDimension(mWidth, mHeight)
        Log.d(TAG, "width: $mWidth")
        Log.d(TAG, "height: $mHeight")
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        Log.d(TAG, "x: ${event.getX(mPointerId)} y: ${event.getY(mPointerId)} pointer count ${event.pointerCount}")

        // event.action is compared unmasked, so secondary-pointer down and up events match no
        // branch but are still consumed.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mPointerId = 0
                val idx = event.findPointerIndex(mPointerId)
                // Returning false on ACTION_DOWN declines the gesture, and the view then gets none
                // of its later events.
                if (idx == -1 || idx >= event.pointerCount) {
                    return false
                }
                mTouchStartPoint.set(event.getX(mPointerId), event.getY(mPointerId))
                // The coordinates are truncated to whole pixels, then hit-tested against the
                // window rectangle stored by the last drawPreview.
                if (mCurrentAreaRect.contains(event.getX(mPointerId).toInt().toFloat(), event.getY(mPointerId).toInt().toFloat())) {
                    mTouchInPreview = true
                } else {
                    beginLine(event)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (mTouchInPreview) {
                    movePreview(event)
                } else {
                    moveLine(event)
                }
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                if (mTouchInPreview) {
                    mTouchInPreview = false
                    movePreview(event)
                } else {
                    endLine(event)
                }

                Log.d(TAG, "draw bitmap")
                mBackupCanvas!!.save()
                mBackupCanvas!!.translate(-mCanvasOffset, 0f)
                mBackupCanvas!!.clipRect(brush.dirtyRect)
                mBackupCanvas!!.restore()

                // Both bitmaps have the same size and origin, so drawing at 0,0 keeps every stroke
                // in place on the committed layer.
                mBackupCanvas!!.save()
                mBackupCanvas!!.drawBitmap(mBitmap!!, 0f, 0f, mPaint)
                mBackupCanvas!!.restore()

                // Clearing the working layer and emptying the dirty rect leaves the next stroke to
                // start on a blank layer. With an empty dirty rect, the following redraw repaints
                // its full bounds.
                clearCanvas(mCanvas!!, Rect(0, 0, mBitmap!!.width, mBitmap!!.height))
                brush.dirtyRect.setEmpty()

                redraw()
            }
        }

        return true
    }

    /**
     * Moves the offset by the finger's x change since the last event, then clamps it. With
     * canvasWidth 3000 and width 1000 the floor is -2000, so -1990 moved by -30 becomes -2000.
     */
    private fun moveCanvas(event: MotionEvent) {
        val curX = event.getX(mPointerId)
        Log.d(TAG, "x: $curX")

        val dx = curX - mTouchStartPoint.x
        mTouchStartPoint.set(event.getX(mPointerId), event.getY(mPointerId))
        mCanvasOffset += dx
        if (mCanvasOffset < -(canvasWidth - width)) {
            mCanvasOffset = -(canvasWidth - width).toFloat()
        }

        if (mCanvasOffset > 0) mCanvasOffset = 0f
        redraw()
    }

    /**
     * Slides the highlighted window by the finger's x change, keeps it inside the strip, and
     * converts its position into a canvas offset.
     */
    fun movePreview(event: MotionEvent) {
        val curX = event.getX(mPointerId)
        Log.d(TAG, "x: $curX")

        val dx = curX - mTouchStartPoint.x
        mTouchStartPoint.set(event.getX(mPointerId), event.getY(mPointerId))

        var movePoint = mCurrentAreaRect.left + dx
        Log.d(TAG, "left $movePoint")

        // Clamp example: for a strip from 100 to 550 and a 150-wide window, the left edge stays
        // between 100 and 400.
        if (movePoint < mPreviewRect.left) {
            movePoint = mPreviewRect.left
        }

        if (movePoint + mCurrentAreaRect.width() > mPreviewRect.right) {
            Log.d(TAG, "bigger than right")
            movePoint = mPreviewRect.right - mCurrentAreaRect.width()
        }
        val currentAreaOffset = movePoint - mPreviewRect.left
        // This inverts drawPreview's scale. With a view height of 1000 and a preview height of
        // 150, ratio is about 6.67, so a 45px strip shift gives an offset of -300.
        val ratio = height / mPreviewRect.height()
        Log.d(TAG, "ratio = $ratio offset = $currentAreaOffset")

        // Negated because dragging the window right must shift the bitmap left.
        mCanvasOffset = -currentAreaOffset * ratio

        redraw()
    }


    /**
     * The save and translate here are undone by the restore in endLine, so each stroke must end
     * through endLine. The translate maps view touches to bitmap coordinates: at offset -300, a
     * touch at x 50 draws at x 350.
     */
    private fun beginLine(event: MotionEvent) {
        clearCanvas(mCanvas!!, brush.dirtyRect)
        val mPath = Path()
        mPathList.add(mPath)

        brush.path = mPath
        brush.color = brushColor
        brush.brushSize = brushSize
        brush.updateBrush()

        mCanvas!!.save()
        mCanvas!!.translate(-mCanvasOffset, 0f)
        brush.strokeFrom(mCanvas!!, event.getX(mPointerId), event.getY(mPointerId))

        redraw()

        onChangedListener?.onChanged()
    }

    private fun moveLine(event: MotionEvent) {
        // A brush that repaints its whole path on each step has its previous area erased first, so
        // the stroke is not drawn on top of itself.
        if (brush.isDrawWholePath) {
            clearCanvas(mCanvas!!, brush.dirtyRect)
        }
        val needRedraw = brush.strokeTo(mCanvas!!, event.getX(mPointerId), event.getY(mPointerId))
        if (needRedraw) {
            redraw()
        }
    }

    private fun endLine(event: MotionEvent) {
        if (brush.isDrawWholePath) {
            clearCanvas(mCanvas!!, brush.dirtyRect)
        }
        brush.strokeEnd(mCanvas!!, event.getX(mPointerId), event.getY(mPointerId))
        // The brush object is shared and changed by later strokes, so Record copies its color and
        // size now. The stored positive translation is the one undo reapplies.
        val record = Record(brush, brush.path!!, -mCanvasOffset)
        mRecordList.add(record)
        mCanvas!!.restore()
        redraw()
    }


    fun composeBitmap() {

    }


    /**
     * Clears the history and both layers and scrolls back to the start.
     */
    fun reset() {
        mPathList.clear()
        mRecordList.clear()
        mCanvasOffset = 0f
        clearCanvas(mBackupCanvas!!, Rect(0, 0, mBackupBitmap!!.width, mBackupBitmap!!.height))
        clearCanvas(mCanvas!!, Rect(0, 0, mBitmap!!.width, mBitmap!!.height))
        brush.dirtyRect.setEmpty()
        redraw()
    }

    fun redo() {

    }

    fun redraw() {
        // Returns before createCanvas has run. If brush.dirtyRect is empty or lies outside the
        // bounds, Rect.intersect leaves the rectangle unchanged, so the whole bounds repaint.
        synchronized(mHolder) {
            if (mBackupCanvas == null) return
            val dirtyRect = Rect(0, 0, width * canvasSizeRatio, height)
            if (!mUndoFlag) {
                dirtyRect.intersect(brush.dirtyRect)
            } else {
                mUndoFlag = false
            }
            Log.d(TAG, "dirty left ${dirtyRect.left} top ${dirtyRect.top} right ${dirtyRect.right} bottom ${dirtyRect.bottom}")
            // lockCanvas can return null when the surface is not ready; that frame is skipped.
            val canvas = mHolder.lockCanvas(dirtyRect) ?: return

            mPaint.xfermode = mSrcOverMode

            canvas.save()
            canvas.clipRect(dirtyRect)
            // Layers are drawn back to front: background, committed strokes, the stroke in
            // progress, and the preview strip on top.
            canvas.drawColor(mBackgroundColor)

            Log.d(TAG, "canvas offset $mCanvasOffset")
            canvas.drawBitmap(mBackupBitmap!!, mCanvasOffset, 0f, null)
            canvas.drawBitmap(mBitmap!!, mCanvasOffset, 0f, mPaint)

            drawPreview(canvas)

            canvas.restore()
            mHolder.unlockCanvasAndPost(canvas)
        }
    }

    /**
     * Rebuilds both preview rectangles on every frame, so hit tests use the last frame drawn.
     * Example: a view 1080 by 1000 with a 3000 by 1000 bitmap gives a strip 150 high and 450 wide,
     * spanning 315 to 765. The window is 162 wide, and an offset of -300 puts its left edge at
     * 360.
     */
    fun drawPreview(canvas: Canvas) {
        val previewHeight = height * 0.15f
        val previewRatio = previewHeight / height
        val previewWidth = mBackupBitmap!!.width * (previewHeight / mBackupBitmap!!.height)

        val previewRect = RectF()
        previewRect.bottom = height.toFloat()
        previewRect.top = height - previewHeight
        previewRect.left = width / 2f - previewWidth / 2f
        previewRect.right = previewRect.left + previewWidth
        this.mPreviewRect = previewRect

        val currentAreaWidth = (width * previewRatio)
        val currentAreaPos = mCanvasOffset * previewRatio

        val currentAreaRect = RectF()
        currentAreaRect.left = previewRect.left - currentAreaPos
        currentAreaRect.right = currentAreaRect.left + currentAreaWidth
        currentAreaRect.top = previewRect.top
        currentAreaRect.bottom = previewRect.bottom

        this.mCurrentAreaRect = currentAreaRect

        Log.d(TAG, "currentRect left ${currentAreaRect.left}")

        canvas.save()
        canvas.clipRect(previewRect)
        canvas.drawColor(Color.BLACK)

        canvas.drawBitmap(mBackupBitmap!!, Rect(0, 0, mBackupBitmap!!.width, mBackupBitmap!!.height), previewRect, null)
        canvas.drawBitmap(mBitmap!!, Rect(0, 0, mBitmap!!.width, mBitmap!!.height), previewRect, null)

        canvas.drawRect(previewRect, mPreviewPaint)
        canvas.drawRect(currentAreaRect, mCurrentAreaPaint)

        canvas.restore()
    }

    /**
     * The remaining strokes are replayed with their saved offset, color and size. The shared brush
     * keeps the last replayed settings until the next beginLine overwrites them. The working
     * bitmap is left untouched.
     */
    fun undo() {
        if (mRecordList.size > 0) {
            mRecordList.removeAt(mRecordList.size - 1)
            clearCanvas(mBackupCanvas!!, Rect(0, 0, mBackupBitmap!!.width, mBackupBitmap!!.height))
            for (record in mRecordList) {
                mBackupCanvas!!.save()
                mBackupCanvas!!.translate(record.canvasOffset, 0f)
                record.brush.path = record.path
                record.brush.color = record.brushColor
                record.brush.brushSize = record.brushSize
                record.brush.updateBrush()
                record.brush.drawStroke(mBackupCanvas!!)
                mBackupCanvas!!.restore()
            }

            // An empty dirty rect together with the flag makes the next redraw repaint the full
            // area.
            brush.dirtyRect = Rect()
            mUndoFlag = true
            redraw()
        }
    }


    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // Paints nothing until createCanvas has created the layers.
        redraw()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        Log.d(TAG, "surfaceDestroyed")
    }

    /**
     * Replaces both layers at canvasWidth by canvasHeight. Bitmap.createBitmap throws if either
     * size is zero or less.
     */
    fun createCanvas() {
        mBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888)
        mBackupBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888)

        mCanvas = Canvas(mBitmap!!)
        clearCanvas(mCanvas!!, Rect(0, 0, mBitmap!!.width, mBitmap!!.height))

        mBackupCanvas = Canvas(mBackupBitmap!!)
        redraw()
    }

    fun getBackgroundColor(): Int {
        return mBackgroundColor
    }

    /**
     * Stores the color only for redraw's background fill; the change appears on the next redraw.
     */
    override fun setBackgroundColor(backgroundColor: Int) {
        mBackgroundColor = backgroundColor
    }


    class Record(brush: Brush, path: Path, canvasOffset: Float) {
        var brush: Brush = brush
        var path: Path = path
        var canvasOffset: Float = canvasOffset
        var brushColor = brush.color
        var brushSize = brush.brushSize
    }

    interface OnChangedListener {
        fun onChanged()
    }

    companion object {
        private val TAG = ArtBoard::class.java.simpleName
        private const val DEFAULT_STROKE_WIDTH = 20f
        private const val TOUCH_TOLERANCE = 2f
        /**
         * These objects are shared by every ArtBoard and reused by each clearCanvas call.
         */
        private val mClearPaint = Paint()
        private val mClearRectF = RectF()
        private val mClearPath = Path()
        private val mClearMode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)


        /**
         * 使用PorterDuff.Mode.CLEAR 模式来清除画布上的区域
         * @param canvas 需要被清除的画布对象
         * @param rect 需要被清除的区域范围
         */
        fun clearCanvas(canvas: Canvas, rect: Rect) {
            mClearPaint.color = Color.TRANSPARENT
            mClearPaint.isAntiAlias = true
            mClearPaint.style = Paint.Style.FILL
            mClearPaint.xfermode = mClearMode
            mClearRectF.set(rect)
            mClearPath.reset()
            mClearPath.addRect(mClearRectF, Path.Direction.CW)
            // CLEAR sets the covered pixels to transparent whatever the paint color is. The path
            // passes through the canvas's current transform and clip.
            canvas.drawPath(mClearPath, mClearPaint)
        }
    }

}
