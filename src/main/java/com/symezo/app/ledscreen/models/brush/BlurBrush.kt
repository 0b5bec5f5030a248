/*
 * Brush that redraws its whole accumulated path with a blurred glow on each segment. It widens the
 * repaint area by an extra 30 pixels so that the glow outside the stroke is repainted too.
 */
package com.symezo.app.ledscreen.models.brush

import android.graphics.BlurMaskFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import kotlin.math.max

class BlurBrush : Brush() {

    init {
        // With this flag set, drawSubStroke keeps every segment added so far instead of rebuilding
        // the path from the last one.
        this.isDrawWholePath = true
        // Runs while brushSize and color are still 0, so updateBrush has to be called again after
        // they are set.
        updateBrush()
    }

    override fun updateBrush() {
        mBrushPaint.isAntiAlias = true
        mBrushPaint.style = Paint.Style.STROKE
        mBrushPaint.strokeCap = Paint.Cap.ROUND
        mBrushPaint.strokeJoin = Paint.Join.ROUND
        mBrushPaint.strokeWidth = this.brushSize
        mBrushPaint.color = this.color;
        // The blur radius grows with size, so a brush size of 20 gives 10 + 20 = 30; SOLID keeps
        // the stroke itself opaque and blurs only outside it.
        val filter = BlurMaskFilter(10 + this.brushSize, BlurMaskFilter.Blur.SOLID)
        mBrushPaint.maskFilter = filter
    }

    override fun updateDirtyRect(path: Path?) {
        val rectF = RectF();
        if (path != null) {
            path.computeBounds(rectF, false)
            // For a stroke width of 20, the path bounds are grown by 50 on every side, and left
            // and top are clamped at 0.
            val dx = 30f + mBrushPaint.strokeWidth
            val dy = 30f + mBrushPaint.strokeWidth
            val newDirtyRect = Rect(
                max((rectF.left - dx).toInt(), 0),
                max((rectF.top - dy).toInt(), 0),
                (rectF.right + dx).toInt(),
                (rectF.bottom + dy).toInt()
            )
            dirtyRect.set(newDirtyRect)
        }
    }

}
