/*
 * Lets the user report an item by choosing one of three fixed reasons and adding optional free
 * text, then posts the report to the Game.Game_report endpoint. Every identifying value, including
 * the user ID, token, object type, object ID, preview image path, name and content, comes from the
 * launching intent's extras. The name, content and image are shown only so the user can see what
 * is being reported. The reason string is replaced whenever the radio group selection changes, and
 * it is read only at submit time. A successful response shows a toast and closes the screen.
 */
package com.evnorix.box.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.utils.RoundCornerTransformation;
import com.evnorix.box.utils.ToastUtils;
import com.evnorix.box.widget.RoundImageView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends BaseActivity {
    private RoundImageView photo;
    private TextView nameText, contentText, titleText;
    private RelativeLayout backLayout;
    private RadioButton reasonOne, reasonTwo, reasonThree;
    private RadioGroup reasonGroup;
    private EditText reasonEdit;
    private Button submitButton;
    /**
     * All of these are copied from the intent extras in initData and are never changed afterwards.
     */
    private String name, content, photoPath, userId, token, obj, objId;
    /**
     * The default matches the text for reasonOne, which initListeners checks at startup. If either
     * is changed, the other must be kept the same.
     */
    private String reason = "暴力、色情、政治敏感等违反法律法规的内容";

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_report);
    }

    @Override
    protected void initViews() {
        titleText = findView(R.id.tv_toolbar_name);
        backLayout = findView(R.id.rl_toolbar_back);
        reasonOne = findView(R.id.tb_ra_one);
        reasonTwo = findView(R.id.tb_ra_two);
        reasonThree = findView(R.id.tb_ra_three);
        reasonGroup = findView(R.id.radioGroup);
        photo = findView(R.id.riv_ra_photo);
        nameText = findView(R.id.tv_ra_name);
        contentText = findView(R.id.tv_ra_content);
        reasonEdit = findView(R.id.et_ra_reason);
        submitButton = findView(R.id.btn_ra_submit);
    }

    @Override
    protected void initData() {
        titleText.setText("举报");
        userId = getIntent().getExtras().getString("user_id");
        token = getIntent().getExtras().getString("token");
        obj = getIntent().getExtras().getString("obj");
        objId = getIntent().getExtras().getString("obj_id");
        photoPath = getIntent().getExtras().getString("photopath");
        content = getIntent().getExtras().getString("content");
        name = getIntent().getExtras().getString("name");
        // Any path containing "http" is treated as a full URL. Any other path is appended to
        // ApiConfig.BASE_URL, so "upload/a.png" loads from BASE_URL + "upload/a.png". Both
        // branches use the same placeholder, corner radius of 10 and full disk caching.
        if (photoPath.contains("http")) {
            Glide
                    .with(JApplication.getInstance())
                    .load(photoPath)
                    .asBitmap()
                    .placeholder(R.mipmap.loading_bg)
                    .transform(new RoundCornerTransformation(JApplication.getInstance(), 10))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(photo);
        } else {
            Glide
                    .with(JApplication.getInstance())
                    .load(ApiConfig.BASE_URL + photoPath)
                    .asBitmap()
                    .placeholder(R.mipmap.loading_bg)
                    .transform(new RoundCornerTransformation(JApplication.getInstance(), 10))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(photo);
        }
        nameText.setText(name);
        contentText.setText(content);
    }

    @Override
    protected void initListeners() {
        // Checking the first reason before the group listener is attached keeps the field's
        // default text, instead of having it set by a callback.
        reasonOne.setChecked(true);
        backLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Each radio ID maps to a fixed reason text. An ID not listed leaves the previous reason
        // in place.
        reasonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tb_ra_one:
                        reason = "暴力、色情、政治敏感等违反法律法规的内容";
                        break;
                    case R.id.tb_ra_two:
                        reason = "广告或垃圾信息";
                        break;
                    case R.id.tb_ra_three:
                        reason = "辱骂、歧视、挑衅等不友善的内容";
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_toolbar_back:
                finish();
                break;
            case R.id.btn_ra_submit:
                submitReport();
                break;
        }

    }

    /**
     * The token travels as a plain form parameter next to the user ID. "extra" is the raw,
     * untrimmed free text and may be empty.
     */
    private void submitReport() {
        Map<String, String> params = new HashMap<>();
        params.put("id", userId);
        params.put("token", token);
        params.put("obj", obj);
        params.put("obj_id", objId);
        params.put("extra",reasonEdit.getText().toString());
        params.put("reason",reason);
        OkHttpUtils
                .post()
                .url("https://api.app.example/Public/app/index.php?service=Game.Game_report")
                .tag("report")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int i) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int ret=jsonObject.optInt("ret");
                            String msg=jsonObject.optString("msg");
                            // The screen closes only when both ret and data.code signal success. A
                            // successful ret with any other code leaves the screen open with no
                            // toast.
                            if (ret==BaseEntity.RET_SUCCESS){
                                JSONObject data=jsonObject.getJSONObject("data");
                                int code=data.optInt("code");
                                if (code==BaseEntity.CODE_SUCCESS){
                                    ToastUtils.showToastText("举报成功等待审核");
                                    finish();
                                }
                            }else {
                                ToastUtils.showToastText(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {

                    }
                });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag("report");
    }
}
