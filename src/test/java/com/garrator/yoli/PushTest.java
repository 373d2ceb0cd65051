/*
 * Drives the app's push handling under Robolectric. push() builds a message as JSON, hands it to
 * PushManager.deliverMessage and idles so the app's handler runs. notification() reads what the
 * handler posted, and tap() follows that notification's content intent through the launcher to the
 * main screen. While this instance is registered with CommonUtils, onEvent collects every
 * NamedFlag into flags. out() runs after each test and is also called inside tests to sign out,
 * stop players and clear tabs, so the next step starts signed out.
 */
package com.garrator.yoli;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.garrator.yoli.event.NamedFlag;
import com.garrator.yoli.service.YoliIntentService;
import com.garrator.yoli.ui.BrowserActivity;
import com.garrator.yoli.ui.LoginActivity;
import com.garrator.yoli.ui.MainActivity;
import com.garrator.yoli.ui.ReplyActivity;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.PrefsUtils;
import com.garrator.yoli.utils.TabFactory;
import com.igexin.sdk.PushManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Push messages through the Getui stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Filled only while this instance is registered with CommonUtils, which only
     * messageTypesWithoutANotification does; events are kept in arrival order.
     */
    private final List<NamedFlag> flags = new ArrayList<>();

    @BeforeClass
    public static void stands() throws Exception {
        Stands.up();
    }

    @After
    public void out() {
        // Unregistering here stops this instance, which JUnit makes fresh for each test, from
        // receiving events once its test has ended.
        CommonUtils.getInstance().unregister(this);
        AlbumTest.endPlayers();
        // Signing out here is what messageTypesWithoutANotification relies on when it calls out()
        // mid-test to reach the "nobody signed in" case.
        YoliApplication.getInstance().logout();
        TabFactory.clearTabs();
    }

    /**
     * Invoked for each NamedFlag posted while registered; the test expects exactly one call for
     * each of the type 10 and type 11 messages.
     */
    public void onEvent(NamedFlag flag) {
        flags.add(flag);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The push server sends this message to the app. */
    private static boolean push(int type, String title, String content, String url, String id) {
        // Values are inserted without escaping, so callers pass text without quotes or
        // backslashes; push(6, "Hello", "A notice", "", "1") yields
        // {"type":6,"title":"Hello","content":"A notice","url":"","nId":"1"}.
        String json = "{\"type\":" + type + ",\"title\":\"" + title + "\",\"content\":\"" + content + "\",\"url\":\""
                + url + "\",\"nId\":\"" + id + "\"}";
        boolean delivered = PushManager.deliverMessage(app(), json.getBytes());
        // Idling lets the delivered message be handled before the caller inspects notifications,
        // prefs or activities; the return value only reports whether PushManager accepted the
        // message.
        Stands.idleFor(50);
        return delivered;
    }

    private static Notification notification() {
        // Reads the notification posted under id 1; every tap(notification()) after a push depends
        // on the app showing that message under this id.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** The user taps the notification: the launcher opens with it and hands it on to the main screen. */
    private static MainActivity tap(Notification notification) {
        // getSavedIntent unwraps the PendingIntent, and the assertion checks that a tap first
        // opens the launcher screen rather than the main screen.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        // Setting up the launcher with the tapped intent is what starts MainActivity; Stands.next
        // then builds that started screen so its own routing runs.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, opened).setup().get();
        return Stands.next(login, MainActivity.class).get();
    }

    @Test
    public void pushServiceGetsClientIdAndMessages() throws Exception {
        // the manifest names the app's push service, and the app registered it at its start
        assertNotNull(app().getPackageManager().getServiceInfo(new ComponentName(app(), YoliIntentService.class), 0));
        // Gives the registration done at app start time to store its client id, which must equal
        // what PushManager reports.
        Stands.idleFor(50);
        assertEquals(PushManager.getInstance().getClientid(app()), PrefsUtils.getString("SP_GETUI_CLIENTID", ""));
        Stands.signIn("13800001801", "secret1", null).get();
        // A client id delivered after sign-in overwrites the stored one.
        PushManager.deliverClientId(app(), "cid-1801");
        assertEquals("cid-1801", PrefsUtils.getString("SP_GETUI_CLIENTID", ""));
        assertTrue(push(6, "Hello", "A notice", "", "1"));
        assertEquals("Hello", notification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void clientIdUploadedAfterSignInAndWhenItComesLater() {
        // a client id at sign-in: uploaded, and the alias bound to the user
        Stands.signIn("13800001802", "secret2", null).get();
        String uid = YoliApplication.getInstance().getUId();
        // GET_CID true records that a client id already existed when the user signed in.
        assertTrue(PrefsUtils.getBoolean("GET_CID", false));
        // The upload flag is set only after the upload request finishes, so the test waits instead
        // of asserting at once.
        Stands.until("the client id uploaded", () -> PrefsUtils.getBoolean("sp_is_upload_cid", false));
        assertEquals(uid, PushManager.getInstance().getBoundAlias());
        // a new client id: kept, and the alias bound to it again
        PushManager.deliverClientId(app(), "cid-1802-new");
        assertEquals("cid-1802-new", PrefsUtils.getString("SP_GETUI_CLIENTID", ""));
        assertEquals(uid, PrefsUtils.getString("SP_GETUI_ALIAS", ""));
        assertEquals(uid, PushManager.getInstance().getBoundAlias());
        // Signs out between the two scenarios so the second sign-in starts with no account.
        out();

        // no client id yet at sign-in: it is uploaded when it comes
        PushManager.deliverClientId(app(), null);
        Stands.signIn("13800001803", "secret3", null).get();
        // The default here is true, so the assertion passes only if false was actually stored, not
        // when the key is missing.
        assertFalse(PrefsUtils.getBoolean("GET_CID", true));
        assertFalse(PrefsUtils.getBoolean("sp_is_upload_cid", true));
        PushManager.deliverClientId(app(), "cid-1803");
        Stands.until("the late client id uploaded", () -> PrefsUtils.getBoolean("sp_is_upload_cid", false));
        assertEquals(YoliApplication.getInstance().getUId(), PushManager.getInstance().getBoundAlias());
    }

    @Test
    public void messagesNotifyOrSignOut() {
        MainActivity main = Stands.signIn("13800001804", "secret4", null).get();
        // a notice: a notification whose tap opens the launcher with it
        push(6, "Maintenance", "Tonight 2-3 am", "", "11");
        Notification shown = notification();
        assertEquals("Maintenance", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tonight 2-3 am", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent carries the parsed message as a parcelable under "bean", so its type
        // survives the tap.
        assertEquals(6, ((com.garrator.yoli.bean.NotificationBean) shadowOf(shown.contentIntent).getSavedIntent()
                .getParcelableExtra("bean")).getType());
        // type 0: signed out, back to the launcher
        push(0, "", "", "", "");
        // Type 0 clears the account and finishes the main screen, which then starts the launcher.
        assertNull(YoliApplication.getInstance().getAccount());
        assertTrue(main.isFinishing());
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void messageTypesWithoutANotification() {
        CommonUtils.getInstance().register(this);
        MainActivity main = Stands.signIn("13800001805", "secret5", null).get();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // 10 and 11 are handed on with their payload, off and on
        push(10, "a", "", "", "");
        push(11, "b", "", "", "");
        // Exactly two flags: type 10 arrives disabled and type 11 enabled, and the flag name
        // carries the raw JSON payload.
        assertEquals(2, flags.size());
        assertFalse(flags.get(0).isEnabled());
        assertTrue(flags.get(0).getName().contains("\"title\":\"a\""));
        assertTrue(flags.get(1).isEnabled());
        // 1 and 7 are ignored
        push(1, "x", "", "", "");
        push(7, "y", "", "", "");
        // Zero posted notifications also covers types 10 and 11, which post none either.
        assertEquals(0, shadowOf(manager).size());
        // 8 stops the player
        com.garrator.yoli.service.AudioPlayerService.PlayerBinder player = playMusic(main);
        push(8, "", "", "", "");
        // Type 8 pauses rather than releases the player, so isPause becomes true.
        Stands.until("the player stopped", () -> player.getPlayer().isPause());
        // nobody signed in: nothing happens
        out();
        // Pushed after out(): with no account signed in the message is dropped and still nothing
        // is posted.
        push(6, "Late", "", "", "");
        assertEquals(0, shadowOf(manager).size());
    }

    /** Plays the album's first white-noise track, as a user would; returns the player service. */
    private static com.garrator.yoli.service.AudioPlayerService.PlayerBinder playMusic(MainActivity main) {
        com.garrator.yoli.ui.AlbumActivity album = AlbumTest.openAlbum(main);
        AlbumTest.tap(AlbumTest.list(album, com.garrator.yoli.ui.fragment.AlbumNoiseFragment.class), 0);
        // Waiting for the Playing state matters, because a stop message sent before playback
        // starts would have nothing to pause.
        Stands.until("playing", () -> album.playerService.getPlayer() != null
                && album.playerService.getPlayer().getState() == com.piterwilson.audio.MP3RadioStreamPlayer.State.Playing);
        return album.playerService;
    }

    @Test
    public void notificationTapRoutesOnTheMainScreen() {
        Stands.signIn("13800001806", "secret6", null).get();
        // 3: the page in the browser
        push(3, "News", "", "http://127.0.0.1/news", "");
        // Type 3 makes the main screen start BrowserActivity with the message's url and title as
        // extras.
        MainActivity main = tap(notification());
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://127.0.0.1/news", browser.getStringExtra("url"));
        assertEquals("News", browser.getStringExtra("title"));
        // 4: a dialog, then the message
        push(4, "Notice", "Read me", "", "21");
        // Each tap builds a new launcher and main screen, so main is reassigned before its started
        // activities are read.
        main = tap(notification());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Notice", ((android.widget.TextView) dialog.findViewById(R.id.title)).getText().toString());
        // Confirming the type 4 dialog opens ReplyActivity with the message type and its nId as
        // "id".
        Stands.click(dialog, R.id.tvBtnRight);
        Intent reply = shadowOf(main).getNextStartedActivity();
        assertEquals(ReplyActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals(4, reply.getIntExtra("type", -1));
        assertEquals("21", reply.getStringExtra("id"));
    }

    @Test
    public void notificationRoutesReplyUpdateAndPlainDialog() throws Exception {
        Stands.signIn("13800001807", "secret7", null).get();
        // 2: the reply straight away
        push(2, "Reply", "", "", "31");
        MainActivity main = tap(notification());
        Intent reply = shadowOf(main).getNextStartedActivity();
        assertEquals(ReplyActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals(2, reply.getIntExtra("type", -1));
        assertEquals("31", reply.getStringExtra("id"));
        // 6: only a dialog
        push(6, "Plain", "Just this", "", "");
        main = tap(notification());
        View plain = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Plain", ((android.widget.TextView) plain.findViewById(R.id.title)).getText().toString());
        Stands.click(plain, R.id.tvBtnRight);
        // Confirming a type 6 dialog starts nothing, unlike types 2 and 4.
        assertNull(shadowOf(main).getNextStartedActivity());
        // 5: a dialog, then the package is downloaded and installed
        Stands.phoneStorage();
        com.blankj.utilcode.util.Utils.init(app());
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        push(5, "Update", "Version 2.1.4", Stands.server.baseUrl() + "/files/app/yoli-2.1.4.apk", "");
        MainActivity updating = tap(notification());
        Stands.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvBtnRight);
        // The download runs in the background, so the test waits until an activity start is
        // queued.
        Stands.until("the install", () -> shadowOf(updating).peekNextStartedActivity() != null);
        Intent install = shadowOf(updating).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is saved as yoli.apk in the downloads folder, and its text must match the
        // file the test server serves.
        java.io.File apk = new java.io.File(com.blankj.utilcode.util.PathUtils.getExternalDownloadsPath(), "yoli.apk");
        assertTrue(new String(java.nio.file.Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("Yoli for Android 2.1.4"));
    }
}
