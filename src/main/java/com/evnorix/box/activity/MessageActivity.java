/*
 * Shows the message screen: a three-page pager of reply, zan and follow lists under a tab header
 * with a count badge per tab. A header tap and a swipe lead to the same styling. updateTabStyle
 * sets the icons and text colours, the opened page's badge is hidden, and editLayout is hidden
 * when page 1 or 2 opens. The activity registers itself as a push listener in setLayout and
 * removes itself in onDestroy; received messages are only logged.
 */
package com.evnorix.box.activity;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.adapter.SectionsPagerAdapter;
import com.evnorix.box.callback.PushMessageListener;
import com.evnorix.box.fragment.MessageFollowFragment;
import com.evnorix.box.fragment.MessageReplyFragment;
import com.evnorix.box.fragment.MessageZanFragment;
import com.evnorix.box.utils.LogUtils;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 跳转到评论页、赞页
 */
public class MessageActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, PushMessageListener {

    /**
     * List order fixes page indices: 0 MessageReplyFragment, 1 MessageZanFragment, 2
     * MessageFollowFragment. onClick and onPageSelected use the same indices.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private ViewPager messageViewPager;
    private TextView replyTab, zanTab, followTab;
    private ImageView replyUnselectedIcon, replySelectedIcon, followSelectedIcon;
    private RelativeLayout editLayout;
    private TextView replyNewCount, zanCount, messageCount;
    /**
     * Read from resources in initViews; updateTabStyle uses them, so initViews must run before any
     * tab styling.
     */
    private int selectedTabColor, normalTabColor;

    /**
     * Applies one tab's look in a single call. It sets three icon visibilities (the reply tab's
     * selected and unselected icons and the follow tab's selected icon) and one text colour for
     * each tab label. Callers pass selectedTabColor for the active label and normalTabColor for
     * the other two.
     */
    private void updateTabStyle(int replyVisibility, int replyUnselectVisibility, int followVisibility, int replyTabColor, int zanTabColor, int followTabColor) {
        replySelectedIcon.setVisibility(replyVisibility);
        replyUnselectedIcon.setVisibility(replyUnselectVisibility);
        followSelectedIcon.setVisibility(followVisibility);

        replyTab.setTextColor(replyTabColor);
        zanTab.setTextColor(zanTabColor);
        followTab.setTextColor(followTabColor);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_message);
        // Registered here and removed in onDestroy, so the listener set does not keep a finished
        // screen.
        JApplication.getInstance().addListener(this);
    }

    @Override
    protected void initViews() {
        ((TextView) findView(R.id.tv_toolbar_name)).setText("消息");
        replyTab = findView(R.id.message_reply);
        zanTab = findView(R.id.message_zan);
        followTab = findView(R.id.follow_me_text);
        replyUnselectedIcon = findView(R.id.message_unselect_img);
        replySelectedIcon = findView(R.id.message_select_img);
        followSelectedIcon = findView(R.id.message_follow_select_img);
        editLayout = findView(R.id.edit_relayout);
        messageViewPager = findView(R.id.message_view_pager);
        selectedTabColor = getResources().getColor(R.color.color_313c48);
        normalTabColor = getResources().getColor(R.color.color_cecece);
        replyNewCount = (TextView) findViewById(R.id.reply_new_count);
        zanCount = (TextView) findViewById(R.id.zan_num);
        messageCount = (TextView) findViewById(R.id.message_num);
    }

    @Override
    protected void initData() {
        fragments.add(new MessageReplyFragment(this));
        fragments.add(new MessageZanFragment(this));
        fragments.add(new MessageFollowFragment(this));
        SectionsPagerAdapter messagePagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), fragments);
        messageViewPager.setAdapter(messagePagerAdapter);
        messageViewPager.addOnPageChangeListener(this);
        // A limit of 2 keeps all three fragments alive whichever page shows, so switching tabs
        // does not rebuild them.
        messageViewPager.setOffscreenPageLimit(2);
    }

    @Override
    protected void initListeners() {
        findView(R.id.rl_toolbar_back).setOnClickListener(this);
        findView(R.id.reply_me).setOnClickListener(this);
        findView(R.id.zan_me).setOnClickListener(this);
        findView(R.id.follow_me).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Read once before the switch; only the zan and follow taps use it, to hide editLayout
        // when it is showing.
        int visibility = editLayout.getVisibility();
        switch (view.getId()) {
            case R.id.rl_toolbar_back:
                finish();
                break;
            case R.id.reply_me:
                // Opening a tab clears its count badge. onPageSelected does the same when the page
                // changes by swipe, so the two paths must stay in step.
                replyNewCount.setVisibility(View.GONE);
                updateTabStyle(View.VISIBLE, View.GONE, View.GONE, selectedTabColor, normalTabColor, normalTabColor);
                // setCurrentItem also fires onPageSelected when the page actually changes, so that
                // path repeats these steps with the same result.
                messageViewPager.setCurrentItem(0);
                break;
            case R.id.zan_me:
                zanCount.setVisibility(View.GONE);
                // Opening the zan or follow page hides editLayout; the reply tap leaves it as it
                // is.
                if (visibility == View.VISIBLE) {
                    editLayout.setVisibility(View.GONE);
                }
                updateTabStyle(View.GONE, View.VISIBLE, View.GONE, normalTabColor, selectedTabColor, normalTabColor);
                messageViewPager.setCurrentItem(1);
                break;
            case R.id.follow_me:
                messageCount.setVisibility(View.GONE);
                if (visibility == View.VISIBLE) {
                    editLayout.setVisibility(View.GONE);
                }
                updateTabStyle(View.GONE, View.GONE, View.VISIBLE, normalTabColor, normalTabColor, selectedTabColor);
                messageViewPager.setCurrentItem(2);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int tabIndex) {
        // Handles swipes the same way onClick handles taps; the final branch catches index 2 and
        // any other value.
        int editLayoutVisibility = editLayout.getVisibility();
        if (tabIndex == 0) {
            replyNewCount.setVisibility(View.GONE);
            updateTabStyle(View.VISIBLE, View.GONE, View.GONE, selectedTabColor, normalTabColor, normalTabColor);
        } else if (tabIndex == 1) {
            zanCount.setVisibility(View.GONE);
            if (editLayoutVisibility == View.VISIBLE) {
                editLayout.setVisibility(View.GONE);
            }
            updateTabStyle(View.GONE, View.VISIBLE, View.GONE, normalTabColor, selectedTabColor, normalTabColor);
        } else {
            messageCount.setVisibility(View.GONE);
            if (editLayoutVisibility == View.VISIBLE) {
                editLayout.setVisibility(View.GONE);
            }
            updateTabStyle(View.GONE, View.GONE, View.VISIBLE, normalTabColor, normalTabColor, selectedTabColor);
        }
    }

    private UmengMessageHandler msgHandler = new UmengMessageHandler() {
        @Override
        public Notification getNotification(Context context, UMessage msg) {
            // Logs the raw payload and target activity, then returns the library's default
            // notification unchanged.
            LogUtils.log("MessageActivity", "getNotification--" + msg.getRaw() + ",,activity==" + msg.activity);
            return super.getNotification(context, msg);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JApplication.getInstance().removeListener(this);
    }

    @Override
    public void onMessageReceived(UMessage msg) {
        // Push messages are only logged.
        LogUtils.log("MessageActivity", "getNotificationMsg==" + msg);
    }
}
