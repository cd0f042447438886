/*
 * Shows a ranked list of games in a RecyclerView and ties each row's download button to the
 * download library. setData supplies the rows. onBindViewHolder fills a row, files its holder in
 * viewHolders under the game's numeric id, and labels the button from the library's DownloadInfo
 * through downloadText. The constructor registers the adapter with DownloadManager, so the task
 * callbacks update taskInfos and, when a holder is filed under that task's id, its button. Taps on
 * the button go through onDownloadClick, which chooses pause, install, open or a new download from
 * the stored status.
 */
package com.evnorix.box.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evnorix.box.R;
import com.evnorix.box.activity.ApkDetailAcitivty;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.entity.SimilarBean;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.ToastUtils;
import com.evnorix.box.widget.ProgressButton;
import com.evnorix.box.widget.RoundImageView;
import com.evnorix.box.widget.StarBar;
import com.evnorix.filedownloader.DownloadManager;
import com.evnorix.filedownloader.model.DownloadInfo;
import com.evnorix.filedownloader.task.DownloadTask;
import com.evnorix.filedownloader.task.DownloadTaskListener;
import com.evnorix.filedownloader.util.ApkInstaller;

import java.io.File;
import java.util.List;

/**
 * 排行榜的适配器
 */
public class RankAdapter extends RecyclerView.Adapter<RankAdapter.RankViewHolder> implements DownloadTaskListener {

    /**
     * Download state per task id. It starts from DownloadManager's downloads and onTaskPending
     * fills it, so the other download callbacks find an entry for the task's id.
     */
    private SparseArray<DownloadInfo> taskInfos = DownloadManager.getInstance().getAllInfos();
    /**
     * Used to inflate rows, load icons with Glide, read string resources and start the detail
     * activity.
     */
    private Context context;
    /**
     * Rows in rank order; null until setData is called, and getItemCount then reports zero rows.
     */
    private List<SimilarBean> dataList;
    private List<SimilarBean> secondaryList;
    /**
     * Maps a game id to the holder last bound to that game, so task callbacks can reach the button
     * on screen for that id.
     */
    private SparseArray<RankViewHolder> viewHolders = new SparseArray<>();
    private String tag = "RankAdapter";

    /**
     * Only wires up download events; the rows arrive later through setData.
     */
    public RankAdapter(Context context) {
        this.context = context;
        // From here on, task events from DownloadManager reach this adapter's callbacks, whether
        // or not a row for that game is bound.
        DownloadManager.getInstance().addListener(this);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so a RecyclerView attached before setData shows nothing
        // instead of failing.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public RankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.i(tag, "走这第一type");
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the layout params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.rank_list_item, parent, false);
        RankViewHolder holder = new RankViewHolder(view);
        return holder;
    }

    @Override
    public void onViewRecycled(RankViewHolder holder) {
        super.onViewRecycled(holder);
        Log.i(tag, "重用了" + holder.getAdapterPosition());
    }

    @Override
    public void onBindViewHolder(final RankViewHolder holder, int position) {
        Log.i(tag, "onBindViewHolder" + position);
        final SimilarBean bean = dataList.get(position);

        holder.rankText.setVisibility(View.VISIBLE);
        // The first three ranks get their own badge shapes in white text, and every other rank
        // gets the normal shape in gray. Each branch sets both colour and background, so a reused
        // holder never keeps a badge from its previous rank.
        if (position == 0) {

            holder.rankText.setTextColor(Color.WHITE);
            holder.rankText.setBackgroundResource(R.drawable.rank_first_shape);
        } else if (position == 1) {
            holder.rankText.setTextColor(Color.WHITE);
            holder.rankText.setBackgroundResource(R.drawable.rank_second_shape);
        } else if (position == 2) {
            holder.rankText.setTextColor(Color.WHITE);
            holder.rankText.setBackgroundResource(R.drawable.rank_third_shape);
        } else {
            holder.rankText.setBackgroundResource(R.drawable.rank_normal_shape);
            holder.rankText.setTextColor(Color.GRAY);
        }
        // Ranks are one-based: position 0 shows "1".
        holder.rankText.setText("" + (position + 1));
        holder.nameText.setText(bean.getName());
        holder.describeText.setText(bean.getDescribe());

        // Stars of zero or less hide the bar and show the low-rating text. Otherwise the bar gets
        // half the score, cast to float before dividing so that 7 gives 3.5 marks, not 3.
        if (bean.getStars() <= 0) {
            holder.starBar.setVisibility(View.GONE);
            holder.scoreText.setText("评分过少");
        } else {
            holder.starBar.setVisibility(View.VISIBLE);
            holder.scoreText.setText("" + bean.getStars());
            holder.starBar.setStarMark((float) (bean.getStars()) / 2);
        }

        // The bean holds a relative icon path, so it is appended to IMAGE_BASE_URL. The
        // placeholder covers the gap while a reused row loads its new image.
        Glide.with(context)
                .load(ApiConfig.IMAGE_BASE_URL + bean.getIcon())
                .asBitmap()
                .placeholder(R.mipmap.loading_bg)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.iconView);

        // Tags come as one comma-separated string, and only the first two are shown.
        // "RPG,Action,Card" shows "RPG" and "Action"; ",Action" hides the first label and shows
        // "Action"; a single tag such as "RPG" fills only the first label.
        String tags = bean.getTags();
        if (tags != null && !tags.equals("")) {
            String[] ss = tags.split(",");

            // Made visible first because a reused row may have hidden it on an earlier bind.
            holder.tagOneText.setVisibility(View.VISIBLE);

            if (ss.length > 1) {
                holder.tagTwoText.setVisibility(View.VISIBLE);
                if (!ss[0].equals("")) {
                    holder.tagOneText.setText(ss[0]);
                } else {
                    // INVISIBLE instead of GONE keeps the label's space, so the second tag does
                    // not shift left.
                    holder.tagOneText.setVisibility(View.INVISIBLE);
                }
                if (!ss[1].equals("")) {
                    holder.tagTwoText.setText(ss[1]);
                } else {
                    holder.tagTwoText.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.tagOneText.setText(tags);
                holder.tagTwoText.setVisibility(View.INVISIBLE);
            }

        } else {
            holder.tagTwoText.setVisibility(View.INVISIBLE);
            holder.tagOneText.setVisibility(View.INVISIBLE);

        }


        LogUtils.d(tag, bean.getStatus());

        // Tapping anywhere on the row opens the game's detail page with the bean's id as the
        // game_id extra.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, ApkDetailAcitivty.class);
                intent.putExtra("game_id", bean.getId());
                context.startActivity(intent);
            }
        });

        // The download button shows the download library's record of the game (installed or
        // removed included); the callbacks find the row by id, and no longer by the game it
        // showed before.
        int stale = viewHolders.indexOfValue(holder);
        if (stale >= 0) {
            viewHolders.removeAt(stale);
        }
        // The id string must parse as an int; a non-numeric id throws NumberFormatException here.
        // The same parsed value keys viewHolders, taskInfos and the task id set in
        // onDownloadClick, so events for a task find this row.
        viewHolders.put(Integer.parseInt(bean.getId()), holder);
        DownloadInfo info = DownloadManager.getInstance().getDownloadInfo(Integer.parseInt(bean.getId()));
        // With no download record, the bar starts at zero.
        holder.downloadButton.setProgress(info == null ? 0 : DownloadManager.getInstance().calculateProgress(info.getDownloadedBytes(), info.getTotalBytes()));
        holder.downloadButton.setText(downloadText(context, bean, info));
        // The listener is set again on each bind so that it captures this row's current bean, not
        // the one the holder showed before.
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDownloadClick(context, bean);
            }
        });
    }

    /**
     * The label of a list's download button (here and in SimilarAppAdapter): the server's status
     * until the game is downloaded, then the progress, 继续, 安装 or 打开.
     */
    static String downloadText(Context context, SimilarBean bean, DownloadInfo info) {
        // A missing record is treated as status 0 and falls to the default, the server's status
        // text. The values matched here are the ones the callbacks below write into taskInfos: 3
        // on progress, -1 on failure, -2 on pause and -3 on completion.
        switch (info == null ? 0 : info.getStatus()) {
            case 1:
            case 2:
            case 3:
                return DownloadManager.getInstance().calculateProgress(info.getDownloadedBytes(), info.getTotalBytes()) + "%";
            case -1:
            case -2:
                return context.getString(R.string.down_continue);
            case -3:
                return context.getString(R.string.install);
            case 7:
                return "打开";
            default:
                return bean.getStatus();
        }
    }

    /**
     * A tap on a list's download button: pauses a running download, installs a finished one, opens
     * an installed one, else downloads the game (a_type 3), going on from where a paused one stopped.
     */
    static void onDownloadClick(Context context, SimilarBean bean) {
        // The status is read again from DownloadManager at tap time, so the action matches the
        // latest state, not the state when the row was bound.
        DownloadInfo info = DownloadManager.getInstance().getDownloadInfo(Integer.parseInt(bean.getId()));
        byte status = info == null ? 0 : info.getStatus();
        if (status == 1 || status == 2 || status == 3) {
            // Any of the running states pauses; onTaskPaused then relabels the button "继续".
            DownloadManager.getInstance().pause(info.getId());
        } else if (status == -3) {
            // Installs from the file path that onTaskCompleted stored for this task.
            ApkInstaller.installApk(context, new File(info.getFilePath()));
        } else if (status == 7) {
            ApkInstaller.openApp(context, info.getPackageName());
        } else if (bean.getA_type() == 3) {
            // The task id is the game's id, which lets the callbacks find the row in viewHolders.
            // The file is saved as the game's name plus ".apk" under DOWNLOAD_PATH, and a failed
            // task is retried up to three times.
            DownloadManager.getInstance().createTask(bean.getA_url())
                    .setSavePath(ApiConfig.DOWNLOAD_PATH + bean.getName() + ".apk")
                    .setName(bean.getName())
                    .setIconUrl(ApiConfig.IMAGE_BASE_URL + bean.getIcon())
                    .setId(Integer.parseInt(bean.getId()))
                    .setVersion(bean.getVersion())
                    .setListener(DownloadManager.getInstance())
                    .setRetryTimes(3)
                    .build()
                    .start();
        }
    }


    @Override
    public void onTaskCompleted(DownloadTask task) {
        // Marks the record finished and stores where the file landed, so a later tap installs it
        // instead of downloading again.
        taskInfos.get(task.getId()).setStatus((byte) -3);
        taskInfos.get(task.getId()).setFilePath(task.getTargetPath());
        RankViewHolder viewHolder = viewHolders.get(task.getId());
        if (viewHolder != null) {
            viewHolder.downloadButton.setText(R.string.install);
        }
    }

    @Override
    public void onTaskPending(DownloadTask task, int soFarBytes, int totalBytes) {
        // Builds a new record from the task and replaces any earlier entry for the id. This is the
        // entry that the progress, pause, failure and completion callbacks then update.
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setId(task.getId());
        downloadInfo.setUrl(task.getUrl());
        downloadInfo.setFilePath(task.getPath());
        downloadInfo.setFilename(task.getFilename());
        downloadInfo.setDownloadedBytes(task.getSoFarBytes());
        downloadInfo.setTotalBytes(task.getTotalBytes());
        downloadInfo.setName(task.getName());
        downloadInfo.setIconUrl(task.getIconUrl());
        downloadInfo.setPackageName(task.getPackageName());
        downloadInfo.setFilePath(task.getTargetPath());
        taskInfos.put(task.getId(), downloadInfo);
        RankViewHolder viewHolder = viewHolders.get(task.getId());
        if (viewHolder != null) {
            // The button changes only when the row still shows the app this task is for, since a
            // reused row may now display another entry.
            if (task.getName().equals(viewHolder.nameText.getText())) {
                viewHolder.downloadButton.setText("准备");
            }

        }

    }

    @Override
    public void onTaskFailed(DownloadTask task, Throwable e) {

        // Status -1 plus the byte counts reached so far let downloadText show "继续" and a later tap
        // resume the download.
        taskInfos.get(task.getId()).setStatus((byte) -1);
        taskInfos.get(task.getId()).setDownloadedBytes(task.getSoFarBytes());
        taskInfos.get(task.getId()).setTotalBytes(task.getTotalBytes());
        if (viewHolders != null) {
            RankViewHolder viewHolder = viewHolders.get(task.getId());
            if (viewHolder != null) {
                viewHolder.downloadButton.setText("继续");
            }
        }
        // The error toast appears even when no row for the task is bound.
        ToastUtils.showToastText(context.getString(R.string.down_error_message));
    }

    /**
     * Stores both lists by reference and rebinds every visible row.
     */
    public void setData(List<SimilarBean> dataList, List<SimilarBean> secondaryList) {
        this.dataList = dataList;
        this.secondaryList = secondaryList;
        notifyDataSetChanged();

    }


    @Override
    public void onTaskProgress(DownloadTask task, int soFarBytes, int totalBytes) {
        // Each progress tick sets the running status and, only if the row still shows this app,
        // moves the bar and percentage label together.
        taskInfos.get(task.getId()).setStatus((byte) 3);
        RankViewHolder viewHolder = viewHolders.get(task.getId());
        if (viewHolder != null) {
            if (task.getName().equals(viewHolder.nameText.getText())) {
                int progress = DownloadManager.getInstance().calculateProgress(soFarBytes, totalBytes);
                viewHolder.downloadButton.setProgress(progress);
                viewHolder.downloadButton.setText(progress + "%");

            }

        }

    }

    @Override
    public void onTaskPaused(DownloadTask task, int soFarBytes, int totalBytes) {
        // Stores the paused status and byte counts so the row shows the same progress when it is
        // bound again.
        taskInfos.get(task.getId()).setStatus((byte) -2);
        taskInfos.get(task.getId()).setDownloadedBytes(task.getSoFarBytes());
        taskInfos.get(task.getId()).setTotalBytes(task.getTotalBytes());
        RankViewHolder viewHolder = viewHolders.get(task.getId());
        if (viewHolder != null) {
            int progress = DownloadManager.getInstance().calculateProgress(soFarBytes, totalBytes);
            viewHolder.downloadButton.setProgress(progress);
            viewHolder.downloadButton.setText("继续");
        }

    }

    /**
     * Finds each view once when the row is inflated, so binding does no view lookups.
     */
    class RankViewHolder extends RecyclerView.ViewHolder {


        TextView rankText;
        TextView nameText;
        RoundImageView iconView;
        TextView describeText;
        TextView scoreText;
        TextView tagOneText;
        TextView tagTwoText;

        StarBar starBar;
        ProgressButton downloadButton;


        RelativeLayout rightLayout;
        LinearLayout topLayout;


        RankViewHolder(View view) {
            super(view);

            rankText = (TextView) view.findViewById(R.id.rank_number);
            nameText = (TextView) view.findViewById(R.id.appName);
            describeText = (TextView) view.findViewById(R.id.describe_text);

            tagTwoText = (TextView) view.findViewById(R.id.class_text2);
            tagOneText = (TextView) view.findViewById(R.id.class_text1);
            downloadButton = (ProgressButton) view.findViewById(R.id.down_progress);
            topLayout = (LinearLayout) view.findViewById(R.id.ll_rf_top);
            iconView = (RoundImageView) view.findViewById(R.id.rank_app_icon);
            rightLayout = (RelativeLayout) view.findViewById(R.id.rl_rf_right);
            scoreText = (TextView) view.findViewById(R.id.stars_text);
            starBar = (StarBar) view.findViewById(R.id.starBar);

        }

    }


}
