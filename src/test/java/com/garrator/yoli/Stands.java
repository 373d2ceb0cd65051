package com.garrator.yoli;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garrator.yoli.sensor.BedSensor;
import com.garrator.yoli.sensor.LocalMqttBroker;
import com.garrator.yoli.server.YoliServer;
import com.garrator.yoli.ui.LoginActivity;
import com.garrator.yoli.ui.MainActivity;
import com.garrator.yoli.ui.fragment.SignInFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the stand-ins of stubs/ (backend, MQTT broker, bed sensor) started once on 127.0.0.1, the app's
 * settings pointed at them before its classes read them, and the waits and taps the job tests share.
 */
public final class Stands {
    public static final String BARCODE = "01YL20230001";
    public static YoliServer server;
    public static LocalMqttBroker broker;
    private static BedSensor sensor;

    /**
     * Called from each test class's @BeforeClass, before the app reads its settings. For a later class, the static
     * state that the app keeps for the process and that outlives the tests before it is dropped first: the session,
     * the cached tabs, the one progress dialog and the event bus with the screens still subscribed to it.
     */
    public static synchronized void up() throws Exception {
        if (server != null) {
            if (YoliApplication.getInstance() != null) YoliApplication.getInstance().logout();
            com.garrator.yoli.utils.TabFactory.clearTabs();
            try {
                com.garrator.yoli.utils.ProgressDialogUtils.dismiss();
            } catch (RuntimeException e) {
                // a dialog of a window that is gone
            }
            drop(com.garrator.yoli.utils.ProgressDialogUtils.class, "progressDialog");
            drop(com.garrator.yoli.utils.CommonUtils.class, "instance");
            return;
        }
        server = YoliServer.start(0);
        broker = new LocalMqttBroker().start();
        System.setProperty("yoli.api", server.baseUrl());
        System.setProperty("yoli.mqtt", broker.getServerUrl());
        System.setProperty("yoli.aes.key", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
    }

    private static void drop(Class<?> owner, String staticField) throws Exception {
        java.lang.reflect.Field field = owner.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }

    private static final java.util.List<ActivityController<? extends Activity>> opened = new java.util.ArrayList<>();

    /** A screen a test opened; closeOpened() closes it at the test's end, so that it hears no later test's events. */
    public static <T extends Activity> T open(ActivityController<T> screen) {
        opened.add(screen);
        return screen.get();
    }

    /**
     * The end of a test: the screens' requests are answered before the screens close and the session ends; the
     * progress dialog and the tabs, kept in static fields for the process, go as when the screens close and at a sign-out.
     */
    public static void closeOpened() {
        quiet();
        while (!opened.isEmpty()) opened.remove(opened.size() - 1).pause().stop().destroy();
        com.garrator.yoli.utils.ProgressDialogUtils.dismiss();
        YoliApplication.getInstance().logout();
        com.garrator.yoli.utils.TabFactory.clearTabs();
    }

    /** The app started again with a stored session (a new process: no tab cache): the launcher goes on to the main screen. */
    public static MainActivity restart() {
        while (!opened.isEmpty()) opened.remove(opened.size() - 1).pause().stop().destroy();
        com.garrator.yoli.utils.TabFactory.clearTabs();
        return open(next(Robolectric.buildActivity(LoginActivity.class).setup().get(), MainActivity.class));
    }

    /** A JSON post with the signed-in session (userId and token hash added), as the app's screens send them; fails unless the server says OK. */
    public static JsonObject post(String url, String... fields) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("userId", YoliApplication.getInstance().getUId());
        body.addProperty("token", com.garrator.yoli.utils.crypto.Md5Util.md5(YoliApplication.getInstance().getToken()));
        for (int i = 0; i < fields.length; i += 2) body.addProperty(fields[i], fields[i + 1]);
        JsonObject answer = send(url, body);
        assertEquals(answer.toString(), 0, answer.get("code").getAsInt());
        return answer;
    }

    /** The user signs in with the same account on another phone: the server ends this phone's session. */
    public static void signInOnAnotherPhone(String mobile, String password) throws Exception {
        JsonObject user = new JsonObject();
        user.addProperty("mobile", new com.garrator.yoli.utils.crypto.AesCipher().encrypt(mobile));
        user.addProperty("password", new com.garrator.yoli.utils.crypto.AesCipher().encrypt(password));
        assertEquals(0, send(com.garrator.yoli.network.HttpURLs.LOGIN_MOBILE, user).get("code").getAsInt());
    }

    private static JsonObject send(String url, JsonObject body) throws IOException {
        okhttp3.Request request = new okhttp3.Request.Builder().url(url)
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), body.toString())).build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return new com.google.gson.JsonParser().parse(response.body().string()).getAsJsonObject();
        }
    }

    /** The bed sensor of BARCODE, connected to the broker and publishing every second. */
    public static synchronized BedSensor sensor() throws Exception {
        if (sensor == null) {
            android.content.Context app = RuntimeEnvironment.getApplication();
            sensor = new BedSensor(broker.getServerUrl(), BARCODE, app.getString(R.string.mqtt_real_time_info),
                    app.getString(R.string.mqtt_device_control_cmd), app.getString(R.string.mqtt_device_control_result)).connect();
            sensor.startPublishing(1000);
        }
        return sensor;
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the app's requests (OkGo) are answered and their answers handled on the main thread. */
    public static void quiet() {
        until("the requests answered", () -> {
            okhttp3.Dispatcher requests = com.lzy.okgo.OkGo.getInstance().getOkHttpClient().dispatcher();
            return requests.runningCallsCount() + requests.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    /** Cancels the requests in flight and lets their callbacks run; what they do after their sign-out is ignored. */
    private static void drain() {
        okhttp3.Dispatcher requests = com.lzy.okgo.OkGo.getInstance().getOkHttpClient().dispatcher();
        requests.cancelAll();
        long end = System.currentTimeMillis() + 15000;
        while (requests.runningCallsCount() + requests.queuedCallsCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("requests of an earlier session still running", System.currentTimeMillis() < end);
            try {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            } catch (RuntimeException | InterruptedException e) {
                // a callback of the earlier session
            }
        }
    }

    /** Runs the main looper for a while, for asserting that something did not happen. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static void click(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
    }

    /** The next activity the given one started, as a controller that has been set up. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + screen.getSimpleName() + " started, got " + intent,
                intent != null && intent.getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /**
     * Robolectric hands a bound service's binder to the binder only when told: the app's bound services
     * (Paho's MqttService, the audio player) are created and their binders registered, as Android would bind them.
     */
    public static void hostServices() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends android.app.Service> type : java.util.Arrays.asList(
                org.eclipse.paho.android.service.MqttService.class, com.garrator.yoli.service.AudioPlayerService.class)) {
            android.app.Service service = Robolectric.setupService(type);
            android.content.ComponentName name = new android.content.ComponentName(app, type);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name,
                    service.onBind(new Intent(app, type)));
        }
    }

    /**
     * The phone's external storage, mounted; one folder for the whole run, since the app's FileProvider keeps the
     * first root it sees.
     */
    public static synchronized void phoneStorage() throws java.io.IOException {
        if (sdcard == null) sdcard = java.nio.file.Files.createTempDirectory("sdcard");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(sdcard);
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    private static java.nio.file.Path sdcard;

    /** The text of the latest toast, also of one shown with a custom view (AndroidUtilCode's ToastUtils). */
    public static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) return null;
        String text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        if (text != null && !text.isEmpty()) return text;
        return toast.getView() == null ? text : firstText(toast.getView());
    }

    private static String firstText(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            String text = firstText(((android.view.ViewGroup) view).getChildAt(i));
            if (text != null) return text;
        }
        return null;
    }

    /** The intent of the given screen among those started since the last look (a permission request may come first). */
    public static Intent started(Activity from, Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        until(screen.getSimpleName() + " started", () -> {
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The fragment of this class that the activity shows. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * Signs a user in through the launcher's sign-in tab (the server has the user, with the sensor bound when
     * barcode is not null) and returns the main screen that opens, once its start-up requests are answered.
     */
    public static ActivityController<MainActivity> signIn(String mobile, String password, String barcode) {
        // requests of an earlier session, signed out already, are cancelled: their answers would act on this one
        drain();
        YoliServer.seedUser(mobile, password, barcode);
        hostServices();
        // the tab fragments are cached for the process, which outlives the Application of the test before
        com.garrator.yoli.utils.TabFactory.clearTabs();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View form = fragment(login, SignInFragment.class).getView();
        type(form, R.id.account_et, mobile);
        type(form, R.id.psw_et, password);
        click(form, R.id.login_action);
        until("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        ActivityController<MainActivity> main = next(login, MainActivity.class);
        quiet();
        return main;
    }
}
