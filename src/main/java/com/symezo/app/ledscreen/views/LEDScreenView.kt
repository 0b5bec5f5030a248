/*
 * Draws a line of text as a dot-matrix LED panel made of filled circles. Each onDraw paints black
 * and draws a grid of circles in bgColor. It then renders the text into a small bitmap with one
 * pixel per LED and draws one circle per pixel, in that pixel's color, on top. The number of LED
 * rows and the circle size both come from resolution and the view height, through getR. Every
 * public setter calls postInvalidate, so a change shows on the next frame.
 */
package com.symezo.app.ledscreen.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View

class LEDScreenView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {
    companion object {
        private val TAG = LEDScreenView::class.java.simpleName
    }

    /**
     * ARGB pixels of the last text bitmap, filled by getStringData and read by onDraw.
     */
    private var mBitmapData: IntArray? = null
    private var mTextBitmap: Bitmap? = null
    private var mBackgroudBitmap: Bitmap? = null
    private var mIsDirty = false
    private var mCurrentIndex = 0

    /**
     * Number of LED rows; it is also the text size in pixels, so each pixel row of the text maps
     * to one LED row.
     */
    var resolution: Int = 0
        set(value) {
            field = value
            postInvalidate()
        }

    var text: String? = null
        set(value) {
            field = value
            postInvalidate()
        }

    var interval: Int = 0
        set(value) {
            field = value
            postInvalidate()
        }

    // 文字是否从左往右播放
    var isLeft2Right: Boolean = false
        set(value) {
            field = value
            postInvalidate()
        }

    // 文字是否滚动播放
    var isMoving: Boolean = false
        set(value) {
            field = value
            postInvalidate()
        }

    var bgColor: Int = 0
        set(value) {
            field = value
            postInvalidate()
        }

    var foregroundColor: Int = 0
        set(value) {
            field = value
            postInvalidate()
        }

    var isAntiAlias: Boolean = true
        set(value) {
            field = value
            postInvalidate()
        }


    private val mFgPaint = Paint()

    init {
        mFgPaint.style = Paint.Style.FILL
        mFgPaint.isAntiAlias = false
    }

    /**
     * Radius of one LED, rounded to the nearest pixel so that resolution circles stack to the view
     * height: for height 320 and resolution 16, 320 / 16 / 2 = 10.0, and adding 0.5 before
     * truncating gives 10.
     */
    private fun getR(): Int {
        return ((height * 1.0f / resolution / 2.0f) + 0.5f).toInt()
    }

    /**
     * Paints the unlit LED grid with centers at r + 2r·k along each axis, so with r = 10 they fall
     * at 10, 30, 50 and so on; Bitmap.createBitmap throws when width or height is 0, so this needs
     * a laid-out view.
     */
    private fun getBackgroudBitmap(): Bitmap {
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        var x: Int
        val r: Int = getR()
        var y = r
        val paint = Paint()
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = false
        paint.color = bgColor
        for (i in 0 until resolution) {
            val columns = width / r * 2
            x = r
            for (j in 0 until columns) {
                canvas.drawCircle(x.toFloat(), y.toFloat(), r.toFloat(), paint)
                x += r * 2
            }
            y += r * 2

        }
        Log.d(TAG, "r: $r")
        Log.d(TAG, "y: $y")
        return result
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(Color.BLACK)
        if (mBackgroudBitmap == null) {
            mBackgroudBitmap = getBackgroudBitmap()
        }
        mBackgroudBitmap = getBackgroudBitmap()
        canvas.drawBitmap(mBackgroudBitmap!!, 0f, 0f, null)

        // getStringData also refills mBitmapData, which bitmapData reads below, so it must run
        // first.
        mTextBitmap = getStringData(text)
        if (mTextBitmap == null) {
            Log.d(TAG, "mTextBitmap is null")
            return
        }
        // Starts the text one LED in from the left edge: with r = 10 the first circle center is 2
        // × 10 × 1 + 10 = 30.
        mCurrentIndex = 1

        val r = getR()
        var y = r
        val bitmapData = mBitmapData
        val diameter = r * 2

        var x = diameter * mCurrentIndex + r
        // The pixel index is column + row * bitmap width.
        for (row in 0 until mTextBitmap!!.height) {

            for (column in 0 until mTextBitmap!!.width) {
                // stop this line once it runs past the right edge
                if (x > width) break

                // Pixels the text did not cover stay transparent, so their circles leave the
                // background grid visible.
                mFgPaint.color = bitmapData!![column + row * mTextBitmap!!.width]

                canvas.drawCircle(x.toFloat(), y.toFloat(), r.toFloat(), mFgPaint)


                x += diameter
            }
            x = diameter * mCurrentIndex + r
            y += diameter
        }
    }

    /**
     * Renders str into a bitmap as wide as its text bounds and resolution pixels tall, stores its
     * pixels in mBitmapData and returns it; for null or empty text it returns null and leaves
     * mBitmapData as it was.
     */
    private fun getStringData(str: String?): Bitmap? {
        if (TextUtils.isEmpty(str) || str!!.length == 0) return null
        var fontS = resolution

        val paint = Paint()
        paint.textSize = fontS.toFloat()
        paint.textAlign = Paint.Align.LEFT
        paint.isAntiAlias = isAntiAlias
        val rect = Rect()
        paint.getTextBounds(str, 0, str.length, rect)
        Log.d(TAG, "WIDTH: ${rect.width()}")
        // Text of only spaces, or a resolution of 0, has no size and gives no bitmap either.
        if (rect.width() == 0 || fontS <= 0) return null

        val b = Bitmap.createBitmap(rect.width(), fontS, Bitmap.Config.ARGB_8888)
        val c = Canvas(b)

        paint.color = foregroundColor
        // Bounds are measured from the baseline, so a baseline of fontS / 2 - exactCenterY centers
        // the glyphs: for fontS 16 and bounds from -12 to 0 the center is -6, the baseline is 14,
        // and the glyphs span rows 2 to 14 around 8.
        c.drawText(str, 0f, (fontS / 2 - rect.exactCenterY()), paint)
        val result = IntArray(b.width * b.height)
        b.getPixels(result, 0, b.width, 0, 0, b.width, b.height)
        mBitmapData = result
        return b
    }

    /**
     * Reports the flag set through setIsDirty instead of View's own invalidation state.
     */
    override fun isDirty(): Boolean {
        return mIsDirty
    }

    fun setIsDirty(isDirty: Boolean) {
        mIsDirty = isDirty
        postInvalidate()
    }
}
