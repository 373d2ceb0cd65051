/*
 * Adapter that hands row creation and binding to BaseHolder subclasses. A null convertView gets a
 * new holder from createHolder; otherwise the holder is read back from the view's tag. Every call
 * then binds items.get(position) and returns the holder's root view.
 */
package com.garrator.yoli.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseHolderAdapter<T> extends BaseAdapter {
    /**
     * May be null; getCount then reports 0, so the list never asks getView for a row.
     */
    public List<T> items;
    private AbsListView listView;

    public BaseHolderAdapter(List<T> items) {
        this.items = items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (items != null) {
            return items.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseHolder holder = null;
        if (convertView == null) {
            holder = createHolder();
        } else {
            holder = (BaseHolder) convertView.getTag();
        }

        // 绑定数据
        holder.setData(items.get(position));
        return holder.rootView;
    }

    // 创建一个holder
    public abstract BaseHolder createHolder();
}
