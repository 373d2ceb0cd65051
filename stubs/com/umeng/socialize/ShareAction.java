// Stand-in for Umeng share/login (com.umeng.socialize, not served): a plain sign-in/share service stand-in with only the members this app calls.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * A share: text, platform, result listener. open() shows the share board (a plain list dialog of the display
 * list); a pick goes to the board listener, or shares to that platform. share() hands the text to the
 * platform: the listener gets onStart and onResult on the main thread, and the share is kept as the last
 * share (stand-in hooks getLastSharedText / getLastSharedPlatform).
 */
public class ShareAction {
    private static String lastSharedText;
    private static SHARE_MEDIA lastSharedPlatform;

    private final Activity activity;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String text;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private ShareBoardlistener boardListener;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.callback = listener;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list == null ? new SHARE_MEDIA[0] : list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public void share() {
        final SHARE_MEDIA p = platform;
        synchronized (ShareAction.class) {
            lastSharedText = text;
            lastSharedPlatform = p;
        }
        if (callback == null) return;
        final UMShareListener l = callback;
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onStart(p);
                l.onResult(p);
            }
        });
    }

    public void open() {
        open(null);
    }

    public void open(ShareBoardConfig config) {
        final SHARE_MEDIA[] list = displayList;
        String[] names = new String[list.length];
        for (int i = 0; i < list.length; i++) names[i] = showWord(list[i]);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SHARE_MEDIA media = list[which];
                        if (boardListener != null) {
                            SnsPlatform sns = new SnsPlatform(media.name());
                            sns.mShowWord = showWord(media);
                            sns.mIndex = which;
                            sns.mPlatform = media;
                            boardListener.onclick(sns, media);
                        } else {
                            setPlatform(media).share();
                        }
                    }
                });
        if (config != null && config.getTitleText() != null) builder.setTitle(config.getTitleText());
        if (config != null && config.getCancelButtonText() != null) builder.setNegativeButton(config.getCancelButtonText(), null);
        builder.show();
    }

    private static String showWord(SHARE_MEDIA media) {
        switch (media) {
            case QQ:
                return "QQ";
            case WEIXIN:
                return "微信";
            case WEIXIN_CIRCLE:
                return "微信朋友圈";
            case SINA:
                return "新浪微博";
            default:
                return media.name();
        }
    }

    /** Stand-in hook (not in Umeng): text of the last share. */
    public static synchronized String getLastSharedText() {
        return lastSharedText;
    }

    /** Stand-in hook (not in Umeng): platform of the last share. */
    public static synchronized SHARE_MEDIA getLastSharedPlatform() {
        return lastSharedPlatform;
    }
}
