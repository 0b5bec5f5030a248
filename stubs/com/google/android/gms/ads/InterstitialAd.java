// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads): no ad service here, so a load always fails.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoading;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return mAdListener;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public boolean isLoading() {
        return mLoading;
    }

    /**
     * Always false here, whereas the real SDK reports true once an ad has loaded; show() is
     * likewise empty.
     */
    public boolean isLoaded() {
        return false;
    }

    public void loadAd(AdRequest request) {
        mLoading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            mLoading = false;
            if (mAdListener != null) mAdListener.onAdFailedToLoad(3); // no fill
        });
    }

    public void show() {
    }
}
