/*
 * Sends named Umeng analytics events. Each ad method logs a shared AdEvent whose single map key
 * (OpenAd, ClickAd or NoAd) holds the ad provider, plus a separate parameterless event for the
 * same action.
 */
package com.symezo.app.ledscreen.utils

import android.content.Context

import com.umeng.analytics.MobclickAgent

import java.util.HashMap

object Statistics {

    /**
     * Logs a MenuClick event carrying the menu name under the key menu.
     */
    fun menuEvent(context: Context, menu: String) {
        val map = HashMap<String, String>()
        map.put("menu", menu)
        MobclickAgent.onEvent(context, "MenuClick", map)
    }

    fun openAdEvent(context: Context, provider: String) {
        val map = HashMap<String, String>()
        map.put("OpenAd", provider)
        MobclickAgent.onEvent(context, "AdEvent", map)
        MobclickAgent.onEvent(context, "SplashADShow")
    }

    fun clickAdEvent(context: Context, provider: String) {
        val map = HashMap<String, String>()
        map.put("ClickAd", provider)
        MobclickAgent.onEvent(context, "AdEvent", map)
        MobclickAgent.onEvent(context, "SplashADClick")
    }

    fun noAdEvent(context: Context, provider: String) {
        val map = HashMap<String, String>()
        map.put("NoAd", provider)
        MobclickAgent.onEvent(context, "AdEvent", map)
        MobclickAgent.onEvent(context, "NoAD")
    }
}
