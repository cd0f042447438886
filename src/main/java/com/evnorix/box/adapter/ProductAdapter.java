/*
 * Shows two fixed monthly-card products, each with a title, a price and a background image set by
 * position. Clicks are forwarded to an optional ViewPositionListener with the row's layout
 * position.
 */
package com.evnorix.box.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnorix.box.R;
import com.evnorix.box.callback.ViewPositionListener;

/**
 * 月卡产品
 */
public class ProductAdapter extends RecyclerView.Adapter {

    private Context context;
    private ViewPositionListener listener;

    public ProductAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Always two rows, matching the two positions bindHolder fills.
        return 2;
    }

    public ProductHolder inflateHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_products_detail, parent, false);
        return new ProductHolder(inflate);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ProductHolder) holder, position);

    }

    /**
     * Position 0 is the one-month card and position 1 the three-month card; any other position
     * would leave the row as inflated.
     */
    public void bindHolder(ProductHolder holder, int position) {
        if (position == 0) {
            holder.titleView.setText("QQ会员一个月");
            holder.priceView.setText("5000玩币");
            holder.imageView.setBackgroundResource(R.mipmap.one_month_qqvip_bg);
        } else if (position == 1) {
            holder.titleView.setText("QQ会员三个月");
            holder.priceView.setText("10000玩币");
            holder.imageView.setBackgroundResource(R.mipmap.three_month_qqvip_bg);
        }
    }

    /**
     * May be called before or after rows exist, since the click handler reads the field at click
     * time.
     */
    public void setListener(ViewPositionListener listener) {
        this.listener = listener;
    }

    public class ProductHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView priceView;
        private TextView titleView;


        public ProductHolder(final View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_pa_product);
            priceView = (TextView) itemView.findViewById(R.id.tv_pa_wanbi);
            titleView = (TextView) itemView.findViewById(R.id.tv_pa_tittle);

            // Set once per holder rather than on every bind; getLayoutPosition is evaluated at
            // click time, so a recycled holder reports its current position, and clicks are
            // dropped while no listener is set.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewClick(itemView, getLayoutPosition());
                    }
                }
            });
        }
    }
}
