package com.symezo.app.ledscreen

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.WindowManagerGlobal
import com.symezo.app.ledscreen.ad.AdManager
import com.symezo.app.ledscreen.db.DBHelper
import com.symezo.app.ledscreen.models.ArtData
import io.github.skyhacker2.updater.OnlineParams
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The host's part of the tests: starting screens as the system does, and letting time pass. */
object Host {
    /** Creates, starts and resumes [type] with [intent], as the system does for a started intent. */
    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
            Robolectric.buildActivity(type, intent).setup().get()

    /** Starts the activity that [from] asked the system to start. */
    fun follow(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return start(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /** Runs the main looper while the app's own threads work, until [done] or [millis] pass. */
    fun waitUntil(millis: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}

/**
 * Base of the app's tests. The host keeps the app's statics from one test to the next, so each test
 * starts as a new process of the app would: no database helper, ad provider, current drawing or
 * remote setting of the last one. Each ends by closing its windows, as leaving the app does, so
 * that no SurfaceView draws on into the next.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun newProcess() {
        DBHelper::class.java.getDeclaredField("mInstance").run { isAccessible = true; set(null, null) }
        AdManager.adProvider = null
        ArtData.setCurrentArtData(null)
        OnlineParams.clear()
    }

    @After
    fun closeWindows() {
        WindowManagerGlobal.getInstance().closeAll(null, null, null)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
