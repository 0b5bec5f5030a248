/*
 * Turning the editor's lock-screen switch on stores the Text lock-screen type and shows the
 * permission dialog. With LockScreenService created, each simulated screen-off broadcast is
 * followed by reading the next activity the application started, so one test can switch type
 * between broadcasts. The Text, LEDText and ArtText types each give their own player with the
 * needed extras, and None gives no activity.
 */
package com.symezo.app.ledscreen.lockscreen

import com.symezo.app.ledscreen.AppTest
import android.content.Intent
import android.os.Looper
import android.view.View
import com.symezo.app.ledscreen.Constants
import com.symezo.app.ledscreen.Constants.LockScreenType
import com.symezo.app.ledscreen.Host
import com.symezo.app.ledscreen.R
import com.symezo.app.ledscreen.TextScrollActivity
import com.symezo.app.ledscreen.db.DBHelper
import com.symezo.app.ledscreen.models.ArtData
import com.symezo.app.ledscreen.services.LockScreenService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Job 17: the lock-screen switch stores the mode, and on screen off the service opens that mode's player. */
class LockScreenTest : AppTest() {
    @Test
    fun switchOnThenScreenOffOpensThePlayerOfTheMode() {
        val app = RuntimeEnvironment.getApplication()
        val editor = Host.start(TextScrollActivity::class.java)
        editor.findViewById<View>(R.id.switchLockScreen).performClick()
        assertEquals(LockScreenType.Text, Constants.getLockScreenType(app))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.lock_screen_permission_content), shadowOf(dialog).message)

        Robolectric.buildService(LockScreenService::class.java).create()
        // The main looper is idled so the broadcast reaches its receiver before the started
        // activity is read; reading it also takes it off the queue for the next call.
        fun screenOff(): Intent? {
            app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
            shadowOf(Looper.getMainLooper()).idle()
            return shadowOf(app).nextStartedActivity
        }
        val intent = screenOff()!!
        assertEquals(LockScreenTextScrollPlayActivity::class.java.name, intent.component!!.className)
        val player = Host.start(LockScreenTextScrollPlayActivity::class.java, intent)
        // Back is expected not to finish the lock-screen player.
        player.onBackPressed()
        assertFalse(player.isFinishing)

        Constants.setLockScreenType(app, LockScreenType.LEDText)
        val ledIntent = screenOff()!!
        assertEquals(LockScreenLEDScreenActivity::class.java.name, ledIntent.component!!.className)
        // The LED player is expected to receive the id of the first stored LED text.
        assertEquals(DBHelper.getInstance(app).allLEDText!!.first().id, ledIntent.getIntExtra(Constants.LEDTEXT_ID, -1))
        val art = ArtData()
        art.id = 7
        // The art picked as current is passed along whole, checked here by its id of 7.
        ArtData.setCurrentArtData(art)
        Constants.setLockScreenType(app, LockScreenType.ArtText)
        val artIntent = screenOff()!!
        assertEquals(LockScreenArtPlayActivity::class.java.name, artIntent.component!!.className)
        assertEquals(7, (artIntent.getSerializableExtra("artData") as ArtData).id)
        Constants.setLockScreenType(app, LockScreenType.None)
        // With no type, screen-off starts no activity.
        assertNull(screenOff())
    }
}
