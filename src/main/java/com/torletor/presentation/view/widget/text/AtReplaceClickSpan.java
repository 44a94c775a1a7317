/*
 * Mention span that draws like AtSpan and also carries a user id; AtMovementMethod calls its
 * onClick, which passes that id and the view's context to SocialNavigator.goUserHome.
 */
package com.torletor.presentation.view.widget.text;

import android.content.Context;
import android.view.View;

import com.torletor.R;
import com.torletor.SocialContext;
import com.torletor.utils.SocialNavigator;

public class AtReplaceClickSpan extends AtSpan {

    private String userId;

    public AtReplaceClickSpan(int color, String userId) {
        super(color);
        this.userId = userId;
    }

    /**
     * When no color is given, it uses the at_normal_fg color from the application resources.
     */
    public AtReplaceClickSpan(String userId) {
        super(getNormalColor());
        this.userId = userId;
    }

    private static int getNormalColor() {
        SocialContext.getInstance();
        return SocialContext.getAppContext().getResources().getColor(R.color.at_normal_fg);
    }

    /**
     * This does not override a ClickableSpan method; it runs only when AtMovementMethod dispatches
     * an up event onto this span.
     */
    public void onClick(View widget) {
        Context context = widget.getContext();
        SocialNavigator.getInstance().goUserHome(context, userId);
    }
}
