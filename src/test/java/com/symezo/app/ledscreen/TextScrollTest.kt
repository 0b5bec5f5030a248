/*
 * Robolectric tests drive the text-scroll editor through its views, then read back what it stored
 * through TextScrollData, BorderMarqueeData, Constants and shared preferences. Small helpers click
 * views, move seek bars, pause activities through instrumentation, and check a SurfaceView's
 * captured frame for a non-black pixel. The tests follow a set order: stored settings are read
 * only after pause(editor), colour cycling is checked after the fixed colours, and the preview is
 * lit before anything is saved as a GIF. The border cases cover both the editor's pro dialog and
 * BorderMarquee drawn straight onto bitmaps of two sizes.
 */
package com.symezo.app.ledscreen

import android.Manifest
import android.app.Activity
import android.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import com.madgag.gif.fmsware.GifDecoder
import com.qq.e.ads.banner.BannerView
import com.symezo.app.ledscreen.models.BorderMarqueeData
import com.symezo.app.ledscreen.models.Constant
import com.symezo.app.ledscreen.models.TextScrollData
import com.symezo.app.ledscreen.views.BorderMarquee
import com.symezo.app.ledscreen.views.TextScrollView
import io.github.skyhacker2.pay.PaySDK
import io.github.skyhacker2.updater.OnlineParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowToast

/** Text scroll: the editor's settings kept on pause (job 7), its player (job 8), its GIF (job 9), the pro border and the first-run flag. */
class TextScrollTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()

    private fun editor() = Host.start(TextScrollActivity::class.java)

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * Setting progress on a SeekBar reports fromUser false to its listener, so the listener held
     * by the shadow is also called with fromUser true, as a drag would report.
     */
    private fun seek(activity: Activity, id: Int, progress: Int) {
        val bar = activity.findViewById<SeekBar>(id)
        bar.progress = progress
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, progress, true)
    }

    /**
     * Calls onPause through Robolectric's instrumentation; the first test goes on clicking after
     * this and pauses a second time.
     */
    private fun pause(activity: Activity) = ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity)

    /** True once the view's surface shows something other than black. */
    private fun lit(view: SurfaceView): Boolean {
        // A holder without a captured frame counts as unlit.
        val frame = (view.holder as ShadowDisplaySurface.DisplayHolder).frame ?: return false
        val pixels = IntArray(frame.width * frame.height)
        frame.getPixels(pixels, 0, frame.width, 0, 0, frame.width, frame.height)
        // The mask drops the alpha byte, so opaque black (0xff000000) still counts as dark, while
        // any red, green or blue bit gives true.
        return pixels.any { it and 0xffffff != 0 }
    }

    /**
     * Reaches the editor from the welcome screen with ads on, changes every setting, pauses, and
     * checks each stored value.
     */
    @Test
    fun editorKeepsItsSettingsOnPauseAndShowsBanner() {
        // With showAd "true" and QQAdType "0" the editor is expected to put a BannerView first in
        // adContainer.
        OnlineParams.set("showAd", "true")
        OnlineParams.set("QQAdType", "0")
        val welcome = Host.start(WelcomeActivity::class.java)
        click(welcome, R.id.text_scroll)
        val editor = Host.follow(welcome)
        assertTrue(editor.findViewById<ViewGroup>(R.id.adContainer).getChildAt(0) is BannerView)

        editor.findViewById<EditText>(R.id.text).setText("Hi there")
        // Text-size progress 10 is expected to be stored as fontSize 40, and speed progress 4 as
        // SPEEDS[4].
        seek(editor, R.id.textSizeSeekbar, 10)
        seek(editor, R.id.speedSeekbar, 4)
        // The centre radio is expected to give the STATIC direction and to show the flash switch's
        // wrapper.
        click(editor, R.id.radioCenter)
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.flashWrapper).visibility)
        click(editor, R.id.switchFlash)
        click(editor, R.id.brushNormal)
        click(editor, R.id.brightness_phone)
        (editor.findViewById<ViewGroup>(R.id.preset_color_container)).getChildAt(0).performClick()
        click(editor, R.id.led_bg_color)
        // The child indices walked below reach the picker's second colour swatch, which is
        // expected to be stored as Constants.colors[1].
        val picker = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        // Idling the main looper lets the dialog lay out before its width is compared with the
        // editor window's.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(editor.window.decorView.width, picker.rootView.width)
        ((picker.getChildAt(1) as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        click(editor, R.id.switchBorder)
        // Expected back as widthRatio 0.03, speed 6 and radiusRatio 0.2 from progress 2, 5 and 20.
        seek(editor, R.id.borderWidth, 2)
        seek(editor, R.id.borderSpeed, 5)
        seek(editor, R.id.borderRadius, 20)
        click(editor, R.id.switchLockScreen)
        pause(editor)

        val data = TextScrollData.getData(app)
        assertEquals("Hi there", data.text)
        assertEquals(40, data.fontSize)
        assertEquals(TextScrollData.SPEEDS[4], data.speed)
        assertEquals(TextScrollData.STATIC, data.direction)
        assertTrue(data.isFlash)
        assertEquals(TextScrollData.BRUSH_NORMAL, data.brush)
        assertEquals(ContextCompat.getColor(app, R.color.color1Font), data.fontColor)
        assertEquals(Constants.colors[1], data.bgColor)
        // The default of -1 makes a missing key fail rather than pass by chance.
        assertEquals(Constant.BRIGHTNESS_PHONE, app.getSharedPreferences(Constant.PREF_NAME, 0).getInt(Constant.KEY_BRIGHTNESS, -1))
        assertEquals(Constants.LockScreenType.Text, Constants.getLockScreenType(app))
        val border = BorderMarqueeData.getTextScrollData(app)
        assertTrue(border.isEnable)
        // Float ratios are compared within 1e-6, since 0.03 and 0.2 have no exact float form.
        assertEquals(0.03f, border.widthRatio, 1e-6f)
        assertEquals(6f, border.speed)
        assertEquals(0.2f, border.radiusRatio, 1e-6f)

        // Colour cycling repaints the text on its own, so it is checked after the colours.
        click(editor, R.id.enableChangeColor)
        // Once cycling is on, the interval label is expected to show the plain
        // change_color_interval string.
        assertEquals(app.getString(R.string.change_color_interval), editor.findViewById<TextView>(R.id.changeColorIntervalTv).text)
        // Interval progress 1 is expected to be stored as 200.
        seek(editor, R.id.changeColorIntervalSeekBar, 1)
        // A second pause is needed, because the values above were stored by the first.
        pause(editor)
        assertTrue(TextScrollData.getData(app).isChangeColorEnable)
        assertEquals(200, TextScrollData.getData(app).changeColorInterval)
    }

    /**
     * The preview tap opens the full-screen player while no border is on; with the border on and
     * no active code, it starts nothing and shows the pro tip instead.
     */
    @Test
    fun previewTapPlaysFullScreenButBorderAsksForPro() {
        val editor = editor()
        val preview = editor.findViewById<View>(R.id.textScrollView)
        preview.performClick()
        val player = Host.follow(editor) as TextScrollPlayActivity
        // The player counts as started once its scroll surface shows a lit frame.
        Host.waitUntil { lit(player.findViewById(R.id.text_scroll)) }

        click(editor, R.id.switchBorder)
        preview.performClick()
        assertNull(shadowOf(editor).nextStartedActivity)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(editor.getString(R.string.border_marquee_pro_tips), dialog.findViewById<TextView>(android.R.id.message)!!.text)
    }

    @Test
    fun previewShowsEveryLineAndKeepsRenderingAfterADetach() {
        val editor = editor()
        val view = editor.mTextScrollView
        // Rendering has to be running before the detach, so the check afterwards shows it resumed
        // rather than began.
        Host.waitUntil { lit(view) }
        // Detached and attached again, as a paging container does.
        (view.parent as ViewGroup).run { val at = indexOfChild(view); removeView(view); addView(view, at) }
        editor.findViewById<EditText>(R.id.text).setText("A\nB\nC")
        click(editor, R.id.radioCenter)
        click(editor, R.id.brushNormal)
        // Progress 0 gives the smallest text, so three lines fit on the surface.
        seek(editor, R.id.textSizeSeekbar, 0)
        (editor.findViewById<ViewGroup>(R.id.preset_color_container)).getChildAt(2).performClick()
        val font = ContextCompat.getColor(app, R.color.color3Font)
        // The flat brush draws each of the three lines in its own band of rows, more than 3 rows apart.
        fun bands(): Int {
            val frame = (view.holder as ShadowDisplaySurface.DisplayHolder).frame ?: return 0
            // A row counts only if some pixel equals the font colour exactly, so blended edge
            // pixels are ignored.
            val rows = (0 until frame.height).filter { y -> (0 until frame.width).any { frame.getPixel(it, y) == font } }
            // Each gap of more than 3 rows starts a new band; rows 10, 11, 12, 30, 31 and 50 give
            // 1 + 2 = 3.
            return if (rows.isEmpty()) 0 else 1 + rows.zipWithNext().count { (above, row) -> row - above > 3 }
        }
        Host.waitUntil { bands() == 3 }
    }

    @Test
    fun borderFollowsANewCanvasSize() {
        // A stroke width of a tenth of the canvas side.
        val border = BorderMarquee().apply { start(); data = BorderMarqueeData().apply { isEnable = true; widthRatio = 0.1f } }
        // Each call draws onto a fresh transparent bitmap, so a pixel other than 0 can only come
        // from the border.
        val frame = { size: Int -> Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).also { border.draw(Canvas(it)) } }
        // On 100 px the stroke is about 10 rows deep, so row 5 is inside it.
        Host.waitUntil { frame(100).getPixel(50, 5) != 0 }
        // A tenth of 200 px: the stroke covers the top 20 rows.
        Host.waitUntil { frame(200).let { it.getPixel(100, 2) != 0 && it.getPixel(100, 17) != 0 } }
        // Ends the marquee that start() began.
        border.destroy()
    }

    @Test
    fun borderMarqueePlaysOnlyForPro() {
        // A stored border that is on, read by a player started directly without an active code.
        BorderMarqueeData.saveTextScrollData(app, BorderMarqueeData().apply { isEnable = true })
        val player = Host.start(TextScrollPlayActivity::class.java)
        assertNull(player.findViewById<TextScrollView>(R.id.text_scroll).getBorderMarqueeData())

        // After an active code is set, the player opened from the editor is expected to carry the
        // enabled border.
        PaySDK.getInstance(app).setActiveCode("test")
        val editor = editor()
        click(editor, R.id.textScrollView)
        val proPlayer = Host.follow(editor)
        assertTrue(proPlayer.findViewById<TextScrollView>(R.id.text_scroll).getBorderMarqueeData()!!.isEnable)
    }

    /**
     * A save into a folder that can't be written hides the hover again; a second tap during
     * encoding cancels it with a toast and leaves no GIF; an uninterrupted save writes an animated
     * GIF that the preview dialog can delete.
     */
    @Test
    fun saveWritesTextGifWhichASecondTapCancels() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val editor = editor()
        val save = editor.findViewById<Button>(R.id.saveImage)
        val hover = editor.findViewById<View>(R.id.hover)
        // listFiles gives null if appFolder is not a directory, which the !! turns into a failure.
        fun gifs() = Constants.appFolder.listFiles { f -> f.name.matches(Regex("Text-.*\\.gif")) }!!.toList()
        Host.waitUntil { lit(editor.mTextScrollView) }

        // A GIF that can't be written gives the screen back.
        val folder = Constants.appFolder.apply { deleteRecursively(); writeText("") }
        save.performClick()
        // The main looper is idled only after a second, to take in posts made by the failed save.
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, hover.visibility)
        folder.delete()

        save.performClick()
        Host.waitUntil { hover.visibility == View.VISIBLE }
        save.performClick()
        Host.waitUntil { hover.visibility == View.GONE }
        assertEquals(editor.getString(R.string.cancel_encoding_gif), ShadowToast.getTextOfLatestToast())
        assertTrue(gifs().isEmpty())

        // A short text at top speed keeps the pass short.
        editor.findViewById<EditText>(R.id.text).setText("Hi")
        seek(editor, R.id.speedSeekbar, 4)
        save.performClick()
        // The flag latches, since the "Saving" label may already have changed back when the
        // preview dialog appears.
        var progress = false
        Host.waitUntil(60000) {
            progress = progress || save.text.startsWith("Saving")
            editor.fragmentManager.findFragmentByTag("GifPreviewDialog") != null
        }
        assertTrue(progress)
        // Exactly one GIF is expected: the cancelled pass left none.
        val gif = gifs().single()
        // Every GIF89a file starts with these six ASCII bytes.
        assertEquals("GIF89a", String(gif.readBytes(), 0, 6))
        val decoder = GifDecoder()
        assertEquals(GifDecoder.STATUS_OK, gif.inputStream().use { decoder.read(it) })
        // More than one frame shows the scroll was animated.
        assertTrue(decoder.frameCount > 1)
        val preview = (editor.fragmentManager.findFragmentByTag("GifPreviewDialog") as DialogFragment).dialog
        // The title is expected to start with the preview string followed by "(".
        assertTrue(preview.findViewById<TextView>(R.id.title).text.startsWith(editor.getString(R.string.preview) + "("))
        preview.findViewById<View>(R.id.delete).performClick()
        assertFalse(gif.exists())
    }

    @Test
    fun firstRunTextScrollOnlyOnce() {
        assertTrue(Constants.isFirstRunTextScroll(app))
        assertFalse(Constants.isFirstRunTextScroll(app))
    }
}
