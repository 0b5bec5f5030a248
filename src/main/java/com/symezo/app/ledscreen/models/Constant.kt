package com.symezo.app.ledscreen.models

object Constant {

    /**
     * In the brightness codes below, 0 means max, not off, and 1 follows the phone.
     */
    val PREF_NAME = "Config"
    val KEY_BRIGHTNESS = "brightness"

    /**
     * Default use phone brightness
     */
    val BRIGHTNESS_PHONE = 1

    /**
     * Max brightness
     */
    val BRIGHTNESS_MAX = 0
}
