/*
 * Shows a vertical list of categories, each row with a title, a "find more" link to
 * ClassListActivity and its own horizontal RecyclerView. setClasses supplies the list and
 * refreshes; until then the count is zero, so no holder is built. Every holder creates two child
 * adapters: row 0 uses firstRowAdapter, built from the first category, and other rows use
 * otherRowAdapter after setClassItem points it at their category.
 */
package com.evnorix.box.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnorix.box.R;
import com.evnorix.box.activity.ClassListActivity;
import com.evnorix.box.entity.ClassItemBean;
import com.evnorix.box.utils.LogUtils;

import java.util.List;

public class ClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until setClasses runs; getItemCount then reports 0.
     */
    private List<ClassItemBean> classes;
    private Context context;
    private String logTag = "ClassAdapter";

    public ClassAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return classes == null ? 0 : classes.size();
    }

    /**
     * There is a single row type; viewType is only logged.
     */
    public ClassViewHolder createClassViewHolder(ViewGroup parent, int viewType) {
        Log.i(logTag, "走这里===" + viewType);
        View view = LayoutInflater.from(context).inflate(R.layout.class_item, parent, false);
        return new ClassViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createClassViewHolder, so the cast holds.
        bindClassItem((ClassViewHolder) holder, position);
    }

    public void bindClassItem(ClassViewHolder holder, final int position) {
        final ClassItemBean classItem = classes.get(position);
        // Reset on every bind so the link passes this row's title and id, the id under the key
        // cate_id.
        holder.findMoreText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ClassListActivity.class);
                intent.putExtra("title", classItem.getTitle());
                intent.putExtra("cate_id", classItem.getId());
                context.startActivity(intent);
            }
        });
        RecyclerView recyclerView = holder.classRecyclerView;
        // Row 0 shows the first-row adapter; other rows share the holder's otherRowAdapter,
        // re-pointed at this category before setAdapter so the inner list rebinds.
        if (position == 0) {
            recyclerView.setAdapter(holder.firstRowAdapter);
        } else {
            holder.otherRowAdapter.setClassItem(classItem);
            recyclerView.setAdapter(holder.otherRowAdapter);
        }
        holder.titleText.setText(classItem.getTitle());
    }

    /**
     * Replaces the list reference and refreshes every row.
     */
    public void setClasses(List<ClassItemBean> cls) {
        this.classes = cls;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createClassViewHolder(parent, viewType);
    }

    class ClassViewHolder extends RecyclerView.ViewHolder {

        private TextView findMoreText;
        private TextView titleText;
        private RecyclerView classRecyclerView;
        private ClassFirstTypeAdapter firstRowAdapter;
        private ClassOtherTypeAdapter otherRowAdapter;

        ClassViewHolder(View view) {
            super(view);
            LogUtils.debug(logTag, "复用");
            findMoreText = (TextView) view.findViewById(R.id.class_find_more);
            titleText = (TextView) view.findViewById(R.id.class_item_title);
            classRecyclerView = (RecyclerView) view.findViewById(R.id.class_recycler_view);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            // Each category's entries scroll sideways inside the vertical list.
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            classRecyclerView.setLayoutManager(linearLayoutManager);
            // Keeps the inner horizontal list out of nested scrolling with its parent.
            classRecyclerView.setNestedScrollingEnabled(false);
            // Tells the inner RecyclerView that adapter changes do not alter its own size, so it
            // skips relayout of itself.
            classRecyclerView.setHasFixedSize(true);
            classRecyclerView.setItemAnimator(new DefaultItemAnimator());
            // Reading classes.get(0) needs a non-empty list when the holder is built, which holds
            // because holders are only created while getItemCount is above zero.
            firstRowAdapter = new ClassFirstTypeAdapter(context, classes.get(0));
            otherRowAdapter = new ClassOtherTypeAdapter(context);
        }
    }
}
