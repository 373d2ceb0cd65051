package com.garrator.yoli;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.flyco.tablayout.SegmentTabLayout;
import com.garrator.yoli.server.YoliServer;
import com.garrator.yoli.ui.BrowserActivity;
import com.garrator.yoli.ui.LoginActivity;
import com.garrator.yoli.ui.MainActivity;
import com.garrator.yoli.ui.fragment.SignInFragment;
import com.garrator.yoli.ui.fragment.SignUpFragment;
import com.igexin.sdk.PushManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.garrator.yoli.Stands.open;
import static com.garrator.yoli.Stands.signInOnAnotherPhone;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sign in, sign up, reset the password, third-party sign-in, forced logout, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @BeforeClass
    public static void stands() throws Exception {
        Stands.up();
    }

    /**
     * Lets pending requests finish before destroying the opened screens in reverse order, so their
     * callbacks cannot reach the next test's session.
     */
    @After
    public void out() {
        Stands.closeOpened();
    }

    /**
     * The service binders are registered before setup(), so that bindings the launcher makes
     * during creation receive them.
     */
    private LoginActivity launch() {
        Stands.hostServices();
        return open(Robolectric.buildActivity(LoginActivity.class).setup());
    }

    /**
     * Returns null when the click starts no activity, which is how a refused sign-in shows.
     * peekNextStartedActivity leaves the intent in the queue, so that Stands.next can take it and
     * check that it targets MainActivity.
     */
    private MainActivity signInWith(LoginActivity login, String mobile, String password) {
        View form = Stands.fragment(login, SignInFragment.class).getView();
        Stands.type(form, R.id.account_et, mobile);
        Stands.type(form, R.id.psw_et, password);
        Stands.click(form, R.id.login_action);
        // A dialog must have appeared after the click; its hiding is then taken to mean that the
        // server's answer was handled, with a 15 s limit.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull("the progress dialog", progress);
        Stands.until("the answer", () -> !progress.isShowing());
        return shadowOf(login).peekNextStartedActivity() == null ? null : open(Stands.next(login, MainActivity.class));
    }

    @Test
    public void signsInWithPhoneAndPassword() {
        // seedUser returns the server-side id, which is compared with the signed-in account below.
        String userId = YoliServer.seedUser("13800000101", "sleepwell1", null);
        LoginActivity login = launch();
        assertNotNull(signInWith(login, "13800000101", "sleepwell1"));
        assertEquals(userId, YoliApplication.getInstance().getAccount().getuId());
        assertFalse(YoliApplication.getInstance().getToken().isEmpty());
    }

    @Test
    public void signInChecksFieldsAndShowsServerRefusal() {
        YoliServer.seedUser("13800000102", "sleepwell2", null);
        LoginActivity login = launch();
        View form = Stands.fragment(login, SignInFragment.class).getView();
        Stands.click(form, R.id.login_action);
        assertEquals(login.getString(R.string.account_empty), Stands.toast());
        // This number differs from the seeded one only in its second digit, and the form refuses
        // it before sending anything.
        Stands.type(form, R.id.account_et, "12800000102");
        Stands.click(form, R.id.login_action);
        assertEquals(login.getString(R.string.account_error), Stands.toast());
        Stands.type(form, R.id.account_et, "13800000102");
        Stands.click(form, R.id.login_action);
        assertEquals(login.getString(R.string.psw_empty), Stands.toast());
        // A wrong password yields null, because no activity starts, and the toast carries the
        // server's own message text.
        assertNull(signInWith(login, "13800000102", "sleepwell3"));
        assertEquals("wrong password", Stands.toast());
        assertNull(YoliApplication.getInstance().getAccount());
    }

    @Test
    public void signsInWithWeChat() {
        LoginActivity login = launch();
        Stands.click(Stands.fragment(login, SignInFragment.class).getView(), R.id.weixin_login);
        Stands.until("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        open(Stands.next(login, MainActivity.class));
        assertEquals("StandIn WEIXIN", YoliApplication.getInstance().getAccount().getNickName());
        assertFalse(YoliApplication.getInstance().getToken().isEmpty());
    }

    @Test
    public void signsUpWithSmsCode() {
        LoginActivity login = launch();
        ((SegmentTabLayout) login.findViewById(R.id.tl)).getTitleView(1).performClick();
        assertEquals(1, ((ViewPager) login.findViewById(R.id.vp)).getCurrentItem());
        View form = Stands.fragment(login, SignUpFragment.class).getView();
        Stands.type(form, R.id.account_et, "13800000103");
        Stands.click(form, R.id.sms_send);
        // The button reading "60" shows that the countdown has started, and so that the code
        // request was sent, which means lastSmsCode has a value.
        Stands.until("the countdown", () -> "60".equals(((TextView) form.findViewById(R.id.sms_send)).getText().toString()));
        Stands.type(form, R.id.psw_et, "sleepwell4");
        Stands.type(form, R.id.confirm_psw_et, "sleepwell4");
        Stands.type(form, R.id.verification_code_tv, YoliServer.lastSmsCode("13800000103"));
        // The agreement box has to be ticked, or the form stops at protocol_hint, as the next test
        // shows.
        form.findViewById(R.id.protocolCb).performClick();
        Stands.click(form, R.id.login_action);
        Stands.until("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        open(Stands.next(login, MainActivity.class));
        assertFalse(YoliApplication.getInstance().getToken().isEmpty());
        // The main screen's start-up requests are answered before logout, so that they do not act
        // on the sign-in that follows.
        Stands.quiet();
        YoliApplication.getInstance().logout();
        // A fresh launcher proves that the account now exists on the server.
        assertNotNull("the new account signs in", signInWith(launch(), "13800000103", "sleepwell4"));
    }

    @Test
    public void signUpChecksAgreementAndPassword() {
        LoginActivity login = launch();
        View form = Stands.fragment(login, SignUpFragment.class).getView();
        Stands.type(form, R.id.account_et, "13800000104");
        // "short12" has seven characters, which is enough to pass the agreement check and reach
        // the length check.
        Stands.type(form, R.id.psw_et, "short12");
        Stands.type(form, R.id.confirm_psw_et, "short12");
        Stands.type(form, R.id.verification_code_tv, "123456");
        Stands.click(form, R.id.login_action);
        assertEquals(login.getString(R.string.protocol_hint), Stands.toast());
        form.findViewById(R.id.protocolCb).performClick();
        Stands.click(form, R.id.login_action);
        assertEquals(login.getString(R.string.invalid_length), Stands.toast());
        // The looper runs for 300 ms so that a delayed navigation would show;
        // getNextStartedActivity also consumes the intent, leaving the queue empty for the span
        // check below.
        Stands.idleFor(300);
        assertNull(shadowOf(login).getNextStartedActivity());

        TextView agreement = form.findViewById(R.id.agreement);
        Spanned text = (Spanned) agreement.getText();
        // The first clickable span of the agreement text must start BrowserActivity with a "url"
        // extra.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(agreement);
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://www.privacy-page.example/privacy.html", browser.getStringExtra("url"));
    }

    @Test
    public void resetsPassword() {
        YoliServer.seedUser("13800000105", "oldpass123", null);
        LoginActivity login = launch();
        Stands.click(Stands.fragment(login, SignInFragment.class).getView(), R.id.f_psw_tv);
        // The reset form is a layout inside the activity, not a fragment, and tapping the
        // forgot-password link makes it visible.
        View reset = login.findViewById(R.id.f_p_layout);
        assertEquals(View.VISIBLE, reset.getVisibility());
        Stands.type(reset, R.id.account_et, "13800000105");
        Stands.click(reset, R.id.sms_send);
        Stands.until("the countdown", () -> "60".equals(((TextView) reset.findViewById(R.id.sms_send)).getText().toString()));
        Stands.type(reset, R.id.psw_et, "newpass456");
        Stands.type(reset, R.id.confirm_psw_et, "newpass456");
        Stands.type(reset, R.id.verification_code_tv, YoliServer.lastSmsCode("13800000105"));
        Stands.click(reset, R.id.login_action);
        // Waits for the success toast, after which the reset layout must be hidden again.
        Stands.until("the reset", () -> login.getString(R.string.system_success).equals(Stands.toast()));
        assertEquals(View.GONE, reset.getVisibility());

        // Both attempts reuse the same launcher, since a refused attempt leaves it open.
        assertNull("the old password stops working", signInWith(login, "13800000105", "oldpass123"));
        assertNotNull(signInWith(login, "13800000105", "newpass456"));
    }

    @Test
    public void resetChecksPasswordRules() {
        LoginActivity login = launch();
        Stands.click(Stands.fragment(login, SignInFragment.class).getView(), R.id.f_psw_tv);
        View reset = login.findViewById(R.id.f_p_layout);
        // Ten digits give account_error, and the send button stays clickable because no countdown
        // started.
        Stands.type(reset, R.id.account_et, "1380000010");
        Stands.click(reset, R.id.sms_send);
        assertEquals(login.getString(R.string.account_error), Stands.toast());
        assertTrue(reset.findViewById(R.id.sms_send).isClickable());
        Stands.type(reset, R.id.account_et, "13800000106");
        Stands.type(reset, R.id.verification_code_tv, "123456");
        // Passwords of 7 and 21 characters are both refused; the password doubles as the failure
        // message, so the failing case is named.
        for (String password : new String[]{"1234567", "123456789012345678901"}) {
            Stands.type(reset, R.id.psw_et, password);
            Stands.type(reset, R.id.confirm_psw_et, password);
            Stands.click(reset, R.id.login_action);
            assertEquals(password, login.getString(R.string.invalid_length), Stands.toast());
        }
        // Eight characters pass the length rule, so the mismatch reaches psw_diff and the form
        // stays open.
        Stands.type(reset, R.id.psw_et, "12345678");
        Stands.type(reset, R.id.confirm_psw_et, "12345679");
        Stands.click(reset, R.id.login_action);
        assertEquals(login.getString(R.string.psw_diff), Stands.toast());
        assertEquals(View.VISIBLE, reset.getVisibility());
    }

    @Test
    public void signedInElsewhereForcesLogout() throws Exception {
        YoliServer.seedUser("13800000107", "sleepwell7", null);
        String second = YoliServer.seedUser("13800000108", "sleepwell8", null);
        assertNotNull(signInWith(launch(), "13800000107", "sleepwell7"));
        // The first session's requests finish before the server ends that session.
        Stands.quiet();
        signInOnAnotherPhone("13800000107", "sleepwell7");

        // The app is opened again: the stored session goes on to the main screen, whose requests meet -200.
        LoginActivity reopened = launch();
        MainActivity main = open(Stands.next(reopened, MainActivity.class));
        // Stands.started skips other intents, such as a permission request, until it finds
        // LoginActivity; the clear-task flag drops the old screens.
        Intent intent = Stands.started(main, LoginActivity.class);
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(YoliApplication.getInstance().getAccount());
        // After a forced logout the token is the empty string, not null.
        assertEquals("", YoliApplication.getInstance().getToken());

        // Built from the intent the main screen sent, as Android would start it.
        LoginActivity login = open(Robolectric.buildActivity(LoginActivity.class, intent).setup());
        assertNotNull(signInWith(login, "13800000108", "sleepwell8"));
        assertEquals(second, YoliApplication.getInstance().getAccount().getuId());
    }

    @Test
    public void pushOfTypeZeroForcesLogout() {
        // Stands.signIn cancels earlier requests and returns only after the main screen's start-up
        // requests are answered.
        MainActivity main = open(Stands.signIn("13800000109", "sleepwell9", null));
        Stands.quiet();
        // Older intents are cleared so that started() only sees what the push causes.
        shadowOf(main).clearNextStartedActivities();
        // The payload with type 0 is delivered through PushManager, and the call must report true.
        assertTrue(PushManager.deliverMessage(RuntimeEnvironment.getApplication(), "{\"type\":0}".getBytes()));
        Stands.started(main, LoginActivity.class);
        assertNull(YoliApplication.getInstance().getAccount());
    }
}
