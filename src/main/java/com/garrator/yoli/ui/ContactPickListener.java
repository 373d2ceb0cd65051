/*
 * When the contact dialog confirms, stores the name and number as the activity's contact so a
 * failed add can be retried, then adds that contact for the alarm type held by the
 * NoDeviceDialogListener; delete and cancel do nothing.
 */
package com.garrator.yoli.ui;

import com.garrator.yoli.bean.WarningBean;
import com.garrator.yoli.dialog.EarlyWarningDialog;

class ContactPickListener implements EarlyWarningDialog.EarlyWarningListener {
    final NoDeviceDialogListener dialogListener;

    ContactPickListener(NoDeviceDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onDelete() {

    }

    @Override
    public void onConfirm(String username, String number) {
        dialogListener.activity.contact = new WarningBean();
        dialogListener.activity.contact.setUsername(username);
        dialogListener.activity.contact.setMobile(number);
        dialogListener.activity.addNotice(username, number, dialogListener.type);
    }

    @Override
    public void cancel() {

    }
}
