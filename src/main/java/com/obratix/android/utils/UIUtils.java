/*
 * Measures the full height a ListView would need to show every row at once.
 */
package com.obratix.android.utils;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class UIUtils {

    /**
     * The height the list needs to show all its rows: each row measured unconstrained, plus the
     * dividers between rows and the list's vertical padding. 0 without an adapter.
     */
    public static int getListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return 0;
        }
        int count = adapter.getCount();
        int totalHeight = 0;
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < count; i++) {
            View item = adapter.getView(i, null, listView);
            // Each row is a fresh view from getView with no recycled view, measured with no width
            // or height limit. Example: three rows of 40 px, divider 2 px, padding 8 and 8 give
            // 120 + 4 + 16 = 140.
            item.measure(unspecified, unspecified);
            totalHeight += item.getMeasuredHeight();
        }
        if (count > 1) {
            totalHeight += listView.getDividerHeight() * (count - 1);
        }
        return totalHeight + listView.getPaddingTop() + listView.getPaddingBottom();
    }
}
