// Stand-in for com.qq.e.ads.interstitial.AbstractInterstitialADListener (Tencent GDT ad SDK): interstitial ad callbacks.
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

public abstract class AbstractInterstitialADListener {
    public abstract void onADReceive();

    public abstract void onNoAD(AdError adError);

    public void onADClicked() {
    }
}
