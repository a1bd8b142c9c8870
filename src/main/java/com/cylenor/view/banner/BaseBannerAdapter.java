/*
 * Base for banner adapters: it pairs a data list with view creation and binding that subclasses
 * supply.
 */
package com.cylenor.view.banner;

import android.view.View;

import java.util.List;

/**
 * Feeds a VerticalBannerView: makes the item views and fills one with an item's data. The list
 * passed in is used as is, not copied.
 */
public abstract class BaseBannerAdapter<T> {
    private final List<T> mDatas;

    public BaseBannerAdapter(List<T> datas) {
        mDatas = datas;
    }

    public int getCount() {
        // A null list counts as empty, so the banner never asks getItem for anything.
        return mDatas == null ? 0 : mDatas.size();
    }

    public T getItem(int position) {
        return mDatas.get(position);
    }

    /** Makes a new, empty item view. */
    public abstract View getView(VerticalBannerView parent);

    /** Shows data in a view made by getView. */
    public abstract void setItem(View view, T data);
}
