/*
 * Validates form fields in a fixed order and reports only the first failure. Each checker trims
 * the field text and toasts a message for an empty value or for one that Utils rejects. The
 * combined checks chain them with &&, so once one field fails, later fields are neither checked
 * nor toasted. The nested classes are reusable pieces for the same forms: a 60-second countdown
 * for the code button, handlers that show and hide a field's clear button, and a click listener
 * that drops rapid repeats.
 */
package com.obratix.android.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obratix.android.userinforbind.utils.ResourceUtil;

/**
 * Form checks and small listeners for the login, registration and bind forms. A failed check
 * toasts the reason and returns false.
 */
public class CheckUtils {

    /** How long the "send code" button waits before it can be used again, and its tick. */
    private static final long COUNT_DOWN_MILLIS = 60 * 1000;
    private static final long COUNT_DOWN_INTERVAL = 1000;

    /**
     * Phone registration and password reset: phone number, SMS code, password, agreement.
     */
    public static boolean checkFormReg(Context context, EditText tel, EditText captcha,
                                       EditText password, boolean agreed) {
        // This order is the order of messages the user sees: with an empty phone and an empty
        // code, only the phone message appears.
        return checkFormTel(context, tel)
                && checkCaptcha(context, captcha)
                && checkPassword(context, password)
                && checkAgreed(context, agreed);
    }

    /**
     * The phone number a code is sent to.
     */
    public static boolean checkFormTel(Context context, TextView tel) {
        // Trimmed, so a number made only of spaces counts as empty and surrounding spaces are not
        // passed to checkPhone.
        String text = tel.getText().toString().trim();
        if (text.length() == 0) {
            // Looked up by name instead of through BSGameSDKR, so it resolves only if that string
            // name exists in the app's package; otherwise the id passed is 0.
            ToastUtil.showCustomToast(context,
                    ResourceUtil.getStringId(context, "gs_string_please_input_telephone"));
            return false;
        }
        if (!new Utils().checkPhone(text)) {
            ToastUtil.showCustomToast(context, BSGameSDKR.string.obratix_error_value37);
            return false;
        }
        return true;
    }

    /**
     * Bind with nickname and password: nickname, SMS code, password, agreement.
     */
    public static boolean checkFormThirdBing(Context context, EditText nickname, EditText captcha,
                                             EditText password, boolean agreed) {
        // The nickname is only checked for being non-empty; unlike the code and password, no
        // format rule applies to it.
        if (nickname.getText().toString().trim().length() == 0) {
            ToastUtil.showCustomToast(context,
                    ResourceUtil.getStringId(context, "obratix_please_input_nickname"));
            return false;
        }
        return checkCaptcha(context, captcha)
                && checkPassword(context, password)
                && checkAgreed(context, agreed);
    }

    private static boolean checkCaptcha(Context context, EditText captcha) {
        String text = captcha.getText().toString().trim();
        if (text.length() == 0) {
            ToastUtil.showCustomToast(context, BSGameSDKR.string.obratix_please_input_verification_code);
            return false;
        }
        // Reached only for non-empty text, so the format message never shows for a blank field.
        if (!new Utils().checkCaptcha(text)) {
            ToastUtil.showCustomToast(context, BSGameSDKR.string.obratix_error_value8);
            return false;
        }
        return true;
    }

    private static boolean checkPassword(Context context, EditText password) {
        String text = password.getText().toString().trim();
        if (text.length() == 0) {
            ToastUtil.showCustomToast(context, BSGameSDKR.string.obratix_please_input_password);
            return false;
        }
        if (!new Utils().checkPassword(text)) {
            ToastUtil.showCustomToast(context,
                    BSGameSDKR.string.obratix_password_format_error_please_input_again);
            return false;
        }
        return true;
    }

    private static boolean checkAgreed(Context context, boolean agreed) {
        if (!agreed) {
            ToastUtil.showCustomToast(context,
                    ResourceUtil.getStringId(context, "obratix_please_agree_agreement_first"));
            return false;
        }
        return true;
    }

    /**
     * A 60 s countdown with 1 s ticks; subclasses say what the button shows.
     */
    public abstract static class AbsCountDownTimer extends CountDownTimer {
        /**
         * Every subclass shares the same 60 s length and 1 s tick, and the timer does nothing
         * until start() is called on it.
         */
        public AbsCountDownTimer() {
            super(COUNT_DOWN_MILLIS, COUNT_DOWN_INTERVAL);
        }
    }

    /**
     * Shows the seconds left on the button and keeps it unclickable until the end, then puts
     * back the "get code" text.
     */
    public static class EditCountDownTimer extends AbsCountDownTimer {
        private final Button button;

        public EditCountDownTimer(Button button) {
            this.button = button;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Truncates to whole seconds, so a tick with 59,999 ms left shows 59.
            button.setText(millisUntilFinished / 1000 + "");
            // Clickability is reset on every tick, so code that re-enables the button during the
            // countdown is undone at the next tick.
            button.setClickable(false);
        }

        @Override
        public void onFinish() {
            button.setClickable(true);
            // Uses the BSGameSDKR id, so BSGameSDKR.init must have run before the countdown ends.
            button.setText(BSGameSDKR.string.obratix_obtain);
        }
    }

    /**
     * Shows the field's clear button while the field has text.
     */
    public static class Edit_TextWatcher implements TextWatcher {
        private final ImageButton delBtn;

        public Edit_TextWatcher(ImageButton delBtn) {
            this.delBtn = delBtn;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, including a setText from code, so clearing the field in code
            // also hides the button.
            delBtn.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hides the clear button when the field it is set on loses focus.
     */
    public static class EditDel_OnFocusChangeListener implements View.OnFocusChangeListener {
        private final ImageButton delBtn;

        public EditDel_OnFocusChangeListener(ImageButton delBtn) {
            this.delBtn = delBtn;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Gaining focus does nothing here; the touch listener and the text watcher decide when
            // the button reappears.
            if (!hasFocus) {
                delBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the clear button when the field is touched and has text. The touch is not consumed.
     */
    public static class EditDel_OnTouchListener implements View.OnTouchListener {
        private final EditText edit;
        private final ImageButton delBtn;

        public EditDel_OnTouchListener(EditText edit, ImageButton delBtn) {
            this.edit = edit;
            this.delBtn = delBtn;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the press is checked, so the button state is set once per touch, not on every
            // move.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                delBtn.setVisibility(edit.getText().length() > 0 ? View.VISIBLE : View.GONE);
            }
            // Returning false lets the EditText still handle the touch, so the cursor and keyboard
            // behave as usual.
            return false;
        }
    }

    /**
     * Passes a click on to click(View) unless it comes within a second of the last one passed.
     */
    public abstract static class NoDoubleClick implements View.OnClickListener {
        private static final long MIN_CLICK_INTERVAL = 1000;
        // So that the very first click always passes.
        private long lastClickTime = -MIN_CLICK_INTERVAL;

        public abstract void click(View v);

        /**
         * Each NoDoubleClick instance keeps its own time, so buttons that share one instance share
         * one interval.
         */
        @Override
        public void onClick(View v) {
            // elapsedRealtime is used because it only moves forward, unlike wall-clock time, which
            // can be changed.
            long now = SystemClock.elapsedRealtime();
            // For example, with clicks at 5000 and 5600 ms the second is dropped and lastClickTime
            // stays 5000, so a click at 6000 passes.
            if (now - lastClickTime >= MIN_CLICK_INTERVAL) {
                lastClickTime = now;
                click(v);
            }
        }
    }
}
