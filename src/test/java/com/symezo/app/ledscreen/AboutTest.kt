/*
 * Opens AboutActivity through Host, taps each row by its title and checks the data string of the
 * intent it started. It then sets an activation code through PaySDK and opens a new instance. In
 * that instance the activation-code row must appear, and its dialog must show the code.
 */
package com.symezo.app.ledscreen

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import io.github.skyhacker2.pay.PaySDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job 15: AboutActivity's rows open what they name; the activation-code row shows only once activated. */
class AboutTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()

    /** The rows whose text holds [title]. */
    private fun rows(activity: Activity, title: String): List<View> {
        val found = ArrayList<View>()
        activity.window.decorView.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT)
        return found
    }

    /** Taps the row titled [title] and returns what it started. */
    private fun tap(activity: Activity, title: String): Intent? {
        // single() fails the test when the title matches no view or more than one. The loop then
        // climbs the parents until it reaches the view that owns the click listener, since the
        // match is usually an inner TextView.
        var view = rows(activity, title).single()
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun about() {
        val about = Host.start(AboutActivity::class.java)
        assertEquals(1, rows(about, "更多").size)
        assertEquals(Constants.HELP_URL, tap(about, "常见问题")!!.dataString)
        assertEquals("market://details?id=${app.packageName}", tap(about, "评分鼓励")!!.dataString)
        assertEquals("mailto:feedback@ledscreen.example", tap(about, "意见反馈")!!.dataString)
        assertTrue(rows(about, "激活码").isEmpty())

        PaySDK.getInstance(app).setActiveCode("ABC123")
        // A new instance is started after the code is set; the first one was checked without the
        // row.
        val active = Host.start(AboutActivity::class.java)
        tap(active, "激活码")
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.contains("ABC123"))
    }
}
