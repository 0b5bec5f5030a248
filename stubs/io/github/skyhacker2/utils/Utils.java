// Stand-in for io.github.skyhacker2.utils.Utils (the maker's helper library): dp to pixel conversion.
package io.github.skyhacker2.utils;

import android.content.Context;

public class Utils {
    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
