/*
 * Adds a second stored text, opens ListActivity and checks each row's LEDScreenView for its text
 * and lit dots. Tapping a row must open MainActivity on that row's text, and the add button must
 * start MainActivity.
 */
package com.symezo.app.ledscreen

import android.view.View
import android.widget.EditText
import android.widget.ListView
import com.symezo.app.ledscreen.db.DBHelper
import com.symezo.app.ledscreen.views.LEDScreenView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Saved LED texts (job 6): ListActivity shows each stored text as an LED preview; a tap or add opens the editor. */
class ListActivityTest : AppTest() {
    @Test
    fun listsTheStoredTextsAndOpensTheEditor() {
        // The inserted record is the default one with its text and font colour changed. -1 as an
        // ARGB int is opaque white, so a white pixel in its row proves its own font colour was
        // drawn.
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).run { insertLEDText(getDefault().apply { text = "Second"; fontColor = -1 }) }
        val list = Host.start(ListActivity::class.java)
        val rows = list.findViewById<ListView>(R.id.textList)
        val previews = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<LEDScreenView>(R.id.ledScreenView) }
        // Row 0 is the text the database already holds, so the inserted one is row 1.
        assertEquals(listOf("Hello LED", "Second"), previews.map { it.text })
        assertTrue(shows(previews[1], -1))

        rows.performItemClick(rows.getChildAt(1), 1, 1)
        val edit = Host.follow(list) as MainActivity
        assertEquals("Second", edit.findViewById<EditText>(R.id.text).text.toString())
        list.findViewById<View>(R.id.add).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }

    @Test
    fun aTextOfSpacesShowsNoDots() {
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).run { insertLEDText(getDefault().apply { text = "   " }) }
        val rows = Host.start(ListActivity::class.java).findViewById<ListView>(R.id.textList)
        // A text of spaces lights no dot, so its row has no pixel of the default font colour.
        assertFalse(shows(rows.getChildAt(1).findViewById(R.id.ledScreenView), -9834322))
    }
}
