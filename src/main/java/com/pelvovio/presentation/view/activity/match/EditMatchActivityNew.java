/*
 * Edits an existing TeamMatch that arrives as the "data" intent extra. The match is copied into a
 * CreateEditMatchParam, and each row click opens a picker, a text-input screen or an image source
 * whose result goes into both that row's view and the param. The param is the working copy, and
 * the match object is only overwritten after the server accepts the edit. Tapping Finish checks
 * the apply times and folds the typed fee into the param. If anything changed, it runs checkEdit,
 * which first uploads the poster when a non-game match's poster differs, then calls editMatch and
 * returns the updated match with RESULT_OK. Param, match and any camera photo path go into the
 * saved instance state, so a recreated screen resumes the same edit.
 */
package com.pelvovio.presentation.view.activity.match;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.pelvovio.R;
import com.pelvovio.data.bean.match.CreateEditMatchParam;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.place.Site;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.utils.ParamChecker;
import com.pelvovio.presentation.utils.PickerProvider;
import com.pelvovio.presentation.view.widget.ColorGrid;
import com.pelvovio.presentation.view.widget.ColorPicker;
import com.pelvovio.presentation.view.widget.GameTimePicker;
import com.pelvovio.utils.UploadImageUtil;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.view.activity.TextInputActivity;
import com.torletor.presentation.view.handler.GetImageHandler;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.DataUtils;
import com.torletor.utils.glide.GlideUtil;
import com.widget.texteditor.UnitEditText;
import com.widget.utils.ViewUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * It implements the GetImageHandler listener so it can be registered with the handler built in
 * onCreate, which then delivers a picked image through handleUri.
 */
public class EditMatchActivityNew extends ActionBarActivityBase implements GetImageHandler.Starter, GetImageHandler.HandleListener {

    /**
     * Request codes for the screens this activity starts itself. onActivityResult passes any other
     * request code on to mGetPic.
     */
    private static final int REQUEST_SITE = 101;
    private static final int REQUEST_REMARK = 102;
    private static final int REQUEST_NAME = 103;
    private static final int REQUEST_APPLY_COUNT = 104;

    private TextView mTagView;
    private ImageView mPosterView;
    protected TextView mNameView;
    private TextView mStartTimeView;
    private TextView mEndTimeView;
    private TextView mApplyStartTimeView;
    private TextView mApplyEndTimeView;
    private TextView mApplyCountView;
    private TextView mSiteView;
    private TextView mMatchRuleView;
    private ImageView mUniformColorView;
    private TextView mRemarkView;

    private TextView mFeeTypeView;
    private UnitEditText mBudgetView;

    private GetImageHandler mGetPic;

    /**
     * Holds every editable field. It is filled from the match on first creation, restored from the
     * saved state after that, and sent as it is to editMatch.
     */
    private CreateEditMatchParam mParam;
    /**
     * The match being edited. It is only changed in doEdit's success callback, and checkEdit
     * compares its poster with mParam's to decide whether an upload is needed.
     */
    private TeamMatch mMatch;

    private PickerProvider mPickerProvider;
    private TimePickerView mPickerView;

    /**
     * notifyChanged sets this on every item click, except a poster preview, which puts the old
     * value back. If it is false on Finish and the fee is unchanged, the screen closes with
     * RESULT_CANCELED and nothing is sent.
     */
    private boolean mChanged = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera photo file held by the handler is saved as a path, so onCreate can give it to
        // the new handler if the file still exists.
        if (mGetPic != null) {
            File photo = mGetPic.getPhoto();
            if (photo != null) {
                outState.putSerializable("poster", photo.getAbsolutePath());
            }
        }
        // Saving the param keeps unsent edits; when it is restored, onCreate does not rebuild it
        // from the match.
        outState.putSerializable("data", mParam);
        outState.putParcelable("extra_data", mMatch);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_match_new);
        // This right-hand text acts as the Finish button and is handled as R.id.TV_Right in
        // onActionBarViewClicked.
        mActionBar.setRightText(R.string.Finish);

        String posterPath = null;
        TeamMatch match = null;

        // get state
        if (savedInstanceState != null) {
            // A saved match takes precedence over the intent extra, and a saved param is used as
            // it is, so a recreated screen shows the edits in progress rather than the original
            // values.
            match = savedInstanceState.getParcelable("extra_data");
            mParam = (CreateEditMatchParam) savedInstanceState.getSerializable("data");
            posterPath = savedInstanceState.getString("poster");
        }

        // get data
        if (match == null) {
            match = getIntent().getParcelableExtra("data");
        }

        // With no match there is nothing to edit, so the screen shows a toast and closes before
        // any handler or view is set up.
        if (match == null) {
            showToast("没有" + ConvertUtil.getActivityTypeName(this, null) + "信息");
            finish();
            return;
        }

        // init param
        mGetPic = new GetImageHandler(this);
        mGetPic.setHandleListener(this);
        mGetPic.setClip(false);

        if (posterPath != null) {
            File poster = new File(posterPath);
            // The saved path is reused only if the file is still on disk; otherwise the handler
            // starts with no photo.
            if (poster.exists()) {
                mGetPic.setPhoto(poster);
            }
        }

        // init view
        mTagView = (TextView) findViewById(R.id.TagView);
        mPosterView = (ImageView) findViewById(R.id.PosterView);
        mNameView = (TextView) findViewById(R.id.NameView);
        mStartTimeView = (TextView) findViewById(R.id.StartTimeView);
        mEndTimeView = (TextView) findViewById(R.id.EndTimeView);
        mApplyStartTimeView = (TextView) findViewById(R.id.ApplyStartTimeView);
        mApplyEndTimeView = (TextView) findViewById(R.id.ApplyEndTimeView);
        mApplyCountView = (TextView) findViewById(R.id.ApplyCountView);
        mSiteView = (TextView) findViewById(R.id.SiteView);
        mMatchRuleView = (TextView) findViewById(R.id.GameRuleView);
        mUniformColorView = (ImageView) findViewById(R.id.ColorView);
        mFeeTypeView = (TextView) findViewById(R.id.FeeTypeView);
        mBudgetView = (UnitEditText) findViewById(R.id.FeeView);
        mRemarkView = (TextView) findViewById(R.id.RemarkView);

        mPosterView.setOnClickListener(this);
        findViewById(R.id.Item_Poster).setOnClickListener(this);

        // fill data
        mStartTimeView.setText(null);
        mEndTimeView.setText(null);

        setTitle("编辑" + ConvertUtil.getActivityTypeName(this, match));
        mMatch = match;

        // Fields are copied per kind. A game takes the rule and home uniform; other kinds leave
        // those null, and doEdit's null checks then keep the match's own values for them.
        if (mParam == null) {
            CreateEditMatchParam param = new CreateEditMatchParam();
            mParam = param;

            param.setGameId(match.getId());
            param.setType(match.getType());

            param.setPlanStartTime(match.getPlanStartTime());
            param.setPlanEndTime(match.getPlanEndTime());

            param.setPoster(match.getPoster());

            param.setApplyStartTime(match.getApplyStartTime());
            param.setApplyEndTime(match.getApplyEndTime());
            param.setApplyLimit(match.getApplyLimit());

            param.setSiteId(match.getSiteId());
            param.setSiteName(match.getSiteName());
            param.setLongLat(match.getLongLat());

            param.setTag(match.getTag());
            if (match.isGame()) {
                param.setGameRule(match.getGameRule());
                param.setHomeUniform(match.getHomeUniform());
            } else {
                param.setName(match.getName());
            }

            param.setFeeType(match.getFeeType());
            param.setFee(match.getFee());
            param.setRemark(match.getRemark());
        }

        // update UI
        if (match.isGame()) {
            showView(R.id.Item_Name, false);
            showView(R.id.Item_UniformColor, true);
            showView(R.id.Item_GameRule, true);
            showView(R.id.Item_Poster, false);

            mMatchRuleView.setText(ConvertUtil.getGameRule(this, mParam.getGameRule()));
            // updateUniformColor also writes the value back into mParam, and it does nothing when
            // the value is null.
            updateUniformColor(mParam.getHomeUniform());
        } else {
            showView(R.id.Item_Name, true);
            showView(R.id.Item_UniformColor, false);
            showView(R.id.Item_GameRule, false);
            showView(R.id.Item_Poster, true);

            // This reads the poster from mParam, and updatePoster writes the same value back into
            // mParam. So a restored poster pick is kept across recreation.
            updatePoster(mParam.getPoster());
        }

        mTagView.setText(mParam.getTag());

        mNameView.setText(mParam.getName());

        mSiteView.setText(mParam.getSiteName());

        // A time of zero or less counts as unset and leaves the text empty. The pickers apply the
        // same <= 0 rule when they fall back to the current time.
        if (mParam.getPlanStartTime() > 0) {
            mStartTimeView.setText(ConvertUtil.convertFullTime(mParam.getPlanStartTime()));
        }
        if (mParam.getPlanEndTime() > 0) {
            mEndTimeView.setText(ConvertUtil.convertFullTime(mParam.getPlanEndTime()));
        }

        if (mParam.getApplyStartTime() > 0) {
            mApplyStartTimeView.setText(ConvertUtil.convertFullTime(mParam.getApplyStartTime()));
        }
        if (mParam.getApplyEndTime() > 0) {
            mApplyEndTimeView.setText(ConvertUtil.convertFullTime(mParam.getApplyEndTime()));
        }
        // updateApplyCount normalises the limit, so a stored limit of 0 or less shows the
        // unlimited text and is saved as 0.
        updateApplyCount(mParam.getApplyLimit());

        mBudgetView.setText(ConvertUtil.convertFee(this, mParam.getFee(), false));
        // Places the cursor after the shown fee so typing continues at its end.
        mBudgetView.setSelection(mBudgetView.getText().length());
        // This also hides the fee row when the fee type is 0.
        updateFeeType(mParam.getFeeType());

        mRemarkView.setText(mParam.getRemark());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data may be null on RESULT_CANCELED, so every branch below assumes a non-cancelled
        // result.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            case REQUEST_SITE:
                // The picked site replaces id, name and coordinates together, so the three always
                // come from the same site.
                Site site = data.getParcelableExtra("data");
                mSiteView.setText(site.getName());

                mParam.setSiteId(site.getId());
                mParam.setSiteName(site.getName());
                mParam.setLongLat(site.getLongLat());

                break;
            case REQUEST_REMARK:
                String remark = data.getStringExtra("data");
                mRemarkView.setText(remark);

                mParam.setRemark(remark);

                break;
            case REQUEST_NAME:
                updateName(data.getStringExtra("data"));

                break;
            case REQUEST_APPLY_COUNT:
                String count = data.getStringExtra("data");
                // An empty or non-numeric count stays 0 after the caught exception.
                // updateApplyCount turns that, or any negative number, into 0: "-5" parses to -5,
                // is stored as 0 and is shown as unlimited.
                int limit = 0;
                try {
                    limit = Integer.parseInt(count);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateApplyCount(limit);

                break;
            default:
                // Any other request code goes to the image handler, whose listener here receives
                // the resulting image.
                mGetPic.handleActivityResult(requestCode, resultCode, data);

                break;
        }
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    public void handleBitmap(Bitmap photo) {

    }

    @Override
    public void handleUri(final String uri) {
        // The poster update changes views, so it is posted to the UI thread whatever thread the
        // handler calls from.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updatePoster(uri);
            }
        });
    }

    @Override
    protected void onActionBarViewClicked(View v) {
        switch (v.getId()) {
            case R.id.TV_Right:
                // Starts from mChanged; only the fee comparison below can add a change.
                boolean changed = mChanged;

                // Apply times are checked again against the current planned times, because the
                // planned start or end may have moved after the apply times were picked. If the
                // check fails, the screen stays open.
                if (!checkApplyTime(mParam.getApplyStartTime(), mParam.getApplyEndTime(), true)) {
                    return;
                }

                // A fee type of 0 clears the fee to null without marking the edit as changed;
                // updateFeeType also hides the fee row in that case.
                if (mParam.getFeeType() == 0) {
                    mParam.setFee(null);
                } else {
                    int fee = 0;
                    String budget = mBudgetView.getText().toString();
                    if (!TextUtils.isEmpty(budget)) {
                        // The fee is stored in hundredths, rounded to the nearest one, e.g. "12.5"
                        // becomes 1250 and "3" becomes 300. An empty field gives 0.
                        fee = (int) Math.round(100 * Double.parseDouble(budget));
                    }
                    // A typed fee counts as a change when the param had no fee or the value
                    // differs. For example, a stored 1250 with "12.5" typed is unchanged, while
                    // "12.6" gives 1260 and counts as a change.
                    changed = changed || mParam.getFee() == null || fee != mParam.getFee();
                    mParam.setFee(fee);
                }

                if (changed) {
                    checkEdit();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }

                break;
            default:
                super.onActionBarViewClicked(v);

                break;
        }
    }

    private void checkEdit() {
        // Loading is shown once here and hidden by whichever callback ends the chain: editMatch's
        // success or failure, or a failed poster upload.
        showLoading();

        // Only non-game kinds have a poster row, and the upload runs only when the param's poster
        // string differs from the match's. Otherwise the edit is sent straight away.
        if (!mMatch.isGame() && !TextUtils.equals(mParam.getPoster(), mMatch.getPoster())) {
            doUploadPoster();
        } else {
            doEdit();
        }
    }

    private void doEdit() {
        // On failure the screen stays open with the param intact, so Finish can be tapped again to
        // retry.
        PBHttpGate.getInstance().editMatch(mParam, new ICallback() {
            @Override
            public void onFail(Throwable e) {
                hideLoading();
                showToast("编辑" + ConvertUtil.getActivityTypeName(getApplicationContext(), mMatch) + "信息出错，请稍后重试~");
            }

            @Override
            public void onSuccess(Object entry) {
                hideLoading();

                // Param values are copied onto the existing match object, which is then returned
                // as the "data" extra with RESULT_OK.
                TeamMatch match = mMatch;
                CreateEditMatchParam param = mParam;

                match.setTag(param.getTag());

                match.setName(param.getName());
                match.setPlanStartTime(param.getPlanStartTime());
                match.setPlanEndTime(param.getPlanEndTime());

                match.setApplyStartTime(param.getApplyStartTime());
                match.setApplyEndTime(param.getApplyEndTime());
                match.setApplyLimit(param.getApplyLimit());

                // Poster, rule and home uniform are copied only when non-null, so values a kind
                // never set keep the match's own; a null fee becomes 0 on the match.
                if (param.getPoster() != null) {
                    match.setPoster(param.getPoster());
                }

                match.setSiteId(param.getSiteId());
                match.setSiteName(param.getSiteName());
                match.setLongLat(param.getLongLat());

                if (param.getGameRule() != null) {
                    match.setGameRule(param.getGameRule());
                }
                if (param.getHomeUniform() != null) {
                    match.setHomeUniform(param.getHomeUniform());
                }

                match.setFeeType(param.getFeeType());
                match.setFee(param.getFee() == null ? 0 : param.getFee());

                match.setRemark(param.getRemark());

                Intent data = new Intent();
                data.putExtra("data", match);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void doUploadPoster() {
        // The poster string is split into its entries, and all of them are uploaded in one call. A
        // null or empty split skips the upload and goes straight to doEdit.
        String[] photos = DataUtils.splitPoster(mParam.getPoster());
        if (photos != null && photos.length != 0) {
            UploadImageUtil.upLoadAlbum(photos, new UploadImageUtil.UploadImageCallBack() {
                @Override
                public void failed() {
                    showToast("上传海报出错");
                    hideLoading();
                }

                @Override
                public void success(Object... objects) {
                    try {
                        // The first result is taken as the list of uploaded entries and joined
                        // back into one poster string before the edit is sent. A bad cast or a
                        // missing element ends in failed(), which shows a toast and hides the
                        // loading.
                        List<String> posters = (List) objects[0];
                        mParam.setPoster(DataUtils.composePoster(posters));
                        doEdit();
                    } catch (Exception e) {
                        e.printStackTrace();
                        failed();
                    }
                }
            });
            return;
        }

        doEdit();
    }

    /**
     * 点击item调用
     */
    @Override
    public void onClick(View v) {
        // Every click marks the edit as changed before dispatch. wasChanged lets the poster
        // preview undo that, since only viewing the poster changes nothing.
        boolean wasChanged = mChanged;
        notifyChanged();

        boolean clickFee = false;

        switch (v.getId()) {
            case R.id.Item_Fee:
                clickFee = true;
                break;
            case R.id.Item_Remark:
                TextInputActivity.startActivity(this, getString(R.string.Remark), mParam.getRemark(), "请输入说明",
                        false, 50, REQUEST_REMARK);
                break;
            case R.id.Item_Name:
                TextInputActivity.startActivity(this, getString(R.string.ActivityName), mParam.getName(), "请输入名称",
                        true, 20, REQUEST_NAME);
                break;
            case R.id.Item_StartTime:
                // An unset start time, zero or below, opens the picker at the current time.
                long startTime = mParam.getPlanStartTime() <= 0 ? Calendar.getInstance().getTimeInMillis() :
                        mParam.getPlanStartTime();

                showTimePicker(startTime, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        long startTime = date.getTime();
                        // The picked start is checked against the current planned end. A rejected
                        // value is dropped, and the old time stays in both the param and the view.
                        if (!checkTime(startTime, mParam.getPlanEndTime(), true)) {
                            return;
                        }

                        mParam.setPlanStartTime(startTime);
                        mStartTimeView.setText(ConvertUtil.convertFullTime(startTime));
                    }
                });
                break;
            case R.id.Item_EndTime:
                long endTime = mParam.getPlanEndTime() <= 0 ? Calendar.getInstance().getTimeInMillis() :
                        mParam.getPlanEndTime();
                showTimePicker(endTime, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        long endTime = date.getTime();
                        // The picked end is checked against the current planned start, and a
                        // rejected value leaves the old end in place.
                        if (!checkTime(mParam.getPlanStartTime(), endTime, true)) {
                            return;
                        }

                        mParam.setPlanEndTime(endTime);
                        mEndTimeView.setText(ConvertUtil.convertFullTime(mParam.getPlanEndTime()));
                    }
                });
                break;
            case R.id.Item_Site:
                // The site picker gets 0 for games and 1 for other kinds, and its result returns
                // under REQUEST_SITE.
                int action = mMatch.isGame() ? 0 : 1;

                PBNavigator.getInstance().goPickSite(this, true, action, REQUEST_SITE);
                break;
            case R.id.Item_GameRule:
                showRulePicker();
                break;
            case R.id.Item_FeeType:
                showFeeTypePicker();
                break;
            case R.id.Item_Tag:
                showTagPicker();
                break;
            case R.id.PosterView:
                // When a poster exists, the click opens a preview and restores the old change
                // flag. Without one, it falls through to the Item_Poster case and offers camera or
                // gallery.
                if (mParam.getPoster() != null) {
                    mChanged = wasChanged;
                    goPreviewPoster();
                    break;
                }
            case R.id.Item_Poster:
                showGetPosterDialog();
                break;
            case R.id.Item_UniformColor:
                showColorPicker();
                break;
            case R.id.Item_ApplyStartTime:
                long applyStartTime = mParam.getApplyStartTime() <= 0 ? Calendar.getInstance().getTimeInMillis() :
                        mParam.getApplyStartTime();

                showTimePicker(applyStartTime, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        long applyStartTime = date.getTime();
                        // Apply times are validated in checkApplyTime against the planned times as
                        // well as each other, so a new apply start can be rejected even when it is
                        // before the apply end.
                        if (!checkApplyTime(applyStartTime, mParam.getApplyEndTime(), true)) {
                            return;
                        }

                        mParam.setApplyStartTime(applyStartTime);
                        mApplyStartTimeView.setText(ConvertUtil.convertFullTime(applyStartTime));
                    }
                });
                break;
            case R.id.Item_ApplyEndTime:
                long applyEndTime = mParam.getApplyEndTime() <= 0 ? Calendar.getInstance().getTimeInMillis() :
                        mParam.getApplyEndTime();

                showTimePicker(applyEndTime, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        long applyEndTime = date.getTime();
                        if (!checkApplyTime(mParam.getApplyStartTime(), applyEndTime, true)) {
                            return;
                        }

                        mParam.setApplyEndTime(applyEndTime);
                        mApplyEndTimeView.setText(ConvertUtil.convertFullTime(mParam.getApplyEndTime()));
                    }
                });
                break;
            case R.id.Item_ApplyCount:
                // The current limit is prefilled as text with numeric input, so a stored 0 shows
                // as "0"; onActivityResult parses the reply.
                TextInputActivity.startActivity(this, "报名人数限制", String.valueOf(mParam.getApplyLimit()), null,
                        true, 0, true, InputType.TYPE_CLASS_NUMBER, REQUEST_APPLY_COUNT);
                break;
            default:
                super.onClick(v);
                break;
        }

        // Tapping the fee row toggles focus on the fee field. If the field already has focus, the
        // keyboard is hidden and focus moves to FocusHolder; otherwise the field takes focus. Any
        // other click also moves focus off the field and hides the keyboard.
        if (clickFee) {
            // 失去焦点时手动清除
            if (mBudgetView.hasFocus()) {
                ViewUtil.hideKeyboard(mBudgetView);
                findViewById(R.id.FocusHolder).requestFocus();
            } else {
                mBudgetView.requestFocus();
            }
        } else if (mBudgetView.hasFocus()) {
            ViewUtil.hideKeyboard(mBudgetView);
            findViewById(R.id.FocusHolder).requestFocus();
        }
    }

    private void notifyChanged() {
        mChanged = true;
    }

    protected void showTagPicker() {
        // The provider is created on first use and then shared by the tag, rule and fee type
        // pickers.
        ensurePickerProvider();
        showTagPicker(mParam.getTag(), new ICallback<String>() {
            @Override
            public void onFail(Throwable e) {

            }

            @Override
            public void onSuccess(String tag) {
                updateTag(tag);
            }
        });
    }

    protected void showTagPicker(String tag, ICallback<String> callback) {
        // The tag list depends on the match kind. A match that is none of game, activity or drill
        // gets no picker, and its tag stays as it was.
        if (mMatch.isGame()) {
            mPickerProvider.showGameTagPicker(this, tag, callback);
        } else if (mMatch.isActivity()) {
            mPickerProvider.showActivityTagPicker(this, tag, callback);
        } else if (mMatch.isDrill()) {
            mPickerProvider.showDrillTagPicker(this, tag, callback);
        }
    }

    private void ensurePickerProvider() {
        if (mPickerProvider == null) {
            mPickerProvider = new PickerProvider();
        }
    }

    private void showRulePicker() {
        ensurePickerProvider();
        mPickerProvider.showSelectGameRule(this, mParam.getGameRule(), new ICallback<Integer>() {
            @Override
            public void onFail(Throwable e) {

            }

            @Override
            public void onSuccess(Integer gameRule) {
                mParam.setGameRule(gameRule);
                mMatchRuleView.setText(ConvertUtil.getGameRule(EditMatchActivityNew.this, gameRule));
            }
        });
    }

    private void showFeeTypePicker() {
        ensurePickerProvider();
        mPickerProvider.showSelectFeeType(this, mParam.getFeeType(), new ICallback<Integer>() {
            @Override
            public void onFail(Throwable e) {

            }

            @Override
            public void onSuccess(Integer feeType) {
                updateFeeType(feeType);
            }
        });
    }

    private void showGetPosterDialog() {
        final CommonDialog commonDialog = new CommonDialog(this, R.style.Dialog);
        commonDialog.setContentView(R.layout.lt_get_poster_dialog);
        // The dialog sits at the bottom of the screen, full width and as tall as its content.
        Window dialogWindow = commonDialog.getDialog().getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.BottomDialogStyle);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        commonDialog.setOnClickListener(new CommonDialog.OnClickListener() {
            @Override
            public void onDialogClick(View v, Dialog dialog) {
                switch (v.getId()) {
                    case R.id.btnCamera:
                        // The camera is used only when the handler reports one, and either button
                        // closes the dialog afterwards.
                        if (mGetPic.hasCamera(EditMatchActivityNew.this)) {
                            mGetPic.getPicFromCamera();
                        }
                        break;
                    case R.id.btnGallery:
                        mGetPic.getPicFromAlbum();
                        break;

                }
                dialog.dismiss();
            }
        });
        commonDialog.show();
    }

    protected boolean checkTime(long startTime, long endTime, boolean showError) {
        return ParamChecker.checkMatchTime(this, startTime, endTime, showError);
    }

    protected boolean checkApplyTime(long applyStartTime, long applyEndTime, boolean showError) {
        // Apply times are validated together with the planned start and end held in mParam, so
        // changing either pair can make the other fail on Finish.
        return ParamChecker.checkApplyTime(this, mParam.getPlanStartTime(), mParam.getPlanEndTime(),
                applyStartTime, applyEndTime, showError);
    }

    protected void updateTag(String tag) {
        mTagView.setText(tag);
        mParam.setTag(tag);
    }

    protected void updateName(String name) {
        mNameView.setText(name);
        mParam.setName(name);
    }

    protected void updateApplyCount(int applyCount) {
        // Values of zero or less collapse to 0 in the param, which the screen treats as no limit.
        if (applyCount <= 0) {
            mApplyCountView.setText("不限制");
            mParam.setApplyLimit(0);
        } else {
            mApplyCountView.setText(String.valueOf(applyCount));
            mParam.setApplyLimit(applyCount);
        }
    }

    protected void updatePoster(String poster) {
        // The first entry of the split poster string is shown as the cover, and a missing or empty
        // entry clears the image. The whole string, even null, is stored in mParam, which
        // checkEdit later compares with the match.
        String[] results = DataUtils.splitPoster(poster);
        String coverUrl = null;
        if (results != null && results.length > 0) {
            coverUrl = results[0];
        }
        if (!TextUtils.isEmpty(coverUrl)) {
            GlideUtil.displayImage(coverUrl, mPosterView);
        } else {
            mPosterView.setImageDrawable(null);
        }
        mParam.setPoster(poster);
    }

    private void goPreviewPoster() {
        PBNavigator.getInstance().goPreviewPoster(this, mParam.getPoster());
    }

    private void showTimePicker(long time, TimePickerView.OnTimeSelectListener listener) {
        // One picker is built on first use and reused. Each call replaces its listener and start
        // time, so only the latest caller's listener receives a selection.
        if (mPickerView == null) {
            mPickerView = new GameTimePicker(this, TimePickerView.Type.ALL);
            mPickerView.setCyclic(true);
        }

        mPickerView.setOnTimeSelectListener(listener);
        mPickerView.setTime(new Date(time));
        mPickerView.show();
    }

    private void updateFeeType(Integer feeType) {
        // A null fee type is ignored. Type 0 hides the fee row, and on Finish the fee is then
        // cleared to null.
        if (feeType == null) {
            return;
        }
        mParam.setFeeType(feeType);
        mFeeTypeView.setText(ConvertUtil.getFeeType(this, feeType));

        findViewById(R.id.Item_Fee).setVisibility(feeType == 0 ? View.GONE : View.VISIBLE);
    }

    private void updateUniformColor(Integer uniform) {
        if (uniform == null) {
            return;
        }
        // The param receives the value even when the view's drawable is not a GradientDrawable and
        // so cannot be recoloured.
        mParam.setHomeUniform(uniform);

        Drawable drawable = mUniformColorView.getDrawable();
        if (GradientDrawable.class.isInstance(drawable)) {
            ((GradientDrawable) drawable).setColor(ConvertUtil.getUniformColor(this, uniform));
        }
    }

    private void showColorPicker() {
        final ColorPicker colorPicker = new ColorPicker(this);
        colorPicker.setColorSelectListener(new ColorGrid.OnColorSelectListener() {
            @Override
            public void onSelect(int row, int column) {
                // Only the column sets the value, as a power of two: column 3 gives 8, and the row
                // is ignored. A value equal to the away uniform is refused with a toast, and the
                // picker stays open.
                int uniform = (int) Math.pow(2, column);
                if (mParam.getAwayUniform() != null && mParam.getAwayUniform() == uniform) {
                    showToast("主客队队服颜色不能相同");
                    return;
                }

                updateUniformColor(uniform);

                colorPicker.dismiss();
            }
        });
        colorPicker.show();
    }
}
