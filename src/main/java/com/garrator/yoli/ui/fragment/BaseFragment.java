package com.garrator.yoli.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public abstract class BaseFragment extends Fragment implements View.OnClickListener{
    protected View contentView;
    protected Toast toast;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no container, no view is built and initViews never runs, so every view field stays
        // null.
        if (container == null) return null;
        try {
            // The content view is cached for the fragment's lifetime. On recreation it is detached
            // from its old parent so it can be attached again. Only this view is removed from that
            // parent; its other children stay.
            if (contentView == null) {
                contentView = createContentView(inflater, container,savedInstanceState);
                initViews(contentView);
            } else {
                ViewGroup parent = (ViewGroup) contentView.getParent();
                if (parent != null) parent.removeView(contentView);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            contentView = null;
        }

        // The toast is recreated on every onCreateView, so showToast works only after this method
        // has run at least once.
        toast = Toast.makeText(getActivity(),"",Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
        return contentView;
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initViews(View contentView);

    @Override
    public void onClick(View v) {
        handleClick(v);

    }

    protected abstract void handleClick(View v);

    /**
     * A no-op by default. Subclasses override it to react to events.
     */
    public  <T> void handleEvent(T event) {}

    protected void launchIntent(Intent intent) {
        startActivity(intent);
    }

    protected void launchIntentForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    protected void showToast(String str) {
        toast.setText(str);
        toast.show();
    }
}
