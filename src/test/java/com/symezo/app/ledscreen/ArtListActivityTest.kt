/*
 * Seeds drawings as PNG files plus database rows, opens ArtListActivity through Host or a
 * Robolectric controller, and checks selection, deletion, kept settings, the play screen's motion,
 * and PNG or GIF saving. Pixels are read by drawing a view into a fresh bitmap. Exact green marks
 * the drawing's stripe, and black marks empty screen. Settings toggles are clicked after the
 * settings panel is opened and the main looper idled. Preferences are read after pause.
 */
package com.symezo.app.ledscreen

import android.Manifest
import android.app.DialogFragment
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.madgag.gif.fmsware.GifDecoder
import com.symezo.app.ledscreen.db.DBHelper
import com.symezo.app.ledscreen.models.ArtData
import com.symezo.app.ledscreen.models.BorderMarqueeData
import io.github.skyhacker2.pay.PaySDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

/** The drawings list (job 10) and what starts from it: play (job 12), GIF / PNG saving (job 13), the border needing pro. */
class ArtListActivityTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** A saved drawing: a 50 px stripe of [color] at its left edge. */
    private fun saveDrawing(name: String, color: Int) {
        // A 640 by 470 canvas with a stripe over x 0 to 50. The border test scales those 50 of 470
        // rows to the view height.
        val bitmap = Bitmap.createBitmap(640, 470, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawRect(0f, 0f, 50f, 470f, Paint().apply { this.color = color })
        val file = File(Constants.artFolder, name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        DBHelper.getInstance(app).insertArt(ArtData().apply { this.name = name; data = file.path })
    }

    /**
     * The view must already be laid out, because createBitmap throws on a zero width or height.
     */
    private fun frame(view: View) = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    /** The first column of [view]'s middle row that shows green, or -1. */
    private fun greenAt(view: View) = frame(view).let { f -> (0 until f.width).firstOrNull { f.getPixel(it, f.height / 2) == Color.GREEN } ?: -1 }

    private fun settings(list: ArtListActivity, vararg ids: Int) {
        list.findViewById<View>(R.id.settings).performClick()
        // Idling runs what the settings click posted before the toggle ids are clicked.
        shadowOf(Looper.getMainLooper()).idle()
        ids.forEach { list.findViewById<View>(it).performClick() }
    }

    @Test
    fun listSelectsAndDeletes() {
        saveDrawing("b.png", Color.RED)
        saveDrawing("a.png", Color.GREEN)
        val list = Host.start(ArtListActivity::class.java)
        val items = list.findViewById<RecyclerView>(R.id.recycler_view)
        Host.waitUntil { items.childCount == 2 }
        // Inserted first, b.png is child 0 and is selected on open; a.png is child 1.
        assertEquals("b.png", ArtData.getCurrentArtData()!!.name)

        items.getChildAt(1).performClick()
        assertEquals("a.png", ArtData.getCurrentArtData()!!.name)
        // The preview redraws later, so the test waits for green anywhere in its middle row.
        Host.waitUntil { greenAt(list.findViewById(R.id.art_preview)) >= 0 }

        // A long press on child 0, b.png, asks for confirmation. OK must remove it from both the
        // adapter and the database.
        items.getChildAt(0).performLongClick()
        list.fragmentManager.executePendingTransactions()
        val confirm = (list.fragmentManager.findFragmentByTag("MyAlertDialog") as DialogFragment).dialog
        assertEquals(list.getString(R.string.are_you_sure_to_delete), confirm.findViewById<TextView>(R.id.message).text)
        confirm.findViewById<View>(R.id.ok).performClick()
        assertEquals(1, items.adapter!!.itemCount)
        assertEquals(listOf("a.png"), DBHelper.getInstance(app).queryArt().map { it.name })
    }

    @Test
    fun deletingTwoInTurnRemovesTheTwoPressed() {
        saveDrawing("c.png", Color.RED)
        saveDrawing("b.png", Color.RED)
        saveDrawing("a.png", Color.GREEN)
        val list = Host.start(ArtListActivity::class.java)
        val items = list.findViewById<RecyclerView>(R.id.recycler_view)
        val names = { (0 until items.childCount).map { items.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() } }
        Host.waitUntil { items.childCount == 3 }
        for (name in listOf("c.png", "b.png")) {
            // The index is looked up again each turn because the first removal shifts the
            // remaining children.
            items.getChildAt(names().indexOf(name)).performLongClick()
            list.fragmentManager.executePendingTransactions()
            (list.fragmentManager.findFragmentByTag("MyAlertDialog") as DialogFragment).dialog.findViewById<View>(R.id.ok).performClick()
            list.fragmentManager.executePendingTransactions()
            // The removal animates, so the clock is let run.
            Host.waitUntil { shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS); !items.isAnimating && name !in names() }
        }
        assertEquals(listOf("a.png"), names())
    }

    @Test
    fun settingsAreKept() {
        // A controller lets the test call pause before it reads the preferences.
        val controller = Robolectric.buildActivity(ArtListActivity::class.java).setup()
        val list = controller.get()
        // Picks canvas size 3, then one tap each turns scroll off and turns the lock screen and
        // border on.
        settings(list, R.id.three, R.id.switchScroll, R.id.switchLockScreen, R.id.switchBorder)
        val speed = list.findViewById<SeekBar>(R.id.speedSeekbar)
        val t = SystemClock.uptimeMillis()
        // Dragging from the left edge to the middle moves the speed seek bar away from 10, the
        // value checked below.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to speed.width / 2f, MotionEvent.ACTION_UP to speed.width / 2f))
            speed.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, speed.height / 2f, 0))
        controller.pause()

        val prefs = list.getSharedPreferences(ArtListActivity.PREF_NAME, 0)
        assertEquals(3, prefs.getInt(ArtListActivity.PREF_CANVAS_SIZE, 0))
        assertFalse(prefs.getBoolean(ArtListActivity.PREF_SCROLL, true))
        assertNotEquals(10, speed.progress)
        assertEquals(speed.progress, prefs.getInt(ArtListActivity.PREF_SPEED, 0))
        assertEquals(Constants.LockScreenType.ArtText, Constants.getLockScreenType(list))
        assertTrue(BorderMarqueeData.getArtScrollData(list).isEnable)
    }

    @Test
    fun tapOnPreviewScrollsDrawing() {
        saveDrawing("a.png", Color.GREEN)
        val list = Host.start(ArtListActivity::class.java)
        list.findViewById<View>(R.id.art_preview).performClick()
        val view = (Host.follow(list) as ArtPlayActivity).findViewById<View>(R.id.art_preview)
        // The stripe enters at the right edge and moves left 10 px (the default speed) a step.
        Host.waitUntil { greenAt(view) > 0 }
        val first = greenAt(view)
        Host.waitUntil { greenAt(view) in 1 until first }
        // Both offsets from the right edge are multiples of 10, so every step moved the stripe
        // exactly 10 px.
        assertEquals(0, (view.width - first) % 10)
        assertEquals(0, (view.width - greenAt(view)) % 10)
    }

    @Test
    fun borderNeedsProAndStillStaysPut() {
        saveDrawing("a.png", Color.GREEN)
        val controller = Robolectric.buildActivity(ArtListActivity::class.java).setup()
        val list = controller.get()
        // Turns scroll off and border on. Without an activation code, tapping the preview must
        // show the pro dialog and start nothing.
        settings(list, R.id.switchScroll, R.id.switchBorder)
        val preview = list.findViewById<View>(R.id.art_preview)
        preview.performClick()
        assertNull(shadowOf(list).peekNextStartedActivity())
        val upgrade = ShadowDialog.getLatestDialog()
        assertEquals(list.getString(R.string.border_marquee_pro_tips), upgrade.findViewById<TextView>(android.R.id.message).text)

        PaySDK.getInstance(list).setActiveCode("test")
        preview.performClick()
        controller.pause()
        val view = (Host.follow(list) as ArtPlayActivity).findViewById<View>(R.id.art_preview)
        // Still: the stripe stands at the left edge, black after it; the border shows at the right edge.
        val shown = { frame(view).let { val y = it.height / 2
            // 55 * height / 470 lies just past the stripe's 50 of 470 rows once the drawing is
            // scaled to the view height, and width - 2 falls inside the border.
            it.getPixel(10, y) == Color.GREEN && it.getPixel(55 * it.height / 470, y) == Color.BLACK && it.getPixel(it.width - 2, y) != Color.BLACK } }
        Host.waitUntil { shown() }
        // Checked again after 200 ms, so a stripe that moved would fail the test.
        Thread.sleep(200)
        assertTrue(shown())
    }

    @Test
    fun saveWritesGifWhenScrollingAndPngWhenStill() {
        saveDrawing("a.png", Color.GREEN)
        val list = Host.start(ArtListActivity::class.java)
        val save = list.findViewById<View>(R.id.saveImage)
        // single fails if the folder holds none or several files with that extension, which is why
        // the first PNG is deleted before the third save.
        val saved = { ext: String -> Constants.appFolder.listFiles()!!.single { it.name.endsWith(ext) } }
        val shown = { list.fragmentManager.findFragmentByTag("GifPreviewDialog") as DialogFragment? }
        // Scroll starts on, so this tap makes the first save a still PNG, and the next toggle
        // turns scroll back on for the GIF.
        settings(list, R.id.switchScroll)
        save.performClick()
        Host.waitUntil { shown() != null }
        val png = BitmapFactory.decodeFile(saved(".png").path)
        assertEquals(Color.GREEN, png.getPixel(5, png.height / 2))
        shown()!!.dialog.findViewById<View>(R.id.cancel).performClick()
        list.fragmentManager.executePendingTransactions()

        settings(list, R.id.switchScroll)
        save.performClick()
        // The GIF is given up to 60 s; it must start with the GIF89a header and hold more than one
        // frame.
        Host.waitUntil(60000) { shown() != null }
        val gif = saved(".gif")
        assertEquals("GIF89a", String(gif.readBytes(), 0, 6))
        assertTrue(GifDecoder().apply { read(gif.inputStream()) }.frameCount > 1)

        // A PNG after the GIF shows the drawing, not the GIF's last frame.
        shown()!!.dialog.findViewById<View>(R.id.cancel).performClick()
        list.fragmentManager.executePendingTransactions()
        saved(".png").delete()
        settings(list, R.id.switchScroll)
        save.performClick()
        Host.waitUntil { shown() != null }
        // The first file's height is reused for the row, since both PNGs come from the same
        // drawing.
        assertEquals(Color.GREEN, BitmapFactory.decodeFile(saved(".png").path).getPixel(5, png.height / 2))
    }

    @Test
    fun aPngOrGifThatCannotBeWrittenGivesTheScreenBack() {
        saveDrawing("a.png", Color.GREEN)
        val list = Host.start(ArtListActivity::class.java)
        // The app folder is moved aside and replaced by a plain file, so neither save can create
        // its output.
        Constants.appFolder.apply { renameTo(File("$path-away")); writeText("") }
        // Still (a PNG), then scrolling (a GIF).
        for (turn in 1..2) {
            settings(list, R.id.switchScroll)
            list.findViewById<View>(R.id.saveImage).performClick()
            // The failed save is waited out by wall time because it shows nothing to wait on; the
            // hover overlay must be hidden again afterwards.
            Thread.sleep(1000)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(View.GONE, list.findViewById<View>(R.id.hover).visibility)
        }
        // A failed write shows neither a toast nor the preview dialog.
        assertNull(ShadowToast.getTextOfLatestToast())
        assertNull(list.fragmentManager.findFragmentByTag("GifPreviewDialog"))
    }
}
