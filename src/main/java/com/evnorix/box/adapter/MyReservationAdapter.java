/*
 * Lists a user's game reservations with cover, star rating, up to two tags and name, and lets the
 * list's owner cancel or redo a reservation. The adapter holds the id of the user whose
 * reservations are shown; bindHolder compares it with the logged-in id from the login_data
 * preferences and only shows the reservation button when they match. A button click posts an
 * action chosen from the button's current label and, when both ret and data.code report success,
 * flips the label. Tapping the row opens ApkDetailAcitivty for the game, and setUserId changes
 * whose list this is, taking effect on the next bind.
 */
package com.evnorix.box.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.activity.ApkDetailAcitivty;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.entity.UserGameInfoBean;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的预约（所有）适配器
 */
public class MyReservationAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<UserGameInfoBean> reservations;
    /**
     * One map for all rows; each click rewrites id, token, game_id and action before the request
     * is built.
     */
    private Map<String, String> requestParams = new HashMap<>();
    /**
     * Owner of the displayed reservations; bindHolder calls equals on it, so it must be non-null
     * before any row is bound.
     */
    private String userId;

    public MyReservationAdapter(Context context, List<UserGameInfoBean> reservations, String userId) {
        this.context = context;
        this.reservations = reservations;
        this.userId = userId;
    }


    @Override
    public int getItemCount() {
        return reservations == null ? 0 : reservations.size();
    }


    /**
     * Ignores viewType and always inflates the reservation row layout.
     */
    public ReservationHolder inflateHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_mine_myreservation, parent, false);
        return new ReservationHolder(inflate);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateHolder is the only holder factory here.
        bindHolder((ReservationHolder) holder, position);

    }


    public class ReservationHolder extends RecyclerView.ViewHolder {
        private RoundImageView coverImage;
        private TextView tagOneView;
        private TextView tagTwoView;
        private TextView nameView; //游戏名字
        private TextView starsTextView;//评分数
        private Button orderButton;
        private StarBar starBar;


        public ReservationHolder(View view) {
            super(view);
            coverImage = (RoundImageView) view.findViewById(R.id.riv_mmra_imgPhoto);
            tagOneView = (TextView) view.findViewById(R.id.tv_mmra_tag1);
            tagTwoView = (TextView) view.findViewById(R.id.tv_mmra_tag2);
            nameView = (TextView) view.findViewById(R.id.tv_mmra_name);
            starsTextView = (TextView) view.findViewById(R.id.stars_text);
            orderButton = (Button) view.findViewById(R.id.btn_mmra_order);
            starBar = (StarBar) view.findViewById(R.id.starBar);

        }
    }

    /**
     * Rebinds every view of a recycled row and replaces its listeners so they capture the game at
     * this position.
     */
    public void bindHolder(final ReservationHolder holder, int position) {

        final UserGameInfoBean game = reservations.get(position);

        // Unlike the user lists, the cover is always treated as a path relative to
        // ApiConfig.IMAGE_BASE_URL.
        Glide.with(JApplication.getInstance())
                .load(ApiConfig.IMAGE_BASE_URL + game.getGame_cover())
                .asBitmap()
                .error(R.mipmap.loading_bg)
                .placeholder(R.mipmap.loading_bg)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.coverImage);

        // The star bar gets half the score, e.g. a score of 8 marks 4 stars while the text shows
        // the raw 8; zero or negative scores show no stars and the text "0.0".
        if (game.getStars() > 0) {
            holder.starBar.setStarMark(game.getStars() / 2);
            holder.starsTextView.setText(game.getStars() + "");
        } else {
            holder.starBar.setStarMark(0);
            holder.starsTextView.setText("0.0");
        }

        holder.nameView.setText(game.getGame_name());
        String tags = game.getTags();
        // Tags are comma separated: "rpg,action" fills both views, "rpg" fills only the first and
        // hides the second, and "a,b,c" shows just a and b. A null or empty value hides both.
        if (tags != null && !tags.equals("")) {
            String[] split = tags.split(",");

            holder.tagOneView.setVisibility(View.VISIBLE);
            if (split.length > 1) {
                holder.tagTwoView.setVisibility(View.VISIBLE);
                holder.tagOneView.setText(split[0]);
                holder.tagTwoView.setText(split[1]);
            } else {
                holder.tagOneView.setText(tags);
                holder.tagTwoView.setVisibility(View.INVISIBLE);
            }

        } else {
            holder.tagTwoView.setVisibility(View.INVISIBLE);
            holder.tagOneView.setVisibility(View.INVISIBLE);
        }

        // Looked up on every bind, so the button follows the currently logged-in user rather than
        // a value cached in the holder.
        final String currentUserId = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", "");
        // Other users' lists get no button, and their rows keep whatever click listener the button
        // had, which stays unreachable while it is gone.
        if (!userId.equals(currentUserId)) {
            //不要预约按钮，只在我自己的是否有啊
            holder.orderButton.setVisibility(View.GONE);

        } else {
            holder.orderButton.setVisibility(View.VISIBLE);
            // Every bind resets the label to the cancel state, so a row toggled to "reserve" shows
            // cancel again after it is rebound.
            holder.orderButton.setText("取消预约");
            holder.orderButton.setOnClickListener(new View.OnClickListener() {

                // Read once when this listener is created during bind, not at click time.
                private String token = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", "");

                @Override
                public void onClick(View v) {
                    if (userId.equals(currentUserId)) {
                        requestParams.put("id", currentUserId);
                        requestParams.put("token", token);
                        requestParams.put("game_id", game.getGame_id());
                        // The label decides the action: the cancel label sends "cancel", anything
                        // else sends "do"; it is captured so the response handler flips in the
                        // matching direction.
                        final String text = holder.orderButton.getText().toString();
                        if (text.equals("取消预约")) {
                            requestParams.put("action", "cancel");
                        } else {
                            requestParams.put("action", "do");
                        }
                        OkHttpUtils.post()
                                .url("https://api.gamebox.example/Public/app/index.php?service=Game.Game_appointment")
                                .params(requestParams).build().execute(new StringCallback() {
                            @Override
                            public void onResponse(String response, int id) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    int ret = jsonObject.optInt("ret");
                                    String msg = jsonObject.optString("msg");
                                    // Only a successful ret leads to data.code; a successful ret
                                    // with a failing code changes nothing and shows no toast.
                                    if (ret == BaseEntity.RET_SUCCESS) {
                                        // getJSONObject throws when "data" is missing, which lands
                                        // in the catch below with no toast and no label change.
                                        JSONObject dataObject = jsonObject.getJSONObject("data");
                                        int code = dataObject.optInt("code");
                                        if (code == BaseEntity.CODE_SUCCESS) {

                                            if (text.equals("取消预约")) {
                                                holder.orderButton.setText("预约");
                                                ToastUtils.showToastText("取消成功");
                                            } else {
                                                holder.orderButton.setText("取消预约");
                                                ToastUtils.showToastText("预约成功");
                                            }
                                        }

                                    } else {
                                        // A failing ret shows the server's own msg text.
                                        ToastUtils.showToastText(msg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // A failed request shows the cancel-failure text even when the
                                // action sent was "do".
                                ToastUtils.showToastText("取消失败");
                            }
                        });
                    }
                }
            });
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The game's id is passed under the "game_id" extra.
                Intent intent = new Intent(context, ApkDetailAcitivty.class);
                intent.putExtra("game_id", game.getGame_id());
                context.startActivity(intent);

            }
        });
    }

    /**
     * Changes whose list this adapter shows; visible rows keep their old button state until they
     * are rebound.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }


}
