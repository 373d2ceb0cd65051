/*
 * Screen that sends the phone's current Wi-Fi SSID, BSSID and a typed password to nearby devices
 * through an EsptouchTask, run inside a background AsyncTask. refreshWifiState walks the
 * permission, location and connection checks in that order, requests the permission when it is
 * missing, and updates the hint text. refreshUi calls it whenever the observed network state
 * changes and after the permission is granted, and it cancels a running task if Wi-Fi drops. The
 * quick-config button re-checks state, refuses a disconnected or 5 GHz link, and startConfig packs
 * five byte arrays for WifiConfigTask. On success the screen posts an ExitEvent, shows a toast and
 * closes; a first-run tip dialog is remembered in Hawk storage.
 */
package com.garrator.yoli.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.espressif.iot.esptouch.util.ByteUtil;
import com.espressif.iot.esptouch.util.EspNetUtil;
import com.orhanobut.hawk.Hawk;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.event.ExitEvent;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.ProgressDialogUtils;
import com.garrator.yoli.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WifiConfigActivity extends WifiBaseActivity {
    public static final String TAG = WifiConfigActivity.class.getCanonicalName();

    /**
     * Holds the activity only through a weak reference, so a long configuration run does not keep
     * a closed screen alive. lock guards touchTask, which is created on the worker thread and
     * interrupted from dialog callbacks and cancelConfig on the UI thread.
     */
    private static class WifiConfigTask extends AsyncTask<byte[], IEsptouchResult, List<IEsptouchResult>> {
        private final Object lock = new Object();
        private WeakReference<WifiConfigActivity> activityRef;
        private ProgressDialog progressDialog;
        private AlertDialog resultDialog;
        private IEsptouchTask touchTask;

        WifiConfigTask(WifiConfigActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            Activity activity = activityRef.get();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.configuring_message));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    synchronized (lock) {
                        if (touchTask != null) {
                            touchTask.interrupt();
                        }
                    }
                }
            });
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getText(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            synchronized (lock) {
                                if (touchTask != null) {
                                    touchTask.interrupt();
                                }
                            }
                        }
                    });

            progressDialog.show();
        }

        /**
         * Marks the AsyncTask cancelled, closes the shared ProgressDialogUtils dialog and this
         * task's own progress and result dialogs, then interrupts the EsptouchTask. Because cancel
         * comes first, a doInBackground that has not yet taken lock returns null without ever
         * creating the EsptouchTask.
         */
        void cancelConfig() {
            cancel(true);
            ProgressDialogUtils.dismiss();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (resultDialog != null) {
                resultDialog.dismiss();
            }
            synchronized (lock) {
                if (touchTask != null) {
                    touchTask.interrupt();
                }
            }
        }

        @Override
        protected void onProgressUpdate(IEsptouchResult... values) {
            Context context = activityRef.get();
            if (context != null) {
                IEsptouchResult result = values[0];
                Log.i(TAG, "EspTouchResult: " + result);
                String text = result.getBssid() + " is connected to the wifi";
                ToastUtils.showCenteredToast(context, text);
            }
        }

        /**
         * Runs on a worker thread. The order of params is fixed by startConfig: SSID, BSSID,
         * password, device count as decimal text, and a one-byte flag.
         */
        @Override
        protected List<IEsptouchResult> doInBackground(byte[]... params) {
            Activity activity = activityRef.get();
            int taskResultCount;
            // Checking cancellation and creating touchTask under lock means a concurrent cancel
            // either sees the new task and interrupts it, or runs first and makes this return
            // null. The blocking executeForResults stays outside the lock, so cancel callers are
            // not held up.
            synchronized (lock) {
                if (isCancelled()) {
                    return null;
                }
                byte[] apSSID = params[0];
                byte[] apBssid = params[1];
                byte[] apPassword = params[2];
                byte[] deviceCountData = params[3];
                byte[] passwordData = params[4];
                // An empty count becomes -1; otherwise the text is parsed, so the "1" sent by
                // startConfig asks for 1 result.
                taskResultCount = deviceCountData.length == 0 ? -1 : Integer.parseInt(new String(deviceCountData));
                Context context = activity.getApplicationContext();
                touchTask = new EsptouchTask(apSSID, apBssid, apPassword, context);
                // Broadcast mode is switched on only when the flag's first byte equals 1.
                touchTask.setPackageBroadcast(passwordData[0] == 1);
                touchTask.setEsptouchListener(new IEsptouchListener() {
                    @Override
                    public void onEsptouchResultAdded(IEsptouchResult result) {
                    }
                });

            }
            return touchTask.executeForResults(taskResultCount);
        }

        /**
         * Back on the UI thread, it clears the activity's configTask so a later start does not try
         * to cancel a finished run, then closes the progress dialog. A null list shows the port
         * failure message, a cancelled first result ends without a message, and a failed first
         * result shows the generic failure. Otherwise the run counts as a success.
         */
        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {
            WifiConfigActivity activity = activityRef.get();
            activity.configTask = null;
            progressDialog.dismiss();

            if (result == null) {
                resultDialog = new AlertDialog.Builder(activity)
                        .setMessage(R.string.configure_result_failed_port)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                resultDialog.setCanceledOnTouchOutside(false);
                return;
            }

            // Only the first result decides among the cancelled, failed and succeeded paths.
            IEsptouchResult firstResult = result.get(0);

            if (firstResult.isCancelled()) {
                return;
            }

            if (!firstResult.isSuc()) {
                resultDialog = new AlertDialog.Builder(activity)
                        .setMessage(R.string.configure_result_failed)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                resultDialog.setCanceledOnTouchOutside(false);
                return;
            }

            ArrayList<CharSequence> resultMsgList = new ArrayList<>(result.size());
            for (IEsptouchResult touchResult : result) {
                String message = activity.getString(R.string.configure_result_success_item,
                        touchResult.getBssid(), touchResult.getInetAddress().getHostAddress());
                resultMsgList.add(message);
            }
            CharSequence[] items = new CharSequence[resultMsgList.size()];
            // The first device's BSSID is what gets passed to onConfigureSucceeded, whose toast
            // uses wifiState.ssid.
            final String packageNetName = firstResult.getBssid();
            if (activity != null) {
                activity.onConfigureSucceeded(packageNetName);
            }

        }

    }

    /**
     * onRequestPermissionsResult handles only this request code itself and passes any other code
     * to the superclass.
     */
    private final static int PERMISSION_REQUEST_CODE = 1;

    ImageView passwordToggle;

    EditText passwordInput;

    TextView ssidText;

    TextView hintText;

    private WifiConfigTask configTask;

    /**
     * Toggled by the eye icon; false, the default, keeps the password masked.
     */
    boolean passwordVisible;

    /**
     * Last result of refreshWifiState, read by startConfig and onConfigureSucceeded; it stays null
     * until the first refresh.
     */
    WifiStatus wifiState;

    /**
     * Posts an ExitEvent through the CommonUtils singleton before finishing, and the toast names
     * the SSID taken from wifiState.
     */
    private void onConfigureSucceeded(String ssid) {
        CommonUtils.getInstance().post(new ExitEvent());
        ToastUtils.showCenteredToast(this, getString(R.string.configure_result_success) + wifiState.ssid);
        finish();
    }

    /**
     * Each stage replaces wifiState with a new object, so flags proved by earlier stages are
     * copied forward by hand. A missing permission triggers the system request and returns early,
     * and the answer comes back through onRequestPermissionsResult. When location is off, the
     * method returns before the hint is touched and ssid stays null.
     */
    private WifiStatus refreshWifiState() {
        wifiState = getPermissionState();

        if (!wifiState.permissionGranted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
            }
            return wifiState;
        }

        wifiState = getLocationState();
        wifiState.permissionGranted = true;
        if (wifiState.locationOff) {
            return wifiState;
        }

        wifiState = getWifiConnectionState();
        wifiState.permissionGranted = true;
        wifiState.locationOff = false;
        if (wifiState.wifiConnected) {
            if (wifiState.is5GHz) {
                hintText.setText(getString(R.string.wifi_5g_message));
            } else {
                hintText.setText(getString(R.string.wifi_hint));
            }
        } else {
            hintText.setText(getString(R.string.message_wifi_connection));
        }

        return wifiState;
    }

    private void startConfig() {
        if (wifiState == null) {
            return;
        }
        if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            ToastUtils.showCenteredToast(this, getString(R.string.pwd_hint));
            return;
        }

        // Prefers the encoded SSID bytes from the connection check and falls back to converting
        // the SSID string.
        byte[] ssidBytes = (wifiState.ssidBytes != null) ? wifiState.ssidBytes : ByteUtil.getBytesByString(wifiState.ssid);
        CharSequence passwordStr = passwordInput.getText();
        byte[] password = passwordStr == null ? null : ByteUtil.getBytesByString(passwordStr.toString());
        byte[] bssidBytes = EspNetUtil.parseBssid2bytes(wifiState.bssid);

        //数量
        byte[] deviceCount = "1".toString().getBytes();
        // Fifth parameter; doInBackground turns on broadcast mode when its first byte is 1.
        byte[] isSsidHiddenBytes = new byte[]{(byte) (true ? 1 : 0)};

        // Only one configuration runs at a time: an earlier task is cancelled and its dialogs
        // closed before the new one starts.
        if (configTask != null) {
            configTask.cancelConfig();
        }

        configTask = new WifiConfigTask(this);
        configTask.execute(ssidBytes, bssidBytes, password, deviceCount, isSsidHiddenBytes);


    }

    private void observeNetworkChanges() {
        // Passes this activity as the owner; each reported change re-runs refreshUi, and the
        // string value itself is not used.
        YoliApplication.getInstance().observeNetworkState(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                refreshUi();
            }
        });
    }

    private void bindViews() {
        passwordToggle = findViewById(R.id.iv_pwd_visibility);
        passwordInput = findViewById(R.id.et_pwd);
        ssidText = findViewById(R.id.tv_wifi_ssid);
        hintText = findViewById(R.id.tv_wifi_hint);

        // These clicks reach BaseActivity.onClick, which forwards them to handleClick below.
        passwordToggle.setOnClickListener(this);
        findViewById(R.id.tv_skip).setOnClickListener(this);
        findViewById(R.id.tv_quick_config).setOnClickListener(this);
        findViewById(R.id.tv_tips).setOnClickListener(this);
    }

    private void refreshUi() {
        // The local holds the same object that refreshWifiState just stored in the field. If Wi-Fi
        // is lost while a configuration runs, the run is cancelled and a dialog explains why.
        WifiStatus wifiState = refreshWifiState();
        ssidText.setText(wifiState.ssid);
        if (wifiState.wifiConnected) {
            if (wifiState.is5GHz) {
                hintText.setText(getString(R.string.wifi_5g_message));
            }
        } else {
            if (configTask != null) {
                configTask.cancelConfig();
                configTask = null;
                new AlertDialog.Builder(this).setMessage(R.string.configure_wifi_change_message)
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
            hintText.setText(getString(R.string.message_wifi_connection));
        }
    }

    private void showTipDialog() {
        final MaterialDialog tipDialog = new MaterialDialog.Builder(WifiConfigActivity.this)
                .customView(R.layout.dialog_wifi_tip, false)
                .canceledOnTouchOutside(false)
                .show();

        // The confirm view is looked up inside the dialog's custom layout; outside taps do not
        // close the dialog.
        View confirmTv = tipDialog.findViewById(R.id.confirm_tv);
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
    }

    // -------------------------------- lifecycle callback methods ---------

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_config);
        bindViews();
        observeNetworkChanges();
        // The stored flag defaults to true and is set to false after the first showing, so the tip
        // appears by itself only once.
        Boolean enabled = Hawk.get("WIFI_CONFIG_FIRST", true);
        if (enabled) {
            showTipDialog();
            Hawk.put("WIFI_CONFIG_FIRST", false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result array, which happens when the request is interrupted, counts as a
            // denial. A denial shows a non-cancelable dialog whose OK button closes the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                refreshUi();
            } else {
                new AlertDialog.Builder(this).setTitle(R.string.location_permission_title)
                        .setMessage(R.string.location_permission_message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // --------------------------------------- button callback methods ---------

    @Override
    void handleClick(View v) {
        // Dispatches on the id of the four views registered in bindViews.
        switch (v.getId()) {
            case R.id.iv_pwd_visibility:
                // Switching the transformation method resets the cursor, so the selection is moved
                // back to the end of the text.
                passwordVisible = !passwordVisible;
                passwordToggle.setImageResource(passwordVisible ? R.drawable.icon_pwd_visible : R.drawable.icon_pwd_invisible);
                passwordInput.setTransformationMethod(passwordVisible ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                passwordInput.setSelection(passwordInput.getText().length());
                break;

            case R.id.tv_skip:
                finish();
                break;

            case R.id.tv_quick_config:
                // Re-checks the state at tap time instead of trusting the last refresh. A
                // disconnected or 5 GHz link does nothing here, because refreshWifiState has
                // already set a hint explaining why.
                WifiStatus wifiState = refreshWifiState();
                if (!wifiState.wifiConnected || wifiState.is5GHz) {
                    return;
                }
                startConfig();
                break;

            case R.id.tv_tips:
                showTipDialog();
                break;
        }
    }
}
