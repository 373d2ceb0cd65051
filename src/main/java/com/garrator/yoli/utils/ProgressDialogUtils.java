/*
 * Keeps at most one shared loading dialog in a static field: show does nothing while it is
 * visible, and dismiss closes it and forgets it.
 */
package com.garrator.yoli.utils;

import android.content.Context;

import com.garrator.yoli.dialog.ProgressDialog;

public class ProgressDialogUtils {

    private static ProgressDialog progressDialog;

    public static void show(Context context) {
        // A dialog that was closed some other way counts as not showing, so a new one replaces the
        // reference.
        if (isShowing()) return;
        progressDialog = ProgressDialog.LoadingDialogFactory.create(context);
        progressDialog.show();
    }

    private static boolean isShowing() {
        if (progressDialog == null) return false;
        return progressDialog.isShowing();
    }

    public static void dismiss() {
        if (progressDialog == null) return;
        progressDialog.dismiss();
        // Clearing the field lets the next show build a fresh dialog with the current context and
        // releases the old one.
        progressDialog = null;
    }
}
