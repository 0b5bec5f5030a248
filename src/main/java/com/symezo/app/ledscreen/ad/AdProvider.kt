package com.symezo.app.ledscreen.ad

import android.app.Activity
import android.view.View
import android.view.ViewGroup

/**
 * This is the common contract for ad backends. Some implementations leave methods empty, so a call
 * gives no guarantee that an ad appears.
 */
interface AdProvider {
    /**
     * 添加广告条
     *
     * @param container 广告条的容器
     */
    fun addBanner(container: ViewGroup, context: Activity)

    /**
     * 开屏广告
     *
     * @param context     上下文
     * @param container   广告条的容器
     * @param targetClass 目标类
     */
    fun showOpenScreenAd(context: Activity, container: View, targetClass: Class<*>)

    /**
     * 插屏广告
     *
     * @param context 上下文
     */
    fun showSoptAd(context: Activity)

    /**
     * 墙广告
     */
    fun showAppwall()
}
