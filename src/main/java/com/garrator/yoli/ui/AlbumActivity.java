/*
 * Hosts three pages of sound lists in a ViewPager kept in step with a segment tab bar, and a mini
 * player bar driven by the bound AudioPlayerService. Once the service connects, a callback pushes
 * the song name, elapsed time, duration and play state onto the UI thread, and the bar is shown
 * only while the player is playing and not paused. The duration and play-order buttons cycle
 * through fixed indexes held in each button's tag and stored in preferences. One callback handles
 * network replies by request id, and the ResumeEvent and SaveEvent handlers show or hide the bar.
 */
package com.garrator.yoli.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.tablayout.SegmentTabLayout;
import com.piterwilson.audio.MP3RadioStreamPlayer;
import com.umeng.analytics.MobclickAgent;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.bean.AudioInfo;
import com.garrator.yoli.bean.BaseBean;
import com.garrator.yoli.bean.Music;
import com.garrator.yoli.event.ActionEvent;
import com.garrator.yoli.event.ResumeEvent;
import com.garrator.yoli.event.SaveEvent;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.service.AudioPlayerService;
import com.garrator.yoli.ui.fragment.AlbumCustomFragment;
import com.garrator.yoli.ui.fragment.AlbumMusicFragment;
import com.garrator.yoli.ui.fragment.AlbumNoiseFragment;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.HttpUtils;
import com.garrator.yoli.utils.PrefsUtils;

import java.util.HashMap;
import java.util.Map;

import me.zhouzhuo.zzhorizontalprogressbar.ZzHorizontalProgressBar;

import okhttp3.Call;

public class AlbumActivity extends BaseActivity {
    SegmentTabLayout tabLayout;
    ViewPager viewPager;
    ZzHorizontalProgressBar progressBar;
    ImageView playButton;
    TextView musicNameText;
    ImageView durationButton;
    ImageView typeButton;
    RelativeLayout musicPlayLayout;
    TextView timeText;
    /**
     * Null until onServiceConnected runs and again after a disconnect, so the code below checks it
     * before use.
     */
    public AudioPlayerService.PlayerBinder playerService;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            playerService = (AudioPlayerService.PlayerBinder) service;
            // These callbacks come from the service, so each one posts its view change with
            // runOnUiThread.
            playerService.getService().setCallback(new AudioPlayerService.PlayerCallback() {
                @Override
                public void setSongName(final String songName) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            musicNameText.setText(songName);
                        }
                    });
                }

                @Override
                public void setProgress(final int progress) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // progress is in microseconds
                            int currentTime = (int) (progress / 1000000);
                            // Whole seconds are shown as mm:ss: 75,000,000 gives 75 s and "01:15",
                            // while 9,000,000 gives "00:09".
                            if (currentTime < 60) {
                                timeText.setText("00:" + (currentTime < 10 ? ("0" + currentTime) : currentTime));
                            } else {
                                int minute = currentTime / 60;
                                int second = currentTime % 60;
                                timeText.setText((minute < 10 ? ("0" + minute) : minute) + ":" + (second < 10 ? ("0" + second) : second));
                            }
                            // The bar receives the raw value, not the converted seconds.
                            progressBar.setProgress(progress);
                        }
                    });
                }

                @Override
                public void setSecondaryProgress(final int progress) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Zero shows the pause image and any other value the play image.
                            if (progress == 0) {
                                playButton.setImageResource(R.drawable.pause);
                            } else {
                                playButton.setImageResource(R.drawable.play);
                            }
                        }
                    });
                }

                @Override
                public void setDuration(final int duration) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setMax(duration);
                        }
                    });
                }
            });
            // Only a connected service with a player sets the progress maximum and the bar state;
            // otherwise the bar is hidden.
            if(playerService!=null && playerService.getPlayer()!=null){
                initBackButton();
                // The bar is visible only in the Playing state, and a paused player hides it again
                // below even if it was made visible here.
                if(playerService.getPlayer().getState() == MP3RadioStreamPlayer.State.Playing){
                    musicPlayLayout.setVisibility(View.VISIBLE);
                }else {
                    musicPlayLayout.setVisibility(View.GONE);
                }
                if(!playerService.getPlayer().isPause()){
                    playButton.setImageResource(R.drawable.pause);
                    // The current item is shown by name; any item that is not a Music is treated
                    // as an AudioInfo.
                    BaseBean baseBean= playerService.getCurrent();
                    if(baseBean!=null){
                        if(baseBean instanceof Music){
                            Music music= (Music) baseBean;
                            musicNameText.setText(music.getName());
                        }else {
                            AudioInfo info= (AudioInfo) baseBean;
                            musicNameText.setText(info.getSongName());
                        }
                    }
                }else {
                    musicPlayLayout.setVisibility(View.GONE);
                }
            }else {
                musicPlayLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            playerService = null;
        }
    };

    /**
     * Errors are ignored. Only request id 7, the hypnotic music request, acts, by posting an
     * ActionEvent; the help-sleep request uses id 69 and has no case here.
     */
    com.common.network.http.callback.ResultCallback requestCallback = new com.common.network.http.callback.ResultCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
        }

        @Override
        public void onResponse(Object response, int id) {
            switch (id) {
                case 7:
                    CommonUtils.getInstance().post(new ActionEvent());
                    break;
            }
        }
    };
    /**
     * Cleared on the first requestHelpSleep call, so each activity instance sends that request at
     * most once.
     */
    boolean shouldRequestHelp = true;

    private void initViews() {
        musicPlayLayout = (RelativeLayout) findViewById(R.id.music_play);
        tabLayout = (SegmentTabLayout) findViewById(R.id.tl);
        // The tab order must match FragmentAdapter's positions: noise, music, custom.
        String[] titles = new String[3];
        titles[0] = getString(R.string.string_album_noise);
        titles[1] = getString(R.string.string_album_music);
        titles[2] = getString(R.string.string_album_custom);
        tabLayout.setTabData(titles);
        viewPager = (ViewPager) findViewById(R.id.vp);
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
        // This listener and the page listener below mirror each other: tapping a tab changes the
        // page, and swiping updates the tab.
        tabLayout.setOnTabSelectListener(new com.flyco.tablayout.listener.OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrolled(int state, float v, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
        progressBar = (ZzHorizontalProgressBar) findViewById(R.id.progress_bar);
        playButton = (ImageView) findViewById(R.id.play);
        musicNameText = (TextView) findViewById(R.id.music_name);
        playButton.setOnClickListener(this);

        durationButton = (ImageView) findViewById(R.id.duration);
        typeButton = (ImageView) findViewById(R.id.type);
        durationButton.setOnClickListener(this);
        typeButton.setOnClickListener(this);
        timeText = (TextView) findViewById(R.id.time);
        // Restores the saved modes with isInit true, so no toast appears at startup; this also
        // sets the button tags that handleClick reads.
        applyDurationMode(PrefsUtils.getInt("sp_album_duration", 0), true);
        applyPlayMode(PrefsUtils.getInt("sp_album_sequence", 0), true);
    }

    private void requestHypnoticMusic() {
        Map<String, String> params = new HashMap<>();
        params.put("token", "" + YoliApplication.getInstance().getToken());
        // Id 7 routes the reply to its case in requestCallback.
        HttpUtils.requestSigned(this, HttpURLs.HYPNOTIC_MUSIC, 7, params, requestCallback);
    }

    @Override
    void handleClick(View v) {
        switch (v.getId()) {
            case R.id.play:
                // Toggles the player and swaps the icon: the pause image while playing, the play
                // image while paused.
                if (playerService != null && playerService.getPlayer() !=null) {
                    if (playerService.getPlayer().isPause()) {
                        playButton.setImageResource(R.drawable.pause);
                        playerService.resume();
                    } else {
                        playButton.setImageResource(R.drawable.play);
                        playerService.pause();
                    }
                }
                break;
            case R.id.duration:
                MobclickAgent.onEvent(this, EventCodes.EVENT_10013);
                // The current index lives in the button tag; it cycles from 0 to 4 and wraps, so 4
                // goes back to 0, and the result is stored.
                int index = (int) durationButton.getTag();
                index++;
                if (index > 4) {
                    index = 0;
                }
                applyDurationMode(index, false);
                PrefsUtils.putInt("sp_album_duration", index);
                break;
            case R.id.type:
                MobclickAgent.onEvent(this, EventCodes.EVENT_10014);
                // Play order alternates between 0 and 1 the same way.
                int tag = (int) typeButton.getTag();
                tag++;
                if (tag > 1) {
                    tag = 0;
                }
                applyPlayMode(tag, false);
                PrefsUtils.putInt("sp_album_sequence", tag);
                break;
        }
    }

    /**
     * 0 selects sequential order and 1 single; isInit suppresses the toast that names the mode.
     */
    private void applyPlayMode(int sequenceFlag, boolean isInit) {
        String string = getResources().getString(R.string.mode_1);
        int imageResId = R.drawable.sequential;
        switch (sequenceFlag) {
            case 0:
                string = getResources().getString(R.string.mode_1);
                typeButton.setTag(0);
                imageResId = R.drawable.sequential;
                break;
            case 1:
                imageResId = R.drawable.single;
                string = getResources().getString(R.string.mode_2);
                typeButton.setTag(1);
                break;
        }
        typeButton.setImageResource(imageResId);
        if (!isInit) {
            showToast(string);
        }
    }

    /**
     * Indexes 0 to 4 map to the 15, 30, 60 and 90 minute images and a limitless one. The tag
     * records the index for the next click, and the toast is skipped when isInit is true.
     */
    private void applyDurationMode(int durationFlag, boolean isInit) {
        String string = getResources().getString(R.string.m_15);
        int imageResId = R.drawable.duration_15;
        switch (durationFlag) {
            case 0:
                string = getResources().getString(R.string.m_15);
                durationButton.setTag(0);
                imageResId = R.drawable.duration_15;
                break;
            case 1:
                imageResId = R.drawable.duration_30;
                string = getResources().getString(R.string.m_30);
                durationButton.setTag(1);
                break;
            case 2:
                imageResId = R.drawable.duration_60;
                string = getResources().getString(R.string.m_60);
                durationButton.setTag(2);
                break;
            case 3:
                imageResId = R.drawable.duration_90;
                string = getResources().getString(R.string.m_90);
                durationButton.setTag(3);
                break;
            case 4:
                imageResId = R.drawable.limitless;
                string = getResources().getString(R.string.m_limitless);
                durationButton.setTag(4);
                break;
        }
        durationButton.setImageResource(imageResId);

        if (!isInit) {
            showToast(string);
        }
    }

    /**
     * Called once the service connects; it does nothing until a player exists.
     */
    public void initBackButton() {
        if(playerService!=null && playerService.getPlayer()!=null){
            progressBar.setMax((int) playerService.getPlayer().getDuration());
        }
    }
    public void requestHelpSleep() {
        if (shouldRequestHelp) {
            shouldRequestHelp = false;
            Map<String, String> params = new HashMap<>();
            params.put("token", YoliApplication.getInstance().getToken());
            HttpUtils.requestSigned(this, HttpURLs.HELP_SLEEP, 69, params, requestCallback);
        }
    }
    /**
     * Views are built before binding because onServiceConnected writes to them; the hypnotic music
     * request is sent on every creation.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_layout);
        initViews();
        requestHypnoticMusic();
        Intent serviceIntent = new Intent(this, AudioPlayerService.class);
        // BIND_AUTO_CREATE creates the service if needed and keeps it alive while this binding
        // lasts.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playerService != null) {
            playerService.getService().setCallback(null);
        }
        unbindService(serviceConnection);
    }

    /**
     * Shows the bar and matches the play icon to the player's paused state.
     */
    public void onEventMainThread(ResumeEvent event) {
        if(playerService!=null && playerService.getPlayer()!=null){
            musicPlayLayout.setVisibility(View.VISIBLE);
            if (playerService.getPlayer().isPause()) {
                playButton.setImageResource(R.drawable.play);
            } else {
                playButton.setImageResource(R.drawable.pause);
            }
        }
    }

    /**
     * Hides the bar but still updates the play icon, so it is correct when the bar reappears.
     */
    public void onEventMainThread(SaveEvent event) {
        if(playerService!=null && playerService.getPlayer()!=null){
            musicPlayLayout.setVisibility(View.GONE);
            if (playerService.getPlayer().isPause()) {
                playButton.setImageResource(R.drawable.play);
            } else {
                playButton.setImageResource(R.drawable.pause);
            }
        }
    }
    /**
     * Builds pages on demand: position 0 is noise, 1 is music and any other position is custom;
     * the count of 3 matches the tab titles.
     */
    class FragmentAdapter extends android.support.v4.app.FragmentPagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new AlbumNoiseFragment();
            } else if (position == 1) {
                return new AlbumMusicFragment();
            } else {
                return new AlbumCustomFragment();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
