/*
 * Reads the screen height and converts dp to pixels, both from the context's display metrics.
 */
package com.quanovex.uni_tencent_call;

import android.content.Context;

public class ScreenUtils {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel, so 10 dp at density 1.5 gives
        // 15.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
