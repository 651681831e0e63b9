/*
 * A text control that turns into a once-per-second countdown. start() saves the current text,
 * disables the control and runs a CountDownTimer that rewrites the text on each tick from a format
 * string resource. When the timer finishes, or when shutdown() is called, the timer is dropped and
 * the saved text and enabled state come back. The timer field doubles as the running flag, so
 * shutdown() before any start() does nothing.
 */
package com.obratix.android.userinforbind.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obratix.android.userinforbind.utils.ResourceUtil;

/**
 * The "get code" control: start() shows a 60 s countdown and keeps the control disabled until it
 * ends, so a code cannot be asked for again meanwhile; shutdown() stops it and puts the text back.
 */
public class CaptchaTextView extends TextView {
    private static final long COUNT_DOWN_MILLIS = 60 * 1000L;
    private static final long COUNT_DOWN_INTERVAL = 1000L;

    private CountDownTimer timer;
    /** The text shown before the countdown, restored when it ends. */
    private CharSequence normalText;

    public CaptchaTextView(Context context) {
        super(context);
    }

    public CaptchaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaptchaTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void start() {
        // A restart cancels the running timer but keeps the text saved the first time, because the
        // current text is already a countdown value.
        if (timer != null) {
            timer.cancel();
        } else {
            normalText = getText();
        }
        setEnabled(false);
        final String format = getContext().getString(ResourceUtil.getStringId(getContext(), "gs_string_captcha_countdown"));
        timer = new CountDownTimer(COUNT_DOWN_MILLIS, COUNT_DOWN_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounded up, so the first tick shows 60 and the last one 1.
                setText(String.format(format, (millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                shutdown();
            }
        };
        timer.start();
    }

    public void shutdown() {
        if (timer == null) {
            return;
        }
        timer.cancel();
        timer = null;
        setText(normalText);
        setEnabled(true);
    }
}
