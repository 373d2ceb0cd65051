/*
 * Shows the Music rows whose type column is "ecologynoise", asks for external storage read and
 * write permissions each time its views are built, and turns row taps into play, pause or resume
 * calls on the host AlbumActivity's playerService. onAttach stores the host before initViews uses
 * it. Events registered in initViews are unregistered in onDestroy. An ActionEvent reloads the
 * list through LoadNoiseTask and a ResumeEvent only redraws it.
 */
package com.garrator.yoli.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.garrator.yoli.R;
import com.garrator.yoli.adapter.AlbumMusicAdapter;
import com.garrator.yoli.bean.BaseBean;
import com.garrator.yoli.bean.Music;
import com.garrator.yoli.event.ActionEvent;
import com.garrator.yoli.event.ResumeEvent;
import com.garrator.yoli.ui.AlbumActivity;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.DbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑播放界面 "自然白噪音" Fragment
 */

public class AlbumNoiseFragment extends BaseFragment {
    ListView listView;

    AlbumActivity activity;
    AlbumMusicAdapter adapter;

    /**
     * Request code passed with the permission request; nothing in this class reads it back.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Both storage permissions are asked for together in one request.
     */
    private static String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_album_noise, container, false);
    }

    @Override
    protected void initViews(View rootView) {
        CommonUtils.getInstance().register(this);
        // Requested through the activity, so the user's answer goes to the activity's
        // onRequestPermissionsResult; the list is built and loaded without waiting for it.
        ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, PERMISSION_REQUEST_CODE);
        listView = rootView.findViewById(R.id.list_view);
        adapter = new AlbumMusicAdapter(getActivity(), activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CommonUtils.isRapidRepeat()){
                    return;
                }
                activity.requestHelpSleep();
                // Tapping the row that is current, matched by music id while a player exists,
                // toggles pause and resume. Any other case, including a current non-Music item, no
                // player or nothing current, restarts playback at the tapped position with a copy
                // of all rows.
                if (activity.playerService.getCurrent() != null){
                    Music music = adapter.getItemAt(position);
                    if (activity.playerService.getCurrent() instanceof Music){
                        if (music.getMusicId().equals(((Music) activity.playerService.getCurrent()).getMusicId())){
                            if (activity.playerService.getPlayer() != null){
                                if (activity.playerService.getPlayer().isPause()){
                                    activity.playerService.resume();
                                }else {
                                    activity.playerService.pause();
                                }
                            }else {
                                // A fresh List<BaseBean> matches play's parameter type and keeps
                                // the adapter's own list out of the service.
                                List<BaseBean> list = new ArrayList<>();
                                list.addAll(adapter.getData());
                                activity.playerService.play(position, list);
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
                }else {
                    List<BaseBean> list = new ArrayList<>();
                    list.addAll(adapter.getData());
                    activity.playerService.play(position, list);
                }
            }
        });
        loadNoiseList();
    }

    /**
     * Nothing in this fragment is wired to handleClick, so the body is empty.
     */
    @Override
    protected void handleClick(View view) {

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

    /**
     * Reloads on every ActionEvent; overlapping tasks each replace the rows when they finish.
     */
    public void onEventMainThread(ActionEvent event){
        loadNoiseList();
    }

    private void loadNoiseList(){
        new LoadNoiseTask().execute();
    }

    /**
     * Guarded because adapter is created only in initViews.
     */
    public void onEventMainThread(ResumeEvent event){
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    class LoadNoiseTask extends AsyncTask<Void, Integer, ArrayList<Music>>{

        @Override
        protected ArrayList<Music> doInBackground(Void... params) {
            // The placeholder is bound to "ecologynoise", limiting results to that type.
            return DbManager.getDatabase().query(new QueryBuilder(Music.class).where("type = ?", new String[]{"ecologynoise"}));
        }

        @Override
        protected void onPostExecute(ArrayList<Music> musics) {
            // Null or empty results leave the current rows in place.
            if (!CommonUtils.isListEmpty(musics)){
                adapter.clear();
                adapter.addAll(musics);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
