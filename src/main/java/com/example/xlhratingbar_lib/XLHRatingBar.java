/*
 * Horizontal star rating bar built from one CheckBox per star and configured from XML attributes.
 * The constructor reads the star count, selected count, editability, size, divider and background
 * resource, then rebuildStars clears and recreates every star; setCountNum and setCountSelected
 * also rebuild. Clicking an enabled star selects it and every star before it, updates
 * selectedCount and reports the new count to the RatingChangeListener.
 */
package com.example.xlhratingbar_lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.example.util.DensityUtil;

public class XLHRatingBar extends LinearLayout {
    private int starCount, selectedCount;
    private boolean editable;
    private boolean differentSize;
    private float starSize, dividerWidth;
    private int stateResId;
    private RatingChangeListener ratingChangeListener;

    public XLHRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.XlHRatingBar);
        starCount = typedArray.getInt(R.styleable.XlHRatingBar_starCount, 5);
        selectedCount = typedArray.getInt(R.styleable.XlHRatingBar_countSelected, 0);
        editable = typedArray.getBoolean(R.styleable.XlHRatingBar_canEdit, false);
        differentSize = typedArray.getBoolean(R.styleable.XlHRatingBar_differentSize, false);
        starSize = typedArray.getDimension(R.styleable.XlHRatingBar_widthAndHeight, DensityUtil.dp2px(context,0f));
        dividerWidth = typedArray.getDimension(R.styleable.XlHRatingBar_dividerWidth, DensityUtil.dp2px(context,0f));
        // -1 marks an unset attribute; rebuildStars replaces it with the default selector.
        stateResId = typedArray.getResourceId(R.styleable.XlHRatingBar_stateResId, -1);

        rebuildStars();
    }

    private void rebuildStars() {
        removeAllViews();
        for (int i = 0; i < starCount; i++) {
            CheckBox checkBox = new CheckBox(getContext());
            LayoutParams params;
            // A size of zero, the default, lets each star take its drawable's own size.
            if (starSize == 0f) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            } else {
                params = new LayoutParams((int) starSize, (int) starSize);
            }
            if (differentSize && starCount % 2 != 0) {  //仅当设置了可以多大小不同且数量为不为偶数时才生效，星星大小对称分布
                Log.e("xxx", params.width + "");
                float startWidth;
                // Scales stars symmetrically around the middle; for five stars the factors are
                // 1/3, 2/3, 3/3, 2/3, 1/3 of params.width.
                if (i > starCount / 2) {
                    startWidth = starCount - 1 - i + 1;
                } else {
                    startWidth = i + 1;
                }
                params.width = (int) (startWidth / (starCount / 2 + 1) * params.width);
                params.height = params.width;
            }
            params.gravity = Gravity.CENTER_VERTICAL;
            // Inner stars get the divider on both sides, the first only on its right and the last
            // only on its left; a single star takes the i == 0 branch.
            if (i != 0 && i != starCount - 1) {
                params.leftMargin = (int) dividerWidth;
                params.rightMargin = (int) dividerWidth;
            } else if (i == 0) {
                params.rightMargin = (int) dividerWidth;
            } else if (i == starCount - 1) {
                params.leftMargin = (int) dividerWidth;
            }
            addView(checkBox, params);
            checkBox.setButtonDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            //可监听checkbox的选中状态,如果要自定义背景只要把R.drawable.此参数改为自定义背景即可!!!!!!!!!
            if (stateResId == -1) stateResId = R.drawable.comment_ratingbar_selector;
            checkBox.setBackgroundResource(stateResId);
            // Stars are checked from the left up to selectedCount; a count above starCount just
            // checks them all.
            if (i + 1 <= selectedCount) {
                checkBox.setChecked(true);
            }
            // Disabled stars do not respond to clicks, so only an editable bar changes its rating.
            checkBox.setEnabled(editable);
            checkBox.setOnClickListener(new StarClickListener(i));
        }
    }

    public int getCountNum() {
        return starCount;
    }

    public int getCountSelected() {
        return selectedCount;
    }

    public RatingChangeListener getOnRatingChangeListener() {
        return ratingChangeListener;
    }

    public void setCountNum(int starCount) {

        this.starCount = starCount;
        rebuildStars();
    }

    public void setCountSelected(int selectedCount) {
        // A count above starCount is ignored and keeps the current selection.
        if (selectedCount <= starCount) {
            this.selectedCount = selectedCount;
            rebuildStars();
        }
    }

    public void setOnRatingChangeListener(RatingChangeListener listener) {
        this.ratingChangeListener = listener;
    }

    public interface RatingChangeListener {
        void onRatingChanged(int count);
    }


    private class StarClickListener implements OnClickListener {
        int position;

        public StarClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The click has already toggled this CheckBox, so the loop rechecks it; clicking an
            // already selected star therefore keeps it selected.
            selectedCount = position + 1;
            for (int i = 0; i < starCount; i++) {
                CheckBox checkBox = (CheckBox) getChildAt(i);
                if (i <= position) {
                    checkBox.setChecked(true);
                } else if (i > position) {
                    checkBox.setChecked(false);
                }
            }
            // The listener is optional and receives the one-based count, for example 3 after
            // clicking the third star.
            if (ratingChangeListener != null) {
                ratingChangeListener.onRatingChanged(selectedCount);
            }
        }
    }


}
