/*
 * Drives the pro upgrade dialog that the main menu's remove ad button opens. Its negative button
 * leads through PayActivity to the payment SDK's PaymentActivity. Its neutral button opens an
 * activation dialog whose positive button checks the typed code. Each test idles the main looper
 * after a tap, because dialogs and results arrive as posted work. The last test swaps
 * PaySDK.activeApp for AcceptingLicence, which answers true, so the accepted path runs without the
 * real check.
 */
package com.symezo.app.ledscreen

import android.content.DialogInterface
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import io.github.skyhacker2.pay.PaySDK
import io.github.skyhacker2.pay.activity.PaymentActivity
import io.github.skyhacker2.updater.OnlineParams
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Job 16: the upgrade dialog's buy and activate buttons, with billing unpaid and the licence server refusing. */
class ProUpgradeTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by tap, so a test can inspect the menu after the dialogs change.
     */
    private lateinit var welcome: WelcomeActivity

    /** Opens the upgrade dialog by the main menu's "remove ad" button, taps [button] and returns the dialog then shown. */
    private fun tap(button: Int): AlertDialog {
        // Ads on, the setting under which the main menu test finds remove ad visible.
        OnlineParams.set("showAd", "true")
        welcome = Host.start(WelcomeActivity::class.java)
        welcome.findViewById<View>(R.id.remove_ad).performClick()
        // The upgrade dialog is now the latest dialog; the chosen button acts on it.
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        ShadowLooper.idleMainLooper()
        // Returns whichever dialog is latest after the tap: the activation dialog for the neutral
        // button, or the upgrade dialog if the tap opened none.
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun buyOpensThePurchaseFlowAndStaysUnpaid() {
        val upgrade = tap(DialogInterface.BUTTON_NEGATIVE)
        // PayActivity is built by hand from the intent the menu started.
        val pay = Robolectric.buildActivity(PayActivity::class.java, shadowOf(welcome).nextStartedActivity).setup()
        ShadowLooper.idleMainLooper()
        assertEquals(PaymentActivity::class.java.name, shadowOf(pay.get()).nextStartedActivity.component!!.className)
        // Back from the payment screen the order is unpaid: a dialog tells so and the app stays free.
        pay.pause().resume()
        ShadowLooper.idleMainLooper()
        // A new dialog, not the upgrade dialog, is showing, and the app stays free.
        assertNotSame(upgrade, ShadowDialog.getLatestDialog())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(Constants.isPro(app))
    }

    @Test
    fun activationRefusesEmptyAndInvalidCodes() {
        val dialog = tap(DialogInterface.BUTTON_NEUTRAL)
        val layout = dialog.findViewById<TextInputLayout>(R.id.input_layout)!!
        val activate = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        activate.performClick()
        // An empty code is refused at once with the first error text.
        assertEquals("激活码不能为空", layout.error)
        dialog.findViewById<EditText>(R.id.input)!!.setText("ABC123")
        activate.performClick()
        // The code now goes to PaySDK. Its refusal arrives only after the looper idles, sets the
        // second error text and leaves the dialog open.
        ShadowLooper.idleMainLooper()
        assertEquals("无效激活码", layout.error)
        assertTrue(dialog.isShowing)
        assertFalse(Constants.isPro(app))
        assertEquals(View.VISIBLE, welcome.findViewById<View>(R.id.remove_ad).visibility)
    }

    /**
     * instrumentedPackages makes Robolectric instrument the pay library so the AcceptingLicence
     * shadow can replace a PaySDK method.
     */
    @Config(instrumentedPackages = ["io.github.skyhacker2.pay"], shadows = [AcceptingLicence::class])
    @Test
    fun activationSuccessShowsTheCodeAndHidesRemoveAd() {
        val dialog = tap(DialogInterface.BUTTON_NEUTRAL)
        dialog.findViewById<EditText>(R.id.input)!!.setText("ABC123")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)
        // The confirmation message shows the accepted code.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text.contains("ABC123"))
        assertEquals(View.GONE, welcome.findViewById<View>(R.id.remove_ad).visibility)
    }

    /** This test's own licence server, the only one that accepts a code. */
    @Implements(PaySDK::class)
    class AcceptingLicence {
        /**
         * For this test only, any code gets an immediate true.
         */
        @Implementation
        fun activeApp(code: String): Observable<Boolean> = Observable.just(true)
    }
}
