/*
 * Drives the sensor screens end to end under Robolectric: binding by scan, My device details,
 * firmware update and unbinding, the monitoring range and sleep window editors, and Wi-Fi setup by
 * SmartConfig and by BLE. Each test signs in through Stands, mostly via myDevice, which also opens
 * My device. It taps views and waits with Stands.until for asynchronous results. Server state
 * comes from YoliServer and the sensor's answers from devices registered with BleManager and
 * EsptouchTask. Because this state outlives a test, out() resets it before and after each test,
 * and ExitEvents posted while the test object is registered on CommonUtils are collected in
 * events.
 */
package com.garrator.yoli;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.espressif.iot.esptouch.EsptouchTask;
import com.garrator.yoli.event.ExitEvent;
import com.garrator.yoli.event.FlagHolder;
import com.garrator.yoli.server.YoliServer;
import com.garrator.yoli.ui.BleConfigActivity;
import com.garrator.yoli.ui.ChangeSleepRangeActivity;
import com.garrator.yoli.ui.MainActivity;
import com.garrator.yoli.ui.MonitoringRangeSettingActivity;
import com.garrator.yoli.ui.MyDeviceActivity;
import com.garrator.yoli.ui.WifiConfigActivity;
import com.garrator.yoli.ui.ZxingActivity;
import com.garrator.yoli.ui.fragment.HomeFragment;
import com.garrator.yoli.ui.fragment.MineFragment;
import com.garrator.yoli.ui.view.timepicker.HourMinutePicker2;
import com.garrator.yoli.ui.view.timepicker.WheelView2;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.PrefsUtils;
import com.garrator.yoli.utils.ProgressDialogUtils;
import com.garrator.yoli.utils.TabFactory;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Binding and setting up the sensor. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * Filled by onEvent only while this object is registered, which the two successful Wi-Fi tests
     * do; JUnit makes a new instance per test, so it starts empty each time.
     */
    private final List<Object> events = new ArrayList<>();

    @BeforeClass
    public static void stands() throws Exception {
        // Class-wide setup, run once before any screen is opened.
        Stands.up();
    }

    /**
     * Runs both before and after every test, so a test starts clean even when the previous one
     * failed before cleaning up; the isRegistered check makes unregistering a no-op for tests that
     * never registered.
     */
    @Before
    @After
    public void out() {
        if (CommonUtils.getInstance().isRegistered(this)) CommonUtils.getInstance().unregister(this);
        // Drops the BLE and SmartConfig devices added by earlier tests, so a device from one test
        // never answers in the next.
        BleManager.getInstance().removeStandInDevices();
        EsptouchTask.clearStandInDevices();
        signOut();
    }

    /**
     * Signs out as Settings does: the session is cleared and FlagHolder closes the open screens and drops the cached
     * tabs. The app's static state outlives the screens between tests: the tabs and the one progress dialog are
     * dropped here too, in case no screen was left open to do it.
     */
    static void signOut() {
        YoliApplication.getInstance().logout();
        CommonUtils.getInstance().post(new FlagHolder());
        // Idling 50 ms gives the posted FlagHolder time to be handled before the tabs are cleared.
        Stands.idleFor(50);
        TabFactory.clearTabs();
        try {
            ProgressDialogUtils.dismiss();
        } catch (IllegalStateException e) {
            // a dialog left showing by an earlier test, whose window is gone: it counts as dismissed now
        }
    }

    /**
     * Receives ExitEvent posts while registered; the Wi-Fi tests expect exactly one after a
     * successful setup.
     */
    public void onEvent(ExitEvent event) {
        events.add(event);
    }

    // ---------------------------------------------------------------- jobs

    /** Home's "bind" prompt opens the scanner; the scanned text's barcode is bound and the main screen opens. */
    @Test
    public void bindsTheScannedSensor() {
        // A null barcode signs in without a sensor, so Home shows the bind prompt.
        MainActivity main = Stands.signIn("13900000501", "secret501", null).get();
        View home = Stands.fragment(main, HomeFragment.class).getView();
        // The click goes to the parent row: performClick returns true only when a click listener
        // ran, so the assert checks that the row is what handles the tap.
        assertTrue(((View) home.findViewById(R.id.binding_tv).getParent()).performClick());
        ZxingActivity scanner = Stands.next(main, ZxingActivity.class).get();

        // A URL-shaped scan: only its barCode query value is bound, as the stored barcode below
        // shows.
        assertTrue(scanner.deliverScanResult("https://www.vendor.example/device?barCode=01YL20240501"));
        Stands.until("the main screen", () -> shadowOf(scanner).peekNextStartedActivity() != null);
        Intent next = shadowOf(scanner).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // 0.49 and 2.03 m are the default range, the same pair the default button restores in
        // monitoringRangeRules; the minimum reaches MainActivity as min_instance and both values
        // appear in the toast.
        assertEquals(0.49f, next.getFloatExtra("min_instance", 0), 0.001f);
        assertEquals(text(R.string.current_device_range, 0.49f, 2.03f), Stands.toast());
        assertEquals("01YL20240501", PrefsUtils.getString("barCode", null));
        // The server hands back a non-empty device id, which must match the copy stored in prefs
        // under DEVICE_ID.
        String deviceId = YoliApplication.getInstance().getAccount().getDeviceId();
        assertFalse(deviceId.isEmpty());
        assertEquals(deviceId, PrefsUtils.getString(PrefsUtils.DEVICE_ID, null));
    }

    /** My device shows the sensor, sends a newer firmware, and unbinds it. */
    @Test
    public void myDeviceShowsUpdatesAndUnbinds() {
        // A barcode starting "01" keeps the Wi-Fi row visible; myDeviceRules checks that "02"
        // hides it.
        ActivityController<MyDeviceActivity> screen = myDevice("13900000502", "01YL20240502");
        MyDeviceActivity device = screen.get();
        assertEquals("YL-S1", text(device, R.id.tv_communication));
        assertEquals("1.0.3", text(device, R.id.tv_firmware_version));
        assertEquals("21:00~09:00", text(device, R.id.tv_sleep_range));
        assertEquals(View.VISIBLE, device.findViewById(R.id.tv_wifi_config).getVisibility());

        // Publishing 1.0.4, above the shown 1.0.3, makes the update dialog appear; the finally
        // block puts 1.0.3 back so later tests see no newer firmware, even when an assertion
        // fails.
        YoliServer.publishRelease("device", "1.0.4", "Steadier breathing detection.", 0);
        try {
            Stands.click(device.getWindow().getDecorView(), R.id.tv_update);
            // Waiting for a showing dialog that contains version_number keeps an earlier dialog
            // from being taken for the update dialog.
            Stands.until("the update dialog", () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.version_number) != null);
            dialogClick(R.id.tvBtnRight);
            // This toast is compared with a literal string rather than a resource.
            Stands.until("the update sent", () -> "发送成功".equals(Stands.toast()));
            // Pausing and resuming makes the screen reload its details, which now report 1.0.4.
            screen.pause().resume();
            Stands.until("the new firmware", () -> "1.0.4".equals(text(device, R.id.tv_firmware_version)));
        } finally {
            YoliServer.publishRelease("device", "1.0.3", "Current sensor firmware.", 0);
        }

        Stands.click(device.getWindow().getDecorView(), R.id.tv_unbind_device);
        assertEquals(text(R.string.unbind_device_question),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sub_title)).getText().toString());
        dialogClick(R.id.tvBtnRight);
        Stands.until("unbound", () -> device.findViewById(R.id.l_empty).getVisibility() == View.VISIBLE);
        assertEquals(text(R.string.unbind_success), Stands.toast());
        // Unbinding leaves an empty string, not null, both in the account and in prefs.
        assertEquals("", YoliApplication.getInstance().getAccount().getDeviceId());
        assertEquals("", PrefsUtils.getString(PrefsUtils.DEVICE_ID, null));
    }

    /** The range screen: both thumbs dragged to the ends, confirmed, saved and shown on My device. */
    @Test
    public void savesTheMonitoringRange() {
        ActivityController<MyDeviceActivity> screen = myDevice("13900000503", "01YL20240503");
        MyDeviceActivity device = screen.get();
        Stands.click(device.getWindow().getDecorView(), R.id.tv_modify_monitoring_range);
        MonitoringRangeSettingActivity range = Stands.next(device, MonitoringRangeSettingActivity.class).get();
        View root = range.getWindow().getDecorView();
        // the stored range arrives before the thumbs move: the defaults shown before it say the same
        Stands.quiet();

        // The first drag presses and releases at x 0, taking the lower thumb to the left end; the
        // second presses at the right edge and stays there, taking the upper thumb to the right
        // end.
        View bar = range.findViewById(R.id.range_seek_bar);
        drag(bar, 0, 0);
        drag(bar, bar.getWidth(), bar.getWidth());
        Stands.click(root, R.id.tv_modify_range);
        dialogClick(R.id.tvBtnRight);
        Stands.until("saved", range::isFinishing);
        // The bar's ends are 0.39 and 2.13 m, 0.1 m beyond each side of the 0.49 to 2.03 default.
        assertEquals(0.39f, shadowOf(range).getResultIntent().getFloatExtra("min", 0), 0.001f);
        assertEquals(2.13f, shadowOf(range).getResultIntent().getFloatExtra("max", 0), 0.001f);

        // Resuming My device reloads the range, which is then shown through the formatted resource
        // string.
        screen.pause().resume();
        Stands.until("the new range", () -> text(device, R.id.tv_monitoring_range)
                .equals(device.getString(R.string.monitoring_range_setting_current_range, 0.39f, 2.13f)));
    }

    /** The sleep window: a new start and a new end picked and saved; the window is returned to My device. */
    @Test
    public void savesTheSleepWindow() {
        ActivityController<MyDeviceActivity> screen = myDevice("13900000504", "01YL20240504");
        MyDeviceActivity device = screen.get();
        Stands.click(device.getWindow().getDecorView(), R.id.tv_modify_sleep_range);
        ChangeSleepRangeActivity window = Stands.next(device, ChangeSleepRangeActivity.class).get();
        // Waiting for the stored 21:00 first keeps the loaded window from overwriting the picks
        // made below.
        Stands.until("the stored window", () -> "21:00".equals(text(window, R.id.tv_start_range)));

        // The start wheel begins at hour 16, so 22 is item 6; the end wheel begins at 0, so 7 is
        // item 7.
        pick(window, R.id.tv_modify_start_range, 22, 30);
        Stands.until("the new start", () -> "22:30".equals(text(window, R.id.tv_start_range)));
        pick(window, R.id.tv_modify_end_range, 7, 15);
        Stands.until("the new end", () -> "07:15".equals(text(window, R.id.tv_end_range)));

        // Going back sets the result intent; only startTime is read from it here, and the end is
        // checked on My device.
        Stands.click(window.getWindow().getDecorView(), R.id.back_text_view);
        assertEquals("22:30", shadowOf(window).getResultIntent().getStringExtra("startTime"));
        screen.pause().resume();
        Stands.until("the new window", () -> "22:30~07:15".equals(text(device, R.id.tv_sleep_range)));
    }

    /** SmartConfig: the phone's 2.4 GHz network and the typed password reach the sensor, which joins. */
    @Test
    public void setsUpWifiBySmartConfig() throws Exception {
        // A sensor registered with EsptouchTask at the loopback address; unlike the one in
        // smartConfigRules, it does not override accept.
        EsptouchTask.StandInDevice sensor = new EsptouchTask.StandInDevice("18fe34a1b2c3", InetAddress.getByName("127.0.0.1"));
        EsptouchTask.addStandInDevice(sensor);
        CommonUtils.getInstance().register(this);
        // 2412 MHz is Wi-Fi channel 1 in the 2.4 GHz band.
        phoneOnWifi(2412);
        // With WIFI_CONFIG_FIRST true the screen opens a first-run dialog, which confirm_tv
        // dismisses below.
        Hawk.put("WIFI_CONFIG_FIRST", true);

        MyDeviceActivity device = myDevice("13900000505", "01YL20240505").get();
        Stands.click(device.getWindow().getDecorView(), R.id.tv_wifi_config);
        WifiConfigActivity wifi = Stands.next(device, WifiConfigActivity.class).get();
        dialogClick(R.id.confirm_tv);
        // The broadcast makes the screen read the connection info set by phoneOnWifi, so the SSID
        // view fills in.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        Stands.until("the network shown", () -> "HomeNet".equals(text(wifi, R.id.tv_wifi_ssid)));
        assertEquals(wifi.getString(R.string.wifi_hint), text(wifi, R.id.tv_wifi_hint));

        Stands.type(wifi.getWindow().getDecorView(), R.id.et_pwd, "home-pass-1");
        Stands.click(wifi.getWindow().getDecorView(), R.id.tv_quick_config);
        Stands.until("configured", wifi::isFinishing);
        // The sensor keeps the bytes it received; both password and SSID arrive as UTF-8, the SSID
        // without the quotes WifiInfo adds.
        assertEquals("home-pass-1", new String(sensor.getLastPassword(), StandardCharsets.UTF_8));
        assertEquals("HomeNet", new String(sensor.getLastSsid(), StandardCharsets.UTF_8));
        // Exactly one ExitEvent follows a successful setup.
        assertEquals(1, events.size());
    }

    /** BLE: the sensor is found by its MAC, gets the $CCNET command with its checksum and answers SUCCESSFUL. */
    @Test
    public void setsUpWifiOverBle() {
        List<String> written = new ArrayList<>();
        // A barcode starting "0102" makes tv_wifi_config open the BLE setup screen, whose
        // deviceMac openBle reads.
        MyDeviceActivity device = myDevice("13900000506", "0102YL20240506").get();
        CommonUtils.getInstance().register(this);
        BleConfigActivity ble = openBle(device, written, "home-pass-2");

        Stands.type(ble.getWindow().getDecorView(), R.id.tv_wifi_ssid, "HomeNet");
        Stands.type(ble.getWindow().getDecorView(), R.id.et_pwd, "home-pass-2");
        Stands.click(ble.getWindow().getDecorView(), R.id.tv_quick_config);
        // Advancing the clock 600 ms lets the delayed write and the sensor's answer happen.
        runFor(600);
        assertEquals(1, written.size());
        // The written string ends in '*'; the checksum byte after it was already verified by the
        // handler in openBle.
        assertTrue(written.get(0).startsWith("$CCNET,AT+CWJAP_DEF=\"HomeNet\",\"home-pass-2\"*"));
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(ble.getString(R.string.configure_ble_success), dialogText(done));
        assertEquals(1, events.size());
        ((MaterialDialog) done).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(ble.isFinishing());
    }

    // ---------------------------------------------------------------- rules and error paths

    /** An empty scan is refused and scanning goes on; a bare barcode is bound whole; another's sensor is refused. */
    @Test
    public void scanRules() {
        // Another user already owns barcode 01YL20240510, so the signed-in user's scan of it is
        // refused.
        YoliServer.seedUser("13900000510", "secret510", "01YL20240510");
        MainActivity main = Stands.signIn("13900000511", "secret511", null).get();
        View home = Stands.fragment(main, HomeFragment.class).getView();
        assertTrue(((View) home.findViewById(R.id.binding_tv).getParent()).performClick());
        ZxingActivity scanner = Stands.next(main, ZxingActivity.class).get();

        // An empty scan is still consumed (true), shows scan_failed and leaves the scanner open
        // for the next scan.
        assertTrue(scanner.deliverScanResult(""));
        assertEquals(text(R.string.scan_failed), Stands.toast());
        assertTrue("scanning again", scanner.deliverScanResult("01YL20240510"));
        Stands.until("refused", scanner::isFinishing);
        // A refusal closes the scanner without binding; TextUtils.isEmpty accepts either a null or
        // an empty id.
        assertTrue(TextUtils.isEmpty(YoliApplication.getInstance().getAccount().getDeviceId()));

        assertTrue(((View) home.findViewById(R.id.binding_tv).getParent()).performClick());
        ZxingActivity again = Stands.next(main, ZxingActivity.class).get();
        // A scan that is not a URL is bound whole, its "0102" prefix included.
        assertTrue(again.deliverScanResult("0102YL20240511"));
        Stands.until("bound", () -> "0102YL20240511".equals(PrefsUtils.getString("barCode", null)));
    }

    /** The Wi-Fi row: hidden for a barcode not starting "01"; no newer firmware means no dialog. */
    @Test
    public void myDeviceRules() {
        MyDeviceActivity device = myDevice("13900000512", "02YL20240512").get();
        // A barcode starting "02" hides the Wi-Fi row.
        assertEquals(View.GONE, device.findViewById(R.id.tv_wifi_config).getVisibility());
        Stands.click(device.getWindow().getDecorView(), R.id.tv_update);
        // With 1.0.3 published and 1.0.3 shown, the check ends in the no_update toast instead of a
        // dialog.
        Stands.until("checked", () -> text(R.string.no_update).equals(Stands.toast()));
    }

    /** The help popup opens and closes; "default" puts the bar back and saves 0.49-2.03 m. */
    @Test
    public void monitoringRangeRules() {
        MyDeviceActivity device = myDevice("13900000516", "01YL20240516").get();
        Stands.click(device.getWindow().getDecorView(), R.id.tv_modify_monitoring_range);
        MonitoringRangeSettingActivity range = Stands.next(device, MonitoringRangeSettingActivity.class).get();
        View root = range.getWindow().getDecorView();
        Stands.quiet();

        // The same help button toggles the popup: the first tap shows it and the second hides it.
        Stands.click(root, R.id.tv_using_help);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        Stands.click(root, R.id.tv_using_help);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // The lower thumb is moved off the default first, so the default button has something to
        // restore.
        drag(range.findViewById(R.id.range_seek_bar), 0, 0);
        Stands.click(root, R.id.tv_set_default_value);
        dialogClick(R.id.tvBtnRight);
        Stands.until("saved", range::isFinishing);
        assertEquals(0.49f, shadowOf(range).getResultIntent().getFloatExtra("min", 0), 0.001f);
        assertEquals(2.03f, shadowOf(range).getResultIntent().getFloatExtra("max", 0), 0.001f);
    }

    /** A window under 3 hours and an inverted one are refused before any request. */
    @Test
    public void sleepWindowRules() {
        MyDeviceActivity device = myDevice("13900000513", "01YL20240513").get();
        Stands.click(device.getWindow().getDecorView(), R.id.tv_modify_sleep_range);
        ChangeSleepRangeActivity window = Stands.next(device, ChangeSleepRangeActivity.class).get();
        Stands.until("the stored window", () -> "21:00".equals(text(window, R.id.tv_start_range)));

        // The end becomes 02:00, a 21:00 to 02:00 window of 5 hours, which is accepted.
        pick(window, R.id.tv_modify_end_range, 2, 0);
        Stands.until("the new end", () -> "02:00".equals(text(window, R.id.tv_end_range)));

        // Start 05:00 with end 02:00 inverts the window; it is refused with sleep_time_more. The
        // start wheel item is (5 − 16 + 24) % 24 = 13.
        pick(window, R.id.tv_modify_start_range, 5, 0);
        assertEquals(text(R.string.sleep_time_more), Stands.toast());
        // The 300 ms wait checks that nothing changes the start afterwards.
        Stands.idleFor(300);
        assertEquals("21:00", text(window, R.id.tv_start_range));

        // Clearing the toasts keeps the next check from passing on the first refusal's toast.
        ShadowToast.reset();
        // 23:30 to 02:00 is 2.5 hours, under the 3-hour minimum; the start wheel item is 7.
        pick(window, R.id.tv_modify_start_range, 23, 30);
        assertEquals(text(R.string.sleep_time_more), Stands.toast());
        Stands.idleFor(300);
        assertEquals("21:00", text(window, R.id.tv_start_range));
    }

    /** A 5 GHz network and an empty password start nothing; a sensor that does not join gives the failure dialog. */
    @Test
    public void smartConfigRules() throws Exception {
        // accept always returns false, so this sensor never joins and never counts as configured.
        EsptouchTask.StandInDevice sensor = new EsptouchTask.StandInDevice("18fe34a1b2c4", InetAddress.getByName("127.0.0.1")) {
            @Override
            public boolean accept(byte[] ssid, byte[] bssid, byte[] password) {
                return false;
            }
        };
        EsptouchTask.addStandInDevice(sensor);
        // 5180 MHz is channel 36 in the 5 GHz band; 2437 MHz below is channel 6 in the 2.4 GHz
        // band.
        phoneOnWifi(5180);
        // With WIFI_CONFIG_FIRST false no first-run dialog opens, unlike setsUpWifiBySmartConfig.
        Hawk.put("WIFI_CONFIG_FIRST", false);
        MyDeviceActivity device = myDevice("13900000514", "01YL20240514").get();
        Stands.click(device.getWindow().getDecorView(), R.id.tv_wifi_config);
        WifiConfigActivity wifi = Stands.next(device, WifiConfigActivity.class).get();
        View root = wifi.getWindow().getDecorView();

        Stands.type(root, R.id.et_pwd, "home-pass-3");
        Stands.click(root, R.id.tv_quick_config);
        assertEquals(wifi.getString(R.string.wifi_5g_message), text(wifi, R.id.tv_wifi_hint));
        Stands.idleFor(300);
        // A null last password means the sensor received nothing.
        assertNull(sensor.getLastPassword());

        phoneOnWifi(2437);
        Stands.type(root, R.id.et_pwd, "");
        Stands.click(root, R.id.tv_quick_config);
        // An empty password is refused with the pwd_hint toast before anything is sent.
        assertEquals(wifi.getString(R.string.pwd_hint), Stands.toast());
        assertNull(sensor.getLastPassword());

        Stands.type(root, R.id.et_pwd, "wrong-pass");
        Stands.click(root, R.id.tv_quick_config);
        // The SmartConfig failure is a platform AlertDialog, while the BLE results are
        // MaterialDialogs; dialogText reads both kinds.
        Stands.until("the failure", () -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && dialogText(ShadowDialog.getLatestDialog()).equals(wifi.getString(R.string.configure_result_failed)));
        assertFalse(wifi.isFinishing());
    }

    /** With location off nothing starts; without the location permission it is asked for, and a refusal closes the screen. */
    @Test
    public void wifiLocationRules() throws Exception {
        EsptouchTask.StandInDevice sensor = new EsptouchTask.StandInDevice("18fe34a1b2c5", InetAddress.getByName("127.0.0.1"));
        EsptouchTask.addStandInDevice(sensor);
        phoneOnWifi(2412);
        Context app = RuntimeEnvironment.getApplication();
        // Location is switched off before the screen opens, overriding the phoneOnWifi call just
        // above.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        Hawk.put("WIFI_CONFIG_FIRST", false);
        MyDeviceActivity device = myDevice("13900000517", "01YL20240517").get();
        Stands.click(device.getWindow().getDecorView(), R.id.tv_wifi_config);
        WifiConfigActivity wifi = Stands.next(device, WifiConfigActivity.class).get();
        View root = wifi.getWindow().getDecorView();

        Stands.type(root, R.id.et_pwd, "home-pass-4");
        Stands.click(root, R.id.tv_quick_config);
        Stands.idleFor(300);
        assertNull(sensor.getLastPassword());

        // Revokes the permission phoneOnWifi granted, so the next tap has to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Stands.click(root, R.id.tv_quick_config);
        ShadowActivity.PermissionsRequest request = shadowOf(wifi).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // Robolectric does not answer permission requests, so the denial is delivered to the
        // screen by hand.
        wifi.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the refusal dialog closes the Wi-Fi screen, and still nothing has been sent.
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Stands.idleFor(50);
        assertTrue(wifi.isFinishing());
        assertNull(sensor.getLastPassword());
    }

    /** FAIL2 (wrong password) asks to check it; FAIL1 resends; no answer ends after 20 s; Bluetooth off asks to turn it on. */
    @Test
    public void bleRules() {
        List<String> written = new ArrayList<>();
        MyDeviceActivity device = myDevice("13900000515", "0102YL20240515").get();
        // "right-pass" is the password this sensor accepts; openBle's handler answers every other
        // password by its rules.
        BleConfigActivity ble = openBle(device, written, "right-pass");
        View root = ble.getWindow().getDecorView();
        Stands.type(root, R.id.tv_wifi_ssid, "HomeNet");

        // A wrong password gets FAIL2, which shows check_wifi_psd and keeps the screen open.
        Stands.type(root, R.id.et_pwd, "wrong-pass");
        Stands.click(root, R.id.tv_quick_config);
        runFor(600);
        assertEquals(ble.getString(R.string.check_wifi_psd), dialogText(ShadowDialog.getLatestDialog()));
        assertFalse(ble.isFinishing());

        // Clearing written makes the first "flaky" write number 1, answered with FAIL1; the app
        // resends, the second write succeeds, and 1200 ms covers both writes.
        written.clear();
        Stands.type(root, R.id.et_pwd, "flaky");
        Stands.click(root, R.id.tv_quick_config);
        runFor(1200);
        assertEquals(2, written.size());
        assertEquals(ble.getString(R.string.configure_ble_success), dialogText(ShadowDialog.getLatestDialog()));

        written.clear();
        // "silent" gets no answer: one write is made, and after 20 s a new check_wifi_psd dialog
        // replaces the waiting one.
        Stands.type(root, R.id.et_pwd, "silent");
        Stands.click(root, R.id.tv_quick_config);
        runFor(600);
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertEquals(1, written.size());
        runFor(20000);
        assertNotSame(waiting, ShadowDialog.getLatestDialog());
        assertEquals(ble.getString(R.string.check_wifi_psd), dialogText(ShadowDialog.getLatestDialog()));

        // a network named in Chinese: its checksum byte is above 0x7f
        written.clear();
        Stands.type(root, R.id.tv_wifi_ssid, "我的家");
        Stands.type(root, R.id.et_pwd, "right-pass");
        Stands.click(root, R.id.tv_quick_config);
        runFor(600);
        // The whole command is compared here; the handler compares the checksum as signed bytes on
        // both sides, so a byte above 0x7f must still match.
        assertEquals("$CCNET,AT+CWJAP_DEF=\"我的家\",\"right-pass\"*", written.get(0));
        assertEquals(ble.getString(R.string.configure_ble_success), dialogText(ShadowDialog.getLatestDialog()));

        // With Bluetooth off, a tap shows the open_ble_hint dialog instead of writing.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Stands.click(root, R.id.tv_quick_config);
        assertEquals(ble.getString(R.string.open_ble_hint),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sub_title)).getText().toString());
    }

    // ---------------------------------------------------------------- helpers

    /** Signs in with the sensor bound and opens My device from the Mine tab, its details loaded. */
    private static ActivityController<MyDeviceActivity> myDevice(String mobile, String barcode) {
        // The password is "secret" plus the mobile's digits from index 8: 13900000502 gives
        // secret502.
        MainActivity main = Stands.signIn(mobile, "secret" + mobile.substring(8), barcode).get();
        Stands.click(main.getWindow().getDecorView(), R.id.mine_frame);
        // The 100 ms idle lets the Mine tab appear before its fragment is looked up.
        Stands.idleFor(100);
        Stands.click(Stands.fragment(main, MineFragment.class).getView(), R.id.tv_my_device);
        ActivityController<MyDeviceActivity> screen = Stands.next(main, MyDeviceActivity.class);
        // Waiting until the serial number equals the barcode ensures the device details have
        // loaded.
        Stands.until("the device details", () -> barcode.equals(text(screen.get(), R.id.tv_serial_number)));
        return screen;
    }

    /** The phone is on Wi-Fi "HomeNet" at this frequency, with location permission and location on. */
    private static void phoneOnWifi(int frequency) {
        Context app = RuntimeEnvironment.getApplication();
        // Grants fine location and switches location on, the two conditions wifiLocationRules
        // takes away one after the other.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet"); // WifiInfo quotes it, as Android does
        shadowOf(info).setBSSID("a0:b1:c2:d3:e4:f5");
        // The frequency alone decides the band: 2412 and 2437 are 2.4 GHz, 5180 is 5 GHz.
        shadowOf(info).setFrequency(frequency);
        shadowOf(wifiManager).setConnectionInfo(info);
    }

    /**
     * Puts the sensor of the screen's BLE MAC in reach: it records each write, checks the checksum and answers
     * SUCCESSFUL for the right password, FAIL1 for the first "flaky" write, nothing for "silent", else FAIL2.
     */
    private static BleConfigActivity openBle(MyDeviceActivity device, List<String> written, String password) {
        // Bluetooth must be on for the BLE screen to reach the sensor; bleRules switches it off
        // last.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Stands.click(device.getWindow().getDecorView(), R.id.tv_wifi_config);
        // Peeking leaves the intent in the queue, so Stands.next can still take it below.
        Intent intent = shadowOf(device).peekNextStartedActivity();
        String mac = intent.getStringExtra("deviceMac");
        assertNotNull(mac);
        BleManager.getInstance().addStandInDevice(new BleDevice("YL-S1B", mac, -50), (service, characteristic, data) -> {
            // the command, '*' and one checksum byte: the XOR of the command's UTF-8 bytes
            int star = data.length - 2;
            // star is the index of '*', the next-to-last byte, and command keeps bytes 0 to star
            // with the '*' included; 20 bytes give star 18 and the checksum at index 19.
            String command = new String(data, 0, star + 1, StandardCharsets.UTF_8);
            written.add(command);
            byte xor = 0;
            // XORs every byte before the '*', the same bytes the checksum covers.
            for (int i = 0; i < star; i++) xor ^= data[i];
            // Bad framing or a bad checksum is answered with FAIL1, which the app resends, as the
            // flaky case in bleRules shows.
            if (data[star] != '*' || data[star + 1] != xor) return "FAIL1".getBytes();
            if (command.contains("\"silent\"")) return null;
            // The FAIL1-then-SUCCESSFUL order depends on written being empty before the first
            // "flaky" write, which bleRules makes sure of.
            if (command.contains("\"flaky\"")) return (written.size() == 1 ? "FAIL1" : "SUCCESSFUL").getBytes();
            return (command.contains("\"" + password + "\"") ? "SUCCESSFUL" : "FAIL2").getBytes();
        });
        return Stands.next(device, BleConfigActivity.class).get();
    }

    /** Opens the start (hours from 16) or end (hours from 0) picker, turns its wheels to hour:minute and confirms. */
    private static void pick(ChangeSleepRangeActivity window, int row, int hour, int minute) {
        Stands.click(window.getWindow().getDecorView(), row);
        Dialog sheet = ShadowDialog.getLatestDialog();
        HourMinutePicker2 picker = sheet.findViewById(R.id.time_picker);
        // The start wheel lists hours from 16 and the end wheel from 0; adding 24 before % 24
        // keeps the index non-negative: start 5 gives (5 − 16 + 24) % 24 = 13.
        int firstHour = row == R.id.tv_modify_start_range ? 16 : 0;
        picker.getWvHours().setCurrentItem((hour - firstHour + 24) % 24);
        ((WheelView2) picker.findViewById(R.id.wv_minute)).setCurrentItem(minute);
        // Confirming the sheet is what applies the pick, or shows the refusal toast.
        sheet.findViewById(R.id.tvBtnRight).performClick();
    }

    /** Drags along a view from x0 to x1 at its middle. */
    private static void drag(View view, float x0, float x1) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // Down, move and up 10 ms apart at the same height, so only the x position changes.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y, 0));
    }

    /** Runs the main looper's clock forward (for delayed writes and time-outs). */
    private static void runFor(long millis) {
        // Advances the main looper's clock so delayed writes and the 20-second time-out fire; the
        // Stands idle afterwards runs work they posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Stands.idleFor(50);
    }

    private static void dialogClick(int id) {
        assertTrue(ShadowDialog.getLatestDialog().findViewById(id).performClick());
    }

    private static String dialogText(Dialog dialog) {
        // MaterialDialog keeps its text in its content view; a platform dialog keeps it in
        // android.R.id.message.
        if (dialog instanceof MaterialDialog) {
            return ((MaterialDialog) dialog).getContentView().getText().toString();
        }
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        CharSequence text = ((TextView) activity.findViewById(id)).getText();
        // A null text becomes "", so the Stands.until lambdas can compare before a view is filled.
        return text == null ? "" : text.toString();
    }

    private static String text(int id, Object... args) {
        // Formats a resource string with its arguments for comparison with toasts and view texts.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
