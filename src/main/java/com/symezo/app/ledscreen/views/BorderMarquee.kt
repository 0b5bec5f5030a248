/*
 * Draws an animated border, a rounded-rectangle stroke filled with a rotating sweep gradient, into
 * off-screen bitmaps on a background thread, and copies the latest finished bitmap onto the
 * caller's canvas. Each draw call records the canvas size, queues one update on the handler thread
 * and blits the last published bitmap under a lock. Update rebuilds the paint and gradient only
 * when the data or size changed, advances the rotation by the configured speed, renders into the
 * back buffer, publishes it and swaps buffers. Start must run before draw, which dereferences the
 * handler; destroy quits the background thread.
 */
package com.symezo.app.ledscreen.views

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.SweepGradient
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.symezo.app.ledscreen.models.BorderMarqueeData

class BorderMarquee {

    enum class ShaderType { // 渐变效果
        SWEEP // 扫描渐变效果
    }

    /**
     * Any assignment, even of the same object, marks the paint and gradient for rebuilding on the
     * next update.
     */
    var data: BorderMarqueeData? = null
        set(value) {
            field = value
            mIsDirty = true
        }
    private var mHandlerThread: HandlerThread? = null
    private var mHandler: Handler? = null
    private var mCanvasWidth: Int = 0
    private var mCanvasHeight: Int = 0

    /**
     * Starts true so the first update creates mShader, which the rotation step dereferences; set
     * by the data setter or a size change in draw, cleared by update.
     */
    private var mIsDirty: Boolean = true
    private var mShader: Shader? = null
    /**
     * Gradient rotation in degrees, wrapped with % 360.
     */
    private var mAngle: Float = 0.0f
    private val mShaderType: ShaderType = ShaderType.SWEEP // 渐变画笔所画图形的类型

    private val mShaderMatrix: Matrix = Matrix()
    private val mRect: RectF = RectF()

    /**
     * Guards mBitmap, which update writes on the handler thread while draw reads it on the
     * caller's thread.
     */
    private val mBitmapLock = Any()
    private var mBitmap: Bitmap? = null  // 已绘制完成、可显示的位图

    // 双缓存
    private var mDrawingBitmap: Bitmap? = null
    /**
     * Both buffers always share the canvas size; update renders into one while the other may still
     * be on screen.
     */
    private var mBitmap1: Bitmap? = null
    private var mBitmap2: Bitmap? = null

    private var mBackendCanvas: Canvas? = null  // 绘制
    private val mPaint: Paint = Paint()
    /**
     * Drawing with CLEAR sets every covered pixel to transparent, wiping the previous frame from a
     * reused buffer.
     */
    private val mClearPaint: Paint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    /**
     * Each update message is handled in order on this thread, so update never runs concurrently
     * with itself.
     */
    fun start() {
        mHandlerThread = HandlerThread("BorderMarquee")
        mHandlerThread!!.start()
        mHandler = object: Handler(mHandlerThread!!.looper){
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    MSG_UPDATE -> {
                        update()
                    }
                }
            }
        }
    }

    fun destroy() {
        mHandlerThread?.quit()
    }

    /**
     * Nothing is drawn when data is null or disabled; each drawn frame queues exactly one
     * animation step.
     */
    fun draw(canvas: Canvas) {
        data ?: return
        if (data!!.isEnable) {
            // A new size needs a new stroke width and gradient centre.
            if (mCanvasWidth != canvas.width || mCanvasHeight != canvas.height) mIsDirty = true
            mCanvasWidth = canvas.width
            mCanvasHeight = canvas.height
            // The update is only queued, so the bitmap blitted below comes from an earlier step,
            // and the first frame after start shows nothing.
            mHandler!!.sendEmptyMessage(MSG_UPDATE)
            synchronized(mBitmapLock){
                mBitmap?.let {
                    canvas.drawBitmap(mBitmap!!, 0f, 0f, null)
                }
            }
        }
    }

    private fun update() {
        // Skips work until draw has recorded a real canvas size.
        if (mCanvasWidth == 0 || mCanvasHeight == 0) return
        // Stroke width scales with height, e.g. widthRatio 0.05 on a 200 px canvas gives 10 px;
        // the rect is inset by half of that because strokes are centred on the path, keeping the
        // border inside the bitmap.
        val realWidth = data!!.widthRatio * mCanvasHeight
        mRect.set(realWidth / 2, realWidth / 2,
                mCanvasWidth - realWidth / 2, mCanvasHeight - realWidth / 2)

        if (mIsDirty) {
            mIsDirty = false
            // Paint Sweep Effects
            mPaint.apply {
                isDither = true
                isAntiAlias = true
                style = Paint.Style.STROKE
                color = data!!.primaryColor
                strokeWidth = realWidth
            }

            when(mShaderType) {
                ShaderType.SWEEP -> {
                    // Centred on the canvas: primary at 0, blending to accent by 0.5, accent held
                    // to 0.75, then back to primary at 1 so the seam matches.
                    mShader = SweepGradient((mCanvasWidth / 2).toFloat(), (mCanvasHeight / 2).toFloat(),
                            intArrayOf(data!!.primaryColor, data!!.accentColor,
                                    data!!.accentColor, data!!.primaryColor),
                            floatArrayOf(0f, 0.5f, 0.75f, 1f))
                }
                else -> {
                    mShader = SweepGradient((mCanvasWidth / 2).toFloat(), (mCanvasHeight / 2).toFloat(),
                            intArrayOf(data!!.primaryColor, data!!.accentColor,
                                    data!!.accentColor, data!!.primaryColor),
                            floatArrayOf(0f, 0.5f, 0.75f, 1f))
                }
            }
            mPaint.shader = mShader
        }

        when(mShaderType) {
            ShaderType.SWEEP -> {
                // Speed is degrees per update, e.g. 350 + 20 = 370, which wraps to 10.
                mAngle = (mAngle + data!!.speed) % 360
                mShaderMatrix.reset()
                // Rotating about the same centre as the gradient makes it spin in place.
                mShaderMatrix.setRotate(mAngle, (mCanvasWidth / 2).toFloat(), (mCanvasHeight / 2).toFloat())
                mShader!!.setLocalMatrix(mShaderMatrix) // shader 带旋转效果
            }
        }

        // 确保宽高一直
        if (mBitmap1 == null ||
                mBitmap1!!.width != mCanvasWidth || mBitmap1!!.height != mCanvasHeight) {
            // Only mBitmap1 is checked because both buffers are always created together; drawing
            // restarts on buffer 1.
            mBitmap1 = Bitmap.createBitmap(mCanvasWidth, mCanvasHeight, Bitmap.Config.ARGB_8888)
            mBitmap2 = Bitmap.createBitmap(mCanvasWidth, mCanvasHeight, Bitmap.Config.ARGB_8888)
            mBackendCanvas = Canvas()
            mDrawingBitmap = mBitmap1
        }

        mBackendCanvas!!.setBitmap(mDrawingBitmap)

        // 清空后台位图
        mBackendCanvas!!.drawRect(0f, 0f,
                mDrawingBitmap!!.width.toFloat(),
                mDrawingBitmap!!.height.toFloat(), mClearPaint)
        // Corner radius is proportional to height.
        mBackendCanvas!!.drawRoundRect(mRect, mDrawingBitmap!!.height * data!!.radiusRatio,
                mDrawingBitmap!!.height * data!!.radiusRatio, mPaint)

        // Taking the lock draw holds while blitting keeps the swap from landing between its null
        // check and drawBitmap.
        synchronized(mBitmapLock) {
            mBitmap = mDrawingBitmap
        }

        // draw change
        mDrawingBitmap = if (mDrawingBitmap == mBitmap1) mBitmap2 else mBitmap1
    }

    companion object {
        private const val MSG_UPDATE = 0
    }
}
