/*
 * Holds the settings of a border marquee and stores them in one of two private preference files,
 * one for text scrolling and one for art scrolling. The public getters and savers only choose the
 * file name. getData and save share the same six keys, so any value save writes is read back under
 * the same key by getData.
 */
package com.symezo.app.ledscreen.models

import android.content.Context
import android.graphics.Color

/**
 * Border Marquee Data
 */
class BorderMarqueeData {

    /**
     * These are the initial values for a directly built object, and getData replaces all six.
     */
    var isEnable: Boolean = false
    var radiusRatio: Float = 0.05f
    var widthRatio: Float = 0.01f
    var speed: Float = 4f
    var primaryColor: Int = Color.RED
    var accentColor: Int = Color.BLUE

    companion object {
        private var ENABLE: String = "enable"
        private var RADIUS_RATIO: String = "radius_ratio"
        private var WIDTH_RATIO: String = "width_ratio"
        private var SPEED: String = "speed"
        private var PRIMARY_COLOR: String = "primary_color"
        private var ACCENT_COLOR: String = "accent_color"

        fun getTextScrollData(context: Context): BorderMarqueeData {
            return getData(context, "BorderMarqueeData_TextScroll")
        }

        fun saveTextScrollData(context: Context, data: BorderMarqueeData) {
            save(context, data, "BorderMarqueeData_TextScroll")
        }

        fun getArtScrollData(context: Context): BorderMarqueeData {
            return getData(context, "BorderMarqueeData_ArtScroll")
        }

        fun saveArtScrollData(context: Context, data: BorderMarqueeData) {
            save(context, data, "BorderMarqueeData_ArtScroll")
        }

        /**
         * Missing keys fall back to defaults that differ from the field initializers in speed (3
         * instead of 4) and in both colours, so a first load does not match BorderMarqueeData().
         */
        private fun getData(context: Context, prefName: String): BorderMarqueeData {
            val sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)

            val data = BorderMarqueeData()
            data.isEnable = sharedPreferences.getBoolean(ENABLE, false)
            data.radiusRatio = sharedPreferences.getFloat(RADIUS_RATIO, 0.05f)
            data.widthRatio = sharedPreferences.getFloat(WIDTH_RATIO, 0.01f)
            data.speed = sharedPreferences.getFloat(SPEED, 3f)
            data.primaryColor = sharedPreferences.getInt(PRIMARY_COLOR, Color.parseColor("#9C27B0"))
            data.accentColor = sharedPreferences.getInt(ACCENT_COLOR, Color.parseColor("#00ccae"))
            return data
        }

        private fun save(context: Context, data: BorderMarqueeData, prefName: String) {
            val sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()

            editor.putBoolean(ENABLE, data.isEnable)
            editor.putFloat(RADIUS_RATIO, data.radiusRatio)
            editor.putFloat(WIDTH_RATIO, data.widthRatio)
            editor.putFloat(SPEED, data.speed)
            editor.putInt(PRIMARY_COLOR, data.primaryColor)
            editor.putInt(ACCENT_COLOR, data.accentColor)

            // apply() updates the in-memory preferences at once and writes the file in the
            // background, so a following getData in the same process sees the new values.
            editor.apply()
        }
    }
}
