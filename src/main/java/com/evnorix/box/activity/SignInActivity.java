/*
 * Runs the sign-in and points screen. The screen has a vertical task list, a two-column product
 * grid, a user header with a read-only score bar, and a sign-in button. When the user is logged in
 * and online, requestSignInfo posts the stored user id and token. Its reply fills the header, sets
 * isSigned and the button style, and appends tasks to workList, which the activity shares with
 * signAdapter. A tap on the button while isSigned is 0 calls requestAddSign. On success it marks
 * the user signed, clears workList, reloads the info and may open LevelDialogActivity. Tapping a
 * product only shows a custom toast.
 */
package com.evnorix.box.activity;

import android.content.Intent;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.adapter.ProductAdapter;
import com.evnorix.box.adapter.SignInAdapter;
import com.evnorix.box.callback.ViewPositionListener;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.entity.SignInfoEntity;
import com.evnorix.box.entity.SignInformationBean;
import com.evnorix.box.entity.WorkBean;
import com.evnorix.box.utils.JsonUtils;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.NetworkUtils;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.evnorix.box.utils.ToastUtils;
import com.evnorix.box.widget.MyLinearLayoutManager;
import com.evnorix.box.widget.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends BaseActivity {

    private RecyclerView signRecyclerView;
    private Toolbar toolbar;
    private RecyclerView productRecyclerView;
    private MyLinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private SignInAdapter signAdapter;
    private ProductAdapter productAdapter;
    private RelativeLayout infoLayout, backLayout;
    private ImageView doubtImage;
    private TextView titleText, signButton, coinText, nameText, gradeText, seekText;
    private RoundImageView photoImage;
    /**
     * This is the same list instance passed to SignInAdapter, and the code fills and clears it in
     * place. Replacing it with a new list would leave the adapter showing the old rows.
     */
    private List<WorkBean> workList = new ArrayList<>();
    private String logTag = SignInActivity.class.getSimpleName();
    /**
     * Java sets this to 0 by default. So a tap before the info reply arrives counts as not signed
     * and sends a sign request. requestSignInfo sets it from the reply, a successful sign sets it
     * to 1, and any other sign reply code sets it back to 0.
     */
    private int isSigned;//是否签到标识  0:未 1:已签到
    private AppCompatSeekBar seekBar;


    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_signin);
    }

    @Override
    protected void initViews() {
        signRecyclerView = findView(R.id.rv_sia_sign);
        toolbar = findView(R.id.toolbar);
        productRecyclerView = findView(R.id.rv_sia_products);
        infoLayout = findView(R.id.rl_sia_info);
        doubtImage = findView(R.id.iv_toolbar_doubt);
        backLayout = findView(R.id.rl_toolbar_back);
        titleText = findView(R.id.tv_toolbar_name);
        seekBar= findView(R.id.acs_sia_seekbar);
        signButton = findView(R.id.tv_sia_signin);
        coinText = findView(R.id.tv_sia_mycoin);
        nameText = findView(R.id.tv_sia_name);
        gradeText = findView(R.id.tv_sia_flag);
        photoImage = findView(R.id.riv_sia_photo);
        seekText= findView(R.id.tv_sia_seektext);
    }

    @Override
    protected void initData() {
        titleText.setText("积分商城");
        doubtImage.setVisibility(View.VISIBLE);
        // The task list lays out vertically with nested scrolling off, so the page around it does
        // the scrolling. setHasFixedSize tells RecyclerView that item changes never change the
        // list's own size.
        linearLayoutManager = new MyLinearLayoutManager(context);
        linearLayoutManager.setOrientation(MyLinearLayoutManager.VERTICAL);
        signRecyclerView.setLayoutManager(linearLayoutManager);
        signRecyclerView.setNestedScrollingEnabled(false);
        signRecyclerView.setHasFixedSize(true);
        signRecyclerView.setItemAnimator(new DefaultItemAnimator());
        signAdapter = new SignInAdapter(context, workList);
        signRecyclerView.setAdapter(signAdapter);


        // The product grid has two columns. ProductAdapter is built with no list passed in here.
        gridLayoutManager = new GridLayoutManager(context, 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        productRecyclerView.setLayoutManager(gridLayoutManager);
        productRecyclerView.setNestedScrollingEnabled(false);
        productRecyclerView.setHasFixedSize(true);
        productRecyclerView.setItemAnimator(new DefaultItemAnimator());
        productAdapter = new ProductAdapter(context);
        productRecyclerView.setAdapter(productAdapter);
        // Any product tap shows the same toast and ignores the position.
        productAdapter.setListener(new ViewPositionListener() {
            @Override
            public void onViewClick(View v, int position) {
                showIntegralToast();
            }
        });
        // Returning true consumes every touch, so the bar can't be dragged. It only shows the
        // progress the code sets.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true; //禁止拖动进度条
            }
        });
        // Info is fetched only when the stored is_login flag is true and a network is available.
        // Otherwise the header keeps its layout defaults and isSigned stays 0.
        if ((boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false) && NetworkUtils.isNetworkAvailable(JApplication.getInstance())) {
            requestSignInfo();
        }
    }

    @Override
    protected void initListeners() {
        backLayout.setOnClickListener(this);
        doubtImage.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
        signButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_toolbar_back:
                finish();
                break;
            // Both the question icon and the info header fall through to the same case and open
            // LevelActivity.
            case R.id.iv_toolbar_doubt:
            case R.id.rl_sia_info:
                launchActivity(LevelActivity.class);
                break;
            case R.id.tv_sia_signin:
                // If already signed, a toast appears and no request is sent. Not logged in and
                // offline give the same toast asking to check the network.
                if (isSigned == 0) {
                    if ((boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false) && NetworkUtils.isNetworkAvailable(JApplication.getInstance())) {
                        requestAddSign();
                    } else {
                        ToastUtils.showToastText("请检查网络");
                    }
                } else {
                    ToastUtils.showToastText("您已经签过了哦");
                }
                break;
        }
    }

    /**
     * Posts the stored user_id and user_token, with empty strings when they are absent, and parses
     * the reply with SignInfoEntity. The header is filled only when the reply's list is non-empty.
     * isSigned, the button and the task rows are updated whenever the code is a success.
     */
    private void requestSignInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
        map.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));

        LogUtils.log("----------id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
        OkHttpUtils.post().url("https://api.gamebox.example/Public/app/index.php?service=User.Sign_info").tag("userSignInfo").params(map).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                LogUtils.log(logTag, "requsetSignInfo=onResponse==" + response);
                SignInfoEntity signIn = new SignInfoEntity(response);
                if (signIn != null && signIn.getRet() == BaseEntity.RET_SUCCESS) {
                    if (signIn.getCode() == BaseEntity.CODE_SUCCESS) {
                        if (signIn.getList() != null && signIn.getList().size() > 0) {
                            // The bar's max is the grade max plus one, and only when max is above
                            // 0; otherwise the bar keeps its earlier max. Example: max 99 gives a
                            // bar range of 0 to 100, and a score of 40 shows "40/100".
                            if (signIn.getSignGradeInfoBean()!=null && signIn.getSignGradeInfoBean().getMax( )> 0 ){
                                seekBar.setMax(signIn.getSignGradeInfoBean().getMax() + 1);
                            }
                            // Only the first list entry is used for the header.
                            SignInformationBean informationBean = signIn.getList().get(0);
                            nameText.setText(informationBean.getUsername());
                            gradeText.setText(informationBean.getGrade());
                             // A path that contains "http" is loaded as it is. Any other path is
                             // treated as relative and prefixed with ApiConfig.BASE_URL. Glide
                             // shows the loading_bg placeholder until the image arrives.
                             if (informationBean.getPath()!=null && informationBean.getPath().contains("http")){
                                 Glide.with(JApplication.getInstance()).load(informationBean.getPath()).asBitmap().placeholder(R.mipmap.loading_bg).diskCacheStrategy(DiskCacheStrategy.ALL).into(photoImage);
                             }else {
                                 Glide.with(JApplication.getInstance()).load(ApiConfig.BASE_URL+informationBean.getPath()).asBitmap().placeholder(R.mipmap.loading_bg).diskCacheStrategy(DiskCacheStrategy.ALL).into(photoImage);
                             }
                            coinText.setText("当前玩币:" + informationBean.getPlay_currency());
                            seekBar.setProgress(informationBean.getScore());
                            seekText.setText(informationBean.getScore()+"/"+(signIn.getSignGradeInfoBean().getMax()+1));
                        }
                        // The button style and text follow isSigned: the normal background invites
                        // signing, and the pressed background shows signed.
                        isSigned = signIn.getIs_sign();
                        if (isSigned == 0) {
                            signButton.setBackgroundResource(R.mipmap.sign_bg_);
                            signButton.setText("签到领玩币");
                        } else {
                            signButton.setBackgroundResource(R.mipmap.sign_bg_press);
                            signButton.setText("已签到");
                        }

                        // addAll appends rather than replaces, so calling this again without
                        // clearing workList would double the rows. requestAddSign clears the list
                        // before it reloads.
                        if (signIn.getWorkList() != null && signIn.getWorkList().size() > 0) {
                            workList.addAll(signIn.getWorkList());
                            signAdapter.notifyDataSetChanged();
                        }
                    } else if (signIn.getCode() == -1) {

                    }
                } else {
                    // When ret is not a success, the server's msg is shown as a toast.
                    ToastUtils.showToastText(signIn.getMsg());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On a transport failure, only a generic message is shown and the screen state is
                // left as it was.
                ToastUtils.showToastResource(R.string.down_error_message);
                LogUtils.log(logTag, "requsetSignInfo=onError=" + e.getMessage());
            }
        });
    }

    /**
     * Inflates a custom layout into a short toast pinned near the top. The offset is one third of
     * the display height; for example, a 1920-pixel-high display puts it 640 pixels down.
     */
    private void showIntegralToast() {
        View view = LayoutInflater.from(context).inflate(R.layout.toast_integral_bg, null);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.TOP, 0, ((WindowManager) context.getSystemService(context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() / 3);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    /**
     * Posts the same id and token to the add-sign service and reads the reply by hand with
     * org.json. Success needs ret 200 and then data.code 1. Any parse error, such as a missing
     * "data" or "info" object, ends in the outer catch and is only printed.
     */
    private void requestAddSign() {
        Map<String, String> map = new HashMap<>();
        map.put("id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
        map.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));

        OkHttpUtils.post().url("https://api.gamebox.example/Public/app/index.php?service=User.Add_sign").tag("userAddSign").params(map).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                LogUtils.log(logTag, "requsetAddSign=onResponse=" + response);
                try {
                    JSONObject result = new JSONObject(response);
                    // optInt returns 0 when "ret" is missing, so a reply without it takes the msg
                    // toast branch.
                    int retInt = result.optInt("ret");
                    String msgString = result.optString("msg");
                    if (retInt == 200) {
                        JSONObject data = result.getJSONObject("data");
                        int codeInt = data.optInt("code");
                        if (codeInt == 1) { //签到成功
                            JSONObject info = data.getJSONObject("info");
                            int isAdd = info.optInt("is_add");
                            int signAdd = info.optInt("sign_add");
                            // The gained amount shown is is_add when it is positive, else
                            // sign_add. Example: is_add 0 and sign_add 5 show "+5".
                            if (isAdd > 0) {
                                ToastUtils.showCustomToast(context, "+" + isAdd + "玩币");
                            } else {
                                ToastUtils.showCustomToast(context, "+" + signAdd + "玩币");
                            }
                            // isSigned is set before the reload, so taps while the reload is
                            // pending get the already-signed toast instead of a second request.
                            isSigned = 1;
                            signButton.setBackgroundResource(R.mipmap.sign_bg_press);
                            signButton.setText("已签到");
                            if ((boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false) && NetworkUtils.isNetworkAvailable(JApplication.getInstance())) {
                                // The list is cleared first because requestSignInfo appends the
                                // returned tasks to workList.
                                workList.clear();
                                requestSignInfo();
                            }
                            // The level-up part has its own try, so a reply without a "grade"
                            // object only skips the dialog. The signed state set above is kept.
                            try {
                                int isLevel = info.optInt("is_level");//是否升级 0:未 1:升级
                                JSONObject signGrade = info.getJSONObject("grade");
                                String signId = JsonUtils.optStringOrNull(signGrade, "id");
                                String cornName = JsonUtils.optStringOrNull(signGrade, "sign");
                                String grade = JsonUtils.optStringOrNull(signGrade, "name");
                                JsonUtils.optStringOrNull(signGrade, "min");
                                JsonUtils.optStringOrNull(signGrade, "max");
                                JsonUtils.optStringOrNull(signGrade, "create_time");
                                // Only an is_level of 1 opens LevelDialogActivity. The grade's id,
                                // sign and name go under the same extra keys.
                                if (isLevel == 1) {
                                    Intent intent = new Intent(context, LevelDialogActivity.class);
                                    intent.putExtra("id", signId);
                                    intent.putExtra("sign", cornName);
                                    intent.putExtra("name", grade);
                                    startActivity(intent);
                                }
                            } catch (JSONException e) {
                                //没有等级信息时忽略
                            }

                        } else if (codeInt == -1) {
                            // Code -1 and every other non-success code leave the button tappable
                            // by resetting isSigned. No message is shown.
                            isSigned = 0;
                        } else {
                            isSigned = 0;
                        }
                    } else {
                        ToastUtils.showToastText(msgString);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On a transport failure, only a generic message is shown, and isSigned and the
                // button stay as they were.
                ToastUtils.showToastResource(R.string.down_error_message);
                LogUtils.log(logTag, "requsetAddSign=onError=" + e.getMessage());
            }
        });
    }
}
