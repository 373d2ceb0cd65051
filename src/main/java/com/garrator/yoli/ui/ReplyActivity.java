/*
 * Shows one message and, where there is one, its reply, chosen by the launching Intent. A
 * parcelable "bean" extra of type "push" is a system notification. It gets its date and a signed
 * detail request, which is tagged 70 and handled by systemCallback. Any other bean, or the
 * "type"/"id" extras, fetch the user's message lists and search them for the push id. The pushBean
 * field is read by the callbacks: when it is set, its content is shown as the question in place of
 * the server's. showContent shows or hides the text, link and picture views, and a click on the
 * link opens BrowserActivity.
 */
package com.garrator.yoli.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.bean.FeedbackBean;
import com.garrator.yoli.bean.PushBean;
import com.garrator.yoli.bean.SystemNotificationParser;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.PushParser;
import com.garrator.yoli.parser.ReplyParser;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.HttpUtils;
import com.garrator.yoli.utils.ProgressDialogUtils;
import com.garrator.yoli.utils.crypto.Md5Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 消息回复内容
 */
public class ReplyActivity extends BaseActivity {
    private TextView urlView;
    private ImageView pictureView;
    TextView replyTextView;
    TextView questionTextView;
    TextView askView;
    /**
     * Null when the screen is started with "type"/"id" extras instead of a "bean" extra.
     */
    PushBean pushBean;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        replyTextView=findViewById(R.id.reply_text_view);
        questionTextView=findViewById(R.id.reply_q_text_view);
        urlView=findViewById(R.id.tv_url);
        pictureView=findViewById(R.id.iv_picture);
        askView= findViewById(R.id.ask);
        // The ask button opens FeedbackActivity and leaves this screen on the stack. It is hidden
        // for system notifications.
        askView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              launchIntent(new Intent(ReplyActivity.this, FeedbackActivity.class));
            }
        });
        initBackButton();
    }

    /**
     * Decides what to load from the launching Intent. It runs once from onCreate, after the views
     * are bound, because it writes to them straight away.
     */
    private void initBackButton(){
        pushBean=getIntent().getParcelableExtra("bean");
        if(pushBean!=null){
            if("push".equals(pushBean.getType())){
                setTitleText("系统通知");
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
                // create_at is in seconds. Multiplying by the long literal 1000L gives
                // milliseconds in long arithmetic.
                Date curDate=new Date(pushBean.getCreate_at()*1000L);
                String timeText=sdf.format(curDate);
                replyTextView.setText(timeText);
                askView.setVisibility(View.GONE);
                loadSystemNotification(pushBean.getPushId());
            }else{
                loadReplyByPushId(pushBean.getPushId());
            }
        }else {
            // Without a bean, type 4 means a system notification and type 2 a reply. Any other
            // value, including a missing one (read as -1), loads nothing and leaves the layout as
            // it is.
            if(getIntent().getIntExtra("type",-1)==4){
                loadSystemNotification(getIntent().getStringExtra("id"));
            }else if(getIntent().getIntExtra("type",-1)==2){
                loadReplyByPushId(getIntent().getStringExtra("id"));
            }
        }
    }

    /**
     * The request sends only the user id and the hashed token, not pushId. The server returns all
     * contact and feedback entries, and the match is made here. No progress dialog is shown, and a
     * failed request changes nothing.
     */
    private void loadReplyByPushId(final String pushId){
        PostRequest<String> request = OkGo.<String>post(HttpURLs.MSG_GET);
        request.tag(this);
        JsonObject params=new JsonObject();
        params.addProperty("userId", YoliApplication.getInstance().getUId());
        params.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        RequestBody requestBody = RequestBody.create(MediaType.parse(
                "application/json; charset=utf-8"),
                params.toString());
        request.upRequestBody(requestBody);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> stringBaseResponse) {
                String resBody=stringBaseResponse.body();
                Gson jsonParser = new Gson();
                PushParser pushParser=jsonParser.fromJson(resBody,PushParser.class);
                if(pushParser !=null  &&  pushParser.getCode()== EventCodes.successCode){
                    // Contact entries go first and feedback entries after them. The search below
                    // can therefore match in either list.
                    List<PushBean> arrayList=new ArrayList<>();
                    if(pushParser.getData()!=null &&pushParser.getData().getContactList()!=null){
                        arrayList.addAll(pushParser.getData().getContactList());
                    }
                    if(pushParser.getData()!=null &&pushParser.getData().getFeedbackList()!=null){
                        arrayList.addAll(pushParser.getData().getFeedbackList());
                    }
                    PushBean targetBean=null;
                    // The loop does not stop at the first match, so the last matching entry wins.
                    // A feedback entry with the same id therefore overrides a contact entry.
                    for(PushBean bean:arrayList){
                        if(bean.getPushId().equals(pushId)){
                            targetBean=bean;
                        }
                    }
                    if(targetBean!=null){
                        replyTextView.setText(targetBean.getContent());
                        if(pushBean!=null){
                            // The question area prefers the bean passed in the Intent. Only
                            // without a bean does it repeat the matched entry's content.
                            showContent(pushBean.getContent(),null,null);
                        }else {
                            showContent(targetBean.getContent(),null,null);
                        }

                    }else {
                        // No matching id shows the "no reply" text. The question shows the bean's
                        // content, or is hidden when there is no bean.
                        replyTextView.setText(getResources().getText(R.string.string_no_reply));
                        showContent(pushBean!=null?pushBean.getContent():null,null,null);
                    }
                }
            }
        });
    }

    /**
     * Unlike the JSON requests, this map carries the raw token, not its MD5. The tag 70 passed
     * here comes back in onResponse and selects the system-notification case. The progress dialog
     * shown here is dismissed in either case, or in onError.
     */
    private void loadSystemNotification(String id) {
        ProgressDialogUtils.show(this);
        final Map<String, String> mapRequest = new HashMap<String, String>();
        mapRequest.put("token", YoliApplication.getInstance().getToken());
        mapRequest.put("id", id);
        HttpUtils.requestSigned(this,
                HttpURLs.GET_SYSTEM_NOFICATION_DETAIL,
                70,
                mapRequest,systemCallback);
    }
    /**
     * Shared callback for signed requests, dispatched on the tag the request was sent with. Each
     * case casts the response to the parser type expected for that tag.
     */
    com.common.network.http.callback.ResultCallback systemCallback=new com.common.network.http.callback.ResultCallback() {
        @Override
        public void onResponse(Object response, int tag) {
            switch (tag){
                case 64://消息回复
                    ProgressDialogUtils.dismiss();
                    ReplyParser replyParser=(ReplyParser) response;
                    if(replyParser !=null && replyParser.getData()!=null){
                        // Index 0 holds the question and index 1 the reply, so at least two
                        // entries are needed. For example, a size of 2 shows item 1 as the reply.
                        // A size of 0 or 1 shows the "no reply" text.
                        if(replyParser.getData().size()>1){
                            FeedbackBean feedbackBean=replyParser.getData().get(1);
                            replyTextView.setText(feedbackBean.getContent());
                            if(pushBean!=null){
                                showContent(pushBean.getContent(),null,null);
                            }else {
                                showContent((replyParser.getData().get(0)).getContent(),null,null);//获取咨询内容
                            }
                        }else {
                            replyTextView.setText(getResources().getText(R.string.string_no_reply));
                            showContent(pushBean.getContent(),null,null);
                        }
                    }
                    break;
                case 70://系统通知
                    ProgressDialogUtils.dismiss();
                    SystemNotificationParser systemParser=(SystemNotificationParser) response;
                    // Only this path passes a link and a picture. The reply paths pass null for
                    // both, which hides those views.
                    if(systemParser !=null && systemParser.data!=null){
                        SystemNotificationParser.DataBean dataBean=systemParser.data;
                        showContent(dataBean.content,dataBean.url,dataBean.bg_img);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(Call call, Exception e, int tag) {
            // On failure only the dialog is closed. The views keep whatever the layout or earlier
            // code set.
            ProgressDialogUtils.dismiss();
        }
    };

    /**
     * Each view is shown only when its string is non-empty. Null and "" both hide it (GONE), so
     * the layout closes the gap.
     */
    private void showContent(String content,String url,String picture){
        if(!TextUtils.isEmpty(content)){
            questionTextView.setVisibility(View.VISIBLE);
            questionTextView.setText(content);
        }else {
            questionTextView.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(url)){
            urlView.setVisibility(View.VISIBLE);
            urlView.setText(url);
            // The click is routed to handleClick, which matches the tv_url id.
            urlView.setOnClickListener(this);
        }else {
            urlView.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(picture)){
            pictureView.setVisibility(View.VISIBLE);
            com.garrator.yoli.utils.ImageLoader.loadImage(this,picture,pictureView);
        }else {
            pictureView.setVisibility(View.GONE);
        }
    }

    @Override
    void handleClick(View view) {
        if(view.getId()==R.id.tv_url){
            // The link is read back from the view, so it is the url string that showContent set,
            // with surrounding spaces trimmed.
            String link=urlView.getText().toString().trim();
            Intent intent=new Intent(this, BrowserActivity.class);
            intent.putExtra("url",link);
            intent.putExtra("title","");
            launchIntent(intent);
        }
    }
}
