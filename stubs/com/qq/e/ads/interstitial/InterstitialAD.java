// Stand-in for com.qq.e.ads.interstitial.InterstitialAD (Tencent GDT ad SDK): no ad service here, so a load always answers "no ad".
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class InterstitialAD {
    private AbstractInterstitialADListener mListener;

    public InterstitialAD(Activity activity, String appId, String posId) {
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        mListener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) mListener.onNoAD(new AdError("no ad"));
        });
    }

    public void show() {
    }
}
