/*
 * Lists UserInfoBean messages. Each message starts collapsed to one line, 60% of the screen wide,
 * next to an expand button. Tapping the button hides it and shows the full text across several
 * lines. Tapping the text then collapses it again and brings the button back. Both listeners work
 * on the holder's views and on the content captured at bind time.
 */
package com.evnorix.box.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.entity.UserInfoBean;

import java.util.List;

public class FollowAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<UserInfoBean> messages;

    public FollowAdapter(Context context, List<UserInfoBean> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return messages == null ? 0 : messages.size();
    }

    class FollowViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText, contentText, expandButton;
        private ImageView avatar;
        private int screenWidth;

        FollowViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.person_icon);
            nameText = (TextView) itemView.findViewById(R.id.person_name);
            contentText = (TextView) itemView.findViewById(R.id.person_message);
            expandButton = (TextView) itemView.findViewById(R.id.follow_button);
            // The width is in pixels and is read once for each holder. On a screen 1080 px wide
            // the collapsed text gets 648 px.
            screenWidth = JApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
        }
    }

    public FollowViewHolder createHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_follow, parent, false);
        return new FollowViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FollowViewHolder) holder, position);
    }

    public void bindHolder(final FollowViewHolder holder, final int position) {
        final String content = messages.get(position).getContents();
        // Every bind restores the collapsed state, because a recycled holder may still be expanded
        // from the row it showed before.
        holder.contentText.setWidth((int) (holder.screenWidth * 0.6));
        holder.contentText.setSingleLine(true);
        holder.contentText.setText(content);
        holder.contentText.setClickable(false);
        holder.expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.expandButton.setVisibility(View.GONE);
                // Raises the maximum width to 4000 ems, so the expanded text is no longer held to
                // the 60% width that setWidth applied.
                holder.contentText.setMaxEms(4000);
                holder.contentText.setSingleLine(false);
                holder.contentText.setText(content);
                holder.contentText.setClickable(true);
            }
        });
        holder.contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 60% width is set again here because expanding replaced the maximum width.
                holder.contentText.setWidth((int) (holder.screenWidth * 0.6));
                holder.expandButton.setVisibility(View.VISIBLE);
                holder.contentText.setSingleLine(true);
                holder.contentText.setText(content);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

}
