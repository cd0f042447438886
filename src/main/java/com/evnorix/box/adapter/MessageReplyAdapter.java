/*
 * Lists reply messages in a RecyclerView, one message_reply row per UserInfoBean in the list given
 * to the constructor. onCreateViewHolder always builds a ReplyViewHolder. onBindViewHolder fills
 * it with the sender's avatar, two shortened names and two ClickText lines, then wires two taps.
 * The detail text opens ReplyDetailActivity with the row's game and comment ids as string extras.
 * The reply area forwards the tap to an OnReplyItemClickListener if one has been set.
 */
package com.evnorix.box.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.activity.ReplyDetailActivity;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.entity.UserInfoBean;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.widget.ClickText.ClickText;

import java.util.List;

public class MessageReplyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Backing list, kept as passed. getItemCount treats null as empty, but onBindViewHolder reads
     * from it directly.
     */
    private List<UserInfoBean> beans;
    /**
     * Set through setOnReplyItemClickListener and may stay null, which the click handler checks.
     */
    private OnReplyItemClickListener listener;
    public MessageReplyAdapter(Context context, List<UserInfoBean> beanList) {
        this.context = context;
        this.beans = beanList;
    }

    @Override
    public int getItemCount() {
        // Logs the whole list on every call, then reports 0 for a null list so RecyclerView shows
        // nothing.
        LogUtils.d("MessageReplyAdapter",String.valueOf(beans));
        return beans == null ? 0 : beans.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // onCreateViewHolder only ever returns ReplyViewHolder, so this check passes for every
        // row.
        if (holder instanceof ReplyViewHolder) {
            final ReplyViewHolder replyHolder = (ReplyViewHolder) holder;
            final UserInfoBean bean = beans.get(position);
            String comment = bean.getContent();
            String reName = bean.getUsername();
            String hisName = bean.getName();
            String hisId = bean.getUser_id();
            // gameId and commentId are final so the detail click listener below can capture them.
            final int gameId = bean.getGame_id();
            final String commentId = bean.getGame_comment_id();
            String path = bean.getPath();

            // A path without "http" is treated as relative and prefixed with ApiConfig.BASE_URL. A
            // null path is prefixed too, giving BASE_URL followed by the text "null".
            if (path == null || !path.contains("http")) {
                path = ApiConfig.BASE_URL + path;
            }
            // Glide is bound to the application instance rather than to the adapter's context.
            // loading_bg is shown while loading and on error.
            Glide.with(JApplication.getInstance()).load(path)
                    .asBitmap()
                    .placeholder(R.mipmap.loading_bg)
                    .error(R.mipmap.loading_bg)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(replyHolder.personIcon);
            SpannableStringBuilder builder;
            // Names of 8 or more characters are cut to their first 7 plus "...", so "abcdefghij"
            // becomes "abcdefg...". Shorter names pass unchanged. Both names must be non-null
            // because length() is called on them.
            if (reName.length() >= 8) {
                String substring = reName.substring(0, 7);
                builder = new SpannableStringBuilder(substring);
                builder.append("...");
                reName = builder.toString();
            }
            // Same truncation for the other name, done separately so each is shortened on its own
            // length.
            if (hisName.length() >= 8) {
                String substring = hisName.substring(0, 7);
                builder = new SpannableStringBuilder(substring);
                builder.append("...");
                hisName = builder.toString();
            }

            // The comment line gets the shortened sender name, the text and hisId. The reply line
            // gets both shortened names, hisId and the game id as a string.
            replyHolder.commentText.setAtMentionText(reName, comment, hisId);
            replyHolder.replyText.setReplyToMeText(reName, hisName, hisId, gameId + "");
            // A new listener is attached on each bind, replacing the one left by the row's
            // previous item.
            replyHolder.detailText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ReplyDetailActivity.class);
                    LogUtils.d("MessageReplyAdapter", gameId + "+++++" + commentId);
                    // Both extras are strings; the int game id is turned into text with + "".
                    intent.putExtra("game_id", gameId + "");
                    intent.putExtra("comment_id", commentId);
                    context.startActivity(intent);
                }
            });
            replyHolder.replyOtherLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional; without one, taps on the reply area do nothing. The
                    // position comes from replyHolder.getAdapterPosition() at click time, not from
                    // the bind call.
                    if (listener != null) {
                        listener.onItemClick(v, replyHolder.getAdapterPosition(), bean);
                    }
                }
            });
        }
    }

    /**
     * May be called before or after rows are bound, because the click handler reads the field at
     * tap time.
     */
    public void setOnReplyItemClickListener(OnReplyItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored. The row is inflated without attaching to parent so RecyclerView can
        // add it itself.
        return new ReplyViewHolder(LayoutInflater.from(context).inflate(R.layout.message_reply
                , parent, false));
    }

    /**
     * Looks up the row's views once so each bind can reuse them without repeated findViewById.
     */
    private class ReplyViewHolder extends RecyclerView.ViewHolder {

        private ClickText commentText;
        private ClickText replyText;
        private LinearLayout replyOtherLayout;
        private TextView detailText;
        private ImageView personIcon;

        ReplyViewHolder(View itemView) {
            super(itemView);
            commentText = (ClickText) itemView.findViewById(R.id.message_comment);
            replyText = (ClickText) itemView.findViewById(R.id.message_reply);
            replyOtherLayout = (LinearLayout) itemView.findViewById(R.id.message_reply_other);
            detailText = (TextView) itemView.findViewById(R.id.comment_detail);
            personIcon = (ImageView) itemView.findViewById(R.id.message_person_icon);

        }
    }

    /**
     * Receives the tapped view, the holder's adapter position at tap time, and the bean captured
     * when the row was bound.
     */
    public interface OnReplyItemClickListener {
        void onItemClick(View v, int position, UserInfoBean bean);
    }
}
