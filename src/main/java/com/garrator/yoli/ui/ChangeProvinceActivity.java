/*
 * Lets the user pick a province from the top-level areas stored in the local database, or use a
 * one-shot device location, and then either opens ChangeCityActivity or posts the located province
 * and city to the server. Creation shows a progress dialog, requests the location once permission
 * is granted, and loads the areas on a background task. The list adapter is built when the areas
 * arrive, and built again when a location result comes in after them, so the located province can
 * be ticked. The fields province, city and provinceId, and the visibility of loadingIndicator, are
 * shared by the adapter, the click handlers and the save path; a visible loadingIndicator marks
 * that the located area is in use. A successful result from the city screen closes this screen as
 * well.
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

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.PermissionUtils;
import com.common.network.util.LogUtil;
import com.google.gson.JsonObject;
import com.lzy.okgo.callback.StringCallback;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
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

public class ChangeProvinceActivity extends BaseActivity {
    /**
     * Extra keys for the intent to ChangeCityActivity: the province id and name chosen here, and
     * the city suggested there.
     */
    public static final String EXTRA_PROVINCE_NAME = "provinceName";
    public static final String EXTRA_LOCATION_CITY = "locationCity";
    public static final String EXTRA_PROVINCE_ID = "provinceId";
    private ListView provinceListView;
    private TextView cancelButton;
    private TextView saveButton;
    private TextView locationTextView;
    private ImageView loadingIndicator;
    /**
     * Top-level areas from LoadAreasTask; null until the task finishes, which the location
     * listener checks before rebuilding the list.
     */
    private ArrayList<DbArea> areas;
    private DbArea selectedArea;
    /**
     * Province name, with its trailing suffix character removed once normalised; bindData reads it
     * to tick the matching row, and the save request sends it.
     */
    private String province;
    private String city;
    /**
     * Address already on the account, passed in by the caller; preferred over the located values
     * for the initial province and for the city suggested to the next screen.
     */
    private String addressProvince;
    private String addressCity;
    private BaseHolderAdapter<DbArea> areaAdapter;
    /**
     * Id of the ticked or tapped area; bindData overwrites it as rows are bound and clears it
     * while loadingIndicator is visible.
     */
    private String provinceId;
    private final String TAG7 = "ChangeProvinceActivity";
    private boolean locationDone = false;
    /**
     * Raw province and city from the last successful fix; they stay null after a failed fix, which
     * makes the rl_top click do nothing.
     */
    private String locatedProvince, locatedCity;

    public AMapLocationClient locationClient = null;

    /**
     * Receives the single fix requested in initViews. Either outcome rebuilds the list if the
     * areas are already loaded, then stops and destroys the client, so another fix would need a
     * new client.
     */
    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (null != aMapLocation) {
                int errorCode = aMapLocation.getErrorCode();
                if (errorCode == 0) { //定位成功
                    locatedProvince = aMapLocation.getProvince();//省
                    locatedCity = aMapLocation.getCity();//城市信息
                    if (locationTextView != null) {
                        locationTextView.setText(locatedProvince + locatedCity);
                    }
                } else { //显示错误信息
                    LogUtil.e("AmapError", "location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
                    showToast(getString(R.string.location_fail));
                    if (locationTextView != null) {
                        locationTextView.setText(R.string.location_fail);
                    }
                }
                locationDone = true;
                // If the areas have not arrived yet, LoadAreasTask builds the adapter itself and
                // picks up locatedProvince then.
                if (areas != null && !areas.isEmpty()) {
                    initBackButton();
                }
                locationClient.stopLocation();//停止定位
                locationClient.onDestroy();//销毁定位客户端。
            }
        }
    };
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption locationOption = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE) {
                customFinish();
            }
        }
    }

    public static final int REQUEST_CODE = 100;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_province);
        initViews();
    }


    /**
     * Showing loadingIndicator makes bindData untick every row and clear provinceId, and the save
     * button then posts province and city directly. Each name loses its last character when it
     * ends with the matching suffix string, so a 4-character located province ending with it is
     * sent as its first 3 characters.
     */
    private void useLocatedArea() {
        loadingIndicator.setVisibility(View.VISIBLE);
        areaAdapter.notifyDataSetChanged();
        province = locatedProvince;
        city = locatedCity;
        if (!TextUtils.isEmpty(province)) {
            if (province.endsWith(getString(R.string.province))) {
                province = province.substring(0, province.length() - 1);
                LogUtil.e(TAG7, "" + province);
            }
        }
        if (!TextUtils.isEmpty(city)) {
            if (city.endsWith(getString(R.string.city))) {
                city = city.substring(0, city.length() - 1);
                LogUtil.e(TAG7, "" + city);

            }
        }
    }

    /**
     * Hiding loadingIndicator leaves located-area mode, and clearing city makes
     * saveProvinceAndCity return early until a city is set again.
     */
    private void resetCity() {
        loadingIndicator.setVisibility(View.GONE);
        city = "";
    }

    /**
     * Posts province and city to the user info endpoint. On a success code it finishes and writes
     * "province-city" (for example "P-C"), plus both parts, into the stored account and the
     * application's copy. Nothing is sent if either value is empty; a network error or a body that
     * parses to null only dismisses the dialog.
     */
    private void saveProvinceAndCity() {
        if (TextUtils.isEmpty(city) || TextUtils.isEmpty(province)) {
            return;
        }

        ProgressDialogUtils.show(this);

        JsonObject formData = new JsonObject();
        // The server receives the MD5 of the session token, not the token itself.
        formData.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        formData.addProperty("userId", YoliApplication.getInstance().getUId());
        formData.addProperty("province", province);
        formData.addProperty("city", city);
        RequestBody body = RequestBody.create(MediaType
                        .parse("application/json; charset=utf-8")
                , formData.toString());
        PostRequest<String> request = OkGo.<String>post(HttpURLs.UPDATE_USER_INFO).tag(ChangeProvinceActivity.this);
        request.upRequestBody(body).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                ProgressDialogUtils.dismiss();
            }

            @Override
            public void onSuccess(Response<String> response) {
                ProgressDialogUtils.dismiss();
                BaseParser parser = new Gson().fromJson(response.body(), BaseParser.class);
                if (parser == null) {
                    return;
                }
                if (parser.getCode() == EventCodes.successCode) {
                    customFinish();
                    Account account = YoliApplication.getInstance().getAccount();
                    if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
                        account.setAddress(province + "-" + city);
                        account.setProvince(province);
                        account.setCity(city);

                        DbManager.getDatabase()
                                .update(account);
                        YoliApplication.getInstance().setAccount(account);
                    }
                }
            }
        });
    }

    private void initViews() {
        ProgressDialogUtils.show(this);
        provinceListView = (ListView) findViewById(R.id.lv_province);
        cancelButton = (TextView) findViewById(R.id.edit_cancel);
        saveButton = (TextView) findViewById(R.id.edit_save);
        locationTextView = (TextView) findViewById(R.id.tv_local_location);
        findViewById(R.id.rl_top).setOnClickListener(this);
        loadingIndicator = (ImageView) findViewById(R.id.iv_smart_alarm_item);
        ((TextView) findViewById(R.id.edit_title)).setText(R.string.select_area);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        addressProvince = getIntent().getStringExtra("account_address_province");
        addressCity = getIntent().getStringExtra("account_address_city");
        //初始化定位
        locationClient = new AMapLocationClient(YoliApplication.getAppContext());
        // 设置定位回调监听
        locationClient.setLocationListener(locationListener);

        // Asks for one high-accuracy fix that includes address fields. Location starts only once
        // the LOCATION permission is granted; a denial only dismisses the dialog, and the areas
        // still load.
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 只定位一次
        locationOption.setOnceLocation(true);
        locationOption.setOnceLocationLatest(true);
        // 返回地址信息
        locationOption.setNeedAddress(true);
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 获得定位权限后开始定位
        PermissionUtils.permission("LOCATION")
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        locationClient.startLocation();
                    }

                    @Override
                    public void onDenied() {
                        ProgressDialogUtils.dismiss();
                    }
                })
                .request();

        // Area loading runs alongside the location request, and the two may finish in either
        // order.
        new LoadAreasTask().execute();
    }

    /**
     * Picks the province to tick, dismisses the progress dialog, and attaches a fresh adapter and
     * item click handler.
     */
    public void initBackButton() {
        // The account's province wins over the located one; with neither, province is "" and no
        // row is ticked.
        if (TextUtils.isEmpty(addressProvince) && TextUtils.isEmpty(locatedProvince)) {
            province = "";
        } else {
            province = TextUtils.isEmpty(addressProvince) ? locatedProvince : addressProvince;
        }
        ProgressDialogUtils.dismiss();
        areaAdapter = new BaseHolderAdapter<DbArea>(areas) {
            @Override
            public BaseHolder createHolder() {
                return new BaseHolder<DbArea>() {

                    private TextView nameText;
                    public ImageView checkIcon;

                    @Override
                    public View createView() {
                        View convertView = LayoutInflater.from(ChangeProvinceActivity.this).inflate(R.layout.item_province_cities, provinceListView, false);
                        nameText = (TextView) convertView.findViewById(R.id.tv_location);
                        checkIcon = (ImageView) convertView.findViewById(R.id.iv_smart_alarm_item);
                        return convertView;
                    }

                    @Override
                    public void bindData(DbArea item) {
                        nameText.setText(item.getAreaNameCH());
                        // Normalised here too, since a province taken from the account address or
                        // the fix may still carry the suffix.
                        if (!TextUtils.isEmpty(province))
                            if (province.endsWith(getString(R.string.province))) {
                                province = province.substring(0, province.length() - 1);
                                LogUtil.e(TAG7, "" + province);
                            }
                        // contains() is true for every name when province is "", hence the
                        // separate empty check. A partial match also ticks a row, and the last
                        // ticked row to be bound sets provinceId.
                        if (item.getAreaNameCH().contains(province)) {
                            if (!province.equals("")) {
                                checkIcon.setVisibility(View.VISIBLE);
                                provinceId = item.getAreaId();
                            } else {
                                checkIcon.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            checkIcon.setVisibility(View.INVISIBLE);
                        }
                        // While the located area is in use, no row stays ticked and provinceId is
                        // cleared, whatever matched above.
                        if (loadingIndicator.getVisibility() == View.VISIBLE) {
                            provinceId = "";
                            checkIcon.setVisibility(View.INVISIBLE);
                        }
                    }
                };
            }
        };
        provinceListView.setAdapter(areaAdapter);
        // A tap makes the row the province, re-ticks the list through bindData, and opens the city
        // screen with the id, the stripped name and the suggested city.
        provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedArea = areas.get(position);
                province = selectedArea.getAreaNameCH();
                if (!TextUtils.isEmpty(province))
                    if (province.endsWith(getString(R.string.province))) {
                        province = province.substring(0, province.length() - 1);
                    }
                provinceId = selectedArea.getAreaId();
                areaAdapter.notifyDataSetChanged();
                if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(provinceId)) {
                    // Leaving located-area mode before opening the city screen means a later save
                    // click goes through the city screen instead of posting directly.
                    resetCity();
                    Intent intent = new Intent(ChangeProvinceActivity.this, ChangeCityActivity.class);
                    intent.putExtra(EXTRA_PROVINCE_ID, provinceId);
                    intent.putExtra(EXTRA_PROVINCE_NAME, province);
                    intent.putExtra(EXTRA_LOCATION_CITY, TextUtils.isEmpty(addressCity) ? locatedCity : addressCity);
                    startActivityForResult(intent, REQUEST_CODE);
                } else {
                    showToast(getString(R.string.please_select_area));
                }

            }
        });
    }

    /**
     * Seeds the area table with CommonUtils.loadCityData when it is empty, then returns the rows
     * whose parentId is -1.
     */
    class LoadAreasTask extends AsyncTask<Void, Void, ArrayList<DbArea>> {

        @Override
        protected ArrayList<DbArea> doInBackground(Void... params) {
            if (DbManager.getDatabase().queryCount(DbArea.class) <= 0L) {
                CommonUtils.loadCityData(ChangeProvinceActivity.this);
            }
            return DbManager.getDatabase().query(new com.litesuits.orm.db.assit.QueryBuilder(DbArea.class)
                    .where("parentId = ?", new Integer[]{-1}));
        }

        @Override
        protected void onPostExecute(ArrayList<DbArea> result) {
            super.onPostExecute(result);
            areas = result;
            // A null or empty result leaves the list unbuilt.
            if (!CommonUtils.isListEmpty(areas)) {
                initBackButton();
            }
        }
    }

    /**
     * When loadingIndicator is visible, save posts the located area; otherwise it needs a ticked
     * or tapped province and opens the city screen the same way a row tap does. rl_top switches to
     * the located area only after a successful fix, and does nothing when that mode is already on.
     */
    @Override
    void handleClick(View view) {
        switch (view.getId()) {
            case R.id.edit_save:
                if (loadingIndicator.getVisibility() == View.VISIBLE) {
                    saveProvinceAndCity();
                } else {
                    if (TextUtils.isEmpty(province) || TextUtils.isEmpty(provinceId)) {
                        showToast(getString(R.string.please_select_area));
                        return;
                    }
                    Intent intent = new Intent(ChangeProvinceActivity.this, ChangeCityActivity.class);
                    intent.putExtra(EXTRA_PROVINCE_ID, provinceId);
                    intent.putExtra(EXTRA_PROVINCE_NAME, province);
                    intent.putExtra(EXTRA_LOCATION_CITY, TextUtils.isEmpty(addressCity) ? locatedCity : addressCity);
                    startActivityForResult(intent, REQUEST_CODE);
                }
                break;
            case R.id.edit_cancel:
                customFinish();
                break;
            case R.id.rl_top:
                if (TextUtils.isEmpty(locatedProvince)) {
                    LogUtil.i(TAG7, getString(R.string.location_fail));
                    return;
                }
                if (loadingIndicator.getVisibility() == View.GONE) {
                    //使用本地定位的快速选择城市
                    useLocatedArea();
                } else if (loadingIndicator.getVisibility() == View.VISIBLE) {
                }
                break;
        }
    }
}
