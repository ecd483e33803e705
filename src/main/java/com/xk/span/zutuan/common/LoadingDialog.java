/*
 * Wraps one ProgressDialog built with a fixed message, which can be shown and closed again.
 */
package com.xk.span.zutuan.common;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with a message, shown while a list loads.
 */
public class LoadingDialog {
    private final ProgressDialog mDialog;

    public LoadingDialog(Context context, String message) {
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(message);
    }

    public void show() {
        mDialog.show();
    }

    public void close() {
        // Closing a dialog that isn't showing does nothing, so close is harmless before show or
        // when called twice.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
