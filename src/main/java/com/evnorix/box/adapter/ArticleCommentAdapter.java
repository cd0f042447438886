/*
 * Feeds a RecyclerView that shows an article page in a WebView as row 0 and the article's comments
 * in every later row, each with its replies, vote counts and tap targets. setData must run before
 * the first row is created, because the article row's holder builds its page URL from articleId in
 * its constructor, and voteStates is read on every comment bind. A vote goes to the server first.
 * Only a successful reply changes the entity's counts and the shared voteStates map, and
 * notifyItemChanged then rebinds that row. The article row's height follows the page: injected
 * JavaScript reports the content height through a JS interface, which posts it to a Handler that
 * resizes the row.
 */
package com.evnorix.box.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.activity.ArticleCommentDetailsActivity;
import com.evnorix.box.activity.HisHomePageActivity;
import com.evnorix.box.activity.LoginOrRegisterActivity;
import com.evnorix.box.activity.ReportActivity;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.entity.ArticleCommentsEntity;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.evnorix.box.utils.TimeAgoUtils;
import com.evnorix.box.utils.ToastUtils;
import com.evnorix.box.widget.RoundImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ArticleCommentAdapter extends RecyclerView.Adapter {
    /**
     * View type for row 0, the article page. getItemViewType and onCreateViewHolder must agree on
     * these two values.
     */
    private final int typeArticleDetail = 1;
    private final int typeComment = 2;
    private final Context context;
    /**
     * Held by reference, so the owner's changes show after a notify call. getItemCount is its
     * size, and a comment row at position p reads element p, so element 0 sits under the article
     * row and is never bound as a comment.
     */
    private List<ArticleCommentsEntity> commentList;
    private String articleId;
    /**
     * Maps a comment id to "up" or "down", and a missing key means no vote. The map given to
     * setData is stored as is, so updateVoteState writes into the caller's map too.
     */
    private Map<String,String> voteStates;
    private String extraInfo;
    private String tag = "ArticleCommentAdapter";
    /**
     * The last article holder bound. The Handler resizes it when the page height arrives and does
     * nothing while it is null.
     */
    private ArticleDetailViewHolder articleDetailHolder;
    @Override
    public int getItemCount() {
        return commentList.size();
    }

    public ArticleCommentAdapter(Context context, List<ArticleCommentsEntity> articleCommentsEntityList) {
        this.context = context;
        this.commentList = articleCommentsEntityList;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 0 always gets the article holder because getItemViewType returns the article
        // type there. Every other position is cast to a comment holder.
        if ((holder instanceof ArticleDetailViewHolder) && position == 0){
            bindArticleDetailItem((ArticleDetailViewHolder)holder);
        }else if (position != 0){
            bindCommentItem((ArticleCommentViewHolder) holder,position);
        }
    }

    /**
     * Must be called before the RecyclerView lays out its first row. articleId feeds the page URL
     * in the article holder's constructor and also the vote and detail requests, and voteStates
     * must not be null once a comment row binds.
     */
    public void setData(final String articleId, Map<String,String> voteStates, String extraInfo){
        this.articleId = articleId;
        this.voteStates = voteStates;
        this.extraInfo = extraInfo;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0){
            return typeArticleDetail;
        }else{
            return typeComment;
        }
    }

    /**
     * Inflates one layout per view type. The article holder's constructor also starts loading the
     * page, so each new article holder issues its own load.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == typeArticleDetail){
            View articleDetailItemView = LayoutInflater.from(context).inflate(R.layout.adapter_article_comment_item_article_detail_layout,parent,false);
            holder = new ArticleDetailViewHolder(articleDetailItemView);
        }else{
            View articleCommentItemView = LayoutInflater.from(context).inflate(R.layout.adapter_article_comment_item,parent,false);
            holder = new ArticleCommentViewHolder(articleCommentItemView);
        }
        return holder;
    }

    /**
     * Keeps this holder for the Handler, reloads the page so a fresh height is reported, and shows
     * the comment title only when the list is not empty.
     */
    private void bindArticleDetailItem(ArticleDetailViewHolder articleDetailHolder){
        LogUtils.log(tag,"bindArticleDetailsItem=="+articleDetailHolder.getClass().getName());
        this.articleDetailHolder = articleDetailHolder;

        // Reloading fires onPageFinished again, which reruns the height script and resizes the
        // row.
        articleDetailHolder.webView.reload();

        if (commentList.size() == 0){
            articleDetailHolder.titleView.setVisibility(View.GONE);
        }else{
            articleDetailHolder.titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills a comment row from its entity: avatar, name, level, relative time, text, vote icons
     * and counts, and one styled line per reply. It then attaches the row's click handlers.
     */
    private void bindCommentItem(final ArticleCommentViewHolder holder, final int pos){
        LogUtils.log(tag,"bindArticleCommentItem=pos="+pos+"=articleCommentsEntityList.size()="+commentList.size());
        final ArticleCommentsEntity entity = commentList.get(pos);
        String userIconUrl;
        // A URL that already contains "http" is used as is. Any other value, such as
        // "/upload/a.png", is treated as a path and gets ApiConfig.BASE_URL in front.
        if (entity.getCommentUserIconUrl().contains("http")){
            userIconUrl = entity.getCommentUserIconUrl();
        }else{
            userIconUrl = ApiConfig.BASE_URL+entity.getCommentUserIconUrl();
        }

        // The same fallback image serves while loading and on failure, so a recycled row shows it
        // instead of the previous user's photo until the new one loads.
        Glide.with(context)
                .load(userIconUrl)
                .asBitmap()
                .error(R.mipmap.logo_photo_)
                .placeholder(R.mipmap.logo_photo_)
                .into(holder.userIcon);
        holder.userName.setText(entity.getCommentUserName());
        holder.userLevel.setText(entity.getCommentUserLevel());
        holder.commentTime.setText(TimeAgoUtils.formatTimeAgo(entity.getCommentReleaseTime()));
        holder.commentContent.setText(entity.getCommentContent());
        //根据记录的点赞或者点踩状态显示图标
        String declareAction = voteStates.get(entity.getCommentId());
        // Both icons are set in every branch because a recycled holder may still show the icons of
        // another comment.
        if (declareAction!=null){
            LogUtils.log(tag,"notifyItemChanged()=declareAction="+declareAction);
            if (declareAction.equals("up")){//点过赞
                holder.favourView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.zan_press,0);
                holder.opposeView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.unzan_,0);
            }else {
                holder.opposeView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.unzan_press,0);
                holder.favourView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.zan_,0);
            }
        }else{
            holder.favourView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.zan_,0);
            holder.opposeView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.unzan_,0);
        }

        // The counts are numbers on the entity, turned into text by concatenation. updateVoteState
        // changes them, and the rebind shows the new values.
        holder.favourView.setText(""+entity.getCommentFavourCount());
        holder.opposeView.setText(""+entity.getCommentOpposeCount());
        holder.replyCountView.setText(entity.getCommentReplyCount());

        //评论回复内容
        String[] commentReplyContentStrArr = entity.getCommentReplyContentStrArr();
        // Clears the reply views left from the row this holder showed before. Without it, replies
        // would pile up across binds.
        holder.replyContainer.removeAllViews();
        // A null reply array hides both the reply box and the show-all link. An empty array keeps
        // them visible but adds no lines.
        if (commentReplyContentStrArr == null){
            holder.replyContainer.setVisibility(View.GONE);
            holder.showAllLayout.setVisibility(View.GONE);
        }else{
            //划分评论的内容
            holder.replyContainer.setVisibility(View.VISIBLE);
            holder.showAllLayout.setVisibility(View.VISIBLE);
            for (int i=0;i<commentReplyContentStrArr.length;i++){
                final TextView content = new TextView(context);
                LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are in pixels. The first reply gets 30 on top and the last gets 30
                // below, so the group is padded at both ends. A single reply takes the first
                // branch and ends with 15 below.
                if (i==0){
                    contentParams.setMargins(40,30,5,15);
                }else if (i==(commentReplyContentStrArr.length-1)){
                    contentParams.setMargins(40,15,5,30);
                }else{
                    contentParams.setMargins(40,15,5,15);
                }
                contentParams.gravity = Gravity.LEFT;
                content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                content.setLayoutParams(contentParams);
                //判断评论者和回复者的长度
                String replyUserName = entity.getCommentReplyUserName(i);
                // Names longer than 10 chars are cut to 10 and get "...", so a 12-char name
                // becomes 13 chars. All span offsets below are computed from the cut names.
                if (replyUserName.length() > 10){
                    replyUserName = replyUserName.substring(0,10)+"...";
                }
                String byReplyUserName = entity.getCommentByReplyUserName(i);
                if (byReplyUserName.length() > 10){
                    byReplyUserName = byReplyUserName.substring(0,10)+"...";
                }
                String replyContent = entity.getCommentReplyContent(i);
                // A replied-to user id of "0" means a direct reply. The text is the name, a
                // full-width colon, then the content, and only the content is greyed. For "Tom"
                // and "hi" the text is "Tom：hi", so the span runs from 4 to 6.
                if (entity.getCommentByReplyUserId(i).equals("0")){//被回复者ID是零
                    int replyUserNameEndPos = replyUserName.length();
                    int maoHaoStartPos = replyUserNameEndPos;
                    int maoHaoEndPos = maoHaoStartPos+"：".length();
                    int contentStartPos = maoHaoEndPos;
                    String totalContentStr =replyUserName+"："+replyContent;
                    SpannableString contentSpannable = new SpannableString(totalContentStr);
                    contentSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(JApplication.getInstance(), R.color.color_c3c6c9))
                            ,contentStartPos,contentSpannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    content.setText(contentSpannable);
                }else{
                    // Otherwise the text is the name, the reply word with spaces, the other name,
                    // the colon, then the content. The reply word and the content are greyed,
                    // while the names and colon keep the default color. For "Tom", "Ann" and "hi",
                    // the reply word spans 3 to 7, the names span 0 to 3 and 7 to 10, the colon
                    // spans 10 to 11 and the content spans 11 to 13.
                    int replyUserNameStartPos = 0;
                    int replyUserNameEndPos = replyUserNameStartPos+replyUserName.length();
                    int huiFuStartPos = replyUserNameEndPos;
                    int huiFuEndPos = huiFuStartPos+" 回复 ".length();
                    int byReplyUserNameStartPos = huiFuEndPos;
                    int byReplyUserNameEndPos = byReplyUserNameStartPos+byReplyUserName.length();
                    int maoHaoStartPos = byReplyUserNameEndPos;
                    int maoHaoEndPos = maoHaoStartPos+"：".length();
                    int contentStartPos = maoHaoEndPos;
                    String totalContentStr =replyUserName+" 回复 "+byReplyUserName+"："+replyContent;
                    SpannableString contentSpannable = new SpannableString(totalContentStr);
                    contentSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(JApplication.getInstance(), R.color.color_c3c6c9))
                            ,huiFuStartPos,huiFuEndPos, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    contentSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(JApplication.getInstance(), R.color.color_c3c6c9))
                            ,contentStartPos,contentSpannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    content.setText(contentSpannable);
                }

                // Index i keeps the replies in array order because the container was emptied
                // above.
                holder.replyContainer.addView(content,i);
            }
        }

        // Listeners are set on every bind so they capture this row's entity and position, not
        // those of the row the holder showed before.
        bindCommentClickListeners(holder,pos,entity);
    }

    /**
     * Wires the avatar, report, content, vote, reply-count and show-all taps for one comment. The
     * three detail taps share the same login gate and extras.
     */
    private void bindCommentClickListeners(final ArticleCommentViewHolder holder, final int pos, final ArticleCommentsEntity entity){
        holder.userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent hisHomePageIntent = new Intent(context, HisHomePageActivity.class);
                hisHomePageIntent.putExtra("hisId",entity.getCommentUserId());
                context.startActivity(hisHomePageIntent);
            }
        });

        // Sends the user id and token from the login_data preferences, empty if absent, plus the
        // comment's id, author, text and photo path. The obj value "review" names what is
        // reported.
        holder.reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent reportIntent = new Intent(context, ReportActivity.class);
                reportIntent.putExtra("user_id",
                        (String) SharedPrefsUtils.getPreference(JApplication.getInstance(),
                                "login_data",
                                "user_id",
                                ""));
                reportIntent.putExtra("token",
                        (String) SharedPrefsUtils.getPreference(JApplication.getInstance(),
                                "login_data",
                                "user_token",
                                ""));
                reportIntent.putExtra("obj","review");
                reportIntent.putExtra("name",entity.getCommentUserName());
                reportIntent.putExtra("content",entity.getCommentContent());
                reportIntent.putExtra("photopath",""+entity.getCommentUserIconUrl());
                reportIntent.putExtra("obj_id",entity.getCommentId());
                context.startActivity(reportIntent);
            }
        });

        // Opening the comment detail needs a login, and otherwise the login screen opens. The
        // detail screen gets the comment id, the article id and the class name of the current
        // context.
        holder.commentContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((Boolean) SharedPrefsUtils.getPreference(context, "login_data", "is_login", false)){
                    Intent articleCommentDetailIntent = new Intent(context, ArticleCommentDetailsActivity.class);
                    articleCommentDetailIntent.putExtra("commentId",entity.getCommentId());
                    articleCommentDetailIntent.putExtra("articleId",articleId);
                    articleCommentDetailIntent.putExtra("lastActivity",context.getClass().getName());
                    context.startActivity(articleCommentDetailIntent);
                }else{
                    context.startActivity(new Intent(context,LoginOrRegisterActivity.class));
                }
            }
        });

        // Acts as a toggle. A second tap on a recorded up vote asks for "neutral", and anything
        // else asks for "up", which also covers switching from down. Nothing changes locally until
        // the server agrees.
        holder.favourView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String voteAction;
                String preState = voteStates.get(entity.getCommentId());
                if (preState!=null && preState.equals("up")){
                    //已经是点过赞了 再次点的话 应该取消点赞 变成中立
                    voteAction = "neutral";
                }else{
                    //没点过赞 直接点赞
                    voteAction = "up";
                }
                sendVoteRequest(voteAction,entity,pos,holder);
            }
        });

        // Mirrors the up toggle for down votes: a recorded down turns into "neutral", and no vote
        // or an up vote asks for "down".
        holder.opposeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String voteAction;
                String preState = voteStates.get(entity.getCommentId());
                if (preState!=null && preState.equals("down")){
                    //已经是点过踩了 再次点的话 应该取消点踩 变成中立
                    voteAction = "neutral";
                }else{
                    //没点过踩 直接点踩
                    voteAction = "down";
                }
                sendVoteRequest(voteAction,entity,pos,holder);
            }
        });

        // Same login gate and extras as a tap on the comment text.
        holder.replyCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((Boolean) SharedPrefsUtils.getPreference(context, "login_data", "is_login", false)){
                    Intent articleCommentDetailIntent = new Intent(context, ArticleCommentDetailsActivity.class);
                    articleCommentDetailIntent.putExtra("commentId",entity.getCommentId());
                    articleCommentDetailIntent.putExtra("articleId",articleId);
                    articleCommentDetailIntent.putExtra("lastActivity",context.getClass().getName());
                    context.startActivity(articleCommentDetailIntent);
                }else{
                    context.startActivity(new Intent(context,LoginOrRegisterActivity.class));
                }
            }
        });

        holder.showAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((Boolean) SharedPrefsUtils.getPreference(context, "login_data", "is_login", false)){
                    Intent articleCommentDetailIntent = new Intent(context, ArticleCommentDetailsActivity.class);
                    articleCommentDetailIntent.putExtra("commentId",entity.getCommentId());
                    articleCommentDetailIntent.putExtra("articleId",articleId);
                    articleCommentDetailIntent.putExtra("lastActivity",context.getClass().getName());
                    context.startActivity(articleCommentDetailIntent);
                }else{
                    context.startActivity(new Intent(context,LoginOrRegisterActivity.class));
                }
            }
        });
    }

    /**
     * Posts the vote with the stored user id and token, the article and comment ids, and the
     * action. The row changes only when both ret and code report success, so a failed request
     * leaves the icons and counts as they were.
     */
    private void sendVoteRequest(final String action, final ArticleCommentsEntity entity, final int pos, final ArticleCommentViewHolder holder){
        Map<String,String> map = new HashMap<>();
        map.put("id", (String) SharedPrefsUtils.getPreference(context, "login_data", "user_id",""));
        map.put("token", (String) SharedPrefsUtils.getPreference(context, "login_data", "user_token",""));
        map.put("article_id",articleId);
        map.put("obj_id",entity.getCommentId());
        map.put("obj","review");
        map.put("action",action);
        LogUtils.log(tag,"favourAndOpposeRequest==map=="+map);
        OkHttpUtils.post()
                .url("https://api.app.example/Public/app/index.php?service=Article.Article_vote")
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String res, int id) {
                        LogUtils.log(tag,"favourAndOpposeRequest=onResponse=="+res);
                        BaseEntity baseEntity = new BaseEntity(res);
                        if (baseEntity.getRet()==BaseEntity.RET_SUCCESS && baseEntity.getCode() == BaseEntity.CODE_SUCCESS){
                            updateVoteState(action,entity,pos,holder);
                            try {
                                // is_add is read from the info object, and optInt gives 0 when the
                                // key is missing. Any exception here is caught, so the vote
                                // already applied stays.
                                int isAdd = baseEntity.getInfoObj().optInt("is_add");
                                // Only an up vote with a positive is_add shows a toast. For
                                // example, is_add 2 shows "+2" followed by the reward label.
                                if (action.equals("up") && isAdd>0){
                                    ToastUtils.showCustomToast(JApplication.getInstance(),"+"+isAdd+"玩币");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.log(tag,"favourAndOpposeRequest=onError=="+e.getMessage());
                        // On a network failure only a toast is shown, and voteStates and counts
                        // stay untouched.
                        ToastUtils.showToastResource(R.string.down_error_message);
                    }
                });
    }

    /**
     * Applies a confirmed vote to the entity's counts and to voteStates, keyed by comment id. For
     * example, favour 5, oppose 2, state "down" and action "up" give oppose 1, favour 6 and state
     * "up".
     */
    private void updateVoteState(final String action, final ArticleCommentsEntity entity, final int pos, final ArticleCommentViewHolder holder){
        if (action.equals("up")){//点赞
            if (voteStates.get(entity.getCommentId()) != null && voteStates.get(entity.getCommentId()).equals("down")){//之前点过踩
                entity.setCommentOpposeCount(entity.getCommentOpposeCount() - 1);
            }
            entity.setCommentFavourCount(entity.getCommentFavourCount() + 1);
            voteStates.put(entity.getCommentId(),"up");
        }else if (action.equals("down")){//点踩
            if (voteStates.get(entity.getCommentId()) != null && voteStates.get(entity.getCommentId()).equals("up")){//之前点过赞
                entity.setCommentFavourCount(entity.getCommentFavourCount() - 1);
            }
            entity.setCommentOpposeCount(entity.getCommentOpposeCount() + 1);
            voteStates.put(entity.getCommentId(),"down");
        }else if (voteStates.get(entity.getCommentId()) != null){//取消（已取消过的不再减）
            if (voteStates.get(entity.getCommentId()).equals("up")){//之前点过赞
                entity.setCommentFavourCount(entity.getCommentFavourCount() - 1);
            }else{//之前点过踩
                entity.setCommentOpposeCount(entity.getCommentOpposeCount() - 1);
            }
            voteStates.remove(entity.getCommentId());
        }
        // Rebinds the row at the position captured at bind time. No payload-aware bind is
        // overridden, so this runs the full bind, which redraws the icons from voteStates and the
        // counts from the entity.
        notifyItemChanged(pos,holder.itemView);
    }

    /**
     * Wraps the article row and sets up its WebView once per holder. It loads the page for the
     * current articleId, exposes WebViewJsInterface to the page as ArticleDetailsJsInterface, and
     * enables the JavaScript and DOM storage that the page scripts use.
     */
    private class ArticleDetailViewHolder extends RecyclerView.ViewHolder{
        private final TextView titleView;
        private final WebView webView;
        private final View gapView;
        public ArticleDetailViewHolder(View articleDetailItemView) {
            super(articleDetailItemView);
            titleView = (TextView) articleDetailItemView.findViewById(R.id.adapter_article_comment_item_article_detail_layout_tv_article_comment_title);
            webView = (WebView) articleDetailItemView.findViewById(R.id.adapter_article_comment_item_article_detail_layout_webview);
            gapView = articleDetailItemView.findViewById(R.id.adapter_article_comment_item_article_detail_layout_view_gap);

            // articleId is read here, so it has to be set through setData before this holder is
            // created.
            webView.loadUrl(ApiConfig.ARTICLE_DETAILS_URL+articleId);
            webView.addJavascriptInterface(new WebViewJsInterface(),"ArticleDetailsJsInterface");
            webView.getSettings().setJavaScriptEnabled(true);//启用JavaScript
            webView.getSettings().setBuiltInZoomControls(true);//支持手动缩放
            webView.getSettings().setDisplayZoomControls(false);//隐藏缩放控件
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
            webView.getSettings().setDomStorageEnabled(true);//启用DOM存储
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // getContentHeight is only logged. The row height comes from the script below.
                    int titleHeight = view.getContentHeight();

                    // Runs after the page loads, waits for the DOM through the page's jQuery, and
                    // reports the html height times devicePixelRatio back to Java. For example,
                    // 1200 CSS px at ratio 3 gives 3600.
                    view.loadUrl("javascript: $(function(){\n" +
                            "        var dprr = devicePixelRatio ;\n" +
                            "        var oHtmlLength = parseInt( $(\"html\").height()*dprr);\n" +
                            "        console.log(oHtmlLength);\n" +
                            "        ArticleDetailsJsInterface.getWebViewContentHeight(oHtmlLength);\n" +
                            "    });");

                    LogUtils.log(tag,"height=="+titleHeight);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    LogUtils.log(tag,"url=="+url);
                    webView.clearHistory();
                    webView.clearCache(true);
                    view.loadUrl(url);
                    return true;
                }
            });
        }
    }

    /**
     * Bound to the Looper of the thread that creates the adapter. JS bridge calls arrive on a
     * WebView thread, so the height passes through here to reach the views on that Looper's
     * thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int webViewHeight = (int) msg.obj;
            // Message 100 carries the page height. The new row height is that height plus the
            // title and gap heights from their layout params, so 3600, 120 and 20 give 3740.
            if (articleDetailHolder!=null && msg.what == 100){
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) articleDetailHolder.itemView.getLayoutParams();
                int titleHeight = articleDetailHolder.titleView.getLayoutParams().height;
                int gapHeight = articleDetailHolder.gapView.getLayoutParams().height;

                params.width = RecyclerView.LayoutParams.MATCH_PARENT;
                params.height = webViewHeight + titleHeight + gapHeight;

                LogUtils.log(tag,"paramsHeight==="+params.height);
                articleDetailHolder.itemView.setLayoutParams(params);
            }
        }
    };

    class WebViewJsInterface{
        @JavascriptInterface
        public void getWebViewContentHeight(int height){
            LogUtils.log(tag,"getWebViewContentHeight=="+height);
            Message handlerMsg = new Message();
            handlerMsg.what = 100;
            handlerMsg.obj = height;
            handler.sendMessage(handlerMsg);
        }
    }

    /**
     * Holds the comment row's views, looked up once per holder so each bind only sets values.
     */
    private class ArticleCommentViewHolder extends RecyclerView.ViewHolder{
        private final RoundImageView userIcon;
        private final TextView userName;
        private final TextView userLevel;
        private final RatingBar scoreBar;
        private final TextView reportView;
        private final TextView commentTime;
        private final TextView commentContent;
        private final TextView favourView;
        private final TextView opposeView;
        private final TextView replyCountView;
        private final LinearLayout replyContainer;
        private final RelativeLayout showAllLayout;
        private final TextView showAllText;

        public ArticleCommentViewHolder(View articleCommentItemView) {
            super(articleCommentItemView);
            userIcon = (RoundImageView) articleCommentItemView.findViewById(R.id.adapter_article_comment_item_riv_user_icon);
            userName = (TextView) articleCommentItemView.findViewById(R.id.adapter_article_comment_item_tv_user_name);
            userLevel = (TextView) articleCommentItemView.findViewById(R.id.adapter_article_comment_item_tv_user_level);
            scoreBar = (RatingBar) articleCommentItemView.findViewById(R.id.adapter_article_comment_item_rb_article_score);
            reportView = (TextView) articleCommentItemView.findViewById(R.id.adapter_article_comment_item_tv_report);
            commentTime = (TextView) articleCommentItemView.findViewById(R.id.adapter_article_comment_item_tv_comment_time);
            commentContent = (TextView) articleCommentItemView.findViewById(R.id.adapter_article_comment_item_tv_comment_content);
            favourView = (TextView) articleCommentItemView.findViewById(R.id.adapter_article_comment_item_tv_favour);
            opposeView = (TextView) articleCommentItemView.findViewById(R.id.adapter_article_comment_item_tv_oppose);
            replyCountView = (TextView) articleCommentItemView.findViewById(R.id.adapter_article_comment_item_tv_comment_reply_count);
            replyContainer = (LinearLayout) articleCommentItemView.findViewById(R.id.adapter_article_comment_item_linear_reply_content);
            showAllLayout = (RelativeLayout) articleCommentItemView.findViewById(R.id.adapter_article_comment_item_rel_show_all_comment_content);
            showAllText = (TextView) articleCommentItemView.findViewById(R.id.adapter_article_comment_item_tv_show_all_comment_content);
        }
    }
}
