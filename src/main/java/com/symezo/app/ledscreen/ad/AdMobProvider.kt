/*
 * Serves interstitial ads through Google Mobile Ads under the AdProvider contract, keeping one
 * InterstitialAd that is created on the first showSoptAd call. Later calls check that shared
 * instance: they do nothing while it is loading, show it once it has loaded, or start a new load
 * otherwise. The first call therefore only creates and loads an ad, and the ad appears on a later
 * call after loading finishes. Closing an ad starts a fresh load so the next call can show at
 * once. The banner, open-screen and wall methods leave the screen untouched.
 */
package com.symezo.app.ledscreen.ad

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class AdMobProvider(context: Context) : AdProvider {
    private val mContext: Context

    internal var mInterstitialAd: InterstitialAd? = null

    init {
        mContext = context
    }

    /**
     * 添加广告条
     *
     * @param container 广告条的容器
     */
    override fun addBanner(container: ViewGroup, context: Activity) {

    }

    override fun showOpenScreenAd(context: Activity, container: View, targetClass: Class<*>) {
    }

    override fun showSoptAd(context: Activity) {
        val request: AdRequest = AdRequest.Builder().build()
        if (mInterstitialAd != null) {
            if (mInterstitialAd!!.isLoading) {
                Log.d(TAG, "广告加载中...")
            } else if (mInterstitialAd!!.isLoaded) {
                Log.d(TAG, "广告加载完，直接显示")
                mInterstitialAd!!.show()
            } else {
                Log.d(TAG, "广告没有加载，开始加载广告")
                mInterstitialAd!!.loadAd(request)
            }
            return
        }

        // Built with the Activity passed to this first call rather than the constructor's context.
        mInterstitialAd = InterstitialAd(context)

        mInterstitialAd!!.adUnitId = INTERSTITIAL_ID
        mInterstitialAd!!.loadAd(request)
        mInterstitialAd!!.adListener = object : AdListener() {
            /**
             * 广告关闭
             */
            override fun onAdClosed() {
                super.onAdClosed()
                Log.d(TAG, "广告关闭")
                // Reloading right after close lets the next showSoptAd find isLoaded true and show
                // without waiting.
                mInterstitialAd!!.loadAd(AdRequest.Builder().build())
            }

            /**
             * 广告打开
             */
            override fun onAdOpened() {
                super.onAdOpened()
                Log.d(TAG, "广告打开")
            }

            /**
             * 广告加载完成
             */
            override fun onAdLoaded() {
                super.onAdLoaded()
                Log.d(TAG, "广告加载完成")
            }
        }
    }

    /**
     * 墙广告
     */
    override fun showAppwall() {
        //NOP
    }

    companion object {
        private val TAG: String = AdMobProvider::class.java.simpleName

        private const val BANNER_ID = "YOUR_ADMOB_BANNER_ID"
        private var INTERSTITIAL_ID = "YOUR_ADMOB_INTERSTITIAL_ID"
    }
}
