package com.garrator.yoli.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.ui.MainActivity;
import com.garrator.yoli.utils.CommonUtils;

/**
 * Registered by MainActivity for CONNECTIVITY_ACTION: shows its "no network" bar while there is no
 * connection and hides it again when one is back.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) return;
        MainActivity activity = YoliApplication.mainActivity;
        if (activity == null) return;
        if (CommonUtils.isNetworkAvailable(context)) {
            activity.hideNetworkStatus();
        } else {
            activity.showNetworkStatus();
        }
    }
}
