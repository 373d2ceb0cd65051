/*
 * Shows the signed-in account's profile (avatar, nickname, gender, birthday and area) and opens a
 * separate screen to edit each field. The avatar comes from the album or the camera, goes through
 * a circular UCrop crop, and is uploaded as a signed multipart request. After a successful upload
 * the profile is fetched again and written to the local database and to the application's account.
 * The screen rereads the account in refreshUi, which runs on create and whenever an IntValueEvent
 * with value 1 arrives. photoUri is shared between launching the camera and handling its result.
 */
package com.garrator.yoli.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.PermissionUtils;
import com.google.gson.JsonObject;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.yalantis.ucrop.UCrop;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.bean.Account;
import com.garrator.yoli.dialog.AvatarPickerDialog;
import com.garrator.yoli.event.IntValueEvent;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.AvatarUploadSuccessParser;
import com.garrator.yoli.parser.BaseParser;
import com.garrator.yoli.parser.LoginParser;
import com.garrator.yoli.ui.view.CircleImageView;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.DbManager;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.ImageLoader;
import com.garrator.yoli.utils.ProgressDialogUtils;
import com.garrator.yoli.utils.RandomStrings;
import com.garrator.yoli.utils.crypto.Md5Util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PersonalInfoActivity extends BaseActivity {

    private static final String TAG14 = PersonalInfoActivity.class.getSimpleName();

    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the album and camera
     * results apart by these values, and the crop result by UCrop.REQUEST_CROP.
     */
    private static final int REQUEST_CAPTURE = 100;
    private static final int REQUEST_PICK_IMAGE = 200;
    /**
     * Base name of the crop output file in the cache directory. The same file is reused, so each
     * crop overwrites the previous one.
     */
    private static final String CROP_FILE_NAME = "CropImage";
    public static final String KEY_ADDRESS_PROVINCE = "account_address_province";
    public static final String KEY_ADDRESS_CITY = "account_address_city";
    private CircleImageView avatarView;
    private TextView nickNameView;
    private TextView genderView;
    private TextView birthdayView;
    private TextView areaView;
    /**
     * Set only when the camera is launched, and read back in onActivityResult, because a capture
     * with EXTRA_OUTPUT writes to this URI rather than returning it in the result intent.
     */
    private File photoFile;
    private Uri photoUri;

    /**
     * Snapshot of the application's account taken by refreshUi; handleClick reads it to pass the
     * current nickname, province and city to the editor screens.
     */
    Account account;

    public static final String KEY_UPDATE_INFO = "updateInfo";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);

        findViewById(R.id.rl_avatar).setOnClickListener(this);
        findViewById(R.id.rl_nick_name).setOnClickListener(this);
        findViewById(R.id.rl_gender).setOnClickListener(this);
        findViewById(R.id.rl_birthday).setOnClickListener(this);
        findViewById(R.id.rl_area).setOnClickListener(this);

        avatarView = (CircleImageView) findViewById(R.id.civ_avatar);
        nickNameView = findViewById(R.id.tv_nick_name);
        genderView = findViewById(R.id.tv_gender);
        birthdayView = findViewById(R.id.tv_birthday);
        areaView = findViewById(R.id.tv_area);

        // The account is read once here; later edits made on other screens show up only when an
        // IntValueEvent with value 1 triggers refreshUi again.
        refreshUi();
    }

    @Override
    void handleClick(View v) {
        switch (v.getId()) {
            case R.id.rl_avatar:
                AvatarPickerDialog avatarPickerDialog = new AvatarPickerDialog(this);
                avatarPickerDialog.setListener(new AvatarPickerDialog.AvatarPickerListener() {
                    @Override
                    public void pickFromAlbum() {

                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                                .setType("image/*")
                                .addCategory(Intent.CATEGORY_OPENABLE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
                        }
                        launchIntentForResult(
                                Intent.createChooser(intent, PersonalInfoActivity.this.getResources().getString(R.string.select_picture)),
                                REQUEST_PICK_IMAGE);
                    }

                    @Override
                    public void takePhoto() {
                        // The camera opens only after the CAMERA permission is granted; if it is
                        // denied, nothing happens and the dialog's action has no effect.
                        PermissionUtils.permission("CAMERA").callback(new PermissionUtils.SimpleCallback() {
                                                               @Override
                                                               public void onGranted() {
                                                                   // 授权的操作
                                                                   dispatchCameraIntent();
                                                               }

                                                               @Override
                                                               public void onDenied() {
                                                               }
                                                           }
                        ).request();


                    }
                });
                avatarPickerDialog.show();
                break;
            case R.id.rl_nick_name:
                Intent intent = new Intent(this, ChangeNickNameActivity.class);
                // The editor screens get the current values as extras so they can prefill their
                // fields.
                intent.putExtra("nickName", account.getNickname());
                launchIntent(intent);
                break;
            case R.id.rl_gender:
                launchIntent(new Intent(this, ChangeGenderActivity.class));
                break;
            case R.id.rl_birthday:
                launchIntent(new Intent(this, ChangeBirthdayActivity.class));
                break;
            case R.id.rl_area:
                Intent intent2 = new Intent(this, ChangeProvinceActivity.class);
                intent2.putExtra(KEY_ADDRESS_PROVINCE, account.getProvince());
                intent2.putExtra(KEY_ADDRESS_CITY, account.getCity());
                launchIntent(intent2);
                break;
            default:
                com.common.network.util.LogUtil.e(TAG14, "没有对应id");
                break;
        }
    }


    /**
     * Launches the camera only when some app can handle the capture intent and the temp file could
     * be created; otherwise the tap does nothing.
     */
    private void dispatchCameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = createImageFile();

            // Continue only if the File was successfully created
            if (photoFile != null) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoUri = FileProvider.getUriForFile(PersonalInfoActivity.this,
                            this.getApplicationInfo().packageName+".fileProvider", photoFile);
                } else {
                    photoUri = Uri.fromFile(photoFile);
                }

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(takePictureIntent, REQUEST_CAPTURE);
            }
        }


    }

    /**
     * The file goes in the app-specific external Pictures directory. createTempFile adds random
     * digits after the JPEG_<yyyyMMdd_HHmmss>_ prefix, so two photos taken in the same second
     * still get distinct names. It returns null if creation fails.
     */
    private File createImageFile() {

        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results of every kind are ignored here.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Album and camera results both lead to cropping, and only the crop result leads to an
        // upload, so the order is always pick or capture, then crop, then upload.
        if (requestCode == REQUEST_PICK_IMAGE) {
            Uri uri = data.getData();
            if (uri != null) {
                startCrop(uri);
            } else {
                com.common.network.util.LogUtil.e(TAG14, "未获取到URI");
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            handleCropResult(data);
        } else if (requestCode == REQUEST_CAPTURE) { // 拍照成功
            if (photoUri != null) {
                startCrop(photoUri);
            }
        }
    }

    /**
     * The upload carries two parts: authJson, a signed JSON of authentication parameters, and the
     * cropped image file. A fresh 32-character nonce and the current millisecond timestamp are
     * added to each request.
     */
    private void handleCropResult(@NonNull Intent data) {
        final Uri resultUri = UCrop.getOutput(data);
        if (resultUri != null) {
            ProgressDialogUtils.show(this);
            Map<String, String> params = new HashMap<>();
            params.put("nonce", RandomStrings.randomAlphanumeric(32));
            params.put("timestamp", System.currentTimeMillis() + "");
            params.put("platform", "yoli_app");
            params.put("userId", YoliApplication.getInstance().getUId());
            params.put("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
            Locale locale = YoliApplication.getAppContext().getResources().getConfiguration().locale;
            String countryName = locale.getCountry();
            // The language parameter is added only when the device country is not CN, in which
            // case en_US is requested.
            if (!countryName.equals("CN")) {
                params.put("lang", "en_US");
            }
            // The signature is computed over the parameters before "sign" itself is added, so it
            // is not part of its own input.
            String sign = CommonUtils.signWithToken(params);
            params.put("sign", sign);
//            将file转换为requestbody
            File file = new File(resultUri.getPath());
            PostRequest<String> request = OkGo.<String>post(HttpURLs.UPLOAD_AVATAR).tag(this);
            request = request.params("authJson", new Gson().toJson(params));
            request = request.params("avatar", file, file.getName(), MediaType.parse("image/*"));

            request.execute(new StringCallback() {
                @Override
                public void onError(Response<String> response) {
                    ProgressDialogUtils.dismiss();
                }

                @Override
                public void onSuccess(Response<String> response) {
                    ProgressDialogUtils.dismiss();
                    Gson parser = new Gson();
                    BaseParser baseParser = parser.fromJson(response.body(), AvatarUploadSuccessParser.class);
                    if (baseParser != null
                            && baseParser.getCode() == EventCodes.successCode) {
                        // A successful upload is followed by a fresh profile fetch, so the new
                        // avatar URL comes from the server rather than from the local file.
                        fetchUserInfo();
                    }
                }
            });
        }
    }

    /**
     * Crops into a fixed PNG in the cache directory, using a circular dimmed overlay, a white 2x2
     * grid and no frame or bottom controls. It keeps the source image's aspect ratio. start(this)
     * launches with UCrop.REQUEST_CROP, which onActivityResult matches.
     */
    private void startCrop(Uri sourceUri) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCircleDimmedLayer(true);
        options.setShowCropFrame(false);
        options.setCropGridStrokeWidth((int) getResources().getDimension(R.dimen.size_3));
        options.setCropGridColor(0xFFFFFFFF);
        options.setCropGridColumnCount(2);
        options.setCropGridRowCount(2);

        options.setHideBottomControls(true);

        UCrop.of(sourceUri, Uri.fromFile(new File(getCacheDir(), CROP_FILE_NAME + ".png")))
                .useSourceImageAspectRatio()
                .withOptions(options)
                .start(this);
    }


    /**
     * When a region user is present, associateUserId is added with the current user id. Profile
     * fields from a successful response are copied into the application's account, saved to the
     * database and set back on the application. This method does not redraw the views itself.
     */
    private void fetchUserInfo() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userId", YoliApplication.getInstance().getUId());
        jsonObject.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        if(YoliApplication.getInstance().getRegionUser() != null) {
            jsonObject.addProperty("associateUserId", YoliApplication.getInstance().getCurrentUserId());
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        PostRequest<String> request = OkGo.<String>post(HttpURLs.USER_INFO).tag(this);
        request = request.upRequestBody(body);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Gson parser = new Gson();
                LoginParser baseParser = parser.fromJson(response.body(), LoginParser.class);
                if (baseParser != null
                        && baseParser.getCode() == EventCodes.successCode) {
                    if (baseParser.getData() != null) {
                        Account account = YoliApplication.getInstance().getAccount();
                        account.setAvatar(baseParser.getData().getAvatar());
                        account.setNickname(baseParser.getData().getNickname());
                        account.setGender(baseParser.getData().getGender());
                        account.setBirthday(baseParser.getData().getBirthday());
                        account.setProvince(baseParser.getData().getProvince());
                        account.setCity(baseParser.getData().getCity());
                        DbManager.getDatabase().save(account);
                        YoliApplication.getInstance().setAccount(account);
                    }

                }
            }
        });
    }


    /**
     * The area reads "province-city", for example "Zhejiang-Hangzhou", only when both parts are
     * non-empty; otherwise it is blank.
     */
    private void refreshUi() {
        account = YoliApplication.getInstance().getAccount();
        ImageLoader.loadImage(this,  account.getAvatar(), avatarView);
        nickNameView.setText(account.getNickname());
        genderView.setText(account.getGender());
        birthdayView.setText(account.getBirthday());
        String address = "";
        if(!TextUtils.isEmpty(account.getProvince()) && !TextUtils.isEmpty(account.getCity())) {
            address = account.getProvince() + "-" + account.getCity();
        }
        areaView.setText(address);
    }

    /**
     * Ignores null events, and any value other than 1, so only that value triggers a reload of the
     * account into the views.
     */
    public void onEventMainThread(IntValueEvent event) {
        if (event == null) {
            return;
        }
        int value = event.value;
        if (value == 1) {
            refreshUi();
        }
    }
}
