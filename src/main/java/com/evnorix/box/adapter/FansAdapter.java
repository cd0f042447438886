/*
 * Shows a list of users in a RecyclerView, each row with avatar, name, signature and a follow
 * toggle, and lets the logged-in user follow or unfollow a row's user through a POST request.
 * onCreateViewHolder inflates a FansHolder, which caches its views and the logged-in user id from
 * the login_data preferences. onBindViewHolder casts the holder and hands it to bindHolder, which
 * fills the row and installs two click listeners. A successful toggle updates both the
 * UserInfoBean and the row's label and icon, so a later rebind shows the same state, and tapping
 * elsewhere on the row opens HisHomePageActivity for that user.
 */
package com.evnorix.box.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.activity.HisHomePageActivity;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.entity.UserInfoBean;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.evnorix.box.utils.ToastUtils;
import com.evnorix.box.widget.RoundImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 *  我的粉丝
 */
public class FansAdapter extends RecyclerView.Adapter{

    /**
     * Used both to inflate rows and to start HisHomePageActivity from a row click.
     */
    private Context context;
    /**
     * A null list counts as empty in getItemCount, but bindHolder indexes it directly.
     */
    private List<UserInfoBean> users;
    /**
     * One map is reused by every follow click in every row; each click overwrites the keys id,
     * token, user_id and action before sending, so no value from an earlier click survives.
     */
    private Map<String,String> requestParams = new HashMap<>();

    public FansAdapter(Context context, List<UserInfoBean> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    /**
     * Always inflates the same row layout and ignores viewType, so every row uses one holder type.
     */
    public FansHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mffriendsfans_detail, parent, false);
        return new FansHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates FansHolder instances.
        bindHolder((FansHolder) holder, position);
    }

    public class FansHolder extends RecyclerView.ViewHolder {

        private RoundImageView avatarView;
        private TextView nameView;
        private TextView descView;
        private TextView statusView;
        private ImageView careIcon;
        private RelativeLayout careLayout;

        /**
         * Logged-in user id, read once when the holder is built and defaulting to an empty string;
         * bindHolder compares it with each row's user to hide the follow control on the user's own
         * row.
         */
        private String currentUserId;

        public FansHolder(View view) {
            super(view);
            avatarView =  (RoundImageView) view.findViewById(R.id.ri_mffa_head);
            nameView = (TextView) view.findViewById(R.id.tv_mffa_name);
            descView = (TextView) view.findViewById(R.id.tv_mffa_desc);
            statusView = (TextView) view.findViewById(R.id.tv_mffa_status);
            careIcon = (ImageView) view.findViewById(R.id.cb_mffa_care);
            careLayout = (RelativeLayout) view.findViewById(R.id.rl_mffa_care);
            currentUserId = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", "");
            String token =  (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", "");

        }
    }

    /**
     * Fills one recycled row from users.get(position) and replaces both click listeners, so the
     * anonymous listeners always capture the user bound last, not one from an earlier position.
     */
    public void bindHolder(final FansHolder holder, int position) {
        final UserInfoBean user = users.get(position);

        String icon_url = user.getCover();
        // A cover containing "http" is loaded as given; anything else, including null, is prefixed
        // with ApiConfig.IMAGE_BASE_URL, e.g. "/a.png" becomes IMAGE_BASE_URL + "/a.png". Both
        // branches show loading_bg while loading and on error.
        if(icon_url != null && icon_url.contains("http")){
            Glide.with(JApplication.getInstance())
                    .load(user.getCover())
                    .asBitmap()
                    .error(R.mipmap.loading_bg)
                    .placeholder(R.mipmap.loading_bg)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.avatarView);
        }else {
            Glide.with(JApplication.getInstance())
                    .load(ApiConfig.IMAGE_BASE_URL + user.getCover())
                    .asBitmap()
                    .error(R.mipmap.loading_bg)
                    .placeholder(R.mipmap.loading_bg)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.avatarView);
        }

        // Clearing the text matters because the holder is recycled and would otherwise keep the
        // previous row's signature.
        if (user.getSignature() != null) {
            holder.descView.setText(user.getSignature());
        } else {
            holder.descView.setText("");
        }
        holder.nameView.setText(user.getUsername());

        // Any non-null is_follow counts as followed; the label set here is what the click handler
        // later reads to choose between follow and unfollow.
        if (user.getIs_follow() != null) {
            holder.careIcon.setBackgroundResource(R.mipmap.focus_press);
            holder.statusView.setText("已关注");
        } else {
            holder.careIcon.setBackgroundResource(R.mipmap.focus_);
            holder.statusView.setText("加关注");
        }

        // On the logged-in user's own row the follow control is hidden and the row disabled; the
        // else branch restores both because a recycled holder may carry that state from another
        // row.
        if (holder.currentUserId != null && holder.currentUserId.equals(user.getUser_id())) {
            holder.careLayout.setVisibility(View.GONE);
            holder.itemView.setEnabled(false);
        }else{
            holder.careLayout.setVisibility(View.VISIBLE);
            holder.itemView.setEnabled(true);
        }

        holder.careLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                requestParams.put("id", holder.currentUserId);
                requestParams.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
                requestParams.put("user_id", user.getUser_id());
                // The current state is taken from the label text rather than from the bean, so it
                // reflects any toggle already applied to this row.
                final String text = holder.statusView.getText().toString();

                if (text.equals("已关注")) {
                    requestParams.put("action", "cancel");
                } else {
                    requestParams.put("action", "do");
                }
                OkHttpUtils.post().url("https://api.gamebox.example/Public/app/index.php?service=User.Follow")
                        .params(requestParams).build().execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {

                        // Both ret and code must equal their success constants; otherwise a
                        // failure toast is shown and neither the bean nor the row changes.
                        BaseEntity result = new BaseEntity(response);
                        if (result.getRet() != BaseEntity.RET_SUCCESS || result.getCode() != BaseEntity.CODE_SUCCESS) {
                            ToastUtils.showToastText("失败");
                            return;
                        }
                        // Updating the bean as well as the views keeps the toggle across rebinds,
                        // since bindHolder derives the label from is_follow.
                        user.setIs_follow(text.equals("已关注") ? null : "1");
                        if (text.equals("已关注")) {
                            holder.statusView.setText("加关注");
                            holder.careIcon.setBackgroundResource(R.mipmap.focus_);
                            ToastUtils.showToastText("取消成功");
                        } else {
                            holder.statusView.setText("已关注"); //加入我的关注
                            holder.careIcon.setBackgroundResource(R.mipmap.focus_press);
                            ToastUtils.showToastText("关注成功");
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request leaves both the row and the bean unchanged.
                        ToastUtils.showToastText("失败");
                    }
                });
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The row user's id travels under the "hisId" extra.
                Intent intent = new Intent(context, HisHomePageActivity.class);
                intent.putExtra("hisId", user.getUser_id());
                context.startActivity(intent);

            }
        });
    }
}
