/*
 * Shows a reply thread as rows of colored text. getItemViewType maps type "0" to a comment row and
 * any other type to a reply row, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder then calls the bind method that fits the holder's class. Each bind builds a
 * SpannableStringBuilder whose parts alternate between the 666666 and 999999 colors.
 */
package com.evnorix.box.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnorix.box.R;
import com.evnorix.box.entity.ReplyTalkingBean;

import java.util.List;

public class ReplyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Read by reference. Each bean needs a non-null username and content, and reply rows also need
     * a non-null reply user name, because their lengths set the span offsets.
     */
    private List<ReplyTalkingBean> replyList;

    public ReplyAdapter(Context context, List<ReplyTalkingBean> replyList) {
        this.context = context;
        this.replyList = replyList;
    }

    @Override
    public int getItemCount() {
        return replyList.size();
    }

    private class CommentViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;

        public CommentViewHolder(View view) {
            super(view);

            tvName = (TextView) view.findViewById(R.id.tv_ra_name);
        }
    }

    private class ReplyViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;

        public ReplyViewHolder(View view) {
            super(view);

            tvName = (TextView) view.findViewById(R.id.tv_ra_name1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type "0" maps to 1, the comment layout; anything else, such as "1", maps to 2, the reply
        // layout.
        return replyList.get(position).getType().equals("0") ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This returns null for any view type other than 1 or 2, but getItemViewType only ever
        // produces those two.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_reply_detail1, parent, false);
            viewHolder = new CommentViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_reply_detail2, parent, false);
            viewHolder = new ReplyViewHolder(view);
        }

        return viewHolder;
    }

    private void bindCommentItem(int position, CommentViewHolder viewHolder) {

        SpannableStringBuilder builder = new SpannableStringBuilder(replyList.get(position).getUsername() + ":" + replyList.get(position).getContent());
        ForegroundColorSpan stringSpanBlack = new ForegroundColorSpan(context.getResources().getColor(R.color.color_666666));
        ForegroundColorSpan stringSpanGray = new ForegroundColorSpan(context.getResources().getColor(R.color.color_999999));
        // Adding 1 puts the colon in the first colored run. For username "ab" and content "hi" the
        // text is "ab:hi" and len is 3, so 0 to 3 covers "ab:" and 3 to 5 covers "hi".
        int len = replyList.get(position).getUsername().length() + 1;
        int len1 = replyList.get(position).getContent().length();
        builder.setSpan(stringSpanBlack, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(stringSpanGray, len, len + len1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        viewHolder.tvName.setText(builder);
    }

    private void bindReplyItem(int position, ReplyViewHolder viewHolder) {

        SpannableStringBuilder builder = new SpannableStringBuilder(replyList.get(position).getUsername() + "回复" + replyList.get(position).getReplyusername() + ":" + replyList.get(position).getContent());
        ForegroundColorSpan stringSpanBlack = new ForegroundColorSpan(context.getResources().getColor(R.color.color_666666));
        ForegroundColorSpan stringSpanGray = new ForegroundColorSpan(context.getResources().getColor(R.color.color_999999));
        // A span object can sit at only one place in a Spannable, and setting it again moves it,
        // so the second pair of runs needs its own instances.
        ForegroundColorSpan stringSpanBlack1 = new ForegroundColorSpan(context.getResources().getColor(R.color.color_666666));
        ForegroundColorSpan stringSpanGray1 = new ForegroundColorSpan(context.getResources().getColor(R.color.color_999999));
        int len = replyList.get(position).getUsername().length();
        // The 2 is the length of 回复, which takes the 999999 color.
        int len1 = len + 2;
        // The +1 takes the colon into the third run. For "ab回复cd:hi" this gives len 2, len1 4,
        // len2 7 and len3 9, which is the full text length.
        int len2 = len1 + replyList.get(position).getReplyusername().length() + 1;
        int len3 = len2 + replyList.get(position).getContent().length();
        builder.setSpan(stringSpanBlack, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(stringSpanGray, len, len1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(stringSpanBlack1, len1, len2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(stringSpanGray1, len2, len3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        viewHolder.tvName.setText(builder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Every holder is exactly one of the two classes, so at most one bind method runs.
        if (holder instanceof CommentViewHolder)
            bindCommentItem(position, ((CommentViewHolder) holder));
        if (holder instanceof ReplyViewHolder)
            bindReplyItem(position, ((ReplyViewHolder) holder));
    }
}
