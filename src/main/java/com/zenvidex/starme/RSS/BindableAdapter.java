/*
 * Gives subclasses list-adapter plumbing over a list the caller owns. getView inflates a row only
 * when no recycled row is offered, and binds the item every time.
 */
package com.zenvidex.starme.RSS;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

// A list adapter that makes a row once (newView) and fills it for each item (bindView).
public abstract class BindableAdapter<T> extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final List<T> mItems;

    public BindableAdapter(Context context, List<T> items) {
        mInflater = LayoutInflater.from(context);
        // The list is kept by reference, so changes to it show after notifyDataSetChanged.
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        View view = convertView;
        if (view == null) {
            view = newView(mInflater, position, container);
        }
        // Recycled rows still hold an earlier item's values, so bindView must set every field.
        bindView(getItem(position), position, view);
        return view;
    }

    public abstract View newView(LayoutInflater inflater, int position, ViewGroup container);

    public abstract void bindView(T item, int position, View view);
}
