/*
 * Drives the Home tab of MainActivity under Robolectric, using the shared stand in Stands and
 * sensor objects that connect to the local broker and publish vitals. Each test signs a user in
 * through Stands and opens MainActivity. It then either has a sensor publish until Home's
 * TextViews show the reading, or clicks views and checks which activity, dialog or popup appeared.
 * Timed behaviour (data timeouts, the start-up window, delayed screens) is checked by moving the
 * main looper's clock with advance, while publishUntil waits in real time for messages crossing
 * the broker. Screens and sensors opened by a test are closed in out() after it.
 */
package com.garrator.yoli;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrator.yoli.bean.RegionUser;
import com.garrator.yoli.dialog.CommonDialog;
import com.garrator.yoli.dialog.LocationHintDialog;
import com.garrator.yoli.event.ExitEvent;
import com.garrator.yoli.event.TextEvent;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.sensor.BedSensor;
import com.garrator.yoli.ui.AlarmClockActivity;
import com.garrator.yoli.ui.AlbumActivity;
import com.garrator.yoli.ui.AssociatedListDetailActivity;
import com.garrator.yoli.ui.MainActivity;
import com.garrator.yoli.ui.MyDeviceActivity;
import com.garrator.yoli.ui.SleepRemindActivity;
import com.garrator.yoli.ui.SystemHelpSleepActivity;
import com.garrator.yoli.ui.ZxingActivity;
import com.garrator.yoli.ui.fragment.AnalysisFragment;
import com.garrator.yoli.ui.fragment.HomeFragment;
import com.garrator.yoli.ui.fragment.ReportFragment;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.DbManager;
import com.garrator.yoli.utils.TabFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static com.garrator.yoli.Stands.open;
import static com.garrator.yoli.Stands.post;
import static com.garrator.yoli.Stands.restart;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Live vitals, the shortcuts, switching the viewed user and the location hint on Home. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Every sensor made by sensor() is kept here so out() can stop it after each test, whether the
     * test passed or failed.
     */
    private final List<BedSensor> sensors = new ArrayList<>();

    @BeforeClass
    public static void stands() throws Exception {
        // Runs once before any test in the class; every helper below goes through Stands.
        Stands.up();
    }

    /** A fresh start: Robolectric keeps the tab cache (a static) from earlier tests, a new process would not. */
    @Before
    public void in() {
        TabFactory.clearTabs();
    }

    @After
    public void out() {
        // Closes the activities opened through Stands, so the next test's sign-in does not find
        // screens left over from this one.
        Stands.closeOpened();
        for (BedSensor s : sensors) s.stop();
    }

    @Test
    public void liveVitalsShowTwoReadingsThenResetWhenTheSensorFallsSilent() throws Exception {
        BedSensor sensor = sensor("01T2HOME0001");
        View home = home(signIn("13700000301", sensor.getBarcode()));
        // Breath 14.5, heart 61 and distance 1.3, then three flags. This test shows that changing
        // the fourth argument from 0 to 1 switches the status from sleep to awake. The next test
        // shows that zero rates with the last flag 0 read as nobody in bed.
        sensor.setVitals(14.5f, 61f, 1.3f, 0, 0, 1);
        // The reading is repeated until the breath field shows it, because a single message may
        // arrive before Home has subscribed.
        publishUntil(sensor, "the first reading", () -> "14.5".equals(text(home, R.id.huxi_num)));
        // Rates are shown as floats with one decimal: 61f shows as "61.0" and 16f as "16.0".
        assertEquals("61.0", text(home, R.id.xinlv_num));
        assertEquals(string(R.string.device_distance, 1.3f), text(home, R.id.tv_device_distance));
        assertEquals(string(R.string.status_sleep), text(home, R.id.tv_status));
        assertEquals(View.VISIBLE, home.findViewById(R.id.status_layout).getVisibility());
        sensor.setVitals(16f, 70f, 1.3f, 1, 0, 1);
        publishUntil(sensor, "the second reading", () -> "16.0".equals(text(home, R.id.huxi_num)));
        assertEquals("70.0", text(home, R.id.xinlv_num));
        assertEquals(string(R.string.status_xing), text(home, R.id.tv_status));

        // Counted from the last reading, the values survive 14 s of looper time and both fields
        // fall back to "--" at 15 s.
        advance(14);
        assertEquals("16.0", text(home, R.id.huxi_num));
        advance(1);
        assertEquals("--", text(home, R.id.huxi_num));
        assertEquals("--", text(home, R.id.xinlv_num));
    }

    @Test
    public void deviceStatesOfflineInitialisingAndTheDeviceScreenAfterBinding() throws Exception {
        // a bound sensor that sends nothing: "getting data", then offline 15 s after subscribing
        BedSensor sensor = sensor("01T2HOME0002");
        MainActivity main = signIn("13700000302", sensor.getBarcode());
        View home = home(main);
        // The data timeout must be armed before the clock moves; otherwise the 15 s would start
        // from some later, unknown point.
        Stands.until("subscribed", () -> waitingForData(Stands.fragment(main, HomeFragment.class)));
        assertEquals(string(R.string.data_getting), text(home, R.id.remind_tv));
        advance(14);
        // Lets queued work run, so an unchanged text at 14 s is not merely an update still
        // pending.
        Stands.idleFor(200);
        assertEquals(string(R.string.data_getting), text(home, R.id.remind_tv));
        advance(1);
        Stands.until("offline", () -> string(R.string.device_offline).equals(text(home, R.id.remind_tv)));

        // online 1: updating; online -1: offline; nobody in bed
        sensor.setOnline(1);
        publishUntil(sensor, "updating", () -> string(R.string.device_is_updating).equals(text(home, R.id.remind_tv)));
        sensor.setOnline(-1);
        publishUntil(sensor, "offline", () -> string(R.string.device_offline).equals(text(home, R.id.remind_tv)));
        sensor.setOnline(0);
        // Online 0 with zero rates and the last flag 0 makes Home show the no-person text rather
        // than vitals.
        sensor.setVitals(0f, 0f, 1.1f, 0, 0, 0);
        publishUntil(sensor, "nobody", () -> string(R.string.no_person).equals(text(home, R.id.remind_tv)));

        // after Wi-Fi set-up (ExitEvent) the device shows as starting up for 60 s, then offline without data
        CommonUtils.getInstance().post(new ExitEvent());
        sensor.setOnline(-1);
        // After the ExitEvent, an online -1 message reads as starting up rather than offline,
        // until 60 s of looper time have passed.
        publishUntil(sensor, "starting up", () -> string(R.string.device_initialization).equals(text(home, R.id.remind_tv)));
        advance(60);
        assertEquals(string(R.string.device_offline), text(home, R.id.remind_tv));

        // after binding (TextEvent) the device screen opens a second later
        CommonUtils.getInstance().post(new TextEvent());
        // The device screen is started after a 1 s delay, so its intent reaches the
        // started-activity queue only once the clock moves.
        advance(1);
        assertStarted(main, MyDeviceActivity.class);
    }

    @Test
    public void shortcutsOpenTheirScreensAndTheAlarmSummaryLoads() throws Exception {
        signIn("13700000303", "01T2HOME0003");
        // The expected summary pair matches 450 read as minutes past midnight (07:30) and a start
        // 20 minutes earlier (07:10).
        post(HttpURLs.SET_AN_ALARM, "type", "2", "alarmAt", "450", "alarmDuration", "20", "disabled", "false");
        // the next start of the app loads the alarm summary (GET_ALARM)
        MainActivity main = restart();
        View home = home(main);
        Stands.until("the alarm summary", () -> string(R.string.alarm_time, "07:10", "07:30").equals(text(home, R.id.clock_time_tv)));
        Stands.quiet(); // the device's id too: the help-sleep shortcut needs it

        Stands.click(home, R.id.notification_rl);
        // The alarm screen is started for a result, so the same intent is handed back to
        // receiveResult to match its request.
        Intent alarm = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AlarmClockActivity.class.getName(), alarm.getComponent().getClassName());
        shadowOf(main).receiveResult(alarm, Activity.RESULT_OK,
                new Intent().putExtra("startTime", "06:00").putExtra("endTime", "06:15"));
        // The returned startTime and endTime replace the summary text at once.
        assertEquals(string(R.string.alarm_time, "06:00", "06:15"), text(home, R.id.clock_time_tv));

        Stands.click(home, R.id.common_tv);
        // Each assertStarted pops one intent from the queue, so the clicks and checks must stay in
        // this order.
        assertStarted(main, SleepRemindActivity.class);
        Stands.click(home, R.id.image_system_help_sleep);
        assertStarted(main, SystemHelpSleepActivity.class);
        Stands.click(home, R.id.image_view);
        assertStarted(main, AlbumActivity.class);
        Stands.click(home, R.id.ll_personal_info);
        // The personal-info row opens the person switcher as a popup window, not as an activity.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void withoutADeviceHomeOffersBinding() {
        MainActivity main = signIn("13700000304", null);
        View home = home(main);
        Stands.until("the bind prompt", () -> home.findViewById(R.id.binding_tv).getVisibility() == View.VISIBLE);
        // The click handler sits on the parent of binding_tv; performClick returns true only if a
        // listener ran.
        assertTrue(((View) home.findViewById(R.id.binding_tv).getParent()).performClick());
        assertStarted(main, ZxingActivity.class);

        Stands.click(home, R.id.image_system_help_sleep);
        CommonDialog dialog = null;
        // The last CommonDialog in the shown list is taken, because other dialogs may also have
        // been shown.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof CommonDialog) dialog = (CommonDialog) d;
        assertTrue(dialog.isShowing());
        // Without a device, help-sleep only asks first: no screen starts until the dialog's right
        // button is tapped.
        assertNull(shadowOf(main).getNextStartedActivity());
        Stands.click(dialog.getWindow().getDecorView(), R.id.tvBtnRight);
        assertStarted(main, ZxingActivity.class);
    }

    @Test
    public void switchingToAFamilyMemberShowsTheirDataAndBack() throws Exception {
        BedSensor mum = sensor("01T2HOME0005");
        MainActivity main = linkFamily("13700000305", "13700000306", mum.getBarcode(), "Mum");
        View home = home(main);
        // The own nickname is captured before switching, so choose() can find the own row again by
        // name.
        String own = text(home, R.id.nick_name);

        // Report and Analysis views are fetched once; the assertions below show that switching
        // updates these same views.
        View report = Stands.fragment(main, ReportFragment.class).getView();
        View analysis = Stands.fragment(main, AnalysisFragment.class).getView();

        choose(home.findViewById(R.id.ll_personal_info), "Mum");
        assertEquals("Mum", text(home, R.id.nick_name));
        // While a family member is viewed, the alarm shortcut row is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.notification_rl).getVisibility());
        mum.setVitals(12.5f, 58f, 1.2f, 0, 0, 1);
        publishUntil(mum, "Mum's vitals", () -> "12.5".equals(text(home, R.id.huxi_num)));
        assertEquals("Mum", text(report, R.id.nick_name));
        assertEquals("Mum", text(analysis, R.id.nick_name));

        // back to the own account from the Report tab's switcher, and to Mum again from Analysis
        choose(report.findViewById(R.id.nick_name), own);
        // Choosing the own row clears the application's region user to null, which is how Home
        // knows it shows the own account again.
        assertNull(YoliApplication.getInstance().getRegionUser());
        assertEquals(View.VISIBLE, home.findViewById(R.id.notification_rl).getVisibility());
        assertEquals(own, text(home, R.id.nick_name));
        assertEquals(own, text(analysis, R.id.nick_name));
        // On Analysis the switcher is the parent of the nick_name label, not the label itself.
        choose((View) analysis.findViewById(R.id.nick_name).getParent(), "Mum");
        assertEquals("Mum", text(home, R.id.nick_name));
    }

    @Test
    public void locationHintOnceAfterComingFromAFamilyMembersPage() throws Exception {
        ActivityController<MainActivity> main = Stands.signIn("13700000307", "secret12", null);
        open(main);
        // A RegionUser with only userId and remarkName is enough for the detail screen to open.
        RegionUser user = new com.google.gson.Gson().fromJson("{\"userId\":\"1\",\"remarkName\":\"Dad\"}", RegionUser.class);
        // Two round trips through the detail screen; the hint dialog must appear after the first
        // only.
        for (int i = 0; i < 2; i++) {
            Activity detail = Robolectric.buildActivity(AssociatedListDetailActivity.class,
                    new Intent().putExtra("user", user)).setup().get();
            Stands.click(detail.getWindow().getDecorView(), R.id.tv_real_time_data);
            Intent back = shadowOf(detail).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
            // The running MainActivity gets the intent through onNewIntent, in the pause, new
            // intent, resume order Android uses.
            main.pause().newIntent(back).resume();
            // Runs the work posted on resume, so any hint dialog is shown before the dialogs are
            // counted.
            shadowOf(Looper.getMainLooper()).idle();
        }
        int hints = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof LocationHintDialog) hints++;
        // Counted over both rounds, so one means the second arrival showed no hint.
        assertEquals(1, hints);
    }

    // ---- helpers ----

    private MainActivity signIn(String mobile, String barcode) {
        // All accounts use the same password; a null barcode signs in without a bound device.
        return open(Stands.signIn(mobile, "secret12", barcode));
    }

    /** Member (with the sensor) gives their code, the user adds it and names them; Home then loads the family list. */
    private MainActivity linkFamily(String mobile, String memberMobile, String memberBarcode, String remark) throws Exception {
        signIn(memberMobile, memberBarcode);
        // The member's link code is read from data.associateCode of the COMMAND_GET reply.
        String code = post(HttpURLs.COMMAND_GET).getAsJsonObject("data").get("associateCode").getAsString();
        Stands.closeOpened(); // as signing out does (FlagHolder)
        MainActivity main = signIn(mobile, null);
        // The userId of the first associate in the LINK_ADD reply identifies the member whose
        // remark name is set next.
        String memberId = post(HttpURLs.LINK_ADD, "associateCode", code).getAsJsonObject("data")
                .getAsJsonArray("associate").get(0).getAsJsonObject().get("userId").getAsString();
        post(HttpURLs.LINK_UPDATE, "associateUserId", memberId, "remarkName", remark);
        // back on the Home tab the family list is fetched again (REGION_USER)
        Stands.click(main.getWindow().getDecorView(), R.id.report_frame);
        Stands.click(main.getWindow().getDecorView(), R.id.home_frame);
        // Polls the local database rather than the UI, because the fetched family list is stored
        // there before the switcher can list it.
        Stands.until("the family list", () -> !DbManager.getDatabase().query(RegionUser.class).isEmpty());
        return main;
    }

    /** Opens the person switcher with this view and taps the row with this name. */
    private void choose(View switcher, String name) {
        assertTrue(switcher.performClick());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup rows = (ViewGroup) popup.getContentView();
        // Rows without a nick_name label are skipped.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = rows.getChildAt(i).findViewById(R.id.nick_name);
            if (label != null && name.equals(label.getText().toString())) {
                assertTrue(rows.getChildAt(i).performClick());
                // Runs the work the row click posted, so callers can assert on the switched views
                // straight away.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row " + name);
    }

    private BedSensor sensor(String barcode) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The sensor uses the broker URL and the same three topic formats as the app, so both
        // sides agree on topic names for this barcode.
        BedSensor sensor = new BedSensor(Stands.broker.getServerUrl(), barcode, app.getString(R.string.mqtt_real_time_info),
                app.getString(R.string.mqtt_device_control_cmd), app.getString(R.string.mqtt_device_control_result)).connect();
        sensors.add(sensor);
        return sensor;
    }

    /** The sensor sends its reading every 200 ms (real time) until Home shows it. */
    private static void publishUntil(BedSensor sensor, String what, BooleanSupplier shown) throws Exception {
        // The deadline is wall-clock time, because the messages cross a real broker connection.
        long end = System.currentTimeMillis() + 15000;
        while (!shown.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sensor.publishNow();
            Stands.idleFor(200);
        }
    }

    /** Lets the app's clock run on by this many seconds. */
    private static void advance(int seconds) {
        // Moves only the main looper's clock and runs the tasks that become due; work on other
        // threads is not advanced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static View home(MainActivity main) {
        return Stands.fragment(main, HomeFragment.class).getView();
    }

    /** Whether Home's data timeout runs: it is set once the subscription to the sensor's topic is acknowledged. */
    private static boolean waitingForData(HomeFragment home) {
        try {
            // Reads private fields by name, so renaming timeoutManager or payloads turns this
            // check into an AssertionError.
            java.lang.reflect.Field monitor = HomeFragment.class.getDeclaredField("timeoutManager");
            java.lang.reflect.Field tasks = com.valradex.client.TimeoutMonitor.class.getDeclaredField("payloads");
            monitor.setAccessible(true);
            tasks.setAccessible(true);
            // The data timeout counts as armed when the monitor holds an entry under id "20010".
            return ((java.util.Map<?, ?>) tasks.get(monitor.get(home))).containsKey("20010");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    private static void assertStarted(Activity from, Class<? extends Activity> screen) {
        // Pops the next started intent; null means nothing was started since the last pop.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("expected " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }
}
