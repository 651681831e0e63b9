/*
 * Converts a size in dip to whole pixels using the display density: 11 dip at density 1.5 is 16.5,
 * and adding 0.5 before truncating gives 17.
 */
package com.obratix.android.userinforbind.utils;

import android.content.Context;

public class DensityUtil {

    /**
     * dip to pixels for the screen's density, rounded to nearest.
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
