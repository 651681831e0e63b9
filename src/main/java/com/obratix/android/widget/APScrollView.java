/*
 * A ScrollView subclass that adds no behaviour; its two constructors serve creation from code and
 * inflation from layout XML.
 */
package com.obratix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view of the login screen's forms.
 */
public class APScrollView extends ScrollView {

    public APScrollView(Context context) {
        super(context);
    }

    public APScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
