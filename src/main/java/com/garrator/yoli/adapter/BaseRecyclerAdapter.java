package com.garrator.yoli.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter over a list the caller owns: the ItemBinder names each row's layout and
 * fills it. The list is read live, so after changing it the caller calls notifyDataSetChanged.
 */
public class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

    public interface ItemBinder<T> {
        void bindItem(T item, RecyclerViewHolder holder, int viewType, int position);

        int getLayoutId(int viewType);
    }

    private final List<T> data;
    private final ItemBinder<T> binder;

    public BaseRecyclerAdapter(List<T> data, ItemBinder<T> binder) {
        this.data = data;
        this.binder = binder;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(binder.getLayoutId(viewType), parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        binder.bindItem(data.get(position), holder, getItemViewType(position), position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }
}
