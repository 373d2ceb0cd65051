package com.garrator.yoli;

import android.view.View;
import android.widget.ListView;

import com.garrator.yoli.bean.ExplanationBean;
import com.garrator.yoli.bean.Music;
import com.garrator.yoli.ui.AlbumActivity;
import com.garrator.yoli.ui.LoginActivity;
import com.garrator.yoli.ui.MainActivity;
import com.garrator.yoli.ui.fragment.AlbumNoiseFragment;
import com.garrator.yoli.ui.fragment.HomeFragment;
import com.garrator.yoli.ui.fragment.SignInFragment;
import com.garrator.yoli.utils.DbManager;
import com.lzy.okgo.OkGo;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.garrator.yoli.Stands.open;
import static com.garrator.yoli.Stands.signInOnAnotherPhone;
import static org.junit.Assert.*;

/**
 * The app's two request paths against the backend stand-in -- OkGo with SignatureInterceptor, and
 * HttpUtils -> OkHttpHelper -> ResultCallback -> RequestParser -> MRequestParser with ResponseHandleIntercepter.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @BeforeClass
    public static void stands() throws Exception {
        Stands.up();
    }

    @After
    public void out() {
        Stands.closeOpened();
    }

    /** The main screen's glossary request: a JSON post signed with the raw token (the server checks the sign), parsed by ExplanationParser and stored. */
    @Test
    public void signedPostIsParsedByItsParser() {
        open(Stands.signIn("13800000201", "sleepwell1", null));
        Stands.until("the glossary stored", () -> !DbManager.getDatabase().query(ExplanationBean.class).isEmpty());
        List<ExplanationBean> glossary = DbManager.getDatabase().query(ExplanationBean.class);
        assertEquals("Monitoring time", glossary.get(0).getName());
    }

    /** The sleep-music screen's signed form request (code 7) is parsed by MRequestParser, stored, and the list shows it. */
    @Test
    public void requestParserParsesAndStores() {
        MainActivity main = open(Stands.signIn("13800000202", "sleepwell2", null));
        Stands.click(Stands.fragment(main, HomeFragment.class).getView(), R.id.image_view);
        AlbumActivity album = open(Robolectric.buildActivity(AlbumActivity.class, Stands.started(main, AlbumActivity.class)).setup());
        ListView noise = Stands.fragment(album, AlbumNoiseFragment.class).getView().findViewById(R.id.list_view);
        Stands.until("the noise list", () -> noise.getAdapter().getCount() > 0);
        assertEquals("Rain", ((Music) noise.getAdapter().getItem(0)).getName());
    }

    /** On the OkHttpHelper path a -200 shows the reminder, ends the session and returns to the sign-in screen. */
    @Test
    public void expiredSessionForcesLogout() throws Exception {
        MainActivity main = open(Stands.signIn("13800000203", "sleepwell3", null));
        Stands.quiet();
        signInOnAnotherPhone("13800000203", "sleepwell3");
        Stands.click(Stands.fragment(main, HomeFragment.class).getView(), R.id.image_view);
        AlbumActivity album = open(Robolectric.buildActivity(AlbumActivity.class, Stands.started(main, AlbumActivity.class)).setup());
        Stands.started(album, LoginActivity.class);
        assertEquals(album.getString(R.string.login_remind), Stands.toast());
        assertNull(YoliApplication.getInstance().getAccount());
    }

    /** On the OkGo path a -300 shows the server's message (the screen itself shows nothing). */
    @Test
    public void refusalShowsServerMessage() {
        Stands.hostServices();
        LoginActivity login = open(Robolectric.buildActivity(LoginActivity.class).setup());
        Stands.click(Stands.fragment(login, SignInFragment.class).getView(), R.id.f_psw_tv);
        View reset = login.findViewById(R.id.f_p_layout);
        Stands.type(reset, R.id.account_et, "13800000204");
        Stands.click(reset, R.id.sms_send);
        Stands.until("the server's message", () -> "this number is not registered".equals(Stands.toast()));
        Stands.until("the button enabled again", () -> reset.findViewById(R.id.sms_send).isClickable());
    }
}
