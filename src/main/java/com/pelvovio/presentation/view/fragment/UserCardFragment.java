/*
 * Shows the signed-in user's card: avatar, nickname, position, height, weight and shirt number,
 * plus a tips marker and a tap that opens the user's home page. bindData reads the current user
 * from SocialContext each time, so the card always follows that user rather than one passed in.
 * Events from AppEventHub are registered in onViewCreated and unregistered in onDestroy. They
 * toggle the tips marker or rebind the card on the UI thread.
 */
package com.pelvovio.presentation.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.torletor.SocialContext;
import com.torletor.data.bean.user.User;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.fragment.FragmentBase;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.BarUtil;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.glide.GlideUtil;

public class UserCardFragment extends FragmentBase implements View.OnClickListener, EventHandler {

    /**
     * Set by bindData. While it stays null, no user has been found yet, and the next visibility
     * hint tries again.
     */
    private User mUser;
    private ImageView mAvatarView;

    private void bindData() {
        Context context = getContext();

        // Falls back to the app context when the fragment is detached, since a context is needed
        // for the shirt-number suffix and the display texts.
        if (context == null) {
            context = RuntimeContext.getAppContext();
        }

        // The avatar view serves as the sign that the layout exists. Before onViewCreated, nothing
        // is bound.
        if (mAvatarView != null) {
            User user = SocialContext.getInstance().getCurrentUser();

            if (user == null) {
                return;
            }
            mUser = user;

            String height = user.getHeight();

            // A unit is appended only when it is missing, so "180" becomes "180cm" and "180cm"
            // stays as is. Empty values are left for the display text to handle.
            if (!TextUtils.isEmpty(height) && !height.contains("cm")) {
                height = height + "cm";
            }
            String weight = user.getWeight();

            if (!TextUtils.isEmpty(weight) && !weight.contains("kg")) {
                weight = weight + "kg";
            }

            String shirtNumber = user.getJerseyNo();

            if (!TextUtils.isEmpty(shirtNumber)) {
                // Non-empty shirt numbers get the resource suffix appended.
                shirtNumber += context.getString(R.string.edit_data_shirtNum_suffix);
            }

            String position = user.getPosition();
            if (!TextUtils.isEmpty(position)) {
                // Commas become slashes, so "a,b" shows as "a/b".
                position = user.getPosition().replaceAll(",", "/");
            }

            // With no avatar URL, the image view keeps whatever it showed before.
            if (!TextUtils.isEmpty(user.getAvatar())) {
                GlideUtil.displayAvatar(user.getAvatar(), mAvatarView);
            }

            ((TextView) findViewById(R.id.NameView)).setText(ConvertUtil.getDisplayText(context, user.getNickName()));
            ((TextView) findViewById(R.id.PositionView)).setText(ConvertUtil.getDisplayText(context, position));
            ((TextView) findViewById(R.id.HeightView)).setText(ConvertUtil.getDisplayText(context, height));
            ((TextView) findViewById(R.id.WeightView)).setText(ConvertUtil.getDisplayText(context, weight));
            ((TextView) findViewById(R.id.NumberView)).setText(ConvertUtil.getDisplayText(context, shirtNumber));
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_usercard;
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    public int handle(Event event) {
        // Follow events show the tips view, read events hide it, and user-info changes rebind the
        // card. Each runs on the UI thread, other event types are ignored, and the return value is
        // 0 in every case.
        switch (event.Type) {
            case AppEvent.TYPE_BEI_FOLLOW:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showView(R.id.TipsView, true);
                    }
                });
                break;
            case AppEvent.TYPE_KNOW_MSG:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showView(R.id.TipsView, false);
                    }
                });
                break;

            case AppEvent.TYPE_USER_INFO_CHANGED:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshUserInfo();
                    }
                });
                break;

            default:

                break;
        }

        return 0;
    }

    @Override
    public void onClick(View v) {
        SocialNavigator.getInstance().goUserHome(getContext(), SocialContext.getInstance().getCurrentUserId());
    }


    @Override
    public void onDestroy() {
        AppEventHub.getInstance().unregister(this);

        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Top padding equal to the status bar's height keeps the card below the status bar.
        mContentView.setPadding(0, BarUtil.getStatusBarHeight(getContext()), 0, 0);

        mAvatarView = (ImageView) findViewById(R.id.AvatarView);
        mContentView.setOnClickListener(this);
        // Registration happens before the first bind.
        AppEventHub.getInstance().register(this, AppEvent.TYPE_BEI_FOLLOW, AppEvent.TYPE_KNOW_MSG, AppEvent.TYPE_USER_INFO_CHANGED);
        bindData();
    }

    public void refreshUserInfo() {
        try {
            // Any exception from binding is printed and swallowed, so an event-driven refresh does
            // not propagate it to the UI thread.
            bindData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // Binds only when no user has been bound yet. Later changes arrive through
            // TYPE_USER_INFO_CHANGED.
            if (mUser == null) {
                bindData();
            }
        }
    }
}
