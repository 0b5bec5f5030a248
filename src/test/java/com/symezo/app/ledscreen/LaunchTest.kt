/*
 * Starts the manifest's launcher intent, follows SplashActivity to the screen it hands over to,
 * and counts how often the splash ad keeps that screen open. The remote showAd and
 * splashADPerLaunch settings and a pro code are changed step by step.
 */
package com.symezo.app.ledscreen

import android.app.Activity
import com.symezo.app.ledscreen.db.DBHelper
import io.github.skyhacker2.pay.PaySDK
import io.github.skyhacker2.updater.OnlineParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** Job 1: the launcher intent's SplashActivity, and its rule of a splash ad on every Nth launch. */
class LaunchTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()

    @Suppress("UNCHECKED_CAST")
    @Test
    fun launch() {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Host.start(Class.forName(intent.component!!.className) as Class<Activity>, intent)
        assertTrue(splash is SplashActivity)
        // After the first launch the database holds exactly one text, the app's textDefault
        // string.
        assertEquals(listOf(app.getString(R.string.textDefault)), DBHelper.getInstance(app).allLEDText!!.map { it.text })
        assertEquals(1, app.getSharedPreferences("SplashAD", 0).getInt("launch_count", 0))
        // With no ad to show, the splash finishes at once and hands over to WelcomeActivity
        // through a started intent.
        assertTrue(splash.isFinishing)
        assertTrue(Host.follow(splash) is WelcomeActivity)
    }

    @Test
    fun adOnlyOnEveryNthLaunchWithAdsOnAndNotPro() {
        OnlineParams.set("showAd", "true")
        OnlineParams.set("splashADPerLaunch", "2")
        // A launch that shows the ad waits for the ad SDK instead of going on at once.
        val waits = { !Robolectric.buildActivity(SplashActivity::class.java).create().get().isFinishing }
        // Each call only creates a new SplashActivity, yet counts as one launch. With
        // splashADPerLaunch at 2, the 2nd and 4th launches wait.
        assertEquals(listOf(false, true, false, true), List(4) { waits() })
        OnlineParams.set("showAd", "false")
        assertEquals(listOf(false, false), List(2) { waits() })
        OnlineParams.set("showAd", "true")
        PaySDK.getInstance(app).setActiveCode("TEST")
        assertEquals(listOf(false, false), List(2) { waits() })
    }
}
