/*
 * Shows the logged-in user's level. initViews sets the title and explanation text and prepares a
 * vertical RecyclerView. initData then posts the stored user id and token to the User.Get_grade
 * service. The reply's grades array is parsed with Gson into GradesEntity items and handed to a
 * LevelAdapter together with the score and the header image and name views, so the adapter fills
 * both the list and the header. A network failure shows a download error toast.
 */
package com.evnorix.box.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.adapter.LevelAdapter;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.entity.GradesEntity;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.evnorix.box.utils.ToastUtils;
import com.umeng.socialize.utils.ContextUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Desc 等级
 */
public class LevelActivity extends BaseActivity {
    private TextView titleText;
    private RelativeLayout backLayout;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private ImageView levelImage;
    private TextView levelNameText;

    private Map<String, String> params = new HashMap<>();
    /**
     * 各个等级图标
     */
    private int[] levelIcons = new int[]{
            R.mipmap.lv1_level,
            R.mipmap.lv2_level,
            R.mipmap.lv3_level,
            R.mipmap.lv4_level,
            R.mipmap.lv5_level,
            R.mipmap.lv6_level,
            R.mipmap.lv7_level,
            R.mipmap.lv8_level};

    /**
     * 为recyclerView指定一个LayoutManager 设置Item增加、移除动画
     * 如果Item不改变布局大小，设置setHasFixedSize(true)可以提高RecyclerView的性能
     */
    private void initRecyclerView(RecyclerView list) {
        // Builds a vertical linear layout from ContextUtil's context rather than the activity.
        LinearLayoutManager layoutManager = new LinearLayoutManager(ContextUtil.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(layoutManager);

        list.setItemAnimator(new DefaultItemAnimator());

        list.setHasFixedSize(true);
        // Nested scrolling is turned off, so the list does not take part in a parent's nested
        // scrolling.
        list.setNestedScrollingEnabled(false);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_level);
    }

    @Override
    protected void initViews() {
        toolbar = findView(R.id.toolbar);
        levelImage = findView(R.id.lv_img);
        backLayout = findView(R.id.rl_toolbar_back);
        levelNameText = findView(R.id.level_name_text);

        titleText = findView(R.id.tv_toolbar_name);
        titleText.setText(R.string.level_top_title);

        TextView introduceText = findView(R.id.explain_text);
        introduceText.setText(getString(R.string.level_introduce));

        recyclerView = findView(R.id.recycler_view);
        initRecyclerView(recyclerView);
    }

    @Override
    protected void initData() {
        // The id and token default to empty strings when nothing is stored under login_data.
        String userId = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(),
                "login_data","user_id","");

        String userToken = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(),
                "login_data","user_token","");

        params.put("id",userId);
        params.put("token",userToken);

        OkHttpUtils.post().url("https://api.appserver.example/Public/app/index.php?service=User.Get_grade")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int i) {
                        try {
                            BaseEntity baseEntity=new BaseEntity(response);
                            JSONObject jsonObject = baseEntity.getInfoObj();
                            // A reply without a grades array throws JSONException, which is only
                            // printed; no adapter is set and the list stays empty.
                            JSONArray jsonArray=jsonObject.getJSONArray("grades");
                            // optInt yields 0 when score is missing or not numeric, and that value
                            // is passed to the adapter as the level.
                            int level = jsonObject.optInt("score");
                            // 解析返回的json字符串，并生成对应的bean对象
                            Gson gson = new Gson();
                            List<GradesEntity> list = gson.fromJson(jsonArray.toString(), new TypeToken<List<GradesEntity>>() {
                            }.getType());

                            // The adapter receives the header image and name views, so it fills in
                            // the current level display as well as the rows.
                            LevelAdapter levelAdapter = new LevelAdapter(list,level,levelImage,levelNameText);
                            recyclerView.setAdapter(levelAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        ToastUtils.showToastResource(R.string.down_error_message);
                    }
                });
    }

    @Override
    protected void initListeners() {
        // The back area is dispatched through onClick, which finishes the activity.
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_toolbar_back:
                finish();
                break;
        }
    }
}
