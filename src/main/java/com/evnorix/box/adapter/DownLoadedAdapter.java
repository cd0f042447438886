/*
 * Lists the entries DownloadManager returns from getDownloadedList, each with an icon, a name and
 * an action button whose label depends on the item's status. loadData fetches the list and must
 * run before RecyclerView asks for the count, because downloadList starts null. Rows with status
 * -3 offer install and delete, and rows with status 7 offer open and uninstall. The button's click
 * handler switches on its current label and finds the item by the holder's adapter position at
 * click time. deleteItem either removes the task and its file through the manager, or starts an
 * uninstall and keeps the row.
 */
package com.evnorix.box.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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
import com.evnorix.filedownloader.DownloadManager;
import com.evnorix.filedownloader.util.ApkInstaller;
import com.evnorix.filedownloader.model.DownloadInfo;

import java.io.File;
import java.util.List;

public class DownLoadedAdapter extends RecyclerView.Adapter {
	private final String logTag = "DownLoadedAdapter----";
	private Context context;
	/**
	 * Null until loadData runs; getItemCount and bindHolder read it without a null check.
	 */
	private List<DownloadInfo> downloadList;

	public DownLoadedAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getItemCount() {
		return downloadList.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((DownHolder) holder, position);
	}

	public DownHolder createHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.down_loaded_item, parent, false);
		return new DownHolder(view);
	}

	public void bindHolder(final DownHolder holder, final int position) {

		// Icon URLs containing "http" are loaded as given, and others are prefixed with
		// ApiConfig.BASE_URL.
		if (downloadList.get(position).getIconUrl().contains("http")) {
			Glide.with(JApplication.getInstance()).load(downloadList.get(position).getIconUrl())
					.transform(new RoundCornerTransformation(context, 10))
					.into(holder.icon);
		} else {
			Glide.with(JApplication.getInstance()).load(ApiConfig.BASE_URL + downloadList.get(position).getIconUrl())
					.transform(new RoundCornerTransformation(context, 10))
					.into(holder.icon);
		}
		holder.appName.setText(downloadList.get(position).getName());
		LogUtils.log(logTag, "状态====" + downloadList.get(position).getStatus());
		LogUtils.log(logTag, "当前进度====" + downloadList.get(position).getDownloadedBytes());
		LogUtils.log(logTag, "总进度====" + downloadList.get(position).getTotalBytes());

		LogUtils.log(logTag, "modelList==size==" + downloadList.size());

		// Statuses other than -3 and 7 set no labels, so a recycled row keeps whatever text its
		// last bind gave it.
		switch (downloadList.get(position).getStatus()) {
			case -3:
				holder.actionButton.setText("安装");
				holder.deleteText.setText("删除");
				break;
			case 7:
				holder.actionButton.setText("打开");
				holder.deleteText.setText("卸载");
				break;


		}
		holder.actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView textView = (TextView) v;
				String text = textView.getText().toString().trim();
				// The handler dispatches on the visible label rather than on the status, so the
				// two stay linked only through the switch above. getAdapterPosition gives the
				// row's current place even if rows were removed after this bind.
				switch (text) {
					case "安装":
						File file = new File(downloadList.get(holder.getAdapterPosition()).getFilePath());
						ApkInstaller.installApk(context, file);
						break;
					case "打开":
						ApkInstaller.openApp(context, downloadList.get(holder.getAdapterPosition()).getPackageName());
						break;
				}
			}
		});
	}

	public void loadData(){
		// A copy of the manager's list: deleteItem removes from both.
		downloadList = DownloadManager.getInstance().getDownloadedList();
		LogUtils.log(logTag, "modelList==" + downloadList);
		notifyDataSetChanged();
	}



	public void deleteItem(int position) {
		DownloadInfo info = downloadList.get(position);
		// Only status -3 items leave the list here; for any other status the uninstall is started
		// and the row stays until the list is reloaded.
		if(info.getStatus() == -3){
			LogUtils.log(logTag,"getUrl=="+info.getUrl()+",getPath---"+info.getFilePath());
			DownloadManager.getInstance().deleteTask(info.getId(),info.getFilePath());
			downloadList.remove(position);
		}else {
			ApkInstaller.uninstallApk(context,info.getPackageName());
		}

		// A full refresh rather than an item-removed notice, so it also covers the branch that
		// removed nothing.
		notifyDataSetChanged();
	}

	public class DownHolder extends RecyclerView.ViewHolder{
		public ImageView icon;
		public TextView appName,status,actionButton,deleteText;
		public LinearLayout layout;

		public DownHolder(View itemView) {
			super(itemView);
			appName = (TextView)itemView.findViewById(R.id.tv_appName);
			status = (TextView)itemView.findViewById(R.id.tv_status);
			actionButton = (TextView)itemView.findViewById(R.id.id_getBtn);
			deleteText = (TextView)itemView.findViewById(R.id.item_delete);
			icon = (ImageView)itemView.findViewById(R.id.img_appIcon);
			layout = (LinearLayout)itemView.findViewById(R.id.item_layout);
		}
	}
}
