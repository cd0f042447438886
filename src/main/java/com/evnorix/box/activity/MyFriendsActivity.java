/*
 * Shows a user's friend lists as two swipeable pages, fans at index 0 and focus at index 1, with a
 * pair of radio-button tabs kept in step with the pager. The launching intent supplies the user
 * ID, which both page fragments receive, and a type string that picks the starting page. The title
 * compares that ID with the logged-in user stored in shared preferences. Tab taps move the pager
 * through the group's checked listener, and pager swipes move the tabs back through
 * onPageSelected.
 */
package com.evnorix.box.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.adapter.SectionsPagerAdapter;
import com.evnorix.box.fragment.MyFriendsFansFragment;
import com.evnorix.box.fragment.MyFriendsFocusFragment;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyFriendsActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
    private final String TAG = "MyFriendsActivity";
    private ViewPager viewPager;
    private RadioGroup tabGroup;
    private RadioButton fansButton;
    private RadioButton focusButton;
    private RelativeLayout toolbarBack;
    private TextView titleView;
    /**
     * Order matters: index 0 must be the fans page and index 1 the focus page, because the tab
     * listener and onPageSelected both use those fixed indexes.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Start page selector from the intent; "0" means fans, "1" means focus.
     */
    private String type = "0";
    private Map<String, String> pendingParams = new HashMap<>();
    private String userId;
    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_myfriends);
    }

    @Override
    protected void initViews() {
        tabGroup = findView(R.id.rg_mfa_group);
        fansButton = findView(R.id.rb_mfa_comments);
        focusButton = findView(R.id.rb_mfa_collection);
        toolbarBack = findView(R.id.rl_toolbar_back);
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.vp_mfa_pager);
        titleView = findView(R.id.tv_toolbar_name);
    }

    @Override
    protected void initData() {

        // Assumes the launching intent always carries extras with "type" and "ID".
        Bundle bundle = getIntent().getExtras();
        type = bundle.getString("type");
        userId = bundle.getString("ID");
        LogUtils.log(TAG,userId);
        // When nobody is logged in, the title always reads as the viewer's own friends. When
        // someone is logged in, it does so only if the stored user_id equals the requested ID;
        // otherwise it uses the other-user title.
        boolean isLogin = (boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false);
        if (isLogin) {
            String id = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", "");
            if (userId.equals(id)) {
                titleView.setText("我的好友");
            } else {
                titleView.setText("TA的好友");
            }
        }else {
            titleView.setText("我的好友");
        }
        // Both fragments get the same userId, so the two lists always describe the same person.
        fragments.add(new MyFriendsFansFragment(userId));
        fragments.add(new MyFriendsFocusFragment(userId));

        viewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(this);
        // A type other than "0" or "1" leaves the pager on its default first page.
        if (type.equals("0")) {
            viewPager.setCurrentItem(0);
        } else if (type.equals("1")) {
            viewPager.setCurrentItem(1);
        }
        // With a limit of 1 and only two pages, neither fragment is torn down when the user swipes
        // between them.
        viewPager.setOffscreenPageLimit(1);
    }

    @Override
    protected void initListeners() {

        // The checked ID is mapped to a fixed page index. It also recolours the tabs: the checked
        // one gets color_313c48 and the other gets color_cccccc.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_mfa_comments:
                        fansButton.setTextColor(getResources().getColor(R.color.color_313c48));
                        focusButton.setTextColor(getResources().getColor(R.color.color_cccccc));
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.rb_mfa_collection:
                        fansButton.setTextColor(getResources().getColor(R.color.color_cccccc));
                        focusButton.setTextColor(getResources().getColor(R.color.color_313c48));
                        viewPager.setCurrentItem(1);
                        break;
                }
            }
        });
        // Clicks on the buttons go to this activity's onClick, which has an empty body. Switching
        // pages depends on the group listener above.
        fansButton.setOnClickListener(this);
        focusButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    // Keeps the tab buttons in step with the pager position.
    @Override
    public void onPageSelected(int position) {
        // Calling setChecked on a button in the group fires the group listener, which sets the
        // pager to this same index and repeats the colouring.
        if (position == 0) {
            fansButton.setChecked(true);
            focusButton.setChecked(false);
            fansButton.setTextColor(getResources().getColor(R.color.color_313c48));
            focusButton.setTextColor(getResources().getColor(R.color.color_cccccc));
        } else {
            fansButton.setChecked(false);
            focusButton.setChecked(true);
            fansButton.setTextColor(getResources().getColor(R.color.color_cccccc));
            focusButton.setTextColor(getResources().getColor(R.color.color_313c48));
        }
    }
}
