/*
 * Holds the settings of a scrolling text display and keeps them in a private SharedPreferences
 * file named "TextScrollData". save writes each field under a fixed key, and getData reads the
 * same keys back, using a default for any key not yet stored, so the key strings in both must stay
 * identical. id is neither saved nor loaded, so an object from getData always has id 0.
 */
package com.symezo.app.ledscreen.models

import android.content.Context
import android.graphics.Color
import com.symezo.app.ledscreen.R

class TextScrollData {

    var id = 0
    var text: String? = null
    var speed = 0.0f
    var fontColor = 0
    var bgColor = 0
    var direction = 0
    var brush = 0
    var isFlash = false
    var fontSize = 0
    var isChangeColorEnable = false
    var changeColorInterval = 0

    /**
     * Linear search of COLOR_INTERVAL for changeColorInterval that returns the first matching
     * index, or 0 when nothing matches: 300 gives 2, and an unlisted 250 also gives 0.
     */
    fun getChangeColorIntervalIndex(): Int {
        val intervalSize = COLOR_INTERVAL.size
        var index = 0
        for (i in 0 until intervalSize) {
            if (COLOR_INTERVAL.get(i) == changeColorInterval) {
                index = i
                break
            }
        }
        return index;
    }

    fun save(context: Context) {
        val preferences = context.getSharedPreferences("TextScrollData", Context.MODE_PRIVATE)
        val edit = preferences.edit()
        edit.putString("text", text)
        edit.putInt("direction", direction)
        edit.putFloat("speed", speed)
        edit.putInt("fontColor", fontColor)
        edit.putInt("bgColor", bgColor)
        edit.putInt("brush", brush)
        edit.putBoolean("flash", isFlash)
        edit.putInt("fontSize", fontSize)
        edit.putBoolean("changeColorEnable", isChangeColorEnable)
        edit.putInt("changeColorInterval", changeColorInterval)
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later getData in the same process already sees these values.
        edit.apply()
    }

    companion object {
        val SPEEDS = floatArrayOf(0.005f, 0.01f, 0.015f, 0.020f, 0.025f)
        val COLOR_INTERVAL = intArrayOf(100, 200, 300, 400, 500)

        const val LEFT = 0
        const val RIGHT = 1
        const val STATIC = 2

        const val BRUSH_BLUR = 1
        const val BRUSH_NEON = 2
        const val BRUSH_NORMAL = 0

        val MIN_FONT_SIZE = 30
        val MAX_FONT_SIZE = 100

        fun getData(context: Context): TextScrollData {
            val preferences = context.getSharedPreferences("TextScrollData", Context.MODE_PRIVATE)
            val data = TextScrollData()
            data.text = preferences.getString("text", context.resources.getString(R.string.textDefault))
            data.direction = preferences.getInt("direction", LEFT)
            // The default speed is the slowest entry, 0.005f.
            data.speed = preferences.getFloat("speed", SPEEDS[0])
            data.fontColor = preferences.getInt("fontColor", context.resources.getColor(R.color.color2Font))
            data.bgColor = preferences.getInt("bgColor", Color.BLACK)
            data.brush = preferences.getInt("brush", BRUSH_NEON)
            data.isFlash = preferences.getBoolean("flash", false)
            // With no stored value the size is the midpoint of the range: 30 + (100 - 30) * 0.5 =
            // 65.
            data.fontSize = preferences.getInt("fontSize",
                    (MIN_FONT_SIZE + (MAX_FONT_SIZE - MIN_FONT_SIZE) * 0.5).toInt()
            )
            data.isChangeColorEnable = preferences.getBoolean("changeColorEnable", false)
            // The default of 500 is the last COLOR_INTERVAL entry, so getChangeColorIntervalIndex
            // gives 4.
            data.changeColorInterval = preferences.getInt("changeColorInterval", 500)
            return data
        }
    }
}
