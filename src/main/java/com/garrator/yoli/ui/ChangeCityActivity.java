/*
 * Lets the user pick a city inside a province passed in the launching Intent, then saves the
 * choice to the server and the local account. initViews reads the extras and starts LoadAreasTask,
 * which queries the local DbArea table for rows under provinceId. Its onPostExecute calls
 * initBackButton, which preselects a city, builds the list and wires item taps. Taps change the
 * shared selectedArea and cityName fields. The save button sends provinceName and cityName through
 * submitCity, which on a success code returns RESULT_OK, calls customFinish and stores the new
 * address in the Account.
 */
package com.garrator.yoli.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.network.util.LogUtil;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.google.gson.Gson;
import com.lzy.okgo.request.PostRequest;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.adapter.BaseHolder;
import com.garrator.yoli.adapter.BaseHolderAdapter;
import com.garrator.yoli.bean.Account;
import com.garrator.yoli.bean.DbArea;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.BaseParser;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.DbManager;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.ProgressDialogUtils;
import com.garrator.yoli.utils.crypto.Md5Util;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 修改城市
 */
public class ChangeCityActivity extends BaseActivity {

    /**
     * Log tag used when bindData trims the city suffix.
     */
    private final String TAG5 = "ChangeCityActivity";

    private TextView cancelView, saveView, provinceView;
    private ListView listView;
    private DbArea selectedArea;
    private ArrayList<DbArea> areas;
    /**
     * All three come from Intent extras in initViews; locationCity, when given, picks the first
     * selection in initBackButton.
     */
    private String provinceId, provinceName, locationCity;
    /**
     * Shared by list binding, item clicks and submitCity; this string, not selectedArea, is what
     * the server receives.
     */
    private String cityName;// 城市名

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_city);
        initViews();
    }

    /**
     * 提交选择的城市
     */
    private void submitCity() {
        ProgressDialogUtils.show(this);

        JsonObject jsonObject = new JsonObject();
        // The token is sent as its MD5 hash, together with the user id from the application
        // object.
        jsonObject.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        jsonObject.addProperty("userId", YoliApplication.getInstance().getUId());
        jsonObject.addProperty("province", provinceName);
        jsonObject.addProperty("city", cityName);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        PostRequest<String> request = OkGo.<String>post(HttpURLs.UPDATE_USER_INFO).tag(this);
        // onError only closes the progress dialog, so the screen stays open with no message.
        request.upRequestBody(requestBody).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                ProgressDialogUtils.dismiss();
            }

            @Override
            public void onSuccess(Response<String> response) {
                ProgressDialogUtils.dismiss();

                BaseParser result = new Gson().fromJson(response.body(), BaseParser.class);
                // A null parse result or any code other than EventCodes.successCode leaves the screen open
                // and the local account unchanged.
                if (result != null && result.getCode() == EventCodes.successCode) {
                    setResult(RESULT_OK);
                    customFinish();
                    // The account is updated only when both names are non-empty; for province A
                    // and city B the stored address becomes A-B.
                    Account account = YoliApplication.getInstance().getAccount();
                    if (!TextUtils.isEmpty(provinceName) && !TextUtils.isEmpty(cityName)) {
                        account.setAddress(provinceName + "-" + cityName);
                        account.setProvince(provinceName);
                        account.setCity(cityName);
                        // Saved to the database first and then handed back to the application
                        // object with setAccount.
                        DbManager.getDatabase().save(account);
                        YoliApplication.getInstance().setAccount(account);
                    }
                }
            }
        });
    }

    private void initViews() {
        // This dialog is dismissed in initBackButton when at least one area was loaded, else when
        // the load ends.
        ProgressDialogUtils.show(this);
        Intent intent = getIntent();
        provinceId = intent.getStringExtra("provinceId");
        provinceName = intent.getStringExtra("provinceName");
        locationCity = intent.getStringExtra("locationCity");
        listView = (ListView) findViewById(R.id.lv_cities);
        cancelView = (TextView) findViewById(R.id.edit_cancel);
        saveView = (TextView) findViewById(R.id.edit_save);
        provinceView = (TextView) findViewById(R.id.tv_province);
        TextView titleView = (TextView) findViewById(R.id.edit_title);
        titleView.setText(R.string.select_area);
        provinceView.setText(provinceName);
        cancelView.setOnClickListener(this);
        saveView.setOnClickListener(this);
        // Areas load off the main thread; the list stays empty until onPostExecute passes the
        // result to initBackButton.
        new LoadAreasTask().execute();
    }

    /**
     * Must run only once areas is non-empty, since it reads areas.get(0); LoadAreasTask calls it
     * only in that case.
     */
    public void initBackButton() {
        selectedArea = areas.get(0);
        cityName = selectedArea.getAreaNameCH();
        // The loop does not stop at a match, so the last area whose name contains locationCity
        // wins; with matches at positions 1 and 3, position 3 is selected and cityName becomes
        // locationCity itself, not that area's name.
        for (DbArea area : areas) {
            if (!TextUtils.isEmpty(locationCity) && (area.getAreaNameCH()).contains(locationCity)) {
                selectedArea = area;
                cityName = locationCity;
            }
        }
        ProgressDialogUtils.dismiss();
        final BaseHolderAdapter adapter = new BaseHolderAdapter<DbArea>(areas) {
            @Override
            public BaseHolder createHolder() {
                return new BaseHolder<DbArea>() {
                    private TextView nameView;
                    public ImageView statusIcon;

                    @Override
                    public View createView() {
                        View v = LayoutInflater.from(ChangeCityActivity.this).inflate(R.layout.item_province_cities,
                                listView, false);
                        nameView = (TextView) v.findViewById(R.id.tv_location);
                        statusIcon = (ImageView) v.findViewById(R.id.iv_smart_alarm_item);
                        return v;
                    }

                    @Override
                    public void bindData(DbArea area) {
                        nameView.setText(area.getAreaNameCH());
                        // 去掉城市名末尾的后缀后再匹配
                        if(!TextUtils.isEmpty(cityName) && cityName.endsWith(getString(R.string.city))){
                            // Drops one character from the shared field, so the trimmed name stays
                            // and is also what submitCity later sends; the check runs on every
                            // bind but trims only while the suffix is still present.
                            cityName = cityName.substring(0,cityName.length()-1);
                            LogUtil.e(TAG5,""+cityName);
                        }
                        // This is a substring test, so every row whose name contains cityName
                        // shows the icon and more than one row can be marked.
                        if ((area.getAreaNameCH()).contains(cityName)) {
                            statusIcon.setVisibility(View.VISIBLE);
                        } else {
                            statusIcon.setVisibility(View.INVISIBLE);
                        }
                    }
                };
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the full area name, which the next bind may trim again;
                // notifyDataSetChanged rebinds the visible rows so the icon follows the tap.
                selectedArea = areas.get(position);
                cityName = selectedArea.getAreaNameCH();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    void handleClick(View v) {
        switch (v.getId()) {
            case R.id.edit_cancel:
                customFinish();
                break;
            case R.id.edit_save:
                // provinceName comes only from the Intent, so a missing extra blocks saving and
                // shows the toast.
                if (!TextUtils.isEmpty(provinceName) && !TextUtils.isEmpty(cityName)){
                    submitCity();
                }else {
                    showToast(getString(R.string.please_select_area));
                }
                break;
        }
    }

    class LoadAreasTask extends AsyncTask<Void, Void, ArrayList<DbArea>> {
        @Override
        protected ArrayList<DbArea> doInBackground(Void... params) {

            // Runs on a worker thread and returns the DbArea rows whose parentId equals
            // provinceId.
            return DbManager.getDatabase().query(new com.litesuits.orm.db.assit.QueryBuilder(DbArea.class)
                    .where("parentId = ?",
                            new String[]{provinceId}));

        }

        @Override
        protected void onPostExecute(ArrayList<DbArea> dbAreas) {
            super.onPostExecute(dbAreas);
            // Assigned even when the result is null or empty.
            areas = dbAreas;
            // On a null or empty result the list is never built, and only the dialog is dismissed.
            if (!CommonUtils.isListEmpty(dbAreas)) {
                ChangeCityActivity.this.initBackButton();
            } else {
                ProgressDialogUtils.dismiss();
            }
        }
    }
}
