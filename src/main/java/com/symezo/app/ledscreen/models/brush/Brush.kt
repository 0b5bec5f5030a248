/*
 * Smooths touch input into quadratic curves. strokeFrom must come first, because it creates the
 * Path and sets the start and control points. Each strokeTo after a large enough move, and
 * strokeEnd once, adds a curve to the midpoint between the last touch and the new one, draws it,
 * and stores its bounds in dirtyRect. Subclasses set up the paint in updateBrush and may widen the
 * dirty area.
 */
package com.symezo.app.ledscreen.models.brush

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import kotlin.math.abs
import kotlin.math.max

abstract class Brush {
    protected var mBrushPaint: Paint = Paint()

    var dirtyRect: Rect
    var type = 0
    var brushSize = 0f
    private val mStartPoint = PointF()
    private val mControlPoint = PointF()
    private val mEndPoint = PointF()
    /**
     * Assigned only by strokeFrom, so calling strokeTo, strokeEnd or drawSubStroke first throws.
     */
    lateinit var path: Path
    var isDrawWholePath = false
    var color = 0

    init {
        dirtyRect = Rect()
    }

    open fun updateBrush() {
    }

    fun drawSubStroke(canvas: Canvas) {
        if (!isDrawWholePath) {
            // Resets the path, so the segment that strokeTo just appended is dropped and only the
            // latest curve from the start point is drawn.
            path.reset()
            path.moveTo(mStartPoint.x, mStartPoint.y)
            path.quadTo(
                mControlPoint.x,
                mControlPoint.y,
                mEndPoint.x, mEndPoint.y
            )
        }
        drawStroke(canvas)
    }

    open fun drawStroke(canvas: Canvas) {
        canvas.drawPath(path, mBrushPaint)
        updateDirtyRect(path)
    }

    fun strokeFrom(canvas: Canvas, x: Float, y: Float) {
        path = Path()
        path.reset()
        // This uses PointF's set operator and stores the point (x, y).
        mStartPoint[x] = y
        mControlPoint[x] = y
        path.moveTo(x, y)
    }

    fun strokeTo(canvas: Canvas, x: Float, y: Float): Boolean {
        val dx = abs(mControlPoint.x - x)
        val dy = abs(mControlPoint.y - y)
        // Moves of 2 pixels or less on both axes add nothing and return false, so tiny jitters are
        // skipped.
        if (dx > TOUCH_TOLERANCE || dy > TOUCH_TOLERANCE) {
            // The end point is the midpoint: control (0,0) with touch (10,4) gives (5,2), and that
            // touch becomes the next control point.
            mEndPoint.x = (x + mControlPoint.x) / 2
            mEndPoint.y = (y + mControlPoint.y) / 2
            path.quadTo(
                mControlPoint.x,
                mControlPoint.y,
                mEndPoint.x,
                mEndPoint.y
            )
            drawSubStroke(canvas)
            mStartPoint.set(mEndPoint)
            mControlPoint[x] = y
            return true
        }
        return false
    }

    fun strokeEnd(canvas: Canvas, x: Float, y: Float) {
        var x = x
        var y = y
        // A tap that never moved would give a zero-length curve, so the point is shifted half a
        // pixel to leave a visible dot.
        if (x == mStartPoint.x && y == mStartPoint.y) {
            x += 0.5f
            y += 0.5f
        }
        mEndPoint.x = (x + mControlPoint.x) / 2
        mEndPoint.y = (y + mControlPoint.y) / 2
        path.quadTo(mControlPoint.x, mControlPoint.y, mEndPoint.x, mEndPoint.y)
        drawSubStroke(canvas)
        mStartPoint.set(mEndPoint)
        mControlPoint[x] = y
    }

    open fun updateDirtyRect(path: Path?) {
        val rectF = RectF()
        if (path != null) {
            path.computeBounds(rectF, false)
            // The margin is the stroke width on each side, with left and top clamped at 0 and
            // right and bottom left unclamped.
            val dx = mBrushPaint.strokeWidth
            val dy = mBrushPaint.strokeWidth
            val newDirtyRect = Rect(
                max((rectF.left - dx).toInt(), 0),
                max((rectF.top - dy).toInt(), 0),
                (rectF.right + dx).toInt(),
                (rectF.bottom + dy).toInt()
            )
            dirtyRect.set(newDirtyRect)
        }
    }

    companion object {
        private var TOUCH_TOLERANCE = 2f
    }
}
