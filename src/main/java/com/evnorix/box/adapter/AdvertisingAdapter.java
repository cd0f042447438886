/*
 * Shows the strings held in a SparseArray as a list of single-TextView rows and reports taps to a
 * ViewPositionListener. Each bind sets the row text and a new click listener, which passes the
 * row's TextView and the position from that bind.
 */
package com.evnorix.box.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnorix.box.R;
import com.evnorix.box.callback.ViewPositionListener;
import com.evnorix.box.utils.LogUtils;

public class AdvertisingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String tag = "AdvertisingAdapter";

    private Context context;
    /**
     * Optional; taps are ignored while it is null.
     */
    private ViewPositionListener itemClickListener;

    /**
     * adData is read with get(position), which is a key lookup, while getItemCount() counts
     * entries. So keys must run from 0 to size minus 1. With keys 0, 1 and 5, getItemCount() gives
     * 3 and position 2 shows the text "null".
     */
    private SparseArray<String> adData;

    public AdvertisingAdapter(Context context, SparseArray<String> adData) {
        this.context = context;
        this.adData = adData;
    }

    @Override
    public int getItemCount() {
        // Counts entries, not the highest key plus one.
        return adData.size();
    }

    private class AdvertisingViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;

        public AdvertisingViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tv_aa_name);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((AdvertisingViewHolder) holder).tvName.setText("" + adData.get(position));

        LogUtils.log(tag, "onBindViewHolder==" + adData.get(position));
        ((AdvertisingViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The TextView is looked up again from the clicked row instead of reading the
                // holder field; both refer to tv_aa_name.
                final TextView tv = (TextView) v.findViewById(R.id.tv_aa_name);
                if (itemClickListener != null) {
                    itemClickListener.onViewClick(tv, position);
                }
            }
        });
    }

    public void setOnItemClickListener(ViewPositionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LogUtils.log(tag, "onCreateViewHolder==" + viewType + "==parent==" + (parent instanceof RecyclerView));
        // The row is inflated against parent to get its layout params but is not attached, because
        // RecyclerView attaches rows itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_advertising_detail, parent, false);
        AdvertisingViewHolder viewHolder = new AdvertisingViewHolder(view);
        return viewHolder;
    }
}
