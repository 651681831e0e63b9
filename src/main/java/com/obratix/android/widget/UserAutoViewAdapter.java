/*
 * An adapter for a PopLayoutHelper list: getDataList, getCount and getView all read the public
 * mList. Each row's delete control forwards its position to DelOnClickListener. Rows come from a
 * layout looked up by name and are reused when the list passes a convertView.
 */
package com.obratix.android.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obratix.android.userinforbind.utils.ResourceUtil;
import com.obratix.android.utils.PopLayoutHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved usernames under the login form: each row shows a username and a delete control.
 * The caller fills mList and is told which row's delete control was tapped.
 */
public class UserAutoViewAdapter extends PopLayoutHelper.PopLayoutAdapter {

    /**
     * Callers change this list directly, and getCount and getView read it on each call.
     */
    public List<String> mList = new ArrayList<>();

    private final Context mContext;
    private DelOnClickListener mDelOnClickListener;

    public UserAutoViewAdapter(Context context) {
        mContext = context;
    }

    public void setDelOnClickListener(DelOnClickListener listener) {
        mDelOnClickListener = listener;
    }

    @Override
    protected List<?> getDataList() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when entries are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = View.inflate(mContext, ResourceUtil.getLayoutId(mContext, "obratix_item_user_auto"), null);
        }
        TextView username = row.findViewById(ResourceUtil.getId(mContext, "obratix_id_item_username"));
        View del = row.findViewById(ResourceUtil.getId(mContext, "obratix_id_item_user_del"));
        username.setText(mList.get(position));
        // Every bind sets a new listener, so a reused row reports its current position, not the
        // one it was first built for. The listener field is read at click time, so a listener set
        // later still applies.
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDelOnClickListener != null) {
                    mDelOnClickListener.delOnClick(v, position);
                }
            }
        });
        return row;
    }

    public interface DelOnClickListener {
        void delOnClick(View view, int position);
    }
}
