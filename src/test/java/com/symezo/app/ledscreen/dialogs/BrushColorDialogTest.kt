/*
 * Shows BrushColorDialog over the art board with red as its starting colour, records every colour
 * its listener reports, and checks the picker layout holds the shade and opacity sliders. Two taps
 * on opposite sides of the LobsterPicker wheel must report different colours, the last matching
 * the wheel's current colour.
 */
package com.symezo.app.ledscreen.dialogs

import com.symezo.app.ledscreen.AppTest
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.larswerkman.lobsterpicker.LobsterPicker
import com.symezo.app.ledscreen.ArtBoardActivity
import com.symezo.app.ledscreen.Host
import com.symezo.app.ledscreen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Test

/** BrushColorDialog (job 19): opens with its LobsterPicker layout and reports the colours picked on the wheel. */
class BrushColorDialogTest : AppTest() {
    @Test
    fun reportsPickedColours() {
        val activity = Host.start(ArtBoardActivity::class.java)
        val picked = ArrayList<Int>()
        val dialog = BrushColorDialog.newInstance()
        dialog.arguments = Bundle().apply { putInt(BrushColorDialog.COLOR, Color.RED) }
        dialog.listener = object : BrushColorDialog.BrushColorDialogListener {
            override fun onSelectColor(color: Int) { picked.add(color) }
        }
        dialog.show(activity)
        // Runs the show transaction at once, so the dialog and its window exist before they are
        // read.
        activity.fragmentManager.executePendingTransactions()
        val root = dialog.dialog.window!!.decorView
        assertNotNull(root.findViewById<View>(R.id.shadeslider))
        assertNotNull(root.findViewById<View>(R.id.opacityslider))
        val wheel = root.findViewById<LobsterPicker>(R.id.lobsterpicker)
        // The taps need a laid-out wheel; its width is 0 before layout.
        Host.waitUntil { wheel.width > 0 }

        // A tap on the wheel's ring, left then right of its centre.
        val c = wheel.width / 2f
        for (x in listOf(c * 0.1f, c * 1.9f)) {
            val t = SystemClock.uptimeMillis()
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, c, 0))
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, c, 0))
        }
        // The last reported colour must be the wheel's current one.
        assertEquals(picked.last(), wheel.color)
        assertNotEquals(picked.first(), picked.last())
    }
}
