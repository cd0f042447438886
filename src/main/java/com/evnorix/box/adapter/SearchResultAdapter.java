/*
 * Binds search results as game rows, with one hidden footer row after the last game, and keeps
 * each row's download control in step with a shared download manager. Download records live in
 * downloadInfos and the rows that show an active or paused download live in viewHolders, both
 * keyed by game id. Binding reads those records to choose a control style. Clicks then start,
 * pause, install, open or update a download through the manager, or reserve a game through a POST
 * request. The constructor registers the adapter as a download listener, and each callback updates
 * the record first and then the matching visible row.
 */
package com.evnorix.box.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.activity.ApkDetailAcitivty;
import com.evnorix.box.activity.LoginOrRegisterActivity;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.entity.SearchResultEntity;
import com.evnorix.box.callback.RecyclerClickListener;
import com.evnorix.box.utils.DensityUtil;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.RoundCornerTransformation;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.evnorix.box.utils.ToastUtils;
import com.evnorix.box.widget.DownProgressView;
import com.evnorix.box.widget.RoundImageView;
import com.evnorix.filedownloader.DownloadManager;
import com.evnorix.filedownloader.core.DownloadEvent;
import com.evnorix.filedownloader.core.DownloadListener;
import com.evnorix.filedownloader.model.DownloadInfo;
import com.evnorix.filedownloader.util.ApkInstaller;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Row positions 0 to size-1 map directly onto searchResultList, and position size is the footer.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DownloadListener {
    private Context context;
    private List<SearchResultEntity> searchResultList;
    /**
     * Maps game id to download record. The constructor argument replaces this empty initial map at
     * once, and refreshData later swaps in the manager's full set. Callbacks change whichever map
     * is current.
     */
    private SparseArray<DownloadInfo> downloadInfos = new SparseArray<>();
    private RecyclerClickListener itemClickListener;
    /**
     * Maps game id to the holder now bound to that game. It is filled only when bind sees an
     * active, paused or failed download, or when a click starts one. Callbacks use it to redraw a
     * visible row without a rebind.
     */
    private SparseArray<SearchResultViewHolder> viewHolders = new SparseArray<>();
    private final String TAG = "SearchResultAdapter";
    /**
     * View type for game rows; getItemViewType returns it for every position before the footer.
     * TYPE_FOOTER is used only for the single extra position equal to the list size.
     */
    private int TYPE_ITEM = 1; //普通布局
    private int TYPE_FOOTER = 2; //脚布局

    /**
     * Keeps the caller's list and map by reference, so the caller must follow changes to the list
     * with a notify call. The adapter is registered for download events before any row is bound.
     */
    public SearchResultAdapter(Context context, List<SearchResultEntity> searchResultList, SparseArray<DownloadInfo> downloadInfos) {
        this.context = context;
        this.downloadInfos = downloadInfos;
        this.searchResultList = searchResultList;
        registerListener();
        LogUtils.debug(TAG, "SearchResultAdapter===" + downloadInfos);
        LogUtils.debug(TAG, "searchResultList===" + searchResultList);
    }

    /**
     * 请求预约
     */
    private void requestSubscribe(final int position, final String action, final View view) {
        // Credentials come from the login_data preferences and default to empty strings. The click
        // handler calls this only after is_login reads true.
        Map<String, String> map = new HashMap<>();
        map.put("id", (String) SharedPrefsUtils.getPreference(context, "login_data", "user_id", ""));
        map.put("token", (String) SharedPrefsUtils.getPreference(context, "login_data", "user_token", ""));
        //do（预约）/cancel（取消预约）
        map.put("action", action);
        map.put("game_id", "" + searchResultList.get(position).getId());
        LogUtils.debug(TAG, "requestSubscribe=map==" + map);
        // The POST is asynchronous, so the row changes only in the callbacks below, after this
        // method has returned.
        OkHttpUtils.post()
                .url("https://api.gamecenter.example/Public/app/index.php?service=Game.Game_appointment")
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.debug(TAG, "requestSubscribe=response=" + response);
                        BaseEntity baseEntity = new BaseEntity(response);
                        // A response counts as success only when both ret and code report success.
                        // A failing code shows the server's sub-message; any other failure shows
                        // the generic error toast.
                        if (null != baseEntity && baseEntity.getRet() == BaseEntity.RET_SUCCESS) {
                            if (baseEntity.getCode() == BaseEntity.CODE_SUCCESS) {
                                // The entity's status text drives the button. Action "do" sets it
                                // to 已预约 and anything else sets it back to 预约, and the rebind then
                                // shows the new text.
                                if (action.equals("do")) {
                                    LogUtils.debug(TAG, "预约成功==" + searchResultList.get(position).getId());
                                    searchResultList.get(position).setStatus("已预约");
                                } else {
                                    LogUtils.debug(TAG, "取消预约成功==" + searchResultList.get(position).getId());
                                    searchResultList.get(position).setStatus("预约");
                                }
                                // Rebinds only this row, with the button as payload. No
                                // payload-aware bind is overridden, so the full onBindViewHolder
                                // runs again and the button text follows the new status.
                                notifyItemChanged(position, view);
                            } else {
                                ToastUtils.showToastText(baseEntity.getSubMsg());
                            }
                        } else {
                            ToastUtils.showToastResource(R.string.down_error_message);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network failures only toast and log; the status stays unchanged.
                        ToastUtils.showToastResource(R.string.down_error_message);
                        LogUtils.debug(TAG, "requestSubscribe=onError=" + e.getMessage());
                    }
                });
    }

    @Override
    public int getItemCount() {
        // One more than the list for the trailing footer, so an empty result list still has one
        // row.
        return searchResultList.size() + 1; //item条目数
    }

    @Override
    @SuppressLint("NewApi")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The only holder that is not a SearchResultViewHolder is the footer. Instead of being
        // bound, it is handed to the listener with the constant 10.
        if (!(holder instanceof SearchResultViewHolder)) {
            if (null != itemClickListener) itemClickListener.onHolderClick(holder, 10);
            return;
        }

        final SearchResultEntity entity = searchResultList.get(position);
        final SearchResultViewHolder searchResultViewHolder = (SearchResultViewHolder) holder;
        LogUtils.debug(TAG, "onBindViewHolder==" + position + ",,,holder==" + searchResultViewHolder + ",,SearchResultEntity==" + entity);

        //更新下载状态（回收的行不再显示它先前那个游戏的下载）
        int stale = viewHolders.indexOfValue(searchResultViewHolder);
        // A recycled holder may still be registered under the game it showed before. Removing that
        // entry stops the old game's callbacks from drawing on this row. Example: a holder stored
        // under game 5 and now bound to game 9 leaves key 5, and is put back under 9 only if game
        // 9 is downloading, paused or failed.
        if (stale >= 0) {
            viewHolders.removeAt(stale);
        }
        // No record means the game was never queued, which the else branch shows as start style 2.
        DownloadInfo downloadInfo = downloadInfos.get(entity.getId());

        if (null != downloadInfo) {
            // The record's status picks the control style. The click handler reads the same
            // numbers: 2 and 0 start a download, 1 pauses, 3 installs, 4 opens and 5 updates.
            switch (downloadInfo.getStatus()) {
                case 0:
                    //未下载
                    searchResultViewHolder.downProgress.setStyle(2);
                    break;
                // Only downloading (1 to 3) and paused or failed (-1, -2) rows are registered,
                // since those are the states whose later callbacks redraw the row.
                case 1:
                case 2:
                case 3:
                    //下载中
                    searchResultViewHolder.downProgress.setStyle(1);
                    int progress = DownloadManager.getInstance().calculateProgress(downloadInfo.getDownloadedBytes(), downloadInfo.getTotalBytes());
                    searchResultViewHolder.downProgress.setProgress(progress);
                    viewHolders.put(entity.getId(), searchResultViewHolder);
                    break;
                // Style 0 still sets progress, so a paused or failed row shows how far it got
                // before a restart click.
                case -2:
                case -1:
                    //暂停或出错
                    searchResultViewHolder.downProgress.setStyle(0);
                    int progress1 = DownloadManager.getInstance().calculateProgress(downloadInfo.getDownloadedBytes(), downloadInfo.getTotalBytes());
                    searchResultViewHolder.downProgress.setProgress(progress1);
                    viewHolders.put(entity.getId(), searchResultViewHolder);
                    break;
                // -3 is the value onCompleted writes, so a download finished during this session
                // and a record loaded as 4 both show install style 3.
                case -3:
                case 4:
                    //下载完成
                    searchResultViewHolder.downProgress.setStyle(3);
                    break;
                case 7:
                    //已安装
                    searchResultViewHolder.downProgress.setStyle(4);
                    break;
            }
            //版本不一致时显示更新
            if (!entity.getVersion().equals(downloadInfo.getVersion())) {
                searchResultViewHolder.downProgress.setStyle(5);
            }
        } else {
            searchResultViewHolder.downProgress.setStyle(2);
        }


        //预约、下载
        if (entity.getStatus().contains("\uffe5")) {//付费
            searchResultViewHolder.actionButton.setVisibility(View.VISIBLE);
            searchResultViewHolder.downProgress.setVisibility(View.GONE);
            searchResultViewHolder.actionButton.setText(entity.getStatus() + "");
        } else if (entity.getStatus().equals("预约")) {
            //预约点击
            searchResultViewHolder.downProgress.setVisibility(View.GONE);
            searchResultViewHolder.actionButton.setVisibility(View.VISIBLE);
            searchResultViewHolder.actionButton.setText("预约");
        } else if (entity.getStatus().equals("已预约")) {
            searchResultViewHolder.actionButton.setVisibility(View.VISIBLE);
            searchResultViewHolder.actionButton.setText("已预约");
            searchResultViewHolder.downProgress.setVisibility(View.GONE);
        } else {
            // Any other status shows the download control, with the style set above.
            searchResultViewHolder.downProgress.setVisibility(View.VISIBLE);
            searchResultViewHolder.actionButton.setVisibility(View.GONE);
        }


        LogUtils.debug(TAG, "游戏名称reserve=" + entity.getName() + "==status==" + entity.getStatus());

        searchResultViewHolder.nameText.setText(entity.getName());
        // The icon path is relative to IMAGE_BASE_URL, and the image is loaded through the
        // application instance, not the row's context, with rounded corners.
        Glide.with(JApplication.getInstance()).load(ApiConfig.IMAGE_BASE_URL + entity.getIconUrl()).transform(new RoundCornerTransformation(JApplication.getInstance(), 10)).into(searchResultViewHolder.icon);
        //点击头部启动ApkDetailAcitivty
        searchResultViewHolder.topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.debug(TAG, "rank_app_icon.setOnClickListener==" + entity.getId() + "==version==" + entity.getVersion() + "==mContext==" + context);
                // The detail screen gets the game id as a string extra named game_id.
                Intent intent = new Intent(context, ApkDetailAcitivty.class);
                intent.putExtra("game_id", "" + entity.getId());
                context.startActivity(intent);
            }
        });

        //文字标签
        if (entity.getTags().length() != 0) {
            // Tags form one comma-separated string. The layout is cleared before views are added,
            // so a recycled row does not append to the previous game's tags.
            String[] split = entity.getTags().split(",");
            LogUtils.debug(TAG, "tags===" + split.length);
            searchResultViewHolder.tagsLayout.removeAllViews();
            for (int i = 0; i < split.length; i++) {
                TextView textView = new TextView(context);
                textView.setText(split[i]);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                // Tag colors alternate by index, so "a,b,c" gives red, blue, red.
                if (i % 2 == 0) {
                    textView.setTextColor(ContextCompat.getColor(JApplication.getInstance(), R.color.color_eb413d));
                    textView.setBackgroundResource(R.drawable.red_shape_stroke_bg);
                } else {
                    textView.setTextColor(ContextCompat.getColor(JApplication.getInstance(), R.color.color_3b8be7));
                    textView.setBackgroundResource(R.drawable.blue_shape_stroke_bg);
                }
                // Each tag is 35 by 15 dp after DensityUtil conversion. The right margin of 15 is
                // raw pixels, since LayoutParams margins are in pixels.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(context, 35), DensityUtil.dp2px(context, 15));
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.rightMargin = 15;
                textView.setLayoutParams(layoutParams);
                searchResultViewHolder.tagsLayout.addView(textView);
            }
        }

        // Zero or negative stars hide the bar and show 评分过少 (too few ratings) in its place.
        if (entity.getStars() <= 0) {
            searchResultViewHolder.ratingBar.setVisibility(View.GONE);
            searchResultViewHolder.starsText.setText("评分过少");

        } else {
            searchResultViewHolder.starsText.setText(entity.getStars() + "");
            searchResultViewHolder.ratingBar.setVisibility(View.VISIBLE);
            // The bar shows half the star value; for example, 7 stars become a rating of 3.5.
            searchResultViewHolder.ratingBar.setRating(entity.getStars() / 2f);
        }

        searchResultViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = ((Button) v).getText().toString();
                LogUtils.debug(TAG, "点击文字==" + text);
                if (text.contains("\uffe5")) {
                    // startActivity throws when no app handles the URI. The exception is caught
                    // and shown as the download error toast.
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(entity.getAndroidDownUrl());
                        intent.setData(content_url);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToastResource(R.string.down_error_message);
                    }
                } else {
                    //判断用户是否登录，预约、取消预约
                    boolean isLogin = (boolean) SharedPrefsUtils.getPreference(context, "login_data", "is_login", false);
                    // A user who is not logged in is sent to the login screen, and no request is
                    // made.
                    if (isLogin) {
                        // Only the exact text 预约 reserves; any other text, in practice 已预约,
                        // cancels.
                        String action = text.equals("预约") ? "do" : "cancel";
                        // The position is the one captured when this row was bound.
                        requestSubscribe(position, action, searchResultViewHolder.actionButton);
                    } else {
                        context.startActivity(new Intent(context, LoginOrRegisterActivity.class));
                    }

                }
            }
        });

        searchResultViewHolder.downProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownProgressView dbtn = (DownProgressView) v;
                // The style set by bind or by a later callback decides what the click does.
                int style = dbtn.getStyle();
                LogUtils.debug(TAG, "onClick====" + entity.getName());
                switch (style) {
                    case 2:
                    case 0:
                        //开始下载
                        viewHolders.put(entity.getId(), searchResultViewHolder);
                        // The row is registered before the task starts, so the first pending and
                        // progress events can find it. The save path comes from apkFileName, and
                        // the task's listener is the manager instance, not this adapter.
                        DownloadManager.getInstance()
                                .createTask(entity.getAndroidDownUrl())
                                .setSavePath(ApiConfig.DOWNLOAD_PATH + apkFileName(entity.getName()))
                                .setName(entity.getName())
                                .setIconUrl(ApiConfig.IMAGE_BASE_URL + entity.getIconUrl())
                                .setId(entity.getId())
                                .setVersion(entity.getVersion())
                                .setListener(DownloadManager.getInstance())
                                .build()
                                .start();
                        break;
                    case 1:
                        // Pauses by the record's URL. Without a record, the click does nothing.
                        DownloadInfo downloadInfo = downloadInfos.get(entity.getId());
                        //暂停下载
                        if (downloadInfo != null) {
                            DownloadManager.getInstance().pause(downloadInfo.getUrl());
                        }
                        break;
                    case 3:
                        //安装
                        DownloadInfo downloadInfo1 = downloadInfos.get(entity.getId());
                        // Installs from the file path stored in the record, and is skipped when no
                        // record exists.
                        if (downloadInfo1!=null)
                            ApkInstaller.installApk(context, new File(downloadInfo1.getFilePath()));
                        break;
                    case 4: {
                        //打开
                        DownloadInfo downloadInfo2 = downloadInfos.get(entity.getId());
                        // Style 4 is set only in bind, from a record with status 7, so a record
                        // exists here. A null or empty package name does nothing.
                        if (null != downloadInfo2.getPackageName() && downloadInfo2.getPackageName().length() > 0) {
                            ApkInstaller.openApp(context, downloadInfo2.getPackageName());
                        }
                        break;
                    }
                    case 5:
                        //更新
                        viewHolders.put(entity.getId(), searchResultViewHolder);
                        // Same as a fresh start but with setOverwrite(true), because the save path
                        // is derived only from the name and so matches the older version's file.
                        DownloadManager.getInstance()
                                .createTask(entity.getAndroidDownUrl())
                                .setSavePath(ApiConfig.DOWNLOAD_PATH + apkFileName(entity.getName()))
                                .setName(entity.getName())
                                .setIconUrl(ApiConfig.IMAGE_BASE_URL + entity.getIconUrl())
                                .setId(entity.getId())
                                .setVersion(entity.getVersion())
                                .setOverwrite(true)
                                .setListener(DownloadManager.getInstance())
                                .build()
                                .start();
                        break;
                }
            }
        });


        // The image strip is always hidden for search rows.
        searchResultViewHolder.imgLayout.setVisibility(View.GONE);

    }

    /**
     * Replaces both kinds of slash with underscores so a game name cannot add folders to the save
     * path. For example, "A/B\C" gives "A_B_C.apk". Every version of one game shares the same
     * path.
     */
    private static String apkFileName(String name) {
        return name.replace('/', '_').replace('\\', '_') + ".apk";
    }

    /**
     * The listener receives footer binds through onHolderClick; while it is null, footer binds are
     * ignored.
     */
    public void setItemClickListener(RecyclerClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onCompleted(DownloadEvent event) {
        // Marks the record with status -3, which bind shows as install style 3, and copies the
        // event's extra. The record must already exist, created by onPending or loaded into the
        // map.
        LogUtils.debug(TAG, "completed==" + event.getId() + "--expandName--" + event.getName() + ",url==" + event.getUrl() + ",path==" + event.getSavePath());
        //改变下载状态
        downloadInfos.get(event.getId()).setStatus((byte) -3);
        downloadInfos.get(event.getId()).setExtra(event.getExtra());
        SearchResultViewHolder searchResultViewHolder = viewHolders.get(event.getId());
        if (searchResultViewHolder != null) {
            // The name check keeps a callback from drawing on a holder that now shows a different
            // game.
            if (event.getName().equals(searchResultViewHolder.nameText.getText())) {
                searchResultViewHolder.downProgress.setStyle(3);
            }
        }
    }

    @Override
    public void onPending(DownloadEvent event, int current, int total) {
        // Builds a fresh record for the id, replacing any earlier one, so the later progress,
        // pause, error and completion callbacks always find an entry. No status is set here.
        LogUtils.debug(TAG, "pending======" + event.getUrl() + "--expandName--" + event.getName() + ",ExpandId==" + event.getId());
        //存入下载列表，等待下载
        DownloadInfo info = new DownloadInfo();
        info.setId(event.getId());
        info.setUrl(event.getUrl());
        info.setFilePath(event.getSavePath());
        info.setCreateTime(event.getCreateTime());
        info.setDownloadedBytes(event.getDownloadedBytes());
        info.setTotalBytes(event.getTotalBytes());
        info.setName(event.getName());
        info.setIconUrl(event.getIconUrl());
        info.setVersion(event.getVersion());
        info.setExtra(event.getExtra());
        downloadInfos.put(event.getId(), info);
        SearchResultViewHolder searchResultViewHolder = viewHolders.get(event.getId());
        if (null != searchResultViewHolder) {
            if (event.getName().equals(searchResultViewHolder.nameText.getText())) {
                searchResultViewHolder.downProgress.setStyle(1);
                // The row switches to the downloading style and the manager computes progress from
                // the current and total counts.
                int percent = DownloadManager.getInstance().calculateProgress(current, total);
                searchResultViewHolder.downProgress.setProgress(percent);
            }
        }
    }

    @Override
    public void onError(DownloadEvent event, Throwable throwable) {
        // Status -1 and the byte counts are saved so a rebind shows style 0 with the partial
        // progress. The toast appears even when the row is off screen.
        LogUtils.debug(TAG, "error==" + event.getId() + "--expandName--" + event.getName() + ",url==" + event.getUrl() + ",Throwable==" + throwable.getMessage());
        downloadInfos.get(event.getId()).setStatus((byte) -1);
        downloadInfos.get(event.getId()).setDownloadedBytes(event.getDownloadedBytes());
        downloadInfos.get(event.getId()).setTotalBytes(event.getTotalBytes());
        if (null != viewHolders) {
            SearchResultViewHolder searchResultViewHolder = viewHolders.get(event.getId());
            if (null != searchResultViewHolder) {
                if (event.getName().equals(searchResultViewHolder.nameText.getText())) {
                    searchResultViewHolder.downProgress.setStyle(0);
                }
            }
        }
        ToastUtils.showToastText("哦，出错了");
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at the position equal to the list size. For example, 3 results give game
        // rows at positions 0 to 2 and the footer at 3.
        return position == searchResultList.size() ? TYPE_FOOTER : TYPE_ITEM;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;

        if (TYPE_ITEM == viewType) {
            // The view type chooses the layout. Only game rows get a SearchResultViewHolder, and
            // onBindViewHolder relies on that to tell the footer apart.
            View view = LayoutInflater.from(context).inflate(R.layout.item_searchresult_detail, viewGroup, false);
            holder = new SearchResultViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.recyclerview_refresh_footer, viewGroup, false);
            // 脚布局默认隐藏
            view.setVisibility(View.GONE);
            // The footer view is inflated hidden and wrapped in a bare anonymous holder, since it
            // has no fields to bind.
            holder = new RecyclerView.ViewHolder(view) {
            };
        }

        return holder;
    }


    public void refreshData() {
        // Replaces the map with the manager's full set, dropping the constructor's reference, then
        // rebinds every row so the styles match the manager.
        downloadInfos = DownloadManager.getInstance().getAllInfos();
        LogUtils.debug(TAG, "refreshSearchResultData===" + downloadInfos);
        notifyDataSetChanged();
    }

    @Override
    public void onProgress(DownloadEvent event, int current, int total) {
        LogUtils.debug(TAG, "progress======" + event.getUrl() + "--expandName--" + event.getName() + "，当前===" + current + ",总==" + total);
        // Every progress tick sets status 3, which bind treats as downloading, so a row rebound
        // mid-download registers itself again.
        downloadInfos.get(event.getId()).setStatus((byte) 3);
        SearchResultViewHolder searchResultViewHolder = viewHolders.get(event.getId());
        if (searchResultViewHolder != null) {
            if (event.getName().equals(searchResultViewHolder.nameText.getText())) {
                searchResultViewHolder.downProgress.setStyle(1);
                int progress = DownloadManager.getInstance().calculateProgress(current, total);
                searchResultViewHolder.downProgress.setProgress(progress);
            }
        }
    }

    public void registerListener() {
        // Subscribes the adapter to all download events. The callbacks find rows by game id
        // through viewHolders.
        DownloadManager.getInstance().addListener(this);
    }

    @Override
    public void onPaused(DownloadEvent event, int current, int total) {
        // Status -2 and the byte counts let a later bind show paused style 0 with the saved
        // progress.
        LogUtils.debug(TAG, "paused==" + event.getId() + "--expandName--" + event.getName() + ",url==" + event.getUrl());
        //改变下载状态
        downloadInfos.get(event.getId()).setStatus((byte) -2);
        downloadInfos.get(event.getId()).setDownloadedBytes(event.getDownloadedBytes());
        downloadInfos.get(event.getId()).setTotalBytes(event.getTotalBytes());
        SearchResultViewHolder searchResultViewHolder = viewHolders.get(event.getId());
        if (null != searchResultViewHolder) {
            if (event.getName().equals(searchResultViewHolder.nameText.getText())) {
                searchResultViewHolder.downProgress.setStyle(0);
                int progress = DownloadManager.getInstance().calculateProgress(current, total);
                searchResultViewHolder.downProgress.setProgress(progress);
            }
        }
    }

    /**
     * Looks up each child view once at creation so binds reuse it. leftPic and rightPic are looked
     * up but only their imgLayout is used, to hide it.
     */
    public class SearchResultViewHolder extends RecyclerView.ViewHolder {
        public DownProgressView downProgress;
        public RoundImageView icon;
        public TextView nameText;
        public LinearLayout tagsLayout;
        public RatingBar ratingBar;
        public TextView starsText;
        public Button actionButton;
        public ImageView leftPic, rightPic;
        public LinearLayout imgLayout;
        public RelativeLayout topLayout;

        public SearchResultViewHolder(View itemView) {
            super(itemView);
            this.downProgress = (DownProgressView) itemView.findViewById(R.id.down_progress);
            this.icon = (RoundImageView) itemView.findViewById(R.id.rank_app_icon);
            this.ratingBar = (RatingBar) itemView.findViewById(R.id.rb_cra_Rating);
            this.nameText = (TextView) itemView.findViewById(R.id.item_searchresult_detail_tv_game_name);
            this.starsText = (TextView) itemView.findViewById(R.id.item_searchresult_detail_tv_stars);
            this.actionButton = (Button) itemView.findViewById(R.id.btn_ada_order);
            this.tagsLayout = (LinearLayout) itemView.findViewById(R.id.linear_tags);
            this.leftPic = (ImageView) itemView.findViewById(R.id.item_searchresult_detail_iv_left_pic);
            this.rightPic = (ImageView) itemView.findViewById(R.id.item_searchresult_detail_iv_right_pic);
            this.imgLayout = (LinearLayout) itemView.findViewById(R.id.item_searchresult_detail_linear_img_layout);
            this.topLayout = (RelativeLayout) itemView.findViewById(R.id.item_searchresult_detail_rel_top_layout);
        }
    }

}
