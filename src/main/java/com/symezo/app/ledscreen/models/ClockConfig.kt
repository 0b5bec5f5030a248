/*
 * Holds the clock screen's colours and display switches and keeps them in the ClockConfig
 * preference file. save writes them, and the top-level loadClockConfig reads them back under the
 * same five keys.
 */
package com.symezo.app.ledscreen.models

import android.content.Context
import android.graphics.Color
import com.symezo.app.ledscreen.R

/**
 * Constructor defaults give colours of 0; loadClockConfig supplies its own fallbacks instead.
 */
data class ClockConfig(
    var textColor: Int = 0,
    var bgColor: Int = 0,
    var showSecond: Boolean = false,
    var showDate: Boolean = true,
    var randomPosition: Boolean = true
) {
    /**
     * Writes through apply(), so the in-memory values change at once and the disk write happens
     * later.
     */
    fun save(context: Context) {
        val sharedPreferences = context.getSharedPreferences("ClockConfig", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()

        editor.putInt("textColor", textColor)
        editor.putInt("bgColor", bgColor)
        editor.putBoolean("showSecond", showSecond)
        editor.putBoolean("showDate", showDate)
        editor.putBoolean("randomPosition", randomPosition)

        editor.apply()
    }
}

/**
 * Reads the "ClockConfig" preferences under the keys save() writes. A first run gets a preset font
 * colour on black.
 */
fun loadClockConfig(context: Context): ClockConfig {
    val sharedPreferences = context.getSharedPreferences("ClockConfig", Context.MODE_PRIVATE)
    // The arguments are positional, so their order must follow the constructor's parameter order.
    return ClockConfig(
        sharedPreferences.getInt("textColor", context.resources.getColor(R.color.color2Font)),
        sharedPreferences.getInt("bgColor", Color.BLACK),
        sharedPreferences.getBoolean("showSecond", false),
        sharedPreferences.getBoolean("showDate", true),
        sharedPreferences.getBoolean("randomPosition", true)
    )
}
