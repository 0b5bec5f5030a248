/*
 * Mutable holder for one LED text's content and display settings. Every field is zero, false or
 * null until set, and the lock-screen launcher passes only its id.
 */
package com.symezo.app.ledscreen.models

class LEDText {

    var id: Int = 0
    var text: String? = null
    var fontColor: Int = 0
    var bgColor: Int = 0
    var orientation: Int = 0
    var textSize: Int = 0
    var speed: Int = 0
    var shape: Int = 0
    var resolution: Int = 0
    var isFlash: Boolean = false
    var blurRadius: Int = 0
    var isAntiAlias: Boolean = false
    var isNeonMode: Boolean = false
    var isChangeColorEnable: Boolean = false
    var changeColorInterval: Int = 0
}
