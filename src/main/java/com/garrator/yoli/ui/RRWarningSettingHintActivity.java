/*
 * Loads the breathing-rate warning range and its explanation from the server, or the heart-rate
 * ones when the instance is HRWarningSettingHintActivity, and shows them. The fetch starts from
 * onCreate; its success callback fills the knowledge and range views. The right button opens the
 * matching setting screen and closes this one.
 */
package com.garrator.yoli.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.RRHRKnowledgeParser;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.ProgressDialogUtils;
import com.garrator.yoli.utils.crypto.Md5Util;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 呼吸心率预警阈值设置和引导页面
 */
public class RRWarningSettingHintActivity extends BaseActivity {
    /**
     * Gets the server's explanation lines, each followed by a blank line.
     */
    TextView knowledgeView;
    /**
     * Gets the range, formatted as "start bpm - end bpm".
     */
    TextView hrHintView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_rr_setting_hint);
        hrHintView=findViewById(R.id.hr_hint);
        knowledgeView=findViewById(R.id.knowledge);
        findViewById(R.id.tvBtnRight).setOnClickListener(this);
        initBackButton();
    }

  //从后台获取呼吸阈值范围及说明文字
  private void initBackButton(){
      // Shows the progress dialog, which both callbacks dismiss. The body is JSON with the user
      // id, the token as an MD5 digest, and type "r_rate" (or "h_rate" for the heart-rate screen).
      ProgressDialogUtils.show(this);
      JsonObject params=new JsonObject();
      params.addProperty("userId", YoliApplication.getInstance().getUId());
      params.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
      params.addProperty("type", this instanceof HRWarningSettingHintActivity ? "h_rate" : "r_rate");
      RequestBody requestBody = RequestBody.create(MediaType.parse(
              "application/json; charset=utf-8"),
              params.toString());
      PostRequest<String> request = OkGo.<String>post(HttpURLs.KNOWLEDGE_RRHR);
      // Tagging the request with this activity lets OkGo cancel it by that tag.
      request.tag(this);
      request.upRequestBody(requestBody);
      request.execute(new StringCallback(){
          @Override
          public void onError(Response<String> response) {
              ProgressDialogUtils.dismiss();
          }

          @Override
          public void onSuccess(Response<String> response) {
              ProgressDialogUtils.dismiss();
              String resBody = response.body();
              Gson jsonParser = new Gson();
              RRHRKnowledgeParser parser=jsonParser.fromJson(resBody,RRHRKnowledgeParser.class);
              // Only a parsed response with data and a code equal to EventCodes.successCode is
              // applied. Otherwise both text views keep their layout text.
              if(parser !=null &&parser.getData()!=null && parser.getCode()==EventCodes.successCode){
                 ArrayList<String> stringList=parser.getData().getWords();
                  StringBuilder knowledgeString=new StringBuilder();
                  // Each entry is followed by two newlines, so the text ends with a blank line. An
                  // empty list gives an empty string.
                  for(String knowledge:stringList){
                      knowledgeString.append(knowledge);
                      knowledgeString.append("\n\n");
                  }
                  knowledgeView.setText(knowledgeString.toString());
                  // The server sends both limits as tenths. For example, a start of 125 and an end
                  // of 200 become "12.5" and "20.0", giving "12.5 bpm - 20.0 bpm". The format uses
                  // the default locale, so the decimal separator follows the device language.
                  String start=String.format("%.1f",Float.valueOf(parser.getData().getRangeStart())/10.0F);
                  String end=String.format("%.1f",Float.valueOf(parser.getData().getRangeEnd())/10.0F);
                  hrHintView.setText(String.format("%s bpm - %s bpm",start,end));
              }
          }
      });
  }

    @Override
    void handleClick(View view) {
        if (view.getId() == R.id.tvBtnRight) {
            // The same instanceof test as the request type picks the setting screen. finish()
            // removes this hint page, so Back from the setting screen does not return here.
            Intent intent=new Intent(this,this instanceof HRWarningSettingHintActivity ? HRWarningSettingActivity.class : RRWarningSettingActivity.class);
            launchIntent(intent);
            finish();
        }
    }
}
