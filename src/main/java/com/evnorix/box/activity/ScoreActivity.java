/*
 * Posts a star rating and a text review for one game to the Game.Game_comment endpoint. The game
 * ID, name, image path and an initial star count come from the launching intent. The user ID and
 * token are read from the "login_data" preferences when the review is sent. The release button
 * turns the input into plain text with emojis removed and requires both text and a non-zero rating
 * before submitting. On success it shows any coin reward, posts two EventBus refresh events and
 * finishes.
 */
package com.evnorix.box.activity;

import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.xlhratingbar_lib.XLHRatingBar;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.entity.RequestSuccessEvent;
import com.evnorix.box.utils.EmojiUtils;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.RoundCornerTransformation;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.evnorix.box.utils.ToastUtils;
import com.evnorix.box.widget.RoundImageView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ScoreActivity extends BaseActivity {
    private XLHRatingBar ratingBar;
    private EditText contentEdit;
    private TextView releaseText;
    private RelativeLayout backLayout;
    private TextView titleText;
    private RoundImageView photo;
    private String gameId;
    private String gameName;
    /**
     * Only the star count passed in from the intent, used to preset the bar. The value sent comes
     * from the bar itself, so changes the user makes are kept.
     */
    private int countSelected;
    private String gamePhotoPath;
    /**
     * Written by onClick just before submitComment is called, which reads it. It therefore always
     * holds the cleaned text, not the raw input.
     */
    private String content = "";
    private String TAG = "ScoreActivity";

    private void submitComment() {
        Map<String, String> params = new HashMap<>();
        params.put("id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
        params.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
        params.put("game_id", gameId);
        params.put("content", content);
        // The rating is read from the bar at send time. For example, three selected stars are sent
        // as "3".
        params.put("star_num", String.valueOf(ratingBar.getCountSelected()));

        // Only the keys are logged so the user token stays out of the log.
        LogUtils.log(TAG, "requestSend=map==" + params.keySet());
        OkHttpUtils
                .post()
                .url("https://api.app.example/Public/app/index.php?service=Game.Game_comment")
                .tag("scoreSend")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int i) {
                        LogUtils.log(TAG, "requestSend=onResponse==" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int ret = jsonObject.optInt("ret");
                            String msg = jsonObject.optString("msg");
                            if (ret == BaseEntity.RET_SUCCESS) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                int code = data.optInt("code");
                                String dataMsg = data.optString("msg");
                                // Only a success code reads "info". Code -1 and every other code
                                // both show data.msg.
                                if (code == BaseEntity.CODE_SUCCESS) {
                                    JSONObject info = data.optJSONObject("info");
                                    // A positive is_add is shown as a custom toast. For example, 5
                                    // becomes "+5" followed by the coin text. Zero or a missing
                                    // value shows nothing.
                                    int isAdd = info.optInt("is_add");
                                    if (isAdd > 0) {
                                        ToastUtils.showCustomToast(ScoreActivity.this, "+" + isAdd + "玩币");
                                    }
                                    // Two events are posted on EventBus, "updateApkTalkFragment"
                                    // and "updatecommentsnum", before the screen finishes.
                                    EventBus.getDefault().post(new RequestSuccessEvent("updateApkTalkFragment"));
                                    EventBus.getDefault().post(new RequestSuccessEvent("updatecommentsnum"));
                                    finish();
                                } else if (code == -1) {
                                    ToastUtils.showToastText(dataMsg);
                                } else {
                                    ToastUtils.showToastText(dataMsg);
                                }
                            } else {
                                ToastUtils.showToastText(msg);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        ToastUtils.showToastResource(R.string.down_error_message);
                        LogUtils.log(TAG, "requestSend=onError==" + e.getMessage());
                    }
                });
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_score);
    }

    @Override
    protected void initViews() {
        backLayout = findView(R.id.rl_toolbar_back);
        releaseText = findView(R.id.tv_toolbar_release);
        ratingBar = findView(R.id.rb_sa_ratingBar);
        contentEdit = findView(R.id.et_sa_content);
        titleText = findView(R.id.tv_toolbar_name);
        photo = findView(R.id.riv_sa_photo);
    }

    @Override
    protected void initData() {
        backLayout.setOnClickListener(this);
        releaseText.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        // Every extra is read from the intent here, so the activity expects to be launched with
        // all four extras.
        countSelected = intent.getExtras().getInt("countSelected");
        gameId = intent.getExtras().getString("game_id");
        gamePhotoPath = intent.getExtras().getString("gamePhotoPath");
        gameName = intent.getExtras().getString("game_name");
        // The star count from the intent is applied to the bar before the screen shows.
        ratingBar.setCountSelected(countSelected);
        titleText.setText(gameName);
        // gamePhotoPath is always appended to BASE_URL, unlike ReportActivity, which accepts full
        // http URLs too.
        Glide
                .with(JApplication.getInstance())
                .load(ApiConfig.BASE_URL + gamePhotoPath)
                .asBitmap()
                .placeholder(R.mipmap.logo_photo_)
                .transform(new RoundCornerTransformation(JApplication.getInstance(), 10))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(photo);
    }

    @Override
    protected void initListeners() {
        releaseText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_toolbar_back:
                finish();
                break;
            case R.id.tv_toolbar_release:
                // Html.fromHtml strips markup before emojis are removed. For example, "<b>ok</b>"
                // becomes "ok".
                Spanned fromHtml = Html.fromHtml(contentEdit.getText().toString().trim());
                content = fromHtml.toString();
                content = EmojiUtils.filterEmoji(content);
                // Input made only of emojis or tags ends up empty and is rejected here.
                if (content.equals("")) {
                    ToastUtils.showToastText("请输入无表情的评价内容");
                    break;
                } else if (ratingBar.getCountSelected() == 0) {
                    ToastUtils.showToastText("请给评价打分");
                    break;
                } else {
                    submitComment();
                }
                break;
        }
    }
}
