// Stand-in for the Getui push SDK (com.igexin.sdk, not served): a plain push-service stand-in with only the members this app calls.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

/**
 * The push client. initialize() gives this install a client id (kept in the preferences file
 * "getui_standin") and, once a receiver service is registered, hands it the service pid, the client id and
 * the online state (posted to the main thread). There is no push server: a test (or anything standing in
 * for the server) delivers client ids and pass-through messages with deliverClientId / deliverMessage,
 * which call the registered service's callbacks on the calling thread.
 */
public class PushManager {
    public static final int BIND_ALIAS_RESULT = 10010;
    public static final int UNBIND_ALIAS_RESULT = 10011;

    private static final PushManager INSTANCE = new PushManager();
    private static final String PREFS = "getui_standin";

    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    private String clientId;
    private String alias;
    private Class<? extends GTIntentService> serviceClass;
    private GTIntentService service;
    private boolean announced;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (this.context != null && this.context != app) {
            // a new start of the app (a new Application): its receiver service is made anew
            service = null;
            announced = false;
        }
        this.context = app;
        SharedPreferences prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        clientId = prefs.getString("cid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("cid", clientId).apply();
        }
        announce();
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> userIntentServiceClass) {
        if (this.context == null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        if (serviceClass != userIntentServiceClass) {
            serviceClass = userIntentServiceClass;
            service = null;
            announced = false;
        }
        announce();
    }

    /** After initialize and registration: the service gets its pid, the client id and the online state. */
    private void announce() {
        if (announced || clientId == null || serviceClass == null) return;
        announced = true;
        final String cid = clientId;
        main.post(new Runnable() {
            @Override
            public void run() {
                GTIntentService s = service(null);
                if (s == null) return;
                s.onReceiveServicePid(s.getApplicationContext(), Process.myPid());
                s.onReceiveClientId(s.getApplicationContext(), cid);
                s.onReceiveOnlineState(s.getApplicationContext(), true);
            }
        });
    }

    private synchronized GTIntentService service(Context ctx) {
        if (service == null && serviceClass != null) {
            Context base = context != null ? context : ctx;
            if (base == null) return null;
            try {
                java.lang.reflect.Constructor<? extends GTIntentService> c = serviceClass.getDeclaredConstructor();
                c.setAccessible(true);
                GTIntentService s = c.newInstance();
                s.attachForDelivery(base);
                service = s;
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + serviceClass.getName(), e);
            }
        }
        return service;
    }

    /** The client id, or null before initialize. */
    public synchronized String getClientid(Context context) {
        return clientId;
    }

    /** Binds an alias to this client; false when not initialized or the alias is empty. */
    public synchronized boolean bindAlias(Context context, String alias) {
        if (clientId == null || alias == null || alias.length() == 0) return false;
        this.alias = alias;
        commandResult(BIND_ALIAS_RESULT);
        return true;
    }

    public boolean bindAlias(Context context, String alias, String sn) {
        return bindAlias(context, alias);
    }

    /** Unbinds the alias (isSeft: only from this client); false when not initialized or the alias is empty. */
    public synchronized boolean unBindAlias(Context context, String alias, boolean isSeft) {
        if (clientId == null || alias == null || alias.length() == 0) return false;
        if (alias.equals(this.alias)) this.alias = null;
        commandResult(UNBIND_ALIAS_RESULT);
        return true;
    }

    private void commandResult(final int action) {
        if (serviceClass == null) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                GTIntentService s = service(null);
                if (s != null) s.onReceiveCommandResult(s.getApplicationContext(), new GTCmdMessage(action));
            }
        });
    }

    // ---------------------------------------------------------------- stand-in hooks (not in Getui)

    /** The alias bound last (null when none). */
    public synchronized String getBoundAlias() {
        return alias;
    }

    /** The push server hands the client a (new) client id: the registered service's onReceiveClientId gets it. */
    public static void deliverClientId(Context context, String clientId) {
        GTIntentService s;
        synchronized (INSTANCE) {
            INSTANCE.clientId = clientId;
            s = INSTANCE.service(context);
        }
        if (s != null) s.onReceiveClientId(s.getApplicationContext(), clientId);
    }

    /**
     * The push server sends a pass-through message: the registered service's onReceiveMessageData gets the
     * payload. Returns false (nothing delivered) when no service is registered.
     */
    public static boolean deliverMessage(Context context, byte[] payload) {
        GTIntentService s;
        synchronized (INSTANCE) {
            s = INSTANCE.service(context);
        }
        if (s == null) return false;
        s.onReceiveMessageData(s.getApplicationContext(), new GTTransmitMessage(payload));
        return true;
    }
}
