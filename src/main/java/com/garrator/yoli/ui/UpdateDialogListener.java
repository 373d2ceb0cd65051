/*
 * Reacts to the update prompt: confirming requests the STORAGE permission group and passes itself
 * to StoragePermissionCallback, which reads the activity and download bean kept here; cancelling
 * does nothing.
 */
package com.garrator.yoli.ui;

import com.blankj.utilcode.util.PermissionUtils;
import com.garrator.yoli.bean.DownloadBean;
import com.garrator.yoli.dialog.CommonDialog;

class UpdateDialogListener implements CommonDialog.CommonDialogListener {
    final VersionActivity activity;
    final DownloadBean bean;

    UpdateDialogListener(VersionActivity activity, DownloadBean bean) {
        this.activity = activity;
        this.bean = bean;
    }

    @Override
    public void onConfirm() {
        PermissionUtils.permission("STORAGE")
                .callback(new StoragePermissionCallback(this))
                .request();
    }

    @Override
    public void cancel() {

    }
}
