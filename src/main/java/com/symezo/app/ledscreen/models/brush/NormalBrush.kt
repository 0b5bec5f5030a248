package com.symezo.app.ledscreen.models.brush

import android.graphics.Paint

/**
 * A plain round stroke in the brush colour, painted one segment at a time.
 */
open class NormalBrush : Brush() {

    init {
        updateBrush()
    }

    override fun updateBrush() {
        mBrushPaint.isAntiAlias = true
        mBrushPaint.style = Paint.Style.STROKE
        mBrushPaint.strokeCap = Paint.Cap.ROUND
        mBrushPaint.strokeJoin = Paint.Join.ROUND
        mBrushPaint.strokeWidth = this.brushSize
        mBrushPaint.color = this.color
    }
}
