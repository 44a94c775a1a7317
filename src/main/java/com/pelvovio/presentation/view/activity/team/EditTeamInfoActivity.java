/*
 * Lets a user edit an existing team's badge, name, home city, introduction, type, founding date,
 * pitch site and uniform colours, then submit the changes. Each picker or child screen writes its
 * result into the team object in place. A separate CreateEditTeamParam gets type and uniforms as
 * they change and is filled from the team only at save time. Each accepted edit enables the save
 * button. Saving first uploads a newly picked badge bitmap, if there is one, then passes the param
 * to TeamViewModel, whose success callback closes the screen. The team and the camera and crop
 * files are kept across recreation through the instance-state bundle.
 */
package com.pelvovio.presentation.view.activity.team;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.dortera.transo.ThreadExecutor;
import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.bean.config.TeamType;
import com.pelvovio.data.bean.place.Site;
import com.pelvovio.data.bean.team.CreateEditTeamParam;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.utils.PickerProvider;
import com.pelvovio.presentation.view.activity.own.EditUserDescriptionActivity;
import com.pelvovio.presentation.view.widget.ColorGrid;
import com.pelvovio.presentation.view.widget.ColorPicker;
import com.pelvovio.presentation.view.widget.DialogGetPic;
import com.pelvovio.presentation.view.widget.GameTimePicker;
import com.pelvovio.presentation.viewmodel.team.TeamViewModel;
import com.pelvovio.utils.UploadImageUtil;
import com.branebex.RegionManager;
import com.branebex.SelectRegionActivity;
import com.branebex.bean.City;
import com.branebex.bean.FullRegion;
import com.torletor.data.http.ICallback;
import com.torletor.location.LocationService;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.view.handler.GetImageHandler;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.DataUtils;
import com.torletor.utils.glide.GlideUtil;
import com.widget.RoundCornerImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class EditTeamInfoActivity extends ActionBarActivity implements TeamViewModel.TeamViewObserver,
		GetImageHandler.HandleListener, GetImageHandler.Starter {

	/**
	 * onActivityResult handles these request codes and the 500x codes itself and passes any other
	 * code to GetImageHandler, so a handler code equal to one of these would never reach it.
	 */
	private static final int REQUEST_SITE = 100;
	private static final int REQUEST_REGION = 101;

	private final int MODIFY_TEAM_NAME = 5001;
	private final int MODIFY_SYSTEM_BADGE = 5002;
	private final int MODIFY_TEAM_LOCATION = 5003;
	private final int MODIFY_TEAM_INTRODUCTION = 5004;

	/**
	 * Bundle key for the edited team; initView reads it back and uses it in place of the intent
	 * copy.
	 */
	private final String TEAM_INFO = "team_info";

	/**
	 * Day-only display format for the founding date; the stored value stays a millisecond
	 * timestamp.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	private TextView mNameTV, mLocationTV, mIntroductionTV, mSiteView;
	private TextView mTypeView, mEstablishTimeView;
	private RoundCornerImageView mBadgeIV;
	private ImageView mHomeColorView, mAwayColorView;
	private RelativeLayout mBadgeRL, mNameRL, mLocationRL, mIntroductionRL;
	/**
	 * City chosen for the home ground; stays null until inflateInfo finds the team's home in
	 * RegionManager or a region result arrives.
	 */
	private FullRegion mHomeRegion;
	private GetImageHandler getImageHandler;
	private DialogGetPic mEditHead;
	/**
	 * Badge picked from camera or album but not yet uploaded; when non-null, save uploads it
	 * first, and choosing a system badge clears it.
	 */
	private Bitmap mModifyBadgeImg;
	private TeamViewModel mViewModel;
	private Team mTeamInfo;
	/**
	 * Save payload; type and uniforms are written here as they change, and modifyTeamInfo copies
	 * the other fields from mTeamInfo.
	 */
	private CreateEditTeamParam mParam = new CreateEditTeamParam();
	private Button mSave;
	private TimePickerView mTimePicker;

	public static void startActivity(Context context, Team team) {
		Intent intent = new Intent(context, EditTeamInfoActivity.class);
		// The team travels as a Parcelable under "data", the same key onCreate reads.
		intent.putExtra("data", team);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_team_info);
		// Read before initView so that a team restored from saved state can replace it there.
		mTeamInfo = getIntent().getParcelableExtra("data");
		initView(savedInstanceState);
		// Runs after initView because it fills the views found there; it also closes the screen
		// when no team arrived.
		initViewModel();
	}

	@Override
	protected IViewModel getViewModel() {
		return mViewModel;
	}

	@Override
	protected void initViewModel() {
		// Built lazily with the current team; a second call keeps the first instance.
		if (mViewModel == null) {
			mViewModel = new TeamViewModel(this, mTeamInfo);
		}

		// Without a team nothing can be shown or saved, so the user gets a load-failure toast and
		// the screen closes.
		if (mTeamInfo != null) {
			inflateInfo();
		}
		else {
			showToast(getString(R.string.data_load_failed));
			finish();
		}
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		setTitleText(getString(R.string.edit_team_info_title));
		showLeftImage();
	}

	private void initView(Bundle savedInstanceState) {
		mBadgeRL = (RelativeLayout) findViewById(R.id.teamBadge_rl);
		mNameRL = (RelativeLayout) findViewById(R.id.teamName_rl);
		mLocationRL = (RelativeLayout) findViewById(R.id.location_rl);
		mIntroductionRL = (RelativeLayout) findViewById(R.id.introduction_rl);
		mBadgeIV = (RoundCornerImageView) findViewById(R.id.badge);
		mNameTV = (TextView) findViewById(R.id.teamName);
		mTypeView = (TextView) findViewById(R.id.TypeView);
		mEstablishTimeView = (TextView) findViewById(R.id.EstablishTimeView);
		mHomeColorView = (ImageView) findViewById(R.id.HomeColorView);
		mAwayColorView = (ImageView) findViewById(R.id.AwayColorView);
		mLocationTV = (TextView) findViewById(R.id.location);
		mSiteView = (TextView) findViewById(R.id.SiteView);
		mIntroductionTV = (TextView) findViewById(R.id.introduction);
		mSave = (Button) findViewById(R.id.save_btn);
		
		mBadgeRL.setOnClickListener(this);
		mNameRL.setOnClickListener(this);
		mLocationRL.setOnClickListener(this);
		// The founding-time and site rows are wired by id only and are not kept in fields.
		findViewById(R.id.Item_EstablishTime).setOnClickListener(this);
		findViewById(R.id.Item_Site).setOnClickListener(this);
		mIntroductionRL.setOnClickListener(this);
		mSave.setOnClickListener(this);

		getImageHandler = new GetImageHandler(this);
		getImageHandler.setHandleListener(this);
		// Clip mode is turned on for picked images; its crop file is one of the two paths kept in
		// saved state.
		getImageHandler.setClip(true);
		
		// A team in the saved state replaces the one from the intent. The camera and crop files
		// are also restored so a result arriving after recreation can still be handled.
		if (savedInstanceState != null) {
			Team savedTeam = savedInstanceState.getParcelable(TEAM_INFO);
			if (savedTeam != null) {
				mTeamInfo = savedTeam;
				// The type is copied into mParam because showTypePicker preselects from mParam,
				// which is otherwise set only when a type is picked.
				mParam.setTeamType(savedTeam.getTeamType());
				inflateInfo();
			}
			
			File photo = getSavedPhoto(savedInstanceState);
			File cropPhoto = getSavedCropPhoto(savedInstanceState);
			
			if (photo != null) {
				getImageHandler.setPhoto(photo);
			}
			
			if (cropPhoto != null) {
				getImageHandler.setCropFile(cropPhoto);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Photo paths are stored under the same keys that getSavedPhoto and getSavedCropPhoto
		// read.
		super.onSaveInstanceState(outState);
		saveInstanceState(outState);
		
		// The team, with all unsaved edits, is kept so recreation does not lose them; initView
		// restores it, not onRestoreInstanceState.
		if (mTeamInfo != null) {
			outState.putParcelable(TEAM_INFO, mTeamInfo);
		}
	}

	private File getSavedPhoto(@Nullable Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		
		return (File) bundle.getSerializable("photo");
	}

	private File getSavedCropPhoto(@Nullable Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		
		return (File) bundle.getSerializable("cropPhoto");
	}

	/**
	 * Only non-null files are stored, so a missing key reads back as null and initView skips
	 * restoring it.
	 */
	private void saveInstanceState(@NonNull Bundle outState) {
		if (getImageHandler != null) {
			File photo = getImageHandler.getPhoto();
			File cropPhoto = getImageHandler.getCropFile();
			if (photo != null) {
				outState.putSerializable("photo", photo);
			}
			
			if (cropPhoto != null) {
				outState.putSerializable("cropPhoto", cropPhoto);
			}
		}
	}

	/**
	 * The provider is created on first use and reused for later type picks.
	 */
	private void ensurePickerProvider() {
		if (mPickerProvider == null) {
			mPickerProvider = new PickerProvider();
		}
	}

	private PickerProvider mPickerProvider;

	private void showTypePicker() {
		ensurePickerProvider();
		// The current type in mParam is passed as the preselected value; a failure is ignored and
		// leaves the type unchanged.
		mPickerProvider.showTeamTypePicker(this, mParam.getTeamType(), new ICallback<TeamType>() {

			@Override
			public void onFail(Throwable throwable) {

			}

			@Override
			public void onSuccess(TeamType teamType) {
				updateTeamType(teamType);
				canSave();
			}
		});

	}

	/**
	 * Shows the type name and writes its value to both the save param and the team, which keeps
	 * the two in step for saved state.
	 */
	protected void updateTeamType(TeamType teamType) {
		mTypeView.setText(teamType.name);
		mParam.setTeamType(teamType.value);
		mTeamInfo.setTeamType(teamType.value);
	}

	/**
	 * Any accepted edit enables saving; nothing here checks whether the value actually differs.
	 */
	private void canSave() {
		mSave.setEnabled(true);
	}

	private void notSave() {
		mSave.setEnabled(false);
	}

	// 选择时间
	private void showTimePicker() {
		// The picker is built once and cached; each call resets its time and its listener.
		TimePickerView picker = mTimePicker;
		if (picker == null) {
			picker = new GameTimePicker(this, TimePickerView.Type.ALL);
			picker.setCyclic(true);
			mTimePicker = picker;
		}
		Long time = mTeamInfo.getEstablishmentTime();
		// Opens on the stored founding time when it is positive, otherwise on the current time, so
		// null and 0 both count as unset.
		picker.setTime(time != null && time > 0 ? new Date(time) : new Date());
		picker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				mEstablishTimeView.setText(mDateFormat.format(date));
				// Only the team holds the date; modifyTeamInfo copies it into createTime at save.
				mTeamInfo.setEstablishmentTime(date.getTime());
				canSave();
			}
		});
		picker.show();
	}

	private void showColorPicker(final boolean isHome) {
		final ColorPicker colorPicker = new ColorPicker(this);
		colorPicker.setColorSelectListener(new ColorGrid.OnColorSelectListener() {
			@Override
			public void onSelect(int rowIndex, int columnIndex) {
				// The colour is encoded as a bit flag from the column: column 0 gives 1 and column
				// 3 gives 8. The row index is ignored.
				int uniform = (int) Math.pow(2, columnIndex);
				if (isHome) {
					updateHomeColor(uniform);
				}
				else {
					updateAwayColor(uniform);
				}
				canSave();
				// The dialog closes only after a pick; every call builds a new ColorPicker.
				colorPicker.dismiss();
			}
		});
		colorPicker.show();
	}

	/**
	 * Writes the flag to param and team, then recolours the swatch only if its drawable is a
	 * GradientDrawable; otherwise the value is stored but not shown.
	 */
	private void updateHomeColor(int uniform) {
		mParam.setHomeUniform(uniform);
		mTeamInfo.setHomeUniform(uniform);

		Drawable drawable = mHomeColorView.getDrawable();
		if (GradientDrawable.class.isInstance(drawable)) {
			((GradientDrawable) drawable).setColor(ConvertUtil.getUniformColor(this, uniform));
		}
	}

	private void updateSite(@NonNull Site site) {
		mSiteView.setText(site.getName());
		mTeamInfo.setSiteId(site.getId());
		mTeamInfo.setSiteName(site.getName());
		// Coordinates are taken in order from the site itself, the last device location, then the
		// runtime region's city. If all are missing, the team keeps its previous coordinates.
		String longLat = site.getLongLat();
		if (TextUtils.isEmpty(longLat)) {
			longLat = DataUtils.getLongLat(LocationService.getInstance().getLastLocation());
			if (longLat == null) {
				FullRegion region = RuntimeContext.getInstance().getRegion();
				if (region != null) {
					longLat = region.getCityLongLat();
				}
			}

			if (longLat != null) {
				mTeamInfo.setLongLat(longLat);
			}
		}
		else {
			mTeamInfo.setLongLat(site.getLongLat());
		}

	}

	private void updateAwayColor(int uniform) {
		mParam.setAwayUniform(uniform);
		mTeamInfo.setAwayUniform(uniform);

		Drawable drawable = mAwayColorView.getDrawable();
		if (GradientDrawable.class.isInstance(drawable)) {
			((GradientDrawable) drawable).setColor(ConvertUtil.getUniformColor(this, uniform));
		}
	}

	/**
	 * Fills every view from mTeamInfo and also pushes the uniforms into mParam through
	 * updateHomeColor and updateAwayColor, so mParam has them even if the user never changes a
	 * colour.
	 */
	private void inflateInfo() {
		if (mTeamInfo == null) {
			return;
		}

		mNameTV.setText(mTeamInfo.getName());
		GlideUtil.displayRoundImage(mTeamInfo.getBadge(), 0, RoundedCornersTransformation.CornerType.ALL, mBadgeIV);
		if (mTeamInfo.getHome() != null) {
			mLocationTV.setText(mTeamInfo.getHome());
			// When the stored home matches a known city, the region is rebuilt from it, which also
			// rewrites the team's home and area code from that city.
			City city = RegionManager.getInstance().searchCity(mTeamInfo.getHome());
			if (city != null) {
				updateRegion(new FullRegion(null, city, null));
			}
		}
		if (mTeamInfo.getIntroduction() != null) {
			mIntroductionTV.setText(mTeamInfo.getIntroduction());
		}

		mTypeView.setText(TeamType.valueOf(mTeamInfo.getTeamType()).name);
		if (mTeamInfo.getEstablishmentTime() > 0) {
			mEstablishTimeView.setText(mDateFormat.format(mTeamInfo.getEstablishmentTime()));
		}

		mSiteView.setText(mTeamInfo.getSiteName());

		int homeUniform = mTeamInfo.getHomeUniform();
		int awayUniform = mTeamInfo.getAwayUniform();

		// Unset uniforms default to flag 1 for home and 1 << 3 = 8 for away, which are columns 0
		// and 3 of the colour grid.
		if (homeUniform <= 0) {
			homeUniform = 1;
		}

		if (awayUniform <= 0) {
			awayUniform = 1 << 3;
		}

		updateHomeColor(homeUniform);
		updateAwayColor(awayUniform);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Without a team the rows do nothing beyond whatever super.onClick handles.
		if (mTeamInfo == null) {
			return;
		}

		switch (v.getId()) {
			case R.id.Item_Site:
				// The site picker answers with a Site under "data", handled in onActivityResult.
				PBNavigator.getInstance().goPickSite(this, true, REQUEST_SITE);
				break;

			case R.id.Item_Type:
				showTypePicker();
				break;

			case R.id.Item_EstablishTime:
				showTimePicker();
				break;

			case R.id.Item_HomeColor:
				showColorPicker(true);
				break;

			case R.id.Item_AwayColor:
				showColorPicker(false);
				break;

			case R.id.location_rl:
				selectLocation();
				break;

			case R.id.teamBadge_rl:
				editTeamBadge();
				break;

			case R.id.teamName_rl:
				Intent intent = new Intent(this, ModifyTeamNameActivity.class);
				intent.putExtra("name", mTeamInfo.getName());
				startActivityForResult(intent, MODIFY_TEAM_NAME);
				break;

			case R.id.introduction_rl:
				Intent intent1 = new Intent(this, EditUserDescriptionActivity.class);
				intent1.putExtra("DescriptionActivity", mTeamInfo.getIntroduction());
				// The introduction is sent and read back under "DescriptionActivity"; the TYPE
				// extra is set to true.
				intent1.putExtra("TYPE", true);
				startActivityForResult(intent1, MODIFY_TEAM_INTRODUCTION);
				break;

			case R.id.save_btn:
				// Loading is hidden on view-model success or failure, or when the upload fails.
				showLoading();
				// A pending bitmap is uploaded first; its success callback stores the returned
				// string as the badge and then calls modifyTeamInfo.
				if (mModifyBadgeImg != null) {
					upLoadImage(mModifyBadgeImg);
				}
				else {
					modifyTeamInfo();
				}
				break;
		}
	}

	private void modifyTeamInfo() {
		// Reuses the shared mParam, so the type and uniforms already set there go out with the
		// copied fields.
		CreateEditTeamParam param = mParam;
		param.setTag(mTeamInfo.getTag());
		param.setBadge(mTeamInfo.getBadge());
		param.setName(mTeamInfo.getName());
		param.setHome(mTeamInfo.getHome());
		param.setIntroduction(mTeamInfo.getIntroduction());
		param.setTeamId(mTeamInfo.getId());
		param.setSiteName(mTeamInfo.getSiteName());
		param.setSiteId(mTeamInfo.getSiteId());
		param.setLongLat(mTeamInfo.getLongLat());
		param.setAreaCode(mTeamInfo.getAreaCode());
		// A founding time that is not positive is sent as null rather than 0.
		param.setCreateTime(mTeamInfo.getEstablishmentTime() > 0 ? mTeamInfo.getEstablishmentTime() : null);
		mViewModel.modifyTeamInfo(param, mTeamInfo);
	}

	// 主场
	private void selectLocation() {
		// Preselects the city chosen in this session, otherwise the team's stored home; the
		// device's located city is passed separately, or null when it is unknown.
		String cityName = mHomeRegion == null ? mTeamInfo.getHome() : mHomeRegion.cityName;
		FullRegion locatedRegion = ConvertUtil.getLocatedRegion();
		SelectRegionActivity.start(this, REQUEST_REGION, cityName, locatedRegion != null ? locatedRegion.cityName : null, false);
	}

	private void updateRegion(FullRegion region) {
		mHomeRegion = region;
		// A null region is stored but leaves the label and the team unchanged.
		if (mHomeRegion != null) {
			mLocationTV.setText(mHomeRegion.cityName);
			mTeamInfo.setHome(region.cityName);
			mTeamInfo.setAreaCode(region.cityCode);
		}
	}

	private void editTeamBadge() {
		// The three-option dialog is built once; its options are camera, album, and the system
		// badge screen.
		if (mEditHead == null) {
			mEditHead = new DialogGetPic(EditTeamInfoActivity.this);
			mEditHead.setTempCallBack(new DialogGetPic.TempCallBack() {
				@Override
				public void optionOne() {
					getImageHandler.getPicFromCamera();
				}

				@Override
				public void optionTwo() {
					getImageHandler.getPicFromAlbum();
				}

				@Override
				public void optionThree() {
					Intent intent = new Intent(EditTeamInfoActivity.this, SystemBadgeActivity.class);
					startActivityForResult(intent, MODIFY_SYSTEM_BADGE);
				}
			});
		}
		mEditHead.showThreeOperateDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are dropped for every request, image ones included, before any routing
		// by request code.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
				case MODIFY_TEAM_NAME:
					String affirmName = data.getStringExtra("name");
					// An empty name is ignored, so the team is never renamed to blank.
					if (!TextUtils.isEmpty(affirmName)) {
						mTeamInfo.setName(affirmName);
						mNameTV.setText(affirmName);
						canSave();
					}
					break;
				
				case REQUEST_SITE:
					Site site = data.getParcelableExtra("data");
					updateSite(site);
					canSave();
					break;

				case REQUEST_REGION:
					City city = data.getParcelableExtra("city");
					// Only the city part of the region is filled; the other two parts stay null.
					FullRegion region = new FullRegion(null, city, null);
					updateRegion(region);
					canSave();
					break;

				case MODIFY_SYSTEM_BADGE:
					String badge = data.getStringExtra(SystemBadgeActivity.SYSTEM_RESULT);
					if (!TextUtils.isEmpty(badge)) {
						// A system badge replaces any pending bitmap, so save sends this badge
						// string instead of uploading.
						mModifyBadgeImg = null;
						GlideUtil.displayImage(badge, mBadgeIV);
						mTeamInfo.setBadge(badge);
						canSave();
					}
					break;

				case MODIFY_TEAM_INTRODUCTION:
					String introduction = data.getStringExtra("DescriptionActivity");
					if (!TextUtils.isEmpty(introduction)) {
						mIntroductionTV.setText(introduction);
						mTeamInfo.setIntroduction(introduction);
						canSave();
					}
					break;

				default:
					// Any other request code is treated as part of GetImageHandler's camera, album
					// or crop flow.
					getImageHandler.handleActivityResult(requestCode, resultCode, data);
					break;
			}
		}
	}

	@Override
	public void handleUri(final String Uri) {
		if (Uri != null) {
			ThreadExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					final Bitmap bitmap = BitmapFactory.decodeFile(Uri);
					if (bitmap != null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								canSave();
								mModifyBadgeImg = bitmap;
								mBadgeIV.setImageBitmap(mModifyBadgeImg);
							}
						});
					}
				}
			});
		}
	}

	@Override
	public void handleBitmap(Bitmap bitmap) {

	}

	public void upLoadImage(Bitmap bitmap) {
		UploadImageUtil.uploadBadge(bitmap, new UploadImageUtil.UploadImageCallBack() {

			@Override
			public void success(Object... result) {
				// The first result value is taken as the new badge string before the team is
				// saved.
				mTeamInfo.setBadge((String) result[0]);
				modifyTeamInfo();
			}

			@Override
			public void failed() {
				showToast(getString(R.string.edit_headImg_upload_failed));
				hideLoading();
			}
		});
	}

	@Override
	public void onExecuteSuccess(int action, Object... result) {
		// Any successful action disables save and closes the screen.
		hideLoading();
		notSave();
		finish();
	}

	@Override
	public void onExecuteFail(int action, Throwable throwable) {
		// Save stays enabled after a failure, so the user can try again.
		hideLoading();
		showError(throwable);
	}

	@Override
	public void onStartExecuting(int action) {

	}

	@Override
	public Context getViewContext() {
		return this;
	}

}
