/*
 * Base for view holders that build their row view in the constructor and tag that view with the
 * holder itself. Adapters can then recover the holder from a recycled view. setData stores the
 * item and then calls bindData.
 */
package com.garrator.yoli.adapter;

import android.app.Activity;
import android.view.View;

public abstract class BaseHolder<T> {

    public View rootView;
    public Activity activity;
    public T data;

    public void setData(T data) {
        this.data = data;
        bindData(data);
    }

    public BaseHolder() {

        rootView = createView();
        // 给根view设置标记
        rootView.setTag(this);
    }

    /**
     * activity is assigned before createView, so subclasses can use it there; with the no-argument
     * constructor it is still null during createView.
     */
    public BaseHolder(Activity activity) {
        this.activity = activity;
        rootView = createView();
        rootView.setTag(this);
    }


    // 如何展示自己的view
    public abstract View createView();



    // 如何给控件设置对应的数据
    public abstract void bindData(T t);

}
