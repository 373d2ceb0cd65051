/*
 * Drives the warning-settings and emergency-contact screens end to end, each test under its own
 * sign-in account. Every test reaches its screens from the Mine tab through open(). It acts on
 * dialogs through ShadowDialog.getLatestDialog() and polls Stands.until for results that arrive
 * asynchronously. A switch counts as on when its ImageView drawable was created from
 * R.drawable.turn_on. The flows rely on one order: switches and threshold saves prompt for a
 * contact until one exists, so tests add a contact first or answer that prompt.
 */
package com.garrator.yoli;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrator.yoli.bean.WarningBean;
import com.garrator.yoli.ui.EarlyWarningListActivity;
import com.garrator.yoli.ui.EarlyWarningSettingActivity;
import com.garrator.yoli.ui.HRWarningSettingActivity;
import com.garrator.yoli.ui.HRWarningSettingHintActivity;
import com.garrator.yoli.ui.MainActivity;
import com.garrator.yoli.ui.OutOfBedWarningSettingActivity;
import com.garrator.yoli.ui.RRWarningSettingActivity;
import com.garrator.yoli.ui.RRWarningSettingHintActivity;
import com.garrator.yoli.ui.fragment.MineFragment;
import com.garrator.yoli.ui.view.timepicker.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Warnings and emergency contacts. */
@RunWith(RobolectricTestRunner.class)
public class WarningTest {

    @BeforeClass
    public static void stands() throws Exception {
        Stands.up();
    }

    @Before
    @After
    public void out() {
        DeviceTest.signOut();
    }

    // ---------------------------------------------------------------- jobs

    /** With a contact, the three switches load off from the server, turn on and off, and stay so when reopened. */
    @Test
    public void warningSwitches() {
        MainActivity main = Stands.signIn("13900000601", "secret601", null).get();
        EarlyWarningListActivity contacts = open(main, R.id.tv_early_warning_notification, EarlyWarningListActivity.class);
        // A contact is added first so that turning switches on later does not open the no-contact
        // prompt, as it does in switchRules.
        addContact(contacts, "Ann", "13812345601");
        Stands.until("the contact listed", () -> contacts(contacts).length == 1);

        EarlyWarningSettingActivity settings = open(main, R.id.tv_early_warning_setting, EarlyWarningSettingActivity.class);
        // A fresh account shows these stored defaults: breathing 8.0 to 25.0, heart rate 45.0 to
        // 120.0, and out of bed from 22:00 to 06:00 for 30 minutes.
        assertEquals(String.format(settings.getString(R.string.normal_range), "8.0", "25.0"), text(settings, R.id.rr_time));
        assertEquals(String.format(settings.getString(R.string.normal_range), "45.0", "120.0"), text(settings, R.id.hr_time));
        assertEquals(settings.getString(R.string.out_of_bed_warning_time, "22:00", "06:00", 30), text(settings, R.id.tv_alarm_time));
        assertSwitches(settings, false, false, false);

        toggle(settings, R.id.alarm_switch, true);
        toggle(settings, R.id.rr_switch, true);
        toggle(settings, R.id.hr_switch, true);
        // After this sequence the expected state is bed on, breathing off and heart rate on.
        toggle(settings, R.id.rr_switch, false);
        // The settings screen is opened again so that the states are read back after a reload, not
        // from the screen that was just tapped.
        assertSwitches(open(main, R.id.tv_early_warning_setting, EarlyWarningSettingActivity.class), true, false, true);
    }

    /** Out of bed: 60 min from 23:15 to 07:45 is saved; DataEvent brings the settings screen to ask for a contact. */
    @Test
    public void outOfBedSettings() {
        MainActivity main = Stands.signIn("13900000602", "secret602", null).get();
        EarlyWarningSettingActivity settings = open(main, R.id.tv_early_warning_setting, EarlyWarningSettingActivity.class);
        Stands.click(root(settings), R.id.rl_switch);
        OutOfBedWarningSettingActivity bed = Stands.next(settings, OutOfBedWarningSettingActivity.class).get();
        // The newest dialog is the screen's loading dialog; once it is hidden the stored setting
        // has been shown and can be overwritten.
        Stands.until("the stored setting", () -> !ShadowDialog.getLatestDialog().isShowing());

        Stands.click(root(bed), R.id.item_sixty);
        // The wheel index is used as the value: index 23 on the hour wheel is taken to mean 23,
        // and index 15 on the minute wheel 15.
        wheel(bed, R.id.time_picker_start, R.id.wv_hour, 23);
        wheel(bed, R.id.time_picker_start, R.id.wv_minute, 15);
        wheel(bed, R.id.time_picker_end, R.id.wv_hour, 7);
        wheel(bed, R.id.time_picker_end, R.id.wv_minute, 45);
        Stands.click(root(bed), R.id.edit_save);
        Stands.until("saved", bed::isFinishing);
        // With no contact, saving returns to the settings screen with the no-contact prompt
        // showing.
        assertEquals(settings.getString(R.string.no_notification_object_added), dialogTitle());
        // The left button dismisses the prompt without adding a contact, and the saved setting
        // must still hold.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvBtnLeft).performClick();

        EarlyWarningSettingActivity again = open(main, R.id.tv_early_warning_setting, EarlyWarningSettingActivity.class);
        assertEquals(again.getString(R.string.out_of_bed_warning_time, "23:15", "07:45", 60), text(again, R.id.tv_alarm_time));
    }

    /** Breathing rate: the hint shows the knowledge; the bars are set to 4 and 40 breaths a minute and saved. */
    @Test
    public void breathingRateThreshold() {
        MainActivity main = Stands.signIn("13900000603", "secret603", null).get();
        EarlyWarningSettingActivity settings = open(main, R.id.tv_early_warning_setting, EarlyWarningSettingActivity.class);
        Stands.click(root(settings), R.id.rl_rr_switch);
        RRWarningSettingHintActivity hint = Stands.next(settings, RRWarningSettingHintActivity.class).get();
        // Polled rather than asserted because the hint text is filled in only when a loaded
        // response arrives.
        Stands.until("the knowledge", () -> text(hint, R.id.hr_hint).equals("12.0 bpm - 20.0 bpm"));
        assertTrue(text(hint, R.id.knowledge).startsWith("The normal breathing rate"));

        Stands.click(root(hint), R.id.tvBtnRight);
        RRWarningSettingActivity rr = Stands.next(hint, RRWarningSettingActivity.class).get();
        // The hint screen closes itself as the setting screen opens, so Back would not return to
        // it.
        assertTrue(hint.isFinishing());
        // The top bar reads 25 and the bottom bar 8 once the stored range has loaded, matching 8.0
        // to 25.0 on the settings screen.
        Stands.until("the stored range", () -> progress(rr, R.id.vsb_top) == 25f);
        assertEquals(8f, progress(rr, R.id.vsb_bottom), 0.01f);
        // Pushing the top bar to its upper end and the bottom bar to its lower end should give 4.0
        // to 40.0 once saved.
        dragToEnd(rr.findViewById(R.id.vsb_top), true);
        dragToEnd(rr.findViewById(R.id.vsb_bottom), false);
        Stands.click(root(rr), R.id.op_text_view);
        Stands.until("saved", rr::isFinishing);
        assertEquals(settings.getString(R.string.no_notification_object_added), dialogTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvBtnLeft).performClick();

        EarlyWarningSettingActivity again = open(main, R.id.tv_early_warning_setting, EarlyWarningSettingActivity.class);
        assertEquals(String.format(again.getString(R.string.normal_range), "4.0", "40.0"), text(again, R.id.rr_time));
    }

    /** Heart rate: the same pair of screens for h_rate, bars set to 30 and 180 beats a minute, FlagEvent after saving. */
    @Test
    public void heartRateThreshold() {
        MainActivity main = Stands.signIn("13900000604", "secret604", null).get();
        EarlyWarningSettingActivity settings = open(main, R.id.tv_early_warning_setting, EarlyWarningSettingActivity.class);
        Stands.click(root(settings), R.id.rl_hr_switch);
        HRWarningSettingHintActivity hint = Stands.next(settings, HRWarningSettingHintActivity.class).get();
        Stands.until("the knowledge", () -> text(hint, R.id.hr_hint).equals("50.0 bpm - 100.0 bpm"));
        assertTrue(text(hint, R.id.knowledge).startsWith("The normal resting heart rate"));

        Stands.click(root(hint), R.id.tvBtnRight);
        HRWarningSettingActivity hr = Stands.next(hint, HRWarningSettingActivity.class).get();
        // The stored heart-rate range loads as 45 to 120.
        Stands.until("the stored range", () -> progress(hr, R.id.vsb_top) == 120f);
        assertEquals(45f, progress(hr, R.id.vsb_bottom), 0.01f);
        dragToEnd(hr.findViewById(R.id.vsb_top), true);
        dragToEnd(hr.findViewById(R.id.vsb_bottom), false);
        Stands.click(root(hr), R.id.op_text_view);
        Stands.until("saved", hr::isFinishing);
        assertEquals(settings.getString(R.string.no_notification_object_added), dialogTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvBtnLeft).performClick();

        EarlyWarningSettingActivity again = open(main, R.id.tv_early_warning_setting, EarlyWarningSettingActivity.class);
        assertEquals(String.format(again.getString(R.string.normal_range), "30.0", "180.0"), text(again, R.id.hr_time));
        // Saving the heart-rate range leaves the breathing range at its default 8.0 to 25.0.
        assertEquals(String.format(again.getString(R.string.normal_range), "8.0", "25.0"), text(again, R.id.rr_time));
    }

    /** Contacts: two added, one edited, one deleted. */
    @Test
    public void emergencyContacts() {
        MainActivity main = Stands.signIn("13900000605", "secret605", null).get();
        EarlyWarningListActivity list = open(main, R.id.tv_early_warning_notification, EarlyWarningListActivity.class);
        addContact(list, "Ann", "13812345605");
        Stands.until("one contact", () -> contacts(list).length == 1);
        addContact(list, "Bo", "15812345605");
        Stands.until("two contacts", () -> contacts(list).length == 2);
        // The list keeps the order in which contacts were added, so the second contact is at index
        // 1.
        assertEquals("15812345605", contacts(list)[1].getMobile());

        ListView view = list.findViewById(R.id.list_view);
        shadowOf(view).performItemClick(0);
        Dialog edit = ShadowDialog.getLatestDialog();
        // The edit dialog opens with the tapped contact's current name already filled in.
        assertEquals("Ann", ((TextView) edit.findViewById(R.id.edit_text)).getText().toString());
        ((TextView) edit.findViewById(R.id.edit_text)).setText("Anna");
        edit.findViewById(R.id.tvBtnRight).performClick();
        // Both conditions are checked so an edit that added a row instead of replacing one cannot
        // pass.
        Stands.until("edited", () -> contacts(list).length == 2 && "Anna".equals(contacts(list)[0].getUsername()));

        shadowOf(view).performItemClick(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        // Delete first asks for confirmation; the contact is removed only after the right button.
        assertEquals(list.getString(R.string.confirm_delete), dialogTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvBtnRight).performClick();
        Stands.until("deleted", () -> contacts(list).length == 1);
        // The remaining contact is the edited one, so the delete removed row 1 and not row 0.
        assertEquals("Anna", contacts(list)[0].getUsername());
    }

    /** Turning on the heart-rate warning with no contact asks for one; the new contact turns the switch on. */
    @Test
    public void addsAContactOnDemand() {
        MainActivity main = Stands.signIn("13900000606", "secret606", null).get();
        EarlyWarningSettingActivity settings = open(main, R.id.tv_early_warning_setting, EarlyWarningSettingActivity.class);
        Stands.click(root(settings), R.id.hr_switch);
        assertEquals(settings.getString(R.string.no_notification_object_added), dialogTitle());
        // The right button accepts the prompt and opens the contact form, which is then the newest
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvBtnRight).performClick();
        fillContact(ShadowDialog.getLatestDialog(), "Cy", "17712345606");
        Stands.until("the heart-rate switch on", () -> isOn(settings, R.id.hr_switch));
        // Only the switch that was tapped turns on once the contact is added.
        assertFalse(isOn(settings, R.id.rr_switch));

        EarlyWarningListActivity list = open(main, R.id.tv_early_warning_notification, EarlyWarningListActivity.class);
        assertEquals("Cy", contacts(list)[0].getUsername());
    }

    // ---------------------------------------------------------------- rules and error paths

    /** The contact form refuses an empty name, a name with symbols and a bad number, and sends nothing. */
    @Test
    public void contactFormRules() {
        MainActivity main = Stands.signIn("13900000610", "secret610", null).get();
        EarlyWarningListActivity list = open(main, R.id.tv_early_warning_notification, EarlyWarningListActivity.class);
        Stands.click(root(list), R.id.op_text_view);
        Dialog form = ShadowDialog.getLatestDialog();

        // An empty name leaves the form open; no toast is checked for this case.
        fillContact(form, "", "13812345610");
        assertTrue(form.isShowing());
        fillContact(form, "Ann!", "13812345610");
        assertEquals(list.getString(R.string.nick_error), Stands.toast());
        // A mobile number starting with 12 is refused with the account error toast.
        fillContact(form, "Ann", "12812345610");
        assertEquals(list.getString(R.string.account_error), Stands.toast());
        // A ten-digit number is refused and the form stays open.
        fillContact(form, "Ann", "1381234561");
        assertTrue(form.isShowing());
        // The idle gives any request that might have been sent time to land, so a count of 0 shows
        // that nothing was saved.
        Stands.idleFor(300);
        assertEquals(0, contacts(list).length);
    }

    /** Without a contact a switch stays off when the prompt is cancelled; turning a switch off needs no contact. */
    @Test
    public void switchRules() {
        MainActivity main = Stands.signIn("13900000611", "secret611", null).get();
        EarlyWarningSettingActivity settings = open(main, R.id.tv_early_warning_setting, EarlyWarningSettingActivity.class);
        Stands.click(root(settings), R.id.alarm_switch);
        // The left button cancels the no-contact prompt.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvBtnLeft).performClick();
        Stands.idleFor(300);
        assertSwitches(settings, false, false, false);

        Stands.click(root(settings), R.id.rr_switch);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvBtnRight).performClick();
        fillContact(ShadowDialog.getLatestDialog(), "Di", "13812345611");
        Stands.until("the breathing switch on", () -> isOn(settings, R.id.rr_switch));
        EarlyWarningListActivity list = open(main, R.id.tv_early_warning_notification, EarlyWarningListActivity.class);
        shadowOf((ListView) list.findViewById(R.id.list_view)).performItemClick(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvBtnRight).performClick();
        Stands.until("deleted", () -> contacts(list).length == 0);

        EarlyWarningSettingActivity again = open(main, R.id.tv_early_warning_setting, EarlyWarningSettingActivity.class);
        // The last contact has just been deleted, so turning the switch off must work with an
        // empty contact list.
        toggle(again, R.id.rr_switch, false);
    }

    // ---------------------------------------------------------------- helpers

    /** Opens a row of the Mine tab and waits until its screen has loaded (its progress dialog gone). */
    private static <T extends Activity> T open(MainActivity main, int row, Class<T> screen) {
        // the main screen's start-up requests share the one progress dialog with the next screen: let them all land
        Stands.until("the main screen loaded", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        Stands.idleFor(500);
        Stands.click(main.getWindow().getDecorView(), R.id.mine_frame);
        Stands.idleFor(100);
        // The row id is looked up in MineFragment's own view, found after the tab switch.
        Stands.click(Stands.fragment(main, MineFragment.class).getView(), row);
        T activity = Stands.next(main, screen).get();
        // Here a dialog is expected to exist, namely the new screen's progress dialog. Its being
        // hidden marks the end of the screen's initial load.
        Stands.until("loaded", () -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    /**
     * Opens the add-contact form from the list screen's action text and submits it; the caller
     * waits for the list to update.
     */
    private static void addContact(EarlyWarningListActivity list, String name, String mobile) {
        Stands.click(root(list), R.id.op_text_view);
        fillContact(ShadowDialog.getLatestDialog(), name, mobile);
    }

    /**
     * Fills both fields and presses the right button. Callers check for themselves whether the
     * form closed or showed an error, because a refused form stays open for the next try.
     */
    private static void fillContact(Dialog form, String name, String mobile) {
        ((TextView) form.findViewById(R.id.edit_text)).setText(name);
        ((TextView) form.findViewById(R.id.mobile_edit_text)).setText(mobile);
        form.findViewById(R.id.tvBtnRight).performClick();
    }

    private static WarningBean[] contacts(EarlyWarningListActivity list) {
        ListView view = list.findViewById(R.id.list_view);
        // Reads the rows in adapter order, so indexes match the on-screen order used by
        // performItemClick.
        WarningBean[] beans = new WarningBean[view.getAdapter().getCount()];
        for (int i = 0; i < beans.length; i++) beans[i] = (WarningBean) view.getAdapter().getItem(i);
        return beans;
    }

    /** Taps a switch and waits until the reloaded setting shows it in the expected state. */
    private static void toggle(EarlyWarningSettingActivity settings, int id, boolean on) {
        Stands.click(root(settings), id);
        // Waits for both the expected state and a hidden dialog, so the switch image comes from
        // the finished request and not from the state before it.
        Stands.until("switch " + on, () -> isOn(settings, id) == on && !ShadowDialog.getLatestDialog().isShowing());
    }

    private static boolean isOn(Activity activity, int id) {
        // Compares the resource the drawable was created from; any drawable other than turn_on
        // counts as off.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.turn_on;
    }

    private static void assertSwitches(Activity settings, boolean bed, boolean rr, boolean hr) {
        assertEquals(bed, isOn(settings, R.id.alarm_switch));
        assertEquals(rr, isOn(settings, R.id.rr_switch));
        assertEquals(hr, isOn(settings, R.id.hr_switch));
    }

    private static void wheel(Activity activity, int picker, int wheel, int index) {
        ((WheelView) activity.findViewById(picker).findViewById(wheel)).setCurrentItem(index);
    }

    private static float progress(Activity activity, int bar) {
        return ((com.garrator.yoli.ui.view.widget.RangeSeekBar) activity.findViewById(bar)).getLeftSeekBar().getProgress();
    }

    /** Drags an upright bar's thumb to its top (highest value) or bottom (lowest). */
    private static void dragToEnd(View bar, boolean top) {
        long t = SystemClock.uptimeMillis();
        float x = bar.getWidth() / 2f;
        // The finger ends 10 px beyond the bar's top or bottom so the thumb is pushed fully to
        // that end.
        float y = top ? -10 : bar.getHeight() + 10;
        // The press starts at the vertical middle, moves straight to the end point in one step,
        // and lifts there. No idle follows, so callers wait for the result themselves.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once if the newest dialog has already closed, rather than returning an old
        // title.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
