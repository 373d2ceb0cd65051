/*
 * Handles push SDK callbacks. A new client id may be uploaded to the server when preferences and a
 * login token allow it. It is then cached in SP_GETUI_CLIENTID and used to bind the user's uid as
 * push alias, with the old alias unbound when the id changes. Transmitted payloads are parsed as
 * NotificationBean JSON and dispatched by type to logout, pausing the player, event posts or a
 * system notification. State between callbacks lives only in PrefsUtils keys.
 */
package com.garrator.yoli.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.common.network.util.LogUtil;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.bean.NotificationBean;
import com.garrator.yoli.event.NamedFlag;
import com.garrator.yoli.event.FlagHolder;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.BaseParser;
import com.garrator.yoli.ui.LoginActivity;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.PrefsUtils;
import com.garrator.yoli.utils.CommonUtils;

public class YoliIntentService extends GTIntentService {
    private static final String TAG = "YoliIntentService";

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        LogUtil.e( TAG, "onReceiveServicePid -> " + pid );
    }

    /**
     * Three independent steps run in order: optional cid upload, cache update with alias reset,
     * then alias binding.
     */
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        LogUtil.e( TAG, "onReceiveClientId -> " + "clientid = " + clientid );
        if (TextUtils.isEmpty( clientid )) return;
        boolean isGetCid = PrefsUtils.getBoolean( "GET_CID", true );
        boolean isUpload = PrefsUtils.getBoolean( "sp_is_upload_cid", true );
        // Upload happens only when both flags were stored as false and a token exists; both
        // default to true, so without stored values nothing is sent.
        if (!isGetCid && !isUpload && !TextUtils.isEmpty( YoliApplication.getInstance().getToken() )) {
            OkGo.<String>post( HttpURLs.BIND_CLIENT_ID )
                    .tag( this )
                    .params( "token", YoliApplication.getInstance().getToken(), new boolean[0] )
                    .params( "cid", clientid, new boolean[0] )
                    .execute( new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            BaseParser parser = new com.google.gson.Gson().fromJson( response.body(), BaseParser.class );
                            if (parser.getCode() != EventCodes.successCode) return;
                            LogUtils.d( new Object[]{"上传cid成功"} );
                            // Once stored as true, the flag blocks further uploads on later client
                            // id callbacks until it is set false again.
                            PrefsUtils.putBoolean( "sp_is_upload_cid", true );
                        }
                    } );
        }

        String cachedCid = PrefsUtils.getString( "SP_GETUI_CLIENTID", "" );
        // When the id changes, the alias bound under the old id is unbound and cleared, so the
        // block below binds it again for the new id.
        if (!cachedCid.equals( clientid )) {
            PrefsUtils.putString( "SP_GETUI_CLIENTID", clientid );
            if (!TextUtils.isEmpty( PrefsUtils.getString( "SP_GETUI_ALIAS", "" ) )) {
                PushManager.getInstance().unBindAlias( YoliApplication.getInstance(),
                        PrefsUtils.getString( "SP_GETUI_ALIAS", "" ), false );
                PrefsUtils.putString( "SP_GETUI_ALIAS", "" );
            }
        }
        // Binds only when no alias is stored and a uid exists; on failure the alias stays empty,
        // so the next client id callback retries.
        if (TextUtils.isEmpty( PrefsUtils.getString( "SP_GETUI_ALIAS", "" ) ) &&
                !TextUtils.isEmpty( YoliApplication.getInstance().getUId() )) {
            boolean isBindSuccess = PushManager.getInstance().bindAlias( getApplicationContext(),
                    YoliApplication.getInstance().getUId() );
            if (isBindSuccess) {
                PrefsUtils.putString( "SP_GETUI_ALIAS", YoliApplication.getInstance().getUId() );
                LogUtil.e( TAG, "bindAlias -> " + isBindSuccess );
            } else {
                LogUtil.e( TAG, "bindAlias -> " + isBindSuccess );
            }
        }
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // The payload bytes are decoded with the platform default charset.
        String decodedStr = new String( msg.getPayload() );
        LogUtil.i( TAG, "MessageGet" + decodedStr );
        NotificationBean notificationBean;
        // Malformed JSON drops the message, as do a null result and the absence of a logged-in
        // account below.
        try {
            notificationBean = new com.google.gson.Gson().fromJson( decodedStr, NotificationBean.class );
        } catch (com.google.gson.JsonParseException e) {
            return;
        }
        if (notificationBean == null) return;
        if (YoliApplication.getInstance().getAccount() == null) return;
        // Type 0 logs the user out and posts a FlagHolder so subscribers can react.
        if (notificationBean.getType() == 0) {
            YoliApplication.getInstance().logout();
            CommonUtils.getInstance().post( new FlagHolder() );
        } else if (notificationBean.getType() == 1 ||
                notificationBean.getType() == 7) {
            // types 1 and 7 are ignored
        } else if (notificationBean.getType() == 8) {
            stopService( new Intent( this, AudioPlayerService.class ) );
            // The player service is only bound, never started, so stopService alone does not
            // reach it: its running instance is bound and paused, as the play-time limit does.
            bindService( new Intent( this, AudioPlayerService.class ), new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // With flags 0 this bind does not create the service, so this runs only when
                    // an AudioPlayerService instance already exists.
                    AudioPlayerService.PlayerBinder player = (AudioPlayerService.PlayerBinder) service;
                    // Pauses only when a player exists, since pause() dereferences it, then
                    // unbinds at once so this connection does not hold the service.
                    if (player.getPlayer() != null) player.pause();
                    unbindService( this );
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            }, 0 );
        } else if (notificationBean.getType() == 10) {
            // Types 10 and 11 both forward the raw JSON in a NamedFlag, with false for 10 and true
            // for 11.
            CommonUtils.getInstance().post( new NamedFlag( decodedStr, false ) );
        } else if (notificationBean.getType() == 11) {
            CommonUtils.getInstance().post( new NamedFlag( decodedStr, true ) );
        } else {
            // Every other type, including unknown ones, becomes a system notification.
            showNotification( notificationBean );
        }
    }

    /**
     * On Android O and later the channel must exist before posting; creating it again with the
     * same id on each call is allowed by the platform.
     */
    private void showNotification(NotificationBean notificationBean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel( "system_notify", "系统通知", NotificationManager.IMPORTANCE_HIGH );
        }
        NotificationManager manager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
        Intent deliveryIntent = new Intent( this, LoginActivity.class );
        deliveryIntent.putExtra( "bean", notificationBean );
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, and notify id 1 replaces the shown notification. Only the latest message is
        // visible, and tapping it opens LoginActivity with that message's bean.
        PendingIntent intent = PendingIntent.getActivity( this, 0, deliveryIntent, PendingIntent.FLAG_UPDATE_CURRENT );
        Notification notification = new NotificationCompat.Builder( this, "system_notify" )
                .setContentTitle( notificationBean.getTitle() )
                .setContentText( notificationBean.getContent() )
                .setWhen( System.currentTimeMillis() )
                .setSmallIcon( R.mipmap.ic_launcher )
                .setAutoCancel( true )
                .build();
        notification.contentIntent = intent;
        manager.notify( 1, notification );
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel(String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel( channelId, channelName, importance );
        NotificationManager notificationManager = (NotificationManager)
                getSystemService( Context.NOTIFICATION_SERVICE );
        notificationManager.createNotificationChannel( channel );
    }

    /**
     * The remaining push callbacks are accepted and ignored.
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean isOnline) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
    }
}
