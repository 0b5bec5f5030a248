package com.symezo.app.ledscreen

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowView
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

/**
 * The host's display surface, which a phone's compositor gives each SurfaceView: Robolectric's own
 * holder has no canvas and never reports the surface. This one reports surfaceCreated and
 * surfaceChanged once the view is attached and laid out, surfaceDestroyed when it is detached, and
 * its lockCanvas draws into a bitmap of the view's size, which the view shows when it or its window is drawn.
 */
@Implements(SurfaceView::class)
class ShadowDisplaySurface : ShadowView() {
    @RealObject
    private lateinit var surfaceView: SurfaceView
    private val holder = DisplayHolder()

    @Implementation
    fun getHolder(): SurfaceHolder = holder

    @Implementation
    protected fun onAttachedToWindow() {
        surfaceView.addOnLayoutChangeListener(holder)
    }

    @Implementation
    protected fun onDetachedFromWindow() {
        surfaceView.removeOnLayoutChangeListener(holder)
        holder.destroy()
    }

    /** Runs from the view's own draw and, as a SurfaceView skips that, from its parent's when a window is drawn. */
    @Implementation
    protected fun dispatchDraw(canvas: Canvas) {
        // A draw thread that died holding the surface must fail its test, not hang the run.
        val frame = holder.frame ?: return
        check(holder.lock.tryLock(5, TimeUnit.SECONDS)) { "the surface stays locked" }
        try { canvas.drawBitmap(frame, 0f, 0f, null) } finally { holder.lock.unlock() }
    }

    inner class DisplayHolder : SurfaceHolder, View.OnLayoutChangeListener {
        private val callbacks = LinkedHashSet<SurfaceHolder.Callback>()
        val lock = ReentrantLock()
        var frame: Bitmap? = null
        private var format = 0

        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            val width = right - left
            val height = bottom - top
            if (width <= 0 || height <= 0 || (frame?.width == width && frame?.height == height)) return
            val created = frame == null
            lock.lock()
            try { frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) } finally { lock.unlock() }
            callbacks.toList().forEach {
                if (created) it.surfaceCreated(this)
                it.surfaceChanged(this, format, width, height)
            }
        }

        fun destroy() {
            if (frame == null) return
            callbacks.toList().forEach { it.surfaceDestroyed(this) }
            frame = null
        }

        override fun addCallback(callback: SurfaceHolder.Callback) { callbacks.add(callback) }
        override fun removeCallback(callback: SurfaceHolder.Callback) { callbacks.remove(callback) }
        override fun isCreating() = false
        override fun setType(type: Int) {}
        override fun setFixedSize(width: Int, height: Int) {}
        override fun setSizeFromLayout() {}
        override fun setFormat(format: Int) { this.format = format }
        override fun setKeepScreenOn(screenOn: Boolean) {}
        override fun lockCanvas(): Canvas? = lockCanvas(null)

        override fun lockCanvas(dirty: Rect?): Canvas? {
            lock.lock()
            val bitmap = frame
            if (bitmap == null) lock.unlock()
            return bitmap?.let { Canvas(it) }
        }

        override fun unlockCanvasAndPost(canvas: Canvas) {
            lock.unlock()
            surfaceView.postInvalidate()
        }

        override fun getSurfaceFrame() = Rect(0, 0, frame?.width ?: 0, frame?.height ?: 0)
        override fun getSurface(): Surface? = null
    }
}
