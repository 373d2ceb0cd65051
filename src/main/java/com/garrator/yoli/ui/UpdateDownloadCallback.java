/*
 * Closes the progress dialog as the APK download starts, fails or succeeds, and on success
 * installs the APK using the activity reached through the permission callback and its dialog
 * listener; progress updates are ignored.
 */
package com.garrator.yoli.ui;

import com.common.network.http.OkHttpHelper;
import com.garrator.yoli.utils.ProgressDialogUtils;

import java.io.File;

class UpdateDownloadCallback implements OkHttpHelper.DownloadListener {
    final StoragePermissionCallback callback;

    UpdateDownloadCallback(StoragePermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {
        ProgressDialogUtils.dismiss();
    }

    @Override
    public void onSuccess(File response) {
        ProgressDialogUtils.dismiss();
        OkHttpHelper.installApk(callback.listener.activity);
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onError() {
        ProgressDialogUtils.dismiss();
    }
}
