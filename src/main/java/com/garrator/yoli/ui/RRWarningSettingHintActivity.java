package com.garrator.yoli.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.f.a.o;
import com.j.a.f.e_2;
import com.j.a.m.f_2;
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
    TextView knowledgeView;
    TextView hrHintView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rr_setting_hint);
        hrHintView=findViewById(R.id.hr_hint);
        knowledgeView=findViewById(R.id.knowledge);
        findViewById(R.id.tvBtnRight).setOnClickListener(this);
        initBackButton();
    }

  //从后台获取呼吸阈值范围及说明文字
  private void initBackButton(){
      // Shows the progress dialog, which both callbacks dismiss. The body is JSON with the user
      // id, the token as an MD5 digest, and type "r_rate".
      ProgressDialogUtils.show(this);
      o params=new o();
      params.a("userId", YoliApplication.getInstance().getUId());
      params.a("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
      params.a("type", "r_rate");
      RequestBody requestBody = RequestBody.create(MediaType.parse(
              "application/json; charset=utf-8"),
              params.toString());
      com.j.a.n.f_2 request = com.j.a.b_2.f(HttpURLs.KNOWLEDGE_RRHR);
      request.a(this);
      request.a(requestBody);
      request.a(new e_2(){
          @Override
          public void a(f_2<String> response) {
              ProgressDialogUtils.dismiss();
          }

          @Override
          public void b(f_2<String> response) {
              ProgressDialogUtils.dismiss();
              String resBody = response.a();
              com.f.a.f_2 jsonParser = new com.f.a.f_2();
              RRHRKnowledgeParser parser=jsonParser.a(resBody,RRHRKnowledgeParser.class);
              // Only a parsed response with data and a code equal to EventCodes.eventCounter is
              // applied. Otherwise both text views keep their layout text.
              if(parser !=null &&parser.getData()!=null && parser.getCode()==EventCodes.eventCounter){
                 ArrayList<String> stringList=parser.getData().getWords();
                  StringBuilder knowledgeString=new StringBuilder();
                  // Every entry is followed by a blank line, so ["A","B"] becomes "A\n\nB\n\n".
                  for(String knowledge:stringList){
                      knowledgeString.append(knowledge);
                      knowledgeString.append("\n\n");
                  }
                  knowledgeView.setText(knowledgeString.toString());
                  // Range values are divided by 10 and shown with one decimal, so 125 gives
                  // "12.5". The format uses the default locale, so the decimal separator follows
                  // the device.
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
            // Finishes after launching, so going back from the settings page skips this hint.
            Intent intent=new Intent(this,RRWarningSettingActivity.class);
            launchIntent(intent);
            finish();
        }
    }
}
