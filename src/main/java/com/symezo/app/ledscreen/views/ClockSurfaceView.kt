/*
 * Shows a digital clock, with an optional date, on a SurfaceView, redrawn each second by a thread
 * that lives between surfaceCreated and surfaceDestroyed, and also on demand through a handler
 * thread when the config or surface changes. Both paths call draw, which locks on the holder, so
 * only one renders at a time. Each draw with a config toggles a blinking colon for the format
 * without seconds, and every 30 draws picks a new random offset, applied when randomPosition is
 * set. The handler thread is quit on detach.
 */
package com.symezo.app.ledscreen.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.symezo.app.ledscreen.R
import com.symezo.app.ledscreen.models.ClockConfig
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Random

class ClockSurfaceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                 defStyleAttr: Int = 0) :
        SurfaceView(context, attrs, defStyleAttr), SurfaceHolder.Callback {

    private var drawThread: DrawThread? = null
    private var paint = Paint()
    /**
     * With seconds the format has real colons; without, a space sits where the blinking colon is
     * drawn over it. A null value keeps the previous format.
     */
    var clockConfig: ClockConfig? = null
        set(value) {
            value?.let {
                timeFormat = if (value.showSecond) SimpleDateFormat("HH:mm:ss", Locale.US)
                else SimpleDateFormat("HH mm", Locale.US)
            }
            field = value
            drawHandler?.sendEmptyMessage(0)
        }
    private var timeFormat: SimpleDateFormat? = null
    /**
     * Flips after every draw that has a config, so with the one-second loop the colon shows on
     * alternate seconds.
     */
    private var showDot = false

    private val handlerThread = HandlerThread("draw clock")
    private var drawHandler: Handler? = null
    /**
     * Counts draws; extra redraws from the handler make offset changes come sooner than every 30
     * seconds.
     */
    private var needChangePositionCount = 0
    private val CHANG_POSITION_COUNT = 30
    private var translateX = 0f
    private var translateY = 0f

    init {
        holder.addCallback(this)
        paint.isDither = true
        paint.isAntiAlias = true

        handlerThread.start()
        drawHandler = object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message?) {
                draw()
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pending redraws are dropped before the looper quits.
        drawHandler?.removeCallbacksAndMessages(null)
        handlerThread.quit()
    }

    /**
     * Redraws at once at the new size instead of waiting for the next tick.
     */
    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
        drawHandler?.sendEmptyMessage(0)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder?) {
        // The loop ends after its current sleep. Taking the lock waits for a draw in progress.
        synchronized(this.holder) {
            drawThread?.runing = false
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder?) {
        drawThread = DrawThread()
        drawThread?.start()
    }

    fun draw() {
        synchronized(holder) {
            // lockCanvas can return null when the surface is unavailable; returning exits the
            // synchronized block and releases the lock.
            val canvas = holder.lockCanvas()
            canvas ?: return
            needChangePositionCount++
            val config = clockConfig
            if (config != null) {
                // A longer string with seconds gets smaller text, e.g. a 200 px tall view gives 80
                // px instead of 100 px.
                paint.textSize = if (config.showSecond) height * 0.4f
                else height * 0.5f
                paint.color = config.textColor
                paint.style = Paint.Style.FILL_AND_STROKE
                paint.textAlign = Paint.Align.CENTER

                canvas.drawColor(config.bgColor)
                canvas.save()

                // Offsets reach up to ±10% of width and ±14% of height, e.g. width 1000 gives X
                // within -100..100; they are picked even when randomPosition is off.
                if (needChangePositionCount >= CHANG_POSITION_COUNT) {
                    needChangePositionCount = 0
                    val random = Random()
                    translateX = width * 0.1f * random.nextFloat() * (if (random.nextBoolean()) 1f else -1f)
                    translateY = height * 0.14f * random.nextFloat() * (if (random.nextBoolean()) 1f else -1f)
                }
                if (config.randomPosition) {
                    canvas.translate(translateX, translateY)
                }

                val time = Calendar.getInstance().time
                val timeStr = timeFormat!!.format(time)
                val rect = Rect()
                // Subtracting the bounds' centre from the target height places the text's visual
                // middle on it.
                paint.getTextBounds(timeStr, 0, timeStr.length, rect)
                // The clock moves up to 45% when the date is shown, leaving room for the date at
                // 80%.
                val heightOffset = if (config.showDate) height * 0.45f else height * 0.5f
                canvas.drawText(timeStr, width / 2f, heightOffset - rect.exactCenterY(), paint)
                if (!config.showSecond && showDot) {
                    // Centre-aligned at the same x, the colon lands on the space in the middle of
                    // the HH mm string.
                    canvas.drawText(":", width / 2f, heightOffset - rect.exactCenterY(), paint)
                }

                if (config.showDate) {
                    val dateStr = String.format(Locale.getDefault(),
                            resources.getString(R.string.format_date_no_year),
                            time, time, time)
                    // Date text is a tenth of the view height; rect is reused for its bounds.
                    paint.textSize = height * 0.1f
                    paint.getTextBounds(dateStr, 0, dateStr.length, rect)
                    canvas.drawText(dateStr, width / 2f, height * 0.8f - rect.exactCenterY(), paint)
                }
                showDot = !showDot
                // Undoes the random translate before the canvas is posted.
                canvas.restore()
            }
            // Each successful lockCanvas must be paired with this post, even when no config was
            // drawn.
            holder.unlockCanvasAndPost(canvas)
        }
    }

    inner class DrawThread : Thread() {

        /**
         * Volatile so the loop sees the false written by surfaceDestroyed on another thread.
         */
        @Volatile var runing = true

        override fun run() {
            while (runing) {
                draw()
                sleep(1000)
            }
        }
    }
}
