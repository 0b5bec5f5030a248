/*
 * Implements AdProvider with the com.qq.e ad SDK for banner, splash and interstitial ads,
 * recording ad events for analytics. Banner and interstitial events go to MobclickAgent with the
 * constructor's Activity, while splash events go to Statistics tagged with PROVIDER_NAME. The
 * splash flow owns navigation: whether the ad is dismissed or none arrives, goToTarget opens
 * targetClass and finishes the current Activity. Each interstitial call builds and loads a new ad
 * that shows itself once received.
 */
package com.symezo.app.ledscreen.ad

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewGroup

import com.symezo.app.ledscreen.utils.Statistics
import com.qq.e.ads.banner.ADSize
import com.qq.e.ads.banner.BannerADListener
import com.qq.e.ads.banner.BannerView
import com.qq.e.ads.interstitial.AbstractInterstitialADListener
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import com.umeng.analytics.MobclickAgent

/**
 * 广点通广告条实现
 */
internal class GDTAdProvider(context: Activity) : AdProvider {
    private val mContext: Activity
    private val mAppID = "YOUR_GDT_APP_ID"
    private val mBannerID = "YOUR_GDT_BANNER_ID"
    private val mSpotID = "YOUR_GDT_SPOT_ID"
    private val mSplashID = "YOUR_GDT_SPLASH_ID"

    /**
     * 添加广告条
     *
     * @param container 广告条的容器
     */
    override fun addBanner(container: ViewGroup, context: Activity) {
        // The view uses the context argument, while the listener below logs events against the
        // constructor's mContext.
        val banner = BannerView(context, ADSize.BANNER, mAppID, mBannerID)
        banner.setRefresh(30)
        banner.setADListener(object : BannerADListener {
            override fun onNoAD(adError: AdError) {
                MobclickAgent.onEvent(mContext, "NoAD")
                Log.e(TAG, "onNoAD " + adError.errorMsg)
            }

            override fun onADReceiv() {
                MobclickAgent.onEvent(mContext, "ShowAD")
            }

            override fun onADExposure() {

            }

            override fun onADClosed() {
                MobclickAgent.onEvent(mContext, "CloseAD")
            }

            override fun onADClicked() {
                MobclickAgent.onEvent(mContext, "ClickAD")
            }

            override fun onADLeftApplication() {

            }

            override fun onADOpenOverlay() {

            }

            override fun onADCloseOverlay() {

            }
        })
        // The listener is registered before loading starts, so its callbacks reach the analytics
        // events above.
        banner.loadAD()
        banner.setShowClose(true)
        container.addView(banner, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * 开屏广告
     *
     * @param activity    上下文
     * @param container   广告条的容器
     * @param targetClass 目标类
     */
    override fun showOpenScreenAd(activity: Activity, container: View, targetClass: Class<*>) {
        // The cast throws ClassCastException when container is not a ViewGroup.
        SplashAD(activity, container as ViewGroup, mAppID, mSplashID, object : SplashADListener {
            override fun onADDismissed() {
                goToTarget(activity, targetClass)
            }

            override fun onNoAD(adError: AdError) {
                // With no ad, navigation still happens first, so the user reaches targetClass
                // before the no-ad event is recorded.
                goToTarget(activity, targetClass)
                Statistics.noAdEvent(activity, PROVIDER_NAME)
            }

            override fun onADExposure() {
            }

            override fun onADPresent() {
                Statistics.openAdEvent(activity, PROVIDER_NAME)
            }

            override fun onADClicked() {
                Statistics.clickAdEvent(activity, PROVIDER_NAME)
            }

            override fun onADTick(millisUntilFinished: Long) {
            }
        }, 0)
    }

    private fun goToTarget(activity: Activity, targetClass: Class<*>) {
        // Finishing the splash Activity removes it from the back stack, so Back from targetClass
        // does not return to it.
        activity.startActivity(Intent(activity, targetClass))
        activity.finish()
    }

    /**
     * 插页广告
     *
     * @param context 上下文
     */
    override fun showSoptAd(context: Activity) {
        //预插页广告
        val iad = com.qq.e.ads.interstitial.InterstitialAD(context, mAppID, mSpotID)

        // Each call builds its own ad object, so repeated calls make separate requests; the ad is
        // shown from onADReceive rather than here.
        iad.setADListener(object : AbstractInterstitialADListener() {
            override fun onADReceive() {
                Log.i(TAG, "onADReceive")
                iad.show()
                MobclickAgent.onEvent(mContext, "ShowSpotAD")
            }

            override fun onNoAD(adError: AdError) {
                Log.e(TAG, "onNoAD " + adError.errorMsg)
            }

            override fun onADClicked() {
                super.onADClicked()
                MobclickAgent.onEvent(mContext, "ClickSpotAD")
            }
        })

        iad.loadAD()//加载广告
    }

    override fun showAppwall() {
        //NOP
    }

    companion object {
        private val TAG: String = GDTAdProvider::class.java.simpleName

        /**
         * 广告提供商
         */
        var PROVIDER_NAME: String = "腾讯广告"
            /**
             * Readable everywhere but assignable only inside this class; splash events pass it to
             * Statistics as the provider label.
             */
            private set
    }

    init {
        mContext = context
    }
}
