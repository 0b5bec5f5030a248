// Stand-in for io.github.skyhacker2.updater.Updater (app update checker): no update server here, so it only logs.
package io.github.skyhacker2.updater;

import android.content.Context;
import android.util.Log;

public class Updater {
    private static Updater sInstance;
    private String mUrl;

    public static Updater getInstance(Context context) {
        if (sInstance == null) sInstance = new Updater();
        return sInstance;
    }

    public static void destroy() {
        sInstance = null;
    }

    public void setUpdateUrl(String url) {
        mUrl = url;
    }

    public void checkUpdate(boolean isGooglePlay) {
        Log.d("Updater", "no update server, not checking " + mUrl);
    }

    public void setDebug(boolean debug) {
    }
}
