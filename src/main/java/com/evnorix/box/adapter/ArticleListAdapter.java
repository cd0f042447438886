/*
 * Shows a list of articles, one row type, each with title, comment count, release time formatted
 * from epoch seconds and an icon loaded by Glide. Tapping a row opens ArticleDetailsActivity with
 * the article id and the resolved icon URL. The list is held by reference and read at bind time.
 */
package com.evnorix.box.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evnorix.box.R;
import com.evnorix.box.activity.ArticleDetailsActivity;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.entity.ArticleListEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 文章列表适配器
 */

public class ArticleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ArticleListEntity> articles;
    private final Context context;
    /**
     * A single formatter shared by all rows, using the device's default locale and time zone; rows
     * are bound on the main thread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Keeps the caller's list by reference; changes need the usual notify calls to show.
     */
    public ArticleListAdapter(Context context, List<ArticleListEntity> dataList) {
        this.context = context;
        this.articles = dataList;
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ArticleViewHolder articleViewHolder = (ArticleViewHolder) holder;
        final ArticleListEntity article = articles.get(position);
        articleViewHolder.titleText.setText(article.getArticleTitle());
        articleViewHolder.commentCountText.setText(article.getArticleCommendCount());
        // The release time is in seconds; the long literal keeps the multiplication in long
        // arithmetic, e.g. 1500000000 becomes 1500000000000 milliseconds.
        articleViewHolder.releaseTimeText.setText(dateFormat.format(new Date(article.getArticleReleaseTime() * 1000L)));
        final String articleIconUrl;
        // A URL containing "http" anywhere is used as-is; otherwise it is treated as a path under
        // ApiConfig.IMAGE_BASE_URL.
        if (article.getArticleIconUrl().contains("http")) {
            articleIconUrl = article.getArticleIconUrl();
        } else {
            articleIconUrl = ApiConfig.IMAGE_BASE_URL + article.getArticleIconUrl();
        }
        Glide.with(context).load(articleIconUrl).asBitmap().error(R.mipmap.loading_bg).placeholder(R.mipmap.loading_bg).into(articleViewHolder.iconView);
        // Set on every bind so a recycled row captures its current article and icon URL.
        holder.itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ArticleDetailsActivity.class);
                intent.putExtra("articleId", article.getArticleId());
                intent.putExtra("articleIconUrl", articleIconUrl);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.adapter_articles_item, parent, false);
        return new ArticleViewHolder(view);
    }

    /**
     * Caches the row's views once per inflation.
     */
    private class ArticleViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final TextView titleText;
        private final TextView releaseTimeText;
        private final TextView commentCountText;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.adapter_articles_item_iv_article_icon);
            titleText = (TextView) itemView.findViewById(R.id.adapter_articles_item_tv_article_title);
            releaseTimeText = (TextView) itemView.findViewById(R.id.adapter_articles_item_tv_article_release_time);
            commentCountText = (TextView) itemView.findViewById(R.id.adapter_articles_item_tv_article_comment_count);
        }
    }
}
