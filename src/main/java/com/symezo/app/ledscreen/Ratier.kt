package com.symezo.app.ledscreen

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.symezo.app.ledscreen.models.Constant

/**
 * Asks for a rating on every RATE_INTERVAL-th launch, as counted by WelcomeActivity under
 * "launch_count", until the user agrees once.
 */
object Ratier {
    private val RATE_INTERVAL = 5
    private val KEY_RATED = "rated"

    fun rateApp(activity: Activity) {
        val pref = activity.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE)
        if (pref.getBoolean(KEY_RATED, false) || pref.getInt("launch_count", 1) % RATE_INTERVAL != 0) {
            return
        }
        AlertDialog.Builder(activity)
                .setTitle("给我们评分")
                .setMessage("喜欢这个应用吗？请到应用市场给我们评分")
                .setPositiveButton("好的") { _, _ ->
                    pref.edit().putBoolean(KEY_RATED, true).apply()
                    // The same market chooser as WelcomeActivity's "rate us" button.
                    val goToMarket = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
                    activity.startActivity(Intent.createChooser(goToMarket, ""))
                }
                .setNegativeButton("以后再说", null)
                .create().show()
    }
}
