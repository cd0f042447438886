/*
 * Builds notification lines in a TextView where parts of the text are tappable spans. Each setter
 * puts fixed Chinese wording around one or two link spans, sets the text, and installs the shared
 * TextClickMovementMethod so touches reach the spans. A span's type decides both its text color
 * and where a tap goes: a game detail screen keyed by "game_id" or a user home page keyed by
 * "hisId".
 */
package com.evnorix.box.widget.ClickText;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evnorix.box.R;
import com.evnorix.box.activity.ApkDetailAcitivty;
import com.evnorix.box.activity.HisHomePageActivity;

public class ClickText extends TextView {
    /**
     * There is one instance per view, created in both constructors and reused by every setter; it
     * holds the pressed span between touch events.
     */
    private TextClickMovementMethod movementMethod;
    /**
     * Type codes passed to createLinkSpan are compared by value in onClick and updateDrawState, so
     * they must stay distinct; hisLikeType's value 2 is also the value LinkSpan's constructor
     * treats specially.
     */
    private int hisLikeType = 2;
    private int gameReplyType = 1;
    private int gameLikeType = 0;
    private int hisReplyType = 3;

    public ClickText(Context context) {
        super(context);
        movementMethod = new TextClickMovementMethod();
    }

    public ClickText(Context context, AttributeSet attrs) {
        super(context, attrs);
        movementMethod = new TextClickMovementMethod();
    }

    /**
     * Wraps all of text, from 0 to its length, in one LinkSpan; EXCLUSIVE_EXCLUSIVE keeps text the
     * builder appends later from joining the span.
     */
    private SpannableString createLinkSpan(String text, final String id, final int type) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new LinkSpan(type) {
            @Override
            public void onClick(View v) {
                // Both game types open the game detail screen with id as "game_id", and both user
                // types open the home page with id as "hisId"; a type matching none of the four
                // does nothing on tap.
                if (type == gameLikeType) {
                    Intent intent = new Intent(getContext(), ApkDetailAcitivty.class);
                    intent.putExtra("game_id", id);
                    getContext().startActivity(intent);
                } else if (type == hisReplyType) {
                    Intent intent = new Intent(getContext(), HisHomePageActivity.class);
                    intent.putExtra("hisId", id);
                    getContext().startActivity(intent);

                } else if (type == hisLikeType) {
                    Intent intent = new Intent(getContext(), HisHomePageActivity.class);
                    intent.putExtra("hisId", id);
                    getContext().startActivity(intent);

                } else if (type == gameReplyType) {
                    Intent intent = new Intent(getContext(), ApkDetailAcitivty.class);
                    intent.putExtra("game_id", id);
                    getContext().startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Replaces LinkSpan's color with a per-type color resource: color_3b8be7 for
                // gameLikeType, color_333333 for both reply types, color_cccccc for hisLikeType.
                // Underline and shadow are cleared after super sets its defaults.
                if (type == gameLikeType) {
                    ds.setColor(getResources().getColor(R.color.color_3b8be7));
                } else if (type == gameReplyType || type == hisReplyType) {
                    ds.setColor(getResources().getColor(R.color.color_333333));
                } else if (type == hisLikeType) {
                    ds.setColor(getResources().getColor(R.color.color_cccccc));

                }
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    public void setLikedMeText(String text, String id) {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        spanBuilder.append("在 ");
        spanBuilder.append(createLinkSpan(text, id, gameLikeType));
        spanBuilder.append(" 的评论中赞了我");
        setText(spanBuilder);
        // Installed after setText so touches go to TextClickMovementMethod, which fires the span's
        // onClick on release.
        setMovementMethod(movementMethod);
    }

    public void setAtMentionText(String name, String text, String repliedId) {
        // For name "abc" the link text is "@abc : ", and only this prefix is tappable; the text
        // after it stays plain.
        String textAtreplied = "@" + name + " : ";
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        spanBuilder.append(createLinkSpan(textAtreplied, repliedId, hisLikeType));
        spanBuilder.append(text);
        setText(spanBuilder);
        setMovementMethod(movementMethod);
    }

    /**
     * Builds a line with two links: text opens the replier's home page through repliedId, and
     * gameName opens the game through gameId.
     */
    public void setReplyToMeText(String text, String gameName, String repliedId, String gameId) {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        spanBuilder.append(createLinkSpan(text, repliedId, hisReplyType));
        spanBuilder.append(" 在 ");
        spanBuilder.append(createLinkSpan(gameName, gameId, gameReplyType));
        spanBuilder.append(" 中回复了你");
        setText(spanBuilder);
        setMovementMethod(movementMethod);
    }

}
