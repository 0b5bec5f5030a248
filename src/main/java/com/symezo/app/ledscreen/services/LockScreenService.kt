/*
 * Keeps a screen-off receiver registered for as long as the service lives. On each broadcast, the
 * receiver turns the stored lock screen type into an intent for the matching lock-screen activity
 * and starts it. Registration happens in onCreate and removal in onDestroy, so those two must stay
 * paired. onBind returns null, so clients cannot bind and can only start it.
 */
package com.symezo.app.ledscreen.services

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import com.symezo.app.ledscreen.ArtListActivity
import com.symezo.app.ledscreen.Constants
import com.symezo.app.ledscreen.db.DBHelper
import com.symezo.app.ledscreen.lockscreen.LockScreenArtPlayActivity
import com.symezo.app.ledscreen.lockscreen.LockScreenLEDScreenActivity
import com.symezo.app.ledscreen.lockscreen.LockScreenTextScrollPlayActivity
import com.symezo.app.ledscreen.models.ArtData

/**
 * While running, opens the lock-screen player of the stored lock screen type each time the screen
 * goes off.
 */
class LockScreenService : Service() {

    private val mScreenOffReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Each branch yields an intent or null. Null starts nothing, which covers None, an
            // empty LED text table and a drawing that was never selected in this process.
            val lockScreenIntent = when (Constants.getLockScreenType(context)) {
                // The text MainActivity edits: the first row.
                Constants.LockScreenType.LEDText -> DBHelper.getInstance(context).allLEDText?.firstOrNull()?.let {
                    LockScreenLEDScreenActivity.getLockScreenIntent(context, it)
                }
                // The drawing last selected in ArtListActivity.
                Constants.LockScreenType.ArtText -> ArtData.getCurrentArtData()?.let {
                    val pref = context.getSharedPreferences(ArtListActivity.PREF_NAME, Context.MODE_PRIVATE)
                    // Speed and scroll fall back to 10 and true when ArtListActivity has never
                    // saved them.
                    LockScreenArtPlayActivity.getLockScreenIntent(context, it,
                            pref.getInt(ArtListActivity.PREF_SPEED, 10), pref.getBoolean(ArtListActivity.PREF_SCROLL, true))
                }
                Constants.LockScreenType.Text -> LockScreenTextScrollPlayActivity.getLockScreenIntent(context)
                Constants.LockScreenType.None -> null
            }
            lockScreenIntent?.let { context.startActivity(it) }
        }
    }

    override fun onCreate() {
        super.onCreate()
        registerReceiver(mScreenOffReceiver, IntentFilter(Intent.ACTION_SCREEN_OFF))
    }

    override fun onDestroy() {
        unregisterReceiver(mScreenOffReceiver)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
