/*
 * A display transformation for text fields, built from two parallel 26-letter tables.
 */
package com.obratix.android.utils;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows the field's text with A-Z in lower case; the text itself is left as typed.
 */
public class ObraTixTransformationMethod extends ReplacementTransformationMethod {

    private static final char[] UPPER = new char[26];
    private static final char[] LOWER = new char[26];

    static {
        // Index i pairs UPPER[i] with LOWER[i], and each original char is shown as the replacement
        // at the same index, so both tables must keep this order and length. Letters outside ASCII
        // A-Z are shown unchanged.
        for (int i = 0; i < 26; i++) {
            UPPER[i] = (char) ('A' + i);
            LOWER[i] = (char) ('a' + i);
        }
    }

    @Override
    protected char[] getOriginal() {
        return UPPER;
    }

    @Override
    protected char[] getReplacement() {
        return LOWER;
    }
}
