/*
 * Saving TextScrollData and reading it back must return each field, including text with a newline.
 * The change-colour interval index is checked for the default data and for two set intervals.
 * BorderMarqueeData keeps the text-scroll border and the art-scroll border in separate stores, so
 * saving one leaves the other unchanged.
 */
package com.symezo.app.ledscreen.models

import com.symezo.app.ledscreen.AppTest
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** TextScrollData and BorderMarqueeData: what is saved comes back, the two border files stay apart, the colour-interval index. */
class TextScrollDataTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun textScrollDataSavedComesBack() {
        TextScrollData().apply {
            text = "a\nb"; speed = TextScrollData.SPEEDS[3]; fontColor = Color.GREEN; bgColor = Color.WHITE
            direction = TextScrollData.RIGHT; brush = TextScrollData.BRUSH_BLUR; isFlash = true; fontSize = 77
            isChangeColorEnable = true; changeColorInterval = 300
        }.save(app)
        val data = TextScrollData.getData(app)
        assertEquals(listOf("a\nb", TextScrollData.SPEEDS[3], Color.GREEN, Color.WHITE, TextScrollData.RIGHT, TextScrollData.BRUSH_BLUR, true, 77, true, 300),
                listOf(data.text, data.speed, data.fontColor, data.bgColor, data.direction, data.brush, data.isFlash, data.fontSize, data.isChangeColorEnable, data.changeColorInterval))
    }

    @Test
    fun changeColorIntervalIndex() {
        val data = TextScrollData()
        // With nothing saved in this test, the data read back is expected to give interval index
        // 4.
        assertEquals(4, TextScrollData.getData(app).getChangeColorIntervalIndex())
        data.changeColorInterval = 300
        // An interval of 300 is expected to give index 2, and 250 index 0.
        assertEquals(2, data.getChangeColorIntervalIndex())
        data.changeColorInterval = 250
        assertEquals(0, data.getChangeColorIntervalIndex())
    }

    @Test
    fun borderFilesOfTextAndArtScrollStayApart() {
        val text = BorderMarqueeData().apply {
            isEnable = true; radiusRatio = 0.3f; widthRatio = 0.05f; speed = 9f; primaryColor = Color.CYAN; accentColor = Color.YELLOW
        }
        BorderMarqueeData.saveTextScrollData(app, text)
        // Saving the text border must leave the art border off.
        assertFalse(BorderMarqueeData.getArtScrollData(app).isEnable)
        // The art border is saved after the text one, so reading the text border shows it was not
        // overwritten.
        BorderMarqueeData.saveArtScrollData(app, BorderMarqueeData().apply { isEnable = true; speed = 2f })

        val read = BorderMarqueeData.getTextScrollData(app)
        assertEquals(listOf(true, 0.3f, 0.05f, 9f, Color.CYAN, Color.YELLOW),
                listOf(read.isEnable, read.radiusRatio, read.widthRatio, read.speed, read.primaryColor, read.accentColor))
        val art = BorderMarqueeData.getArtScrollData(app)
        assertTrue(art.isEnable)
        assertEquals(2f, art.speed)
    }
}
