/*
 * Shows the base art player over the lock screen. getLockScreenIntent packs the art, the speed and
 * the scroll flag together with the lock-screen marker. onCreate adds window flags that let the
 * activity appear over the keyguard. Every touch goes to a ScreenUnlocker, and its upward swipe is
 * the only way out, since back is ignored.
 */
package com.symezo.app.ledscreen.lockscreen

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

import com.symezo.app.ledscreen.ArtPlayActivity
import com.symezo.app.ledscreen.Constants
import com.symezo.app.ledscreen.models.ArtData


class LockScreenArtPlayActivity : ArtPlayActivity() {

    companion object {
        fun getLockScreenIntent(
            context: Context,
            artData: ArtData,
            speed: Int,
            scroll: Boolean
        ): Intent {
            // NEW_TASK lets a non-activity context start the activity, and EXCLUDE_FROM_RECENTS
            // keeps it out of the recents list.
            val intent = Intent(context, LockScreenArtPlayActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            // ArtData goes in as a whole object, so it must be Parcelable or Serializable for a
            // putExtra overload to accept it.
            intent.putExtra("artData", artData)
            intent.putExtra("speed", speed)
            intent.putExtra("scroll", scroll)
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
        mScreenUnlocker = ScreenUnlocker(this, findViewById<View>(android.R.id.content))
    }

    /**
     * This needs onCreate to have run first so the unlocker exists, and the result is always true,
     * so every touch is consumed here.
     */
    override fun onTouchEvent(event: MotionEvent) = mScreenUnlocker!!.onTouchEvent(event)

    override fun onBackPressed() {
        // Lock screen does not allow back
    }
}
