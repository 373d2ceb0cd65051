/*
 * Lists the audio records saved in the local database, lets the user append more picked on
 * ScanActivity, and turns a row tap into play, pause or resume calls on the host AlbumActivity's
 * playerService. onAttach stores the host before initViews uses it to build the adapter and the
 * tap handler. The event registration made in initViews is undone in onDestroy. Loading runs in
 * LoadAudioTask: the query runs off the main thread and onPostExecute puts the rows into the
 * adapter on it.
 */
package com.garrator.yoli.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garrator.yoli.R;
import com.garrator.yoli.adapter.AlbumAudioAdapter;
import com.garrator.yoli.bean.AudioInfo;
import com.garrator.yoli.bean.BaseBean;
import com.garrator.yoli.bean.Music;
import com.garrator.yoli.event.ResumeEvent;
import com.garrator.yoli.ui.AlbumActivity;
import com.garrator.yoli.ui.ScanActivity;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.DbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑播放界面 "自定义" 的Fragment
 */

public class AlbumCustomFragment extends BaseFragment {
    ListView listView;
    RelativeLayout addLayout;

    /**
     * Set in onAttach by casting the context, so a host other than AlbumActivity throws
     * ClassCastException there; the adapter and the tap handler both dereference it.
     */
    AlbumActivity activity;
    AlbumAudioAdapter adapter;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_album_custom, container, false);
    }

    @Override
    protected void initViews(View rootView) {
        // Registration lets onEventMainThread receive ResumeEvent; onDestroy unregisters.
        CommonUtils.getInstance().register(this);

        addLayout = rootView.findViewById(R.id.add_layout);
        addLayout.setOnClickListener(this);
        listView = rootView.findViewById(R.id.list_view);
        adapter = new AlbumAudioAdapter(getActivity(), activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps that CommonUtils.isRapidRepeat reports as repeats are dropped before
                // anything reaches the player.
                if (CommonUtils.isRapidRepeat()){
                    return;
                }
                activity.requestHelpSleep();
                // Only one case leaves the queue alone: the current item is an AudioInfo whose
                // hash equals the tapped row's and a player exists, which toggles pause and
                // resume. Every other case restarts playback from the tapped position; for
                // example, tapping row 3 while a Music bean is current calls play(3, list).
                if (activity.playerService.getCurrent() != null){
                    AudioInfo music = adapter.getItemAt(position);
                    if (activity.playerService.getCurrent() instanceof Music){
                        // The rows are copied into a new List<BaseBean> because play takes that
                        // element type, and the service gets its own list rather than the
                        // adapter's.
                        List<BaseBean> list = new ArrayList<>();
                        list.addAll(adapter.getData());
                        activity.playerService.play(position, list);
                    }else {
                        if (music.getHash().equals(((AudioInfo) activity.playerService.getCurrent()).getHash())){
                            if (activity.playerService.getPlayer() != null){
                                if (activity.playerService.getPlayer().isPause()){
                                    activity.playerService.resume();
                                }else {
                                    activity.playerService.pause();
                                }
                            }else {
                                List<BaseBean> list = new ArrayList<>();
                                list.addAll(adapter.getData());
                                activity.playerService.play(position, list);
                            }
                        }else {
                            List<BaseBean> list = new ArrayList<>();
                            list.addAll(adapter.getData());
                            activity.playerService.play(position, list);
                        }
                    }
                }else {
                    List<BaseBean> list = new ArrayList<>();
                    list.addAll(adapter.getData());
                    activity.playerService.play(position, list);
                }
            }
        });
        loadAudioList();
    }

    @Override
    protected void handleClick(View view) {
        switch (view.getId()){
            // Request code 1 here is the one onActivityResult checks.
            case R.id.add_layout:
                Intent intent = new Intent();
                intent.setClass(getActivity(), ScanActivity.class);
                launchIntentForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picked items are appended after the rows already shown; a cancelled result or another
        // request code changes nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 1){
            ArrayList<AudioInfo> selected = data.getParcelableArrayListExtra("result");
            adapter.addAll(selected);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AlbumActivity) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonUtils.getInstance().unregister(this);
    }

    public void onEventMainThread(ResumeEvent event){
        // Only redraws rows; guarded because adapter is unset until initViews runs.
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    private void loadAudioList(){
        new LoadAudioTask().execute();
    }

    class LoadAudioTask extends AsyncTask<Void, Integer, ArrayList<AudioInfo>>{

        @Override
        protected ArrayList<AudioInfo> doInBackground(Void... params) {
            // Reads every AudioInfo row, with no filter or ordering of its own.
            return DbManager.getDatabase().query(AudioInfo.class);
        }

        @Override
        protected void onPostExecute(ArrayList<AudioInfo> musics) {
            // A null or empty result leaves the list as it is; otherwise the query result replaces
            // all rows, including any appended from ScanActivity before the task finished.
            if (!CommonUtils.isListEmpty(musics)){
                adapter.clear();
                adapter.addAll(musics);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
