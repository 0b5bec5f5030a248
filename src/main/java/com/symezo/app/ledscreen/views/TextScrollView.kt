/*
 * Renders an LED-style text banner on a SurfaceView: the text, including emoji, is painted into an
 * offscreen bitmap on a HandlerThread, and a separate draw thread moves or centres that bitmap on
 * the surface each frame, with a border marquee on top. Changing textScrollData, the typeface or
 * the view size sets mIsDirty. The next redraw sees the flag and queues MSG_SET_DIRTY through
 * sendDirty. handleDrawMsg then rebuilds mBitmap3 (and mFlashBitmap3 when flashing) and raises
 * mBitmapUpdate, which redraw clears as it swaps them into mBitmap and mFlashBitmap. mHandler is
 * created in onAttachedToWindow, while the draw thread lives from surfaceCreated to
 * surfaceDestroyed; when onUpdateListener is set, every frame is also composed on a view-sized
 * backend bitmap and handed to it.
 */
package com.symezo.app.ledscreen.views

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.symezo.app.ledscreen.models.BorderMarqueeData
import com.symezo.app.ledscreen.models.TextScrollData
import com.symezo.app.ledscreen.utils.ColorUtils
import com.symezo.app.ledscreen.utils.getEmojiStartPos
import java.util.Timer
import java.util.TimerTask
import kotlin.math.roundToInt

/**
 * The view is its own SurfaceHolder.Callback: init registers it on its holder, so surface creation
 * and destruction start and stop the draw thread and the border marquee.
 */
class TextScrollView : SurfaceView, SurfaceHolder.Callback {
    companion object {
        private val TAG = TextScrollView::class.java.simpleName
    }

    /**
     * Assigned in every constructor before init, because init registers the callback on it; redraw
     * also synchronizes on it, so only one frame is drawn at a time.
     */
    private val mHolder: SurfaceHolder
    /**
     * Created in init, started in surfaceCreated and destroyed in surfaceDestroyed; it is drawn
     * after the text, both on screen and on the backend canvas.
     */
    private lateinit var mBorderMarquee: BorderMarquee

    /**
     * The only message handleDrawMsg acts on; sendDirty removes pending copies before sending, so
     * at most one rebuild waits in the queue.
     */
    private val MSG_SET_DIRTY = 0

    /** 内容是否更新了 */
    private var mIsDirty = false
    /**
     * Non-null only between surfaceCreated and surfaceDestroyed.
     */
    private var mDrawThread: DrawThread? = null

    /** 逻辑线程的内部类 */
    private lateinit var mHandlerThread: HandlerThread

    /** 逻辑Handler */
    private lateinit var mHandler: Handler

    /**
     * X position, in view pixels, of the text bitmap's left edge; redraw moves it each frame and
     * restart and onSizeChanged reset it.
     */
    private var mOffset = 0f
    /**
     * Counts redraw calls since the last restart; STATIC mode reports a finished round when it
     * equals exactly 40, so that report happens once per restart.
     */
    private var mRedrawCount = 0L
    /**
     * Line count from the last rebuild's split; the bitmap height is divided into this many equal
     * bands, one per line.
     */
    private var mLineNumber = 1;
    /**
     * Upper bound on the paint size used when an emoji is rendered into its own bitmap; the result
     * is then scaled to the real text size.
     */
    private val EMOJI_MAX_FONT_SIZE = 100f

    /**
     * Front bitmap that redraw paints. onSizeChanged gives it a blank view-sized bitmap, and the
     * swap in redraw replaces it with mBitmap3.
     */
    private var mBitmap: Bitmap? = null
    /**
     * Scratch bitmap the handler thread paints into; a new one is allocated on every rebuild.
     */
    private var mBitmap2: Bitmap? = null
    /**
     * Result of the last rebuild, made from mBitmap2 with an identity matrix. It is null when the
     * text measured zero width, and after the swap redraw then paints only the background.
     */
    private var mBitmap3: Bitmap? = null
    /**
     * Alternate frame for flash mode, drawn instead of mBitmap while mDrawFlashBitmap is true.
     */
    private var mFlashBitmap: Bitmap? = null
    private var mFlashBitmap2: Bitmap? = null
    private var mFlashBitmap3: Bitmap? = null
    /**
     * Chooses which of the two bitmaps flash mode draws; it flips each time mFlashCount passes the
     * threshold in redraw.
     */
    private var mDrawFlashBitmap = false
    /**
     * Set by the handler thread only after the bitmap3 fields are written; read and cleared by the
     * draw thread.
     */
    @Volatile private var mBitmapUpdate = false
    /**
     * Frames since the last flash toggle. The toggle fires when mFlashCount * 16 > 1000, which
     * first holds at 63 (1008), so the frame alternates every 63 redraws.
     */
    private var mFlashCount = 0



    /**
     * Blur filters of radius r and 4r, where r is a tenth of the text size from getRadius.
     */
    private var mBlurMaskFilter: BlurMaskFilter? = null
    private var mBlurMaskFilter2: BlurMaskFilter? = null
    /**
     * Main text paint. Its size, colour and mask filter are rewritten on each rebuild; the blurred
     * brushes use it for the glow layers.
     */
    private lateinit var mPaint: Paint
    /**
     * CLEAR xfermode, so drawing a rectangle with it erases those pixels to transparent instead of
     * painting.
     */
    private lateinit var mClearPaint: Paint

    /**
     * Paint for the sharp top layer of the blurred brushes: white for NEON, the font colour for
     * BLUR.
     */
    private lateinit var mWhitePaint: Paint
    /**
     * Paint for the flash frame, which init copies from mPaint so it keeps dither and
     * anti-aliasing.
     */
    private lateinit var mFlashPaint: Paint
    // 字宽
    private var mTextWidth = 0.0f
    /**
     * Despite the name, this holds the text size in pixels: fontSize / MIN_FONT_SIZE times
     * minFontSize. With minFontSize 60 and fontSize twice MIN_FONT_SIZE, it is 120.
     */
    private var mTextSizeRatio = 0.0F
    /**
     * minFontSize captured at the last rebuild; it changes with view height and screen density.
     */
    private var mMinTextSizeRatio = 0.0F

    /**
     * Colour-cycle timer; non-null only while cycling runs.
     */
    private var mTimer: Timer? = null

    /**
     * Index into fontColors; the timer advances it and wraps it by modulo, so with 7 colours index
     * 6 becomes 0.
     */
    private var mColorIndex = 0

     /**
      * Setting a typeface marks the view dirty; handleDrawMsg then applies it to all three text
      * paints.
      */
     var typeface : Typeface? = null
         set(value) {
             field = value
             mIsDirty = true
         }

    fun getBorderMarqueeData(): BorderMarqueeData? {
        return mBorderMarquee.data
    }

    fun setBorderMarqueeData(value: BorderMarqueeData?) {
        mBorderMarquee.data = value
    }

    /**
     * Backend bitmap size, 0 until the first dirty frame allocates it at the view's width and
     * height.
     */
    val bitmapWidth: Int
        get() = mBackendBitmap?.width ?: 0

    val bitmapHeight: Int
        get() = mBackendBitmap?.height ?: 0

    /**
     * Canvas over mBackendBitmap. Each frame it is cleared, filled and drawn with the same content
     * as the screen before being handed to onUpdateListener.
     */
    private var mBackendCanvas: Canvas? = null
    /**
     * Reallocated at view size on every dirty frame, so a listener may receive a different Bitmap
     * instance after a rebuild.
     */
    private var mBackendBitmap: Bitmap? = null
    /**
     * Flashing applies only to the centered static mode, direction STATIC.
     */
    private val isFlash: Boolean
        get() = textScrollData.isFlash && textScrollData.direction == TextScrollData.STATIC

    /**
     * Cycling is restarted rather than left running, so the new changeColorInterval takes effect;
     * Timer.schedule rejects a period that is not positive.
     */
    var textScrollData: TextScrollData = TextScrollData()
        set(value) {
            field = value
            // Any assignment marks the view dirty, so the next frame rebuilds the text bitmap from
            // the new data.
            if (field.isChangeColorEnable) {
                stopChangeColorTimer()
                startChangeColorTimer()
            } else {
                stopChangeColorTimer()
            }
            mIsDirty = true
        }

    /**
     * Colours for the cycle timer, a rainbow by default. It must be non-null and non-empty while
     * cycling runs, because the timer dereferences it with !! and reduces the index modulo its
     * size.
     */
    var fontColors: IntArray ?= null

    /// 重绘结果改变时的回调
    var onUpdateListener: OnUpdateListener? = null

    constructor(context: Context) : super(context) {
        mHolder = holder
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mHolder = holder
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        mHolder = holder
        init(context)
    }

    /**
     * The four-argument View constructor exists only from Lollipop.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        mHolder = holder
        init(context)
    }

    /**
     * mWhitePaint and mFlashPaint are built as copies of mPaint after dither and anti-aliasing are
     * set, so all three share those flags.
     */
    private fun init(context: Context) {
        mPaint = Paint()
        mPaint.isDither = true
        mPaint.isAntiAlias = true
        mWhitePaint = Paint(mPaint)
        mFlashPaint = Paint(mPaint)

        mClearPaint = Paint()
        mClearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        mHolder.addCallback(this)
        // RGBA_8888 gives the surface an alpha channel, so the CLEAR rectangles in redraw leave it
        // transparent before the background colour is painted.
        mHolder.setFormat(PixelFormat.RGBA_8888)

        mBorderMarquee = BorderMarquee()
        fontColors = ColorUtils.getRainbowColor(); //默认彩虹颜色
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // 初始化逻辑
        mHandlerThread = HandlerThread(this.javaClass.simpleName)
        // Each attach starts this thread and onDetachedFromWindow quits it, so a view attached
        // again renders again. Only the draw thread, started once the surface exists, uses it.
        mHandlerThread.start()

        // 把逻辑线程的 Looper 传进来
        mHandler = object : Handler(mHandlerThread.looper) {
            // Runs on the HandlerThread's looper, so the text bitmap is built off both the UI
            // thread and the draw thread.
            override fun handleMessage(msg: Message) {
                handleDrawMsg(msg)
            }
        }
    }

    override fun onDetachedFromWindow() {
        // 把逻辑线程的消息从 MessageQueue 删除
        mHandler.removeCallbacksAndMessages(null)
        // Without this the timer would keep posting colour changes to a detached view.
        stopChangeColorTimer()
        // Quitting stops the looper; a rebuild that is already running finishes first.
        mHandlerThread.quit()
        super.onDetachedFromWindow()
    }

    /**
     * 开启定时更换颜色
     */
    private fun startChangeColorTimer() {
        // The first tick runs immediately (delay 0). Each tick posts to the UI thread, where it
        // picks the next colour, forces the background to black and marks the view dirty so the
        // bitmap is rebuilt in that colour.
        mTimer = Timer()
        mTimer?.schedule(object : TimerTask() {
            override fun run() {
                post {
                    mColorIndex++;
                    mColorIndex %= fontColors!!.size
                    // Changes the shared textScrollData object in place rather than assigning a
                    // new one, so the setter and its timer restart are not triggered.
                    textScrollData.fontColor = fontColors!!.get(mColorIndex)
                    textScrollData.bgColor = Color.BLACK
                    mIsDirty = true
                }
            }
        }, 0, textScrollData.changeColorInterval.toLong());
    }

    /**
     * 停止定时更换颜色
     */
    private fun stopChangeColorTimer() {
        // Cancelling the timer stops future ticks; a tick already posted to the UI thread still
        // runs.
        mTimer?.let {
            it.cancel();
            mTimer = null
        }
    }

    /**
     * The draw thread starts here because lockCanvas only succeeds once the surface exists;
     * marking the view dirty makes an early frame queue the first rebuild.
     */
    override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
        mBorderMarquee.start()
        mDrawThread = DrawThread()
        mDrawThread?.start()
        mIsDirty = true
    }

    override fun surfaceChanged(surfaceHolder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // 屏幕大小变化，比如旋转，就重绘
        mIsDirty = true
    }

    /**
     * The marquee stops first; then the loop flag is cleared and join waits for the current redraw
     * to finish, so no frame locks the canvas after the surface is gone.
     */
    override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
        mBorderMarquee.destroy()
        if (mDrawThread != null) {
            // 等 DrawThread 的 run 函数中的 while 循环里所有代码执行完毕，才继续执行接下来的代码
            mDrawThread?.setRunning(false)
            try {
                mDrawThread?.join()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            mDrawThread = null
        }

    }

    /**
     * A blank, transparent view-sized bitmap stands in until the first rebuild; the offset places
     * its left edge at the inner right edge, width - paddingRight.
     */
    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        mOffset = (width - paddingRight).toFloat()
        // 尺寸改变，需要重新绘制
        mIsDirty = true
    }

    fun restart() {
        // Worked case with width 1000 and speed 0.01: LEFT starts at 1000 + 1000*0.01*4 = 1040.
        // STATIC uses integer halves, so width 1001 and bitmap 301 give 500 - 150 = 350.
        when (textScrollData.direction) {
            // The text starts past the right edge by 4 frames' travel at factor 1. RIGHT starts a
            // text width plus the same distance left of the view.
            TextScrollData.LEFT -> mOffset = width + width * textScrollData.speed * 4
            TextScrollData.RIGHT -> mOffset = -mTextWidth - width * textScrollData.speed * 4
            TextScrollData.STATIC -> {
                if (mBitmap != null) {
                    mOffset = (width / 2 - mBitmap!!.width / 2).toFloat()
                } else {
                    mOffset = width / 2 - mTextWidth / 2
                }
            }
        }
        // Dirty forces a rebuild, and the counter reset restarts STATIC mode's 40-frame finish
        // count.
        mIsDirty = true
        mRedrawCount = 0L
    }

    /**
     * 绘制Bitmap, 调用者为保证实时刷新以固定间隔调用该方法
     */
    fun redraw(factor: Float) {
        synchronized(mHolder) {
            val canvas = mHolder!!.lockCanvas() ?: return
            if (textScrollData.text == null) {
                mHolder?.unlockCanvasAndPost(canvas)
                return
            }
            var isFinishDraw = false
            // The rebuild is only queued here; the new text appears on a later frame, after
            // handleDrawMsg raises mBitmapUpdate.
            if (mIsDirty) {
                // 内容改变了，重新设置，实际的重绘逻辑交给逻辑线程，避免阻塞UI线程
                sendDirty()
                mIsDirty = false



                mBackendBitmap = null
                // The backend bitmap follows the current view size on each dirty frame.
                mBackendBitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888)
                mBackendCanvas = Canvas(mBackendBitmap!!)
            }

            // Counted even before any text bitmap exists, so STATIC mode's 40 frames may include
            // frames that drew only background.
            mRedrawCount++
            // 逻辑线程生成新图片后切换过来，图片为空就不进行绘制
            if (mBitmapUpdate) {
                // Cleared first, so a rebuild that finishes during the swap is taken next frame.
                mBitmapUpdate = false
                // A null mBitmap3 (zero-width text) makes the branch below draw only the
                // background.
                mBitmap = mBitmap3
                mFlashBitmap = mFlashBitmap3
            }

            if (mBitmap != null) {
                var progress = 0;
                when (textScrollData.direction) {
                    // 滚动
                    TextScrollData.LEFT -> {
                        // With factor 1 the bitmap moves left by speed times the view width per
                        // frame; it wraps to the right inner edge once its right edge passes x =
                        // 0.
                        mOffset -= width * textScrollData.speed * factor
                        if (mOffset < -mBitmap!!.width) {
                            isFinishDraw = true
                            mOffset = (width - paddingRight).toFloat()
                        }

                        //计算进度
                        progress = ((width - paddingRight - mOffset) / (width - paddingRight +mBitmap!!.width) * 100).toInt()
                    }

                    // 滚动
                    TextScrollData.RIGHT -> {
                        // Moves right by the same amount; it wraps once the left edge passes the
                        // view's right edge.
                        mOffset += width * textScrollData.speed * factor
                        if (mOffset > width) {
                            isFinishDraw = true
                            // RIGHT restarts with the bitmap just off the left edge.
                            mOffset = -mBitmap!!.width.toFloat()
                        }

                        //计算进度
                        progress = ((mOffset +mBitmap!!.width) / (width - paddingRight +mBitmap!!.width) * 100).toInt()
                    }
                    // 居中静止
                    TextScrollData.STATIC -> {
                        // Re-centred every frame, so a new bitmap of a different width is centred
                        // on the frame it appears.
                        mOffset = (width / 2 - mBitmap!!.width / 2).toFloat()

                        //这里早设置为100，是判断画完一遍了
                        progress = 100;
                        if (mRedrawCount == 40L) {
                            isFinishDraw = true
                        }
                    }
                }
                // Vertical centring with integer halves; a bitmap taller than the view gets a
                // negative top and is cropped equally.
                val top = (height / 2 - mBitmap!!.height / 2).toFloat()
                // 如果不清屏，上次的内容会在底部残留
                canvas!!.drawRect(
                    0.0f,
                    0.0f,
                    width.toFloat(),
                    height.toFloat(),
                    mClearPaint
                )
                // Background colour painted over the cleared surface; in the blurred brushes the
                // text bitmap is transparent outside the glyphs, so this colour shows through.
                canvas.drawColor(textScrollData.bgColor)
                // Outside flash mode the frame is mBitmap at the offset. The backend copy adds the
                // border, and the interval reported is 16 * factor ms.
                if (!isFlash) {
                    canvas.drawBitmap(mBitmap!!, mOffset, top, null)
                    if (onUpdateListener != null) {
                        //TODO 注意此处的刷新时间是不准确的
                        mBackendCanvas!!.drawRect(
                            0.0f,
                            0.0f,
                            width.toFloat(),
                            height.toFloat(),
                            mClearPaint
                        )
                        mBackendCanvas!!.drawColor(textScrollData.bgColor)
                        mBackendCanvas!!.drawBitmap(mBitmap!!, mOffset, top, null)
                        mBorderMarquee.draw(mBackendCanvas!!)
                        onUpdateListener!!.onUpdate(mBackendBitmap, (16 * factor).toLong(), progress, isFinishDraw)
                    }
                } else {
                    // Flash mode is only STATIC, so the offset here is always the centred one.
                    mFlashCount++
                    if (mFlashCount * 16 > 1000) {
                        mFlashCount = 0
                        mDrawFlashBitmap = !mDrawFlashBitmap
                    }
                    // Falls back to mBitmap when no flash bitmap has been built yet.
                    if (mDrawFlashBitmap && mFlashBitmap != null) {
                        canvas.drawBitmap(mFlashBitmap!!, mOffset, top, null)
                        if (onUpdateListener != null) {
                            mBackendCanvas!!.drawRect(
                                0.0f,
                                0.0f,
                                width.toFloat(),
                                height.toFloat(),
                                mClearPaint
                            )
                            mBackendCanvas!!.drawColor(textScrollData.bgColor)
                            mBackendCanvas!!.drawBitmap(mFlashBitmap!!, mOffset, top, null)
                            mBorderMarquee.draw(mBackendCanvas!!)
                            onUpdateListener!!.onUpdate(mBackendBitmap, (16 * factor).toLong(), progress, isFinishDraw)
                        }
                    } else {
                        canvas.drawBitmap(mBitmap!!, mOffset, top, null)
                        if (onUpdateListener != null) {
                            mBackendCanvas!!.drawRect(
                                0.0f,
                                0.0f,
                                width.toFloat(),
                                height.toFloat(),
                                mClearPaint
                            )
                            mBackendCanvas!!.drawColor(textScrollData.bgColor)
                            mBackendCanvas!!.drawBitmap(mBitmap!!, mOffset, top, null)
                            mBorderMarquee.draw(mBackendCanvas!!)
                            onUpdateListener!!.onUpdate(mBackendBitmap, (16 * factor).toLong(), progress, isFinishDraw)
                        }
                    }
                }

                // 画边框
                mBorderMarquee.draw(canvas)
            } else {
                // No text bitmap: only the background is painted and the border marquee is
                // skipped.
                canvas?.drawColor(textScrollData.bgColor)
            }
            // Posting inside the synchronized block keeps lock, draw and post together for each
            // frame.
            mHolder?.unlockCanvasAndPost(canvas)
        }
    }

    /**
     * Calls redraw with factor 1 in a loop, sleeping 1 ms between frames; each frame then moves
     * the text by speed times the view width.
     */
    inner class DrawThread : Thread() {
        private var running = true

        /**
         * Cleared by surfaceDestroyed; the loop exits after the redraw in progress.
         */
        fun setRunning(running: Boolean) {
            this.running = running
        }

        override fun run() {
            while (running) {
                redraw(1f)

                // 放弃执行让出CPU，进入到就绪状态
                try {
                    Thread.sleep(1)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 获取异步绘制及重绘结果回调监听器
     */
    interface OnUpdateListener {
        /**
         * @param bitmap       重绘结果
         * @param interval      重绘间隔, 单位 ms
         * @param progress      滚动进度，滚动模式该值为0-100，静止模式为100
         * @param finishedOne   当前轮次是否结束，即处于滚动结束状态，或静止模式重绘结束状态
         */
        fun onUpdate(bitmap: Bitmap?, interval: Long, progress: Int, finishedOne: Boolean)
    }

    /**
     * 异步更新标记
     */
    private fun sendDirty() {
        // Removing before sending folds several dirty frames into one queued rebuild; a rebuild
        // already running is not stopped.
        mHandler.removeMessages(MSG_SET_DIRTY)
        mHandler.sendEmptyMessage(MSG_SET_DIRTY)
    }

    /**
     * 处理消息队列
     */
    private fun handleDrawMsg(msg: Message) {
        if (msg.what == MSG_SET_DIRTY) {
            // Trailing empty lines are dropped, so "a\nb\n" gives 2 lines. The text is
            // dereferenced with !!, since this runs on the handler thread after redraw has checked
            // it.
            var splits = textScrollData.text!!.split('\n').dropLastWhile { it.isEmpty() }.toTypedArray();
            mLineNumber = splits.size

            // 换行后先按一行显示相对最大字号，计算字号比例
            mMinTextSizeRatio = minFontSize
            // 实际需要的字号比例
            mTextSizeRatio =
                textScrollData.fontSize * 1.0f / TextScrollData.MIN_FONT_SIZE * mMinTextSizeRatio

            // 按实际需要设置字号
            mPaint.textSize = mTextSizeRatio
            // 设置字体
            mPaint.typeface = typeface
            // All three paints get the same typeface, so glow, sharp and flash layers share glyph
            // shapes.
            mWhitePaint.typeface = typeface
            mFlashPaint.typeface = typeface

            // 获取最大字宽和总行高
            var textWidth = 0.0f
            // Keeps only the last line's exactCenterY. Subtracting it from a band centre places
            // the baseline so the glyph bounds sit centred in the band; this value is used for
            // every line.
            var textCenterY = 0.0f
            val bounds = Rect()
            var textHeight = 0.0f
            for (single in splits) {
                bounds.setEmpty()
                mPaint.getTextBounds(single, 0, single.length, bounds)
                if (bounds.width() > textWidth) {
                    textWidth = bounds.width().toFloat()
                }
                // Line heights are summed from glyph bounds, not from font metrics, so the bitmap
                // hugs the drawn glyphs.
                textHeight += bounds.height().toFloat()
                textCenterY = bounds.exactCenterY()
            }
            // Read by restart to place the text before any bitmap exists.
            mTextWidth = textWidth

            // 四周留出模糊边缘的空间
            val bitmapWidth = (textWidth + 8 * getRadius(mTextSizeRatio)).roundToInt()
            val bitmapHeight = (textHeight + 8 * getRadius(mTextSizeRatio)).roundToInt()

            mPaint.color = textScrollData.fontColor
            // Identity matrix: the bitmap3 results have the same size and content as their scratch
            // bitmaps.
            val matrix = Matrix()
            matrix.reset()

            // 立体
            if (textScrollData.brush == TextScrollData.BRUSH_NEON || textScrollData.brush == TextScrollData.BRUSH_BLUR) {
                // Zero-width text (for example only empty lines) produces no bitmap, and redraw
                // then paints only the background.
                if (textWidth > 0) {
                    // 立体画笔所需要空出的边距
                    val brushSize = getRadius(mTextSizeRatio) * 4
                    mBlurMaskFilter =
                        BlurMaskFilter(getRadius(mTextSizeRatio), BlurMaskFilter.Blur.NORMAL)
                    mBlurMaskFilter2 =
                        BlurMaskFilter(getRadius(mTextSizeRatio) * 4, BlurMaskFilter.Blur.NORMAL)
                    mPaint.maskFilter = mBlurMaskFilter
                    // BLUR draws the sharp layer in the glow colour, while NEON draws a white core
                    // over a coloured glow.
                    if (textScrollData.brush == TextScrollData.BRUSH_BLUR) {
                        mWhitePaint.color = textScrollData.fontColor
                    } else {
                        mWhitePaint.color = Color.WHITE
                    }
                    mWhitePaint.textSize = mPaint.textSize
                    // Left transparent after the CLEAR rectangle; unlike the normal brush, no
                    // background colour is baked in.
                    mBitmap2 = Bitmap.createBitmap(
                        bitmapWidth,
                        bitmapHeight,
                        Bitmap.Config.ARGB_8888
                    )
                    val canvas = Canvas(mBitmap2!!)
                    canvas.drawRect(
                        0.0f,
                        0.0f,
                        mBitmap2!!.width.toFloat(),
                        mBitmap2!!.height.toFloat(),
                        mClearPaint
                    )
                    // 分行绘制
                    val heightPerLine = canvas.height.toFloat() / mLineNumber
                    for (i in 0 until mLineNumber) {
                        // Band centres for 3 lines in a 300 px bitmap are 50, 150 and 250.
                        val lineCenterY = i * heightPerLine + heightPerLine / 2
                        mPaint.maskFilter = mBlurMaskFilter2
                        // Per line: a wide 4r glow, then a narrow r glow, both with drawType 1 (no
                        // emoji), then the sharp text with drawType 0, which also draws the emoji.
                        drawTextOnCanvas(
                            splits.get(i),
                            canvas,
                            mPaint,
                            brushSize,
                            lineCenterY,
                            textCenterY,
                            mTextSizeRatio,
                            1
                        )
                        // 切换画笔绘制模糊部分
                        mPaint.maskFilter = mBlurMaskFilter

                        drawTextOnCanvas(
                            splits.get(i),
                            canvas,
                            mPaint,
                            brushSize,
                            lineCenterY,
                            textCenterY,
                            mTextSizeRatio,
                            1
                        )

                        // 绘制文字
                        drawTextOnCanvas(
                            splits.get(i),
                            canvas,
                            mWhitePaint,
                            brushSize,
                            lineCenterY,
                            textCenterY,
                            mTextSizeRatio,
                            0
                        )
                    }
                    mBitmap3 = Bitmap.createBitmap(
                        mBitmap2!!,
                        0,
                        0,
                        mBitmap2!!.width,
                        mBitmap2!!.height,
                        matrix,
                        true
                    )
                    // The flash frame uses an OUTER blur, so only a 2 px glow outside the glyphs
                    // shows over bgColor.
                    if (isFlash) {
                        // The flash frame bakes in bgColor and draws the text with an OUTER blur
                        // of radius 2, so mostly a thin outline shows.
                        mFlashBitmap2 = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)
                        mFlashPaint.color = textScrollData.fontColor
                        mFlashPaint.maskFilter = BlurMaskFilter( 2.0F, BlurMaskFilter.Blur.OUTER)
                        mFlashPaint.textSize = mPaint.textSize
                        val canvas = Canvas(mFlashBitmap2!!)
                        canvas.drawRect(0.0f, 0.0f, mFlashBitmap2!!.width.toFloat(), mFlashBitmap2!!.height.toFloat(), mClearPaint)
                        canvas.drawColor(textScrollData.bgColor)
                        drawLines(splits, canvas, mFlashPaint, brushSize, textCenterY)
                        mFlashBitmap3 = Bitmap.createBitmap(
                            mFlashBitmap2!!,
                            0,
                            0,
                            mFlashBitmap2!!.width,
                            mFlashBitmap2!!.height,
                            matrix,
                            true
                        )
                    }
                } else {
                    // Clears the text bitmap for zero-width text; mFlashBitmap3 keeps its previous
                    // value.
                    mBitmap3 = null
                }
            } else if (textScrollData.brush == TextScrollData.BRUSH_NORMAL) {
                // 平面
                if (textWidth > 0) {
                    // The normal brush starts the text at 2r, so with the 8r padding the right
                    // margin is 6r.
                    val brushSize = getRadius(mPaint.textSize) * 2
                    // 去除模糊
                    mPaint.maskFilter = null
                    mBitmap2 = Bitmap.createBitmap(
                        bitmapWidth,
                        bitmapHeight,
                        Bitmap.Config.ARGB_8888
                    )
                    val canvas = Canvas(mBitmap2!!)
                    canvas.drawRect(
                        0.0f,
                        0.0f,
                        mBitmap2!!.width.toFloat(),
                        mBitmap2!!.height.toFloat(),
                        mClearPaint
                    )
                    // The normal brush bakes the background colour into the bitmap, so its whole
                    // rectangle is opaque over the surface.
                    canvas.drawColor(textScrollData.bgColor)
                    drawLines(splits, canvas, mPaint, brushSize, textCenterY)
                    mBitmap3 = Bitmap.createBitmap(
                        mBitmap2!!,
                        0,
                        0,
                        mBitmap2!!.width,
                        mBitmap2!!.height,
                        matrix,
                        true
                    )
                    if (isFlash) {
                        mFlashBitmap2 = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)
                        mFlashPaint.color = textScrollData.fontColor
                        mFlashPaint.maskFilter = BlurMaskFilter( 2.0F, BlurMaskFilter.Blur.OUTER)
                        mFlashPaint.textSize = mPaint.textSize
                        val canvas = Canvas(mFlashBitmap2!!)
                        canvas.drawRect(0.0f, 0.0f, mFlashBitmap2!!.width.toFloat(), mFlashBitmap2!!.height.toFloat(), mClearPaint)
                        canvas.drawColor(textScrollData.bgColor)
                        drawLines(splits, canvas, mFlashPaint, brushSize, textCenterY)
                        mFlashBitmap3 = Bitmap.createBitmap(
                            mFlashBitmap2!!,
                            0,
                            0,
                            mFlashBitmap2!!.width,
                            mFlashBitmap2!!.height,
                            matrix,
                            true
                        )
                    }
                } else {
                    mBitmap3 = null
                }
            }
            // Raised after the bitmap3 fields are set. For a brush value matching neither branch,
            // it is still raised and mBitmap3 keeps its previous bitmap.
            mBitmapUpdate = true
        }
    }

    /**
     * 获取emoji表情的bitmap
     * @param emojiStr emoji表情文字
     * @param textSize 字号
     * @param paint 画笔
     * @return Bitmap
     */
    private fun getEmojiBitmap(emojiStr: String, textSize: Float, paint: Paint): Bitmap {
        // The bitmap is exactly the glyph bounds at the paint's current size. The baseline height
        // / 2 - centerY centres the bounds vertically: height 40 and centerY -15 give baseline 35.
        val size = getTextSize(emojiStr, textSize, paint)
        val bitmap = Bitmap.createBitmap(size.first, size.second, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val bounds = Rect()
        paint.getTextBounds(emojiStr, 0, emojiStr.length, bounds)
        val oldAlign = paint.textAlign
        canvas.drawText(emojiStr,  0.0F, bitmap.height / 2F - bounds.centerY(), paint)
        paint.textAlign = oldAlign
        return  bitmap
    }


    /**
     * Draws each line centred in its own band of the canvas height; one line sits at the middle.
     */
    private fun drawLines(lines: Array<String>, canvas: Canvas, paint: Paint, textStartX: Float, textCenterY: Float) {
        // Same band layout as the blurred branch, one drawTextOnCanvas call per line with the
        // default drawType 0. Two lines in a 200 px canvas are centred at 50 and 150.
        for (i in lines.indices) drawTextOnCanvas(
            lines[i],
            canvas,
            paint,
            textStartX,
            canvas.height.toFloat() / mLineNumber * (i + 0.5f),
            textCenterY,
            mTextSizeRatio
        )
    }

    /**
     * 支持emoji表情
     * @param drawType 0 绘制文字及emoji表情（默认）, 1 只绘制文字的模糊边缘，不绘制emoji表情
     */
    private fun drawTextOnCanvas(str: String, canvas: Canvas, paint: Paint,
                                 textStartX: Float, lineCenterY: Float, textCenterY: Float,
                                 desTextSize: Float, drawType: Int = 0) {
        // 获取 emoji表情的start，end
        val emojis = str.getEmojiStartPos(0, str.length)
        // Integer division, so the bands here can be up to one pixel shorter than the float bands
        // used for lineCenterY.
        val heightPerLine = canvas.height / mLineNumber
        var advance = textStartX
        var i = 0
        while (i < str.length) {
            // emojis is indexed by char position and is non-null only where an emoji starts. Plain
            // characters advance one code point at a time, and an emoji advances by its whole span.
            var emojiStr = str.substring(i, str.offsetByCodePoints(i, 1))
            // Emoji are drawn as bitmaps. The bitmap is rendered at min(desTextSize, 100) and
            // stretched to the bounds measured at desTextSize, so at size 150 an emoji drawn at
            // 100 is scaled up into the 150-size rectangle.
            if (emojis[i] != null) {
                emojiStr = str.substring(emojis[i].first, emojis[i].second)

                // 为了解决emoji 表情导致出现的问题
                paint.textSize = if (desTextSize < EMOJI_MAX_FONT_SIZE) desTextSize else EMOJI_MAX_FONT_SIZE
                val bitmap = getEmojiBitmap(emojiStr, desTextSize, paint)

                //reset paint
                paint.textSize = desTextSize
                val size = getTextSize(emojiStr, desTextSize, paint)

                //y值 原理可以看getTextBounds注释
                val y = lineCenterY - heightPerLine / 2
                val startY = (if (y < 0) 0 else y.roundToInt()) + (heightPerLine - size.second) / 2
                val dst = Rect(advance.toInt(), startY, advance.toInt() + size.first, startY + size.second)
                val src: Rect =
                    Rect(0,0, bitmap.width, bitmap.height)
                // 只有文字需要绘制emoji表情，模糊边缘不需要
                if (drawType == 0) {
                    canvas.drawBitmap(bitmap, src, dst, null)
                }
            } else {
                // 在没有emoji表情时设置为实际需要的描述size
                paint.textSize = desTextSize
                // Baseline at the band centre minus the shared glyph centre offset.
                canvas.drawText(emojiStr, advance, lineCenterY - textCenterY, paint)
            }

            // The paint is back at desTextSize in both branches, so emoji also advance by their
            // measured text width, not by the bitmap's width.
            advance += paint.measureText(emojiStr)
            // Moves past the whole code point or emoji span, so surrogate pairs are never split.
            i += emojiStr.length
        }
    }

    /**
     * 获得相应文字的size
     */
    private fun getTextSize(str: String, fontSize: Float, paint: Paint): Pair<Int, Int> {
        // Uses the paint's current size for the bounds; callers set paint.textSize before calling.
        val bounds = Rect()
        paint.getTextBounds(str, 0, str.length, bounds)
        return  Pair(bounds.width(), bounds.height())
    }

    /**
     * Ten percent of the given size, for example 12 for 120.
     */
    private fun getRadius(fontSize: Float): Float {
        return fontSize * 0.1f
    }

    // 最小字号，按屏幕密度取高度的 1/3 或 1/5
    private val minFontSize: Float
        /**
         * Depends on the current view height: height 300 at density 3 gives 300 / 5 = 60, and at
         * density 2 gives 100.
         */
        private get() {
            val fontRatio = if (resources.displayMetrics.density <= 2.0f) 3 else 5
            return height * 1.0f / fontRatio
        }
}
