/*
 * Robolectric tests of DBHelper: the seeded default LED text, insert, update, query and delete of
 * LED text and art rows, reset, and upgrades from databases left at versions 1, 3 and 5. LED text
 * rows are compared through fields(), which lists every column's value with the id in a fixed
 * order, so a value lost when writing or reading shows as a list mismatch. Each upgrade test first
 * builds the old schema with raw SQL at the database path, sets its version and closes it, and
 * only then calls getInstance, so the helper meets the old file.
 */
package com.symezo.app.ledscreen.db

import com.symezo.app.ledscreen.AppTest
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import com.symezo.app.ledscreen.models.ArtData
import com.symezo.app.ledscreen.models.LEDText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** DBHelper: a new database's default row, LED text and art rows, reset, and the upgrades from older versions. */
class DBHelperTest : AppTest() {
    private val context = RuntimeEnvironment.getApplication()

    private fun fields(t: LEDText) = listOf(t.id, t.text, t.resolution, t.orientation, t.speed, t.fontColor, t.bgColor,
            t.isAntiAlias, t.shape, t.isFlash, t.textSize, t.blurRadius, t.isChangeColorEnable, t.changeColorInterval, t.isNeonMode)

    @Test
    fun newDatabaseHoldsTheDefaultTextAndNoArt() {
        val db = DBHelper.getInstance(context)
        val row = db.allLEDText!!.single()
        assertEquals("Hello LED", row.text)
        // getDefault() carries no id, so it is given 1 to match the seeded row.
        assertEquals(fields(db.getDefault().apply { id = 1 }), fields(row))
        assertTrue(db.queryArt().isEmpty())
    }

    @Test
    fun insertUpdateQueryByIdAndDelete() {
        val db = DBHelper.getInstance(context)
        val text = LEDText().apply {
            text = "A"; resolution = 32; orientation = 2; speed = 5; fontColor = Color.RED; bgColor = Color.BLUE
            isAntiAlias = true; shape = 3; isFlash = true; textSize = 20; blurRadius = 4
            isChangeColorEnable = true; changeColorInterval = 3; isNeonMode = true
        }
        db.insertLEDText(text)
        // The new row is expected to get id 2, after the seeded row's 1.
        text.id = 2
        assertEquals(fields(text), fields(db.allLEDText!![1]))

        // Every flag is turned off, so both stored boolean values are exercised.
        text.apply { this.text = "B"; isAntiAlias = false; isFlash = false; isChangeColorEnable = false; isNeonMode = false; speed = 9 }
        db.updateLEDText(text)
        assertEquals(fields(text), fields(db.queryLEDTextById(2)!!))
        // Updating row 2 must leave the seeded row alone.
        assertEquals("Hello LED", db.queryLEDTextById(1)!!.text)

        db.deleteLEDTextById(2)
        assertNull(db.queryLEDTextById(2))
        db.deleteLEDTextById(1)
        // Once no row is left, allLEDText is null, not an empty list.
        assertNull(db.allLEDText)
    }

    @Test
    fun artRowsAreStoredUpdatedListedByNameAndDeleted() {
        val db = DBHelper.getInstance(context)
        db.insertArt(ArtData().apply { name = "a"; data = "a.png"; thumbnail = "a-t.png" })
        db.insertArt(ArtData().apply { name = "b"; data = "b.png"; thumbnail = "b-t.png" })
        // queryArt is expected to list "b" before "a".
        val (b, a) = db.queryArt()
        assertEquals(listOf("b", "a"), listOf(b.name, a.name))

        db.updateArt(a.apply { data = "a2.png" })
        db.deleteArt(b)
        val left = db.queryArt().single()
        // Only data changed; id, name and thumbnail survive the update.
        assertEquals(listOf(a.id, "a", "a2.png", "a-t.png"), listOf(left.id, left.name, left.data, left.thumbnail))
    }

    @Test
    fun upgradeFromVersion5AddsTheNeonColumnAndKeepsTheRows() {
        val file = context.getDatabasePath("LEDScreen.db")
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            execSQL("CREATE TABLE led_text (_id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT, resolution INTEGER, " +
                    "orientation INTEGER, speed INTEGER, font_color INTEGER, bg_color INTEGER, anti_alias INTEGER, " +
                    "shape INTEGER, flash INTEGER, text_size INTEGER, blur_radius INTEGER, " +
                    "change_color_enable INTEGER, change_color_interval INTEGER)")
            execSQL("CREATE TABLE arts (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT, thumbnail TEXT, name TEXT)")
            // The colours -1 and -16777216 are opaque white (0xFFFFFFFF) and opaque black
            // (0xFF000000); flags are stored as 1.
            execSQL("INSERT INTO led_text VALUES (1, 'Old', 24, 1, 50, -1, -16777216, 1, 1, 1, 20, 3, 1, 4)")
            version = 5
            close()
        }

        val db = DBHelper.getInstance(context)
        val row = db.allLEDText!!.single()
        // The stored 1s come back as true, neon is added as false, and the database reaches
        // version 6.
        assertEquals(listOf(1, "Old", 24, 1, 50, -1, -16777216, true, 1, true, 20, 3, true, 4, false), fields(row))
        assertEquals(6, db.readableDatabase.version)

        // The added column can be written and read back.
        db.updateLEDText(row.apply { isNeonMode = true })
        assertTrue(db.queryLEDTextById(1)!!.isNeonMode)
    }

    /** An install's database as an older version of the app left it. */
    private fun oldDatabase(version: Int, vararg sql: String) {
        val file = context.getDatabasePath("LEDScreen.db")
        file.parentFile!!.mkdirs()
        // setVersion writes SQLite's user_version, which the open helper reads to choose the
        // upgrade steps.
        SQLiteDatabase.openOrCreateDatabase(file, null).apply { sql.forEach { execSQL(it) }; this.version = version; close() }
    }

    @Test
    fun upgradeFromVersion3TakesEveryLaterStep() {
        oldDatabase(3, "CREATE TABLE led_text (_id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT, resolution INTEGER, " +
                "orientation INTEGER, speed INTEGER, font_color INTEGER, bg_color INTEGER, anti_alias INTEGER, shape INTEGER, flash INTEGER)",
                "CREATE TABLE arts (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT, thumbnail TEXT, name TEXT)",
                "INSERT INTO led_text VALUES (1, 'Old', 24, 1, 50, -1, -16777216, 1, 1, 1)")
        // Text size from the resolution (4), blur 0, cycling off every 2 (5), neon off (6).
        assertEquals(listOf(1, "Old", 24, 1, 50, -1, -16777216, true, 1, true, 24, 0, false, 2, false),
                fields(DBHelper.getInstance(context).allLEDText!!.single()))
    }

    @Test
    fun upgradeFromVersion1WithNoTextsAddsTheColumnsAndTheArtTable() {
        // A version 1 table has no shape or flash columns and there is no arts table.
        oldDatabase(1, "CREATE TABLE led_text (_id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT, resolution INTEGER, " +
                "orientation INTEGER, speed INTEGER, font_color INTEGER, bg_color INTEGER, anti_alias INTEGER)")
        val db = DBHelper.getInstance(context)
        // Upgrading does not add the default row, so the table stays empty.
        assertNull(db.allLEDText)
        db.insertLEDText(db.getDefault())
        assertEquals(fields(db.getDefault().apply { id = 1 }), fields(db.allLEDText!!.single()))
        // Inserting art shows the upgrade created the arts table.
        db.insertArt(ArtData().apply { name = "a"; data = "a.png" })
        assertEquals("a", db.queryArt().single().name)
    }

    @Test
    fun resetStartsTheTextsAgainAndKeepsTheDrawings() {
        val db = DBHelper.getInstance(context)
        db.insertLEDText(LEDText().apply { text = "B" })
        db.insertArt(ArtData().apply { name = "a"; data = "a.png" })
        // Reset is expected to leave only the default text while keeping the art rows.
        db.reset()
        assertEquals(listOf("Hello LED"), db.allLEDText!!.map { it.text })
        assertEquals("a", db.queryArt().single().name)
    }
}
