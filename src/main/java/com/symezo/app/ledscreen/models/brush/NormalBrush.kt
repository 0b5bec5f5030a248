package com.symezo.app.ledscreen.models.brush

import android.graphics.Paint

/**
 * A plain round stroke in the brush colour. Like BlurBrush it repaints the whole path, which
 * ArtBoard keeps for undo to replay.
 */
open class NormalBrush : Brush() {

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
    }
}
