/*
 * Clickable text span tied to one user id: a tap passes the clicked view's context and that id to
 * SocialNavigator.goUserHome, and drawing uses the at_normal_fg color with no underline.
 */
package com.torletor.presentation.view.widget.text;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.torletor.R;
import com.torletor.SocialContext;
import com.torletor.utils.SocialNavigator;

public class AtClickSpan extends ClickableSpan {

    private String userId;

    public AtClickSpan(String userId) {
        this.userId = userId;
    }

    @Override
    public void onClick(View widget) {
        Context context = widget.getContext();
        SocialNavigator.getInstance().goUserHome(context, userId);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        SocialContext.getInstance();
        // The color is read from the application context's resources on every draw-state update,
        // not from the widget's context.
        ds.setColor(SocialContext.getAppContext().getResources().getColor(R.color.at_normal_fg));
        ds.setUnderlineText(false);
    }
}
