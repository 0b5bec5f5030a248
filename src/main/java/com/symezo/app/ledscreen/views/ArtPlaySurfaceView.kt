/*
 * A SurfaceView that scrolls a bitmap from right to left on its own thread, paints a border
 * marquee over each frame and can hand a copy of each frame to a listener. Surface creation starts
 * the marquee and a DrawThread whose loop draws one frame with redraw and then advances the offset
 * with update. The holder's monitor is the lock shared by redraw, the bitmap setter and restart,
 * so offset, bitmap and back buffer change only between frames.
 */
package com.symezo.app.ledscreen.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView

import com.symezo.app.ledscreen.models.BorderMarqueeData

import java.util.Timer

class ArtPlaySurfaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SurfaceView(context, attrs, defStyleAttr), SurfaceHolder.Callback {

    companion object {
        private val TAG = ArtPlaySurfaceView::class.java.simpleName

        /**
         * Scales by the same factor on both axes so the height becomes dstHeight; for example, a
         * 600x50 bitmap with dstHeight 100 uses scale 2.0 and becomes 1200x100.
         */
        fun getScaledBitmap(bitmap: Bitmap, dstHeight: Int): Bitmap {
            val matrix = Matrix()
            val scale = dstHeight * 1.0f / bitmap.height
            matrix.postScale(scale, scale)
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
    }

    inner class DrawThread : Thread() {

        /**
         * Volatile so that when surfaceDestroyed clears it on another thread, this loop sees the
         * change and stops after its current frame.
         */
        @Volatile var isRunning = true

        override fun run() {
            // redraw runs before update, so each frame shows the offset from the previous step,
            // and the finishedOne it reports is from the previous update too.
            while (isRunning) {
                redraw()
                update()
                try {
                    Thread.sleep(1)
                } catch (e: InterruptedException) {
                    // An interrupt is only logged; the loop goes on until isRunning is false.
                    e.printStackTrace()
                }
            }
        }
    }

    private val mHolder: SurfaceHolder = holder
    private var mDrawThread: DrawThread? = null
    private var mTimer: Timer? = null
    private val mHandler: Handler
    private var mBitmap: Bitmap? = null
    private val mBitmapPaint: Paint
    /**
     * Horizontal scroll position: the bitmap's source rectangle starts at paddingLeft - mOffset,
     * so larger values put the bitmap further right.
     */
    private var mOffset = 0
    /**
     * Pixels the offset moves left per frame; with a 1 ms sleep the real speed depends on how long
     * each frame takes.
     */
    var stepLength = 3
    /**
     * True only for the frame right after a wrap, because update clears it on every call.
     */
    private var mFinishedOne = false
    var onUpdateListener: OnUpdateListener? = null
    private var mBackendBitmap: Bitmap? = null
    private var mBackendCanvas: Canvas? = null
    var bitmap: Bitmap?
        get() = mBitmap
        set(value) {
            // Taken between frames, so the draw thread's rescale can't overwrite the new bitmap.
            synchronized(mHolder) {
                mBitmap = value
                mBitmapChanged = true
            }
        }

    private var mBitmapChanged = false

    // configurations
    var isScroll = true
    // end configurations

    init {
        mHolder.addCallback(this)
        mHolder.setFormat(PixelFormat.RGBA_8888)
        mHandler = Handler(context.mainLooper)
        mBitmapPaint = Paint()
        mBitmapPaint.isDither = false
    }

    /**
     * Draws the whole bitmap at the origin with no scroll or marquee, on the same back canvas that
     * redraw uses; mBitmap must not be null.
     */
    fun getBackendBitmap(): Bitmap {
        if (mBackendBitmap == null) {
            mBackendBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            mBackendCanvas = Canvas(mBackendBitmap!!)
        }
        mBackendCanvas!!.drawColor(Color.BLACK)
        mBackendCanvas!!.drawBitmap(mBitmap!!, 0f, 0f, null)
        return mBackendBitmap!!
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        mBorderMarquee.start()
        mDrawThread = DrawThread()
        mDrawThread!!.start()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        Log.d(TAG, "surfaceDestroyed")
        // The join waits at most 100 ms, so a slow frame may still be running when the marquee is
        // destroyed.
        mDrawThread!!.isRunning = false
        try {
            mDrawThread!!.join(100)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        Log.d(TAG, "surfaceDestroyed finished")

        mBorderMarquee.destroy()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Each measure pass moves the bitmap back to its start position at the right edge.
        mOffset = width - paddingRight
    }

    private fun update() {
        mFinishedOne = false
        if (isScroll) {
            mOffset -= stepLength
            mBitmap?.apply {
                // Inside apply, width is the bitmap's width. The bitmap has fully left the view
                // once the offset reaches minus that width. For example, with a view 300 wide, no
                // right padding, a bitmap 600 wide and a step of 3, the wrap comes after 300
                // updates.
                if (mOffset <= -width) {
                    mOffset = this@ArtPlaySurfaceView.width - paddingRight
                    mFinishedOne = true
                }
            }
        } else {
            // When not scrolling, the bitmap stays pinned at paddingLeft.
            mOffset = 0
        }
    }

    private val mClearPath = Path()

    private val mClearRectF = RectF()

    /** 画笔 */
    private val mClearPaint: Paint = Paint()

    /** 清除画布 */
    fun clearCanvas(canvas: Canvas, rect: Rect) {
        mClearPaint.color = Color.TRANSPARENT
        mClearPaint.isAntiAlias = true
        mClearPaint.style = Paint.Style.FILL
        mClearPaint.xfermode = mClearMode
        mClearRectF.set(rect)
        mClearPath.reset()
        mClearPath.addRect(mClearRectF, Path.Direction.CW)
        canvas.drawPath(mClearPath, mClearPaint)
    }

    // 清除画布的方式
    private val mClearMode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

    private val mBorderMarquee: BorderMarquee = BorderMarquee()

    fun setBorderMarqueeData(borderMarqueeData: BorderMarqueeData) {
        mBorderMarquee.data = borderMarqueeData
    }

    fun redraw() {
        synchronized(mHolder) {
            val canvas: Canvas? = mHolder.lockCanvas()
            if (null != canvas) {
                if (null == mBitmap) {
                    // With no bitmap, the frame is posted without any drawing.
                    mHolder.unlockCanvasAndPost(canvas)
                    return
                } else if (mBitmapChanged) {
                    // bitmap is changed, and scale it to suitable size
                    val bitmapHeight = mBitmap!!.height
                    // mBitmapChanged is cleared only when a rescale happens. The target height
                    // leaves out vertical padding, but the comparison uses the full height.
                    if (bitmapHeight != height) {
                        mBitmapChanged = false
                        // A new bitmap begins again at the right edge.
                        mOffset = width - paddingRight
                        Log.d(TAG, "scale mBitmap height " + height)
                        mBitmap = getScaledBitmap(mBitmap!!, height - paddingBottom - paddingTop)
                        Log.d(TAG, "new bitmap height " + mBitmap!!.height)
                    }
                }
                // The off-screen copy is built lazily and only when a listener exists. restart()
                // drops it so it is rebuilt at the current size. The listener is read once, since
                // another thread may set it between the build and the draw below.
                val listener = onUpdateListener
                // The back buffer is sized to the view at the time it is created.
                if (null != listener && null == mBackendBitmap) {
                    mBackendBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    mBackendCanvas = Canvas(mBackendBitmap!!)
                }
                canvas.drawColor(Color.BLACK)
                canvas.save()

                // Just draw a part of mBitmap
                val srcRect = Rect()
                srcRect.set(
                    paddingLeft - mOffset, 0,
                    paddingLeft - mOffset + width, height
                )
                val destRect = Rect(0, 0, width, height)

                canvas.drawBitmap(
                    mBitmap!!,
                    srcRect,
                    destRect,
                    mBitmapPaint
                )

                canvas.restore()

                mBorderMarquee.draw(canvas)

                if (null != listener) {
                    mBackendCanvas!!.drawColor(Color.BLACK)
                    val srcRect2 = Rect()
                    srcRect2.set(
                        paddingLeft - mOffset, 0,
                        paddingLeft - mOffset + width, height
                    )
                    val destRect2 = Rect(0, 0, width, height)
                    mBackendCanvas!!.drawBitmap(
                        mBitmap!!, srcRect2, destRect2,
                        mBitmapPaint
                    )
                    mBorderMarquee.draw(mBackendCanvas!!)

                    // Progress runs from 0 when the offset is at the start to 100 when the offset
                    // reaches minus the bitmap width. For example, with a view 300 wide, no right
                    // padding and a bitmap 600 wide, the total is 900, and an offset of 0 gives
                    // (900 - 600) / 900 * 100 = 33.
                    val totalWidth =
                        width - paddingRight + mBitmap!!.width
                    val progress =
                        ((totalWidth - (mOffset + mBitmap!!.width))
                                * 1.0f / totalWidth * 100).toInt()
                    mBackendBitmap?.let {
                        // The same back-buffer instance is passed on every frame and is
                        // overwritten on the next one, so the listener must copy it if it keeps
                        // the image. The interval is always 33.
                        listener.onUpdate(it, 33, progress, mFinishedOne)
                    }
                }
                mHolder.unlockCanvasAndPost(canvas)
            }
        }
    }

    fun restart() {
        // Taken between frames, so redraw never finds the back canvas gone mid-frame.
        synchronized(mHolder) {
            if (isScroll) {
                mOffset = width - paddingRight
            } else {
                mOffset = 0
            }
            // Forces the next redraw to check the bitmap height again.
            mBitmapChanged = true
            mBackendBitmap = null
            mBackendCanvas = null
        }
    }

    interface OnUpdateListener {
        /**
         * bitmap shows the visible frame with the marquee, progress is 0 to 100, and finishedOne
         * marks the frame after a scroll pass wraps.
         */
        fun onUpdate(bitmap: Bitmap, interval: Long, progress: Int, finishedOne: Boolean)
    }
}
