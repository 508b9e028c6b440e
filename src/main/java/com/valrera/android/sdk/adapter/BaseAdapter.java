/*
 * Recycler adapter that keeps its own copy of the items, inflates one layout per row and leaves
 * binding to subclasses through bindData with the item and its position.
 */
package com.valrera.android.sdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items, each shown in a view of one layout.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseAdapter.BaseViewHolder> {
    protected final Context context;
    private final int layoutId;
    /**
     * The adapter owns this list; callers' lists are copied into it, never held.
     */
    private final List<T> data = new ArrayList<>();

    public BaseAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * Replaces all items at once; a null list throws from addAll after the old items are already
     * cleared.
     */
    public void setData(List<T> list) {
        data.clear();
        data.addAll(list);
        // A full refresh: every visible row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent still
        // supplies layout params.
        return new BaseViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // position indexes the copied list, so it is valid only between setData calls.
        bindData(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    protected abstract void bindData(BaseViewHolder holder, T item, int position);

    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * findViewById is generic, so an id that names a non-TextView throws ClassCastException
         * where the result is used.
         */
        public TextView getTextView(int id) {
            return itemView.findViewById(id);
        }
    }
}
