/*
 * Confirm handler for the prompt built in showNoDeviceDialog: confirming opens an
 * EarlyWarningDialog whose choice goes to a ContactPickListener holding this listener, and through
 * it the activity and alarm type; cancelling does nothing.
 */
package com.garrator.yoli.ui;

import com.garrator.yoli.dialog.CommonDialog;
import com.garrator.yoli.dialog.EarlyWarningDialog;

class NoDeviceDialogListener implements CommonDialog.CommonDialogListener {
    final EarlyWarningSettingActivity activity;
    final String type;

    NoDeviceDialogListener(EarlyWarningSettingActivity activity, String type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onConfirm() {
        EarlyWarningDialog warningDialog = new EarlyWarningDialog(activity, null);
        warningDialog.setListener(new ContactPickListener(this));
        warningDialog.show();
    }

    @Override
    public void cancel() {

    }
}
