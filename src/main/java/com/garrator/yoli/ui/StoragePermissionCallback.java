package com.garrator.yoli.ui;

import com.blankj.utilcode.util.q0;
import com.c.a.http.OkHttpHelper;
import com.garrator.yoli.utils.ProgressDialogUtils;

class StoragePermissionCallback implements q0.e_2 {
    final UpdateDialogListener listener;

    StoragePermissionCallback(UpdateDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void a() {
        ProgressDialogUtils.show(listener.activity);
        OkHttpHelper httpManager = OkHttpHelper.getInstance();
        httpManager.downloadApk(listener.activity, listener.bean.getUrl(), new UpdateDownloadCallback(this));
    }

    @Override
    public void b() {
        ProgressDialogUtils.dismiss();
    }
}
