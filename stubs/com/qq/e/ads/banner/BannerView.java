// Stand-in for com.qq.e.ads.banner.BannerView (Tencent GDT ad SDK): an empty banner that always answers "no ad".
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class BannerView extends FrameLayout {
    private BannerADListener mListener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    /**
     * Ignored here, as is setShowClose; the SDK's banner uses them for auto-refresh and a close
     * button.
     */
    public void setRefresh(int seconds) {
    }

    public void setShowClose(boolean show) {
    }

    public void setADListener(BannerADListener listener) {
        mListener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) mListener.onNoAD(new AdError("no ad"));
        });
    }
}
