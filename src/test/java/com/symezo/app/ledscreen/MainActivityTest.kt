/*
 * Tests MainActivity, opened the way the main menu opens it: its preview, its saved record, the
 * full-screen player it starts and its GIF export. shows() renders a view into a bitmap and looks
 * for an exact colour, so the drawn output is checked and not only the view's fields.
 * LEDScreenSurfaceView draws on the app's own threads, so the tests poll with Host.waitUntil,
 * which also runs the main looper between polls. Records are read back from DBHelper by id 1, and
 * exported files are found in Constants.appFolder by their LED-*.gif names.
 */
package com.symezo.app.ledscreen

import android.Manifest
import android.app.DialogFragment
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import com.madgag.gif.fmsware.GifDecoder
import com.symezo.app.ledscreen.db.DBHelper
import com.symezo.app.ledscreen.dialogs.GifPreviewDialog
import com.symezo.app.ledscreen.views.LEDScreenSurfaceView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** Whether [view], drawn as the screen shows it, has a pixel of [color]. */
fun shows(view: View, color: Int): Boolean {
    // The bitmap takes the view's laid-out size, so the view must already be measured: a zero
    // width or height makes createBitmap throw.
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    val pixels = IntArray(bitmap.width * bitmap.height)
    bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    // The match is exact, alpha included, so blended or dimmed pixels of a near colour do not
    // count.
    return color in pixels
}

/** The LED text editor (jobs 3-5): preview and DB, the full-screen player, and the GIF export. */
class MainActivityTest : AppTest() {
    /**
     * Dot colour expected when a text keeps the default record's font colour.
     */
    private val defaultFont = -9834322

    /** Opens the editor as the user does, with the main menu's LED text button. */
    private fun openEditor(): ActivityController<MainActivity> {
        val welcome = Host.start(WelcomeActivity::class.java)
        welcome.findViewById<View>(R.id.led_scroll).performClick()
        // The intent is taken and then cleared, so that a later started-activity check on the
        // editor sees the editor's own starts and not this menu start.
        val intent = shadowOf(welcome).nextStartedActivity
        shadowOf(welcome).clearNextStartedActivities()
        // setup creates, starts and resumes the editor with the menu's intent. The controller is
        // returned so that tests can pause and resume it.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    @Test
    fun typedTextAndSettingsReachThePreviewAndAreSavedOnPause() {
        val editor = openEditor()
        val main = editor.get()
        val screen = main.findViewById<LEDScreenSurfaceView>(R.id.ledScreenView)
        // A text of only whitespace passes through the editor before "Hi", and the checks below
        // see only "Hi".
        main.findViewById<EditText>(R.id.text).setText(" \n ")
        main.findViewById<EditText>(R.id.text).setText("Hi")
        main.findViewById<View>(R.id.rect).performClick()
        main.findViewById<View>(R.id.switchFlash).performClick()
        val speed = main.findViewById<SeekBar>(R.id.speedSeekbar)
        val speedLabel = main.findViewById<TextView>(R.id.speedText).text.toString()
        // Reporting the current progress as a user change must leave the speed label text as it
        // was.
        shadowOf(speed).onSeekBarChangeListener.onProgressChanged(speed, speed.progress, true)
        assertEquals(speedLabel, main.findViewById<TextView>(R.id.speedText).text.toString())
        main.findViewById<View>(R.id.color).performClick()
        // Idling lets whatever the colour button opens be shown before presetColor3 is tapped.
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.presetColor3).performClick()
        val font = main.getColor(R.color.color3Font)
        // RECT and the flash flag come from the rect and switchFlash taps above.
        assertEquals(listOf("Hi", LEDScreenSurfaceView.PointType.RECT, true), listOf(screen.text, screen.pointType, screen.isFlash))
        Host.waitUntil { shows(screen, font) }

        // Pausing writes the editor's state to record 1: the rect shape is stored as 1, and preset
        // 3 stores both color3Font and color3Bg.
        editor.pause()
        val saved = DBHelper.getInstance(main).queryLEDTextById(1)!!
        assertEquals(listOf("Hi", 1, true, font, main.getColor(R.color.color3Bg)),
                listOf(saved.text, saved.shape, saved.isFlash, saved.fontColor, saved.bgColor))

        // Flash turned off while a dim frame (no dot of the full background colour) stands: the text comes back at full brightness.
        main.findViewById<View>(R.id.basic_settings).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The test's ShadowDisplaySurface holder exposes the frame bitmap and the lock that
        // lockCanvas takes.
        val surface = screen.holder as ShadowDisplaySurface.DisplayHolder
        // Polls until a dim frame is showing, then returns still holding the lock, so the draw
        // thread cannot paint over that frame. The lock is released only on a poll that finds no
        // dim frame.
        Host.waitUntil {
            surface.lock.lock()
            val frame = surface.frame!!
            val pixels = IntArray(frame.width * frame.height).also { frame.getPixels(it, 0, frame.width, 0, 0, frame.width, frame.height) }
            // The frame must also have some pixel whose RGB part is not black, so an empty frame
            // is not taken as dim.
            val dim = main.getColor(R.color.color3Bg) !in pixels && pixels.any { it and 0xffffff != 0 }
            if (!dim) surface.lock.unlock()
            dim
        }
        // Flash is switched off while the lock is still held, so the first frame drawn after
        // unlocking must be at full brightness.
        main.findViewById<View>(R.id.switchFlash).performClick()
        surface.lock.unlock()
        Host.waitUntil { shows(screen, font) }
    }

    @Test
    fun tappingThePreviewSavesThenPlaysTheTextFullScreen() {
        val main = openEditor().get()
        val text = main.findViewById<EditText>(R.id.text)
        val preview = main.findViewById<View>(R.id.ledScreenView)
        // An empty text does not play: a toast asks for text and no activity starts.
        text.setText("")
        preview.performClick()
        assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)

        text.setText("Go")
        preview.performClick()
        // The tap saves before it starts the player, so record 1 already holds "Go".
        assertEquals("Go", DBHelper.getInstance(main).queryLEDTextById(1)!!.text)
        val player = Host.follow(main)
        val screen = player.findViewById<LEDScreenSurfaceView>(R.id.ledScreenView)
        assertEquals("Go", screen.text)
        Host.waitUntil { shows(screen, defaultFont) }
    }

    @Test
    fun withNoStoredTextTheDefaultIsEditedSavedOnceAndPlayed() {
        // With record 1 deleted, the editor opens on the default text.
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).deleteLEDTextById(1)
        val editor = openEditor()
        val main = editor.get()
        val text = main.findViewById<EditText>(R.id.text)
        assertEquals("Hello LED", text.text.toString())
        text.setText("Hi")
        assertEquals("Hi", main.findViewById<LEDScreenSurfaceView>(R.id.ledScreenView).text)
        // Two pauses with a resume between them must leave exactly one stored record.
        editor.pause().resume().pause()
        assertEquals(listOf("Hi"), DBHelper.getInstance(main).allLEDText!!.map { it.text })
        main.findViewById<View>(R.id.ledScreenView).performClick()
        assertEquals("Hi", Host.follow(main).findViewById<LEDScreenSurfaceView>(R.id.ledScreenView).text)
    }

    @Test
    fun iconDotsShowTheTextColourNotTheIcon() {
        val main = openEditor().get()
        // Picking the star shape makes the player's dots use R.mipmap.star3, the icon whose colour
        // is checked below.
        main.findViewById<View>(R.id.star).performClick()
        main.findViewById<View>(R.id.ledScreenView).performClick()
        val screen = Host.follow(main).findViewById<LEDScreenSurfaceView>(R.id.ledScreenView)
        val icon = BitmapFactory.decodeResource(main.resources, R.mipmap.star3).let { it.getPixel(it.width / 2, it.height / 2) }
        // The expected dot colour is the icon's centre pixel multiplied channel by channel by the
        // font colour, each product divided by 255. For example, an icon channel of 255 keeps the
        // font's channel, and 128 about halves it.
        val tinted = Color.rgb(Color.red(icon) * Color.red(defaultFont) / 255, Color.green(icon) * Color.green(defaultFont) / 255,
                Color.blue(icon) * Color.blue(defaultFont) / 255)
        Host.waitUntil { shows(screen, tinted) }
        // The untinted icon colour must not appear anywhere on the screen.
        assertFalse(shows(screen, icon))
    }

    @Test
    fun previewWithoutAFileClosesOnDelete() {
        val main = openEditor().get()
        GifPreviewDialog().show(main)
        // executePendingTransactions applies the show, and later the dismiss, at once, so each tag
        // lookup sees the result.
        main.fragmentManager.executePendingTransactions()
        (main.fragmentManager.findFragmentByTag("GifPreviewDialog") as DialogFragment).dialog.findViewById<View>(R.id.delete).performClick()
        main.fragmentManager.executePendingTransactions()
        // No GIF file exists yet, and delete still closes the dialog.
        assertNull(main.fragmentManager.findFragmentByTag("GifPreviewDialog"))
    }

    /**
     * Only files named LED-*.gif in the app folder count as exported GIFs.
     */
    private fun gifs() = Constants.appFolder.listFiles()!!.filter { it.name.matches(Regex("LED-.*\\.gif")) }

    /** Opens the editor with a short text shown on the preview and taps its save button. */
    private fun startSaving(): MainActivity {
        // Write permission is granted before the editor opens, because saving creates a file in
        // Constants.appFolder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = openEditor().get()
        main.findViewById<EditText>(R.id.text).setText("Hi")
        main.findViewById<View>(R.id.radioRight).performClick()
        Host.waitUntil { shows(main.findViewById(R.id.ledScreenView), defaultFont) }
        val save = main.findViewById<Button>(R.id.saveImage)
        save.performClick()
        // Returns once the button label shows progress, while the GIF is still being written.
        Host.waitUntil { save.text.startsWith("Saving ") }
        return main
    }

    @Test
    fun saveWritesAGifOfFramesAndPreviewsItForSharing() {
        val main = startSaving()
        val progress = mutableListOf<Int>()
        // Each poll records the percentage on the button until the preview dialog appears. 30
        // seconds leaves time for encoding.
        Host.waitUntil(30000) {
            // The pattern also captures a minus sign, so a negative percentage would be recorded
            // and fail the range check below.
            Regex("Saving (-?\\d+)%").find(main.findViewById<Button>(R.id.saveImage).text)?.let { progress += it.groupValues[1].toInt() }
            main.fragmentManager.findFragmentByTag("GifPreviewDialog") != null
        }
        assertTrue(progress.all { it in 0..100 })
        assertEquals("Save GIF", main.findViewById<Button>(R.id.saveImage).text)
        val gif = gifs().single()
        // A GIF89a header plus a clean decode with more than one frame shows that an animated file
        // was written.
        assertEquals("GIF89a", String(gif.readBytes(), 0, 6))
        val decoder = GifDecoder()
        assertEquals(GifDecoder.STATUS_OK, decoder.read(gif.inputStream()))
        assertTrue(decoder.frameCount > 1)

        val dialog = main.fragmentManager.findFragmentByTag("GifPreviewDialog").view
        // The dialog title holds the file size in getFileSize's format.
        assertEquals("Preview(${Constants.getFileSize(gif)})", dialog.findViewById<TextView>(R.id.title).text)
        dialog.findViewById<View>(R.id.share).performClick()
        // Share starts a chooser whose EXTRA_INTENT is a send intent; its stream URI ends with the
        // GIF's file name.
        val share = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(gif.name, share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.lastPathSegment)
    }

    @Test
    fun aSecondTapCancelsTheGifAndDeletesThePartFile() {
        val main = startSaving()
        // The part file already exists while saving runs.
        assertEquals(1, gifs().size)
        val save = main.findViewById<Button>(R.id.saveImage)
        save.performClick()
        Host.waitUntil { ShadowToast.getTextOfLatestToast() == "GIF saving cancelled" }
        assertEquals("Save GIF", save.text)
        // After cancelling, the part file is gone and no preview dialog appears.
        assertTrue(gifs().isEmpty())
        assertNull(main.fragmentManager.findFragmentByTag("GifPreviewDialog"))
    }

    @Test
    fun aGifThatCannotBeMadeGivesTheScreenBack() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = openEditor().get()
        val text = main.findViewById<EditText>(R.id.text)
        // Each attempt taps save, waits a second for the worker, runs the looper, then expects the
        // hover view gone and the text field enabled again.
        val saved = {
            main.findViewById<View>(R.id.saveImage).performClick()
            Thread.sleep(1000)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(View.GONE, main.findViewById<View>(R.id.hover).visibility)
            assertTrue(text.isEnabled)
        }
        // No text to scroll, then a file that can't be created.
        text.setText("")
        saved()
        text.setText("Hi")
        // Replacing the app folder with a plain file makes creating the GIF inside it fail.
        Constants.appFolder.apply { deleteRecursively(); writeText("") }
        saved()
    }
}
