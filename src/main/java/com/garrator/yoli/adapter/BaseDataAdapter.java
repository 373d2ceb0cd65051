/*
 * Base for list adapters that keep their rows in a private ArrayList and give subclasses a
 * LayoutInflater and the context. None of the mutators calls notifyDataSetChanged, so callers must
 * do that after changing the data.
 */
package com.garrator.yoli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDataAdapter<T> extends BaseAdapter {
    protected LayoutInflater inflater;
    protected Context context;
    private List<T> data;

    public BaseDataAdapter(Context context2) {
        context = context2;
        inflater = LayoutInflater.from(context2);
        initData();
    }

    private void initData() {
        data = new ArrayList<>();
    }

    public void add(T info) {
        data.add(info);
    }

    /**
     * Returns the live list itself, so changes made through it change the adapter's rows.
     */
    public List<T> getData() {
        return data;
    }

    public int getCount() {
        return data.size();
    }

    public T getItem(int arg0) {
        return getItemAt(arg0);
    }

    public void insert(int index, T t) {
        data.add(index, t);
    }

    /**
     * Removes the first element that is equal by equals, and does nothing if there is none.
     */
    public void remove(T t) {
        data.remove(t);
    }

    public void clear() {
        data.clear();
    }

    /**
     * Removes by index; an index outside 0 to size - 1 throws IndexOutOfBoundsException.
     */
    public void removeAt(int index) {
        data.remove(index);
    }

    public void addAll(List<T> list) {
        data.addAll(list);
    }

    public T getItemAt(int position) {
        return data.get(position);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    public long getItemId(int position) {
        return 0;
    }
}
