/*
 * Previews a brush by refreshing it and making a stroke that starts and ends at the view's centre.
 */
package com.symezo.app.ledscreen.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import com.symezo.app.ledscreen.models.brush.Brush

class BrushPreviewView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
): View(context, attrs, defStyleAttr) {

    /**
     * Assigning a brush does not invalidate the view; a redraw must be requested separately.
     */
    var brush: Brush? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (brush == null) return

        canvas.drawColor(Color.TRANSPARENT)
        brush!!.updateBrush()

        brush!!.strokeFrom(canvas, width /2f, height /2f)
        brush!!.strokeEnd(canvas, width /2f, height /2f)
    }
}
