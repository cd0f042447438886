/*
 * Shows a topic's games as a header row with a title, then game rows, then a hidden footer row.
 * getItemCount adds one to the list size, and getItemViewType maps position 0 to the header,
 * positions below games.size() to game rows and the rest to the footer. A game row at position p
 * binds games.get(p): with 5 games there are 6 rows, position 0 is the header, positions 1–4 show
 * games 1–4 and position 5 is the footer. Binding the footer is what signals the listener, and
 * tapping a game row opens its detail screen.
 */
package com.evnorix.box.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evnorix.box.R;
import com.evnorix.box.activity.ApkDetailAcitivty;
import com.evnorix.box.callback.RecyclerClickListener;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.entity.TopicGameEntity;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.widget.RoundImageView;

import java.util.List;

/**
 * 专题榜列表
 */
public class TopGamesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private List<TopicGameEntity> games;
    private RecyclerClickListener listener;
    private final int TYPE_TOP = 1;
    private final int TYPE_GAME = 2;
    private final int TYPE_FOOTER = 3;
    /**
     * Only stored here; setHeaderText does not refresh an already bound header, so it should be
     * set before the header binds or followed by a notify call.
     */
    private String headerText;
    private String tag = "TopGamesAdapter";

    public TopGamesAdapter(Context context, List<TopicGameEntity> games) {
        this.context = context;
        this.games = games;
    }

    @Override
    public int getItemCount() {
        // The extra row is counted against the list size, as the position mapping in
        // getItemViewType describes.
        return games.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TopViewHolder) {
            TopViewHolder topViewHolder = (TopViewHolder) holder;
            topViewHolder.titleText.setText(headerText + "");
        } else if (holder instanceof GameViewHolder && position != 0 && position < games.size()) {
            bindGameItem((GameViewHolder) holder, position);
        } else {
            // Each bind of the footer row, for example when it is laid out on scrolling to the
            // end, calls the listener with the fixed value 10.
            if (listener != null) {
                listener.onHolderClick(holder, 10);
            }
        }
    }

    /*设置监听*/
    public void setListener(RecyclerClickListener listener) {
        this.listener = listener;
    }

    /*设置头标题*/
    public void setHeaderText(String text) {
        this.headerText = text;
    }

    /*条目类型*/
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_TOP;
        } else {
            if (position < games.size()) {
                return TYPE_GAME;
            } else {
                return TYPE_FOOTER;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_TOP) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_topic_top_layout_item, parent, false);
            holder = new TopViewHolder(view);
        } else if (viewType == TYPE_GAME) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_topic_games_item, parent, false);
            holder = new GameViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.recyclerview_refresh_footer, parent, false);
            // The footer starts hidden and nothing here makes it visible.
            view.setVisibility(View.GONE);
            // ViewHolder is abstract, so an empty anonymous subclass stands in for the footer
            // holder.
            holder = new RecyclerView.ViewHolder(view) {
            };
        }
        return holder;
    }

    /*绑定普通游戏item*/
    private void bindGameItem(GameViewHolder holder, final int position) {
        final TopicGameEntity game = games.get(position);
        holder.name.setText(game.getGameName() + "");
        holder.descText.setText(game.getGameDescribe() + "");
        LogUtils.log(tag, "bindNormalItem=getGameDescribe="+game.getGameDescribe());
        // A score of zero or below hides the stars and shows "评分过少"; otherwise 4.5, say, shows
        // four and a half stars and the text "4.5".
        if (game.getGameScore() <= 0) {
            holder.ratingBar.setVisibility(View.GONE);
            holder.scoreText.setText("评分过少");
        } else {
            holder.ratingBar.setVisibility(View.VISIBLE);
            holder.ratingBar.setRating(game.getGameScore());
            holder.scoreText.setText(game.getGameScore() + "");
        }
        /*加载图标*/
        String iconUrl;
        // Icon paths without "http" are prefixed with BASE_URL, so "/icon/g.png" loads BASE_URL +
        // "/icon/g.png"; the banner below applies the same rule.
        if (!game.getGameIconUrl().contains("http")) {
            iconUrl = ApiConfig.BASE_URL + game.getGameIconUrl();
        } else {
            iconUrl = game.getGameIconUrl();
        }
        Glide.with(context)
                .load(iconUrl)
                .asBitmap()
                .error(R.mipmap.loading_vertical_bg)
                .placeholder(R.mipmap.loading_vertical_bg)
                .into(holder.icon);
        /*加载海报*/
        String bannerUrl;
        if (game.getGameBannerUrl().contains("http")) {
            bannerUrl = game.getGameBannerUrl();
        } else {
            bannerUrl = ApiConfig.BASE_URL + game.getGameBannerUrl();
        }
        Glide.with(context)
                .load(bannerUrl)
                .asBitmap()
                .error(R.mipmap.loading_main_bg)
                .placeholder(R.mipmap.loading_main_bg)
                .into(holder.banner);
        /*详情处理*/
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap listener is replaced on every bind, so a recycled row always opens the
                // game it currently shows.
                Intent intent = new Intent(context, ApkDetailAcitivty.class);
                intent.putExtra("game_id", game.getGameId());
                context.startActivity(intent);
            }
        });
    }

    private class TopViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;

        public TopViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.adapter_topic_top_layout_item_tv_top_descript);
        }
    }

    /*游戏ViewHolder*/
    private class GameViewHolder extends RecyclerView.ViewHolder {
        private final RoundImageView icon;
        private final TextView name;
        private final RatingBar ratingBar;
        private final TextView scoreText;
        private final ImageView banner;
        private final TextView descText;

        public GameViewHolder(View itemView) {
            super(itemView);
            icon = (RoundImageView) itemView.findViewById(R.id.adapter_topic_games_item_riv_game_icon);
            name = (TextView) itemView.findViewById(R.id.adapter_topic_games_item_tv_game_name);
            ratingBar = (RatingBar) itemView.findViewById(R.id.adapter_topic_games_item_rb_game_score);
            scoreText = (TextView) itemView.findViewById(R.id.adapter_topic_games_item_tv_game_score);
            banner = (ImageView) itemView.findViewById(R.id.adapter_topic_games_item_iv_banner);
            descText = (TextView) itemView.findViewById(R.id.adapter_topic_games_item_tv_game_descript);
        }
    }
}
