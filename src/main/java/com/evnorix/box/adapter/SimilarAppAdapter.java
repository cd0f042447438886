/*
 * Lists the games in a SimilarBean list, each with a rating, tags, an icon and a download button
 * that follows live download progress. The adapter registers itself with DownloadManager as a
 * DownloadListener when it is built. It keeps two id-keyed maps: downloadTasks holds each game's
 * DownloadInfo, and holders maps a game id to the row now showing that game. bindHolder moves a
 * recycled holder to its new id in holders, and each download callback looks up the row by the
 * event id and updates its button only when such a row exists. Tapping a row opens
 * ApkDetailAcitivty, while the button's text and clicks are handed to RankAdapter's static
 * helpers.
 */
package com.evnorix.box.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evnorix.box.R;
import com.evnorix.box.activity.ApkDetailAcitivty;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.entity.SimilarBean;
import com.evnorix.box.utils.ToastUtils;
import com.evnorix.box.widget.ProgressButton;
import com.evnorix.box.widget.StarBar;
import com.evnorix.filedownloader.DownloadManager;
import com.evnorix.filedownloader.task.DownloadEvent;
import com.evnorix.filedownloader.task.DownloadListener;
import com.evnorix.filedownloader.model.DownloadInfo;

import java.util.List;

public class SimilarAppAdapter extends RecyclerView.Adapter implements DownloadListener {

    /**
     * Starts from DownloadManager.getAllInfos(); onDownloadPrepared adds entries, and the other
     * callbacks change status and byte counts in place.
     */
    private SparseArray<DownloadInfo> downloadTasks;    // 用于多个下载任务管理
    /**
     * Maps a game id to the holder now showing it; bindHolder keeps at most one id per holder.
     */
    private SparseArray<SimilarHolder> holders;
    /**
     * Null until setSimilarList is called, which getItemCount reports as zero rows.
     */
    private List<SimilarBean> similarBeans;
    private Context context;

    public SimilarAppAdapter(Context context){
        downloadTasks = DownloadManager.getInstance().getAllInfos();
        holders = new SparseArray<>();
        this.context = context;
        DownloadManager.getInstance().addListener(this);
    }
    @Override
    public int getItemCount() {
        return similarBeans == null ? 0 : similarBeans.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SimilarHolder) holder, position);
    }

    public SimilarHolder createHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(context).inflate(R.layout.class_list_item, parent, false);
        return  new SimilarHolder(view);
    }

    //绑定view
    public void bindHolder(final SimilarHolder holder, int position){
        final SimilarBean bean = similarBeans.get(position);

        holder.describeText.setText(bean.getDescribe());
        holder.nameText.setText(bean.getName());
        // A rating at or below zero hides the star bar. Any other rating is shown as text, and
        // half of it is set as the star mark; for example 7.0 gives 3.5 stars.
        if (bean.getStars() <= 0.0) {
            holder.starBar.setVisibility(View.GONE);
            holder.starsText.setText("评分过少");
        } else {
            holder.starBar.setVisibility(View.VISIBLE);
            holder.starsText.setText("" + bean.getStars());
            holder.starBar.setStarMark(bean.getStars() / 2.0F);
        }
        // Icons containing "http" are loaded as given. Any other value is treated as relative to
        // ApiConfig.BASE_URL.
        if (bean.getIcon().contains("http")) {
            Glide.with(context).load(bean.getIcon()).asBitmap().placeholder(R.mipmap.loading_bg).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.icon);
        } else {
            Glide.with(context).load(ApiConfig.BASE_URL + bean.getIcon()).asBitmap().placeholder(R.mipmap.loading_bg).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.icon);
        }

        String tag = bean.getTags();
        // "RPG,Card,Puzzle" shows RPG and Card and drops Puzzle, while "RPG" shows only the first
        // tag. A null or empty value hides both tags, and INVISIBLE keeps their space.
        if (tag != null && !tag.equals("")) {
            String labels[] = tag.split(",");
            holder.tagText1.setVisibility(View.VISIBLE);
            if (labels.length > 1) {
                holder.tagText2.setVisibility(View.VISIBLE);
                holder.tagText1.setText(labels[0]);
                holder.tagText2.setText(labels[1]);
            } else {
                holder.tagText1.setText(tag);
                holder.tagText2.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.tagText2.setVisibility(View.INVISIBLE);
            holder.tagText1.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 发送游戏id到详情页
                Intent intent = new Intent(context, ApkDetailAcitivty.class);
                intent.putExtra("game_id", bean.getId());
                context.startActivity(intent);
            }
        });

        // The download button, as on the ranking lists; the callbacks find the row by id, and no
        // longer by the game it showed before.
        int stale = holders.indexOfValue(holder);
        if (stale >= 0) {
            holders.removeAt(stale);
        }
        // The id must parse as an int; a non-numeric id throws here.
        holders.put(Integer.parseInt(bean.getId()), holder);
        DownloadInfo info = DownloadManager.getInstance().getDownloadInfo(Integer.parseInt(bean.getId()));
        // With no info for this id the bar shows 0.
        holder.progressButton.setProgress(info == null ? 0 : DownloadManager.getInstance().calculateProgress(info.getDownloadedBytes(), info.getTotalBytes()));
        holder.progressButton.setText(RankAdapter.downloadText(context, bean, info));
        holder.progressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RankAdapter.onDownloadClick(context, bean);
            }
        });
    }

    class SimilarHolder extends RecyclerView.ViewHolder{

        private ImageView icon;
        private ProgressButton progressButton;
        private TextView starsText, nameText, tagText2, tagText1, describeText;
        private RelativeLayout rightLayout;
        private StarBar starBar;

        public SimilarHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.rank_app_icon);
            progressButton = (ProgressButton) itemView.findViewById(R.id.down_progress);
            starsText = (TextView) itemView.findViewById(R.id.stars_text);
            nameText = (TextView) itemView.findViewById(R.id.appName);
            tagText2 = (TextView) itemView.findViewById(R.id.class_text2);
            tagText1 = (TextView) itemView.findViewById(R.id.class_text1);
            describeText = (TextView) itemView.findViewById(R.id.describe_text);
            rightLayout = (RelativeLayout) itemView.findViewById(R.id.rl_rf_right);
            starBar = (StarBar) itemView.findViewById(R.id.starBar);
        }
    }


    /**
     * Marks the task's status as 3. If the id's row is on screen and still shows the event's game
     * name, it sets the bar and the label to the percent.
     */
    @Override
    public void onDownloadProgress(DownloadEvent event, int progress, int total) {
        // The info for this id comes from DownloadManager's downloads or from onDownloadPrepared.
        // The same holds for the complete, error and paused callbacks.
        DownloadInfo info = downloadTasks.get(event.getId());
        info.setStatus((byte) 3);
        SimilarHolder holder = holders.get(event.getId());
        if (holder != null) {
            // A second guard besides the id lookup: the row's shown name must equal the event's
            // name.
            if (event.getName().equals(holder.nameText.getText())) {
                int percent = DownloadManager.getInstance().calculateProgress(progress, total);
                holder.progressButton.setProgress(percent);
                holder.progressButton.setText(percent + "%");
            }
        }
    }

    @Override
    public void onDownloadComplete(DownloadEvent event) {
        // Records status -3, the value DownLoadedAdapter labels as install, plus the package name
        // later used to open or uninstall the app.
        downloadTasks.get(event.getId()).setStatus((byte) -3);
        downloadTasks.get(event.getId()).setPackageName(event.getPackageName());

        SimilarHolder holder = holders.get(event.getId());
        if (holder != null) {
            holder.progressButton.setText(R.string.install);
        }
    }

    // 创建任务
    @Override
    public void onDownloadPrepared(DownloadEvent event, int progress, int total) {
        // Builds a new DownloadInfo from the event and stores it under the event id, replacing any
        // earlier entry; the later callbacks read this entry.
        DownloadInfo info = new DownloadInfo();
        info.setId(event.getId());
        info.setUrl(event.getUrl());
        info.setFilePath(event.getPath());
        info.setStatus(event.getStatus());
        info.setDownloadedBytes(event.getSoFarBytes());
        info.setTotalBytes(event.getTotalBytes());
        info.setName(event.getName());
        info.setIconUrl(event.getIconUrl());
        info.setTag(event.getTag());
        info.setPackageName(event.getPackageName());
        downloadTasks.put(event.getId(), info);

        SimilarHolder holder = holders.get(event.getId());
        if (holder != null) {
            if (event.getName().equals(holder.nameText.getText())) {
                // The preparing label stays until the first progress callback replaces it.
                holder.progressButton.setText("准备");
            }
        }
    }

    @Override
    public void onDownloadError(DownloadEvent event, Throwable e) {
        // Keeps status -1 and the bytes so far, and the row's button offers continue. The toast
        // appears even when no row for this game is visible.
        downloadTasks.get(event.getId()).setStatus((byte) -1);
        downloadTasks.get(event.getId()).setDownloadedBytes(event.getSoFarBytes());
        downloadTasks.get(event.getId()).setTotalBytes(event.getTotalBytes());

        if (holders != null) {
            SimilarHolder holder = holders.get(event.getId());
            if (holder != null) {
                holder.progressButton.setText(R.string.down_continue);
            }
        }
        ToastUtils.showToastText(context.getString(R.string.down_error_message));
    }

    @Override
    public void onDownloadPaused(DownloadEvent event, int progress, int total) {
        // Records status -2 with the bytes so far; the bar keeps the paused percent and the label
        // changes to continue.
        downloadTasks.get(event.getId()).setStatus((byte) -2);
        downloadTasks.get(event.getId()).setDownloadedBytes(event.getSoFarBytes());
        downloadTasks.get(event.getId()).setTotalBytes(event.getTotalBytes());
        SimilarHolder holder = holders.get(event.getId());
        if (holder != null) {
            int percent = DownloadManager.getInstance().calculateProgress(progress, total);
            holder.progressButton.setProgress(percent);
            holder.progressButton.setText(R.string.down_continue);
        }
    }

    public void setSimilarList(List<SimilarBean> similarBeans){
        // Stores the list it is given and refreshes the whole view; passing null empties it.
        this.similarBeans = similarBeans;

        notifyDataSetChanged();
    }
}
