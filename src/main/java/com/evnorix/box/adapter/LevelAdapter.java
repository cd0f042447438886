/*
 * Lists the user's levels, where each GradesEntity carries its threshold in getMin. Every row is
 * compared with the user's score. Reached levels are highlighted, show their reward text and draw
 * a progress line toward the next threshold. Levels not yet reached are greyed out with an empty
 * line. While binding, the adapter also writes the current level's icon and name into the
 * levelImage and levelName views the caller passed in. So that header is updated only when the row
 * for the current level gets bound.
 */
package com.evnorix.box.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.entity.GradesEntity;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.widget.OrderView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LevelAdapter extends RecyclerView.Adapter {

    public final String tag = "LeverlAdapter";

    private List<GradesEntity> levels;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    private int score;
    /**
     * Indexed by row position, with one icon for each of the first eight rows.
     */
    private int[] levelIcons = new int[]{
            R.mipmap.lv1_level, R.mipmap.lv2_level, R.mipmap.lv3_level, R.mipmap.lv4_level,
            R.mipmap.lv5_level, R.mipmap.lv6_level, R.mipmap.lv7_level, R.mipmap.lv8_level,};
    /**
     * These header views belong to the caller. bindHolder writes to them as a side effect.
     */
    private final ImageView levelImage;
    private final TextView levelName;

    public LevelAdapter(List<GradesEntity> levels, int score, ImageView levelImage, TextView levelName) {
        this.levels = levels;
        this.score = score;
        this.levelImage = levelImage;
        this.levelName = levelName;
    }

    @Override
    public int getItemCount() {
        return levels == null ? 0 : levels.size();
    }

    class LevelViewHolder extends RecyclerView.ViewHolder {
        private OrderView dashLine;
        private TextView levelNumber, levelLabel, timeText, nameText, rewardText, expText;
        private int dimColor;
        private int highlightColor;
        LevelViewHolder(View itemView) {
            super(itemView);
            dashLine = (OrderView) itemView.findViewById(R.id.dash_line);
            levelNumber = (TextView) itemView.findViewById(R.id.level_text);
            levelLabel = (TextView) itemView.findViewById(R.id.text_level);
            timeText = (TextView) itemView.findViewById(R.id.level_time);
            nameText = (TextView) itemView.findViewById(R.id.level_name);
            rewardText = (TextView) itemView.findViewById(R.id.level_get);
            expText = (TextView) itemView.findViewById(R.id.level_exp);
            highlightColor = JApplication.getInstance().getResources().getColor(R.color.color_3b8be7);
            dimColor = JApplication.getInstance().getResources().getColor(R.color.color_999999);
        }
    }

    public LevelViewHolder createHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.leverl_item, parent, false);
        return new LevelViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((LevelViewHolder) holder, position);
    }

    public void bindHolder(LevelViewHolder holder, final int position) {
        GradesEntity levelDetails = levels.get(position);
        holder.dashLine.setVisibility(View.VISIBLE);
        holder.nameText.setText(levelDetails.getName());
        // The number shown is the position counted from 1, not a value taken from the entity.
        holder.levelNumber.setText((position + 1) + "");
        holder.levelLabel.setText(levelDetails.getSign());
        holder.expText.setText("经验值（" + levelDetails.getMin() + "）");
        // An empty up_time hides the date. Otherwise the value is parsed as epoch milliseconds and
        // shown as yyyy/MM/dd. A non-numeric value throws NumberFormatException.
        if (levelDetails.getUp_time().equals("")) {
            holder.timeText.setVisibility(View.GONE);
        } else {
            //时间戳
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(dateFormat.format(new Date(Long.valueOf(levelDetails.getUp_time()))));
        }
        LogUtils.d(tag,"位置+1==pos=="+(position+1)+"=="+"userGradesList="+levels.size());
        if (score >= levelDetails.getMin()) {
            holder.rewardText.setVisibility(View.VISIBLE);
            holder.nameText.setTextColor(holder.highlightColor);
            holder.levelNumber.setBackgroundResource(R.drawable.leverl_shape);
            int pos = position + 1;
            // The last row has no next threshold, so it skips the progress calculation. The end of
            // this method handles that row.
            if (pos < levels.size()) {
                int nowScore = score - levelDetails.getMin();
                // The first row measures progress from the whole score instead of the score minus
                // its own threshold.
                if (position == 0) {
                    nowScore = score;
                }
                int totalScore = levels.get(pos).getMin() - levelDetails.getMin();
                // This is an integer percentage that truncates. For thresholds 0, 100 and 300 with
                // a score of 150, the row at position 1 gets (150-100)*100/(300-100) = 25.
                nowScore = nowScore * 100 / totalScore;
                LogUtils.d(tag,"nowScore=="+nowScore+"=="+"totalScore=="+totalScore+"=占比="+nowScore);
                holder.dashLine.setProgress(nowScore, 100);
                // A reached level whose next threshold is still above the score is the current
                // one, so it sets the header. In the example above, that is position 1, because
                // 150 < 300.
                if (score < levels.get(pos).getMin()) {//显示等级图片
                    levelImage.setImageResource(levelIcons[position]);
                    levelName.setText(levelDetails.getName());
                    LogUtils.d(tag,"显示等级图片==");
                }
            }
        } else {
            holder.rewardText.setVisibility(View.GONE);
            holder.nameText.setTextColor(holder.dimColor);
            // A level not yet reached draws an empty line, as 0 out of 1.
            holder.dashLine.setProgress(0, 1);
            holder.levelNumber.setBackgroundResource(R.drawable.leverl_shape_gray);
        }
        // The last row hides its line. If its threshold has been reached, the user is at the top
        // level and this row sets the header.
        if (position == levels.size() - 1) {
            holder.dashLine.setVisibility(View.GONE);
            if (score >= levelDetails.getMin()){
                levelImage.setImageResource(levelIcons[position]);
                levelName.setText(levelDetails.getName());
                LogUtils.d(tag,"显示等级图片==");
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

}
