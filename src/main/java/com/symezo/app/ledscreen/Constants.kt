/*
 * Holds the app's preference keys, speed values, color palette and storage folders, with helpers
 * that read the build flavor, remote online parameters and shared preferences. Remote switches
 * come from OnlineParams with string defaults and are parsed again on every call. Lock-screen
 * settings live in the preference file named after the package, where the type is saved as an enum
 * ordinal and a boolean flag stops the permission dialog from showing. File helpers create folders
 * on external storage on demand and turn files into Uris or media-scan broadcasts.
 */
package com.symezo.app.ledscreen

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.support.v4.content.FileProvider
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import io.github.skyhacker2.pay.PaySDK
import io.github.skyhacker2.updater.OnlineParams
import java.io.File

object Constants {
    val NAME = "LED_SCREEN"
    val PREF_TEXT = "PREF_TEXT"
    val PREF_RESOLUTION = "PREF_RESOLUTION"
    val PREF_ORIENTATION = "PREF_ORIENTATION"
    val PREF_SPEED = "PREF_SPEED"
    val PREF_FONT_COLOR = "PREF_FONT_COLOR"
    val PREF_BG_COLOR = "PREF_BG_COLOR"
    val PREF_LOCK_SCREEN_TYPE = "PREF_LOCK_SCREEN_TYPE"
    val PREF_LOCK_SCREEN_DIALOG_NOT_SHOW = "PREF_LOCK_SCREEN_DIALOG_NOT_SHOW"

    /**
     * The values fall as the named speed rises: low is 100, normal is 50 and high is 10.
     */
    val SPEED_LOW = 100
    val SPEED_NORMAL = 50
    val SPEED_HIGH = 10

    var colors = intArrayOf(
        Color.parseColor("#00ccae"),
        Color.parseColor("#455a64"),
        Color.parseColor("#607d8b"),
        Color.parseColor("#3f51b5"),
        Color.parseColor("#ff7043"),
        Color.parseColor("#E91E63"),
        Color.parseColor("#9C27B0"),
        Color.parseColor("#673AB7"),
        Color.parseColor("#009688"),
        Color.parseColor("#5D4037")
    )

    val DEFAULT_BG_COLOR = Color.parseColor("#233333")
    val DEFAULT_FONT_COLOR = Color.parseColor("#00ff00")

    val LEDTEXT_ID = "com.symezo.app.ledscreen.LEDTEXT_ID"
    val SHOW_ON_LOCK_SCREEN = "com.symezo.app.ledscreen.SHOW_ON_LOCK_SCREEN"

    val YOUMI_APP_ID = "YOUR_YOUMI_APP_ID"
    val YOUMI_APP_SECRET = "YOUR_YOUMI_APP_SECRET"
    val SAVE_FOLDER_NAME = "arts"

    val QQ_AD_TYPE_BANNER = 0
    val QQ_AD_TYPE_SPLASH = 1

    val HELP_URL = "http://help.example/ledscreen-faq.html"

    /**
     * This is recomputed on every access. It resolves appFolder/arts and creates the folder and
     * any missing parents when they are absent.
     */
    val artFolder: File
        get() {
            val root = appFolder
            val folder = File(root, "$SAVE_FOLDER_NAME/")
            if (!folder.exists()) {
                folder.mkdirs()
            }
            return folder
        }

    val appFolder: File
        get() {
            // The root is the top of external storage, and the folder is created there on first
            // access.
            val root = Environment.getExternalStorageDirectory()
            val folder = File(root, "LEDScreen/")
            if (!folder.exists()) {
                folder.mkdirs()
            }
            return folder
        }

    fun hasGooglePlayService(context: Context): Boolean {
        val api = GoogleApiAvailability.getInstance()
        if (api.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            return true
        }
        return false
    }

    /**
     * The google_play_pro flavor always counts as pro. Every other flavor is pro only while PaySDK
     * reports an active purchase.
     */
    fun isPro(context: Context): Boolean {
        if (!isGooglePlayPro()) {
            if (PaySDK.getInstance(context).isActive) {
                return true
            }
            return false
        }
        return true
    }

    fun isGooglePlayVersion(): Boolean {
        return BuildConfig.FLAVOR == "google_play" || BuildConfig.FLAVOR == "google_play_pro"
    }

    fun isGooglePlayPro(): Boolean {
        return BuildConfig.FLAVOR == "google_play_pro"
    }

    fun isGooglePlayFree(): Boolean {
        return BuildConfig.FLAVOR == "google_play"
    }

    /**
     * Uses its own "contants" preference file. The first call returns true and writes false at
     * once, so every later call returns false.
     */
    fun isFirstRunTextScroll(context: Context): Boolean {
        val prefs = context.getSharedPreferences("contants", Context.MODE_PRIVATE)
        val firstRun = prefs.getBoolean("firstRunTextScroll", true)
        if (firstRun) {
            val editor = prefs.edit()
            editor.putBoolean("firstRunTextScroll", false)
            editor.apply()
        }
        return firstRun
    }

    fun getQqAdType(): Int {
        // The remote value defaults to "1" and must parse as an integer, otherwise toInt throws
        // NumberFormatException.
        val value = OnlineParams.get("QQAdType", "1")
        return value.toInt()
    }

    fun getSplashADPerLaunch(): Int {
        val value = OnlineParams.get("splashADPerLaunch", "1")
        return value.toInt()
    }

    fun getSplashShowStrategy(): SplashShowStrategy {
        // The remote number indexes the enum by position, so "0" gives Only and "1" gives All. Any
        // other index falls outside values() and throws.
        val index = OnlineParams.get("SplashShowStrategy", "0").toInt()
        return SplashShowStrategy.values()[index]
    }

    fun getSplashAdProviderType(): AdProviderType {
        // In the same way, "0" maps to QQ and "1" maps to Youmi.
        val index = OnlineParams.get("SplashAd", "0").toInt()
        return AdProviderType.values()[index]
    }

    fun isShowAd(): Boolean {
        // Only the exact string "true" enables this. Ads default to off here, while payment
        // defaults to on.
        return OnlineParams.get("showAd", "false") == "true"
    }

    fun isPayEnable(): Boolean {
        return OnlineParams.get("payEnable", "true") == "true"
    }

    fun getFileUri(context: Context, file: File): Uri {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        } else {
            return Uri.parse("file://" + file.absolutePath)
        }
    }

    fun insertGifToMedia(context: Context, file: File) {
        // Asks the media scanner to index this single file so that gallery apps can see it.
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        intent.data = Uri.fromFile(file)
        context.sendBroadcast(intent)
    }

    enum class SplashShowStrategy {
        Only, All
    }

    enum class AdProviderType {
        QQ, Youmi
    }

    public fun getFileSize(file: File): String {
        val KB = 1024
        val MB = KB * KB
        val GB = MB * KB

        // The checks use integer division from the largest unit down and truncate the result. For
        // example, 1536 bytes gives 1536/1024 = 1 and 1536/MB = 0, so the result is "1KB". A file
        // of 500 bytes gives "500B".
        val len = file.length()
        if (len / KB > 0) {
            if (len / MB > 0) {
                if (len / GB > 0) {
                    return "${len / GB}GB"
                }
                return "${len / MB}MB"
            }
            return "${len / KB}KB"
        } else {
            return "${len}B"
        }
    }

    public fun getLockScreenType(context: Context): LockScreenType {
        val pref = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        val value = pref.getInt(PREF_LOCK_SCREEN_TYPE, 0)
        // The default of 0 maps to None. Because the stored value is an ordinal, it only reads
        // back correctly while the enum order stays unchanged.
        return LockScreenType.values().get(value)
    }

    public fun setLockScreenType(context: Context, lockScreenType: LockScreenType) {
        val pref = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        val editor = pref.edit()
        // Stores the ordinal that getLockScreenType reads back from the same package-named
        // preference file.
        editor.putInt(PREF_LOCK_SCREEN_TYPE, lockScreenType.ordinal)
        editor.apply()
    }

    /**
     * 锁屏权限
     */
    public fun showLockScreenPermissionDialog(context: Context) {
        // Below API 23 (M), the method returns without showing any dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }
        val pref = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        // Once the user has picked the no-ask button, the dialog is never built again.
        if (pref.getBoolean(PREF_LOCK_SCREEN_DIALOG_NOT_SHOW, false)) {
            return
        }
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.lock_screen_permission_title)
                .setMessage(R.string.lock_screen_permission_content)
                .setNegativeButton(R.string.lock_screen_permission_help) {
                    dialog, which ->
                    dialog.dismiss()
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(HELP_URL))
                    context.startActivity(intent)
                }
                .setPositiveButton(R.string.lock_screen_permission_go_setting) {
                    dialog, which ->
                    // MIUI permission editor if available, otherwise the app details settings
                    val intent = Intent()
                    intent.action = "miui.intent.action.APP_PERM_EDITOR"
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.putExtra("extra_pkgname", context.packageName)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // Launches the editor intent only when some activity resolves it, because
                    // starting an unresolved intent would throw ActivityNotFoundException.
                    if (context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size > 0) {
                        context.startActivity(intent)
                    } else {
                        val settingsIntent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                        settingsIntent.data = Uri.fromParts("package", context.packageName, null)
                        context.startActivity(settingsIntent)
                    }
                }
                .setNeutralButton(R.string.lock_screen_permission_no_ask) {
                    dialog, which ->
                    val editor = pref.edit()
                    editor.putBoolean(PREF_LOCK_SCREEN_DIALOG_NOT_SHOW, true)
                    editor.apply()
                }

        builder.create().show()
    }

    /**
     * The declaration order is persisted through ordinals, so new values must be appended at the
     * end.
     */
    enum class LockScreenType {
        None, LEDText, ArtText, Text
    }
}
