/*
 * Sets up app-wide services at process start: it creates the DBHelper singleton, starts
 * SQLiteOnWeb only in debuggable builds, and initialises EmojiCompat with the bundled config.
 */
package com.symezo.app.ledscreen

import android.content.pm.ApplicationInfo
import android.support.multidex.MultiDexApplication
import android.support.text.emoji.EmojiCompat
import android.support.text.emoji.bundled.BundledEmojiCompatConfig

import com.symezo.app.ledscreen.db.DBHelper

import io.github.skyhacker2.sqliteonweb.SQLiteOnWeb

class Application : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        DBHelper.getInstance(this)
        // A build without FLAG_DEBUGGABLE never starts the web database viewer.
        if ((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            SQLiteOnWeb.init(this).start()
        }
        EmojiCompat.init(BundledEmojiCompatConfig(this))
    }
}
