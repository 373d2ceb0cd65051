package com.garrator.yoli;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrator.yoli.sensor.BedSensor;
import com.garrator.yoli.ui.AlarmClockActivity;
import com.garrator.yoli.ui.AlarmClockShowActivity;
import com.garrator.yoli.ui.LoginActivity;
import com.garrator.yoli.ui.MainActivity;
import com.garrator.yoli.ui.SleepRemindActivity;
import com.garrator.yoli.ui.SmartSettingActivity;
import com.garrator.yoli.ui.SystemHelpSleepActivity;
import com.garrator.yoli.ui.fragment.HomeFragment;
import com.garrator.yoli.ui.fragment.SignInFragment;
import com.garrator.yoli.ui.view.timepicker.WheelView;
import com.garrator.yoli.ui.view.widget.RangeSeekBar;
import com.garrator.yoli.utils.TabFactory;
import com.lzy.okgo.OkGo;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Alarm, bedtime reminder and sleep music on the device. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    @BeforeClass
    public static void stands() throws Exception {
        Stands.up();
    }

    private final List<BedSensor> sensors = new ArrayList<>();

    @After
    public void out() {
        YoliApplication.getInstance().logout();
        TabFactory.clearTabs();
        for (BedSensor sensor : sensors) sensor.stop();
    }

    /** The bed sensor of this barcode (a sensor is bound to one account), on the broker. */
    private BedSensor sensor(String barcode) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BedSensor sensor = new BedSensor(Stands.broker.getServerUrl(), barcode, app.getString(R.string.mqtt_real_time_info),
                app.getString(R.string.mqtt_device_control_cmd), app.getString(R.string.mqtt_device_control_result)).connect();
        sensors.add(sensor);
        return sensor;
    }

    /** Advances the main looper's clock (delayed posts: the 200 ms subscribe, the 15 s timeouts). */
    static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static View root(Activity screen) {
        return screen.getWindow().getDecorView();
    }

    /** The view of the dialog shown last. */
    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static int image(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static boolean switchedOn(Activity screen) {
        return image(screen, R.id.alarm_switch) == R.drawable.turn_on;
    }

    /** Signs in again through the launcher a user the server already has. */
    static MainActivity signInAgain(String mobile, String password) {
        Stands.hostServices();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View form = Stands.fragment(login, SignInFragment.class).getView();
        Stands.type(form, R.id.account_et, mobile);
        Stands.type(form, R.id.psw_et, password);
        Stands.click(form, R.id.login_action);
        Stands.until("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        return Stands.next(login, MainActivity.class).get();
    }

    /** Turns the two wheels of the picker (in a screen or a dialog) to this time. */
    static void turn(View picker, int hour, int minute) {
        ((WheelView) picker.findViewById(R.id.wv_hour)).setCurrentItem(hour);
        ((WheelView) picker.findViewById(R.id.wv_minute)).setCurrentItem(minute);
    }

    /** A tap on the volume dialog's bar at this share of its length, then its confirm button. */
    static void pickVolume(float share) {
        Stands.idleFor(50);
        RangeSeekBar bar = dialog().findViewById(R.id.volume_seekbar);
        assertTrue("the volume bar is laid out", bar.getProgressWidth() > 0);
        float x = bar.getProgressLeft() + share * bar.getProgressWidth();
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, 10, 0));
        Stands.click(dialog(), R.id.tvBtnRight);
    }

    /** Opens the smart alarm from Home, as loaded from the server. */
    private static AlarmClockActivity openAlarm(MainActivity main) {
        Stands.quiet();
        Stands.click(Stands.fragment(main, HomeFragment.class).getView(), R.id.notification_rl);
        AlarmClockActivity alarm = Stands.next(main, AlarmClockActivity.class).get();
        Stands.quiet();
        return alarm;
    }

    /** Sets time, window (and flips the switch when asked), saves, and hands the result to Home; returns Home's line. */
    private static String saveAlarm(MainActivity main, AlarmClockActivity alarm, int hour, int minute, int windowItem, boolean flip) {
        turn(root(alarm), hour, minute);
        Stands.click(root(alarm), R.id.smart_alarm_header);
        Stands.click(root(alarm), windowItem);
        if (flip) Stands.click(root(alarm), R.id.rl_timing_warning);
        Stands.click(root(alarm), R.id.edit_save);
        Stands.until("the alarm saved", alarm::isFinishing);
        shadowOf(main).receiveResult(new Intent(main, AlarmClockActivity.class), shadowOf(alarm).getResultCode(),
                shadowOf(alarm).getResultIntent());
        return text(main, R.id.clock_time_tv);
    }

    @Test
    public void smartAlarmSavedAndShownOnHome() {
        MainActivity main = Stands.signIn("13800001401", "secret1", null).get();
        assertEquals("Alarm 06:15-06:45", saveAlarm(main, openAlarm(main), 6, 45, R.id.item_thirty, true));
        AlarmClockActivity alarm = openAlarm(main);
        assertEquals("Wake me between 06:15 and 06:45", text(alarm, R.id.tv_alarm_time));
        assertTrue(switchedOn(alarm));
        assertEquals("Alarm 23:25-00:10", saveAlarm(main, alarm, 0, 10, R.id.item_forty_five, false));
    }

    @Test
    public void alarmWithoutWindowOffAndReadByHomeAtStart() {
        MainActivity main = Stands.signIn("13800001403", "secret3", null).get();
        assertEquals("Alarm is off", text(main, R.id.clock_time_tv));
        // no window: one time, on the screen and on Home
        AlarmClockActivity alarm = openAlarm(main);
        turn(root(alarm), 5, 30);
        Stands.click(root(alarm), R.id.smart_alarm_header);
        Stands.click(root(alarm), R.id.item_nothing);
        assertEquals("Alarm at 05:30", text(alarm, R.id.tv_alarm_time));
        assertEquals("Alarm at 05:30", saveAlarm(main, alarm, 5, 30, R.id.item_nothing, true));
        // a new session: Home asks the server for the alarm (prefs are gone with the sign-out)
        out();
        main = signInAgain("13800001403", "secret3");
        MainActivity home = main;
        Stands.until("Home's alarm", () -> "Alarm at 05:30".equals(text(home, R.id.clock_time_tv)));
        // switched off: Home says so
        assertEquals("Alarm is off", saveAlarm(main, openAlarm(main), 5, 30, R.id.item_nothing, true));
    }

    /** Opens the bedtime reminder from Home, as loaded from the server. */
    private static SleepRemindActivity openRemind(MainActivity main) {
        Stands.quiet();
        Stands.click(Stands.fragment(main, HomeFragment.class).getView(), R.id.common_tv);
        SleepRemindActivity remind = Stands.next(main, SleepRemindActivity.class).get();
        Stands.quiet();
        return remind;
    }

    @Test
    public void bedtimeReminderSavedAndLoaded() {
        MainActivity main = Stands.signIn("13800001402", "secret2", null).get();
        SleepRemindActivity remind = openRemind(main);
        assertEquals(23, ((WheelView) remind.findViewById(R.id.wv_hour)).getCurrentItem());
        assertFalse(switchedOn(remind));
        turn(root(remind), 22, 40);
        Stands.click(root(remind), R.id.rl_timing_warning);
        Stands.click(root(remind), R.id.edit_save);
        Stands.until("the reminder saved", remind::isFinishing);

        remind = openRemind(main);
        assertEquals(22, ((WheelView) remind.findViewById(R.id.wv_hour)).getCurrentItem());
        assertEquals(40, ((WheelView) remind.findViewById(R.id.wv_minute)).getCurrentItem());
        assertTrue(switchedOn(remind));
        turn(root(remind), 21, 5);
        Stands.click(root(remind), R.id.rl_timing_warning);
        Stands.click(root(remind), R.id.edit_save);
        Stands.until("the reminder saved again", remind::isFinishing);
        remind = openRemind(main);
        assertEquals(21, ((WheelView) remind.findViewById(R.id.wv_hour)).getCurrentItem());
        assertEquals(5, ((WheelView) remind.findViewById(R.id.wv_minute)).getCurrentItem());
        assertFalse(switchedOn(remind));
        // the reminder is its own alarm (type 1): the smart alarm on Home is untouched
        assertEquals("Alarm is off", text(main, R.id.clock_time_tv));
    }

    /** A finger drag up the layout by this many pixels, frame by frame, then released. */
    private static void slide(View slip, float pixels) {
        long t = SystemClock.uptimeMillis();
        float y = slip.getHeight() - 1;
        slip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 20; i++) {
            slip.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, 100, y - i * pixels / 20, 0));
            later(16);
            slip.computeScroll();
        }
        slip.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, y - pixels, 0));
    }

    @Test
    public void alarmRingingScreenClosesOnItsSlide() {
        AlarmClockShowActivity ringing = Robolectric.buildActivity(AlarmClockShowActivity.class).setup().get();
        View slip = ringing.findViewById(R.id.slip_on_layout);
        float threshold = ringing.getResources().getDimension(R.dimen.size_300);
        // the layout follows the finger at half its speed: a slide short of the threshold snaps back
        slide(slip, threshold);
        assertFalse(ringing.isFinishing());
        slide(slip, Math.min(slip.getHeight() - 2, 3 * threshold));
        assertTrue(ringing.isFinishing());
    }

    /** Opens the help-sleep screen from Home once MQTT is up; the device's status is requested. */
    private static SystemHelpSleepActivity helpSleep(MainActivity main) {
        Stands.until("MQTT connected", () -> MqttManager.getInstance().isConnected());
        Stands.quiet(); // the device's id too: the shortcut needs it
        Stands.click(Stands.fragment(main, HomeFragment.class).getView(), R.id.image_system_help_sleep);
        SystemHelpSleepActivity screen = Stands.next(main, SystemHelpSleepActivity.class).get();
        later(300);
        return screen;
    }

    @Test
    public void helpSleepMusicOnTheDevice() throws Exception {
        BedSensor sensor = sensor("01YL20231405");
        MainActivity main = Stands.signIn("13800001405", "secret5", sensor.getBarcode()).get();
        SystemHelpSleepActivity screen = helpSleep(main);
        Stands.until("the status shown", () -> text(screen, R.id.tv_volume).equals(String.valueOf(sensor.getVolume())));
        assertEquals(R.drawable.system_help_sleep_play, image(screen, R.id.iv_music_state));
        Stands.click(root(screen), R.id.iv_music_state);
        Stands.until("playing", () -> image(screen, R.id.iv_music_state) == R.drawable.system_help_sleep_pause);
        assertEquals(1, sensor.getMusicStatus());
        Stands.click(root(screen), R.id.rl_sound_effect);
        Stands.click(dialog(), R.id.item_rain_sound);
        Stands.click(dialog(), R.id.tvBtnRight);
        Stands.until("rain", () -> "Rain".equals(text(screen, R.id.tv_sound_effect)));
        assertEquals(3, sensor.getMusicId());
        Stands.click(root(screen), R.id.rl_timing);
        Stands.click(dialog(), R.id.item_rain_sound);
        Stands.click(dialog(), R.id.tvBtnRight);
        Stands.until("45 min", () -> "45 min".equals(text(screen, R.id.tv_timing)));
        assertEquals(45, sensor.getMusicDuration());
        Stands.click(root(screen), R.id.iv_music_state);
        Stands.until("paused", () -> image(screen, R.id.iv_music_state) == R.drawable.system_help_sleep_play);
        assertEquals(0, sensor.getMusicStatus());

        // tapped and closed before it has subscribed (200 ms), the screen still sends the tap
        View home = Stands.fragment(main, HomeFragment.class).getView();
        Stands.click(home, R.id.image_system_help_sleep);
        ActivityController<SystemHelpSleepActivity> quick = Stands.next(main, SystemHelpSleepActivity.class);
        Stands.click(root(quick.get()), R.id.iv_music_state);
        quick.pause().stop().destroy();
        Stands.until("playing", () -> sensor.getMusicStatus() == 1);

        // closed while MQTT is down, the screen asks the device nothing once MQTT is back
        MqttManager mqtt = MqttManager.getInstance();
        MqttManager.ConnectionStateListener homeListener = mqtt.getConnectionListener();
        List<Boolean> changes = Collections.synchronizedList(new ArrayList<Boolean>());
        mqtt.setConnectionListener(changes::add);
        String broker = System.getProperty("yoli.mqtt");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("yoli.mqtt", "tcp://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            mqtt.connect();
            Stands.until("MQTT down", () -> changes.contains(false));
            Stands.click(home, R.id.image_system_help_sleep);
            ActivityController<SystemHelpSleepActivity> offline = Stands.next(main, SystemHelpSleepActivity.class);
            later(300); // the subscription fails and is tried again 2 s later
            offline.pause().stop().destroy();
            System.setProperty("yoli.mqtt", broker);
            mqtt.connect();
            Stands.until("MQTT back", mqtt::isConnected);
            int asked = sensor.getReceivedCommands().size();
            later(2000);
            Stands.idleFor(500);
            assertEquals(asked, sensor.getReceivedCommands().size());
            later(8000); // the reconnect that the failure scheduled
        } finally {
            System.setProperty("yoli.mqtt", broker);
            mqtt.setConnectionListener(homeListener);
        }
    }

    @Test
    public void helpSleepEndlessTimerAndTheDevicesEnd() throws Exception {
        BedSensor sensor = sensor("01YL20231408");
        MainActivity main = Stands.signIn("13800001408", "secret8", sensor.getBarcode()).get();
        SystemHelpSleepActivity screen = helpSleep(main);
        Stands.until("the status shown", () -> text(screen, R.id.tv_volume).equals(String.valueOf(sensor.getVolume())));
        // the endless loop is sent as duration 0 and shown as no timer
        Stands.click(root(screen), R.id.rl_timing);
        Stands.click(dialog(), R.id.item_bird_sound);
        Stands.click(dialog(), R.id.tvBtnRight);
        Stands.until("no timer", () -> "None".equals(text(screen, R.id.tv_timing)));
        assertEquals(0, sensor.getMusicDuration());
        assertEquals(1, sensor.getMusicStatus());
        // the device's end message makes the screen ask for the status again
        int asked = sensor.getReceivedCommands().size();
        sensor.endMusicNow();
        Stands.until("stopped", () -> image(screen, R.id.iv_music_state) == R.drawable.system_help_sleep_play);
        assertTrue(sensor.getReceivedCommands().get(asked).contains("cmd_music_status_get"));
    }

    @Test
    public void volumePicker() throws Exception {
        BedSensor sensor = sensor("01YL20231406");
        MainActivity main = Stands.signIn("13800001406", "secret6", sensor.getBarcode()).get();
        SystemHelpSleepActivity screen = helpSleep(main);
        Stands.until("the status shown", () -> text(screen, R.id.tv_volume).equals(String.valueOf(sensor.getVolume())));
        Stands.click(root(screen), R.id.rl_volume);
        pickVolume(0.8f);
        Stands.until("volume 80", () -> sensor.getVolume() == 80 && "80".equals(text(screen, R.id.tv_volume)));
        Stands.click(root(screen), R.id.rl_volume);
        pickVolume(0.25f);
        Stands.until("volume 25", () -> sensor.getVolume() == 25 && "25".equals(text(screen, R.id.tv_volume)));
    }

    @Test
    public void silentDeviceTimesOut() throws Exception {
        MainActivity main = Stands.signIn("13800001407", "secret7", "01YL20231407").get();
        SystemHelpSleepActivity screen = helpSleep(main);
        Stands.until("the status requested", () -> ShadowDialog.getLatestDialog().isShowing());
        later(14000);
        Stands.idleFor(200);
        assertNull(ShadowToast.getTextOfLatestToast());
        // the 15 s count starts when the request goes out, a moment after the dialog shows
        Stands.until("the status timed out", () -> {
            later(100);
            return "Device error".equals(ShadowToast.getTextOfLatestToast());
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Stands.click(root(screen), R.id.iv_music_state);
        later(15000);
        Stands.until("the change timed out", () -> {
            later(100);
            return "Operation failed".equals(ShadowToast.getTextOfLatestToast());
        });
    }

    /** Opens the device's scheduled music settings from the help-sleep screen, as loaded from the server. */
    private static SmartSettingActivity openSmart(SystemHelpSleepActivity helpSleep) {
        Stands.quiet();
        Stands.click(root(helpSleep), R.id.rl_smart_settings);
        SmartSettingActivity smart = Stands.next(helpSleep, SmartSettingActivity.class).get();
        Stands.quiet();
        return smart;
    }

    /** Sets start time, timer, sound and volume in the four dialogs, flips the auto-play switch and saves. */
    private static void saveSmart(SmartSettingActivity smart, int hour, int minute, int timerItem, int soundItem, float volume) {
        Stands.click(root(smart), R.id.rl_timing_start);
        Stands.click(root(smart), R.id.rl_start_time);
        turn(dialog(), hour, minute);
        Stands.click(dialog(), R.id.tvBtnRight);
        Stands.click(root(smart), R.id.rl_timing_end);
        Stands.click(dialog(), timerItem);
        Stands.click(dialog(), R.id.tvBtnRight);
        Stands.click(root(smart), R.id.rl_sound_effect_select);
        Stands.click(dialog(), soundItem);
        Stands.click(dialog(), R.id.tvBtnRight);
        Stands.click(root(smart), R.id.rl_volume_select);
        pickVolume(volume);
        int toasts = ShadowToast.shownToastCount();
        Stands.click(root(smart), R.id.edit_save);
        Stands.until("saved", () -> ShadowToast.shownToastCount() > toasts && "Saved".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(smart.isFinishing());
    }

    @Test
    public void scheduledHelpSleepMusic() throws Exception {
        MainActivity main = Stands.signIn("13800001404", "secret4", sensor("01YL20231404").getBarcode()).get();
        SystemHelpSleepActivity helpSleep = helpSleep(main);
        SmartSettingActivity smart = openSmart(helpSleep);
        assertEquals("23:00", text(smart, R.id.tv_start_time));
        assertFalse(switchedOn(smart));
        // a new user's sound is one the device has: the dialog opens on it and its OK keeps it
        Stands.click(root(smart), R.id.rl_sound_effect_select);
        Stands.click(dialog(), R.id.tvBtnRight);
        assertEquals("White noise", text(smart, R.id.tv_sound_effect));
        saveSmart(smart, 22, 30, R.id.item_rain_sound, R.id.item_wave_sound, 0.8f);
        assertEquals("45 minutes", text(smart, R.id.tv_timing_end));
        assertEquals("Waves", text(smart, R.id.tv_sound_effect));

        smart = openSmart(helpSleep);
        assertEquals("22:30", text(smart, R.id.tv_start_time));
        assertEquals("45 minutes", text(smart, R.id.tv_timing_end));
        assertEquals("Waves", text(smart, R.id.tv_sound_effect));
        assertEquals("80", text(smart, R.id.tv_volume_select));
        assertTrue(switchedOn(smart));
        saveSmart(smart, 0, 5, R.id.item_bird_sound, R.id.item_wind_sound, 0.3f);

        smart = openSmart(helpSleep);
        assertEquals("00:05", text(smart, R.id.tv_start_time));
        assertEquals("Loop", text(smart, R.id.tv_timing_end));
        assertEquals("Wind", text(smart, R.id.tv_sound_effect));
        assertEquals("30", text(smart, R.id.tv_volume_select));
        assertFalse(switchedOn(smart));
    }
}
