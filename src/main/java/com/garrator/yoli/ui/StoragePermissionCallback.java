/*
 * Handles the storage permission answer for an app update: when granted it shows a progress dialog
 * and downloads the APK from the bean's URL, passing results to UpdateDownloadCallback; when
 * denied it dismisses the dialog.
 */
package com.garrator.yoli.ui;

import com.blankj.utilcode.util.PermissionUtils;
import com.common.network.http.OkHttpHelper;
import com.garrator.yoli.utils.ProgressDialogUtils;

class StoragePermissionCallback implements PermissionUtils.SimpleCallback {
    final UpdateDialogListener listener;

    StoragePermissionCallback(UpdateDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGranted() {
        ProgressDialogUtils.show(listener.activity);
        OkHttpHelper httpManager = OkHttpHelper.getInstance();
        httpManager.downloadApk(listener.activity, listener.bean.getUrl(), new UpdateDownloadCallback(this));
    }

    @Override
    public void onDenied() {
        ProgressDialogUtils.dismiss();
    }
}
