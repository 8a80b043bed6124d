/*
 * Base list adapter that holds the data list, context, inflater, text scaler and a selected
 * position, and supplies count, item, list-changing helpers and toast helpers for subclasses.
 * Every change method calls notifyDataSetChanged so the list view redraws.
 */
package net.lorbetro.h5box.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseDataAdapter<T> extends BaseAdapter {

    protected List<T> data;

    protected Context context;

    protected LayoutInflater inflater;

    protected net.lorbetro.h5box.util.ScreenAdapter fontHelper;

    /**
     * -1 means nothing is selected; subclasses may start it at another value.
     */
    protected int selectedPosition;

    public BaseDataAdapter(List<T> data, Context context) {
        this.data = data;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.fontHelper = new net.lorbetro.h5box.util.ScreenAdapter(context);
        this.selectedPosition = -1;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but the add, insert and append methods below need a
        // non-null list.
        return data != null ? data.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public T getItem(int position) {
        // Returns null instead of throwing for a null list or an out-of-range position.
        return data != null && position >= 0 && position < data.size() ? data
                .get(position) : null;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list itself, so the add methods below change that list.
     */
    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        data.add(item);
        notifyDataSetChanged();
    }

    public void insertItem(T item, int index) {
        // Indexes outside 0..size add at the end. With 3 items, index 3 and index 5 both put the
        // item last.
        if (index >= 0 && index <= data.size()) {
            data.add(index, item);
        } else {
            data.add(item);
        }
        notifyDataSetChanged();
    }

    public void appendItems(List<T> items) {
        data.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Shows a toast only when the context is one of the two base activity types; for any other
     * context it does nothing.
     */
    public void showMessage(String msg) {
        if (context instanceof net.lorbetro.h5box.activity.BaseActivity) {
            net.lorbetro.h5box.activity.BaseActivity activity = (net.lorbetro.h5box.activity.BaseActivity) context;
            activity.showToast(msg);
        } else if (context instanceof net.lorbetro.h5box.activity.BaseFragmentActivity) {
            net.lorbetro.h5box.activity.BaseFragmentActivity activity = (net.lorbetro.h5box.activity.BaseFragmentActivity) context;
            activity.showToast(msg);
        }
    }

    public void showMessageById(int msgStringId) {
        if (context instanceof net.lorbetro.h5box.activity.BaseActivity) {
            net.lorbetro.h5box.activity.BaseActivity activity = (net.lorbetro.h5box.activity.BaseActivity) context;
            activity.showToastRes(msgStringId);
        } else if (context instanceof net.lorbetro.h5box.activity.BaseFragmentActivity) {
            net.lorbetro.h5box.activity.BaseFragmentActivity activity = (net.lorbetro.h5box.activity.BaseFragmentActivity) context;
            activity.showToastRes(msgStringId);
        }
    }
}
