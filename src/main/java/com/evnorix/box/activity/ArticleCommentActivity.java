/*
 * Lets the user write a comment on one article and post it to the server. initData reads the
 * article id and icon URL from the launching Intent and shows the icon. Tapping the release button
 * cleans the typed text and passes it to sendComment, and that request's success callback closes
 * the screen. articleId is only set in initData, so initData must run before a click can send a
 * usable request.
 */
package com.evnorix.box.activity;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.bumptech.glide.Glide;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.utils.EmojiUtils;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.evnorix.box.utils.ToastUtils;
import com.evnorix.box.widget.RoundImageView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class ArticleCommentActivity extends BaseActivity {
    private String logTag = ArticleCommentActivity.class.getSimpleName();

    private RoundImageView articleIcon;
    private EditText commentInput;
    private TextView releaseButton;
    private RelativeLayout toolbarBack;
    private String articleIconUrl;
    /**
     * Both come from Intent extras in initData; articleId is sent as the article_id request
     * parameter.
     */
    private String articleId;

    /**
     * 网络请求，发送评论
     * @param content 评论内容
     */
    private void sendComment(String content) {
        // The request combines the logged-in user's stored id and token with articleId and the
        // already cleaned comment text.
        Map<String, String> map = new HashMap<>();
        map.put("id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
        map.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
        map.put("article_id", articleId);
        map.put("content", content);
        LogUtils.d(logTag, "requestSendComment==map==" + map);
        OkHttpUtils.post()
                .url("https://api.sample.example/Public/app/index.php?service=Article.Article_comment").params(map).build()
                .execute(new StringCallback() {
            @Override
            public void onResponse(String response, int i) {
                LogUtils.d(logTag, "requestSendComment=onResponse=" + response);
                BaseEntity baseEntity = new BaseEntity(response);
                // Two levels of status: ret says whether the request itself succeeded, code
                // whether the server accepted the comment, and each failure shows a different
                // message field.
                if (baseEntity.getRet() == BaseEntity.RET_SUCCESS) { // 网络请求成功
                    if (baseEntity.getCode() == BaseEntity.CODE_SUCCESS) {
                        // Closing the screen is the only feedback on success; nothing is refreshed
                        // here.
                        finish();
                    } else { // 发送失败
                        ToastUtils.showToastText(baseEntity.getSubMsg());
                    }
                } else { // 网络请求失败
                    ToastUtils.showToastText(baseEntity.getMsg());
                }
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                LogUtils.d(logTag, "requestSendComment=onError=" + e.getMessage());
                // Transport failures show a fixed string resource rather than any server message.
                ToastUtils.showToastResource(R.string.down_error_message);
            }
        });
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_article_comment);
    }

    @Override
    protected void initViews() {
        toolbarBack = findView(R.id.rl_toolbar_back);
        releaseButton = findView(R.id.tv_toolbar_release);
        // The shared toolbar's release button is hidden by default in other screens' use, and is
        // shown here to act as the submit button.
        releaseButton.setVisibility(View.VISIBLE);
        ((TextView) findView(R.id.tv_toolbar_name)).setText("文章评论");
        articleIcon = findView(R.id.activity_article_comment_riv_article_icon);
        commentInput = findView(R.id.activity_article_comment_et_article_comment);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        articleId = intent.getStringExtra("articleId");
        articleIconUrl = intent.getStringExtra("articleIconUrl");

        // 加载文章icon
        Glide.with(this).load(articleIconUrl).asBitmap().error(R.mipmap.loading_bg).
                placeholder(R.mipmap.loading_bg).into(articleIcon);
    }

    @Override
    protected void initListeners() {
        // The activity itself is the listener; onClick tells the two views apart by id.
        toolbarBack.setOnClickListener(this);
        releaseButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_toolbar_back:
                finish();
                break;
            case R.id.tv_toolbar_release:
                // Cleaning order: trim, then strip HTML markup, then drop emoji. For example "
                // <b>hi</b> " becomes "hi", while input made only of emoji and spaces ends up
                // empty and is rejected below without a request.
                String content = commentInput.getText().toString().trim();
                content = Html.fromHtml(content).toString(); // 去除HTML标记
                content = EmojiUtils.filterEmoji(content);
                if (content.equals("")) { // -- 不可以提交只有表情或者空白的内容
                    ToastUtils.showToastText("请输入无表情的评价内容");
                    return;
                }
                // Only the cleaned text is sent, never the raw input.
                sendComment(content);
                break;
            default:
                break;
        }
    }
}
