/*
 * Sets an ImageView from a bitmap that may be null, using setImageDrawable(null) for the null case
 * instead of passing null to setImageBitmap.
 */
package com.obratix.android.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class BitmapUtils {

    /**
     * Shows the bitmap; a null bitmap (a failed load) clears the view, so no stale image such as
     * an old captcha stays on screen.
     */
    public static void setImageBitmap(ImageView imageView, Bitmap bitmap) {
        if (bitmap == null) {
            imageView.setImageDrawable(null);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }
}
