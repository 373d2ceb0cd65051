/*
 * Drives the profile tab: shows the account's avatar, its nickname with a gender icon and the app
 * version, and sends each menu tap to an activity or an action. Registering with the CommonUtils
 * hub in onCreate lets an IntValueEvent with value 1 redraw the profile until onDestroy
 * unregisters it. Inviting runs as a chain: a PHONE permission request, then fetchInviteCode
 * posting to the server, then, on success, the share board built in initViews opens. The chosen
 * platform then sends a text built from the nickname and the fetched inviteCode. The consultation
 * entry opens a WeChat mini program when WeChat is installed, and otherwise the feedback screen.
 */
package com.garrator.yoli.ui.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.bean.Account;
import com.garrator.yoli.event.IntValueEvent;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.CommandGetParser;
import com.garrator.yoli.ui.EarlyWarningListActivity;
import com.garrator.yoli.ui.EarlyWarningSettingActivity;
import com.garrator.yoli.ui.FeedbackActivity;
import com.garrator.yoli.ui.HistoryListOfPushActivity;
import com.garrator.yoli.ui.LinkListActivity;
import com.garrator.yoli.ui.MyDeviceActivity;
import com.garrator.yoli.ui.PersonalInfoActivity;
import com.garrator.yoli.ui.SettingsActivity;
import com.garrator.yoli.ui.view.CircleImageView;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.ImageLoader;
import com.garrator.yoli.utils.PrefsUtils;
import com.garrator.yoli.utils.crypto.Md5Util;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MineFragment extends BaseFragment{
    /**
     * Log tag used when handleClick gets an id it has no case for.
     */
    private static final String TAG = "MineFragment";

    private LinearLayout personalInfoLayout;
    private CircleImageView avatarImage;
    private TextView nickNameText;
    private FragmentActivity activity;
    ImageView pushImage;
    TextView versionText;
    /**
     * Built once in initViews but opened only from fetchInviteCode after a successful reply. Its
     * callbacks therefore build the share text after inviteCode has been set.
     */
    private ShareAction shareAction;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, not initViews, so the subscription covers the whole fragment
        // lifetime up to onDestroy.
        CommonUtils.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonUtils.getInstance().unregister(this);
    }

    public void onEventMainThread(IntValueEvent event) {
        if (event == null) {
            return;
        }
        // Only value 1 triggers a redraw; a null event or any other value is ignored.
        if (event.value == 1) {
            refreshUserInfo();
        }
    }

    @Override
    protected void initViews(View view) {
        activity = getActivity();
        personalInfoLayout = (LinearLayout) view.findViewById(R.id.ll_personal_info);

        // The fragment itself is the listener for each menu row, and handleClick below has a case
        // for each of these ids.
        view.findViewById(R.id.tv_early_warning_notification).setOnClickListener(this);
        view.findViewById(R.id.tv_early_warning_setting).setOnClickListener(this);
        view.findViewById(R.id.tv_invite_related).setOnClickListener(this);
        view.findViewById(R.id.tv_related_list).setOnClickListener(this);
        view.findViewById(R.id.tv_setting).setOnClickListener(this);
        view.findViewById(R.id.tv_my_device).setOnClickListener(this);
        view.findViewById(R.id.tv_consultation_service).setOnClickListener(this);

        avatarImage = (CircleImageView) view.findViewById(R.id.icon_image);
        nickNameText = (TextView) view.findViewById(R.id.nick_name);

        avatarImage.setOnClickListener(this);
        nickNameText.setOnClickListener(this);

        // The board offers four platforms. QQ goes through a direct system intent; the other three
        // go through a fresh ShareAction carrying the same text, with shareListener as its
        // callback.
        this.shareAction = new ShareAction(getActivity()).setDisplayList(new SHARE_MEDIA[]{SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA}).setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {

                if (snsPlatform.mPlatform == SHARE_MEDIA.QQ) {

                    // The QQ branch bypasses the share SDK's own flow by firing a plain-text
                    // ACTION_SEND at a fixed QQ component. For that reason shareListener is not
                    // called for QQ shares.
                    if (UMShareAPI.get(requireActivity()).isInstall(MineFragment.this.getActivity(), SHARE_MEDIA.QQ)) {
                        Intent intent = new Intent(Intent.ACTION_SEND); //启动分享发送的属性
                        intent.setType("text/plain"); //分享发送到数据类型
                        intent.putExtra(Intent.EXTRA_SUBJECT, "纯文字分享");//分享的主题
                        // The text is the y_q_m string, then the nickname, then y_q_m_end, then
                        // the code. For nickname "Ann" and code "AB12" that gives prefix + "Ann" +
                        // suffix + "AB12".
                        intent.putExtra(Intent.EXTRA_TEXT, MineFragment.this.getResources().getString(R.string.y_q_m) + YoliApplication.getInstance().getAccount().getNickname() + MineFragment.this.getResources().getString(R.string.y_q_m_end) + MineFragment.this.inviteCode);//分享的内容
                        // NEW_TASK starts the QQ activity in its own task rather than on top of
                        // this app's stack.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//添加分享内容界面的标志
                        intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
                        startActivity(intent);

                    } else {
                        ToastUtils.showShort("你未安装手机QQ，无法进行分享，请下载安装最新版本手机QQ");
                    }

                } else {
                    (new ShareAction(MineFragment.this.getActivity())).withText(MineFragment.this.getResources().getString(R.string.y_q_m) + YoliApplication.getInstance().getAccount().getNickname() + MineFragment.this.getResources().getString(R.string.y_q_m_end) + MineFragment.this.inviteCode).setPlatform(share_media).setCallback(MineFragment.this.shareListener).share();
                }
            }
        });
        pushImage = (ImageView) view.findViewById(R.id.push_img);
        pushImage.setOnClickListener(this);

        versionText = (TextView) view.findViewById(R.id.version);

        // Any failure reading the package info is swallowed, and versionText keeps its layout
        // text.
        try {
            String version = getActivity().getPackageManager().
                    getPackageInfo(getActivity().getPackageName(), 0).versionName;
            versionText.setText(version);
        } catch (Exception e) {
        }
        // First fill of the profile views; later fills come from IntValueEvent or a tap on the
        // avatar or nickname.
        refreshUserInfo();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    protected void handleClick(View view) {
        switch (view.getId()) {
            case R.id.icon_image:
            case R.id.nick_name:
                //个人信息
                Intent userIntent = new Intent(activity, PersonalInfoActivity.class);
                launchIntent(userIntent);
                // The redraw uses whatever Account the application holds right now; the profile is
                // also redrawn when IntValueEvent value 1 arrives.
                refreshUserInfo();
                break;

            case R.id.push_img:
                //消息界面
                Intent intent2 = new Intent(activity, HistoryListOfPushActivity.class);
                launchIntent(intent2);
                break;


            case R.id.tv_consultation_service:

                // The install check chooses the route. With WeChat present, a mini program request
                // opens the customer-service page at the given path. Without it, the in-app
                // FeedbackActivity is used instead.
                if (UMShareAPI.get(getActivity()).isInstall(getActivity(), SHARE_MEDIA.WEIXIN)) {
                    IWXAPI wxApi = WXAPIFactory.createWXAPI(requireContext(), "YOUR_WECHAT_APP_ID");
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = "YOUR_MINI_PROGRAM_ID"; // 小程序原始id
                    req.path = "/pages/customerService/customerService";
                    req.miniprogramType = 0;//正式版:0，测试版:1，体验版:2;
                    wxApi.sendReq(req);
                } else {

                    //启动页面
                    Intent intent = new Intent(requireActivity(), FeedbackActivity.class);
                    launchIntent(intent);

                }

                break;
            case R.id.tv_early_warning_notification:
                //预警通知
                Intent intent1 = new Intent(activity, EarlyWarningListActivity.class);
                launchIntent(intent1);
                break;
            case R.id.tv_early_warning_setting:
                //预警设置
                Intent warningSettingIntent = new Intent(activity, EarlyWarningSettingActivity.class);
                launchIntent(warningSettingIntent);
                break;
            case R.id.tv_invite_related:
                //邀请家人/护工

                PermissionUtils.permission("PHONE").callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        fetchInviteCode();
                    }

                    @Override
                    public void onDenied() {
                    }
                }).request();
                break;
            case R.id.tv_my_device:
                //我的设备
                Intent intent3 = new Intent(activity, MyDeviceActivity.class);
                launchIntent(intent3);
                break;
            case R.id.tv_related_list:
                //关联列表
                Intent intent4 = new Intent(activity, LinkListActivity.class);
                launchIntent(intent4);
                break;
            case R.id.tv_setting:
                //系统设置
                Intent intent5 = new Intent(activity, SettingsActivity.class);
                launchIntent(intent5);
                break;
            default:
                // Reached only for a clicked view whose id has no case above; the tap is logged
                // and ignored.
                com.common.network.util.LogUtil.e(TAG, "没有对应id");
                break;
        }
    }

    /**
     * Empty until a fetch succeeds. The share texts append it exactly as stored.
     */
    private String inviteCode = "";

    /**
     * Posts JSON holding userId and the MD5 of the token, not the raw token, to COMMAND_GET. Only
     * when the reply parses and its code equals EventCodes.successCode is the code stored under
     * "key_invite" and the share board opened; any other reply does nothing visible.
     */
    private void fetchInviteCode() {
        // The body is the JSON form of these two properties, for example
        // {"userId":...,"token":...}, sent with a UTF-8 JSON media type.
        com.google.gson.JsonObject params = new com.google.gson.JsonObject();
        params.addProperty("userId", YoliApplication.getInstance().getUId());
        params.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        String values = params.toString();
        RequestBody requestBody = RequestBody.create(mediaType, values);

        // Tagging with this fragment lets OkGo find and cancel the request by the same tag.
        com.lzy.okgo.OkGo.<String>post(HttpURLs.COMMAND_GET)
                .tag(this)
                .upRequestBody(requestBody)
                .execute(new com.lzy.okgo.callback.StringCallback() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        CommandGetParser p;
                        try {
                            // A body that fails to parse ends the callback silently; no toast or
                            // log is shown.
                            p = new com.google.gson.Gson().fromJson(response.body(), CommandGetParser.class);
                        } catch (com.google.gson.JsonParseException e) {
                            return;
                        }
                        if (p != null && p.getCode() == EventCodes.successCode) {
                            // The code is kept both in the field, which the share texts read, and
                            // in preferences under "key_invite".
                            inviteCode = p.getData().getAssociateCode();

                            PrefsUtils.putString("key_invite", inviteCode);
                            // A new config with localized cancel and title text is built each time
                            // the board opens.
                            ShareBoardConfig config = new ShareBoardConfig();
                            config.setCancelButtonText(getString(R.string.cancel));
                            config.setTitleText(getString(R.string.choose_share));
                            shareAction.open(config);

                        }

                    }
                });

    }

    /**
     * Receives results only for the non-QQ platforms, because only those shares pass it to
     * setCallback. Start and success produce no feedback.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // An error whose message contains "2008" gets a per-platform toast saying the app is
            // not installed. Any other error gets the generic "分享失败" toast.
            if (t.getMessage().contains("2008")) {
                if (platform == SHARE_MEDIA.QQ) {
                    showToast("你未安装手机QQ，无法进行分享，请下载安装最新版本手机QQ");
                } else if (platform == SHARE_MEDIA.WEIXIN) {
                    showToast("你未安装微信，无法进行分享，请下载安装最新版本微信");
                } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                    showToast("你未安装微信，无法进行分享，请下载安装最新版本微信");
                } else if (platform == SHARE_MEDIA.SINA) {
                    showToast("你未安装微博，无法进行分享，请下载安装最新版本微博");
                } else {
                    showToast("你未安装应用，无法进行分享，请下载安装最新版本应用");
                }
            } else {
                showToast("分享失败");
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // A cancelled share shows "分享取消".
            showToast("分享取消");
        }
    };

    /**
     * Reads the current Account from the application and writes its avatar and nickname. Only "男"
     * or "女" set a gender icon; any other gender leaves whatever compound drawable the TextView
     * already had.
     */
    private void refreshUserInfo() {
        Account account = YoliApplication.getInstance().getAccount();
        ImageLoader.loadImageCentered(activity, account.getAvatar(), avatarImage);
        nickNameText.setText(account.getNickname());
        if (!TextUtils.isEmpty(account.getGender())){
            if (account.getGender().equals("男")){
                Drawable drawable= getResources().getDrawable(R.drawable.male);
                // setCompoundDrawables uses the drawable's own bounds, unlike the
                // WithIntrinsicBounds variant. Without this setBounds call, the icon would have
                // zero size and draw nothing.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                nickNameText.setCompoundDrawables(null,null,drawable,null);
            }else if (account.getGender().equals("女")){
                Drawable drawable= getResources().getDrawable(R.drawable.female);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                nickNameText.setCompoundDrawables(null,null,drawable,null);

            }
        }
        // The padding applies whether or not an icon was set, and is measured in pixels, not dp.
        nickNameText.setCompoundDrawablePadding(10);
    }
}
