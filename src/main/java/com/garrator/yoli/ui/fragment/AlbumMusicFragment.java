/*
 * Shows the Music rows whose type column is "lightMusic" and turns a row tap into play, pause or
 * resume calls on the host AlbumActivity's playerService. The host is stored in onAttach before
 * initViews builds the adapter and the tap handler. initViews also registers for events, which
 * onDestroy undoes. An ActionEvent reruns the database query in LoadMusicTask, and a ResumeEvent
 * only redraws the rows.
 */
package com.garrator.yoli.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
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
 * 专辑播放界面 "灯光音乐" Fragment
 */

public class AlbumMusicFragment extends BaseFragment {
    ListView listView;

    /**
     * Cast from the context in onAttach; the tap handler reads playerService through it.
     */
    AlbumActivity activity;
    AlbumMusicAdapter adapter;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_album_music, container, false);
    }

    @Override
    protected void initViews(View rootView) {
        CommonUtils.getInstance().register(this);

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
                // Only a current Music whose music id equals the tapped row's, with a player
                // present, toggles pause and resume. A current item of another bean type, a
                // different id, no player or nothing current all call play with the tapped
                // position and a copy of every row; for example, the third row gives play(2,
                // list).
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
                                // Copied into a new List<BaseBean> to match play's parameter type
                                // and to hand the service its own list.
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
        loadMusicList();
    }

    /**
     * No view in this layout registers this fragment as click listener, so nothing is handled.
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
     * Each ActionEvent starts a new task, so several events in a row run several queries, each
     * replacing the rows when it finishes.
     */
    public void onEventMainThread(ActionEvent event){
        loadMusicList();
    }

    private void loadMusicList(){
        new LoadMusicTask().execute();
    }

    public void onEventMainThread(ResumeEvent event){
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    class LoadMusicTask extends AsyncTask<Void, Integer, ArrayList<Music>>{

        @Override
        protected ArrayList<Music> doInBackground(Void... params) {
            // The "?" placeholder is bound to "lightMusic", so only rows of that type are read.
            return DbManager.getDatabase().query(new QueryBuilder(Music.class).where("type = ?", new String[]{"lightMusic"}));
        }

        @Override
        protected void onPostExecute(ArrayList<Music> musics) {
            // Null or empty results keep the previous rows instead of clearing the list.
            if (!CommonUtils.isListEmpty(musics)){
                adapter.clear();
                adapter.addAll(musics);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
