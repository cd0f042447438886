/*
 * Lists a user's collected games in a RecyclerView, one item_mine_mycollection row per
 * UserGameInfoBean. Binding fills the cover, name, star rating and up to two tags, and a row tap
 * opens ApkDetailAcitivty. When userId equals the logged-in id stored in the login_data
 * preferences, a heart icon is shown. Tapping it posts a collect or cancel request through
 * OkHttpUtils. The heart's state is kept as the string tag "true" or "false" on the icon itself,
 * and the icon flips only after a response arrives.
 */
package com.evnorix.box.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.activity.ApkDetailAcitivty;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.entity.UserGameInfoBean;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.evnorix.box.utils.ToastUtils;
import com.evnorix.box.widget.RoundImageView;
import com.evnorix.box.widget.StarBar;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MineCollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<UserGameInfoBean> collections;
    /**
     * User whose collection is shown. Bind compares it with the logged-in id to decide whether the
     * heart is shown and clickable.
     */
    private String userId;
    /**
     * One map shared by every row's click. Each click overwrites all four keys before posting, so
     * no value is carried over from an earlier tap.
     */
    private Map<String, String> params = new HashMap<>();

    public class CollectionViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView coverImage;
        private TextView tagOneText;
        private TextView gameNameText;
        private TextView tagTwoText;
        private TextView starsText;
        private StarBar starBar;
        private ImageView zanIcon;

        public CollectionViewHolder(View itemView) {
            super(itemView);
            coverImage = (RoundImageView) itemView.findViewById(R.id.riv_mmca_imgPhoto);
            tagOneText = (TextView) itemView.findViewById(R.id.tv_mmca_tag1);
            gameNameText = (TextView) itemView.findViewById(R.id.tv_mmca_name);
            tagTwoText = (TextView) itemView.findViewById(R.id.tv_mmca_tag2);
            starsText = (TextView) itemView.findViewById(R.id.stars_text);
            starBar = (StarBar) itemView.findViewById(R.id.starBar);
            zanIcon = (ImageView) itemView.findViewById(R.id.ck_zan_chose);
        }
    }

    public MineCollectionAdapter(Context context, List<UserGameInfoBean> collections, String userId) {
        this.context = context;
        this.collections = collections;
        this.userId = userId;
    }

    @Override
    public int getItemCount() {
        return collections == null ? 0 : collections.size();
    }

    public CollectionViewHolder createCollectionViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_mine_mycollection, parent, false);
        return new CollectionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCollectionViewHolder((CollectionViewHolder) holder, position);
    }

    public void bindCollectionViewHolder(final CollectionViewHolder holder, int position) {

        final UserGameInfoBean bean = collections.get(position);
        // The cover is always treated as relative and prefixed with ApiConfig.BASE_URL.
        Glide.with(JApplication.getInstance()).load(ApiConfig.BASE_URL + bean.getGame_cover())
                .asBitmap()
                .placeholder(R.mipmap.loading_bg)
                .error(R.mipmap.loading_bg)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.coverImage);
        holder.gameNameText.setText(bean.getGame_name());
        // The bar gets half the stars value, while the text shows it unhalved, so 8 gives a bar
        // mark of 4. A value of zero or below shows an empty bar and "0.0".
        if (bean.getStars() > 0) {
            holder.starBar.setStarMark(bean.getStars() / 2);
            holder.starsText.setText(bean.getStars() + "");
        } else {
            holder.starBar.setStarMark(0);
            holder.starsText.setText("0.0");
        }
        String tags = bean.getTags();
        // Tags are a comma-separated string. With two or more, the first two fill both views and
        // the rest are dropped, so "a,b,c" shows a and b. With one, it fills the first view and
        // hides the second. Null or empty hides both. INVISIBLE keeps their space in the row.
        if (tags != null && !tags.equals("")) {
            String[] split = tags.split(",");
            holder.tagOneText.setVisibility(View.VISIBLE);
            if (split.length > 1) {
                holder.tagTwoText.setVisibility(View.VISIBLE);
                holder.tagOneText.setText(split[0]);
                holder.tagTwoText.setText(split[1]);
            } else {
                holder.tagOneText.setText(tags);
                holder.tagTwoText.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.tagTwoText.setVisibility(View.INVISIBLE);
            holder.tagOneText.setVisibility(View.INVISIBLE);
        }
        // Every row starts as collected, with a filled heart and tag "true". This is reset on each
        // bind so a recycled row doesn't keep a previous item's state.
        holder.zanIcon.setImageResource(R.mipmap.love_press);
        holder.zanIcon.setTag("true");
        // Both values default to an empty string when nothing is stored.
        final String loginUserId = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", "");
        final String token = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", "");
        LogUtils.d("MineMyCollectionAdapter", userId + "==haha=" + loginUserId);
        // userId must be non-null here, since equals is called on it.
        if (userId.equals(loginUserId)) {
            LogUtils.d("MineMyCollectionAdapter", userId + "===" + loginUserId);
            holder.zanIcon.setVisibility(View.VISIBLE);
            holder.zanIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // action is chosen from the icon's tag at tap time: "true" sends cancel,
                    // anything else sends do.
                    params.put("game_id", bean.getGame_id());
                    params.put("id", loginUserId);
                    params.put("token", token);
                    if (holder.zanIcon.getTag().equals("true")) {
                        params.put("action", "cancel");
                    } else {
                        params.put("action", "do");
                    }
                    OkHttpUtils.post().url("https://api.service.example/Public/app/index.php?service=Game.Game_collection").params(params).build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // On failure the icon and its tag stay unchanged and only a
                                    // toast is shown.
                                    ToastUtils.showToastText("取消失败");

                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    LogUtils.d("MineMyCollectionAdapter", "==" + response);

                                    // Any call reaching onResponse counts as success, and the body
                                    // is only logged. The icon decides from its current tag again:
                                    // "true" flips to the empty heart with tag "false", otherwise
                                    // back to filled with tag "true".
                                    if (holder.zanIcon.getTag().equals("true")) {
                                        holder.zanIcon.setImageResource(R.mipmap.love);
                                        holder.zanIcon.setTag("false");
                                        ToastUtils.showToastText("取消成功");
                                    } else {
                                        holder.zanIcon.setImageResource(R.mipmap.love_press);
                                        holder.zanIcon.setTag("true");
                                        ToastUtils.showToastText("收藏成功");

                                    }
                                }
                            });
                }
            });
        } else {
            // When viewing another user's collection, the heart is hidden.
            holder.zanIcon.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ApkDetailAcitivty.class);
                intent.putExtra("game_id", bean.getGame_id());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Only rows bound after this call use the new id. The caller must notify the adapter for rows
     * already on screen to change.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is ignored. Every row is a CollectionViewHolder, which onBindViewHolder casts
        // to without checking.
        return createCollectionViewHolder(parent, viewType);
    }
}
