/*
 * Drives the settings, account, update, feedback and message screens end to end under Robolectric
 * against a local YoliServer. Tests are split into jobs (user flows), rules (version ordering,
 * forced updates, detail loading, unbinding) and helpers. Before each test a Screens tracker
 * records every activity's lifecycle state. After each test it closes them in reverse order, and
 * the server releases, the WeChat install flag, the account and the tabs are put back. Dialogs are
 * reached through ShadowDialog and started screens through the shadows' started-activity queues.
 * Because of that, the order of clicks and waits within a test matters.
 */
package com.garrator.yoli;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.garrator.yoli.bean.NotificationBean;
import com.garrator.yoli.bean.PushBean;
import com.garrator.yoli.dialog.CommonDialog;
import com.garrator.yoli.dialog.UpdateDialog;
import com.garrator.yoli.server.YoliServer;
import com.garrator.yoli.ui.BrowserActivity;
import com.garrator.yoli.ui.FeedbackActivity;
import com.garrator.yoli.ui.HistoryListOfPushActivity;
import com.garrator.yoli.ui.LoginActivity;
import com.garrator.yoli.ui.MainActivity;
import com.garrator.yoli.ui.MonitoringRangeSettingActivity;
import com.garrator.yoli.ui.ReplyActivity;
import com.garrator.yoli.ui.SettingsActivity;
import com.garrator.yoli.ui.VersionActivity;
import com.garrator.yoli.ui.ZxingActivity;
import com.garrator.yoli.ui.fragment.MineFragment;
import com.garrator.yoli.utils.TabFactory;
import com.google.gson.Gson;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings, account, versions, feedback and messages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @BeforeClass
    public static void stands() throws Exception {
        Stands.up();
    }

    /**
     * A phone's shared storage: mounted, its public and app folders under its root; one for the JVM, as the
     * FileProviders keep the roots they first saw.
     */
    private Screens screens;

    @Before
    public void phone() throws Exception {
        // The tracker is registered before the test builds any activity, so every screen the test
        // opens is recorded and later closed.
        screens = Screens.watch();
        // AndroidUtilCode keeps the Application it first saw; Robolectric makes one per test
        Utils.init(RuntimeEnvironment.getApplication());
        // Both storage permissions are granted up front, so code that checks them finds them held
        // rather than asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Stands.phoneStorage();
    }

    @After
    public void out() {
        // Screens are closed before the server and account are reset, so no still-running screen
        // reacts to the reset.
        screens.close();
        // Each test that publishes a newer release would otherwise leave it on the server.
        // Restoring these two baseline releases keeps later restarts from showing update dialogs.
        YoliServer.publishRelease("android", "2.1.4", "Current release.", 0);
        YoliServer.publishRelease("device", "1.0.3", "Current sensor firmware.", 0);
        // customerServiceOpensTheMiniProgramOrWithoutWeChatFeedback marks WeChat as not installed;
        // this restores it for later tests.
        UMShareAPI.setInstalled(SHARE_MEDIA.WEIXIN, true);
        YoliApplication.getInstance().logout();
        // The tab state is cleared here, as restart() also does before it builds a fresh main
        // screen.
        TabFactory.clearTabs();
    }

    // ---- jobs ----

    @Test
    public void settingsHubOpensEachRow() {
        // A barcode is passed, so this account has a bound sensor when the settings rows are
        // opened.
        MainActivity main = signIn("13800006001", "01YL20990601");
        SettingsActivity settings = settings(main);
        // Each browser row is checked only by the url extra handed to BrowserActivity, not by what
        // the page loads.
        assertEquals("https://www.vendor.example/", url(open(settings, R.id.tv_about_us, BrowserActivity.class)));
        assertEquals("https://www.vendor.example/en/Help.html", url(open(settings, R.id.tv_common_problem, BrowserActivity.class)));
        assertEquals("https://www.vendor.example/teach-page/teach.html", url(open(settings, R.id.tv_beginner_guide, BrowserActivity.class)));
        open(settings, R.id.tv_new_version_update, VersionActivity.class);
        open(settings, R.id.tv_examination_range, MonitoringRangeSettingActivity.class);

        // rate the app: the right button praises (store page), the left one complains (feedback)
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + settings.getPackageName()));
        // The market intent is registered with the shadow package manager, so the praise button
        // has an activity to resolve to.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "com.example.store.Details";
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(market, store);
        Stands.click(settings.getWindow().getDecorView(), R.id.tv_evaluation);
        assertEquals(settings.getString(R.string.praise), button(R.id.tvBtnRight).getText().toString());
        assertEquals(settings.getString(R.string.make_complaints), button(R.id.tvBtnLeft).getText().toString());
        press(R.id.tvBtnRight);
        // Only the data is compared: the started intent may carry flags or a component that the
        // plain market intent lacks.
        assertEquals(market.getData(), shadowOf(settings).getNextStartedActivity().getData());
        // The rating dialog is opened a second time to follow the complaint path from the left
        // button.
        Stands.click(settings.getWindow().getDecorView(), R.id.tv_evaluation);
        press(R.id.tvBtnLeft);
        Stands.next(settings, FeedbackActivity.class);
    }

    @Test
    public void cancelAccountReturnsToSignIn() {
        // No barcode is given, so the account has no sensor bound while it is cancelled.
        MainActivity main = signIn("13800006002", null);
        SettingsActivity settings = settings(main);
        Stands.click(settings.getWindow().getDecorView(), R.id.tv_cancel_account);
        press(R.id.tvBtnRight);
        // The check is polled, because the sign-in screen may not yet be queued right after the
        // press.
        Stands.until("the sign-in screen", () -> shadowOf(settings).peekNextStartedActivity() != null);
        Stands.next(settings, LoginActivity.class);
        assertTrue(settings.isFinishing());
        assertNull(YoliApplication.getInstance().getAccount());
        // the server no longer knows the mobile: it can be registered again
        assertNotNull(YoliServer.seedUser("13800006002", "secret123", null));
    }

    @Test
    public void signOutReturnsToSignIn() {
        MainActivity main = signIn("13800006003", null);
        SettingsActivity settings = settings(main);
        Stands.click(settings.getWindow().getDecorView(), R.id.tv_sign_out);
        press(R.id.tvBtnRight);
        Stands.next(settings, LoginActivity.class);
        // Signing out must finish the main screen as well, not only settings. Otherwise the back
        // stack would return to a signed-out main screen.
        assertTrue(settings.isFinishing() && main.isFinishing());
        assertNull(YoliApplication.getInstance().getAccount());
    }

    @Test
    public void automaticUpdateCheckOffersAppAndSensorUpdates() {
        signIn("13800006004", "01YL20990604");
        // Both versions are newer than the baseline releases restored in out(): 2.2.0 against
        // 2.1.4, and 1.0.4 against 1.0.3.
        YoliServer.publishRelease("android", "2.2.0", "Faster reports.", 0);
        YoliServer.publishRelease("device", "1.0.4", "Steadier breathing rate.", 0);
        // The check runs as the main screen starts, so the app is restarted after publishing for
        // the check to see the new releases.
        MainActivity main = restart();
        Stands.until("two update dialogs", () -> updateDialogs().size() == 2);
        // The app dialog is expected first and the sensor dialog second, in the order ShadowDialog
        // recorded them.
        Dialog app = updateDialogs().get(0), device = updateDialogs().get(1);
        assertTrue(text(app, R.id.version_number).endsWith("2.2.0"));
        assertTrue(text(device, R.id.version_number).endsWith("1.0.4"));

        // The right button on the sensor dialog sends the firmware. The wait that follows matches
        // the toast text shown once sending succeeds.
        assertTrue(device.findViewById(R.id.tvBtnRight).performClick());
        Stands.until("the firmware sent", () -> "发送成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        assertTrue(app.findViewById(R.id.tvBtnRight).performClick());
        assertEquals("application/vnd.android.package-archive", installIntent().getType());
        // A release published with flag 0 is not forced, so accepting it leaves the main screen
        // running.
        assertFalse(main.isFinishing());
    }

    @Test
    public void manualCheckDownloadsAndInstalls() throws Exception {
        MainActivity main = signIn("13800006005", null);
        VersionActivity version = open(settings(main), R.id.tv_new_version_update, VersionActivity.class);
        View screen = version.getWindow().getDecorView();
        Stands.click(screen, R.id.tv_check_upgrade);
        // With only the baseline release on the server the manual check reports no update.
        // Publishing 2.1.5 next makes the same click offer one.
        Stands.until("no update", () -> version.getString(R.string.no_update).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        YoliServer.publishRelease("android", "2.1.5", "Fixes.", 0);
        Stands.click(screen, R.id.tv_check_upgrade);
        Stands.until("the update dialog", () -> showing(CommonDialog.class) != null);
        // Accepting the update leads to a VIEW intent with the APK MIME type, which is how the
        // downloaded package is handed to the installer.
        assertTrue(showing(CommonDialog.class).findViewById(R.id.tvBtnRight).performClick());
        assertEquals("application/vnd.android.package-archive", installIntent().getType());

        BrowserActivity intro = open(version, R.id.tv_introduction, BrowserActivity.class);
        assertEquals("file:///android_asset/xml/op_en.html", shadowOf((WebView) intro.findViewById(R.id.webview)).getLastLoadedUrl());
        // Opening the asset throws IOException if the page the introduction loads is missing from
        // the assets.
        version.getAssets().open("xml/op_en.html").close();
        assertEquals("https://www.app-vendor.example/privacy.html", url(open(version, R.id.version_agreement, BrowserActivity.class)));
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() {
        MainActivity main = signIn("13800006006", null);
        SettingsActivity settings = settings(main);
        Stands.click(settings.getWindow().getDecorView(), R.id.tv_evaluation);
        press(R.id.tvBtnLeft);
        FeedbackActivity feedback = Stands.next(settings, FeedbackActivity.class).get();
        View form = feedback.getWindow().getDecorView();
        // The commit is pressed with an empty text box. After 500 ms of idling the form must still
        // be open, and the server must hold nothing to reply to for this mobile.
        Stands.click(form, R.id.commit);
        Stands.idleFor(500);
        assertFalse(feedback.isFinishing());
        assertNull(YoliServer.replyFeedback("13800006006", "-"));

        Stands.type(form, R.id.edit_text, "The breathing chart is lovely");
        Stands.click(form, R.id.commit);
        Stands.until("the feedback sent", feedback::isFinishing);
        assertEquals(feedback.getString(R.string.commit_success), ShadowToast.getTextOfLatestToast());
        // A non-null reply shows that the typed feedback reached the server under this mobile.
        assertNotNull(YoliServer.replyFeedback("13800006006", "Thank you"));
    }

    @Test
    public void customerServiceOpensTheMiniProgramOrWithoutWeChatFeedback() throws Exception {
        MainActivity main = signIn("13800006007", null);
        View mine = Stands.fragment(main, MineFragment.class).getView();
        // The faked WeChat package and provider must be in place before the click, so the SDK
        // finds an installed, correctly signed WeChat.
        WeChat.install();
        Stands.click(mine, R.id.tv_consultation_service);
        // The SDK launches the mini program by querying WeChat's provider. The query's uri and
        // selection arguments therefore show which page was requested, with the page path at index
        // 2.
        assertEquals("content://com.tencent.mm.sdk.comm.provider/launchWXMiniprogram", String.valueOf(WeChat.uri));
        assertEquals("/pages/customerService/customerService", WeChat.args[2]);
        // Opening the mini program must not also start a screen inside the app.
        assertNull(shadowOf(main).getNextStartedActivity());

        // With WeChat reported as not installed, the same row falls back to the feedback screen.
        UMShareAPI.setInstalled(SHARE_MEDIA.WEIXIN, false);
        Stands.click(mine, R.id.tv_consultation_service);
        Stands.next(main, FeedbackActivity.class);
    }

    @Test
    public void messageHistoryListsNoticesAndRepliesAndOpensOne() {
        MainActivity main = signIn("13800006008", null);
        // Notice and feedback texts carry the test's mobile suffix, so rows left by other tests
        // cannot match row().
        YoliServer.publishNotice(3, "News", "Firmware 1.0.4 is out (6008)", "", "", false);
        sendFeedback(main, "Where is my report? (6008)");
        YoliServer.replyFeedback("13800006008", "It is ready now (6008)");
        View mine = Stands.fragment(main, MineFragment.class).getView();
        Stands.click(mine, R.id.push_img);
        HistoryListOfPushActivity history = Stands.next(main, HistoryListOfPushActivity.class).get();
        ListView list = history.findViewById(R.id.list_view);
        // Both rows must be present before picking one: the list fills from the server after the
        // screen opens.
        Stands.until("the messages", () -> row(list, "Firmware 1.0.4 is out (6008)") >= 0 && row(list, "It is ready now (6008)") >= 0);
        int reply = row(list, "It is ready now (6008)");
        // performItemClick needs a row view; one is built from the adapter, and the row index
        // doubles as the id.
        list.performItemClick(list.getAdapter().getView(reply, null, list), reply, reply);
        ReplyActivity detail = Stands.next(history, ReplyActivity.class).get();
        Stands.until("the reply", () -> "It is ready now (6008)".equals(((TextView) detail.findViewById(R.id.reply_text_view)).getText().toString()));
    }

    @Test
    public void systemNoticeOpensFromItsNotificationWithTextLinkAndImage() {
        // The controller is kept rather than just the activity, so that newIntent can later
        // deliver the notification's intent to this running main screen.
        ActivityController<MainActivity> app = Stands.signIn("13800006009", "secret123", null);
        Stands.idleFor(300);
        // The image URL points at the local test server's files, so the picture on the detail
        // screen can load.
        String id = YoliServer.publishNotice(4, "Sleep tips", "Keep the bedroom cool", "https://www.vendor.example/tips",
                Stands.server.baseUrl() + "/files/tips.png", false);
        // The bean is built from JSON carrying the id the server returned, so the detail screen
        // loads this exact notice.
        NotificationBean bean = new Gson().fromJson("{\"type\":4,\"title\":\"Sleep tips\",\"content\":\"Keep the bedroom cool\",\"nId\":\"" + id + "\"}", NotificationBean.class);
        // the notification's tap opens the launcher with the bean, which hands it to the running main screen
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("bean", bean)).setup().get();
        // The intent the launcher started is fed to the running main screen as a new intent,
        // instead of building a second main screen.
        app.newIntent(shadowOf(login).getNextStartedActivity());
        assertEquals("Sleep tips", text(showing(CommonDialog.class), R.id.title));
        assertTrue(showing(CommonDialog.class).findViewById(R.id.tvBtnRight).performClick());
        ReplyActivity detail = Stands.next(app.get(), ReplyActivity.class).get();
        TextView link = detail.findViewById(R.id.tv_url);
        // The link row turning visible shows the notice has loaded, so the text and image checks
        // after it see loaded data.
        Stands.until("the notice", () -> link.getVisibility() == View.VISIBLE);
        assertEquals("Keep the bedroom cool", ((TextView) detail.findViewById(R.id.reply_q_text_view)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_picture).getVisibility());
        assertEquals("https://www.vendor.example/tips", url(open(detail, R.id.tv_url, BrowserActivity.class)));
    }

    // ---- rules ----

    @Test
    public void versionsCompareNumberByNumber() {
        String[][] newer = {{"2.1.5", "2.1.4"}, {"2.1.10", "2.1.9"}, {"3", "2.9.9"}, {"2.1.4.1", "2.1.4"}};
        // Equal versions, a shorter prefix (2.1 against 2.1.4), and empty, the literal "null" or a
        // null reference must all count as not newer.
        String[][] notNewer = {{"2.1.4", "2.1.4"}, {"2.1", "2.1.4"}, {"2.0.9", "2.1.4"}, {"", "2.1.4"}, {"null", "2.1.4"}, {null, "2.1.4"}};
        for (String[] v : newer) {
            // Both implementations get each case, with the candidate version as the failure
            // message, so they cannot drift apart.
            assertTrue(v[0], MainActivity.isVersionNewer(v[0], v[1]));
            assertTrue(v[0], VersionActivity.isNewerVersion(v[0], v[1]));
        }
        for (String[] v : notNewer) {
            assertFalse(v[0], MainActivity.isVersionNewer(v[0], v[1]));
            assertFalse(v[0], VersionActivity.isNewerVersion(v[0], v[1]));
        }
    }

    @Test
    public void forcedUpdateRefusedClosesTheAppAPlainOneDoesNot() {
        signIn("13800006010", null);
        // Flag 0 publishes a plain update; declining it with the left button must leave the app
        // open.
        YoliServer.publishRelease("android", "2.2.0", "Plain.", 0);
        MainActivity main = restart();
        Stands.until("the update dialog", () -> updateDialogs().size() == 1);
        assertTrue(updateDialogs().get(0).findViewById(R.id.tvBtnLeft).performClick());
        assertFalse(main.isFinishing());

        // Republishing the same version with flag 1 makes the update forced, so declining it
        // finishes the main screen.
        YoliServer.publishRelease("android", "2.2.0", "Required.", 1);
        MainActivity forced = restart();
        Stands.until("the forced update dialog", () -> updateDialogs().size() == 1);
        assertTrue(updateDialogs().get(0).findViewById(R.id.tvBtnLeft).performClick());
        assertTrue(forced.isFinishing());
    }

    @Test
    public void detailShowsTheNoticeOrReplyItWasOpenedFor() {
        signIn("13800006011", null);
        // The older notice's id is kept, and a newer notice is published after it. The screen must
        // show the notice its id names, not the latest one.
        String older = YoliServer.publishNotice(4, "First", "The first notice (6011)", "", "", false);
        YoliServer.publishNotice(4, "Second", "The second notice (6011)", "", "", false);
        ReplyActivity notice = Robolectric.buildActivity(ReplyActivity.class,
                new Intent().putExtra("type", 4).putExtra("id", older)).setup().get();
        TextView question = notice.findViewById(R.id.reply_q_text_view);
        Stands.until("the notice", () -> question.getVisibility() == View.VISIBLE);
        assertEquals("The first notice (6011)", question.getText().toString());

        // a reply the user has no answer to yet
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class,
                new Intent().putExtra("type", 2).putExtra("id", "no-such-reply")).setup().get();
        TextView answer = reply.findViewById(R.id.reply_text_view);
        Stands.until("the reply", () -> reply.getString(R.string.string_no_reply).equals(answer.getText().toString()));
    }

    @Test
    public void unbindingTheSensorMakesItsRowsOfferBinding() {
        MainActivity main = signIn("13800006012", "01YL20990612");
        SettingsActivity settings = settings(main);
        View rows = settings.getWindow().getDecorView();
        // With a sensor bound, the row first asks whether to unbind.
        Stands.click(rows, R.id.tv_untie_equipment);
        assertEquals(settings.getString(R.string.unbind_device_question), text(ShadowDialog.getLatestDialog(), R.id.sub_title));
        press(R.id.tvBtnRight);
        Stands.until("unbound", () -> settings.getString(R.string.unbind_success).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // After unbinding, the account's device id is an empty string, not null.
        assertEquals("", YoliApplication.getInstance().getAccount().getDeviceId());

        // Once unbound, the same row and the monitoring-range row both offer binding instead.
        // Accepting either opens the scanner screen.
        Stands.click(rows, R.id.tv_untie_equipment);
        assertEquals(settings.getString(R.string.unbound_device), text(ShadowDialog.getLatestDialog(), R.id.title));
        press(R.id.tvBtnRight);
        Stands.next(settings, ZxingActivity.class);
        Stands.click(rows, R.id.tv_examination_range);
        press(R.id.tvBtnRight);
        Stands.next(settings, ZxingActivity.class);
    }

    // ---- helpers ----

    /**
     * The screens a test opens, closed at its end as the system would close them: Robolectric keeps a test's
     * activities (and their fragments, subscribed to the app's event bus) alive into the next tests.
     */
    static final class Screens implements Application.ActivityLifecycleCallbacks {
        /**
         * Insertion order keeps creation order, which close() reverses. Values follow the
         * callbacks below; a paused activity drops back to 2 and a stopped one to 1.
         */
        private final Map<Activity, Integer> open = new LinkedHashMap<>(); // 1 created or stopped, 2 started or paused, 3 resumed

        static Screens watch() {
            Screens screens = new Screens();
            RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(screens);
            return screens;
        }

        void close() {
            Instrumentation host = InstrumentationRegistry.getInstrumentation();
            // The keys are copied first, because the destroy callback removes entries from the map
            // while the loop runs.
            List<Activity> screens = new ArrayList<>(open.keySet());
            // Newest screens are closed first, as a back stack unwinds.
            Collections.reverse(screens);
            for (Activity a : screens) {
                // The calls are chosen by state. A resumed screen (3) is paused, which sets it to
                // 2, then stopped and destroyed. A started one (2) is stopped and destroyed, and a
                // created one (1) is only destroyed.
                if (open.get(a) >= 3) host.callActivityOnPause(a);
                if (open.get(a) >= 2) host.callActivityOnStop(a);
                host.callActivityOnDestroy(a);
            }
            // Unregistering stops this closed tracker from recording activities of later tests or
            // of the next tracker made by restart().
            RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(this);
        }

        @Override public void onActivityCreated(Activity a, Bundle b) { open.put(a, 1); }
        @Override public void onActivityStarted(Activity a) { open.put(a, 2); }
        @Override public void onActivityResumed(Activity a) { open.put(a, 3); }
        @Override public void onActivityPaused(Activity a) { open.put(a, 2); }
        @Override public void onActivityStopped(Activity a) { open.put(a, 1); }
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        @Override public void onActivityDestroyed(Activity a) { open.remove(a); }
    }


    private static MainActivity signIn(String mobile, String barcode) {
        MainActivity main = Stands.signIn(mobile, "secret123", barcode).get();
        // With a barcode, the sign-in is not finished until the account reports a bound sensor.
        // Without one, there is nothing to wait for.
        if (barcode != null) {
            Stands.until("the bound sensor", () -> !TextUtils.isEmpty(YoliApplication.getInstance().getAccount().getDeviceId()));
        }
        // The main screen is idled for 300 ms before it is returned to the test.
        Stands.idleFor(300);
        return main;
    }

    /** The app started again by a signed-in user (its screens closed): the launcher goes on to the main screen. */
    private MainActivity restart() {
        // The old screens are closed and a fresh tracker registered, so the new launch starts from
        // no open screens.
        screens.close();
        screens = Screens.watch();
        TabFactory.clearTabs();
        // The launcher is built without extras; as the user is still signed in, it must go on to a
        // new main screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return Stands.next(login, MainActivity.class).get();
    }

    private static SettingsActivity settings(MainActivity main) {
        View mine = Stands.fragment(main, MineFragment.class).getView();
        Stands.click(mine, R.id.tv_setting);
        return Stands.next(main, SettingsActivity.class).get();
    }

    private static <T extends Activity> T open(Activity from, int row, Class<T> screen) {
        Stands.click(from.getWindow().getDecorView(), row);
        return Stands.next(from, screen).get();
    }

    private static String url(Activity browser) {
        // BrowserActivity receives its page in the url extra, which is how the tests tell browser
        // rows apart.
        return browser.getIntent().getStringExtra("url");
    }

    private static TextView button(int id) {
        // The most recent dialog is used, so a button must be looked up after the dialog holding
        // it is shown.
        return (TextView) ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static void press(int id) {
        assertTrue(button(id).performClick());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The last dialog of this type that is showing, or null. */
    private static Dialog showing(Class<? extends Dialog> type) {
        Dialog found = null;
        // The whole list is scanned, so the last dialog that matches and is still showing wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) found = d;
        return found;
    }

    private static List<Dialog> updateDialogs() {
        List<Dialog> found = new ArrayList<>();
        // Dialogs are returned in the order they were shown, which the tests rely on to tell the
        // app dialog from the sensor dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof UpdateDialog && d.isShowing()) found.add(d);
        return found;
    }

    /** The row of the message list with this content, or -1. */
    private static int row(ListView list, String content) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every item is cast to PushBean and matched on its content; -1 means the row is not
            // there yet.
            if (content.equals(((PushBean) list.getAdapter().getItem(i)).getContent())) return i;
        }
        return -1;
    }

    private static void sendFeedback(MainActivity main, String text) {
        SettingsActivity settings = settings(main);
        Stands.click(settings.getWindow().getDecorView(), R.id.tv_evaluation);
        press(R.id.tvBtnLeft);
        FeedbackActivity feedback = Stands.next(settings, FeedbackActivity.class).get();
        Stands.type(feedback.getWindow().getDecorView(), R.id.edit_text, text);
        Stands.click(feedback.getWindow().getDecorView(), R.id.commit);
        Stands.until("the feedback sent", feedback::isFinishing);
        // Settings is finished so that only the main screen stays open for the rest of the test.
        settings.finish();
    }

    /**
     * WeChat on the phone, as far as the served WeChat SDK looks at it: the package signed as the SDK expects,
     * and its provider, which keeps the last request it was given.
     */
    public static class WeChat extends ContentProvider {
        static Uri uri;
        static String[] args;

        static void install() throws Exception {
            // The signature the SDK expects is read from the SDK itself, by reflection. The faked
            // package then passes the SDK's signature check.
            java.lang.reflect.Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
            signature.setAccessible(true);
            PackageInfo app = new PackageInfo();
            app.packageName = "com.tencent.mm";
            app.signatures = new Signature[]{new Signature((String) signature.get(null))};
            app.applicationInfo = new ApplicationInfo();
            app.applicationInfo.packageName = app.packageName;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
            // The last request is cleared, so a check sees only what the following click sent.
            uri = null;
            args = null;
            // The provider is registered under the authority the SDK queries.
            Robolectric.setupContentProvider(WeChat.class, "com.tencent.mm.sdk.comm.provider");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            WeChat.uri = uri;
            args = selectionArgs;
            // Only the request is recorded; no cursor is returned.
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The install screen the downloaded APK is handed to. */
    private static Intent installIntent() {
        // A one-element array holds the result, since the lambda cannot assign a local variable.
        final Intent[] found = new Intent[1];
        Stands.until("the install screen", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Started activities are taken one by one from the queue until a VIEW intent appears.
            // Any others started before it are dropped.
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }
}
