/*
 * Each brush type must survive a round trip through BrushFactory, type 0 must give a NeonBrush,
 * and the offered brush list holds no eraser. On the art board, picking the eraser and pausing
 * must leave the neon brush as the stored brush.
 */
package com.symezo.app.ledscreen.models.brush

import com.symezo.app.ledscreen.AppTest
import com.symezo.app.ledscreen.ArtBoardActivity
import com.symezo.app.ledscreen.R
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** BrushFactory: each type gives its brush and back; the eraser is neither offered nor stored as the last brush. */
class BrushFactoryTest : AppTest() {
    @Test
    fun typeToBrushAndBack() {
        for (type in listOf(BrushFactory.TYPE_NEON, BrushFactory.TYPE_NORMAL, BrushFactory.TYPE_BLUR, BrushFactory.TYPE_ERASER))
            assertEquals(type, BrushFactory.getTypeOfBrush(BrushFactory.createBrushWithType(type)))
        assertTrue(BrushFactory.createBrushWithType(0) is NeonBrush)
        assertTrue(BrushFactory.getBrushList().none { it is EraserBrush })
    }

    @Test
    fun eraserNeverStored() {
        val controller = Robolectric.buildActivity(ArtBoardActivity::class.java).setup()
        val board = controller.get()
        // One pause and resume before the eraser is picked.
        controller.pause().resume()
        board.findViewById<View>(R.id.eraser_brush).performClick()
        controller.pause()
        // Read with a default of 0 from the board's own preferences file.
        assertEquals(BrushFactory.TYPE_NEON, board.getSharedPreferences("ArtBoardSetting", 0).getInt("brush", 0))
    }
}
