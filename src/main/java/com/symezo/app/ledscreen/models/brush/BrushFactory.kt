/*
 * Translates between integer brush type codes and brush instances, and supplies the brushes
 * offered for selection.
 */
package com.symezo.app.ledscreen.models.brush

import java.util.ArrayList

object BrushFactory {
    val TYPE_NEON = 1
    val TYPE_NORMAL = 2
    val TYPE_BLUR = 3
    val TYPE_ERASER = 4
    fun createBrushWithType(type: Int): Brush {
        if (type == TYPE_NEON) {
            return NeonBrush()
        } else if (type == TYPE_BLUR) {
            return BlurBrush()
        } else if (type == TYPE_NORMAL) {
            return NormalBrush()
        } else if (type == TYPE_ERASER) {
            return EraserBrush()
        }
        // Any unknown code falls back to a NeonBrush.
        return NeonBrush()
    }

    fun getTypeOfBrush(brush: Brush): Int {
        // The checks run in this order and the first match wins. A brush of none of these classes
        // gives 0.
        if (brush is BlurBrush) {
            return TYPE_BLUR
        } else if (brush is EraserBrush) {
            return TYPE_ERASER
        } else if (brush is NeonBrush) {
            return TYPE_NEON
        } else if (brush is NormalBrush) {
            return TYPE_NORMAL
        }
        return 0
    }

    /**
     * Each call returns new instances with their default settings, and EraserBrush is not in the
     * list.
     */
    fun getBrushList(): List<Brush> {
        val brushes: MutableList<Brush> = ArrayList()
        brushes.add(NeonBrush())
        brushes.add(BlurBrush())
        brushes.add(NormalBrush())
        return brushes
    }
}
