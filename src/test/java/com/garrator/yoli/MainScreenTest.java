/*
 * Robolectric tests for the main screen after sign-in. The first test covers the start-up sync:
 * the account is filled, device and push data are stored, and a forced notice shows once across
 * two starts. The other tests cover a connectivity banner that follows broadcasts and a notice
 * image that opens the in-app browser. Each test signs in with Stands.signIn and opens the result
 * with Stands.open. Notice ids from YoliServer.publishNotice are collected in the notices list and
 * withdrawn after each test.
 */
package com.garrator.yoli;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garrator.yoli.bean.Account;
import com.garrator.yoli.bean.ExplanationBean;
import com.garrator.yoli.dialog.PromotionDialog;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.server.YoliServer;
import com.garrator.yoli.ui.BrowserActivity;
import com.garrator.yoli.ui.MainActivity;
import com.garrator.yoli.ui.fragment.HomeFragment;
import com.garrator.yoli.utils.DbManager;
import com.garrator.yoli.utils.PrefsUtils;
import com.garrator.yoli.utils.TabFactory;
import com.igexin.sdk.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.garrator.yoli.Stands.open;
import static com.garrator.yoli.Stands.post;
import static com.garrator.yoli.Stands.restart;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main shell's start-up sync, the network banner, the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @BeforeClass
    public static void stands() throws Exception {
        // Runs once for the whole class, before the first @Before method of any test.
        Stands.up();
    }

    /** A fresh start: Robolectric keeps the tab cache (a static) from earlier tests, a new process would not. */
    @Before
    public void in() {
        TabFactory.clearTabs();
    }

    /** The forced notices a test published: withdrawn at its end, or every later sign-in would show them. */
    private final List<String> notices = new ArrayList<>();

    @After
    public void out() {
        // JUnit runs @After methods after a failing test too, so the opened screens are closed and
        // the notices withdrawn either way.
        Stands.closeOpened();
        // Withdraws each id that publishNotice returned. A test that published nothing leaves the
        // list empty, and this step does nothing.
        notices.forEach(YoliServer::withdrawNotice);
    }

    @Test
    public void startUpSyncFillsTheSessionAndShowsTheForcedNoticeOnce() throws Exception {
        // The last argument true makes this a forced notice, as the notices field describes. The
        // returned id is what force_push must hold later.
        String notice = YoliServer.publishNotice(1, "Sleep week", "Tips", Stands.server.baseUrl() + "/week", "", true);
        notices.add(notice);
        // Signs in with a barcode, so there is a device for the sync to store under barCode.
        MainActivity main = signIn("13700000311", "01T2MAIN0001");
        Stands.until("the forced notice", () -> ShadowDialog.getLatestDialog() instanceof PromotionDialog);
        Stands.until("the device", () -> "01T2MAIN0001".equals(PrefsUtils.getString("barCode", "")));
        Stands.quiet();
        Account account = YoliApplication.getInstance().getAccount();
        assertFalse(account.getDeviceId().isEmpty());
        assertEquals(account.getDeviceId(), PrefsUtils.getString("sp_device_id", ""));
        assertEquals(notice, PrefsUtils.getString("force_push", ""));
        // At least one ExplanationBean row in the local database shows that the sync also stored
        // the explanation texts.
        assertFalse(DbManager.getDatabase().query(ExplanationBean.class).isEmpty());
        String uid = YoliApplication.getInstance().getUId();
        // The push alias is the user id, both in the preferences and as the alias bound in the
        // PushManager.
        assertEquals(uid, PrefsUtils.getString("SP_GETUI_ALIAS", ""));
        assertEquals(uid, PushManager.getInstance().getBoundAlias());
        boolean audioBound = false;
        // A class name starting with MainActivity's name matches MainActivity and its nested or
        // anonymous classes (MainActivity$...). The loop only checks that some bound connection is
        // declared inside MainActivity.
        for (ServiceConnection c : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            audioBound |= c.getClass().getName().startsWith(MainActivity.class.getName());
        }
        assertTrue(audioBound);

        // the profile changed elsewhere: the next start copies it into the account
        post(HttpURLs.UPDATE_USER_INFO, "nickname", "Ann");
        // After UPDATE_USER_INFO changed the nickname on the server, a new start is expected to
        // copy "Ann" into the account.
        main = restart();
        Stands.until("the profile", () -> "Ann".equals(YoliApplication.getInstance().getAccount().getNickname()));
        // a profile edit in this session announces itself with "updateInfo": Home shows the new name
        YoliApplication.getInstance().getAccount().setNickname("Bea");
        main.sendBroadcast(new Intent("updateInfo"));
        // The broadcast is delivered through the main looper, so idling runs the receiver before
        // Home's text is read.
        shadowOf(Looper.getMainLooper()).idle();
        View home = Stands.fragment(main, HomeFragment.class).getView();
        assertEquals("Bea", ((TextView) home.findViewById(R.id.nick_name)).getText().toString());
        // This local hides the notices field for the rest of the method. It counts the
        // PromotionDialogs shown over both starts, so 1 means the restart did not show the same
        // forced notice again.
        int notices = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof PromotionDialog) notices++;
        assertEquals(1, notices);
    }

    @Test
    public void networkBannerFollowsConnectivity() {
        MainActivity main = signIn("13700000312", null);
        View banner = main.findViewById(R.id.tv_network_status);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the finally block can put the network back even when the assertion fails,
        // leaving the shadow online for the second half.
        NetworkInfo online = cm.getActiveNetworkInfo();
        try {
            // With no active network, the CONNECTIVITY_ACTION broadcast below is expected to make
            // the banner VISIBLE.
            shadowOf(cm).setActiveNetworkInfo(null);
            main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, banner.getVisibility());
        } finally {
            shadowOf(cm).setActiveNetworkInfo(online);
        }
        // Sent again once the network is restored. The banner must then be GONE, not merely
        // INVISIBLE.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void noticeImageOpensTheInAppBrowser() {
        // The notice links to a path on the test server, and the browser must load exactly this
        // url.
        String url = Stands.server.baseUrl() + "/guide";
        notices.add(YoliServer.publishNotice(1, "Sleep guide", "Read it", url, "", true));
        MainActivity main = signIn("13700000313", null);
        Stands.until("the notice", () -> ShadowDialog.getLatestDialog() instanceof PromotionDialog);
        // The click goes to iv_detail inside the dialog's own window, not the activity's.
        Stands.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.iv_detail);
        Activity browser = Stands.next(main, BrowserActivity.class).get();
        // The notice title becomes the text of the browser's back bar.
        assertEquals("Sleep guide", ((TextView) browser.findViewById(R.id.back_text_view)).getText().toString());
        WebView page = browser.findViewById(R.id.webview);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
    }

    // ---- helpers ----

    private MainActivity signIn(String mobile, String barcode) {
        // Every test uses the same password. The tests that need no device bound pass null as the
        // barcode.
        return open(Stands.signIn(mobile, "secret12", barcode));
    }
}
