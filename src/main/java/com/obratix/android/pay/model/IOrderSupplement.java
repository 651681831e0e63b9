/*
 * Single-method contract for settling orders left from an earlier run, given a context.
 */
package com.obratix.android.pay.model;

import android.content.Context;

/**
 * Resumes orders left unsettled by an earlier run; ObraTix loads the implementation by name.
 */
public interface IOrderSupplement {
    void orderSupplement(Context context);
}
