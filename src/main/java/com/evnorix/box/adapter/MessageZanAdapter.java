/*
 * Shows "liked me" messages in a RecyclerView, one message_zan row per UserInfoBean.
 * onCreateViewHolder and onBindViewHolder delegate to the public createZanViewHolder and
 * bindZanViewHolder. Binding fills an avatar, the liker's username and a ClickText line built from
 * the game name and id. A row without a game name, or with game id 0, is collapsed through
 * setItemVisible rather than removed, so the item count still equals the list size. Tapping the
 * username opens HisHomePageActivity for that user.
 */
package com.evnorix.box.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.activity.HisHomePageActivity;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.entity.UserInfoBean;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.evnorix.box.widget.ClickText.ClickText;
import com.evnorix.box.widget.RoundImageView;

import java.util.List;

public class MessageZanAdapter extends RecyclerView.Adapter<MessageZanAdapter.ZanViewHolder> {
    private Context context;
    private List<UserInfoBean> beans;

    public MessageZanAdapter(Context context, List<UserInfoBean> beanList) {
        this.context = context;
        this.beans = beanList;
    }

    @Override
    public int getItemCount() {

        // A null list is shown as empty.
        return beans == null ? 0 : beans.size();
    }

    @Override
    public ZanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createZanViewHolder(parent, viewType);
    }

    public ZanViewHolder createZanViewHolder(ViewGroup parent, int viewType) {

        // Inflated with parent's context and attachToRoot false, so the view gets
        // RecyclerView.LayoutParams that setItemVisible later edits.
        return new ZanViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.message_zan, parent, false));
    }

    @Override
    public void onBindViewHolder(ZanViewHolder holder, int position) {

        bindZanViewHolder(holder, position);
    }

    public void bindZanViewHolder(ZanViewHolder holder, int position) {
        final UserInfoBean bean = beans.get(position);
        String name = bean.getName();
        int game_id = bean.getGame_id();
        final String username = bean.getUsername();
        final String userId = bean.getUser_id();
        String cover = bean.getCover();
        // A row needs both a non-null name and a nonzero game id. Each bind sets visibility
        // explicitly, so a recycled row that was collapsed is restored when it shows a valid item.
        if (name != null && game_id != 0) {
            setItemVisible(true, holder.itemView);
        } else {
            setItemVisible(false, holder.itemView);
        }

        // A cover containing "http" is loaded as is. Anything else, null included, is prefixed
        // with ApiConfig.BASE_URL.
        if (cover != null && cover.contains("http")) {
            Glide.with(JApplication.getInstance()).load(cover)
                    .asBitmap()
                    .placeholder(R.mipmap.loading_bg)
                    .error(R.mipmap.loading_bg)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.personIcon);
        } else {
            Glide.with(JApplication.getInstance()).load(ApiConfig.BASE_URL + cover)
                    .asBitmap()
                    .placeholder(R.mipmap.loading_bg)
                    .error(R.mipmap.loading_bg)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.personIcon);
        }

        holder.personNameText.setText(username);
        // name + "" turns a null name into the text "null", though such rows are already collapsed
        // above.
        holder.zanMeText.setLikedMeText(name + "", game_id + "");
        holder.personNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the liker's user id under the key hisId.
                Intent mIntent = new Intent(context, HisHomePageActivity.class);
                mIntent.putExtra("hisId", userId);
                context.startActivity(mIntent);
            }
        });
    }

    /**
     * Showing a row restores wrap-content height and match-parent width. Hiding it sets GONE and
     * shrinks the params to 0 by 0 so it takes no room. The item's params must already be
     * RecyclerView.LayoutParams for the cast, which holds for views inflated with the RecyclerView
     * as parent.
     */
    public void setItemVisible(boolean isVisible, View item) {

        RecyclerView.LayoutParams mParam = (RecyclerView.LayoutParams) item.getLayoutParams();
        if (isVisible) {
            //设置高度
            mParam.height = RecyclerView.LayoutParams.WRAP_CONTENT;
            mParam.width = RecyclerView.LayoutParams.MATCH_PARENT;
            item.setVisibility(View.VISIBLE);
        } else {
            //不可见
            item.setVisibility(View.GONE);
            mParam.height = 0;
            mParam.width = 0;
        }
        // Reapplying the params requests a new layout, so the size change takes effect.
        item.setLayoutParams(mParam);
    }

    /**
     * Holds the row's views, looked up once per holder.
     */
    class ZanViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView personIcon;
        private ClickText zanMeText;
        private TextView personNameText;
        private String currentUserId;

        ZanViewHolder(View itemView) {
            super(itemView);
            zanMeText = (ClickText) itemView.findViewById(R.id.zan_me);
            personNameText = (TextView) itemView.findViewById(R.id.person_name);
            personIcon = (RoundImageView) itemView.findViewById(R.id.person_icon);
            // Reads the logged-in user id from the login_data preferences, defaulting to an empty
            // string.
            currentUserId = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", "");
        }
    }
}
