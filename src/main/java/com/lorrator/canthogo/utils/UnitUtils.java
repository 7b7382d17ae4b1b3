/*
 * Converts dp to whole pixels: 10 dp at density 1.5 gives 15.
 */
package com.lorrator.canthogo.utils;

import android.content.Context;

public class UnitUtils {
    public static int dpOf(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
