/*
 * Backs a list of appointments that mixes six row kinds, each with its own layout and view holder.
 * getItemViewType maps an item's appoint type to one of the ITEM_* codes. getViewTypeCount reports
 * six, so the list keeps a recycle pool for each kind. getView inflates the layout and holder for
 * a new row, or reuses the holder tagged on a recycled one, and then calls bindData. Most holders
 * extend AppointHolder, whose bindData fills the shared header and calls onDisplayIcon, which
 * subclasses override; ScatterHolder binds TeamMatch data on its own.
 */
package com.pelvovio.presentation.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.bean.appoint.Appointment;
import com.pelvovio.data.bean.appoint.IAppoint;
import com.pelvovio.data.bean.config.AppointType;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.widget.HorizontalRecyclerView;
import com.branebex.RegionManager;
import com.branebex.bean.City;
import com.torletor.utils.DataUtils;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.TimeUtils;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractAdapter;
import com.widget.adapterview.viewholder.BaseViewHolder;
import com.widget.adapterview.viewholder.IViewHolder;

/**
 * 约球-组队列表适配器
 */
public class AppointListAdapterNew extends AbstractAdapter<IAppoint>{

	// 团队组队
	static final int ITEM_TEAM = 0;
	/**
	 * Codes 0 to 5 are view type indexes; they must stay below the 6 returned by getViewTypeCount
	 * for row recycling to work.
	 */
	static final int ITEM_RECRUIT = 1;
	static final int ITEM_PERSONAL = 2;
	// 散客匹配
	static final int ITEM_SCATTER = 3;
	// 寻找球员
	static final int ITEM_WANT_PLAYER = 4;
	// 寻找球队
	static final int ITEM_WANT_TEAM = 5;
	
	@Override
	public int getItemViewType(int position) {
		IAppoint item = get(position);
		switch(item.getAppointType()) {
		case AppointType.RECRUIT:
			return ITEM_RECRUIT;
		case AppointType.PERSONAL:
			return ITEM_PERSONAL;
		case AppointType.WANT_TEAM:	// 寻找球队
			return ITEM_WANT_TEAM;
		case AppointType.WANT_PLAYER: // 寻找球员
			return ITEM_WANT_PLAYER;
		case AppointType.SCATTER:	// 散客匹配
			return ITEM_SCATTER;
		}
				
		// Any appoint type not matched above falls through to ITEM_TEAM, the same default that
		// getView uses to pick the team layout and TeamHolder.
		return ITEM_TEAM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IViewHolder holder;
		View view;
		IAppoint item = getItem(position);

		// A new row is built from the item's appoint type, so this switch must agree with
		// getItemViewType: a recycled view is handed back only for the same view type, and its tag
		// is then reused as the holder.
		if(convertView == null) {		
			switch(item.getAppointType()) {
			case AppointType.RECRUIT:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_appoint_recruit, parent, false);
				holder = new RecruitHolder(view);
				break;
			case AppointType.PERSONAL:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_appoint_personal, parent, false);
				holder = new PersonalHolder(view);
				break;
			case AppointType.WANT_TEAM:
				// Want-team rows reuse the want-player layout and differ only in their holder
				// class.
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_appoint_want_player, parent, false);
				holder = new WantTeamHolder(view);
				break;
			case AppointType.WANT_PLAYER:	// 寻找球员
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_appoint_want_player, parent, false);
				holder = new WantPlayerHolder(view);
				break;
			case AppointType.SCATTER:	// 散客匹配
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_appoint_scatter, parent, false);
				holder = new ScatterHolder(view);
				break;
			default:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_appoint_team_new, parent, false);
				holder = new TeamHolder(view);
				break;
			}
			// The holder is stored as the view's tag so that later passes with a recycled view
			// reach it without new findViewById calls.
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (IViewHolder) view.getTag();
		}
		
		// The item goes to the holder without a type check: a SCATTER item must be a TeamMatch and
		// every other item an Appointment, or the holder's typed bindData throws a
		// ClassCastException.
		holder.bindData(item, position);
		
		return view;
	}
	
	@Override
	public int getViewTypeCount() {
		// 每个view类型都有一个缓存池，按照实现类型的种类来
		return 6;
	}

	/**
	 * Binds the fields shared by appointment rows: it keeps the data and position for click
	 * handling, shows the host icon through the overridable onDisplayIcon, and sets the host name
	 * from the home and team names. The whole row is a click target.
	 */
	class AppointHolder extends BaseViewHolder<Appointment> implements View.OnClickListener {
		TextView mTypeView;
		TextView mTimeView;
		ImageView mIconView;
		TextView mNameView;
		
		protected Appointment mData;
		protected int mPosition;
		
		public AppointHolder(View contentView) {
			super(contentView);
			
			mTypeView = (TextView) findViewById(R.id.TypeView);
			mTimeView = (TextView) findViewById(R.id.TimeView);
			mIconView = (ImageView) findViewById(R.id.BadgeView);
			mNameView = (TextView) findViewById(R.id.NameView);
			
			contentView.setOnClickListener(this);
		}
		
		@Override
		public void bindData(Appointment data, int position) {
			mData = data;
			mPosition = position;

			Context context = RuntimeContext.getAppContext();
			
			// 宿主
			onDisplayIcon(context, data);
			// Subclasses such as PersonalHolder and WantTeamHolder overwrite this name after
			// calling super.bindData.
			mNameView.setText(ConvertUtil.getDisplayText(context, data.getHomeName(), data.getTeamName()));
		}
		
		protected void onDisplayIcon(Context context, Appointment data) {
			// The badge URL is picked from the home and team badges through getDisplayText and
			// shown with a corner value of 6.
			GlideUtil.displayRoundImage((String)ConvertUtil.getDisplayText(context, data.getHomeBadge(), data.getTeamBadge()), 6, mIconView);
		}

		@Override
		public void unbindData() {
		
		}
		
		@Override
		public void onClick(View view) {
			if (mListener != null) {
				// The row and, in subclasses, the status view both land here; the listener gets
				// the clicked view to tell them apart, and the position serves as both index and
				// id.
				mListener.handleItemClick(view, mPosition, mPosition);
			}
			
		}
		
		protected void onHostClicked (View view, Appointment data) {
	
		}
	}
	
	/**
	 * Adds the status, time range, game rule, fee and site lines shared by recruit, team and
	 * personal rows; the status view is a second click target routed through the same onClick.
	 */
	class AppointmentHolder extends AppointHolder {
		TextView mStatusView;
		TextView mRuleView;
		TextView mFeeView;
		TextView mSiteView;
		
		public AppointmentHolder(View contentView) {
			super(contentView);

			mStatusView = (TextView) findViewById(R.id.StatusView);
			mRuleView = (TextView) findViewById(R.id.GameRuleView);
			mFeeView = (TextView) findViewById(R.id.FeeView);
			mSiteView = (TextView) findViewById(R.id.SiteView);
			
			mStatusView.setOnClickListener(this);
		}
		
		@Override
		public void bindData(Appointment data, int position) {
			// super.bindData runs first, so mData and mPosition are set and the header is filled
			// before these fields.
			super.bindData(data, position);
			
			Context context = ContentView.getContext();
			
			// 比赛状态
			ConvertUtil.setAppointStatus(context, data, mStatusView);
			
			mTimeView.setText(ConvertUtil.convertRichRangeTime(context, data.getStartTime(), data.getEndTime()));
			mRuleView.setText(ConvertUtil.getGameRule(context, data.getGameRule()));
			mFeeView.setText(context.getString(R.string.FeeFormat, ConvertUtil.convertComposedFee(context, data.getFeeType(), data.getFee())));
			mSiteView.setText(context.getString(R.string.SiteFormat, ConvertUtil.getDisplayText(context, data.getSiteName())));
		}
	}
	
	/**
	 * Recruit rows add the number of wanted players and their game position to the appointment
	 * fields.
	 */
	private class RecruitHolder extends AppointmentHolder {
		TextView mRecruitView;
		
		public RecruitHolder(View contentView) {
			super(contentView);

			mRecruitView = (TextView) findViewById(R.id.RecruitView);
		}
		
		@Override
		public void bindData(Appointment data, int position) {
			super.bindData(data, position);

			Context context = RuntimeContext.getAppContext();
			mRecruitView.setText(context.getString(R.string.RecruitFormat, 
					data.getWantedCount(),
					ConvertUtil.convertGamePositionText(context, data.getPosition())));
		}
		
		@Override
		protected void onHostClicked(View view, Appointment data) {
			// Navigates to the match only when a game id is present; with an empty id the click
			// has no effect.
			if (TextUtils.isEmpty(data.getGameId())) {
				return;
			}
			PBNavigator.getInstance().goMatchDetail(view.getContext(), data.getGameId());
		}
	}
	
	class TeamHolder extends AppointmentHolder {
		
		public TeamHolder(View contentView) {
			super(contentView);
		}
		
		@Override
		protected void onHostClicked(View view, Appointment data) {
			if (TextUtils.isEmpty(data.getReferenceId())) {
				return;
			}
			PBNavigator.getInstance().goTeamDetail(view.getContext(), data.getReferenceId());
		}
	}

	/**
	 * Personal rows show a user rather than a team: the avatar replaces the badge, the nickname
	 * replaces the host name, and the site line is replaced.
	 */
	private class PersonalHolder extends AppointmentHolder {
		TextView mPositionView;
		
		public PersonalHolder(View contentView) {
			super(contentView);
			
			mPositionView = (TextView) findViewById(R.id.GameLocView);
		}
		
		@Override
		public void bindData(Appointment data, int position) {
			super.bindData(data, position);

			Context context = RuntimeContext.getAppContext();
			// Runs after super.bindData, so the nickname overwrites the home or team name set
			// there.
			mNameView.setText(data.getNickName());
			
			mPositionView.setText(ConvertUtil.convertGamePositionText(context, data.getPosition()));
			// Also overwrites the formatted site text from AppointmentHolder with the bare site
			// name, or with the all-sites text when the name is null; an empty but non-null name
			// shows as empty.
			mSiteView.setText(data.getSiteName()==null ? context.getString(R.string.AllSite) : data.getSiteName());
		}
		
		@Override
		protected void onDisplayIcon(Context context, Appointment data) {
			// Called from AppointHolder.bindData, so personal rows load the creator's avatar
			// instead of a badge.
			GlideUtil.displayRoundImage(data.getAvatar(), 6, mIconView);
		}

		@Override
		protected void onHostClicked(View view, Appointment data) {
			if (TextUtils.isEmpty(data.getCreatorId())) {
				return;
			}
			SocialNavigator.getInstance().goUserHome(view.getContext(), data.getCreatorId());
		}
	}
	
	/**
	 * Scatter matches are TeamMatch objects, so this holder repeats the AppointHolder and
	 * AppointmentHolder bindings itself instead of extending them. Times come from the planned
	 * start and end, and the recruit line shows the player count against the apply limit.
	 */
	private class ScatterHolder extends BaseViewHolder<TeamMatch> implements View.OnClickListener {
		TextView mTypeView;
		TextView mTimeView;
		ImageView mIconView;
		TextView mNameView;
		TextView mStatusView;
		TextView mRuleView;
		TextView mRecruitView;
		TextView mFeeView;
		TextView mSiteView;
		
		protected TeamMatch mData;
		protected int mPosition;
		
		public ScatterHolder(View contentView) {
			super(contentView);
			
			mTypeView = (TextView) findViewById(R.id.TypeView);
			mTimeView = (TextView) findViewById(R.id.TimeView);
			mIconView = (ImageView) findViewById(R.id.BadgeView);
			mNameView = (TextView) findViewById(R.id.NameView);

			mStatusView = (TextView) findViewById(R.id.StatusView);
			mRuleView = (TextView) findViewById(R.id.GameRuleView);
			mRecruitView = (TextView) findViewById(R.id.RecruitView);
			mFeeView = (TextView) findViewById(R.id.FeeView);
			mSiteView = (TextView) findViewById(R.id.SiteView);

			contentView.setOnClickListener(this);
			// As in AppointmentHolder, row clicks and status clicks both go to onClick with the
			// stored position.
			mStatusView.setOnClickListener(this);
		}
		
		@Override
		public void bindData(TeamMatch data, int position) {
			mData = data;
			mPosition = position;

			Context context = RuntimeContext.getAppContext();
			
			// 宿主
			onDisplayIcon(data);
			mNameView.setText(data.getHomeName());

			// 比赛状态
			ConvertUtil.setAppointStatus(context, data, mStatusView);
			
			// 时间
			mTimeView.setText(ConvertUtil.convertRichRangeTime(context, data.getPlanStartTime(), data.getPlanEndTime()));
			
			mRuleView.setText(ConvertUtil.getGameRule(context, data.getGameRule()));
			
			// 招募人数
			mRecruitView.setText(context.getString(R.string.ScatterCountFormat, data.getPlayerCount(), data.getApplyLimit()));

			// 费用
			mFeeView.setText(context.getString(R.string.FeeFormat, ConvertUtil.convertComposedFee(context, data.getFeeType(), data.getFee())));

			mSiteView.setText(context.getString(R.string.SiteFormat, ConvertUtil.getDisplayText(context, data.getSiteName())));
		}

		protected void onDisplayIcon(TeamMatch data) {
			GlideUtil.displayRoundImage(data.getHomeBadge(), 6, mIconView);
		}

		@Override
		public void unbindData() {
		
		}
		
		@Override
		public void onClick(View view) {
			if (mListener != null) {
				mListener.handleItemClick(view, mPosition, mPosition);
			}
			
		}
	}

	// 想要对方球员或者想要约球
	private class WantHolder extends AppointHolder {
		/**
		 * Each holder has one PosterAdapter that is reused across binds; bindData empties and
		 * refills it every time.
		 */
		PosterAdapter mPosterAdapter;
		TextView mAddrView, mPositionView, mIntroduceView;
		HorizontalRecyclerView mGalleryView;
		LinearLayout mTagContainer;

		public WantHolder(View contentView) {
			super(contentView);

			mPosterAdapter = new PosterAdapter().setClickable(false);
			mAddrView = (TextView) findViewById(R.id.AddrView);
			mPositionView = (TextView) findViewById(R.id.GameLocView);
			mIntroduceView = (TextView) findViewById(R.id.IntroductionView);
			mGalleryView = (HorizontalRecyclerView) findViewById(R.id.GalleryView);
			mTagContainer = (LinearLayout) findViewById(R.id.TagContainer);

			mGalleryView.setAdapter(mPosterAdapter);
		}

		@Override
		public void bindData(Appointment data, int position) {
			super.bindData(data, position);

			Context context = ContentView.getContext();

			// 根据区域编码查找城市名
			String areaCode = "";
			if (!TextUtils.isEmpty(data.getAreaCode())) {
				City city = RegionManager.getInstance().searchCity(data.getAreaCode());
				if (city != null) {
					areaCode = city.name;
				}
			}
			mAddrView.setText(areaCode);

			// 比赛时间
			mTimeView.setText(TimeUtils.convertTime(data.getStartTime()));

			// 期望位置 或者 球队位置
			mPositionView.setText(context.getString(data.getType() == AppointType.WANT_PLAYER ? R.string.RecruitPositionFormat : R.string.GoodPositionFormat,
					ConvertUtil.convertGamePositionText(context, data.getPosition())));

			// 个人简介 或者 球队简介
			mIntroduceView.setText(context.getString(data.getType() == AppointType.WANT_PLAYER ? R.string.TeamIntroduceFormat : R.string.PlayerIntroduceFormat, ConvertUtil.getDisplayText(context, data.getRemark())));
			// The introduction line is hidden when there is no remark, even though the formatted
			// text has still been set.
			mIntroduceView.setVisibility(TextUtils.isEmpty(data.getRemark()) ? View.GONE : View.VISIBLE);

			// 渲染球员特征标签
			ConvertUtil.renderCharacterTags(context, mTagContainer, data);

			// 相册
			String[] photos = data.getHomePhotosArray();
			// Clearing before adding keeps a recycled row from showing the previous item's photos;
			// the gallery is hidden when the new data yields no photos.
			mPosterAdapter.removeAll();
			mPosterAdapter.add(DataUtils.createPhotos(photos));
			mPosterAdapter.notifyDataSetChanged();
			mGalleryView.setVisibility(mPosterAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The type label is set once in the constructor because this holder never changes kind. The
	 * host is a user, whose name and icon are picked from the home fields and the user fields.
	 */
	private class WantTeamHolder extends WantHolder {

		public WantTeamHolder(View contentView) {
			super(contentView);
			mTypeView.setText(contentView.getResources().getString(R.string.Title_WantTeam));
		}

		@Override
		public void bindData(Appointment data, int position) {
			super.bindData(data, position);

			mNameView.setText(ConvertUtil.getCheckedString(data.getHomeName(), data.getNickName()));
		}
		
		@Override
		protected void onDisplayIcon(Context context, Appointment data) {
			// 展示对方图标，要么显示e球头像，要么显示用户头像
			String url = ConvertUtil.getCheckedString(data.getHomeBadge(), data.getAvatar());
			// With no URL the image is cleared, so a recycled row does not keep the previous
			// item's icon.
			if(url != null) {
				GlideUtil.displayRoundImage(url, 6, mIconView);
			} else {
				mIconView.setImageDrawable(null);
			}
		}

		@Override
		protected void onHostClicked(View view, Appointment data) {
			if (TextUtils.isEmpty(data.getCreatorId())) {
				return;
			}
			SocialNavigator.getInstance().goUserHome(view.getContext(), data.getCreatorId());
		}
	}

	/**
	 * Uses WantHolder's binding unchanged, so the name and icon come from AppointHolder's home and
	 * team fields.
	 */
	private class WantPlayerHolder extends WantHolder {

		public WantPlayerHolder(View contentView) {
			super(contentView);
		}
	}
}
