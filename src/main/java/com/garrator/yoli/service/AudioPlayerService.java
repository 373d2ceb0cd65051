/*
 * Bound Android service that plays a list of Music or AudioInfo items through one
 * MP3RadioStreamPlayer at a time and reports the song name, duration and progress to a
 * PlayerCallback. Clients call PlayerBinder, whose play() replaces the list, releases any old
 * player, starts the chosen item and starts a once-per-second Timer that reports progress and
 * enforces the selected listening-time limit. When a player reports that it stopped, the delegate
 * posts a delayed message to the Handler, which calls playNextInOrder to start the next item or
 * the same one again. The buffering and stopped flags are shared by the delegate, the Timer and
 * the control methods. They decide whether a stop leads to auto-advance and whether the Timer does
 * any work.
 */
package com.garrator.yoli.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.common.network.util.LogUtil;
import com.piterwilson.audio.MP3RadioStreamDelegate;
import com.piterwilson.audio.MP3RadioStreamPlayer;
import com.umeng.analytics.MobclickAgent;
import com.garrator.yoli.bean.AudioInfo;
import com.garrator.yoli.bean.BaseBean;
import com.garrator.yoli.bean.Music;
import com.garrator.yoli.event.ResumeEvent;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.PrefsUtils;
import com.garrator.yoli.utils.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayerService extends Service {
    private static String TAG = AudioPlayerService.class.getSimpleName();
    /**
     * The only live player; each start path stops and releases the previous one before assigning a
     * new instance, and it is null before the first play and after release.
     */
    private MP3RadioStreamPlayer player = null;
    /**
     * Every use is null-checked, so without a callback playback still runs but nothing is
     * reported.
     */
    private PlayerCallback callback;
    private PlayerBinder binder = new PlayerBinder();
    /**
     * -1 until the first play, which getCurrent treats as no current item.
     */
    private int playIndex = -1;
    //打开的播放列表
    private List<BaseBean> playList = new ArrayList<>();
    /**
     * When true, a player stop does not schedule auto-advance; it is set before a deliberate stop
     * (new list or destroy) and cleared once the new player starts or buffers.
     */
    boolean buffering = false;
    /**
     * Set when the player reports a stop and cleared on start or error; while true the Timer skips
     * both the time limit and progress reporting.
     */
    boolean stopped;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate(  );
        LogUtil.d( TAG,"AudioPlayerService onCreate"  );
    }

    @Override
    public void onDestroy() {
        super.onDestroy(  );
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        // Setting buffering before the release makes the stop callback only clear messages instead
        // of queuing the next track on a destroyed service.
        buffering = true;
        handler.removeMessages(0);
        releasePlayer();
        LogUtil.d( TAG,"AudioPlayerService onDestroy"  );

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand( intent, flags, startId );
    }

    /**
     * Expects a non-empty playList, a valid playIndex and items that are each a Music or an
     * AudioInfo, since anything else fails the cast. Example: with three items and playIndex 2 in
     * mode 0, the index becomes 3, which is not below size 3, so playback wraps to index 0.
     */
    private void playNextInOrder() {
        LogUtil.d( TAG, "AudioPlayerService nextInorder" );
        // Sequence mode 0 advances through the list, wrapping at the end; other modes repeat the current item
        if (PrefsUtils.getInt( "sp_album_sequence", 0 ) == 0) {
            playIndex++;
            if (playIndex >= playList.size()) playIndex = 0;
        }

        String filePath = null;
        if (playList.get( playIndex ) instanceof Music) {
            Music music = (Music) playList.get( playIndex );
            filePath = music.getFile();
            if (callback != null) callback.setSongName( music.getName() );
        } else {
            AudioInfo audioInfo = (AudioInfo) playList.get( playIndex );
            filePath = audioInfo.getFilePath();
            if (callback != null) callback.setSongName( audioInfo.getSongName() );
        }
        try {
            // The previous player is stopped first so two streams never play together.
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
            player = new MP3RadioStreamPlayer();
            // The boolean tells the player whether the path came from a Music item, matching the
            // branch that read filePath above.
            player.setUrlString( this, playList.get( playIndex ) instanceof Music, filePath );
            player.setDelegate( delegate );
            player.play();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    MP3RadioStreamDelegate delegate = new MP3RadioStreamDelegate() {
        @Override
        public void onRadioPlayerBuffering(MP3RadioStreamPlayer mp3RadioStreamPlayer) {
            LogUtil.i( TAG, "onRadioPlayerBuffering" );
            // Cancels any advance queued by an earlier stop and clears the guard, so a later stop
            // will queue one again.
            buffering = false;
            handler.removeMessages( 0 );
        }

        @Override
        public void onRadioPlayerError(MP3RadioStreamPlayer mp3RadioStreamPlayer) {
            LogUtil.i( TAG, "onRadioPlayerError" );
            // An error only clears stopped, so the Timer keeps running its checks; no advance is
            // scheduled here.
            stopped = false;
        }

        @Override
        public void onRadioPlayerPlaybackStarted(MP3RadioStreamPlayer mp3RadioStreamPlayer) {
            LogUtil.d( TAG,"AudioPlayerService onRadioPlayerPlaybackStarted"  );
            buffering = false;
            handler.removeMessages( 0 );
            stopped = false;
            if (callback != null) {
                if (playList.get( playIndex ) instanceof Music) {
                    // Only the Music branch posts a ResumeEvent; both branches send the same
                    // analytics event with the song name.
                    CommonUtils.getInstance().post( new ResumeEvent() );
                    Music music = (Music) playList.get( playIndex );
                    Map<String, String> eventMap = new HashMap<>();
                    eventMap.put( "songName", music.getName() );
                    MobclickAgent.onEvent( AudioPlayerService.this, EventCodes.EVENT_10012, eventMap );
                    callback.setSongName( music.getName() );
                } else {
                    AudioInfo audioInfo = (AudioInfo) playList.get( playIndex );
                    Map<String, String> eventMap = new HashMap<>();
                    eventMap.put( "songName", audioInfo.getSongName() );
                    MobclickAgent.onEvent( AudioPlayerService.this, EventCodes.EVENT_10012, eventMap );
                    callback.setSongName( audioInfo.getSongName() );
                }
                // Both progress values are reset to 0 for the new track before the duration of the
                // player that just started is reported.
                callback.setSecondaryProgress( 0 );
                callback.setProgress( 0 );
                callback.setDuration( (int) player.getDuration() );
            }
        }

        @Override
        public void onRadioPlayerStopped(MP3RadioStreamPlayer mp3RadioStreamPlayer) {
            LogUtil.d( TAG,"AudioPlayerService onRadioPlayerStopped"  );
            CommonUtils.getInstance().post( new ResumeEvent() );
            // A stop while buffering is false schedules playNextInOrder after 700 ms, and removing
            // first keeps at most one pending message; a stop after play() or onDestroy set
            // buffering only cancels pending messages.
            if (!buffering) {
                buffering = false;
                handler.removeMessages( 0 );
                handler.sendEmptyMessageDelayed( 0, 700 );
            } else {
                handler.removeMessages( 0 );
            }
            stopped = true;
        }
    };

    /**
     * Created without a Looper argument, so it uses the Looper of the thread that constructed the
     * service, and playNextInOrder runs there; what 0 is the only message, the next-track request.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                playNextInOrder();
            }
        }
    };

    /**
     * Requires an existing player; before any play() it throws because player is null.
     */
    private void pausePlayback() {
        LogUtil.i( TAG, "pause" );
        player.setPause( true );
        CommonUtils.getInstance().post( new ResumeEvent() );
    }

    /**
     * Rewriting SP_AUDIO_TIME restarts the listening-time window. A position of 0 is treated as
     * nothing to resume, so playNextInOrder starts playback instead, which in sequence mode 0
     * moves on to the next item.
     */
    private void resumePlayback() {
        LogUtil.i( TAG, "rePlay" );
        PrefsUtils.putLong( "SP_AUDIO_TIME", System.currentTimeMillis() );

        if (player.getCurPosition() == 0) {
            playNextInOrder();
        } else {
            player.setPause( false );
            CommonUtils.getInstance().post( new ResumeEvent() );
        }
    }

    /**
     * Does nothing when no player exists, so it can be called again after a release.
     */
    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Stops without releasing; if the player reports the stop while buffering is false,
     * playNextInOrder is queued as for any other stop.
     */
    private void stopPlayback() {
        LogUtil.i( TAG, "stop" );
        player.stop();
        CommonUtils.getInstance().post( new ResumeEvent() );
    }

    /**
     * Order matters: buffering is set before the old player stops so its stop callback queues no
     * advance, and the old Timer is cancelled so only one runs. When CommonUtils.isListEmpty(list)
     * holds, it returns after that cleanup and keeps the previous playList and playIndex. index
     * must lie inside list, or list.get throws.
     */
    private void playList(int index, List<BaseBean> list) {
        buffering = true;
        PrefsUtils.putLong( "SP_AUDIO_TIME", System.currentTimeMillis() );
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (CommonUtils.isListEmpty( list )) return;
        playList.clear();
        // Elements are copied into the service's own list, so later changes to the caller's list
        // do not alter playback.
        playList.addAll( list );
        playIndex = index;
        player = new MP3RadioStreamPlayer();
        String filePath = null;
        BaseBean bean = list.get( index );
        if (bean instanceof Music) {
            Music music = (Music) bean;
            filePath = music.getFile();
            player.setUrlString( this, true, filePath );
        } else {
            AudioInfo audioInfo = (AudioInfo) bean;
            filePath = audioInfo.getFilePath();
            player.setUrlString( this, false, filePath );
        }
        player.setDelegate( delegate );
        try {
            // Drops any advance still queued from the old player before the new one starts.
            handler.removeMessages( 0 );
            LogUtil.i( TAG, "play" );
            player.play();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (progressTimer == null) {
            progressTimer = new Timer();
            // Every second: pause once the selected play duration has elapsed, otherwise report progress
            progressTimer.schedule( new TimerTask() {
                @Override
                public void run() {
                    // Reads player once, because this runs on the Timer thread while the other
                    // thread can release or replace the field between the check and the calls
                    // below.
                    MP3RadioStreamPlayer current = player;
                    if (stopped || current == null) return;
                    int selectedTime = PrefsUtils.getInt( "sp_album_duration", 0 );
                    long startTime;
                    // Preference 1 means 30 minutes, 2 means 60, 3 means 90 and anything else 15;
                    // for example 2 gives 3,600,000 ms, so a window started at time t pauses on
                    // the first tick after t + 3,600,000.
                    switch (selectedTime) {
                        case 1:
                            startTime = 30 * 60 * 1000;
                            break;
                        case 2:
                            startTime = 60 * 60 * 1000;
                            break;
                        case 3:
                            startTime = 90 * 60 * 1000;
                            break;
                        default:
                            startTime = 15 * 1000 * 60;
                            break;
                    }
                    long recordTime = PrefsUtils.getPrefs().getLong( "SP_AUDIO_TIME", 0 );

                    // Duration option 4 plays without a time limit
                    if (selectedTime != 4) {
                        if (recordTime + startTime < System.currentTimeMillis()) {
                            LogUtil.i( TAG, "pause" );
                            current.setPause( true );
                            CommonUtils.getInstance().post( new ResumeEvent() );
                            CommonUtils.getInstance().post( new ResumeEvent() );
                            return;
                        }
                    }

                    long position = current.getCurPosition();
                    // Nothing is reported until the player has a positive position.
                    if (position <= 0) return;
                    if (callback != null) {
                        callback.setProgress( (int) position );
                    }
                }
            }, 1000, 1000 );
        }
    }

    /**
     * Non-null only between play() and the next play() or onDestroy.
     */
    private Timer progressTimer;

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * In-process binder: clients cast the IBinder to this class and call the service's methods and
     * fields directly.
     */
    public class PlayerBinder extends Binder {
        public void play(int index, List<BaseBean> list) {
            AudioPlayerService.this.playList( index, list );
        }

        public MP3RadioStreamPlayer getPlayer() {
            return player;
        }

        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }

        public void pause() {
            pausePlayback();
        }

        public void resume() {
            resumePlayback();
        }

        public void stop() {
            stopPlayback();
        }

        public void release() {
            releasePlayer();
        }

        /**
         * Bounds-checked, so before the first play it returns null instead of throwing.
         */
        public BaseBean getCurrent() {
            return playIndex >= 0 && playList.size() > playIndex ? playList.get( playIndex ) : null;
        }
    }

    /**
     * setProgress is called from the Timer thread, so an implementation that touches views must
     * switch threads itself.
     */
    public abstract static class PlayerCallback {
        public abstract void setDuration(int duration);

        public abstract void setSongName(String songName);

        public abstract void setProgress(int progress);

        public abstract void setSecondaryProgress(int secondaryProgress);
    }
}
