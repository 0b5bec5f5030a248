/*
 * Starts LEDScreenActivity as a BaseFullScreenActivity and taps it with a down and up pair at one
 * point. One test checks the exit toast and the window for a second tap. The other checks the
 * window brightness under the default setting and under the phone setting.
 */
package com.symezo.app.ledscreen

import android.os.SystemClock
import android.view.MotionEvent
import android.view.WindowManager
import com.symezo.app.ledscreen.models.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** BaseFullScreenActivity, through LEDScreenActivity: two quick taps close it, and the brightness rule. */
class BaseFullScreenActivityTest : AppTest() {
    private fun play() = Host.start(LEDScreenActivity::class.java)

    private fun LEDScreenActivity.tap() {
        val time = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10f, 10f, 0))
    }

    @Test
    fun twoQuickTapsCloseOneDoesNot() {
        val player = play()
        player.tap()
        assertEquals("Tap again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(player.isFinishing)
        // After 1600 ms the first tap no longer counts. The next tap starts a new pair, and only
        // the one after it closes the activity.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS)
        player.tap()
        assertFalse(player.isFinishing)
        player.tap()
        assertTrue(player.isFinishing)
    }

    @Test
    fun brightnessIsFullOnlyWhenSetToMax() {
        assertEquals(1f, play().window.attributes.screenBrightness)
        // commit writes synchronously, so the next play reads the phone setting.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constant.PREF_NAME, 0).edit()
                .putInt(Constant.KEY_BRIGHTNESS, Constant.BRIGHTNESS_PHONE).commit()
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, play().window.attributes.screenBrightness)
    }
}
