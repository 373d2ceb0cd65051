package com.garrator.yoli;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrator.yoli.bean.Account;
import com.garrator.yoli.ui.ChangeBirthdayActivity;
import com.garrator.yoli.ui.ChangeCityActivity;
import com.garrator.yoli.ui.ChangeGenderActivity;
import com.garrator.yoli.ui.ChangeNickNameActivity;
import com.garrator.yoli.ui.ChangeProvinceActivity;
import com.garrator.yoli.ui.EarlyWarningListActivity;
import com.garrator.yoli.ui.EarlyWarningSettingActivity;
import com.garrator.yoli.ui.HistoryListOfPushActivity;
import com.garrator.yoli.ui.LinkListActivity;
import com.garrator.yoli.ui.LoginActivity;
import com.garrator.yoli.ui.MainActivity;
import com.garrator.yoli.ui.MyDeviceActivity;
import com.garrator.yoli.ui.PersonalInfoActivity;
import com.garrator.yoli.ui.SettingsActivity;
import com.garrator.yoli.ui.fragment.MineFragment;
import com.garrator.yoli.ui.view.timepicker.WheelView;
import com.garrator.yoli.utils.TabFactory;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.time.LocalDate;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 16: the Mine tab, the profile and family members. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MineTest.ShadowXml.class)
public class MineTest {

    /** The host lacks Android's native Expat parser behind android.util.Xml.parse: the JDK's SAX parser does its job. */
    @Implements(Xml.class)
    public static class ShadowXml {
        @Implementation
        public static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler) throws IOException, SAXException {
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XMLReader reader = factory.newSAXParser().getXMLReader();
                reader.setContentHandler(handler);
                reader.parse(new InputSource(in));
            } catch (ParserConfigurationException e) {
                throw new SAXException(e);
            }
        }
    }

    @BeforeClass
    public static void stands() throws Exception {
        Stands.up();
    }

    @Before
    public void granted() {
        // AndroidUtilCode keeps the Application it first saw; Robolectric makes one per test
        com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void out() {
        System.clearProperty("yoli.location");
        YoliApplication.getInstance().logout();
        TabFactory.clearTabs();
    }

    // ---- jobs ----

    @Test
    public void mineTabShowsTheProfileAndOpensEachRow() {
        MainActivity main = signIn("13800007001");
        Stands.click(main.getWindow().getDecorView(), R.id.mine_frame);
        View mine = mine(main);
        assertEquals("Yoli7001", text(mine, R.id.nick_name));
        assertEquals("2.1.4", text(mine, R.id.version));
        Object[][] rows = {{R.id.icon_image, PersonalInfoActivity.class}, {R.id.nick_name, PersonalInfoActivity.class},
                {R.id.push_img, HistoryListOfPushActivity.class}, {R.id.tv_early_warning_notification, EarlyWarningListActivity.class},
                {R.id.tv_early_warning_setting, EarlyWarningSettingActivity.class}, {R.id.tv_my_device, MyDeviceActivity.class},
                {R.id.tv_related_list, LinkListActivity.class}, {R.id.tv_setting, SettingsActivity.class}};
        for (Object[] row : rows) {
            Stands.click(mine, (Integer) row[0]);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void avatarFromTheAlbumIsCroppedAndUploaded() throws Exception {
        PersonalInfoActivity info = profile(signIn("13800007002"));
        Stands.click(info.getWindow().getDecorView(), R.id.rl_avatar);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_from_photo_album).performClick());
        Intent album = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, album.getAction());
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(info))));
        crop(info);
        String uploads = Stands.server.baseUrl() + "/files/avatar/";
        Stands.until("the new avatar", () -> YoliApplication.getInstance().getAccount().getAvatar().startsWith(uploads));
    }

    @Test
    public void nicknameIsSavedAndAnEmptyOrOddOneRefused() {
        MainActivity main = signIn("13800007003");
        PersonalInfoActivity info = profile(main);
        ChangeNickNameActivity edit = open(info, R.id.rl_nick_name, ChangeNickNameActivity.class);
        View form = edit.getWindow().getDecorView();
        assertEquals("Yoli7003", text(form, R.id.et_name));
        Stands.type(form, R.id.et_name, "  ");
        Stands.click(form, R.id.edit_save);
        assertEquals(edit.getString(R.string.nickName_no_null), ShadowToast.getTextOfLatestToast());
        Stands.type(form, R.id.et_name, "Ann<script>");
        Stands.click(form, R.id.edit_save);
        assertEquals(edit.getString(R.string.nick_error), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        Stands.type(form, R.id.et_name, "Ann Lee");
        Stands.click(form, R.id.edit_save);
        Stands.until("the nickname saved", edit::isFinishing);
        assertEquals("Ann Lee", text(info.getWindow().getDecorView(), R.id.tv_nick_name));
        assertEquals("Ann Lee", text(mine(main), R.id.nick_name));
        assertEquals("Ann Lee", restart().getAccount().getNickname());
    }

    @Test
    public void genderIsSavedAndShownWithItsIcon() {
        MainActivity main = signIn("13800007004");
        ChangeGenderActivity edit = open(profile(main), R.id.rl_gender, ChangeGenderActivity.class);
        View form = edit.getWindow().getDecorView();
        Stands.click(form, R.id.rl_male);
        assertEquals(View.VISIBLE, form.findViewById(R.id.iv_male).getVisibility());
        Stands.click(form, R.id.edit_save);
        Stands.until("the gender saved", edit::isFinishing);
        assertEquals(edit.getString(R.string.male), YoliApplication.getInstance().getAccount().getGender());
        assertNotNull(((TextView) mine(main).findViewById(R.id.nick_name)).getCompoundDrawables()[2]);
        // what the server answers on the next start is the same gender
        assertEquals(edit.getString(R.string.male), restart().getAccount().getGender());
    }

    @Test
    public void birthdayIsTakenFromTheWheels() {
        ChangeBirthdayActivity edit = open(profile(signIn("13800007005")), R.id.rl_birthday, ChangeBirthdayActivity.class);
        Stands.idleFor(200);
        // dragging the year wheel down by 28 rows shows the year 28 years back
        drag(edit.findViewById(R.id.wv_year), 28);
        Stands.click(edit.getWindow().getDecorView(), R.id.edit_save);
        Stands.until("the birthday saved", edit::isFinishing);
        String expected = LocalDate.now().minusYears(28).toString();
        assertEquals(expected, YoliApplication.getInstance().getAccount().getBirthday());
        assertEquals(expected, restart().getAccount().getBirthday());
    }

    @Test
    public void provinceAndCityAreSavedFromTheLocation() {
        System.setProperty("yoli.location", "广东省,深圳市");
        ChangeProvinceActivity area = open(profile(signIn("13800007006")), R.id.rl_area, ChangeProvinceActivity.class);
        View screen = area.getWindow().getDecorView();
        row(area.findViewById(R.id.lv_province), "广东省");
        Stands.until("the location", () -> "广东省深圳市".equals(text(screen, R.id.tv_local_location)));
        Stands.click(screen, R.id.rl_top);
        Stands.click(screen, R.id.edit_save);
        Stands.until("the place saved", area::isFinishing);
        Account account = restart().getAccount();
        assertEquals("广东", account.getProvince());
        assertEquals("深圳", account.getCity());
    }

    @Test
    public void cityIsChosenFromTheProvincesCities() {
        ChangeProvinceActivity area = open(profile(signIn("13800007007")), R.id.rl_area, ChangeProvinceActivity.class);
        ListView provinces = area.findViewById(R.id.lv_province);
        int guangdong = row(provinces, "广东省");
        provinces.performItemClick(null, guangdong, guangdong);
        Intent toCity = shadowOf(area).getNextStartedActivity();
        ChangeCityActivity city = Robolectric.buildActivity(ChangeCityActivity.class, toCity).setup().get();
        ListView cities = city.findViewById(R.id.lv_cities);
        int guangzhou = row(cities, "广州市");
        cities.performItemClick(null, guangzhou, guangzhou);
        frames();
        Stands.click(city.getWindow().getDecorView(), R.id.edit_save);
        Stands.until("the city saved", city::isFinishing);
        shadowOf(area).receiveResult(toCity, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        assertTrue(area.isFinishing());
        Account account = restart().getAccount();
        assertEquals("广东", account.getProvince());
        assertEquals("广州", account.getCity());
    }

    // ---- helpers ----

    private static MainActivity signIn(String mobile) {
        MainActivity main = Stands.signIn(mobile, "secret123", null).get();
        Stands.idleFor(300);
        return main;
    }

    /** The app started again by the signed-in user: the launcher goes on to the main screen. */
    private static YoliApplication restart() {
        TabFactory.clearTabs();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Stands.next(login, MainActivity.class);
        Stands.idleFor(1000);
        return YoliApplication.getInstance();
    }

    private static View mine(MainActivity main) {
        return Stands.fragment(main, MineFragment.class).getView();
    }

    private static PersonalInfoActivity profile(MainActivity main) {
        Stands.click(mine(main), R.id.icon_image);
        return Stands.next(main, PersonalInfoActivity.class).get();
    }

    private static <T extends Activity> T open(Activity from, int row, Class<T> screen) {
        Stands.click(from.getWindow().getDecorView(), row);
        return Stands.next(from, screen).get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row of an area list with this name, once the list is there. */
    private static int row(ListView list, String name) {
        Stands.until("the areas", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((com.garrator.yoli.bean.DbArea) list.getAdapter().getItem(i)).getAreaNameCH())) return i;
        }
        throw new AssertionError(name + " not listed");
    }

    /** A picture in the album. */
    private static File photo(Activity activity) throws Exception {
        File file = new File(activity.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The crop screen the profile starts, run, and its result handed back. */
    private static void crop(Activity info) {
        Intent request = shadowOf(info).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), request.getComponent().getClassName());
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, request).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
    }

    /** Lets the next frames draw (the lists bind their rows when laid out). */
    private static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Drags a wheel down by this many rows, as a finger would. */
    private static void drag(View wheel, int rows) {
        int row = (int) (((WheelView) wheel).textSize * 1.8f);
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 10 + rows * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10 + rows * row, 0));
    }
}
