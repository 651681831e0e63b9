/*
 * An ImageView that holds a state int, shows the platform up or down arrow for it, and flips it on
 * each click.
 */
package com.obratix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * A two-state arrow: a tap flips it between HIDE (pointing down) and SHOW (pointing up) and
 * reports the new state; setStatus only changes what it shows.
 */
public class SwitchImg extends ImageView {

    public static final int HIDE = 0;
    public static final int SHOW = 1;

    private int mStatus = HIDE;
    private OnStatusChangeListener mListener;

    public SwitchImg(Context context) {
        super(context);
        init();
    }

    public SwitchImg(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setClickable(true);
        setStatus(HIDE);
    }

    public void setStatus(int status) {
        mStatus = status;
        // Any value other than SHOW is stored as given but shown as the down arrow.
        setImageResource(status == SHOW ? android.R.drawable.arrow_up_float
                : android.R.drawable.arrow_down_float);
    }

    public void setOnStatusChangeListener(OnStatusChangeListener listener) {
        mListener = listener;
    }

    @Override
    public boolean performClick() {
        // The state changes before the listener runs, so the listener gets the new value;
        // super.performClick then runs any OnClickListener. Example: from HIDE, a tap shows the up
        // arrow and reports SHOW.
        setStatus(mStatus == SHOW ? HIDE : SHOW);
        if (mListener != null) {
            mListener.OnStatusChange(this, mStatus);
        }
        return super.performClick();
    }

    public interface OnStatusChangeListener {
        void OnStatusChange(View v, int type);
    }
}
