package com.symezo.app.ledscreen.models.brush

import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import kotlin.math.max

/**
 * A glowing tube: a blurred stroke in the brush colour with a thin white core on top. Like
 * BlurBrush it repaints the whole path, so the glow of a new segment never covers the core.
 */
class NeonBrush : Brush() {
    private val mCorePaint = Paint()

    init {
        this.isDrawWholePath = true
        updateBrush()
    }

    override fun updateBrush() {
        mBrushPaint.isAntiAlias = true
        mBrushPaint.style = Paint.Style.STROKE
        mBrushPaint.strokeCap = Paint.Cap.ROUND
        mBrushPaint.strokeJoin = Paint.Join.ROUND
        mBrushPaint.strokeWidth = this.brushSize
        mBrushPaint.color = this.color
        // The radius must be above 0. A quarter of the size keeps the glow inside the base dirty
        // rect, whose margin is the stroke width.
        mBrushPaint.maskFilter = BlurMaskFilter(max(this.brushSize / 4, 1f), BlurMaskFilter.Blur.NORMAL)
        mCorePaint.set(mBrushPaint)
        mCorePaint.maskFilter = null
        mCorePaint.strokeWidth = this.brushSize / 4
        mCorePaint.color = Color.WHITE
    }

    override fun drawStroke(canvas: Canvas) {
        super.drawStroke(canvas)
        canvas.drawPath(path, mCorePaint)
    }
}
