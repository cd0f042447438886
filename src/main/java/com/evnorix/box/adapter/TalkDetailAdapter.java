/*
 * Builds one scrolling review page for a game: a score-distribution header at position 0, a
 * star-picker row at position 1, one row per review in talkList, and a footer that shows the load
 * state. getItemViewType maps each position to a view type from 1 to 4, onCreateViewHolder
 * inflates the layout for that type, and onBindViewHolder passes the holder to bindScore,
 * bindRating, bindTalk or bindFooter. Review rows post like and dislike votes with OkHttpUtils and
 * change their counts only after the server's reply. Several taps first read the "is_login" flag
 * from the "login_data" preferences and open LoginOrRegisterActivity when it is false. setGameInfo
 * supplies the average score, game name, photo path and load state after construction, then
 * redraws every row.
 */
package com.evnorix.box.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.xlhratingbar_lib.XLHRatingBar;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.activity.HisHomePageActivity;
import com.evnorix.box.activity.LoginOrRegisterActivity;
import com.evnorix.box.activity.ReplyDetailActivity;
import com.evnorix.box.activity.ScoreActivity;
import com.evnorix.box.callback.ViewPositionCallback;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.entity.ApkTalkingResultBean;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.entity.ReplyTalkingBean;
import com.evnorix.box.entity.StarsArrayBean;
import com.evnorix.box.entity.VoteBean;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.evnorix.box.utils.TimeUtils;
import com.evnorix.box.utils.ToastUtils;
import com.evnorix.box.widget.MyLinearLayoutManager;
import com.evnorix.box.widget.RoundImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are offset by two fixed rows before the reviews and one footer after them; getItemCount,
 * getItemViewType and bindTalk's position - 2 lookup must change together.
 */
public class TalkDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context context;
    /**
     * Held by reference, so getItemCount and bindTalk read the caller's live list; callers that
     * change it must notify the adapter.
     */
    private List<ApkTalkingResultBean> talkList;
    /**
     * bindScore reads only the first element, whose five fields are star counts stored as numeric
     * strings.
     */
    private List<StarsArrayBean> starsList;
    /**
     * The constructor replaces this with its argument; each entry records one earlier vote by the
     * current user, matched to a review through obj_id.
     */
    private List<VoteBean> votes = new ArrayList<>();
    /**
     * Average score as a string, set only by setGameInfo; while it is null bindScore shows "0.0".
     */
    private String score;
    private String gameId;
    private String gameName;
    private String gamePhotoPath;
    /**
     * Both this and layoutManager are rebuilt each time a review row with replies is bound, so
     * they refer to the most recently bound row, not to any particular one.
     */
    private ReplyAdapter replyAdapter;
    private MyLinearLayoutManager layoutManager;
    /**
     * May stay null, in which case taps on a review's report view do nothing.
     */
    private ViewPositionCallback itemClickListener;
    /**
     * bindFooter handles only 1 and 2; any other value leaves the footer views as they were last
     * drawn.
     */
    int loadState = 1;// 1代表正在加载(默认)     2代表已经是最后(没多余内容)

    /**
     * Stores references only; score, gameName and gamePhotoPath stay null until setGameInfo.
     * gameId is sent with every vote and passed to the reply and score activities.
     */
    public TalkDetailAdapter(Context context, List<ApkTalkingResultBean> talkList, List<StarsArrayBean> starsList, String gameId, List<VoteBean> votes )
    {
        this.context = context;
        this.talkList = talkList;
        this.starsList = starsList;
        this.gameId = gameId;
        this.votes = votes;
    }

    /**
     * Shows the average score and five bars, each bar being one star count as a percentage of all
     * ratings; position is not used. With no star data it returns before touching any view, so a
     * recycled header keeps what it showed before.
     */
    private void bindScore(int position, ScoreViewHolder holder)
    {
        if (starsList == null || starsList.size() <= 0) return;
        // A blank or negative score shows "0.0"; otherwise the parsed float is printed, e.g. "4.5"
        // shows "4.5". A score that is not a number makes Float.valueOf throw
        // NumberFormatException.
        if (score != null && !score.equals("") && Float.valueOf(score) >= 0)
            holder.scoreText.setText("" + Float.valueOf(score));
        else
            holder.scoreText.setText("0.0");

        // The counts are strings parsed with Integer.parseInt, so each must be a plain integer or
        // binding throws.
        int one = Integer.parseInt(starsList.get(0).getOne());
        int two = Integer.parseInt(starsList.get(0).getTwo());
        int three = Integer.parseInt(starsList.get(0).getThree());
        int four = Integer.parseInt(starsList.get(0).getFour());
        int five = Integer.parseInt(starsList.get(0).getFive());
        // A total of zero takes the else branch, which also keeps the divisions below from
        // dividing by zero.
        int total = one + two + three + four + five;
        if (total > 0)
        {
            // Integer division truncates: with one=1, two=0, three=1, four=0, five=1 the total is
            // 3 and each non-zero bar gets 1*100/3 = 33, so the bars need not add up to 100. The
            // one-star count fills scoreBar5 and the five-star count fills scoreBar1, so the bar
            // numbers run opposite to the star counts.
            if (one > 0)
                holder.scoreBar5.setProgress(Integer.valueOf(one * 100 / total).intValue());
            else
                holder.scoreBar5.setProgress(0);


            if (two > 0)
                holder.scoreBar4.setProgress(Integer.valueOf(two * 100 / total).intValue());
            else
                holder.scoreBar4.setProgress(0);


            if (three > 0)
                holder.scoreBar3.setProgress(Integer.valueOf(three * 100 / total).intValue());
            else
                holder.scoreBar3.setProgress(0);


            if (four > 0)
                holder.scoreBar2.setProgress(Integer.valueOf(four * 100 / total).intValue());
            else
                holder.scoreBar2.setProgress(0);


            if (five > 0)
                holder.scoreBar1.setProgress(Integer.valueOf(five * 100 / total).intValue());
            else
                holder.scoreBar1.setProgress(0);

        }
        else
        {
            // With no ratings at all, every bar is emptied.
            holder.scoreBar5.setProgress(0);
            holder.scoreBar4.setProgress(0);
            holder.scoreBar3.setProgress(0);
            holder.scoreBar2.setProgress(0);
            holder.scoreBar1.setProgress(0);
        }
    }

    @Override
    public int getItemCount()
    {
        // Two fixed rows (score header and star picker) come before the reviews and one footer
        // after, so an empty talkList still gives 3 rows.
        return talkList.size() + 3;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        // Each holder class is distinct, so at most one of these checks matches for a given
        // holder.
        if (holder instanceof ScoreViewHolder)
        {
            bindScore(position, (ScoreViewHolder) holder);
        }
        if (holder instanceof TalkViewHolder)
        {

            bindTalk(position, (TalkViewHolder) holder);
        }
        if (holder instanceof RatingViewHolder)
        {
            bindRating(position, (RatingViewHolder) holder);
        }
        if (holder instanceof FooterViewHolder)
        {
            bindFooter(position, (FooterViewHolder) holder);
        }

    }

    /**
     * Footer row: bindFooter switches it between a spinner with loading text and a finished state
     * that shows the two line views around the text.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder
    {
        private ProgressBar footProgressBar;
        private TextView footText, line1View, line2View;
        private LinearLayout belowLayout;

        public FooterViewHolder(View itemView)
        {
            super(itemView);
            this.belowLayout = (LinearLayout) itemView.findViewById(R.id.ll_below);
            this.line1View = (TextView) itemView.findViewById(R.id.tv_line1);
            this.line2View = (TextView) itemView.findViewById(R.id.tv_line2);
            this.footText = (TextView) itemView.findViewById(R.id.foot_view_item_tv);
            this.footProgressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
        }
    }

    /**
     * Header row: scoreText holds the average, and scoreBar1 to scoreBar5 show the five-star to
     * one-star shares, in that order.
     */
    private class ScoreViewHolder extends RecyclerView.ViewHolder
    {
        private TextView scoreText;
        private ProgressBar scoreBar1, scoreBar2, scoreBar3, scoreBar4, scoreBar5;
        private LinearLayout contentLayout;

        public ScoreViewHolder(View itemView)
        {
            super(itemView);
            this.contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_ta_content);
            this.scoreText = (TextView) itemView.findViewById(R.id.tv_ta_score);
            this.scoreBar1 = (ProgressBar) itemView.findViewById(R.id.pb_ta_score1);
            this.scoreBar2 = (ProgressBar) itemView.findViewById(R.id.pb_ta_score2);
            this.scoreBar3 = (ProgressBar) itemView.findViewById(R.id.pb_ta_score3);
            this.scoreBar4 = (ProgressBar) itemView.findViewById(R.id.pb_ta_score4);
            this.scoreBar5 = (ProgressBar) itemView.findViewById(R.id.pb_ta_score5);

        }
    }

    /**
     * Star-picker row: the XLHRatingBar takes the user's choice, starText names the chosen count
     * and photoImage shows the current user's picture.
     */
    private class RatingViewHolder extends RecyclerView.ViewHolder
    {

        private XLHRatingBar ratingBar;
        private RoundImageView photoImage;
        private TextView starText;

        public RatingViewHolder(View itemView)
        {
            super(itemView);
            this.ratingBar = (XLHRatingBar) itemView.findViewById(R.id.rb_ta_Rating);
            this.starText = (TextView) itemView.findViewById(R.id.tv_ta_star);
            this.photoImage = (RoundImageView) itemView.findViewById(R.id.riv_ta_photo);
        }
    }

    /**
     * One review row. Its ratingBar is a platform RatingBar that only shows the reviewer's stars,
     * unlike the picker's XLHRatingBar.
     */
    private class TalkViewHolder extends RecyclerView.ViewHolder
    {

        private RatingBar ratingBar;
        private TextView reportView, timeView, nameView, levelView, contentView, allClickView, allReplyView, replyCountView;
        private RecyclerView replyRecycler;
        private LinearLayout topLayout, replyLayout;
        private RoundImageView headImage;
        private CheckBox likeBox, unlikeBox;

        public TalkViewHolder(View itemView)
        {
            super(itemView);
            this.ratingBar = (RatingBar) itemView.findViewById(R.id.rb_ta_Rating);
            this.reportView = (TextView) itemView.findViewById(R.id.tv_ta_report);
            this.timeView = (TextView) itemView.findViewById(R.id.tv_ta_time);
            this.nameView = (TextView) itemView.findViewById(R.id.tv_ta_name);
            this.levelView = (TextView) itemView.findViewById(R.id.tv_ta_level);
            this.allClickView = (TextView) itemView.findViewById(R.id.tv_ta_allclick);
            this.allReplyView = (TextView) itemView.findViewById(R.id.tv_ta_allreply);
            this.contentView = (TextView) itemView.findViewById(R.id.tv_ta_content);
            this.replyRecycler = (RecyclerView) itemView.findViewById(R.id.rv_ta_reply);
            this.topLayout = (LinearLayout) itemView.findViewById(R.id.ll_ta_top);
            this.headImage = (RoundImageView) itemView.findViewById(R.id.riv_ta_head);
            this.likeBox = (CheckBox) itemView.findViewById(R.id.cb_ta_like);
            this.unlikeBox = (CheckBox) itemView.findViewById(R.id.cb_ta_unlike);
            this.replyCountView = (TextView) itemView.findViewById(R.id.tv_ta_reply);
            this.replyLayout = (LinearLayout) itemView.findViewById(R.id.ll_ta_reply);
        }
    }

    /**
     * notifyDataSetChanged rebinds every row, so the header picks up the score, the footer the
     * load state, and the picker's next launch of ScoreActivity the game name and photo path.
     */
    public void setGameInfo(int loadState, String score, String gameName, String gamePhotoPath)
    {
        this.loadState = loadState;
        this.score = score;
        this.gameName = gameName;
        this.gamePhotoPath = gamePhotoPath;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position)
    {
        // With two reviews getItemCount is 5: position 0 gives 1, position 1 gives 3, positions 2
        // and 3 give 2, and position 4 gives 4. The last-row test runs before the middle range, so
        // with no reviews position 2 is the footer.
        if (position == 0)
        {
            //最上边的评分统计部分
            return 1;
        }
        else if (position == 1)
        {
            //评分部分
            return 3;
        }
        else if ((position + 1) == getItemCount())
        {
            //底部文字部分
            return 4;
        }
        else if (position > 1 && position < getItemCount() - 1)
        {
            //中间评论列表部分
            return 2;
        }
        else
        {
            // Reached only for positions outside 0 to getItemCount() - 1, which RecyclerView does
            // not ask for.
            return 4;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        // Stays null for any viewType outside 1 to 4; getItemViewType returns only those values.
        RecyclerView.ViewHolder holder = null;
        if (viewType == 1)
        {
            // attachToRoot is false because RecyclerView attaches the row itself; passing parent
            // still lets the layout's params be resolved.
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_talk_detail2, parent, false);
            holder = new ScoreViewHolder(convertView);
        }
        else if (viewType == 2)
        {
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_talk_detail, parent, false);
            holder = new TalkViewHolder(convertView);
        }
        else if (viewType == 3)
        {
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_talk_ratingbar, parent, false);
            holder = new RatingViewHolder(convertView);
        }
        else if (viewType == 4)
        {
            View convertView = LayoutInflater.from(context).inflate(R.layout.footerview, parent, false);
            holder = new FooterViewHolder(convertView);
        }

        return holder;
    }

        /**
         * Fills a review row from talkList at position - 2 and wires its taps. Every listener
         * captures this row's talk and holder, so each rebind replaces them with the new review's.
         */
        private void bindTalk(final int position, final TalkViewHolder holder)
        {
            // Only positions from 2 on are review rows.
            if (position > 1)
            {
                // topLayout shows only above the first review and is hidden on every other row,
                // including a recycled first row.
                if (position == 2)
                    holder.topLayout.setVisibility(View.VISIBLE);
                else
                    holder.topLayout.setVisibility(View.GONE);

                // Index 0 of talkList is at position 2.
                final ApkTalkingResultBean talk = talkList.get(position - 2);
                holder.nameView.setText(talk.getUsername());
                // A cover containing "http" is loaded as is; anything else, a null cover included,
                // is appended to ApiConfig.BASE_URL as a relative path.
                if (talk.getCover() != null && talk.getCover().contains("http"))
                {
                    Glide.with(context).load(talk.getCover()).placeholder(R.mipmap.logo_photo_).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.headImage);
                }else {
                    Glide.with(context).load(ApiConfig.BASE_URL + talk.getCover()).placeholder(R.mipmap.logo_photo_).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.headImage);
                }

                holder.levelView.setText(talk.getGrade());

                // A blank or negative star count shows 0 stars; a value that is not a number makes
                // Float.parseFloat throw.
                if (talk.getStar_num() != null && !talk.getStar_num().equals("") && Float.parseFloat(talk.getStar_num()) >= 0)
                    holder.ratingBar.setRating(Float.parseFloat(talk.getStar_num()));
                else
                    holder.ratingBar.setRating(0);

                // Elapsed time is the current epoch seconds minus create_time, both parsed as
                // ints: now 1000 and created 400 gives formatDuration(600). With no create_time
                // the time view is left unchanged.
                if (talk.getCreate_time() != null && !talk.getCreate_time().equals(""))
                {
                    int curTime = Integer.parseInt(TimeUtils.currentTimestampSeconds());
                    int historyTime = Integer.parseInt(talk.getCreate_time());
                    holder.timeView.setText(TimeUtils.formatDuration(curTime - historyTime));
                }

                holder.contentView.setText(talk.getContent());
                // The up and down counts are shown as the checkboxes' text; the same strings seed
                // upCount and downCount below.
                holder.likeBox.setText(talk.getUp());
                holder.unlikeBox.setText(talk.getDown());
                holder.replyCountView.setText(talk.getReply_count());
                // Every vote in votes whose obj_id matches this review is applied in list order,
                // so the last match decides. Actions other than "up" and "down" change nothing.
                // Both start unchecked, as a recycled row may show another review's vote.
                holder.likeBox.setChecked(false);
                holder.unlikeBox.setChecked(false);
                for (int i = 0; i < votes.size(); i++)
                {
                    // talk.getId() must not be null, since equals is called on it.
                    if (talk.getId().equals(votes.get(i).getObj_id()))
                    {
                        if (votes.get(i).getAction().equals("up"))
                        {
                            holder.likeBox.setChecked(true);
                            holder.unlikeBox.setChecked(false);
                        }
                        else if (votes.get(i).getAction().equals("down"))
                        {
                            holder.unlikeBox.setChecked(true);
                            holder.likeBox.setChecked(false);
                        }
                    }
                }

                // Content longer than 100 characters after trimming gets a toggle; null content
                // would throw here. A new listener is made on each bind, so expanded starts again
                // at true whenever the row is rebound.
                if (talk.getContent().trim().length() > 100)
                {
                    holder.allClickView.setVisibility(View.VISIBLE);
                    holder.allClickView.setOnClickListener(new View.OnClickListener()
                    {
                        // True means the text is still collapsed, so the first click expands it.
                        Boolean expanded = true;

                        @Override
                        public void onClick(View v)
                        {
                            if (expanded)
                            {
                                expanded = false;
                                // Expanding clears the ellipsis and single-line mode; collapsing
                                // only sets 4 max lines and does not restore the ellipsis.
                                holder.contentView.setEllipsize(null);
                                holder.contentView.setSingleLine(false);
                                holder.allClickView.setText("隐藏");
                            }
                            else
                            {
                                expanded = true;
                                holder.contentView.setMaxLines(4);
                                holder.allClickView.setText("显示全部");
                            }
                        }
                    });
                }
                else
                {
                    // Short content hides the toggle; a listener from an earlier bind stays
                    // attached to the hidden view.
                    holder.allClickView.setVisibility(View.GONE);
                }

                // One-element arrays let the listeners and network callbacks below change the
                // counts, since captured locals must be effectively final. Both vote listeners of
                // this bind share them, so a like that clears a dislike changes the same numbers
                // the dislike box shows.
                final int[] upCount = {Integer.parseInt(talk.getUp())};
                final int[] downCount = {Integer.parseInt(talk.getDown())};

                // A CheckBox toggles itself before onClick runs, so isChecked already gives the
                // state after the tap.
                holder.likeBox.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // When logged in, a newly checked box sends "up" and an unchecked box
                        // sends "neutral" to withdraw the vote.
                        if ((boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false))
                        {
                            if (holder.likeBox.isChecked())
                            {
                                sendVote("up");
                            }
                            else
                            {
                                sendVote("neutral");
                            }
                        }
                        else
                        {
                            // When logged out, the box is flipped back to undo the tap's toggle,
                            // then the login screen opens.
                            if (holder.likeBox.isChecked())
                            {
                                holder.likeBox.setChecked(false);
                            }
                            else
                            {
                                holder.likeBox.setChecked(true);
                            }
                            context.startActivity(new Intent(context, LoginOrRegisterActivity.class));
                        }

                    }

                    // Posts one vote as a form: the user id and token from preferences, gameId,
                    // this review's id, obj "review" and the action. The boxes and counts change
                    // only in the callbacks, according to the server's answer.
                    private void sendVote(final String action)
                    {
                        Map<String, String> map = new HashMap<>();
                        map.put("id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
                        map.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
                        map.put("game_id", gameId);
                        map.put("obj_id", talk.getId());
                        map.put("obj", "review");
                        map.put("action", action);
                        PostFormBuilder builder = OkHttpUtils.post()
                                .url("https://api.gamebox.example/Public/app/index.php?service=Game.Game_vote")
                                .tag("GameCollection");

                        builder.params(map)
                                .build()
                                .execute(new StringCallback()
                                {
                                    @Override
                                    public void onResponse(String response, int id)
                                    {
                                        try
                                        {
                                            // The reply has an outer ret status and, inside data,
                                            // an inner code; both must report success before the
                                            // counts change.
                                            JSONObject jsonObject = new JSONObject(response);
                                            int ret = jsonObject.optInt("ret");
                                            String msg = jsonObject.optString("msg");
                                            if (ret == BaseEntity.RET_SUCCESS)
                                            {
                                                JSONObject data = jsonObject.getJSONObject("data");
                                                int code = data.optInt("code");
                                                if (code == BaseEntity.CODE_SUCCESS)//成功
                                                {
                                                    // A successful "up" shows a reward toast when
                                                    // info.is_add is above 0, clears a checked dislike
                                                    // and lowers its count, then checks like and raises
                                                    // its count. For example up 5 and down 2 with
                                                    // dislike checked become up 6 and down 1.
                                                    if (action.equals("up"))
                                                    {
                                                        //+玩币操作
                                                        JSONObject info = data.getJSONObject("info");
                                                        int is_add = info.optInt("is_add");
                                                        if (is_add > 0)
                                                        {
                                                            ToastUtils.showCustomToast(context, "+" + is_add + "玩币");
                                                        }
                                                        if (holder.unlikeBox.isChecked())
                                                        {
                                                            holder.unlikeBox.setChecked(false);
                                                            //减
                                                            downCount[0] --;
                                                            holder.unlikeBox.setText(String.valueOf(downCount[0]));
                                                        }
                                                        holder.likeBox.setChecked(true);
                                                        upCount[0] ++;
                                                        holder.likeBox.setText(String.valueOf(upCount[0]));
                                                    }
                                                    // A successful "neutral" lowers the like count by
                                                    // one, e.g. 6 to 5, and unchecks both boxes.
                                                    if (action.equals("neutral"))
                                                    {
                                                        upCount[0] --;
                                                        holder.likeBox.setText(String.valueOf(upCount[0]));
                                                        holder.likeBox.setChecked(false);
                                                        holder.unlikeBox.setChecked(false);
                                                    }
                                                }
                                                else if (code == -1)
                                                {
                                                    // Any inner failure unchecks like, whichever action
                                                    // was sent.
                                                    holder.likeBox.setChecked(false);
                                                }
                                                else
                                                {
                                                    holder.likeBox.setChecked(false);
                                                }
                                            }
                                            else
                                            {
                                                // On an outer failure the tap is undone: an "up" is
                                                // unchecked again, a "neutral" is checked again. The
                                                // server's msg is then shown.
                                                if (action.equals("up"))
                                                {
                                                    holder.likeBox.setChecked(false);
                                                }
                                                else
                                                {
                                                    holder.likeBox.setChecked(true);
                                                }
                                                ToastUtils.showToastText(msg);
                                            }
                                        }
                                        catch (JSONException e)
                                        {
                                            // Malformed JSON, or a missing data or info object,
                                            // only prints the stack trace; the boxes keep the
                                            // state the tap gave them.
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int id)
                                    {
                                        // A network error undoes the tap the same way as an outer
                                        // failure, without a toast.
                                        if (action.equals("up"))
                                        {
                                            holder.likeBox.setChecked(false);
                                        }
                                        else
                                        {
                                            holder.likeBox.setChecked(true);
                                        }
                                    }
                                });

                    }
                });
                // Mirrors the like listener for dislike: checked sends "down", unchecked sends
                // "neutral", and a logged-out user's tap is undone before login opens.
                holder.unlikeBox.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if ((boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false))
                        {
                            if (holder.unlikeBox.isChecked())
                            {
                                sendVote("down");
                            }
                            else
                            {
                                sendVote("neutral");
                            }
                        }
                        else
                        {
                            if (holder.unlikeBox.isChecked())
                            {
                                holder.unlikeBox.setChecked(false);
                            }
                            else
                            {
                                holder.unlikeBox.setChecked(true);
                            }
                            context.startActivity(new Intent(context, LoginOrRegisterActivity.class));
                        }

                    }
                    // Sends the same form as the like request, with "down" or "neutral" as the
                    // action.
                    private void sendVote(final String action)
                    {
                        Map<String, String> map = new HashMap<>();
                        map.put("id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
                        map.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
                        map.put("game_id", gameId);
                        map.put("obj_id", talk.getId());
                        map.put("obj", "review");
                        map.put("action", action);
                        PostFormBuilder builder = OkHttpUtils.post()
                                .url("https://api.gamebox.example/Public/app/index.php?service=Game.Game_vote")
                                .tag("GameCollection");

                        builder.params(map)
                                .build()
                                .execute(new StringCallback()
                                {
                                    @Override
                                    public void onResponse(String response, int id)
                                    {
                                        try
                                        {
                                            JSONObject jsonObject = new JSONObject(response);
                                            int ret = jsonObject.optInt("ret");
                                            String msg = jsonObject.optString("msg");
                                            if (ret == BaseEntity.RET_SUCCESS)
                                            {
                                                JSONObject data = jsonObject.getJSONObject("data");
                                                int code = data.optInt("code");
                                                if (code == BaseEntity.CODE_SUCCESS)//成功
                                                {
                                                    // A successful "down" clears a checked like and
                                                    // lowers its count, then checks dislike and raises
                                                    // its count; unlike "up", no reward toast is shown.
                                                    if (action.equals("down"))
                                                    {
                                                        if (holder.likeBox.isChecked())
                                                        {
                                                            holder.likeBox.setChecked(false);
                                                            upCount[0] --;
                                                            holder.likeBox.setText(String.valueOf(upCount[0]));
                                                        }
                                                        holder.unlikeBox.setChecked(true);
                                                        downCount[0] ++;
                                                        holder.unlikeBox.setText(String.valueOf(downCount[0]));
                                                    }
                                                    // A successful "neutral" here lowers only the
                                                    // dislike count and unchecks only dislike; like is
                                                    // left as it is.
                                                    if (action.equals("neutral"))
                                                    {
                                                        downCount[0] --;
                                                        holder.unlikeBox.setText(String.valueOf(downCount[0]));
                                                        holder.unlikeBox.setChecked(false);
                                                    }
                                                }
                                                else if (code == -1)
                                                {
                                                    // Any inner failure unchecks dislike, whichever
                                                    // action was sent.
                                                    holder.unlikeBox.setChecked(false);
                                                }
                                                else
                                                {
                                                    holder.unlikeBox.setChecked(false);
                                                }
                                            }
                                            else
                                            {
                                                // On an outer failure the tap is undone: a "down" is
                                                // unchecked again, a "neutral" is checked again,
                                                // then msg is shown.
                                                if (action.equals("down"))
                                                {
                                                    holder.unlikeBox.setChecked(false);
                                                }
                                                else
                                                {
                                                    holder.unlikeBox.setChecked(true);
                                                }
                                                ToastUtils.showToastText(msg);
                                            }
                                        }
                                        catch (JSONException e)
                                        {
                                            // Parse problems only print the stack trace, leaving
                                            // the tapped state in place.
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int id)
                                    {
                                        // A network error undoes the tap with no message.
                                        if (action.equals("down"))
                                        {
                                            holder.unlikeBox.setChecked(false);
                                        }
                                        else
                                        {
                                            holder.unlikeBox.setChecked(true);
                                        }

                                    }
                                });


                    }
                });


                // A null reply string hides the reply area; any other string, even an empty one,
                // shows it.
                if (talk.getReply() != null)
                {
                    holder.replyLayout.setVisibility(View.VISIBLE);
                    // Replies arrive as one string. Records are split on a "," before the next
                    // record's id ("12%%%"), so a "," inside reply content stays in it, and fields
                    // on "%%%". An empty string still yields one empty record, so the reply area
                    // shows with an empty list.
                    String[] replys = talk.getReply().split(",(?=\\d+%%%)");
                    // Holds only the records that pass the field-count check below.
                    List<ReplyTalkingBean> replyList = new ArrayList<>();
                    if (replys.length > 0)
                    {
                        for (int i = 0; i < replys.length; i++)
                        {
                            ReplyTalkingBean bean = new ReplyTalkingBean();
                            // Example record "7%%%3%%%a%%%0%%%0%%%hi" splits into 6 fields and is
                            // kept with type "0". String.split drops trailing empty strings, so a
                            // record with empty content has 5 fields and is skipped.
                            String[] replyItem = replys[i].split("%%%");
                            // Only records with exactly 6 fields are kept.
                            if (replyItem.length == 6)
                            {
                                // The type comes from the fifth field: "0" gives type "0", any
                                // other value gives type "1".
                                if (replyItem[4].equals("0"))
                                {
                                    bean.setType("0");
                                }
                                else
                                {
                                    bean.setType("1");
                                }
                                bean.setId(replyItem[0]);
                                bean.setUserid(replyItem[1]);
                                bean.setUsername(replyItem[2]);
                                bean.setReplyuserid(replyItem[3]);
                                bean.setReplyusername(replyItem[4]);
                                bean.setContent(replyItem[5]);
                                replyList.add(bean);
                            }
                        }
                    }
                    // A new layout manager and adapter are made on every bind and stored in the
                    // shared fields, replacing the previous row's.
                    layoutManager = new MyLinearLayoutManager(context);
                    // 纵向排列
                    layoutManager.setOrientation(MyLinearLayoutManager.VERTICAL);
                    holder.replyRecycler.setLayoutManager(layoutManager);
                    // Nested scrolling is turned off so the reply list does not scroll apart from
                    // the outer list that holds it.
                    holder.replyRecycler.setNestedScrollingEnabled(false);
                    // 设置固定大小
                    holder.replyRecycler.setHasFixedSize(true);
                    holder.replyRecycler.setItemAnimator(new DefaultItemAnimator());
                    replyAdapter = new ReplyAdapter(context, replyList);
                    holder.replyRecycler.setAdapter(replyAdapter);
                    // When logged in, opens ReplyDetailActivity with the game id, this review's id
                    // and isApkDetailActivityLaunch set to true; replyCountView and contentView
                    // below open the same screen with the same extras.
                    holder.allReplyView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if ((boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false))
                            {
                                Intent intent = new Intent(context, ReplyDetailActivity.class);
                                intent.putExtra("game_id", gameId);
                                intent.putExtra("comment_id", talk.getId());
                                intent.putExtra("isApkDetailActivityLaunch", true);
                                context.startActivity(intent);
                            }
                            else
                            {
                                context.startActivity(new Intent(context, LoginOrRegisterActivity.class));
                            }
                        }
                    });
                }
                else
                {
                    holder.replyLayout.setVisibility(View.GONE);
                }

                // Opens the reviewer's home page with their user id, without a login check.
                holder.headImage.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(context, HisHomePageActivity.class);
                        intent.putExtra("hisId", talk.getUser_id());
                        context.startActivity(intent);
                    }
                });

                // The reply count opens the reply screen, or the login screen when logged out.
                holder.replyCountView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if ((boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false))
                        {
                            Intent intent = new Intent(context, ReplyDetailActivity.class);
                            intent.putExtra("game_id", gameId);
                            intent.putExtra("comment_id", talk.getId());
                            intent.putExtra("isApkDetailActivityLaunch", true);
                            context.startActivity(intent);
                        }
                        else
                        {
                            context.startActivity(new Intent(context, LoginOrRegisterActivity.class));
                        }
                    }
                });

                // Tapping the review text also opens the reply screen when logged in.
                holder.contentView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if ((boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false))
                        {
                            Intent intent = new Intent(context, ReplyDetailActivity.class);
                            intent.putExtra("game_id", gameId);
                            intent.putExtra("comment_id", talk.getId());
                            intent.putExtra("isApkDetailActivityLaunch", true);
                            context.startActivity(intent);
                        }
                        else
                        {
                            context.startActivity(new Intent(context, LoginOrRegisterActivity.class));
                        }
                    }
                });

                // Forwards the tap as onViewLongClick with the adapter position captured at bind
                // time; the review itself is at talkList index position - 2. The listener is read
                // at tap time, so a listener set later still applies to rows already bound.
                holder.reportView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (itemClickListener != null)
                        {
                            itemClickListener.onViewLongClick(v, position);
                        }
                    }
                });

            }
        }

        /**
         * Sets up the star picker on each bind. A choice sets the label and, when logged in, opens
         * ScoreActivity, then shows the current user's photo.
         */
        private void bindRating(final int position, final RatingViewHolder holder)
        {
            holder.ratingBar.setOnRatingChangeListener(new XLHRatingBar.RatingChangeListener()
            {
                @Override
                public void onRatingChanged(int countSelected)
                {
                    // Counts 1 to 5 each get their own label; any other count leaves the label as
                    // it was.
                    if (holder.ratingBar.getCountSelected() == 1)
                    {
                        holder.starText.setText("讨厌");
                    }
                    else if (holder.ratingBar.getCountSelected() == 2)
                    {
                        holder.starText.setText(" 不喜欢");
                    }
                    else if (holder.ratingBar.getCountSelected() == 3)
                    {
                        holder.starText.setText(" 还可以");
                    }
                    else if (holder.ratingBar.getCountSelected() == 4)
                    {
                        holder.starText.setText(" 很不错");
                    }
                    else if (holder.ratingBar.getCountSelected() == 5)
                    {
                        holder.starText.setText(" 棒极了");
                    }
                    // When logged out, the login screen opens at once and the picked stars stay
                    // shown.
                    if ((boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false))
                    {
                        // The 500 ms delay lets the chosen stars and label show before
                        // ScoreActivity opens; the count is read again when the Runnable runs, so
                        // a change made during the delay is the one sent. new Handler() uses the
                        // looper of the binding thread, which is the main thread for RecyclerView
                        // binds.
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Intent scoreIntent = new Intent(context, ScoreActivity.class);
                                scoreIntent.putExtra("countSelected", holder.ratingBar.getCountSelected());
                                scoreIntent.putExtra("game_id", gameId);
                                scoreIntent.putExtra("game_name", gameName);
                                scoreIntent.putExtra("gamePhotoPath", gamePhotoPath);
                                context.startActivity(scoreIntent);
                            }
                        }, 500);

                    }
                    else
                    {
                        Intent loginIntent = new Intent(context, LoginOrRegisterActivity.class);
                        context.startActivity(loginIntent);
                    }
                }
            });

            // The photo path comes from the "user_pic" preference; a value containing "http" is
            // used as is, otherwise it is appended to ApiConfig.BASE_URL, so the empty default
            // loads BASE_URL alone.
            String photoPath = (String) SharedPrefsUtils.getPreference(context, "login_data", "user_pic", "");
            if (photoPath != null && photoPath.contains("http"))
            {
                // Loading through the application instance ties the request to the application's
                // lifetime rather than to this screen's.
                Glide.with(JApplication.getInstance()).load(photoPath).asBitmap().placeholder(R.mipmap.logo_photo_).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.photoImage);
            }else {
                Glide.with(JApplication.getInstance()).load(ApiConfig.BASE_URL + photoPath).asBitmap().placeholder(R.mipmap.logo_photo_).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.photoImage);
            }
        }

    /**
     * Draws the footer from loadState; position is not used.
     */
    private void bindFooter(int position, FooterViewHolder holder)
    {
        switch (loadState)
        {
            case 1:
                // State 1 shows the spinner and loading text and hides both line views.
                holder.footProgressBar.setVisibility(View.VISIBLE);
                holder.line1View.setVisibility(View.GONE);
                holder.line2View.setVisibility(View.GONE);
                holder.footText.setText("正在加载...");
                break;
            case 2:
                // State 2 hides the spinner and shows both line views around the finished text.
                holder.footProgressBar.setVisibility(View.GONE);
                holder.line1View.setVisibility(View.VISIBLE);
                holder.line2View.setVisibility(View.VISIBLE);
                holder.footText.setText("已加载全部");
                // A count of 3 means there are no reviews; the finished text is then made
                // INVISIBLE, which keeps its space, while the line views stay shown.
                if (getItemCount() == 3)
                {
                    holder.footText.setVisibility(View.INVISIBLE);
                }
                break;

            default:
                // Other states leave the footer unchanged.
                break;
        }
    }

    /**
     * Replaces any earlier listener; review rows read this field when tapped, so rows already on
     * screen use the new one.
     */
    public void setOnItemClickListener(ViewPositionCallback listener)
    {
        this.itemClickListener = listener;
    }
}
