/*
 * Changes the ClockActivity settings through their views, pauses the activity, and compares the
 * stored ClockConfig and brightness with expected values. It then follows the clock tap into
 * ClockPlayActivity and checks its orientation, config, brightness and drawn pixels. A last
 * ClockActivity instance checks that the brightness choice is restored.
 */
package com.symezo.app.ledscreen

import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.symezo.app.ledscreen.models.ClockConfig
import com.symezo.app.ledscreen.models.Constant
import com.symezo.app.ledscreen.models.loadClockConfig
import com.symezo.app.ledscreen.views.ClockSurfaceView
import com.symezo.app.ledscreen.views.widget.TextSegmentedControlRow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Robolectric

/** Job 14: the clock's settings, saved on pause, and the full-screen clock drawn with them. */
class ClockTest : AppTest() {
    @Test
    fun settingsAreSavedAndPlayedFullScreen() {
        val controller = Robolectric.buildActivity(ClockActivity::class.java).setup()
        val clock = controller.get()
        fun tap(row: Int) = clock.findViewById<View>(row).findViewById<View>(R.id.switchBtn).performClick()
        // Each tap flips one switch row. Random position ends false, show second true and show
        // date false, so each default is the opposite.
        tap(R.id.randomPositionSwitch)
        tap(R.id.showSecondSh)
        tap(R.id.showDateSh)
        (clock.findViewById<View>(R.id.colorContainer) as ViewGroup).getChildAt(2).performClick()
        clock.findViewById<TextSegmentedControlRow>(R.id.brightnessSegmented).container.getChildAt(1).performClick()
        clock.findViewById<View>(R.id.clockSurfaceView).performClick()
        controller.pause()

        val text = clock.resources.getColor(R.color.color3Font)
        val hsv = FloatArray(3)
        Color.colorToHSV(text, hsv)
        // The expected background is the third chip's text colour with its HSV value set to 0.2.
        hsv[2] = 0.2f
        val expected = ClockConfig(text, Color.HSVToColor(hsv), showSecond = true, showDate = false, randomPosition = false)
        assertEquals(expected, loadClockConfig(clock))
        assertEquals(Constant.BRIGHTNESS_PHONE, clock.getSharedPreferences(Constant.PREF_NAME, 0).getInt(Constant.KEY_BRIGHTNESS, -1))

        val play = Host.follow(clock) as ClockPlayActivity
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.packageManager.getActivityInfo(play.componentName, 0).screenOrientation)
        val view = play.findViewById<ClockSurfaceView>(R.id.clockSurfaceView)
        assertEquals(expected, view.clockConfig)
        // The phone brightness choice leaves the play window below full brightness.
        assertNotEquals(1f, play.window.attributes.screenBrightness)
        val frame = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val pixels = IntArray(view.width * view.height)
        // The frame is redrawn until the top-left pixel is the background and the text colour
        // appears somewhere.
        Host.waitUntil {
            view.draw(Canvas(frame))
            frame.getPixels(pixels, 0, view.width, 0, 0, view.width, view.height)
            pixels[0] == expected.bgColor && text in pixels
        }

        val again = Robolectric.buildActivity(ClockActivity::class.java).setup().get()
        assertEquals(1, again.findViewById<TextSegmentedControlRow>(R.id.brightnessSegmented).container.checkedRadioButtonId)
    }
}
