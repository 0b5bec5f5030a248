/*
 * Wraps the LED text screen for the lock screen in the same way as the art player. The intent
 * carries only the text's id plus the lock-screen marker, the window is flagged to show over the
 * keyguard, touches drive a ScreenUnlocker and back does nothing.
 */
package com.symezo.app.ledscreen.lockscreen

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.WindowManager

import com.symezo.app.ledscreen.Constants
import com.symezo.app.ledscreen.LEDScreenActivity
import com.symezo.app.ledscreen.models.LEDText

class LockScreenLEDScreenActivity : LEDScreenActivity() {

    companion object {
        private val TAG = LockScreenLEDScreenActivity::class.java.simpleName

        fun getLockScreenIntent(context: Context, ledText: LEDText):Intent {
            val intent = Intent(context, LockScreenLEDScreenActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            // Only the id travels in the intent, not the LEDText object itself.
            intent.putExtra(Constants.LEDTEXT_ID, ledText.id)
            intent.putExtra(Constants.SHOW_ON_LOCK_SCREEN, true)
            return intent
        }
    }

    // Screen unlocker
    private var mScreenUnlocker: ScreenUnlocker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.addFlags(
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        )

        // Screen unlocker
        mScreenUnlocker = ScreenUnlocker(this, findViewById(android.R.id.content))
    }

    /**
     * Swiping up by more than a third of the content height finishes the activity, and any shorter
     * swipe snaps the view back.
     */
    override fun onTouchEvent(event: MotionEvent) = mScreenUnlocker!!.onTouchEvent(event)

    override fun onBackPressed() {
        // Lock screen does not allow back
    }
}
