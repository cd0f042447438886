/*
 * Shows the download manager screen with two tabs: one for active downloads and one for finished
 * ones. Each tab is a fragment in the same container, and a single transaction shows one and hides
 * the other. The activity registers itself as the DownloadManager singleton's listener in onResume
 * and clears it in onDestroy. While registered, it refreshes the finished-count badge and the
 * empty-state layout on every status change. The active fragment is created at start only if
 * something is downloading; the finished fragment is created on the first tap of its tab and
 * reused after that.
 */
package com.evnorix.box.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnorix.box.R;
import com.evnorix.box.fragment.DownloadedFragment;
import com.evnorix.box.fragment.DownloadingFragment;
import com.evnorix.filedownloader.DownloadManager;
import com.evnorix.filedownloader.model.DownloadEvent;
import com.evnorix.filedownloader.model.DownloadListener;

public class DownManageActivity extends BaseActivity implements View.OnClickListener, DownloadListener {

	private TextView downloadingTab;
	private TextView downloadedTab;

	private ImageView downloadedIndicator;
	private ImageView downloadingIndicator;
	private TextView downedCountView;
	private DownloadedFragment downloadedFragment;
	private DownloadingFragment downloadingFragment;
	private View noContentLayout;

	private int selectedColor;
	private int unselectedColor;


	/**
	 * Parameter order matters: the downloaded tab's colour comes before the downloading tab's, so
	 * selecting the downloading tab passes (VISIBLE, GONE, unselectedColor, selectedColor).
	 */
	private void setTabState(int downloadingIndicatorVisibility, int downloadedIndicatorVisibility, int downloadedColor, int downloadingColor) {
		downloadingIndicator.setVisibility(downloadingIndicatorVisibility);
		downloadedIndicator.setVisibility(downloadedIndicatorVisibility);
		downloadingTab.setTextColor(downloadingColor);
		downloadedTab.setTextColor(downloadedColor);
	}

	private void showDownloadingFragment() {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// Kept in the field so onClick can later show or hide it; only initData calls this, so at
		// most one instance is added.
		downloadingFragment = new DownloadingFragment(DownManageActivity.this);
		fragmentTransaction.add(R.id.message_fragment, downloadingFragment);
		fragmentTransaction.commit();
	}


	private void updateEmptyView() {
		// Decides from the downloading count, which fits the downloading tab; the finished tab
		// checks its own list in onClick instead.
		if (DownloadManager.getInstance().getDownloadingCount() == 0) {
			noContentLayout.setVisibility(View.VISIBLE);
		} else {
			noContentLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_download);
	}



	@Override
	protected void initViews() {
		selectedColor = ContextCompat.getColor(this, R.color.color_313c48);
		unselectedColor = ContextCompat.getColor(this, R.color.color_cecece);


		((TextView) findView(R.id.tv_toolbar_name)).setText(getString(R.string.down));
		noContentLayout = findView(R.id.no_content_layout);
		((ImageView) findView(R.id.iv_time_out)).setImageResource(R.mipmap.no_content);
		((TextView) findView(R.id.tv_time_word)).setText(R.string.no_content_string);
		findView(R.id.tv_time_again).setVisibility(View.GONE);


		downloadingTab = findView(R.id.message_reply);
		downloadedTab = findView(R.id.message_zan);
		downloadedIndicator = findView(R.id.message_unselect_img);
		downloadingIndicator = findView(R.id.message_select_img);

		downedCountView = findView(R.id.downed_count);
		// The badge starts hidden when nothing has finished; with 3 finished downloads it reads
		// "3".
		int downloadedCount = DownloadManager.getInstance().getDownloadedCount();
		if (downloadedCount > 0) {
			downedCountView.setVisibility(View.VISIBLE);
			downedCountView.setText("" + downloadedCount);
		} else {
			downedCountView.setVisibility(View.GONE);
		}
	}


	@Override
	protected void initData() {
		// With nothing downloading no fragment is added, leaving downloadingFragment null, which
		// onClick handles through its null checks.
		if (DownloadManager.getInstance().getDownloadingCount() == 0) {
			noContentLayout.setVisibility(View.VISIBLE);
		} else {
			showDownloadingFragment();
		}
	}

	@Override
	protected void initListeners() {
		findView(R.id.rl_toolbar_back).setOnClickListener(this);
		findView(R.id.reply_me).setOnClickListener(this);
		findView(R.id.zan_me).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One transaction per click, committed after the switch, so showing one fragment and
		// hiding the other take effect together; for the back button it is committed empty.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		switch (v.getId()) {

			case R.id.reply_me:
				setTabState(View.VISIBLE, View.GONE, unselectedColor, selectedColor);
				if (downloadingFragment != null) {
					fragmentTransaction.show(downloadingFragment);
				}
				updateEmptyView();
				if (downloadedFragment != null) {
					fragmentTransaction.hide(downloadedFragment);
				}
				break;

			case R.id.zan_me:
				setTabState(View.GONE, View.VISIBLE, selectedColor, unselectedColor);
				// The finished tab takes its empty state from the downloaded list, treating a null
				// list the same as an empty one.
				if (DownloadManager.getInstance().getDownloadedList() == null || DownloadManager.getInstance().getDownloadedList().size() == 0) {
					noContentLayout.setVisibility(View.VISIBLE);
				} else {
					noContentLayout.setVisibility(View.GONE);
				}
				if (downloadedFragment != null) {
					fragmentTransaction.show(downloadedFragment);
				} else {
					// Created on first selection; later selections only show it, so its state is
					// kept.
					downloadedFragment = new DownloadedFragment(this);
					fragmentTransaction.add(R.id.message_fragment, downloadedFragment);
				}
				if (downloadingFragment != null) {
					fragmentTransaction.hide(downloadingFragment);
				}
				break;

			case R.id.rl_toolbar_back:
				finish();
				break;
		}
		fragmentTransaction.commit();

	}


	@Override
	public void onDownloadStatusChanged(DownloadEvent downloadEvent) {
		int downloadedCount = DownloadManager.getInstance().getDownloadedCount();
		// Looks up the fragment occupying the container and whether it is on screen, to tell which
		// tab the user is viewing.
		Fragment curFragment = getSupportFragmentManager().findFragmentById(R.id.message_fragment);
		if ((curFragment instanceof DownloadedFragment) && (curFragment.isVisible())) {
			// While the finished list is visible, the badge and the empty layout are both hidden.
			downedCountView.setVisibility(View.GONE);
			noContentLayout.setVisibility(View.GONE);
		} else {
			// Otherwise the badge shows the current count, including 0, and the empty layout
			// follows the downloading count.
			downedCountView.setVisibility(View.VISIBLE);
			downedCountView.setText("" + downloadedCount);
			updateEmptyView();
		}
	}

	@Override
	public void onDownloadProgress(int position, DownloadEvent downloadEvent, int downloadedCount, int downloadingCount) {

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the singleton's listener so it stops calling into this destroyed activity.
		DownloadManager.getInstance().setDownloadListener(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume so status changes arrive while the screen is in front.
		DownloadManager.getInstance().setDownloadListener(this);
	}
}
