package com.umeng;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static final int umeng_socialize_back_icon=0x7f08013b;
    public static final int umeng_socialize_btn_bg=0x7f08013c;
    public static final int umeng_socialize_copy=0x7f08013d;
    public static final int umeng_socialize_copyurl=0x7f08013e;
    public static final int umeng_socialize_delete=0x7f08013f;
    public static final int umeng_socialize_edit_bg=0x7f080140;
    public static final int umeng_socialize_menu_default=0x7f080142;
    public static final int umeng_socialize_more=0x7f080143;
    public static final int umeng_socialize_share_music=0x7f080146;
    public static final int umeng_socialize_share_video=0x7f080147;
    public static final int umeng_socialize_share_web=0x7f080148;
  }

  public static final class id {
    private id() {}

    public static final int progress_bar_parent=0x7f090196;
    public static final int root=0x7f0901cd;
    public static final int socialize_image_view=0x7f090204;
    public static final int socialize_text_view=0x7f090205;
    public static final int umeng_back=0x7f0902d6;
    public static final int umeng_del=0x7f0902d7;
    public static final int umeng_image_edge=0x7f0902d8;
    public static final int umeng_share_btn=0x7f0902d9;
    public static final int umeng_share_icon=0x7f0902da;
    public static final int umeng_socialize_follow=0x7f0902db;
    public static final int umeng_socialize_follow_check=0x7f0902dc;
    public static final int umeng_socialize_share_bottom_area=0x7f0902dd;
    public static final int umeng_socialize_share_edittext=0x7f0902de;
    public static final int umeng_socialize_share_titlebar=0x7f0902df;
    public static final int umeng_socialize_share_word_num=0x7f0902e0;
    public static final int umeng_socialize_titlebar=0x7f0902e1;
    public static final int umeng_title=0x7f0902e2;
    public static final int umeng_web_title=0x7f0902e3;
    public static final int webView=0x7f0902fd;
  }

  public static final class layout {
    private layout() {}

    public static final int socialize_share_menu_item=0x7f0b00ec;
    public static final int umeng_socialize_oauth_dialog=0x7f0b00fe;
    public static final int umeng_socialize_share=0x7f0b00ff;
  }

  public static final class string {
    private string() {}

    public static final int app_name=0x7f0f003a;
    public static final int umeng_socialize_sharetodouban=0x7f0f01f3;
    public static final int umeng_socialize_sharetolinkin=0x7f0f01f4;
    public static final int umeng_socialize_sharetorenren=0x7f0f01f5;
    public static final int umeng_socialize_sharetosina=0x7f0f01f6;
    public static final int umeng_socialize_sharetotencent=0x7f0f01f7;
    public static final int umeng_socialize_sharetotwitter=0x7f0f01f8;
  }

  public static final class style {
    private style() {}

    public static final int Theme_UMDefault=0x7f10012c;
    public static final int umeng_socialize_popup_dialog=0x7f1001b2;
  }
}
