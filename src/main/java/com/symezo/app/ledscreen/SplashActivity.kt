/*
 * Serves as the launch screen: it counts launches in private preferences and decides whether an
 * open-screen ad comes before WelcomeActivity. Pro users and Google Play builds go straight to
 * WelcomeActivity. Other builds show an ad every getSplashADPerLaunch-th launch when ads are
 * enabled; the ad provider is given WelcomeActivity as the screen to open next. Back and home key
 * presses are swallowed.
 */
package com.symezo.app.ledscreen

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.ViewGroup

import com.symezo.app.ledscreen.ad.AdProvider
import com.symezo.app.ledscreen.ad.GDTAdProvider

import io.github.skyhacker2.pay.PaySDK
import io.github.skyhacker2.updater.Updater

class SplashActivity : Activity() {
    private var container: ViewGroup? = null
    /**
     * One slot holding a GDTAdProvider; it is indexed by launchCount modulo its size, so with one
     * entry index 0 is always chosen.
     */
    private lateinit var mAdProviders: Array<AdProvider?>
    private var mSharedPreferences: SharedPreferences? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        Updater.getInstance(this)

        // 初始化PaySDK
        PaySDK.getInstance(this)
        container = this.findViewById(R.id.adContainer)
        mAdProviders = arrayOfNulls(1)
        mAdProviders[0] = GDTAdProvider(this)
        mSharedPreferences = getSharedPreferences("SplashAD", MODE_PRIVATE)
        // Incremented and saved before any branch, so every launch counts, pro ones included; a
        // stored 4 becomes 5.
        val launchCount = mSharedPreferences!!.getInt(KEY_LAUNCH_COUNT, 0) + 1
        val editor = mSharedPreferences!!.edit()
        editor.putInt(KEY_LAUNCH_COUNT, launchCount)
        editor.apply()

        if (Constants.isPro(this)) {
            startActivity(Intent(this, WelcomeActivity::class.java))
            finish()
        } else if (Constants.isGooglePlayVersion()) {
            startActivity(Intent(this, WelcomeActivity::class.java))
            finish()
        } else {
            val perLaunchCount = Constants.getSplashADPerLaunch()
            Log.d(TAG, "perLaunchCount: $perLaunchCount")
            val showAd = Constants.isShowAd()
            // With perLaunchCount 3, launches 3, 6 and 9 show an ad and all others skip to
            // WelcomeActivity.
            if (launchCount % perLaunchCount == 0 && showAd) {
                // This activity is not finished here; opening WelcomeActivity is left to the
                // provider.
                mAdProviders[launchCount % mAdProviders.size]
                        ?.showOpenScreenAd(this, container!!, WelcomeActivity::class.java)
            } else {
                next()
                // Finishing right after starting WelcomeActivity keeps the splash screen off the
                // back stack.
                finish()
            }
        }
    }

    private fun next() {
        startActivity(Intent(this, WelcomeActivity::class.java))
    }

    /**
     * Returning true consumes the key, so the default handling never runs for these two codes.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // 按返回键 启动页不能被中断
        return if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) true else super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        private val TAG = SplashActivity::class.java.simpleName
        /**
         * Preference key of the launch counter in the "SplashAD" file.
         */
        private var KEY_LAUNCH_COUNT = "launch_count"
    }
}
