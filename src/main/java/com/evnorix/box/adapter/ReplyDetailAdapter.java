/*
 * Feeds a RecyclerView with the replies under one comment, followed by a single footer row whose
 * look follows loadState. Each reply becomes one of two row layouts, chosen by whether it names a
 * user it answers, and every row carries a checkbox that votes on the reply. A click on that box
 * checks the login flag in shared preferences and posts the vote. The response then sets the box
 * and its count, and through keepVote updates the shared reply and vote lists so that later binds
 * show the same state. The caller owns both lists, and the view only sees changes to them after a
 * notify call such as setLoadState.
 */
package com.evnorix.box.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.activity.LoginOrRegisterActivity;
import com.evnorix.box.callback.ViewPositionListener;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.entity.ReplyDetailPageBean;
import com.evnorix.box.entity.VoteBean;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.evnorix.box.utils.TimeUtils;
import com.evnorix.box.utils.ToastUtils;
import com.evnorix.box.widget.RoundImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论的回复列表
 */
public class ReplyDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String logTag = "ReplyDetailAdapter";
    /**
     * Replies in display order; the adapter shows one extra row past its end for the footer.
     */
    private List<ReplyDetailPageBean> replyList;
    /**
     * Votes the user has cast; a reply's box is drawn checked when an entry with its id has action
     * "up". keepVote writes into this same list.
     */
    private List<VoteBean> voteList;
    private Context context;
    /**
     * Footer mode read by bindFooter: 1 draws the progress bar with the loading text, 2 draws the
     * two lines with the all-loaded text, and any other value leaves the footer views as they
     * were.
     */
    int loadState = 1;
    /**
     * Gets row clicks from both reply holders; while it is null, row clicks do nothing.
     */
    private ViewPositionListener itemClickListener;
    /**
     * Sent as game_id with every vote request.
     */
    private String gameId;

    /**
     * Keeps references to the caller's lists, so the writes keepVote makes are seen by the caller
     * too.
     */
    public ReplyDetailAdapter(Context context, List<ReplyDetailPageBean> replyList, String gameId, List<VoteBean> voteList) {
        this.context = context;
        this.replyList = replyList;
        this.gameId = gameId;
        this.voteList = voteList;
    }

    @Override
    public int getItemCount() {
        // One row per reply plus the footer, so an empty list still gives one row.
        return replyList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer: with 4 replies the count is 5, and position 4
        // yields 3.
        if (position + 1 == getItemCount()) {
            return 3;
        } else {
            // A reply that names a user it answers gets the type-2 layout with the extra name
            // view; a null reply_username gives type 1.
            if (replyList.get(position).getReply_username() != null) {
                return 2;
            } else if (replyList.get(position).getReply_username() == null) {
                return 1;
            }
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder = null;
        // viewType values match those from getItemViewType; each layout gets its own holder class
        // so onBindViewHolder can tell them apart with instanceof.
        if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.item_reply_type1, parent, false);
            holder = new ReplyTypeOneViewHolder(view);
        } else if (viewType == 2) {
            view = LayoutInflater.from(context).inflate(R.layout.item_reply_type2, parent, false);
            holder = new ReplyTypeTwoViewHolder(view);
        } else if (viewType == 3) {
            view = LayoutInflater.from(context).inflate(R.layout.footerview, parent, false);
            holder = new FooterViewHolder(view);
        }
        return holder;
    }

    /**
     * Holder for replies without a reply target; it looks up its views once, so binding does not
     * search the layout again.
     */
    private class ReplyTypeOneViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView photo;
        private TextView userName;
        private TextView floor;
        private TextView time;
        private TextView content;
        private CheckBox upCheckBox;

        public ReplyTypeOneViewHolder(View view) {
            super(view);
            photo = (RoundImageView) view.findViewById(R.id.riv_rda_photo1);
            userName = (TextView) view.findViewById(R.id.tv_rda_name1);
            floor = (TextView) view.findViewById(R.id.tv_rda_sort);
            time = (TextView) view.findViewById(R.id.tv_rda_time);
            content = (TextView) view.findViewById(R.id.tv_rda_content);
            upCheckBox = (CheckBox) view.findViewById(R.id.cb_rda_reply);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // Passes the holder's layout position at click time rather than a position
                        // fixed at bind time.
                        itemClickListener.onViewClick(view, getLayoutPosition());
                    }
                }
            });
        }
    }

    /**
     * Same views as the type-1 holder plus replyName, which bindReplyTwo fills from
     * getReply_username.
     */
    private class ReplyTypeTwoViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView photo;
        private TextView replyName;
        private TextView userName;
        private TextView floor;
        private TextView time;
        private TextView content;
        private CheckBox upCheckBox;

        public ReplyTypeTwoViewHolder(View view) {
            super(view);
            photo = (RoundImageView) view.findViewById(R.id.riv_rda_photo2);
            replyName = (TextView) view.findViewById(R.id.tv_rda_replyname2);
            userName = (TextView) view.findViewById(R.id.tv_rda_name2);
            floor = (TextView) view.findViewById(R.id.tv_rda_sort);
            time = (TextView) view.findViewById(R.id.tv_rda_time);
            content = (TextView) view.findViewById(R.id.tv_rda_content);
            upCheckBox = (CheckBox) view.findViewById(R.id.cb_rda_reply);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onViewClick(view, getLayoutPosition());
                    }
                }
            });
        }
    }

    /**
     * Holds the footer views that bindFooter switches between the loading and all-loaded looks.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private TextView line1;
        private TextView line2;
        private TextView footText;
        private ProgressBar progressBar;

        public FooterViewHolder(View view) {
            super(view);
            container = (LinearLayout) view.findViewById(R.id.ll_below);
            line1 = (TextView) view.findViewById(R.id.tv_line1);
            line2 = (TextView) view.findViewById(R.id.tv_line2);
            footText = (TextView) view.findViewById(R.id.foot_view_item_tv);
            progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Exactly one holder class matches, so the three checks act as a dispatch by row type.
        if (holder instanceof ReplyTypeOneViewHolder) {
            bindReplyOne(position, (ReplyTypeOneViewHolder) holder);
        }
        if (holder instanceof ReplyTypeTwoViewHolder) {
            bindReplyTwo(position, (ReplyTypeTwoViewHolder) holder);
        }
        if (holder instanceof FooterViewHolder) {
            bindFooter(position, (FooterViewHolder) holder);
        }
    }

    public void setOnItemClickListener(ViewPositionListener listener) {
        this.itemClickListener = listener;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
        // Rebinding every row is what makes the footer redraw in the new state; it also rebinds
        // reply rows, resetting their boxes from voteList.
        notifyDataSetChanged();
    }

    /**
     * Only states 1 and 2 change the footer views; position is not used.
     */
    private void bindFooter(int position, FooterViewHolder holder) {
        switch (loadState) {
            case 1:
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.line1.setVisibility(View.GONE);
                holder.line2.setVisibility(View.GONE);
                holder.footText.setText("正在加载...");
                break;
            case 2:
                // A count of 1 means the reply list is empty and only the footer exists; then the
                // text is made invisible and only the two lines show.
                if (getItemCount() == 1) {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.line1.setVisibility(View.VISIBLE);
                    holder.line2.setVisibility(View.VISIBLE);
                    holder.footText.setVisibility(View.INVISIBLE);
                    holder.footText.setText("已加载全部");
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.line1.setVisibility(View.VISIBLE);
                    holder.line2.setVisibility(View.VISIBLE);
                    holder.footText.setText("已加载全部");
                }
                break;
        }
    }

    /** Keeps the user's vote in the reply and the vote list, so that its row shows it when bound again. */
    private void keepVote(ReplyDetailPageBean reply, String action, int upCount) {
        // Stores the count as text because binding reads it back with Integer.parseInt; for
        // example, after a successful up on 5, "6" is stored here.
        reply.setUp(String.valueOf(upCount));
        // Every existing entry for this reply takes the new action, so after "neutral" the bind
        // loop finds no "up" entry for it.
        for (VoteBean vote : voteList) {
            if (reply.getId().equals(vote.getObj_id())) {
                vote.setAction(action);
            }
        }
        // For "up", a new entry is appended as well, whether or not an existing one was updated
        // above.
        if (action.equals("up")) {
            VoteBean vote = new VoteBean();
            vote.setObj_id(reply.getId());
            vote.setAction(action);
            voteList.add(vote);
        }
    }

    /**
     * Binds a reply without a target: avatar, floor, name, age, content and the vote box with its
     * click handling.
     */
    private void bindReplyOne(final int position, final ReplyTypeOneViewHolder holder) {
        // A cover that contains "http" is loaded as a full address; any other value is appended to
        // ApiConfig.BASE_URL. Glide caches both the source and the resized image on disk.
        if (replyList.get(position).getCover() != null && replyList.get(position).getCover().contains("http")) {
            Glide.with(context).load(replyList.get(position).getCover()).placeholder(R.mipmap.loading_bg).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.photo);
        } else {
            Glide.with(context).load(ApiConfig.BASE_URL + replyList.get(position).getCover()).placeholder(R.mipmap.loading_bg).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.photo);
        }
        // The floor number is the 1-based position, so the first reply shows "1楼".
        holder.floor.setText((position + 1) + "楼");
        holder.userName.setText(replyList.get(position).getUsername());
        // The age is only set when create_time is present and not empty.
        if (replyList.get(position).getCreate_time() != null && !replyList.get(position).getCreate_time().equals("")) {
            String time = TimeUtils.currentTimestampSeconds();
            String createTime = replyList.get(position).getCreate_time();
            // The current time from TimeUtils and create_time are both parsed as int and
            // subtracted: now 1000 and created 940 give 60 for formatDuration.
            holder.time.setText(TimeUtils.formatDuration(Integer.parseInt(time) - Integer.parseInt(createTime)));
        }
        holder.upCheckBox.setText(replyList.get(position).getUp());
        holder.content.setText(replyList.get(position).getContent());

        // Cleared first because holders are recycled; without this a row could keep the check from
        // an earlier reply. The loop then checks it if voteList holds an "up" entry for this
        // reply's id.
        holder.upCheckBox.setChecked(false);
        for (int z = 0; z < voteList.size(); z++) {
            if (replyList.get(position).getId().equals(voteList.get(z).getObj_id()) && voteList.get(z).getAction().equals("up")) {
                holder.upCheckBox.setChecked(true);
                break;
            }
        }
        // A one-element array lets the anonymous callbacks change a count captured at this bind.
        // It starts from the reply's up text, which must be an integer string or parseInt throws.
        final int[] upCount = {Integer.parseInt(replyList.get(position).getUp())};
        // Set again on each bind, so the listener refers to the current position and holder. When
        // onClick runs, the box has already toggled, so isChecked gives the state the user asked
        // for.
        holder.upCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否登录
                if (((Boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false))) {
                    // Checked now means the user has just voted up; unchecked means they withdrew
                    // the vote, which is sent as "neutral".
                    if (holder.upCheckBox.isChecked()) {
                        //点赞
                        requestUp("up");
                    } else {
                        //取消点赞
                        requestUp("neutral");
                    }
                } else {//未登录
                    // Opens the login screen; here the box keeps the state the click gave it.
                    context.startActivity(new Intent(context, LoginOrRegisterActivity.class));
                }
            }

            // Posts one vote; the response handlers run later and decide the final box state and
            // count.
            private void requestUp(final String action) {
                Map<String, String> params = new HashMap<>();
                // Id and token come from the stored login data, with empty strings as defaults.
                params.put("id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
                params.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
                params.put("game_id", gameId);
                params.put("obj_id", replyList.get(position).getId());
                params.put("obj", "reviewComment");
                params.put("action", action);
                // the user token stays out of the log
                Map<String, String> loggedParams = new HashMap<>(params);
                loggedParams.remove("token");
                LogUtils.log(logTag, "requestUp=map==" + loggedParams);
                // The request is asynchronous: onError or onResponse runs later, while the box
                // already shows the requested state.
                OkHttpUtils.post()
                        .url("https://api.box.example/Public/app/index.php?service=Game.Game_vote").params(params).build()
                        .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a failed request the box is put back: a failed "up" unchecks it, and
                        // a failed "neutral" checks it again.
                        if (action.equals("up")) {
                            holder.upCheckBox.setChecked(false);
                        } else {
                            holder.upCheckBox.setChecked(true);
                        }
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.log(logTag,"requestUp==onResponse=="+response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // ret tells whether the call itself succeeded; data.code then tells
                            // whether the vote was accepted.
                            int ret = object.optInt("ret");
                            String msg = object.optString("msg");
                            if (ret == BaseEntity.RET_SUCCESS ){
                                // getJSONObject throws JSONException when data is missing, and
                                // that exception ends in the catch below.
                                JSONObject data = object.getJSONObject("data");
                                int code = data.optInt("code");
                                if (code == BaseEntity.CODE_SUCCESS){
                                    if (action.equals("up")){
                                        JSONObject info = data.getJSONObject("info");
                                        // A positive is_add is shown in a toast as coins gained;
                                        // for example, 3 gives "+3玩币".
                                        int isAdd = info.optInt("is_add");
                                        if (isAdd > 0){
                                            //有玩币
                                            ToastUtils.showCustomToast(context, "+" + isAdd + "玩币");
                                        }
                                        holder.upCheckBox.setChecked(true);
                                        // Pre-increment, so the text shows the new total; keepVote
                                        // then saves that same array value.
                                        holder.upCheckBox.setText(String.valueOf(++upCount[0]));
                                    }
                                    //取消成功
                                    if (action.equals("neutral")){
                                        // Pre-decrement, so 6 becomes 5 before it is shown.
                                        holder.upCheckBox.setText(String.valueOf(--upCount[0]));
                                        holder.upCheckBox.setChecked(false);
                                        holder.upCheckBox.setChecked(false);
                                    }
                                    // Runs after a success for both actions, so a rebind of this
                                    // row shows the same count and check.
                                    keepVote(replyList.get(position), action, upCount[0]);
                                }else if (code == -1){
                                    //点赞不成功
                                    holder.upCheckBox.setChecked(false);
                                }else {
                                    // Any other code also leaves the box unchecked, whichever
                                    // action was sent; the count and the lists stay unchanged.
                                    holder.upCheckBox.setChecked(false);
                                }
                            }else {
                                // When ret is not success, the box is reverted as in onError and
                                // the server's msg is shown.
                                if (action.equals("up")){
                                    holder.upCheckBox.setChecked(false);
                                }else {
                                    holder.upCheckBox.setChecked(true);
                                }
                                ToastUtils.showToastText(msg);
                            }
                        } catch (JSONException e) {
                            // A response that is not valid JSON, or that lacks data or info, is
                            // only printed; the box keeps its clicked state and the count is
                            // unchanged.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Binds a reply that answers another user. It works like bindReplyOne except for the extra
     * replyName, a different placeholder, logging of request errors, and restoring the box when
     * the user is not logged in.
     */
    private void bindReplyTwo(final int position, final ReplyTypeTwoViewHolder holder) {
        if (replyList.get(position).getCover() != null && replyList.get(position).getCover().contains("http")) {
            Glide.with(context).load(replyList.get(position).getCover()).placeholder(R.mipmap.logo_photo_).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.photo);
        } else {
            Glide.with(context).load(ApiConfig.BASE_URL + replyList.get(position).getCover()).placeholder(R.mipmap.logo_photo_).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.photo);
        }
        holder.floor.setText((position + 1) + "楼");
        holder.userName.setText(replyList.get(position).getUsername());
        // Shows the name of the user this reply answers, the same field that chose this layout in
        // getItemViewType.
        holder.replyName.setText(replyList.get(position).getReply_username());
        if (replyList.get(position).getCreate_time() != null && !replyList.get(position).getCreate_time().equals("")) {
            String time = TimeUtils.currentTimestampSeconds();
            String createTime = replyList.get(position).getCreate_time();
            holder.time.setText(TimeUtils.formatDuration(Integer.parseInt(time) - Integer.parseInt(createTime)));
        }
        holder.upCheckBox.setText(replyList.get(position).getUp());
        holder.content.setText(replyList.get(position).getContent());

        holder.upCheckBox.setChecked(false);
        for (int z = 0; z < voteList.size(); z++) {
            if (replyList.get(position).getId().equals(voteList.get(z).getObj_id()) && voteList.get(z).getAction().equals("up")) {
                holder.upCheckBox.setChecked(true);
                break;
            }
        }
        // Each bind makes a fresh counter from the stored up text, as in bindReplyOne.
        final int[] upCount = {Integer.parseInt(replyList.get(position).getUp())};
        holder.upCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否登录
                if (((Boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false))) {
                    // The box has already toggled, so checked means "up" and unchecked means
                    // "neutral".
                    if (holder.upCheckBox.isChecked()) {
                        //点赞
                        requestUp("up");
                    } else {
                        //取消点赞
                        requestUp("neutral");
                    }
                } else {//未登录
                    //还原
                    if (holder.upCheckBox.isChecked()) {
                        // The click already toggled the box, so it is flipped back before going to
                        // login, because no vote was sent.
                        holder.upCheckBox.setChecked(false);
                    } else {
                        holder.upCheckBox.setChecked(true);
                    }
                    context.startActivity(new Intent(context, LoginOrRegisterActivity.class));
                }
            }

            // Builds the same request as in bindReplyOne, keyed by this row's reply id.
            private void requestUp(final String action) {
                Map<String, String> params = new HashMap<>();
                params.put("id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
                params.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
                params.put("game_id", gameId);
                params.put("obj_id", replyList.get(position).getId());
                params.put("obj", "reviewComment");
                params.put("action", action);
                // the user token stays out of the log
                Map<String, String> loggedParams = new HashMap<>(params);
                loggedParams.remove("token");
                LogUtils.log(logTag, "requestUp=map=" + loggedParams);
                OkHttpUtils.post()
                        .url("https://api.box.example/Public/app/index.php?service=Game.Game_vote").params(params).build()
                        .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Logs only the error message, then reverts the box as in bindReplyOne.
                        LogUtils.log(logTag, "requestUp=onError=" + e.getMessage());
                        if (action.equals("up")) {
                            holder.upCheckBox.setChecked(false);
                        } else {
                            holder.upCheckBox.setChecked(true);
                        }
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.log(logTag,"requestUp=onResponse="+response);
                        try {
                            JSONObject object = new JSONObject(response);
                            int ret = object.optInt("ret");
                            String msg = object.optString("msg");
                            if (ret == BaseEntity.RET_SUCCESS ){
                                JSONObject data = object.getJSONObject("data");
                                int code = data.optInt("code");
                                // Only a success code changes the count and the lists; every other
                                // outcome touches the box alone.
                                if (code == BaseEntity.CODE_SUCCESS){
                                    if (action.equals("up")){
                                        JSONObject info = data.getJSONObject("info");
                                        int isAdd = info.optInt("is_add");
                                        if (isAdd > 0){
                                            //有玩币
                                            ToastUtils.showCustomToast(context, "+" + isAdd + "玩币");
                                        }
                                        holder.upCheckBox.setChecked(true);
                                        holder.upCheckBox.setText(String.valueOf(++upCount[0]));
                                    }
                                    //取消成功
                                    if (action.equals("neutral")){
                                        holder.upCheckBox.setText(String.valueOf(--upCount[0]));
                                        holder.upCheckBox.setChecked(false);
                                        holder.upCheckBox.setChecked(false);
                                    }
                                    // Keeps the reply and voteList in step with the box after a
                                    // successful vote, so a later rebind matches it.
                                    keepVote(replyList.get(position), action, upCount[0]);
                                }else if (code == -1){
                                    //点赞不成功
                                    holder.upCheckBox.setChecked(false);
                                }else {
                                    holder.upCheckBox.setChecked(false);
                                }
                            }else {
                                // A non-success ret puts the box back to its state before the
                                // click, then shows the server's msg.
                                if (action.equals("up")){
                                    holder.upCheckBox.setChecked(false);
                                }else {
                                    holder.upCheckBox.setChecked(true);
                                }
                                ToastUtils.showToastText(msg);
                            }
                        } catch (JSONException e) {
                            // Parsing failures are only printed; the box and the count keep their
                            // current values.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

}
