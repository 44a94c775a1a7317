/*
 * Shows a list of Appointment items in five row layouts chosen by appointment type.
 * getItemViewType, getViewTypeCount and the switch in getView must agree so that a recycled row
 * always carries the holder class made for that type. AppointHolder binds the icon, name, remark,
 * active/inactive alpha and action button. AppointmentHolder adds time, rule, fee, site and
 * colour, and WantHolder adds the game position. Subclasses override onDisplayIcon to show an
 * avatar instead of a badge, and onHostClicked to choose where a tap on the host area navigates.
 * Every other registered click goes to mListener.handleItemClick.
 */
package com.pelvovio.presentation.view.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.bean.appoint.Appointment;
import com.pelvovio.data.bean.config.AppointType;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.torletor.utils.DataUtils;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractAdapter;
import com.widget.adapterview.viewholder.BaseViewHolder;

public class AppointListAdapter extends AbstractAdapter<Appointment> {
    //展示约人类型
    private boolean mShowType = false;

    public AppointListAdapter() {
    }

    /**
     * The argument is ignored; this behaves the same as the no-argument constructor.
     */
    @Deprecated
    public AppointListAdapter(int type) {
    }

    @Override
    public int getItemViewType(int position) {
        // Known types map to 1..4 and any other type to 0, keeping every value below
        // getViewTypeCount. Adding a type means updating this switch, getView and getViewTypeCount
        // together.
        int type = get(position).getType();
        switch (type) {
            case AppointType.RECRUIT:
                return 1;
            case AppointType.PERSONAL:
                return 2;
            case AppointType.WANT_PLAYER:
                return 3;
            case AppointType.WANT_TEAM:
                return 4;
            default:
                return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        AppointHolder holder;
        Appointment data = get(position);
        // Only a new row branches on type. A reused row depends on the list passing back a view of
        // the same item view type, so the holder in its tag suits this data.
        if (convertView == null) {
            switch (data.getType()) {
                case AppointType.RECRUIT:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_appoint_wanted, parent, false);
                    holder = new WantedHolder(v);
                    break;

                case AppointType.PERSONAL:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_appoint_personal, parent, false);
                    holder = new PersonalHolder(v);
                    break;

                case AppointType.WANT_PLAYER:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_want_player, parent, false);
                    holder = new WantPlayerHolder(v);
                    break;

                case AppointType.WANT_TEAM:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_want_team, parent, false);
                    holder = new WantTeamHolder(v);
                    break;

                default:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_appoint_team, parent, false);
                    holder = new TeamHolder(v);
                    break;
            }

            v.setTag(holder);
        } else {
            v = convertView;
            holder = (AppointHolder) convertView.getTag();
        }
        // Binding runs on every call, so holders must overwrite every field they show.
        holder.bindData(data, position);
        return v;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    public boolean isShowType() {
        return mShowType;
    }

    /**
     * Each holder's constructor reads this flag to set TypeLayout visibility. Changing it
     * afterwards only affects that layout in rows inflated later, while status text follows the
     * flag on each bind.
     */
    public AppointListAdapter setShowType(boolean showType) {
        mShowType = showType;
        return this;
    }

    /**
     * Base holder and click listener for the action button and the host area. Subclasses extend
     * bindData by calling super first and then overwriting or adding fields.
     */
    class AppointHolder extends BaseViewHolder<Appointment> implements View.OnClickListener {
        ImageView mTeamIconView;
        TextView mTeamNameView;
        TextView mRemarkView;
        TextView mStatusView;
        //操作按钮view
        View mActionBTN;
        protected Appointment mData;
        protected int mPosition;

        public AppointHolder(View v) {
            super(v);
            mTeamIconView = (ImageView) findViewById(R.id.BadgeView);
            mTeamNameView = (TextView) findViewById(R.id.TeamName);
            mRemarkView = (TextView) findViewById(R.id.RemarkView);
            mStatusView = (TextView) findViewById(R.id.StatusView);
            mActionBTN = findViewById(R.id.ActionBTN);
            mActionBTN.setOnClickListener(this);
            findViewById(R.id.TypeLayout).setVisibility(isShowType() ? View.VISIBLE : View.GONE);
            findViewById(R.id.Item_Host).setOnClickListener(this);
        }

        @Override
        public void bindData(Appointment data, int position) {
            mData = data;
            mPosition = position;

            Context context = RuntimeContext.getAppContext();

            onDisplayIcon(data);
            mTeamNameView.setText(data.getTeamName());

            //如果状态是发布的，那么alpha=1
            ContentView.setAlpha(data.getStatus() == Appointment.STATUS_ACTIVE ? 1 : 0.6f);

            // Status text is only set while types are shown; otherwise the view keeps whatever it
            // last held.
            if (isShowType()) {
                mStatusView.setText(ConvertUtil.getAppointStatus(context, data.getStatus()));
            }

            //显示备注
            mRemarkView.setText(ConvertUtil.getDisplayText(context, data.getRemark()));

            //显示响应按钮
            mActionBTN.setVisibility(hasAction(data) ? View.VISIBLE : View.GONE);
        }

        /**
         * The action button is shown only for active appointments.
         */
        protected boolean hasAction(Appointment data) {
            return data.getStatus() == Appointment.STATUS_ACTIVE;
        }

        @Override
        public void unbindData() {
        }

        @Override
        public void onClick(View v) {
            // Example: a tap on Item_Host goes to onHostClicked when data is bound. A tap on
            // ActionBTN, or on the site view registered by AppointmentHolder, reaches the default
            // branch and reports mPosition to mListener in both position arguments.
            switch (v.getId()) {
                case R.id.Item_Host:
                    if (mData != null) {
                        onHostClicked(v, mData);
                    }
                    break;
                default:
                    if (mListener != null) {
                        mListener.handleItemClick(v, mPosition, mPosition);
                    }
                    break;
            }
        }

        /**
         * By default the team badge is shown as a rounded image; person-based holders override
         * this to show the avatar.
         */
        protected void onDisplayIcon(Appointment data) {
            GlideUtil.displayRoundImage(data.getTeamBadge(), 6, mTeamIconView);
        }

        /**
         * The base does nothing on a host tap; each row type supplies its own destination.
         */
        protected void onHostClicked(View v, Appointment data) {

        }
    }

    /**
     * Personal rows show the creator's nickname and avatar instead of team data. A host tap opens
     * the creator's home when a creator id exists.
     */
    private class PersonalHolder extends AppointmentHolder {
        TextView mPositionView;

        public PersonalHolder(View v) {
            super(v);
            mPositionView = (TextView) findViewById(R.id.GameLocView);
        }

        @Override
        public void bindData(Appointment data, int position) {
            // super runs first, so the nickname and site text set below replace the team name and
            // site text it wrote.
            super.bindData(data, position);
            Context context = RuntimeContext.getAppContext();
            mTeamNameView.setText(data.getNickName());
            mPositionView.setText(ConvertUtil.convertGamePositionText(context, data.getPosition()));

            // A null site name shows the AllSite string; an empty name is shown as it is.
            mSiteView.setText(data.getSiteName() == null ? context.getString(R.string.AllSite) : data.getSiteName());
        }

        @Override
        protected void onDisplayIcon(Appointment data) {
            GlideUtil.displayRoundImage(data.getAvatar(), 6, mTeamIconView);
        }

        @Override
        protected void onHostClicked(View v, Appointment data) {
            if (!TextUtils.isEmpty(data.getCreatorId())) {
                SocialNavigator.getInstance().goUserHome(v.getContext(), data.getCreatorId());
            }
        }
    }

    /**
     * Recruit rows add the game position and the wanted count. A host tap opens match details when
     * a game id exists.
     */
    private class WantedHolder extends AppointmentHolder {
        TextView mPositionView;
        TextView mWantCountView;

        public WantedHolder(View v) {
            super(v);
            mPositionView = (TextView) findViewById(R.id.GameLocView);
            mWantCountView = (TextView) findViewById(R.id.WantCountView);
        }

        @Override
        public void bindData(Appointment data, int position) {
            super.bindData(data, position);
            Context context = RuntimeContext.getAppContext();
            mPositionView.setText(ConvertUtil.convertGamePositionText(context, data.getPosition()));
            // The count is shown after a fixed literal prefix.
            mWantCountView.setText("招募" + data.getWantedCount());
        }

        @Override
        protected void onHostClicked(View v, Appointment data) {
            if (!TextUtils.isEmpty(data.getGameId())) {
                PBNavigator.getInstance().goMatchDetail(v.getContext(), data.getGameId());
            }
        }
    }

    /**
     * Rows for types outside the four known ones use this holder. A host tap opens team details by
     * reference id.
     */
    class TeamHolder extends AppointmentHolder {
        public TeamHolder(View v) {
            super(v);
        }

        @Override
        protected void onHostClicked(View v, Appointment data) {
            if (!TextUtils.isEmpty(data.getReferenceId())) {
                PBNavigator.getInstance().goTeamDetail(v.getContext(), data.getReferenceId());
            }
        }
    }

    /**
     * Shows the same fields as WantHolder. A host tap opens team details by reference id.
     */
    private class WantPlayerHolder extends WantHolder {
        public WantPlayerHolder(View v) {
            super(v);
        }

        @Override
        protected void onHostClicked(View v, Appointment data) {
            if (!TextUtils.isEmpty(data.getReferenceId())) {
                PBNavigator.getInstance().goTeamDetail(v.getContext(), data.getReferenceId());
            }
        }
    }

    /**
     * Shows the nickname and avatar in place of the team name and badge. A host tap opens the
     * creator's home.
     */
    private class WantTeamHolder extends WantHolder {
        public WantTeamHolder(View v) {
            super(v);
        }

        @Override
        public void bindData(Appointment data, int position) {
            super.bindData(data, position);
            mTeamNameView.setText(data.getNickName());
        }

        @Override
        protected void onDisplayIcon(Appointment data) {
            GlideUtil.displayRoundImage(data.getAvatar(), 6, mTeamIconView);
        }

        @Override
        protected void onHostClicked(View v, Appointment data) {
            if (!TextUtils.isEmpty(data.getCreatorId())) {
                SocialNavigator.getInstance().goUserHome(v.getContext(), data.getCreatorId());
            }
        }
    }

    /**
     * Adds the game position to the base fields for the want-player and want-team rows, which have
     * no time, fee or site views.
     */
    private class WantHolder extends AppointHolder {
        TextView mPositionView;

        public WantHolder(View v) {
            super(v);
            mPositionView = (TextView) findViewById(R.id.GameLocView);
        }

        @Override
        public void bindData(Appointment data, int position) {
            super.bindData(data, position);

            Context context = ContentView.getContext();
            mPositionView.setText(ConvertUtil.convertGamePositionText(context, data.getPosition()));
            //显示描述
            mRemarkView.setText(ConvertUtil.getDisplayText(context, data.getRemark()));
        }
    }

    /**
     * Adds time, rule, fee, site and uniform colour for rows that describe a scheduled game.
     */
    class AppointmentHolder extends AppointHolder {
        TextView mTimeView;
        TextView mRuleView;
        TextView mFeeView;
        TextView mSiteView;
        ImageView mColorView;

        GradientDrawable mColorDrawable;

        public AppointmentHolder(View v) {
            super(v);
            mTimeView = (TextView) findViewById(R.id.TimeView);
            mRuleView = (TextView) findViewById(R.id.GameRuleView);
            mFeeView = (TextView) findViewById(R.id.FeeView);
            mSiteView = (TextView) findViewById(R.id.SiteView);
            // Site taps are routed through onClick's default branch to mListener, but only while
            // the site view is clickable.
            mSiteView.setOnClickListener(this);
            mColorView = (ImageView) findViewById(R.id.ColorView);
            // mutate gives this row its own drawable state, so setting the colour does not change
            // other views that share the same drawable.
            mColorDrawable = (GradientDrawable) mColorView.getDrawable().mutate();
        }

        @Override
        public void bindData(Appointment data, int position) {
            super.bindData(data, position);

            Context context = ContentView.getContext();
            mTimeView.setText(ConvertUtil.convertStartEndTime(context, data.getStartTime(), data.getEndTime()));
            mRuleView.setText(ConvertUtil.getGameRule(context, Integer.valueOf(data.getGameRule())));

            mFeeView.setText(ConvertUtil.convertComposedFee(context, data.getFeeType(), data.getFee()));

            mSiteView.setText(ConvertUtil.getDisplayText(context, data.getSiteName()));
            // The site is underlined and clickable only when it has a non-empty name and a
            // location. Both branches set the flag and clickability because a recycled row keeps
            // the paint state left by its previous item.
            if (TextUtils.isEmpty(data.getSiteName()) || data.getLongLat() == null) {
                Paint p = mSiteView.getPaint();
                p.setFlags(DataUtils.removeFlag(p.getFlags(), Paint.UNDERLINE_TEXT_FLAG));
                mSiteView.setClickable(false);
            } else {
                Paint p = mSiteView.getPaint();
                p.setFlags(DataUtils.setFlag(p.getFlags(), Paint.UNDERLINE_TEXT_FLAG));
                mSiteView.setClickable(true);
            }

            // The uniform colour is converted to a colour value and applied to this row's mutated
            // drawable.
            mColorDrawable.setColor(ConvertUtil.getUniformColor(context, data.getUniformColor()));
        }
    }
}
