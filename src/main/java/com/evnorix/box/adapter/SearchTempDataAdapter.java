/*
 * Lists matching game names as plain text rows with one hidden footer after them, and reports taps
 * to a listener. A tap passes the row's name TextView and its bound position to onItemClick.
 * Binding the footer instead passes the footer holder with the constant 9 to onHolderClick.
 */
package com.evnorix.box.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnorix.box.R;
import com.evnorix.box.entity.SearchResultEntity;
import com.evnorix.box.callback.RecyclerClickListener;
import com.evnorix.box.utils.LogUtils;

import java.util.List;

public class SearchTempDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<SearchResultEntity> items;
    private RecyclerClickListener itemClickListener;
    private String TAG = "SearchTempDataAdapter";
    private int TYPE_ITEM = 1; //普通布局
    private int TYPE_FOOTER = 2; //脚布局

    public SearchTempDataAdapter(Context context, List<SearchResultEntity> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public int getItemCount() {
        // One extra position for the footer, so even an empty list yields one row.
        return items.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Only name rows are bound here; the footer is a bare anonymous holder.
        if (holder instanceof SearchTempViewHolder) {
            LogUtils.debug(TAG, "onBindViewHolder==" + items.get(position));
            ((SearchTempViewHolder) holder).nameText.setText(items.get(position).getName());
            ((SearchTempViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name view is looked up again from the clicked row so the listener gets
                    // the view showing the name. The position is the one captured at bind time.
                    TextView text = (TextView) v.findViewById(R.id.adapter_search_temp_data_tv_game_name);
                    if (null != itemClickListener) {
                        itemClickListener.onItemClick(text, position);
                    }
                }
            });
        } else {
            if (null != itemClickListener)
                itemClickListener.onHolderClick(holder, 9);
        }
    }

    public void setItemClickListener(RecyclerClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is the position equal to the list size; every earlier position is a name row.
        return position == items.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        if (TYPE_ITEM == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_search_temp_data_item, viewGroup, false);
            holder = new SearchTempViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.recyclerview_refresh_footer, viewGroup, false);
            // 脚布局默认隐藏
            view.setVisibility(View.GONE);
            holder = new RecyclerView.ViewHolder(view) {
            };
        }

        return holder;
    }

    private class SearchTempViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;

        public SearchTempViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.adapter_search_temp_data_tv_game_name);
        }
    }
}
