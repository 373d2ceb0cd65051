/*
 * Scans device storage for audio files on a background AsyncTask and lists the ones found, for the
 * user to save. While scanning, the loading layout shows progress text and the save button is
 * hidden, so nothing can be saved before the scan ends. Saving writes the adapter's list to the
 * database and returns it to the caller as the "result" extra with RESULT_OK. Cancelling stops a
 * running scan and closes the screen.
 */
package com.garrator.yoli.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.garrator.yoli.R;
import com.garrator.yoli.adapter.ScanAdapter;
import com.garrator.yoli.bean.AudioInfo;
import com.garrator.yoli.utils.AudioScanner;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.DbManager;

import java.util.ArrayList;

/**
 * 扫描列歌
 */
public class ScanActivity extends BaseActivity {
    private TextView cancelButton;
    ListView listView;
    private TextView saveButton;
    ScanAdapter scanAdapter;
    private LinearLayout loadingLayout;
    private TextView progressText;
    private TextView cancelActionButton;
    /**
     * Set while a scan runs and cleared in onPostExecute. A non-null value therefore means a scan
     * may still be in progress.
     */
    private ScanTask scanTask;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_layout);
        // Views must be bound before initBackButton, which reads loadingLayout and saveButton.
        initViews();
        initBackButton();
    }

    private void initBackButton(){
        loadingLayout.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.GONE);
        scanTask=new ScanTask();
        scanTask.execute();
    }

    private void initViews(){
        scanAdapter=new ScanAdapter(this);
        listView=findViewById(R.id.list_view);
        listView.setAdapter(scanAdapter);
        cancelButton=findViewById(R.id.edit_cancel);
        saveButton=findViewById(R.id.edit_save);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        loadingLayout=findViewById(R.id.loading_layout);
        progressText=findViewById(R.id.progress_tv);
        cancelActionButton=findViewById(R.id.cancel_action);
        cancelActionButton.setOnClickListener(this);
    }

    @Override
    void handleClick(View view) {
        int id=view.getId();
        switch (id){
            case R.id.cancel_action:
            case R.id.edit_cancel:
                // cancel(true) asks the task to stop and interrupts its thread. A cancelled
                // AsyncTask does not run onPostExecute, so the list is not filled after the screen
                // closes.
                if(scanTask!=null){
                    scanTask.cancel(true);
                }
                customFinish();
                break;
            case R.id.edit_save:
                // An empty list closes the screen without setting a result. A non-empty one is
                // saved and also returned as a parcelable list.
                if(!CommonUtils.isListEmpty(scanAdapter.initData())){
                    DbManager.getDatabase().save(scanAdapter.initData());
                    Intent intent=new Intent();
                    intent.putParcelableArrayListExtra("result",scanAdapter.initData());
                    setResult(RESULT_OK,intent);
                    customFinish();
                }else {
                    customFinish();
                }
                break;
        }
    }

    /**
     * Runs the storage scan off the main thread. It reports progress as strings and returns the
     * audio found.
     */
    class ScanTask extends AsyncTask<Void,String,ArrayList<AudioInfo>>{
        @Override
        protected ArrayList<AudioInfo> doInBackground(Void... voids) {
            // Filled only by onAudioFound during this scan, and read by isHashKnown, so files
            // found earlier in the same run are recognised.
            final ArrayList<AudioInfo> audioInfos=new ArrayList<>();
            AudioScanner.scanStorages(ScanActivity.this, new AudioScanner.ScanListener() {
                @Override
                public boolean isHashKnown(String hash) {
                    boolean result=false;
                    for(int i=0;i<audioInfos.size();i++){
                        if(audioInfos.get(i).getHash().equals(hash)){
                            result=true;
                            break;
                        }
                    }
                    if(result){
                        return true;
                    }
                    QueryBuilder<AudioInfo> checkInfoSelector=new QueryBuilder<AudioInfo>(AudioInfo.class);
                    // Looks up saved rows with the same hash. Any row means the file was stored in
                    // an earlier session.
                    checkInfoSelector.where(" hash=?",new String[]{hash});
                    ArrayList<AudioInfo> tempAudioInfos=DbManager.getDatabase().query(checkInfoSelector);
                    if(tempAudioInfos!=null && tempAudioInfos.size()>0){
                        // The query result is used only for its size, so the list is cleared right
                        // away.
                        tempAudioInfos.clear();
                        return true;
                    }
                    return false;
                }

                @Override
                public void onProgress(String progress) {
                    // publishProgress hands the text to onProgressUpdate on the main thread. The
                    // scanner's callback may run on the background thread, where views must not be
                    // touched.
                    publishProgress(progress);
                }

                @Override
                public void onAudioFound(AudioInfo obj) {
                    // Null results from the scanner are skipped, so the list and the hash check
                    // never see a null entry.
                    if(obj!=null){
                        audioInfos.add(obj);
                    }
                }
            });
            return audioInfos;
        }

        @Override
        protected void onPostExecute(ArrayList<AudioInfo> audioInfos) {
            loadingLayout.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
            scanTask=null;
            // An empty result leaves the adapter as it was instead of clearing it.
            if(!CommonUtils.isListEmpty(audioInfos)){
                scanAdapter.clear();
                scanAdapter.addAll(audioInfos);
                scanAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Only the first published string is shown, and each update replaces the previous
            // text.
            progressText.setText(values[0]);
        }
    }
}
