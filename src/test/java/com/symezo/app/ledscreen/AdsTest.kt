package com.symezo.app.ledscreen

import android.widget.FrameLayout
import com.symezo.app.ledscreen.ad.AdManager
import com.symezo.app.ledscreen.ad.AdMobProvider
import io.github.skyhacker2.updater.OnlineParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

/** Job 18: GDT's splash, banner and interstitial and AdMob's interstitial, through stand-in SDKs that answer "no ad". */
class AdsTest : AppTest() {
    @Test
    fun ads() {
        OnlineParams.set("showAd", "true")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).create().get()
        assertFalse(splash.isFinishing)
        ShadowLooper.idleMainLooper()
        val welcome = Host.follow(splash)
        assertTrue(splash.isFinishing && welcome is WelcomeActivity)

        // The main menu made GDT the provider: its banner goes into the container.
        val container = FrameLayout(welcome)
        AdManager.adProvider!!.addBanner(container, welcome)
        AdManager.adProvider!!.showSoptAd(welcome)
        ShadowLooper.idleMainLooper()
        assertEquals(1, container.childCount)

        val adMob = AdMobProvider(welcome)
        adMob.showSoptAd(welcome)
        assertTrue(adMob.mInterstitialAd!!.isLoading)
        ShadowLooper.idleMainLooper()
        assertFalse(adMob.mInterstitialAd!!.isLoading || adMob.mInterstitialAd!!.isLoaded)
        adMob.showSoptAd(welcome)
        assertTrue(adMob.mInterstitialAd!!.isLoading)
    }
}
