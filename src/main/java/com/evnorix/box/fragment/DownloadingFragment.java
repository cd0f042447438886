/*
 * Lists active downloads in a swipe-to-delete RecyclerView hosted by DownManageActivity and backed
 * by DownloadAdapter. Deleting calls the adapter's deleteTask, and once DownloadManager reports
 * zero downloading tasks the activity's no_content_layout is shown. Whenever the page resumes or
 * is unhidden, the adapter reloads its tasks and registers its listener again.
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

import com.evnorix.box.R;
import com.evnorix.box.activity.DownManageActivity;
import com.evnorix.box.adapter.DownloadAdapter;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.widget.ItemRemoveRecyclerView;
import com.evnorix.filedownloader.DownloadManager;

@SuppressLint("ValidFragment")
public class DownloadingFragment extends Fragment {
    private final String TAG = "DownloadingFragment****";
    private DownloadAdapter adapter;
    /**
     * Taken from the constructor argument, then replaced with getActivity() in onCreateView.
     */
    private Context context;

    public DownloadingFragment(DownManageActivity downManageActivity) {
        context = downManageActivity;
    }

    public DownloadingFragment() {
    }

    private void configureRecycler(ItemRemoveRecyclerView recycler) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        //设置布局管理器
        recycler.setLayoutManager(layoutManager);
        recycler.setNestedScrollingEnabled(false);
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setHasFixedSize(true);
    }

    private void initView(View view) {
        ItemRemoveRecyclerView recycler = (ItemRemoveRecyclerView) view.findViewById(R.id.message_recycler_view);
        configureRecycler(recycler);
        adapter = new DownloadAdapter(context);
        recycler.setAdapter(adapter);
        recycler.setOnItemClickListener(new ItemRemoveRecyclerView.ItemDeleteListener() {
            @Override
            public void onSwipe(final View swipeView, final int position) {

            }

            @Override
            public void onDelete(int position) {
                // The count is read after deleteTask returns; at zero, the activity's empty layout
                // is shown.
                adapter.deleteTask(position);
                LogUtils.log(TAG, DownloadManager.getInstance().getDownloadingCount() + "");
                if (DownloadManager.getInstance().getDownloadingCount() == 0) {
                    getActivity().findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
                }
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
        // Unhiding runs the same reload-and-register pair as onResume.
        if (!hidden) {
            adapter.loadTasks();
            adapter.registerListener();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is null until onCreateView has run.
        if (adapter != null) {
            adapter.loadTasks();
            adapter.registerListener();
        }
    }
}
