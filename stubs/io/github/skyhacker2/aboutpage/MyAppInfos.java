// Stand-in for io.github.skyhacker2.aboutpage.MyAppInfos (the maker's list of its other apps): no server here, so the list stays empty.
package io.github.skyhacker2.aboutpage;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MyAppInfos {
    private static final MyAppInfos sInstance = new MyAppInfos();
    private final List<AboutItem> mApps = new ArrayList<>();

    public static MyAppInfos getInstance(Context context) {
        return sInstance;
    }

    public void updateAppInfos(boolean isGooglePlay) {
    }

    public List<AboutItem> getApps() {
        return mApps;
    }
}
