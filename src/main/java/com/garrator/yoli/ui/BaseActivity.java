/*
 * Shared base for the app's screens: each subclass gets a status bar color chosen by its concrete
 * type, a fixed portrait orientation, one reusable centered toast, and analytics pause and resume
 * reporting. It also wires an optional back view each time a layout id is set. Clicks sent to this
 * activity as a listener are passed on to the subclass's handleClick. The activity registers with
 * the CommonUtils singleton in onCreate and unregisters in onDestroy. onEventMainThread, given a
 * FlagHolder, sends the user to LoginActivity in a cleared task and closes the current screen.
 */
package com.garrator.yoli.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.common.network.util.LogUtil;
import com.gyf.barlibrary.ImmersionBar;
import com.umeng.analytics.MobclickAgent;
import com.garrator.yoli.R;
import com.garrator.yoli.event.FlagHolder;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.DisplayUtil;
import com.garrator.yoli.utils.TabFactory;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected TextView backTextView;
    protected Toast toast;
    private ImmersionBar statusBar;
    private PersonalInfoActivity personalInfoActivity;
    private static final String TAG = "BaseActivity";

    /**
     * Receives every click sent to this activity as a View.OnClickListener; subclasses dispatch on
     * the view id.
     */
    abstract void handleClick(View v);

    /**
     * Runs after each layout-id setContentView, so it finds back_text_view only in the layout just
     * set. Layouts without that id leave backTextView null, which setTitleText tolerates. The back
     * view closes the screen through customFinish and shows the activity title when one is set.
     */
    private void initBackButton() {
        backTextView = findViewById(R.id.back_text_view);
        if (backTextView != null) {
            backTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customFinish();
                }
            });
            if (!TextUtils.isEmpty(getTitle())) {
                backTextView.setText(getTitle());
            }
        }
    }

    protected void setTitleText(String title) {
        if (backTextView != null && !TextUtils.isEmpty(title)) {
            backTextView.setText(title);
        }
    }

    @Override
    public Resources getResources() {
        // Every resource lookup made through this activity first passes the Resources through
        // DisplayUtil.resetFontScale.
        Resources resources = super.getResources();
        DisplayUtil.resetFontScale(resources);
        return resources;
    }

    @Override
    public void onClick(View v) {
        handleClick(v);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MainActivity and LoginActivity each get their own color, and any other screen gets the
        // shared dark one. init applies the settings chosen before it, so it has to come last.
        statusBar = ImmersionBar.with(this).fitsSystemWindows(true);
        if (this instanceof MainActivity) {
            statusBar.statusBarColor(R.color.blue_1);
        } else if (this instanceof LoginActivity) {
            statusBar.statusBarColor(R.color.dark_0e244c);
        } else {
            statusBar.statusBarColor(R.color.dark_161c2c);
        }
        statusBar.init();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制屏幕以竖屏显示
        // One toast is created per activity and reused by showToast, so a new message replaces the
        // text of the toast shown instead of queuing another.
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        CommonUtils.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonUtils.getInstance().unregister(this);
        if (statusBar != null) {
            statusBar.destroy();
        }
    }

    /**
     * The new-task and clear-task flags make LoginActivity the root of a fresh task and drop the
     * other activities in it. The current screen is finished unless it is LoginActivity itself,
     * compared by simple class name, and the TabFactory tabs are cleared afterwards.
     */
    public void onEventMainThread(FlagHolder holder) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        launchIntent(intent);
        if (!TextUtils.equals("LoginActivity", getClass().getSimpleName())) {
            LogUtil.log(TAG, "customFinish" + getClass().getSimpleName());
            customFinish();
        }
        TabFactory.clearTabs();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // At the root of the task, Back moves the whole task to the background instead of
            // finishing the activity; anywhere else the normal Back handling applies.
            if (isTaskRoot()) {
                moveTaskToBack(false);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initBackButton();
    }

    protected void launchIntent(Intent intent) {
        startActivity(intent);
    }

    protected void launchIntentForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /**
     * The back view and the FlagHolder path both close the screen through this method, so a
     * subclass can override it to change how either one finishes.
     */
    protected void customFinish() {
        finish();
    }

    public void showToast(String text) {
        toast.setText(text);
        toast.show();
    }

}
