/*
 * Base clickable span that draws its text in a flat color with no underline or shadow, leaving
 * onClick to subclasses; type 2 selects the second hex color, any other type the first.
 */
package com.evnorix.box.widget.ClickText;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public abstract class LinkSpan extends ClickableSpan implements View.OnClickListener {

    private int textColor = Color.parseColor("#999999");


    public LinkSpan(int type) {
        if (type == 2) {
            textColor = Color.parseColor("#333333");
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(textColor);
        ds.setUnderlineText(false);
        ds.clearShadowLayer();
    }

}
