/*
 * Shows replies from User.Message with type 1 in a list that has both pull-to-refresh and
 * load-more, and lets the user answer one entry through an input bar owned by the hosting
 * activity. onCreateView binds the list, and loadData sends the first page request at most once.
 * onActivityCreated then looks up the activity's badge counters, input bar and send button, so
 * those fields are null until it has run. Each list response updates the unread vote and message
 * badges and sets a click listener that opens the input bar for the tapped entry and stores it in
 * selectedUser. sendReply uses that entry to post to Game_comment_reply. Both requests write into
 * the one requestParams map, so keys set by one are still present when the other is sent.
 */
package com.evnorix.box.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGAMeiTuanRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.activity.BaseFragment;
import com.evnorix.box.activity.MessageActivity;
import com.evnorix.box.adapter.MessageReplyAdapter;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.entity.UserInfoBean;
import com.evnorix.box.utils.DensityUtil;
import com.evnorix.box.utils.EmojiUtils;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.evnorix.box.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint check is silenced because the class keeps a constructor with an argument; recreation
 * goes through the no-argument one.
 */
@SuppressLint("ValidFragment")
public class MessageReplyFragment extends BaseFragment implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

    private Context context;
    private RecyclerView recyclerView;
    private MessageReplyAdapter adapter;
    /**
     * The last page asked for; refresh and retry reset it to 1, and load-more raises it before
     * sending.
     */
    private int page = 1;
    /**
     * The "count" value from the latest list response, compared with page to decide whether
     * load-more proceeds.
     */
    private int replyTotal;
    /**
     * Used for the delayed refresh so the one-second wait runs on the thread that created the
     * fragment.
     */
    private Handler handler = new Handler();
    /**
     * Never cleared. After a reply is sent, game_id, obj, obj_id and content stay in the map and
     * go out with the next list request. page, type and real_id likewise go out with the next
     * reply.
     */
    private Map<String, String> requestParams = new HashMap<>();
    private List<UserInfoBean> messages = new ArrayList<>();
    private View emptyLayout;
    private TextView emptyText;
    private TextView retryText;
    private ImageView emptyImage;
    private BGARefreshLayout refreshLayout;

    /**
     * The edit bar, its text field and the two badges belong to the activity layout and are only
     * looked up in onActivityCreated.
     */
    private EditText editText;
    private RelativeLayout editLayout;
    private TextView zanNumText, messageNumText;
    /**
     * Set only by the list item click listener; sendReply reads its game id and id, so a row must
     * have been tapped before a reply is sent.
     */
    private UserInfoBean selectedUser;
    private String userId;
    private boolean isPrepared;
    /**
     * Boxed and null until onCreateView; isPrepared is tested first in loadData, so it is not
     * unboxed before then.
     */
    private Boolean dataLoaded;

    public MessageReplyFragment() {
    }

    public MessageReplyFragment(MessageActivity messageActivity) {
        context = messageActivity;
    }

    private void initData(){


    }
    /**
     * Hides the list, shows the timeout image at 115×87 dp and ends both indicators so none keeps
     * spinning after a failed request.
     */
    private void showNetError() {
        refreshLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = emptyImage.getLayoutParams();
        layoutParams.width = DensityUtil.dp2px(JApplication.getInstance(), 115.0F);
        layoutParams.height = DensityUtil.dp2px(JApplication.getInstance(), 87.0F);
        emptyImage.setLayoutParams(layoutParams);
        emptyImage.setImageResource(R.mipmap.time_out_bg);
        emptyText.setText(R.string.no_net_text);
        retryText.setText("点击重试");
        refreshLayout.endLoadingMore();
        refreshLayout.endRefreshing();
    }

    /**
     * Changes only the image, its size and the text; the layout visibility is left to the caller.
     */
    private void showEmpty() {
        ViewGroup.LayoutParams layoutParams = emptyImage.getLayoutParams();
        layoutParams.width = DensityUtil.dp2px(context, 84.0F);
        layoutParams.height = DensityUtil.dp2px(context, 90.0F);
        emptyImage.setLayoutParams(layoutParams);
        emptyText.setText(R.string.message_reply_nocontent);
        emptyImage.setImageResource(R.mipmap.no_message);
    }

    /**
     * Zero hides a badge and a positive count shows it. A negative value leaves the badge as it
     * was. For example (0, 5) hides the vote badge and shows "5" on the message badge.
     */
    private void updateCounts(int zanNum, int messageNum) {
        if (zanNumText != null && messageNumText != null) {
            if (zanNum == 0) {
                zanNumText.setVisibility(View.GONE);
            } else if (zanNum > 0) {
                zanNumText.setVisibility(View.VISIBLE);
                zanNumText.setText(zanNum + "");
            }
            if (messageNum == 0) {
                messageNumText.setVisibility(View.GONE);
            } else if (messageNum > 0) {
                messageNumText.setVisibility(View.VISIBLE);
                messageNumText.setText(messageNum + "");
            }
        } else {
            zanNumText.setVisibility(View.GONE);
            messageNumText.setVisibility(View.GONE);
        }
    }


    private void initViews(View view) {
        emptyLayout = view.findViewById(R.id.rl_time_content);
        emptyText = (TextView) view.findViewById(R.id.tv_time_word);
        retryText = (TextView) view.findViewById(R.id.tv_time_again);
        emptyImage = (ImageView) view.findViewById(R.id.iv_time_out);
        retryText.setOnClickListener(this);

        // Unlike the follow list, pull-down is enabled here, so onBGARefreshLayoutBeginRefreshing
        // is reached by the user's gesture.
        refreshLayout = (BGARefreshLayout) view.findViewById(R.id.bga_refresh);
        refreshLayout.setDelegate(this); // 为BGARefreshLayout设置代理
        BGAMeiTuanRefreshViewHolder refreshViewHolder = new BGAMeiTuanRefreshViewHolder(getActivity(), true);
        refreshViewHolder.setPullDownImageResource(R.mipmap.bga_refresh_mt_pull_down);
        refreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.bga_refresh_mt_change_to_release_refresh);
        refreshViewHolder.setRefreshingAnimResId(R.drawable.bga_refresh_mt_refreshing);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);

        refreshLayout.setIsShowLoadingMoreView(true);
        refreshLayout.setPullDownRefreshEnable(true);

        recyclerView = (RecyclerView) view.findViewById(R.id.message_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // 禁止嵌套滑动
        recyclerView.setNestedScrollingEnabled(false);

        // 列表滚动状态变化时隐藏回复输入栏
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Every scroll state change hides the input bar, so it closes as soon as the list
                // starts to move.
                editLayout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * The caller passes text that is already trimmed and emoji-encoded. The reply targets
     * selectedUser's id with obj set to "reviewComment".
     */
    private void sendReply(String content) {
        requestParams.put("id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(),
                "login_data", "user_id", ""));
        requestParams.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(),
                "login_data", "user_token", ""));
        requestParams.put("game_id", selectedUser.getGame_id() + "");
        requestParams.put("obj", "reviewComment");
        requestParams.put("obj_id", selectedUser.getId());
        requestParams.put("content", content);
        // 日志中不输出token
        Map<String, String> logParams = new HashMap<>(requestParams);
        logParams.remove("token");
        LogUtils.log("MessageReplyFragment", logParams.toString());

        PostFormBuilder request = OkHttpUtils.post()
                .url("https://api.appserver.example/Public/app/index.php?service=Game.Game_comment_reply");
        request.params(requestParams).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    // Success needs ret equal to RET_SUCCESS and data.code equal to CODE_SUCCESS.
                    // Any other result gives no message, and the bar stays open.
                    if (ret == BaseEntity.RET_SUCCESS) {
                        JSONObject resultObject = jsonObject.getJSONObject("data");
                        int code = resultObject.optInt("code");
                        if (code == BaseEntity.CODE_SUCCESS) {
                            ToastUtils.showToastText("回复成功");
                            editLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Only transport failures reach this; the list layout is left untouched.
                ToastUtils.showToastResource(R.string.down_error_message);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity(); // also after the framework made this page again with no activity given
        View view = inflater.inflate(R.layout.message_recycler_view, container, false);
        initViews(view);
        // The flags must be set before loadData, or its check fails and no first page is
        // requested.
        isPrepared = true;
        dataLoaded = true;
        loadData();
        initData();
        return view;
    }

    /**
     * Also stores the user id in the field. With no stored id, no request is made and the empty
     * layout is shown.
     */
    public void loadMessages(final int page) {
        userId = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(),
                "login_data", "user_id", "");
        String user_token = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(),
                "login_data", "user_token", "");
        LogUtils.log("MessageReplyFragment", "===" + userId);
        if (userId != null && !userId.equals("")) {
            requestParams.put("id", userId);
            // real_id is sent with the same value as id.
            requestParams.put("real_id", userId);
            requestParams.put("token", user_token);
            requestParams.put("page", page + "");
            requestParams.put("type", 1 + "");
            PostFormBuilder request = OkHttpUtils.post()
                    .url("https://api.appserver.example/Public/app/index.php?service=User.Message");
            request.params(requestParams).build().execute(new StringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    try {
                        BaseEntity info = new BaseEntity(response);
                        JSONObject rootObject = info.getInfoObj();
                        int unreadReplyCount = rootObject.optInt("unread_reply");
                        int zanNum = rootObject.optInt("unread_vote");
                        int messageNum = rootObject.optInt("unread_message");
                        // The badges are updated before the list is parsed, so they change even
                        // when "result" is missing and the catch runs.
                        updateCounts(zanNum, messageNum);
                        replyTotal = rootObject.optInt("count");
                        JSONArray resultArray = rootObject.getJSONArray("result");
                        Gson gson = new Gson();
                        List<UserInfoBean> pageMessages = gson.fromJson(resultArray.toString(),
                                new TypeToken<List<UserInfoBean>>() {
                        }.getType());
                        if (page == 1 && (pageMessages == null || pageMessages.size() == 0)) { // 后面的空页不换掉已有的
                            emptyLayout.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                            showEmpty();
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                            if (page == 1) {
                                messages.clear();
                                messages.addAll(pageMessages);
                                // The adapter holds the same messages list, so appending and
                                // calling notifyDataSetChanged is enough for later pages.
                                adapter = new MessageReplyAdapter(context, messages);
                                recyclerView.setAdapter(adapter);
                            } else {
                                messages.addAll(pageMessages);
                                adapter.notifyDataSetChanged();
                            }

                            // A new listener is set after every non-empty response.
                            // selectedPosition lives in the listener, so it starts again at -1
                            // each time.
                            adapter.setOnReplyItemClickListener(new MessageReplyAdapter.OnReplyItemClickListener() {
                                int selectedPosition = -1;

                                @Override
                                public void onItemClick(View v, int position, UserInfoBean userInfoBean) {

                                    // Tapping the same row twice keeps the text typed so far.
                                    // Tapping another row, or any row after a new page has loaded,
                                    // clears it.
                                    if (selectedPosition != position) {
                                        editText.setText("");
                                        selectedPosition = position;
                                    }
                                    selectedUser = userInfoBean;

                                    // The tapped entry's username is shown as the hint, so the
                                    // user sees who the reply goes to.
                                    editText.setHint(userInfoBean.getUsername());
                                    editLayout.setVisibility(View.VISIBLE);
                                    editText.requestFocus();
                                    editText.setFocusableInTouchMode(true);
                                    InputMethodManager imm = (InputMethodManager)
                                            MessageReplyFragment.this.getActivity().getSystemService
                                                    (Activity.INPUT_METHOD_SERVICE);

                                    // This toggles the keyboard rather than forcing it open, so
                                    // its state after a tap depends on whether it was already
                                    // showing.
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // Unlike the follow list, a parse error only changes the empty image and
                        // text; which layout is visible stays as it was.
                        e.printStackTrace();
                        showEmpty();
                    }
                    // Both indicators end after every parsed response, including the error path.
                    refreshLayout.endRefreshing();
                    refreshLayout.endLoadingMore();
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    showNetError();
                }
            });
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            showEmpty();
        }

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Waits one second before resetting page and reloading page 1.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                loadMessages(1);
            }
        }, 1000L);
    }

    @Override
    protected void loadData() {
        super.loadData();

        // Loads the first page once per created view; clearing dataLoaded makes later calls do
        // nothing until onCreateView runs again.
        if (isPrepared && hasBecomeVisible && dataLoaded) {
            loadMessages(1);
            dataLoaded = false;
        }

    }


    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // With count 4, pages 2 to 4 are fetched, then it returns false. page rises before the
        // response, even if that request then fails.
        if (page == replyTotal) {
            return false;
        }
        page++;
        loadMessages(page);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // context was set from getActivity() in onCreateView, which runs before this callback, so
        // the cast targets the host activity.
        Activity activity = (Activity) context;
        TextView replyNumText = (TextView) activity.findViewById(R.id.reply_new_count);
        zanNumText = (TextView) activity.findViewById(R.id.zan_num);
        messageNumText = (TextView) activity.findViewById(R.id.message_num);

        // The host's new-reply counter is hidden whenever this fragment's view is attached.
        replyNumText.setVisibility(View.GONE);
        editLayout = (RelativeLayout) activity.findViewById(R.id.edit_relayout);
        editText = (EditText) activity.findViewById(R.id.message_edit_text);
        ImageView sendReplyImg = (ImageView) activity.findViewById(R.id.send_reply);
        sendReplyImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that is blank after trimming is refused with a toast, and nothing is sent.
                if (editText.getText().toString().trim().equals("")) {
                    ToastUtils.showToastText("内容为空");
                    return;
                }
                String content = EmojiUtils.encode(editText.getText().toString().trim());
                sendReply(content);
                // The field is cleared as soon as the request starts; if the send then fails, the
                // text is gone.
                editText.setText("");
            }
        });
        LogUtils.log("MessageReplyFragment", "onActivityCreated");
    }

    @Override
    public void onClick(View v) {
        // Only the retry text is registered with this listener; it reloads from page 1.
        switch (v.getId()) {
            case R.id.tv_time_again:
                page = 1;
                loadMessages(1);
                break;
        }
    }
}
