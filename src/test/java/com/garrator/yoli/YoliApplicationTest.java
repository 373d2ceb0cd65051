/*
 * Checks YoliApplication as the application Robolectric starts. Its request URLs point at the
 * local test server from Stands, its account is read from the DbManager database, and it posts an
 * IntValueEvent through CommonUtils when the region user changes. Logout is expected to clear the
 * token, the stored preferences and the saved account. The event test registers this instance to
 * receive events. tearDown unregisters it and logs out after every test, so no session or account
 * row carries into the next test.
 */
package com.garrator.yoli;

import com.garrator.yoli.bean.Account;
import com.garrator.yoli.bean.RegionUser;
import com.garrator.yoli.event.IntValueEvent;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.DbManager;
import com.garrator.yoli.utils.PrefsUtils;
import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** The program's start and the session rules of YoliApplication. */
@RunWith(RobolectricTestRunner.class)
public class YoliApplicationTest {
    /**
     * JUnit creates a new instance for each test, so every test starts with an empty list.
     */
    private final List<Integer> events = new ArrayList<>();

    @BeforeClass
    public static void stands() throws Exception {
        Stands.up();
    }

    @After
    public void tearDown() {
        CommonUtils.getInstance().unregister(this);
        YoliApplication.getInstance().logout();
    }

    /**
     * Receives the IntValueEvents posted while this test object is registered and keeps their
     * values in arrival order.
     */
    public void onEvent(IntValueEvent event) {
        events.add(event.value);
    }

    @Test
    public void startsFromTheManifestPointedAtThisMachine() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof YoliApplication);
        assertSame(RuntimeEnvironment.getApplication(), YoliApplication.getAppContext());
        assertTrue(Hawk.isBuilt());
        assertTrue(HttpURLs.LOGIN_MOBILE.startsWith("http://127.0.0.1:"));
        // Every request goes to the local server, not a remote host, so the login URL is its base
        // URL plus the path.
        assertEquals(Stands.server.baseUrl() + "/v1/user/login/mobile", HttpURLs.LOGIN_MOBILE);
    }

    @Test
    public void accountIsReadLazilyFromTheDatabase() {
        YoliApplication app = YoliApplication.getInstance();
        // No account exists until a row is saved.
        assertNull(app.getAccount());
        Account account = new Gson().fromJson("{\"userId\":\"42\",\"uId\":\"42\",\"token\":\"t\",\"nickName\":\"Ann\"}", Account.class);
        DbManager.getDatabase().save(account);
        // The account appears after saving without any setAccount call, so it is read from the
        // database when asked for. The JSON key nickName fills getNickname().
        assertEquals("Ann", app.getAccount().getNickname());
    }

    @Test
    public void regionUserEventOnlyOnChange() {
        CommonUtils.getInstance().register(this);
        YoliApplication app = YoliApplication.getInstance();
        RegionUser user = new Gson().fromJson("{\"userId\":\"7\",\"nickname\":\"Bo\"}", RegionUser.class);
        app.setRegionUser(null);
        app.setRegionUser(user);
        app.setRegionUser(new Gson().fromJson("{\"userId\":\"7\"}", RegionUser.class));
        // Of the three calls, only one posts an event. The third carries the same userId 7 without
        // a nickname and must not add one.
        assertEquals(1, events.size());
        app.updateRegionUser(new Gson().fromJson("{\"userId\":\"7\",\"nickname\":\"Bob\"}", RegionUser.class));
        assertEquals("Bob", app.getRegionUser().getNickname());
        app.setRegionUser(null);
        // Updating the nickname and then clearing the user add two more events between them, for a
        // total of 3.
        assertEquals(3, events.size());
    }

    @Test
    public void logoutEmptiesDatabaseAndPreferences() {
        YoliApplication app = YoliApplication.getInstance();
        DbManager.getDatabase().save(new Gson().fromJson("{\"userId\":\"42\",\"uId\":\"42\",\"token\":\"t\"}", Account.class));
        // Reads the saved row and sets it as the current account, so logout has a signed-in state
        // to clear.
        app.setAccount(app.getAccount());
        PrefsUtils.putString(PrefsUtils.DEVICE_ID, "9");
        app.logout();
        // After logout the token is an empty string, not null.
        assertEquals("", app.getToken());
        assertNull(PrefsUtils.getString(PrefsUtils.DEVICE_ID, null));
        assertTrue(DbManager.getDatabase().query(Account.class).isEmpty());
        assertNull(app.getAccount());
    }
}
