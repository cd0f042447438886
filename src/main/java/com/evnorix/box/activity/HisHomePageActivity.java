/*
 * Shows another user's profile page and lets the viewer follow or unfollow them. On every resume
 * it reads the logged-in user id from shared preferences and posts to the User.Index service for
 * the visited id. The reply fills the avatar, name, signature, grade, fan and follow counts and
 * the follow state. Three list fragments (comments, collection, reservation) sit in a ViewPager,
 * and the pager and the radio-tab group keep each other in step. The follow checkbox posts to
 * User.Follow, choosing do or cancel from the current status label and flipping that label on
 * success. userInfo stays null until the profile reply arrives, which keeps follow taps from doing
 * anything before then.
 */
package com.evnorix.box.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.adapter.SectionsPagerAdapter;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.entity.UserInfoBean;
import com.evnorix.box.fragment.MineMyCollectionFragment;
import com.evnorix.box.fragment.MineMyCommentsFragment;
import com.evnorix.box.fragment.MineMyReservationFragment;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.evnorix.box.utils.ToastUtils;
import com.evnorix.box.widget.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Desc 他的主页
 */
public class HisHomePageActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
    //用户Id
    private String userId;
    //他的Id
    private String hisId;
    //当前访问的Id对应的用户信息
    private UserInfoBean userInfo;
    //评论Fragment
    private MineMyCommentsFragment commentsFragment;
    //预约Fragment
    private MineMyReservationFragment reservationFragment;
    //收藏Fragment
    private MineMyCollectionFragment collectionFragment;

    private final String TAG = "HisHomePageActivity";

    private RoundImageView avatarImage;
    private TextView gradeText;
    private TextView nameText;
    private TextView signatureText;
    private TextView fansText;
    private TextView followsText;
    private CheckBox followCheckBox;
    private RelativeLayout toolbarBackLayout;
    private RadioGroup tabGroup;
    private RadioButton commentsTab;
    private RadioButton collectionTab;
    private RadioButton reservationTab;
    private RelativeLayout careLayout;
    private TextView followStatusText;
    private TextView toolbarTitle;
    private ViewPager pager;

    /**
     * Pager pages in tab order: index 0 comments, 1 collection, 2 reservation; onPageSelected and
     * the tab listener both depend on this order.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * One request map shared by toggleFollow and loadUserInfo; toggleFollow clears it before
     * filling, while loadUserInfo writes its keys over whatever is already there.
     */
    private Map<String, String> params = new HashMap<>();

    /**
     * 关注或者取消关注
     */
    private void toggleFollow() {
        params.clear();
        params.put("id", userId);
        // Nothing is sent until loadUserInfo has stored userInfo, so a tap before the profile has
        // loaded has no effect.
        if (userInfo != null) {
            // The follow state is read back from the status label, not from userInfo: the label
            // 已关注 gives "1" and therefore action cancel, any other text gives "0" and action do.
            String followStatus = followStatusText.getText().equals("已关注") ? "1" : "0";
            String followUserId = userInfo.getId();
            LogUtils.log(TAG,followUserId+"=="+params);
            params.put("user_id",followUserId);
            // The token comes from the login_data preferences and is an empty string when nobody
            // is logged in.
            params.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
            if (followStatus == null || followStatus.equals("0")){
                params.put("action","do");
            } else {
                params.put("action","cancel");
            }
            OkHttpUtils.post().url("https://api.appserver.example/Public/app/index.php?service=User.Follow")
                    .params(params).build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int i) {
                            BaseEntity result = new BaseEntity(response);
                            // Both ret and code must equal the success constants; any other
                            // combination counts as failure and leaves the label and icon
                            // unchanged.
                            if (result.getRet() != BaseEntity.RET_SUCCESS || result.getCode() != BaseEntity.CODE_SUCCESS) {
                                ToastUtils.showToastText("失败");
                                return;
                            }
                            // The UI is flipped from the label as it stood before the request: 已关注
                            // becomes 加关注 with the add icon, anything else becomes 已关注 with the
                            // pressed icon.
                            if (followStatusText.getText().equals("已关注")){
                                followCheckBox.setBackgroundResource(R.mipmap.focus_add_press);
                                followStatusText.setText("加关注");
                                ToastUtils.showToastText("取消成功");
                            } else {
                                followCheckBox.setBackgroundResource(R.mipmap.focus_press);
                                followStatusText.setText("已关注");
                                ToastUtils.showToastText("关注成功");
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int i) {
                            ToastUtils.showToastText("失败");
                        }
                    });
        }
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_hishomepage);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Mirrors a swipe onto the tabs: the selected page's tab is checked and drawn in
        // color_313c48, the other two in color_cccccc; any position other than 0 or 1 is treated
        // as the reservation page.
        if (position ==0){
            commentsTab.setChecked(true);
            collectionTab.setChecked(false);
            reservationTab.setChecked(false);
            commentsTab.setTextColor(getResources().getColor(R.color.color_313c48));
            collectionTab.setTextColor(getResources().getColor(R.color.color_cccccc));
            reservationTab.setTextColor(getResources().getColor(R.color.color_cccccc));
        } else if (position == 1){
            commentsTab.setChecked(false);
            reservationTab.setChecked(false);
            collectionTab.setChecked(true);
            commentsTab.setTextColor(getResources().getColor(R.color.color_cccccc));
            reservationTab.setTextColor(getResources().getColor(R.color.color_cccccc));
            collectionTab.setTextColor(getResources().getColor(R.color.color_313c48));
        } else {
            commentsTab.setChecked(false);
            collectionTab.setChecked(false);
            reservationTab.setChecked(true);
            commentsTab.setTextColor(getResources().getColor(R.color.color_cccccc));
            collectionTab.setTextColor(getResources().getColor(R.color.color_cccccc));
            reservationTab.setTextColor(getResources().getColor(R.color.color_313c48));
        }
    }

    @Override
    protected void initViews() {
        // hisId is the visited user's id; it stays null when the activity is started without
        // extras.
        if(getIntent().getExtras()!=null){
            hisId = getIntent().getExtras().getString("hisId");
        }
        avatarImage = findView(R.id.other_icon);
        gradeText = findView(R.id.tv_mf_flag);
        nameText = findView(R.id.other_name);
        signatureText = findView(R.id.other_signature);
        fansText = findView(R.id.tv_mf_fans);
        followsText = findView(R.id.tv_mf_focus);
        followCheckBox = findView(R.id.cb_mffa_care);
        toolbarBackLayout = findView(R.id.rl_toolbar_back);
        tabGroup = findView(R.id.radioGroup);
        commentsTab = findView(R.id.rb_mf_comments);
        collectionTab = findView(R.id.rb_mf_collection);
        reservationTab = findView(R.id.rb_mf_reservation);
        followStatusText = findView(R.id.tv_mffa_status);
        toolbarTitle = findView(R.id.tv_toolbar_name);
        careLayout = findView(R.id.rl_mffa_care);
        pager = (ViewPager) findViewById(R.id.pager);

        // This anonymous back listener is replaced in initListeners by the activity itself, whose
        // onClick also calls finish.
        toolbarBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The follows, fans and follow-checkbox taps are all dispatched by onClick.
        findView(R.id.ll_mf_focus).setOnClickListener(this);
        findView(R.id.ll_mf_fans).setOnClickListener(this);
        followCheckBox.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        //评论列表
        commentsFragment = new MineMyCommentsFragment();
        //预约列表
        reservationFragment = new MineMyReservationFragment();
        //收藏列表
        collectionFragment = new MineMyCollectionFragment();
        // Adding in this order puts collection at index 1 and reservation at index 2, matching the
        // tab indices.
        fragments.add(commentsFragment);
        fragments.add(collectionFragment);
        fragments.add(reservationFragment);

        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager(),fragments);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);
        pager.setCurrentItem(0);
        // A limit of 2 keeps both neighbours of any page alive, so with three pages none of the
        // fragments is torn down while swiping.
        pager.setOffscreenPageLimit(2);

    }

    @Override
    protected void initListeners() {
        // Tab taps drive the pager, the reverse direction of onPageSelected; the indices 0, 1 and
        // 2 match the fragments list.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_mf_comments:
                        commentsTab.setTextColor(getResources().getColor(R.color.color_313c48));
                        reservationTab.setTextColor(getResources().getColor(R.color.color_cccccc));
                        collectionTab.setTextColor(getResources().getColor(R.color.color_cccccc));
                        pager.setCurrentItem(0);
                        break;
                    case R.id.rb_mf_collection:
                        commentsTab.setTextColor(getResources().getColor(R.color.color_cccccc));
                        collectionTab.setTextColor(getResources().getColor(R.color.color_313c48));
                        reservationTab.setTextColor(getResources().getColor(R.color.color_cccccc));
                        pager.setCurrentItem(1);
                        break;
                    case R.id.rb_mf_reservation:
                        commentsTab.setTextColor(getResources().getColor(R.color.color_cccccc));
                        collectionTab.setTextColor(getResources().getColor(R.color.color_cccccc));
                        reservationTab.setTextColor(getResources().getColor(R.color.color_313c48));
                        pager.setCurrentItem(2);
                        break;
                }
            }
        });

        // The tabs are also routed to onClick, which has no case for them, so only the
        // checked-change listener above acts on a tab tap.
        commentsTab.setOnClickListener(this);
        collectionTab.setOnClickListener(this);
        reservationTab.setOnClickListener(this);
        toolbarBackLayout.setOnClickListener(this);

    }

    public void loadUserInfo() {
        // Sends the token, the viewer's id as real_id and the visited hisId as id; with no login,
        // token and real_id are empty strings.
        params.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(),
                "login_data","user_token",""));
        params.put("real_id",userId);
        params.put("id", hisId);
        // 日志中不输出token
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        LogUtils.log(TAG,logParams+"");
        OkHttpUtils.post().url("https://api.appserver.example/Public/app/index.php?service=User.Index")
                .params(params).build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int i) {
                        LogUtils.log(TAG,"onResponse=="+response);
                        String fans;
                        String follows;
                        try {
                            BaseEntity baseEntity=new BaseEntity(response);
                            // The reply's info object must hold fans, follows and a user_info
                            // array. A missing key throws JSONException, which is only printed,
                            // and the page stays unfilled.
                            JSONObject dataObject=baseEntity.getInfoObj();
                            fans= dataObject.getString("fans");
                            follows= dataObject.getString("follows");
                            JSONArray jsonArray=dataObject.getJSONArray("user_info");
                            Gson gson = new Gson();
                            List<UserInfoBean> list = gson.fromJson(jsonArray.toString(), new TypeToken<List<UserInfoBean>>(){}.getType());
                            // An empty or null user list means the visited id has no account; a
                            // toast says so and nothing else changes.
                            if(list == null || list.size() == 0){
                                ToastUtils.showToastText("用户不存在！");
                                return;
                            }
                            // Only the first entry is used; storing it here is what enables
                            // toggleFollow.
                            userInfo = list.get(0);
                            // When the signature is null, the signature view keeps its layout
                            // text.
                            if (userInfo.getSignature()!=null){
                                signatureText.setText(userInfo.getSignature());
                            }
                            nameText.setText(userInfo.getUsername());
                            fansText.setText(fans);
                            followsText.setText(follows);
                            // Concatenating with an empty string turns the grade into text, so a
                            // numeric grade is not taken as a string resource id by setText.
                            gradeText.setText(""+userInfo.getGrade());
                            String imgUrl=userInfo.getCover();
                            if(imgUrl!=null){
                                // Relative cover paths get the image host prefixed, for example
                                // "avatar/1.jpg" becomes IMAGE_BASE_URL + "avatar/1.jpg"; any path
                                // containing "http" is used as it is.
                                if(!imgUrl.contains("http")){
                                    imgUrl = ApiConfig.IMAGE_BASE_URL+imgUrl;
                                }
                                // Loads through the application context as a 600×600 bitmap,
                                // showing the logo while loading and on failure, and caching every
                                // variant on disk.
                                Glide.with(JApplication.getInstance())
                                        .load(imgUrl)
                                        .asBitmap()
                                        .override(600,600)
                                        .error(R.mipmap.logo_photo_)
                                        .placeholder(R.mipmap.logo_photo_)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(avatarImage);
                            }
                            // The followed state is shown only for a logged-in viewer whose
                            // is_follow is present and not "0"; otherwise the label and icon keep
                            // what they already showed.
                            if (!userId.equals("") && userInfo.getIs_follow() != null && !userInfo.getIs_follow().equals("0")){
                                followCheckBox.setBackgroundResource(R.mipmap.focus_press);
                                followStatusText.setText("已关注");
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    // A failed profile request leaves the page as it was, with no message.
                    @Override
                    public void onError(Call call, Exception e, int i) {

                    }
                });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_toolbar_back:
                finish();
                break;
            case R.id.ll_mf_fans:
                Intent intentFans = new Intent(HisHomePageActivity.this,MyFriendsActivity.class);
                // The fans entry opens MyFriendsActivity with type "0", and the follows entry
                // below uses type "1"; both pass the visited id as ID.
                intentFans.putExtra("type","0");
                intentFans.putExtra("ID",hisId);
                startActivity(intentFans);
                break;
            case R.id.ll_mf_focus:
                Intent intent = new Intent(HisHomePageActivity.this,MyFriendsActivity.class);
                intent.putExtra("type","1");
                intent.putExtra("ID",hisId);
                startActivity(intent);
                break;
            case R.id.cb_mffa_care:
                // An empty userId means nobody is logged in, so the tap opens the login screen
                // instead of sending a follow request.
                if (userId.equals("")) {
                    startActivity(new Intent(this, LoginOrRegisterActivity.class));
                } else {
                    toggleFollow();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so that coming back from the login screen picks up the new id
        // before the profile is requested.
        userId= (String) SharedPrefsUtils.getPreference(JApplication.getInstance(),
                "login_data","user_id","");
        loadUserInfo();
        // Relies on initData having already created the three fragments; each is given the visited
        // user's id, not the viewer's.
        commentsFragment.setUserId(hisId);
        collectionFragment.setUserId(hisId);
        reservationFragment.setUserId(hisId);
        // On the viewer's own page, the follow block is hidden and the tabs and title are
        // relabelled as "my" lists.
        if (userId.equals(hisId)){
            toolbarTitle.setText("我的主页");
            careLayout.setVisibility(View.GONE);
            commentsTab.setText("我的评论");
            collectionTab.setText("我的收藏");
            reservationTab.setText("我的预约");
        } else {
            toolbarTitle.setText("TA的主页");
        }
    }
}
