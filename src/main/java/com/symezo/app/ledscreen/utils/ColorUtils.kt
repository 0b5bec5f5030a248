/*
 * Supplies ARGB color palettes: a fixed rainbow list and six preset font colors from resources,
 * from which getPresetBgColors derives matching dark backgrounds.
 */
package com.symezo.app.ledscreen.utils

import android.content.Context
import android.graphics.Color

import com.symezo.app.ledscreen.R

object ColorUtils {

    fun getRainbowColor(): IntArray {
        return intArrayOf(Color.rgb(255, 0, 0), Color.rgb(255, 0x80, 0), Color.rgb(255, 255, 0),
                Color.rgb(0, 255, 0), Color.rgb(0, 255, 255), Color.rgb(0, 0, 255),
                Color.rgb(128, 9, 255))
    }

    fun getPresetFontColors(context: Context): IntArray {
        return intArrayOf(context.resources.getColor(R.color.color1Font),
                context.resources.getColor(R.color.color2Font),
                context.resources.getColor(R.color.color3Font),
                context.resources.getColor(R.color.color4Font),
                context.resources.getColor(R.color.color5Font),
                context.resources.getColor(R.color.color6Font))
    }

    fun getPresetBgColors(context: Context): IntArray {
        // Sized 6 to match the six preset font colors, so adding a font color needs this size
        // raised too.
        val bgColors = IntArray(6)
        val colors = getPresetFontColors(context)
        for (i in 0 until colors.size) {
            val hsv = FloatArray(3)
            Color.RGBToHSV(Color.red(colors[i]), Color.green(colors[i]), Color.blue(colors[i]), hsv)
            // Keeps hue and saturation but forces brightness to 0.2, giving a dark shade of each
            // font color; red (255,0,0) becomes HSV (0,1,0.2), which is rgb (51,0,0).
            hsv[2] = 0.2f
            bgColors[i] = Color.HSVToColor(hsv)
        }
        return bgColors
    }
}
