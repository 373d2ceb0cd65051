/*
 * Robolectric tests of the Mine tab and what it opens. The profile tests cover the avatar from the
 * album or the camera through a crop screen, plus the nickname, gender, birthday, province and
 * city. Other tests cover the invitation share and the family list built from an invitation left
 * on the clipboard. Each test signs in through Stands and clicks its way to the screen under test.
 * It follows each started screen with Stands.next, or builds it with Robolectric from the recorded
 * intent and hands its result back with receiveResult. Many checks are repeated after restart,
 * which reads the saved values back as a new start loads them.
 */
package com.garrator.yoli;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrator.yoli.adapter.LinkListAdapter;
import com.garrator.yoli.bean.Account;
import com.garrator.yoli.bean.RegionUser;
import com.garrator.yoli.dialog.CommonDialog;
import com.garrator.yoli.ui.AssociatedListDetailActivity;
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
import com.garrator.yoli.ui.fragment.ReportFragment;
import com.garrator.yoli.ui.view.timepicker.WheelView;
import com.garrator.yoli.utils.DbManager;
import com.garrator.yoli.utils.PrefsUtils;
import com.garrator.yoli.utils.TabFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.time.LocalDate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab, the profile and family members. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    @BeforeClass
    public static void stands() throws Exception {
        Stands.up();
    }

    private SettingsTest.Screens screens;

    @Before
    public void phone() throws Exception {
        screens = SettingsTest.Screens.watch();
        Stands.phoneStorage();
        // AndroidUtilCode keeps the Application it first saw; Robolectric makes one per test
        com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication());
        // Robolectric then reports these four permissions as granted, so the app's checks for
        // camera, location and phone state pass without any prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void out() {
        screens.close();
        // Two tests set this property. Clearing it keeps one test's location out of the next test.
        System.clearProperty("yoli.location");
        // Logs out and clears the tab cache, so the next test's sign-in starts without this
        // session or its tabs.
        YoliApplication.getInstance().logout();
        TabFactory.clearTabs();
    }

    // ---- jobs ----

    @Test
    public void mineTabShowsTheProfileAndOpensEachRow() {
        // Each test uses its own mobile number, and the nickname is Yoli plus the last four
        // digits: 13800007001 gives Yoli7001.
        MainActivity main = signIn("13800007001");
        Stands.click(main.getWindow().getDecorView(), R.id.mine_frame);
        View mine = mine(main);
        assertEquals("Yoli7001", text(mine, R.id.nick_name));
        assertEquals("2.1.4", text(mine, R.id.version));
        // Each row pairs a clickable view id with the activity its click must start. The icon and
        // the nickname both lead to the profile.
        Object[][] rows = {{R.id.icon_image, PersonalInfoActivity.class}, {R.id.nick_name, PersonalInfoActivity.class},
                {R.id.push_img, HistoryListOfPushActivity.class}, {R.id.tv_early_warning_notification, EarlyWarningListActivity.class},
                {R.id.tv_early_warning_setting, EarlyWarningSettingActivity.class}, {R.id.tv_my_device, MyDeviceActivity.class},
                {R.id.tv_related_list, LinkListActivity.class}, {R.id.tv_setting, SettingsActivity.class}};
        for (Object[] row : rows) {
            Stands.click(mine, (Integer) row[0]);
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against its own start only.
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
        // The album pick is answered by hand: the chooser comes back RESULT_OK with a file Uri of
        // a 16x16 PNG written by photo.
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(info))));
        crop(info);
        String uploads = Stands.server.baseUrl() + "/files/avatar/";
        // The avatar counts as replaced once its url starts with the test server's avatar upload
        // path.
        Stands.until("the new avatar", () -> YoliApplication.getInstance().getAccount().getAvatar().startsWith(uploads));
    }

    @Test
    public void nicknameIsSavedAndAnEmptyOrOddOneRefused() {
        MainActivity main = signIn("13800007003");
        PersonalInfoActivity info = profile(main);
        ChangeNickNameActivity edit = open(info, R.id.rl_nick_name, ChangeNickNameActivity.class);
        View form = edit.getWindow().getDecorView();
        assertEquals("Yoli7003", text(form, R.id.et_name));
        // A name of spaces only counts as empty and is expected to raise the nickName_no_null
        // toast.
        Stands.type(form, R.id.et_name, "  ");
        Stands.click(form, R.id.edit_save);
        assertEquals(edit.getString(R.string.nickName_no_null), ShadowToast.getTextOfLatestToast());
        // Angle brackets are refused with nick_error, and the editor must stay open after both
        // refusals.
        Stands.type(form, R.id.et_name, "Ann<script>");
        Stands.click(form, R.id.edit_save);
        assertEquals(edit.getString(R.string.nick_error), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        Stands.type(form, R.id.et_name, "Ann Lee");
        Stands.click(form, R.id.edit_save);
        // A valid name closes the editor. It then has to show on the profile, in the Mine tab, and
        // in the account loaded by restart.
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
        // Tapping the male row shows its check icon before anything is saved.
        Stands.click(form, R.id.rl_male);
        assertEquals(View.VISIBLE, form.findViewById(R.id.iv_male).getVisibility());
        Stands.click(form, R.id.edit_save);
        Stands.until("the gender saved", edit::isFinishing);
        assertEquals(edit.getString(R.string.male), YoliApplication.getInstance().getAccount().getGender());
        // Index 2 of getCompoundDrawables is the right-hand drawable, the gender icon next to the
        // nickname.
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
        // LocalDate.toString gives yyyy-MM-dd, so the account must hold today's month and day, 28
        // years back.
        String expected = LocalDate.now().minusYears(28).toString();
        assertEquals(expected, YoliApplication.getInstance().getAccount().getBirthday());
        assertEquals(expected, restart().getAccount().getBirthday());
    }

    @Test
    public void provinceAndCityAreSavedFromTheLocation() {
        // The property gives the province and city separated by a comma. The screen is expected to
        // show them joined with no separator.
        System.setProperty("yoli.location", "广东省,深圳市");
        ChangeProvinceActivity area = open(profile(signIn("13800007006")), R.id.rl_area, ChangeProvinceActivity.class);
        View screen = area.getWindow().getDecorView();
        // row waits until the province list has entries, so the location line is checked on a
        // filled screen.
        row(area.findViewById(R.id.lv_province), "广东省");
        Stands.until("the location", () -> "广东省深圳市".equals(text(screen, R.id.tv_local_location)));
        // Tapping the top row takes the located place, and saving stores it.
        Stands.click(screen, R.id.rl_top);
        Stands.click(screen, R.id.edit_save);
        Stands.until("the place saved", area::isFinishing);
        Account account = restart().getAccount();
        // After restart each name comes back without its last character, for example 广东省 is stored
        // as 广东.
        assertEquals("广东", account.getProvince());
        assertEquals("深圳", account.getCity());
    }

    @Test
    public void cityIsChosenFromTheProvincesCities() {
        ChangeProvinceActivity area = open(profile(signIn("13800007007")), R.id.rl_area, ChangeProvinceActivity.class);
        ListView provinces = area.findViewById(R.id.lv_province);
        // every province-level division is listed
        int shaanxi = row(provinces, "陕西省");
        // row has already waited for the adapter to fill, so the count of 34 is taken on a
        // complete list.
        assertEquals(34, provinces.getAdapter().getCount());
        provinces.performItemClick(null, shaanxi, shaanxi);
        Intent toCity = shadowOf(area).getNextStartedActivity();
        // The city screen is built from the intent the province click recorded; Robolectric does
        // not start it by itself.
        ChangeCityActivity city = Robolectric.buildActivity(ChangeCityActivity.class, toCity).setup().get();
        ListView cities = city.findViewById(R.id.lv_cities);
        int xian = row(cities, "西安市");
        cities.performItemClick(null, xian, xian);
        // Lets the list lay out after the click, so the choice is bound before saving.
        frames();
        Stands.click(city.getWindow().getDecorView(), R.id.edit_save);
        Stands.until("the city saved", city::isFinishing);
        // The city's result code and intent are passed back by hand. On receiving them the
        // province screen is expected to finish too.
        shadowOf(area).receiveResult(toCity, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        assertTrue(area.isFinishing());
        Account account = restart().getAccount();
        // As in the location test, the last character is dropped: 陕西省 gives 陕西 and 西安市 gives 西安.
        assertEquals("陕西", account.getProvince());
        assertEquals("西安", account.getCity());
    }

    @Test
    public void inviteSharesTheInvitationCode() {
        MainActivity main = signIn("13800007008");
        String text = invite(main);
        String code = PrefsUtils.getString("key_invite", "");
        // The code is read from key_invite and must be six characters long. The shared text is
        // y_q_m, the nickname, y_q_m_end and the code, in that order.
        assertEquals(6, code.length());
        assertEquals(main.getString(R.string.y_q_m) + "Yoli7008" + main.getString(R.string.y_q_m_end) + code, text);
        // Board item 1, clicked in invite, is expected to be this platform.
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.getLastSharedPlatform());
    }

    @Test
    public void invitationOnTheClipboardLinksTheAccounts() {
        // Account ...7009 invites and ...7010 accepts, so the list must show exactly one user, the
        // inviter.
        LinkListActivity list = linked("13800007009", "13800007010");
        Stands.until("the family list", () -> list.findViewById(R.id.list_view) != null && users(list).getCount() == 1);
        assertEquals("Yoli7009", users(list).getItemAt(0).getNickname());
        // Once the invitation has been used, the clipboard is expected to hold an empty text.
        assertEquals("", clipboard().getText().toString());
    }

    @Test
    public void familyListOpensAMembersDetail() {
        LinkListActivity list = linked("13800007011", "13800007012");
        ListView rows = list.findViewById(R.id.list_view);
        Stands.until("the family list", () -> users(list).getCount() == 1);
        rows.performItemClick(null, 0, 0);
        // The detail screen is started for a result with request code 1. Its result later reaches
        // the list through receiveResult.
        ShadowActivity.IntentForResult forResult = shadowOf(list).getNextStartedActivityForResult();
        Intent detail = forResult.intent;
        assertEquals(AssociatedListDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, forResult.requestCode);
        AssociatedListDetailActivity member = Robolectric.buildActivity(AssociatedListDetailActivity.class, detail).setup().get();
        // Only the owner's nickname being contained in the name line is checked.
        assertTrue(text(member.getWindow().getDecorView(), R.id.tv_nick_name).contains("Yoli7011"));
    }

    @Test
    public void membersDetailShowsTheirDataRenamesAndUnlinks() {
        LinkListActivity list = linked("13800007013", "13800007014");
        Stands.until("the family list", () -> users(list).getCount() == 1);
        ((ListView) list.findViewById(R.id.list_view)).performItemClick(null, 0, 0);
        Intent toDetail = shadowOf(list).getNextStartedActivityForResult().intent;
        AssociatedListDetailActivity member = Robolectric.buildActivity(AssociatedListDetailActivity.class, toDetail).setup().get();
        View screen = member.getWindow().getDecorView();

        // their daily report, in the main screen
        Stands.click(screen, R.id.tv_daily_report);
        // Asking for the daily report starts MainActivity and makes the owner the region user
        // before the main screen has handled the intent.
        Intent toMain = shadowOf(member).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertEquals("Yoli7013", YoliApplication.getInstance().getRegionUser().getNickname());
        // the running main screen (single task) takes the intent and shows the report tab
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        MainActivity main = YoliApplication.mainActivity;
        // Pause, new intent, then resume is the order in which the platform hands an intent to a
        // running single-task activity, so onNewIntent runs while paused.
        host.callActivityOnPause(main);
        host.callActivityOnNewIntent(main, toMain);
        host.callActivityOnResume(main);
        // Page 1 of the view pager is the report tab.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        ReportFragment report = Stands.fragment(main, ReportFragment.class);
        // Waits until both the report and its texts have arrived and carry the same report id, so
        // the texts belong to the report shown.
        Stands.until("their report and its texts", () -> report.report != null && report.wordData != null
                && report.report.getReportId().equals(report.wordData.reportID));

        // a remark for them, on the list too
        Stands.click(screen, R.id.tv_modify_note);
        Dialog remark = ShadowDialog.getLatestDialog();
        Stands.type(remark.getWindow().getDecorView(), R.id.edit_text, "Mum");
        // tvBtnRight is the dialog's confirm button. It is used the same way for unlinking and for
        // invitations.
        assertTrue(remark.findViewById(R.id.tvBtnRight).performClick());
        Stands.until("the remark saved", () -> "Mum".equals(text(screen, R.id.tv_user_name)));
        assertEquals("Mum", YoliApplication.getInstance().getRegionUser().getRemarkName());
        // Going back sets the result the list receives, so the remark also reaches the list's row.
        member.onBackPressed();
        shadowOf(list).receiveResult(toDetail, shadowOf(member).getResultCode(), shadowOf(member).getResultIntent());
        assertEquals("Mum", users(list).getItemAt(0).getRemarkName());

        // unlinked: gone from the list, and no longer viewed
        member = Robolectric.buildActivity(AssociatedListDetailActivity.class, toDetail).setup().get();
        Stands.click(member.getWindow().getDecorView(), R.id.tv_unlink);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tvBtnRight).performClick());
        AssociatedListDetailActivity unlinking = member;
        Stands.until("unlinked", unlinking::isFinishing);
        // Result code 100 comes from the unlink. Given it, the list must drop the member, show
        // no_data and leave no region user.
        assertEquals(100, shadowOf(member).getResultCode());
        shadowOf(list).receiveResult(toDetail, 100, shadowOf(member).getResultIntent());
        assertEquals(0, users(list).getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_data).getVisibility());
        assertNull(YoliApplication.getInstance().getRegionUser());
    }

    // ---- rules ----

    @Test
    public void cameraPhotoIsHandedOverThroughTheAppsFileProvider() throws Exception {
        PersonalInfoActivity info = profile(signIn("13800007015"));
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // A ResolveInfo for a made-up camera app is registered for ACTION_IMAGE_CAPTURE, so the
        // capture intent has an activity to resolve to.
        shadowOf(info.getPackageManager()).addResolveInfoForIntent(capture, camera);
        Stands.click(info.getWindow().getDecorView(), R.id.rl_avatar);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_taking_pictures).performClick());
        Intent shot = shadowOf(info).getNextStartedActivity();
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri must carry the app's FileProvider authority rather than being a file Uri.
        assertEquals("com.garrator.yoli.fileProvider", output.getAuthority());
        // the camera writes the picture where it was asked to
        try (OutputStream out = info.getContentResolver().openOutputStream(output)) {
            // The test writes a 16x16 PNG where the camera would. The result below is RESULT_OK
            // with no data, since the picture is already at the output Uri.
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(info).receiveResult(shot, Activity.RESULT_OK, null);
        crop(info);
        String uploads = Stands.server.baseUrl() + "/files/avatar/";
        Stands.until("the new avatar", () -> YoliApplication.getInstance().getAccount().getAvatar().startsWith(uploads));
    }

    @Test
    public void withoutALocationTheProvinceIsChosenFromTheList() {
        // With an empty location property, the screen is expected to show location_fail instead of
        // a place.
        System.setProperty("yoli.location", "");
        ChangeProvinceActivity area = open(profile(signIn("13800007016")), R.id.rl_area, ChangeProvinceActivity.class);
        View screen = area.getWindow().getDecorView();
        ListView provinces = area.findViewById(R.id.lv_province);
        int beijing = row(provinces, "北京市");
        Stands.until("the failed location", () -> area.getString(R.string.location_fail).equals(text(screen, R.id.tv_local_location)));
        Stands.click(screen, R.id.rl_top);
        // With no location, tapping the top row leaves the iv_smart_alarm_item icon GONE.
        assertEquals(View.GONE, screen.findViewById(R.id.iv_smart_alarm_item).getVisibility());

        provinces.performItemClick(null, beijing, beijing);
        ChangeCityActivity city = Robolectric.buildActivity(ChangeCityActivity.class, shadowOf(area).getNextStartedActivity()).setup().get();
        row(city.findViewById(R.id.lv_cities), "北京市");
        Stands.click(city.getWindow().getDecorView(), R.id.edit_save);
        Stands.until("the city saved", city::isFinishing);
        // Read from the current account without a restart, the province holds the full listed
        // name.
        assertEquals("北京市", YoliApplication.getInstance().getAccount().getProvince());

        // a province without stored areas leaves no loading dialog over the screen
        Intent unknown = new Intent(area, ChangeCityActivity.class).putExtra("provinceId", "99").putExtra("provinceName", "X");
        // The controller is not kept, because only the loading dialog matters for this check.
        Robolectric.buildActivity(ChangeCityActivity.class, unknown).setup();
        // The latest dialog must be dismissed, which shows that an empty area result still ends
        // the loading state.
        Stands.until("the loading dialog gone", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ownOrUnknownInvitationsLinkNobody() {
        // The controller is kept so the test can pause and resume the main screen, which makes it
        // look at the clipboard again.
        ActivityController<MainActivity> app = Stands.signIn("13800007017", "secret123", null);
        MainActivity owner = app.get();
        Stands.idleFor(300);
        String invitation = invite(owner);
        // the owner's own invitation, copied and back in the app
        clipboard().setText(invitation);
        app.pause().resume();
        // The 600 ms covers the half-second delay before the clipboard is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The owner's own invitation ends in this toast and no question dialog.
        assertEquals("无需关联", ShadowToast.getTextOfLatestToast());
        assertNull(asking());

        // an invitation nobody sent (the Chinese form)
        clipboard().setText("Yoli邀请来自“某人”，邀请码:ZZZZZZ。");
        app.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // An unknown code still gets the question, but agreeing opens no screen and stores no
        // RegionUser.
        Stands.until("the question", () -> asking() != null);
        assertTrue(asking().findViewById(R.id.tvBtnRight).performClick());
        Stands.idleFor(1000);
        assertNull(shadowOf(owner).getNextStartedActivity());
        assertTrue(DbManager.getDatabase().query(RegionUser.class).isEmpty());
    }

    // ---- helpers ----

    private static MainActivity signIn(String mobile) {
        // The same password for each account and no device barcode. The main looper is idled 300
        // ms before the screen is returned.
        MainActivity main = Stands.signIn(mobile, "secret123", null).get();
        Stands.idleFor(300);
        return main;
    }

    /** The app started again by the signed-in user (its screens closed): the launcher goes on to the main screen. */
    private YoliApplication restart() {
        // Closes the old screens and starts a new watcher. The tab cache is cleared so the new
        // start builds its own tabs.
        screens.close();
        screens = SettingsTest.Screens.watch();
        TabFactory.clearTabs();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a session still held, LoginActivity is expected to go on to MainActivity. The 1000
        // ms idle gives the new start time to load the account before it is returned.
        Stands.next(login, MainActivity.class);
        Stands.idleFor(1000);
        return YoliApplication.getInstance();
    }

    private static View mine(MainActivity main) {
        return Stands.fragment(main, MineFragment.class).getView();
    }

    private static PersonalInfoActivity profile(MainActivity main) {
        // The avatar in the Mine tab opens the profile screen, which Stands.next returns.
        Stands.click(mine(main), R.id.icon_image);
        return Stands.next(main, PersonalInfoActivity.class).get();
    }

    private static <T extends Activity> T open(Activity from, int row, Class<T> screen) {
        Stands.click(from.getWindow().getDecorView(), row);
        return Stands.next(from, screen).get();
    }

    private static String text(View root, int id) {
        // The view must be a TextView. An id missing from root ends in a NullPointerException on
        // getText.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Asks for the invitation from the Mine tab and shares it to WeChat from the share board; the text shared. */
    private static String invite(MainActivity main) {
        Stands.click(mine(main), R.id.tv_invite_related);
        // The share board is an AlertDialog with a list. Item 1 is the platform checked in
        // inviteSharesTheInvitationCode.
        Stands.until("the share board", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ListView board = ShadowAlertDialog.getLatestAlertDialog().getListView();
        board.performItemClick(null, 1, 1);
        Stands.idleFor(100);
        return ShareAction.getLastSharedText();
    }

    /**
     * The owner invites; the viewer copies the invitation, starts the app, and agrees to link: the family list
     * that opens.
     */
    private LinkListActivity linked(String owner, String viewer) {
        // the owner with a sensor of their own, so that their reports are there to view
        String invitation = invite(Stands.signIn(owner, "secret123", "01T7" + owner.substring(3)).get());
        // The app starts over as the viewer. The owner is logged out, the tab cache is cleared,
        // and the invitation is on the clipboard before the viewer signs in.
        screens.close();
        screens = SettingsTest.Screens.watch();
        YoliApplication.getInstance().logout();
        TabFactory.clearTabs();
        clipboard().setText(invitation);
        MainActivity main = signIn(viewer);
        // the main screen looks at the clipboard half a second after it shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Stands.until("the question", () -> asking() != null);
        Dialog ask = asking();
        // owner.substring(7) is the last four digits, so the question must name the owner:
        // 13800007011 gives Yoli7011.
        assertTrue(text(ask.getWindow().getDecorView(), R.id.sub_title).contains("Yoli" + owner.substring(7)));
        assertTrue(ask.findViewById(R.id.tvBtnRight).performClick());
        // peekNextStartedActivity leaves the intent in place for Stands.next below.
        Stands.until("the family list", () -> shadowOf(main).peekNextStartedActivity() != null);
        return Stands.next(main, LinkListActivity.class).get();
    }

    /** The CommonDialog showing, or null. */
    private static Dialog asking() {
        Dialog found = null;
        // Walks the dialogs in the order they were shown and keeps the last CommonDialog still
        // showing, so a newer question wins over an older one.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof CommonDialog && d.isShowing()) found = d;
        return found;
    }

    private static LinkListAdapter users(LinkListActivity list) {
        return (LinkListAdapter) ((ListView) list.findViewById(R.id.list_view)).getAdapter();
    }

    @SuppressWarnings("deprecation")
    private static ClipboardManager clipboard() {
        // The text methods used on this manager are deprecated, hence the suppression.
        return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /** The row of an area list with this name, once the list is there. */
    private static int row(ListView list, String name) {
        // Polls until the adapter has rows before searching by getAreaNameCH.
        Stands.until("the areas", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((com.garrator.yoli.bean.DbArea) list.getAdapter().getItem(i)).getAreaNameCH())) return i;
        }
        // A missing name fails the test here instead of returning an index such as -1.
        throw new AssertionError(name + " not listed");
    }

    /** A picture in the album. */
    private static File photo(Activity activity) throws Exception {
        // Written to the activity's cache directory, so Uri.fromFile points at a file the app can
        // read.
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
        // The crop screen must already have finished with RESULT_OK right after setup. Its result
        // intent is then handed to the profile as the reply to the crop request.
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
    }

    /** Lets the next frames draw (the lists bind their rows when laid out). */
    private static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Drags a wheel down by this many rows, as a finger would. */
    private static void drag(View wheel, int rows) {
        // One row is taken as 1.8 times the wheel's text size, cut to an int. A textSize of 40
        // gives 72 pixels, so 28 rows is a move of 2016.
        int row = (int) (((WheelView) wheel).textSize * 1.8f);
        long t = SystemClock.uptimeMillis();
        // Down, move and up share the down time t. The move and the up come 50 and 100 ms later at
        // the same x, covering the whole distance in one move.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 10 + rows * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10 + rows * row, 0));
    }
}
