/*
 * Runs the text-scroll player over the lock screen with the same pattern. The intent holds only
 * the lock-screen marker, onCreate sets the keyguard window flags, ScreenUnlocker handles
 * swipe-to-unlock and the back button is disabled.
 */
package com.symezo.app.ledscreen.lockscreen

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

import com.symezo.app.ledscreen.Constants
import com.symezo.app.ledscreen.TextScrollPlayActivity

class LockScreenTextScrollPlayActivity : TextScrollPlayActivity() {

    companion object {

        fun getLockScreenIntent(
            context: Context
        ): Intent {
            val intent = Intent(context, LockScreenTextScrollPlayActivity::class.java)
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            )
            // Unlike the other two launchers, no content travels in this intent; only the marker
            // is set.
            intent.putExtra(Constants.SHOW_ON_LOCK_SCREEN, true)
            return intent
        }
    }

    // Screen unlocker
    private var mScreenUnlocker: ScreenUnlocker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // FLAG_SHOW_WHEN_LOCKED puts the window above the keyguard, and FLAG_DISMISS_KEYGUARD
        // dismisses a keyguard that needs no credentials.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        )

        // Screen unlocker
        mScreenUnlocker = ScreenUnlocker(this, findViewById<View>(android.R.id.content))
    }

    override fun onTouchEvent(event: MotionEvent) = mScreenUnlocker!!.onTouchEvent(event)

    override fun onBackPressed() {
        // Lock screen does not allow back
    }
}
