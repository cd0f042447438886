/*
 * Shows the download tasks held by DownloadManager in a RecyclerView and keeps each row in step
 * with live download callbacks. loadTasks fills the list, and it has to run before the
 * RecyclerView asks for the item count, because tasks starts out null. registerListener adds the
 * adapter as a DownloadManager listener, which is what makes the onTask callbacks arrive.
 * bindHolder records which holder currently shows which task id. The callbacks look that holder up
 * by the event's task id and change its button text, progress colour, progress, size and speed
 * directly, without a full rebind. Rows leave through deleteTask or onTaskDeleted, which both
 * remove from tasks and then refresh everything.
 */
package com.evnorix.box.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.RoundCornerTransformation;
import com.evnorix.box.utils.ToastUtils;
import com.evnorix.box.widget.MyProgressBar;
import com.evnorix.filedownloader.DownloadManager;
import com.evnorix.filedownloader.core.DownloadEvent;
import com.evnorix.filedownloader.core.DownloadListener;
import com.evnorix.filedownloader.model.DownloadInfo;

import java.util.List;

public class DownloadAdapter extends RecyclerView.Adapter implements DownloadListener {

    private String tag = "DownLoadingAdapter";
    /**
     * Maps a task id to the holder that is bound to that task right now. Callbacks for ids that
     * have no entry are dropped.
     */
    private SparseArray<DownloadViewHolder> holders = new SparseArray<>();
    private Context context;
    private List<DownloadInfo> tasks;
    /**
     * Blue marks a running task and gray marks a stopped one. Both are resolved once, from the
     * application context.
     */
    private final int blueColor;
    private final int grayColor;

    public DownloadAdapter(Context context) {
        this.context = context;
        grayColor = ContextCompat.getColor(JApplication.getInstance(), R.color.color_979797);
        blueColor = ContextCompat.getColor(JApplication.getInstance(), R.color.color_3b8be7);
    }

    public class DownloadViewHolder extends RecyclerView.ViewHolder {

        public TextView name, statusText;
        public MyProgressBar progressBar;
        public TextView actionButton, deleteButton, speedText;
        public ImageView iconView;
        public LinearLayout itemLayout;

        public DownloadViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_appName);
            progressBar = (MyProgressBar) itemView.findViewById(R.id.download_progress);
            statusText = (TextView) itemView.findViewById(R.id.tv_status);
            actionButton = (TextView) itemView.findViewById(R.id.id_getBtn);
            deleteButton = (TextView) itemView.findViewById(R.id.item_delete);
            speedText = (TextView) itemView.findViewById(R.id.tv_down_speed);
            iconView = (ImageView) itemView.findViewById(R.id.img_appIcon);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.item_layout);
        }
    }

    @Override
    public int getItemCount() {
        // Throws if loadTasks has not yet set tasks.
        return tasks.size();
    }

    public DownloadViewHolder createHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.down_load_item, parent, false);
        return new DownloadViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((DownloadViewHolder) holder, position);
    }

    public void bindHolder(final DownloadViewHolder holder, final int position) {

        // An icon url that contains "http" is loaded as it is. Any other url is put after
        // ApiConfig.BASE_URL, so "/img/a.png" becomes BASE_URL + "/img/a.png". Both branches round
        // the corners with a radius of 10.
        if (tasks.get(position).getIconUrl().contains("http")) {
            Glide.with(JApplication.getInstance())
                    .load(tasks.get(position).getIconUrl())
                    .transform(new RoundCornerTransformation(JApplication.getInstance(), 10)).into(holder.iconView);
        } else {
            Glide.with(JApplication.getInstance())
                    .load(ApiConfig.BASE_URL + tasks.get(position).getIconUrl())
                    .transform(new RoundCornerTransformation(JApplication.getInstance(), 10)).into(holder.iconView);
        }

        // Registered on every bind so progress callbacks reach the holder now showing this task,
        // and no longer the task it showed before.
        int stale = holders.indexOfValue(holder);
        if (stale >= 0) {
            holders.removeAt(stale);
        }
        // The entry is put after the old one is removed, so a recycled holder ends up mapped only
        // to the task it shows now.
        holders.put(tasks.get(position).getId(), holder);
        holder.name.setText(tasks.get(position).getName());

        LogUtils.d(tag,"状态===="+tasks.get(position).getStatus());
        LogUtils.d(tag,"当前进度===="+tasks.get(position).getDownloadedBytes());
        LogUtils.d(tag,"总进度===="+tasks.get(position).getTotalBytes());
        LogUtils.d(tag, "modelList==size==" + tasks.size());
        // Every status other than -2 and -1 is drawn as running, with a pause button and a blue
        // bar.
        switch (tasks.get(position).getStatus()) {
            // stopped states: offer to continue
            case -2:
            case -1:
                holder.actionButton.setText(R.string.down_continue);
                holder.progressBar.setProgressColor(grayColor);
                break;
            default:
                holder.actionButton.setText(R.string.pause);
                holder.progressBar.setProgressColor(blueColor);
                break;
        }
        // Progress and the "downloaded/total" size text come from the stored byte counts, so a row
        // that is bound while no callback arrives still shows the last saved state.
        holder.progressBar.setProgress(DownloadManager.getInstance().calculateProgress(tasks.get(position).getDownloadedBytes(), tasks.get(position).getTotalBytes()));
        holder.statusText.setText(DownloadManager.getInstance().formatSize(tasks.get(position).getDownloadedBytes()) + "/" + DownloadManager.getInstance().formatSize(tasks.get(position).getTotalBytes()));
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is chosen by the literal text on the button. Only "暂停" and "继续" do
                // anything, so both string resources must resolve to exactly those texts.
                String buttonText = ((TextView) v).getText().toString().trim();
                // The position is read when the click happens, not taken from the bind. This way
                // the index is correct even if rows were removed after binding.
                int adapterPosition = holder.getAdapterPosition();
                switch (buttonText) {

                    case "暂停":
                        // Only asks the manager to pause. The button and the colour change later,
                        // in onTaskPaused.
                        DownloadManager.getInstance().pause(tasks.get(adapterPosition).getId());
                        break;

                    // Resuming rebuilds the download from the stored url, path, id, name and icon;
                    // it goes on from where it stopped.
                    case "继续":
                        //继续下载
                        DownloadManager.getInstance()
                                .createTask(tasks.get(adapterPosition).getUrl())
                                .setSavePath(tasks.get(adapterPosition).getFilePath())
                                .setId(tasks.get(adapterPosition).getId())
                                .setName(tasks.get(adapterPosition).getName())
                                .setIconUrl(tasks.get(adapterPosition).getIconUrl())
                                .setListener(DownloadManager.getInstance())
                                .build().start();
                        // The button text does not change here. It switches once onTaskStart or
                        // onTaskProgress reports the task.
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onTaskDeleted(DownloadEvent event) {
        // Removes only the first row whose id matches. When no row matches, the list stays as it
        // is but is still refreshed.
        for (int i = 0; i < tasks.size(); i++) {
            if (event.getTaskId() == tasks.get(i).getId()) {
                tasks.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onTaskStart(DownloadEvent event, int progress, int total) {
        // A null holder means the task is not bound on screen. The row picks up its state from
        // tasks the next time it is bound.
        DownloadViewHolder holder = holders.get(event.getTaskId());
        if (holder != null) {
            holder.actionButton.setText(R.string.pause);
            holder.progressBar.setProgressColor(blueColor);
            holder.progressBar.setProgress(DownloadManager.getInstance().calculateProgress(progress, total));
        }
    }

    @Override
    public void onTaskProgress(DownloadEvent event, int progress, int total) {
        LogUtils.d(tag, "progress======" + event.getStatus() + "，当前===" + progress + ",总==" + total);
        DownloadViewHolder holder = holders.get(event.getTaskId());
        if (holder != null) {
            // The raw byte counts are turned into the bar's progress value by calculateProgress,
            // and then also shown as formatted sizes.
            int progressCovert = DownloadManager.getInstance().calculateProgress(progress, total);
            LogUtils.d(tag, "progressCovert======" + progressCovert);
            holder.progressBar.setProgress(progressCovert);
            holder.actionButton.setText(R.string.pause);
            holder.statusText.setText(DownloadManager.getInstance().formatSize((long) progress) + "/" + DownloadManager.getInstance().formatSize((long) total));
            // The speed is multiplied by 1024 and cast to long before formatting. For example, a
            // speed of 2.5 reaches formatSize as 2560.
            holder.speedText.setText(DownloadManager.getInstance().formatSize((long) (event.getSpeed() * 1024)) + "/s");
        }
    }

    @Override
    public void onTaskError(DownloadEvent event, Throwable e) {
        DownloadViewHolder holder = holders.get(event.getTaskId());
        if (holder != null) {
            holder.actionButton.setText(R.string.down_continue);
            holder.progressBar.setProgressColor(grayColor);
        }
        String msg;
        // A message that contains "required space" shows the out-of-space toast. Every other
        // error, including one with a null message, shows the generic toast. The toast appears
        // even when the row is not on screen.
        if (e.getMessage() != null && e.getMessage().contains("required space")) {
            msg = "内存不足，无法下载！";
            ToastUtils.showToastText(msg);
        } else {
            msg = "哦，出错了";
            ToastUtils.showToastText(msg);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void registerListener() {
        // Callbacks reach this adapter only after this call. Nothing in this class removes the
        // listener.
        DownloadManager.getInstance().addListener(this);
    }

    @Override
    public void onTaskPaused(DownloadEvent event, int progress, int total) {
        DownloadViewHolder holder = holders.get(event.getTaskId());
        if (holder != null) {
            holder.actionButton.setText(R.string.down_continue);
            holder.progressBar.setProgressColor(grayColor);
            holder.progressBar.setProgress(DownloadManager.getInstance().calculateProgress(progress, total));
            // The speed text is reset because progress callbacks stop while the task is paused.
            holder.speedText.setText("0B/s");
        }
    }

    public void loadTasks() {
        // deleteTask and onTaskDeleted later remove items from this same list reference.
        tasks = DownloadManager.getInstance().getTasks();
        LogUtils.d(tag, "modelList==" + tasks);
        notifyDataSetChanged();
    }

    public void deleteTask(int position) {
        DownloadInfo task = tasks.get(position);
        LogUtils.d(tag, "getUrl==" + task.getUrl() + ",getPath---" + task.getFilePath());
        // The manager deletes the task by id and by saved file path before the row goes. The
        // position must be a valid index into tasks.
        DownloadManager.getInstance().deleteTask(task.getId(), task.getFilePath());
        tasks.remove(position);
        LogUtils.d(tag, "当前下载数量" + DownloadManager.getInstance().getActiveTasks().size() + "---------------------" + DownloadManager.getInstance().getActiveTasks());
        notifyDataSetChanged();
    }

}
