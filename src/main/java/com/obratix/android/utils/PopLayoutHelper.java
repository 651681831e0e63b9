/*
 * Shows a drop-down PopupWindow with a ListView under an anchor view, for picking an item from a
 * list. The constructor inflates the layout once, and setData must be called before the user taps
 * a row. Each showPopLayout call makes a new PopupWindow around the same root view. Tapping a row
 * passes the item and its position to SelectCallBack and closes the window. The anchor's
 * background changes while the popup is open and is restored on dismiss.
 */
package com.obratix.android.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

public class PopLayoutHelper {

    private View rootView;

    private PopLayoutAdapter mAdapter;
    private SelectCallBack mCallBack;
    private PopupWindow popupWindow;
    private Context mContext;
    private ListView mListView;


    public PopLayoutHelper(Context context) {
        mContext = context;
        init();
    }

    private void init() {
        rootView = View.inflate(mContext, BSGameSDKR.layout.obratix_pop_tel_code_layout, null);
         mListView = rootView.findViewById(BSGameSDKR.id.obratix_pop_tel_code_listview);

    }

    /**
     * The listener reads mAdapter, mCallBack and popupWindow when the click happens, so it reports
     * through the latest setData values and closes the window from the latest show call.
     */
    public void setData(PopLayoutAdapter adapter, SelectCallBack callBack) {
        this.mCallBack = callBack;
        this.mAdapter = adapter;
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<?> list = mAdapter.getDataList();
                mCallBack.onCallBack(list.get(position), position);
                popupWindow.dismiss();
            }
        });
    }


    /**
     * Width matches the anchor. Height is heightView's height, or 100 dp converted by Utils.dip2px
     * when heightView is null.
     */
    public void showPopLayout(final View v,  View heightView) {
        v.setBackgroundResource(BSGameSDKR.drawable.obratix_pop_tel_code_root_layout_layerlist);

        if (null != heightView){
            popupWindow = new PopupWindow(rootView, v.getWidth(), heightView.getHeight());
        }else{
            popupWindow = new PopupWindow(rootView, v.getWidth(), new Utils().dip2px(mContext, 100));
        }
        // Being focusable and touchable outside, with a background drawable set, lets a tap
        // outside or the back key close the popup; the background is required for outside-touch
        // dismissal on older Android versions.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                v.setBackgroundResource(BSGameSDKR.drawable.obratix_pop_tel_code_root_shape);

            }
        });
        popupWindow.update();
        popupWindow.showAsDropDown(v);

    }
    /**
     * Height is half of heightView's height (800 px gives 400), or the measured height of the list
     * when heightView is null. callBack is told when the popup closes, so it must not be null.
     */
    public void showPopLayout(final View v, View heightView ,final DismissCallBack callBack) {
        v.setBackgroundResource(BSGameSDKR.drawable.obratix_pop_tel_code_root_layout_layerlist);
        if (null != heightView){
            popupWindow = new PopupWindow(rootView, v.getWidth(), (int)(heightView.getHeight()*0.5f));
        }else{
            popupWindow = new PopupWindow(rootView, v.getWidth(), UIUtils.getListViewHeightBasedOnChildren(mListView));
        }
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                v.setBackgroundResource(BSGameSDKR.drawable.obratix_pop_tel_code_root_shape);
                callBack.onDismiss();
            }
        });
        popupWindow.update();
        popupWindow.showAsDropDown(v);
    }

    /**
     * Re-applies the window state after a change, and does nothing before the first show.
     */
    public void update() {
        if (null != popupWindow) {
            popupWindow.update();
        }
    }

    public interface SelectCallBack {
        void onCallBack(Object obj, int position);
    }

    /**
     * Adapters expose their backing list so that a clicked position can be mapped to its item.
     */
    public abstract static class PopLayoutAdapter extends BaseAdapter {
        protected abstract List<?> getDataList();
    }

    public interface DismissCallBack{
        void onDismiss();
    }

}
