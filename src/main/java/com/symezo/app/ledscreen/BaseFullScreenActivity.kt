/*
 * Base for full-screen display activities. It keeps the system bars hidden in immersive mode,
 * hiding them again on focus gain and three seconds after they reappear. It forces full window
 * brightness when the saved brightness is at its maximum. It also turns short taps into a two-tap
 * exit: dispatchTouchEvent times each press and calls onClick for quick releases, and onClick
 * counts taps, with a 1.5 s reset posted on mHandler.
 */
package com.symezo.app.ledscreen

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import com.symezo.app.ledscreen.models.Constant

abstract class BaseFullScreenActivity : Activity() {

    /**
     * Runs both the delayed re-hide and the tap-count reset on the thread that created it in
     * onCreate.
     */
    private lateinit var mHandler : Handler
    private var lastTime : Long = 0
    /**
     * Taps since the last reset: 1 shows the exit hint and 2 finishes the activity.
     */
    private var clickCount = 0

    private val hideNavigationBarRunnable : Runnable = object : Runnable {
        override fun run() {
            hideSystemUI()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideSystemUI()
        // When the system bars come back, hide them again after a short delay
        window.decorView.setOnSystemUiVisibilityChangeListener(object : View.OnSystemUiVisibilityChangeListener {
            override fun onSystemUiVisibilityChange(visibility: Int) {
                // A cleared FULLSCREEN bit means the status bar has become visible.
                if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    // Only a pending hide is dropped; the 1.5 s click-count reset scheduled in
                    // onClick stays.
                    mHandler.removeCallbacks(hideNavigationBarRunnable)
                    mHandler.postDelayed(hideNavigationBarRunnable, 3000)
                }
            }
        })
        mHandler = Handler()
        val sp = getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE)
        val brightness = sp.getInt(Constant.KEY_BRIGHTNESS, Constant.BRIGHTNESS_MAX)
        // With no stored value the default is the maximum, so full brightness is forced; any other
        // stored value leaves the window brightness untouched here.
        if (brightness == Constant.BRIGHTNESS_MAX) {
            val lp = window.attributes
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL
            window.attributes = lp
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Regaining focus, for example after a dialog closes, applies the hiding flags again.
        if (hasFocus) {
            hideSystemUI()
        }
    }

    private fun hideSystemUI() {
        // The LAYOUT flags lay the content out as if the bars were absent, so it does not resize
        // when they appear; with IMMERSIVE the bars stay hidden until the user swipes them in.
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE)
    }

    /**
     * Time of the most recent ACTION_DOWN, compared on release.
     */
    private var downTime : Long = 0
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            downTime = System.currentTimeMillis()
        } else if (ev.action == MotionEvent.ACTION_UP && System.currentTimeMillis() - downTime < 500) {
            onClick()
        }
        return super.dispatchTouchEvent(ev)
    }

    // Two taps within 1.5 seconds close the screen
    protected fun onClick() {
        // Example: a tap at 0 ms shows the hint and resets the count at 1500 ms, so a second tap
        // at 1000 ms finishes the activity, but one at 2000 ms starts over at 1.
        clickCount ++
        if (clickCount == 1) {
            Toast.makeText(this, R.string.click_exit, Toast.LENGTH_SHORT).show()
            mHandler.postDelayed(object : Runnable {
                override fun run() {
                    clickCount = 0
                }
            }, 1500)
        }
        if (clickCount == 2) {
            finish()
        }
    }

}
