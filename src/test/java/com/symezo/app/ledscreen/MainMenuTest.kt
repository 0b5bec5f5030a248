/*
 * Opens WelcomeActivity with ads on, a stored launch count of 5 and the LED text lock screen
 * chosen, then walks its controls. Each menu button must start its screen, and rate must open a
 * market chooser. Remove ad must show the pro dialog, and the lock-screen button must clear the
 * chosen type. Posting an ActiveSuccessEvent on EventBus must hide remove ad.
 */
package com.symezo.app.ledscreen

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.symezo.app.ledscreen.events.ActiveSuccessEvent
import com.symezo.app.ledscreen.models.Constant
import com.symezo.app.ledscreen.services.LockScreenService
import io.github.skyhacker2.updater.OnlineParams
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** Job 2: WelcomeActivity's buttons, rate prompt, lock-screen button, activation event and service. */
class MainMenuTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun mainMenu() {
        OnlineParams.set("showAd", "true")
        // With launch_count at 5 in the Constant.PREF_NAME preferences, the menu shows an alert
        // dialog as it starts.
        app.getSharedPreferences(Constant.PREF_NAME, 0).edit().putInt("launch_count", 5).commit()
        // With LEDText chosen, the menu starts LockScreenService and shows closeLockScreen.
        Constants.setLockScreenType(app, Constants.LockScreenType.LEDText)
        val welcome = Host.start(WelcomeActivity::class.java)
        val shadow = shadowOf(welcome)
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(LockScreenService::class.java.name, shadow.nextStartedService.component!!.className)

        // Each click's started intent is taken right away, so each check sees only the start from
        // that click.
        mapOf(R.id.led_scroll to MainActivity::class.java, R.id.text_scroll to TextScrollActivity::class.java,
                R.id.art_scroll to ArtListActivity::class.java, R.id.clock to ClockActivity::class.java,
                R.id.contact to AboutActivity::class.java).forEach { (id, type) ->
            welcome.findViewById<View>(id).performClick()
            assertEquals(type.name, shadow.nextStartedActivity.component!!.className)
        }
        welcome.findViewById<View>(R.id.rate_us).performClick()
        val chooser = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps a market URI carrying this app's package name.
        assertEquals("market://details?id=${app.packageName}",
                chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString)

        val removeAd = welcome.findViewById<View>(R.id.remove_ad)
        assertEquals(View.VISIBLE, removeAd.visibility)
        removeAd.performClick()
        assertEquals(app.getString(R.string.pro_version_content),
                ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())

        val close = welcome.findViewById<View>(R.id.closeLockScreen)
        assertEquals(View.VISIBLE, close.visibility)
        close.performClick()
        // The close button sets the type back to None and hides itself.
        assertEquals(Constants.LockScreenType.None, Constants.getLockScreenType(app))
        assertEquals(View.GONE, close.visibility)

        // The event alone hides remove ad; the test sets no pro state.
        EventBus.getDefault().post(ActiveSuccessEvent())
        assertEquals(View.GONE, removeAd.visibility)
    }
}
