/*
 * Click callbacks for RecyclerView items, reporting either the clicked ViewHolder or the clicked
 * View, each with its position.
 */
package com.evnorix.box.callback;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * recyclerview holder的点击事件
 * */

public interface RecyclerClickListener {

    void onHolderClick(RecyclerView.ViewHolder holder, int position);

    void onItemClick(View view, int position);

}
