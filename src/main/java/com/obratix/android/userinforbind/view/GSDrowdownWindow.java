/*
 * A list of countries that draws its own rows. setData copies the given list and prefix into the
 * widget, and the inner adapter renders each entry as a padded text row, painting the row whose
 * country id matches selectedId in the highlight colour. Both setSelectColor and a tap update
 * selectedId and ask the adapter to redraw; only a tap calls the listener. The widget keeps its
 * own list, so later changes to the caller's list show only after another setData call.
 */
package com.obratix.android.userinforbind.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obratix.android.model.Country;
import com.obratix.android.userinforbind.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialing-code list placed in a screen's layout (shown and hidden by the screen). Each row
 * shows prefix + dialing code; tapping a row reports its Country to the listener.
 */
public class GSDrowdownWindow extends ListView implements AdapterView.OnItemClickListener {
    private static final int TEXT_COLOR = Color.parseColor("#212121");
    private static final int ROW_COLOR = Color.WHITE;
    private static final int SELECTED_ROW_COLOR = Color.parseColor("#CFE3FA");

    private final List<Country> countries = new ArrayList<>();
    private String prefix = "";
    /** Country.getId() of the highlighted row; -1 for none. */
    private int selectedId = -1;
    private ListItemSelectListener listener;
    private final CountryAdapter adapter = new CountryAdapter();

    public GSDrowdownWindow(Context context) {
        super(context);
        init();
    }

    public GSDrowdownWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GSDrowdownWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setAdapter(adapter);
        setOnItemClickListener(this);
    }

    public void setData(String prefix, List<Country> list) {
        // A null prefix becomes empty, so rows never start with the text null.
        this.prefix = prefix == null ? "" : prefix;
        // Clearing first means a null list leaves the widget empty instead of showing the old
        // entries.
        countries.clear();
        if (list != null) {
            countries.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    public void setListItemSelectListener(ListItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Highlights the row whose Country.getId() equals countryId (the list id, not the dialing
     * code) and scrolls it into view.
     */
    public void setSelectColor(int countryId) {
        selectedId = countryId;
        // The redraw happens even when no entry has this id; then no row is highlighted and the
        // scroll position stays.
        adapter.notifyDataSetChanged();
        // Matching stops at the first entry with this id, so with duplicate ids all matching rows
        // are highlighted but only the first is scrolled to.
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).getId() == countryId) {
                setSelection(i);
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes countries directly, because the adapter serves that list in order.
        Country country = countries.get(position);
        selectedId = country.getId();
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onItemSelect(country);
        }
    }

    public interface ListItemSelectListener {
        void onItemSelect(Country country);
    }

    private class CountryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return countries.size();
        }

        @Override
        public Country getItem(int position) {
            return countries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return countries.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are, and only the text and background are set
            // below, so any new styling step must go inside the null branch.
            TextView row = (TextView) convertView;
            if (row == null) {
                Context context = parent.getContext();
                row = new TextView(context);
                int padding = DensityUtil.dip2px(context, 12);
                row.setPadding(padding, padding, padding, padding);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setTextSize(16);
                row.setTextColor(TEXT_COLOR);
            }
            Country country = countries.get(position);
            // For example, prefix "+" and dialing code 886 give the row text +886.
            row.setText(prefix + country.getCountry_id());
            // The background is set on every bind, not only when highlighted, so a recycled row
            // never keeps an old highlight.
            row.setBackgroundColor(country.getId() == selectedId ? SELECTED_ROW_COLOR : ROW_COLOR);
            return row;
        }
    }
}
