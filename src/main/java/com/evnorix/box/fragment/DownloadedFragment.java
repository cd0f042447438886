/*
 * Lists finished downloads from the DownloadManager singleton in a swipe-to-delete RecyclerView
 * hosted by DownManageActivity. Deleting goes through the adapter, after which the activity's
 * no_content_layout is shown if the downloaded list is empty. When the page is shown, through
 * onResume or onHiddenChanged, it hides the activity's downed_count badge, resets the manager's
 * downloaded count and reloads the adapter.
 */
package com.evnorix.box.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnorix.box.R;
import com.evnorix.box.activity.DownManageActivity;
import com.evnorix.box.adapter.DownLoadedAdapter;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.widget.ItemRemoveRecyclerView;
import com.evnorix.filedownloader.DownloadManager;

@SuppressLint("ValidFragment")
public class DownloadedFragment extends Fragment {
    private final String TAG = "DownloadedFragment====";
    private DownLoadedAdapter adapter;
    private TextView downedCount;
    private ItemRemoveRecyclerView recyclerView;
    /**
     * Taken from the constructor argument, then replaced with getActivity() in onCreateView.
     */
    private Context context;

    public DownloadedFragment(DownManageActivity downManageActivity) {
        context = downManageActivity;

    }

    public DownloadedFragment() {
    }

    /**
     * A null list and an empty list both count as empty; this only ever shows the empty layout and
     * never hides it.
     */
    private void checkEmpty() {
        if (DownloadManager.getInstance().getDownloadedList() == null || DownloadManager.getInstance().getDownloadedList().size() == 0) {
            getActivity().findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
        }
    }

    private void initView(View view) {
        recyclerView = (ItemRemoveRecyclerView) view.findViewById(R.id.message_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        //设置布局管理器
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new DownLoadedAdapter(context);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(new ItemRemoveRecyclerView.ItemDeleteListener() {
            @Override
            public void onSwipe(final View swipeView, final int position) {

            }

            @Override
            public void onDelete(int position) {
                adapter.deleteItem(position);
                checkEmpty();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity(); // also after the framework made this page again with no activity given
        View view = inflater.inflate(R.layout.removeitem_recycler_view, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.log(TAG, TAG + "onHiddenChanged==" + hidden);
        // adapter is null until onCreateView has run, so visibility changes before that are
        // ignored.
        if (!hidden && adapter != null) {
            downedCount = (TextView) getActivity().findViewById(R.id.downed_count); // onResume sets it only when shown
            downedCount.setVisibility(View.GONE);
            adapter.loadData();
            DownloadManager.getInstance().resetDownloadedCount();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.log(TAG, TAG + "onResume==");
        // isVisible is false while the page is hidden, so the badge and count reset happen only
        // for the shown page; the adapter reloads in either case.
        if (isVisible()) {
            downedCount = (TextView) getActivity().findViewById(R.id.downed_count);
            downedCount.setVisibility(View.GONE);
            DownloadManager.getInstance().resetDownloadedCount();
            checkEmpty();
        }
        if (adapter != null) {
            adapter.loadData();
        }
    }
}
