/*
 * Shows the applications other teams have made to an appointment and lets the organiser refuse or
 * accept each one. The appointment arrives in the launching intent, and the application list is
 * fetched once from the server into a swipe-menu list. Swiping an entry refuses it, and tapping
 * its action view accepts it. Acceptance is a chain of calls, each started only when the previous
 * one succeeds: audit the record, create a match, update the appointment, then finish with a
 * result. The activity-wide appointment is changed in place along the way, so the broadcast events
 * carry the applicant's team details.
 */
package com.pelvovio.presentation.view.activity.appoint;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dortera.transo.event.Event;
import com.pelvovio.R;
import com.pelvovio.app.PBEvent;
import com.pelvovio.data.DaoAccess.TeamMatchAccess;
import com.pelvovio.data.bean.appoint.Appointment;
import com.pelvovio.data.bean.appoint.UpdateAppointParam;
import com.pelvovio.data.bean.match.CreateEditMatchParam;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.operate.AuditOperateParam;
import com.pelvovio.data.bean.operate.OperateRecord;
import com.pelvovio.data.bean.operate.OperateRecordArrayResp;
import com.pelvovio.data.bean.operate.SearchOperateParam;
import com.pelvovio.data.db.TeamMatchDao;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.data.misc.TeamMatchHelper;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.TeamAppointApplyAdapter;
import com.torletor.data.http.ICallback;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.EnvUtils;
import com.torletor.utils.SocialNavigator;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.swipemenulistview.SwipeMenu;
import com.widget.swipemenulistview.SwipeMenuCreator;
import com.widget.swipemenulistview.SwipeMenuItem;
import com.widget.swipemenulistview.SwipeMenuListView;

/**
 * Receives item clicks from the adapter. It keeps the appointment being answered and the list of
 * its applications.
 */
public class TeamAppointApplyListActivity extends ActionBarActivityBase implements ItemClickListener {

    /**
     * Set once in onCreate from the "data" extra. acceptChallenge later writes the accepted team's
     * away fields and the game id into this same object.
     */
    private Appointment mAppoint;

    private SwipeMenuListView mListView;
    /**
     * Holds the OperateRecord entries shown in the list. updateApplys replaces its contents, and
     * rejectApply and acceptApply change entries' status in place.
     */
    private TeamAppointApplyAdapter mAdapter;

    /**
     * The extra must hold an Appointment. Without one the screen shows a toast and closes before
     * any view or request is set up.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_appoint_apply_list);

        Intent intent = getIntent();
        mAppoint = intent.getParcelableExtra("data");
        if (mAppoint == null) {
            showToast("数据错误");
            finish();
            return;
        }

        setTitle(R.string.Apply);

        mListView = (SwipeMenuListView) findViewById(R.id.ListView);

        mAdapter = new TeamAppointApplyAdapter();
        mAdapter.setItemClickListener(this);

        mListView.setAdapter(mAdapter);

        // Every row gets one red swipe item titled Refuse, so menu index is not checked in the
        // click listener below.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                createMenu2(menu);
            }

            private void createMenu2(SwipeMenu menu) {
                SwipeMenuItem item = new SwipeMenuItem(
                        getApplicationContext());
                item.setBackground(new ColorDrawable(Color.RED));
                item.setWidth((int)getResources().getDimension(R.dimen.member_manager_delete_w));
                item.setTitle(R.string.Refuse);
                item.setTitleColor(getResources().getColor(R.color.text_white_fg));
                item.setTitleSize(15);
                menu.addMenuItem(item);
            }
        };
        mListView.setMenuCreator(creator);

        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The swipe position is used directly as the adapter index. It rejects whichever
                // record is at that row.
                OperateRecord operation = mAdapter.get(position);
                rejectApply(operation);
                return false;
            }
        });

        // Loads the applications once on creation. The list is refreshed only if this method is
        // called again.
        getApplys();
    }

    /**
     * Works only on records still in the verifying state, so swiping an already decided entry does
     * nothing. On success, status 1 is set on the local record, and the list is redrawn instead of
     * reloaded.
     */
    protected void rejectApply(final OperateRecord record) {
        if (!record.isVerifying()) {
            return;
        }

        AuditOperateParam param = new AuditOperateParam();
        param.setScope(record.getScope());
        param.setScopeId(record.getScopeId());
        param.setType(record.getType());
        param.setCreator(record.getCreator());
        // 1: rejected
        param.setStatus(1);
        showLoading();
        PBHttpGate.getInstance().auditOperateRecord(param, new ICallback() {
            @Override
            public void onSuccess(Object resp) {
                hideLoading();
                record.setStatus(1);
                // The callback's thread is not fixed by this code, so the adapter refresh is
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFail(Throwable err) {
                // On failure the record keeps its old status and the error is shown.
                if (err != null) {
                    err.printStackTrace();
                }
                hideLoading();
                showError(err);
            }
        });
    }

    /**
     * Shows the empty panel when the adapter is missing or has no rows. It posts to the UI thread
     * so network callbacks can call it.
     */
    protected void checkEmpty() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean empty = mAdapter == null || mAdapter.getCount() == 0;
                showView(R.id.EmptyPanel, empty);
            }
        });
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    /**
     * Requests the "apply" records for this appointment, scoped as "challenge" and keyed by the
     * appointment id as a string, ordered by create_time with sort -1.
     */
    public void getApplys() {

        SearchOperateParam param = new SearchOperateParam();

        param.setScope("challenge");
        param.setScopeId(String.valueOf(mAppoint.getId()));

        param.setType("apply");
        param.setKeyword("create_time"); //时间排序
        param.setSort(-1);

        PBHttpGate.getInstance().searchOperationRecord(param, new ICallback<OperateRecordArrayResp>() {
            @Override
            public void onSuccess(OperateRecordArrayResp operateRecordArrayResp) {
                updateApplys(operateRecordArrayResp);
            }

            @Override
            public void onFail(Throwable err) {
                if (err != null) {
                    err.printStackTrace();
                }
                // On failure the list is left as it was, and checkEmpty still runs so the empty
                // panel matches whatever rows remain.
                showError(err);
                checkEmpty();
            }
        });
    }

    /**
     * Replaces the list instead of appending. A null response or null result leaves the list
     * empty, and the empty panel is then shown.
     */
    protected void updateApplys(OperateRecordArrayResp arrayResp) {
        mAdapter.removeAll();

        if (arrayResp != null && arrayResp.getResult() != null) {
            mAdapter.add(arrayResp.getResult());
        }

        mAdapter.notifyDataSetChanged();

        checkEmpty();
    }

    /**
     * A click on the row's ActionView accepts the application. Any other view in the row opens the
     * bottom action sheet for that record.
     */
    @Override
    public void handleItemClick(View convertView, int position, int subPosition) {
        OperateRecord operation = mAdapter.get(position);

        switch (convertView.getId()) {
            case R.id.ActionView:
                acceptApply(operation);
                break;
            default:
                showActionDialog(operation);
                break;
        }
    }

    /**
     * Starts the acceptance chain. It skips records that are not verifying, sets status 2 locally
     * once the audit succeeds, then continues with acceptChallenge. A failure at any later step
     * leaves the screen open with the error shown.
     */
    protected void acceptApply(final OperateRecord record) {
        if (!record.isVerifying()) {
            return;
        }
        //同意战斗应战条件（同意且创建比赛）

        AuditOperateParam param = new AuditOperateParam();
        param.setScope(record.getScope());
        param.setScopeId(record.getScopeId());
        param.setType(record.getType());
        param.setCreator(record.getCreator());
        // 2: accepted
        param.setStatus(2);
        showLoading();
        PBHttpGate.getInstance().auditOperateRecord(param, new ICallback() {
            @Override
            public void onSuccess(Object resp) {
                hideLoading();
                record.setStatus(2);
                acceptChallenge(record);
            }

            @Override
            public void onFail(Throwable err) {
                if (err != null) {
                    err.printStackTrace();
                }

                hideLoading();
                showError(err);
            }
        });
    }

    /**
     * The applicant's "home" side becomes the away side of both the appointment and the new match.
     * The appointment's own team is the home side of the match.
     */
    protected void acceptChallenge(OperateRecord operateRecord) {

        // This is an alias, not a copy. The setters below change mAppoint itself.
        final Appointment appoint = mAppoint;

        appoint.setAwayId(operateRecord.getHomeId());
        appoint.setAwayBadge(operateRecord.getHomeBadge());
        appoint.setAwayName(operateRecord.getHomeName());
        appoint.setAwayContactId(operateRecord.getContactId());
        appoint.setAwayUniform(operateRecord.getHomeUniform());
        appoint.setAwayPhone(operateRecord.getPhone());
        appoint.setAwayWeiXin(operateRecord.getWeiXin());
        appoint.setAwayQQ(operateRecord.getQQ());

        //创建比赛

        final CreateEditMatchParam param = new CreateEditMatchParam();
        // The match is always created with game type 0 and type "game". The remaining fields are
        // copied from the appointment.
        param.setGameType(0);
        param.setType("game");

        /**
         * 这里主客队调转，应用点要注意
         */
        param.setAwayId(operateRecord.getHomeId());
        param.setAwayBadge(operateRecord.getHomeBadge());
        param.setAwayName(operateRecord.getHomeName());
        param.setAwayAdmin(operateRecord.getContactId());
        param.setAwayUniform(operateRecord.getHomeUniform());
        param.setAwayAdminPhone(operateRecord.getPhone());
        param.setAwayWeiXin(operateRecord.getWeiXin());
        param.setAwayQQ(operateRecord.getQQ());

        // ConvertUtil.getCheckedString picks between the appointment's home value and its
        // reference or team value. The same pattern is used for name and badge below.
        param.setHomeId(ConvertUtil.getCheckedString(appoint.getHomeId(), appoint.getReferenceId()));
        param.setHomeAdmin(appoint.getContactId());
        param.setHomeName(ConvertUtil.getCheckedString(appoint.getHomeName(), appoint.getTeamName()));
        // Uses uniformColor when it is non-null, otherwise homeUniform. For example, null and
        // "red" give "red".
        param.setHomeUniform(appoint.getUniformColor() == null ? appoint.getHomeUniform() : appoint.getUniformColor());
        param.setHomeBadge(ConvertUtil.getCheckedString(appoint.getHomeBadge(), appoint.getTeamBadge()));
        param.setHomeAdminPhone(appoint.getPhone());
        param.setWeiXin(appoint.getWeiXin());

        param.setQQ(appoint.getQQ());
        param.setPlanStartTime(appoint.getStartTime());
        param.setPlanEndTime(appoint.getEndTime());
        param.setFee(appoint.getFee());
        param.setFeeType(appoint.getFeeType());
        param.setGameRule(appoint.getGameRule());
        param.setSiteId(appoint.getSiteId());
        param.setSiteName(appoint.getSiteName());
        param.setAreaCode(appoint.getAreaCode());
        param.setLongLat(appoint.getLongLat());
        param.setRemark(appoint.getRemark());

        showLoading();
        PBHttpGate.getInstance().createMatch(param, new ICallback<TeamMatch>() {
            @Override
            public void onSuccess(TeamMatch match) {
                hideLoading();

                // A null match skips the local save and the ACTIVITY_CREATED event, but
                // updateAppoint below still runs.
                if(match != null) {


                    //在这儿复制冗余的数据
                    match.setHomeBadge(param.getHomeBadge());
                    match.setAwayBadge(param.getAwayBadge());
                    match.setSiteId(param.getSiteId());
                    match.setLongLat(param.getLongLat());


                    TeamMatchDao dao =  ((TeamMatchDao)TeamMatchAccess.getInstance().getDao());
                    // Saves the server's match, with the copied badge, site and location fields,
                    // into the local TeamMatch table. An existing row with the same key is
                    // replaced.
                    dao.insertOrReplace(match);

                    TeamMatchHelper.addHistoryTeam(match.getHomeId());

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("data", match);
                    // The game id must be set before updateAppoint runs, so the APPOINT_CREATED
                    // event carries it on the local appointment.
                    appoint.setGameId(match.getId());
                    AppEventHub.getInstance().dispatch(new Event(PBEvent.ACTIVITY_CREATED, bundle));
                }

                // Runs after the match request succeeds, whether or not a match object came back.
                updateAppoint(appoint);
            }

            @Override
            public void onFail(Throwable err) {
                if (err != null) {
                    err.printStackTrace();
                }
                hideLoading();
                showError(err);
            }
        });
    }

    /**
     * Sets the appointment to status 4 on the server, sending its id and tag. On success it
     * reports back and closes the screen. On failure the screen stays open.
     */
    protected void updateAppoint(final Appointment appoint) {

        showLoading();

        UpdateAppointParam param = new UpdateAppointParam();
        param.setId(appoint.getId());
        param.setStatus(4);
        param.setTag(appoint.getTag());

        PBHttpGate.getInstance().updateAppoint(param, new ICallback<Appointment>() {
            @Override
            public void onSuccess(Appointment updated) {
                hideLoading();

                Intent data = new Intent();
                // The activity result carries the server's returned appointment. The event below
                // carries the locally changed one.
                data.putExtra("data", (Parcelable) updated);
                setResult(RESULT_OK, data);

                Bundle bundle = new Bundle();

                // This is the in-place updated appointment, including away-team fields and gameId
                // when a match was returned.
                bundle.putParcelable("data", appoint);
                AppEventHub.getInstance().dispatch(new Event(PBEvent.APPOINT_CREATED, bundle));

                // Closing here ends the acceptance flow. The list is not reloaded.
                finish();
            }

            @Override
            public void onFail(Throwable err) {
                if (err != null) {
                    err.printStackTrace();
                }
                showError(err);
                hideLoading();
            }
        });
    }

    /**
     * Opens a full-width sheet anchored to the bottom of the window. DetailView opens the
     * applicant team's page by its home id, and ContactView opens the contact sheet. Any click
     * dismisses this sheet.
     */
    protected void showActionDialog(final OperateRecord operation) {

        CommonDialog dialog = new CommonDialog(this, R.style.Dialog);
        dialog.setContentView(R.layout.dialog_team_appoint_apply_action);

        Window window = dialog.getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        dialog.setOnClickListener(new CommonDialog.OnClickListener() {

            @Override
            public void onDialogClick(View v, Dialog dialog) {
                switch (v.getId()) {
                    case R.id.DetailView: {
                        PBNavigator.getInstance().goTeamDetail(TeamAppointApplyListActivity.this, operation.getHomeId());
                    }
                    break;
                    case R.id.ContactView:
                        showContactDialog(operation);
                        break;
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Builds the contact sheet for one applicant. Each contact button is hidden when its value is
     * empty; otherwise the value is stored in the button's tag, and the click handler reads it
     * back.
     */
    protected void showContactDialog(OperateRecord operation) {
        CommonDialog dialog = new CommonDialog(this, R.style.Dialog);
        dialog.setContentView(R.layout.dialog_appoint_contact);

        Window window = dialog.getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        View contentView = dialog.getContentView();

        TextView targetView = (TextView) contentView.findViewById(R.id.TargetView);
        TextView dialToView = (TextView) contentView.findViewById(R.id.DialToBTN);
        TextView wChartView = (TextView) contentView.findViewById(R.id.WChatBTN);
        TextView qqView = (TextView) contentView.findViewById(R.id.QQBTN);
        TextView talkToView = (TextView) contentView.findViewById(R.id.TalkToBTN);

        String phone = operation.getPhone();
        String wchat = operation.getWeiXin();
        String qq = operation.getQQ();
        String userId = operation.getContactId();

        // For example, an empty phone with a non-empty QQ hides the dial button and leaves the QQ
        // button with its tag set. Hidden buttons cannot be clicked, so the handler never reads a
        // missing tag.
        if (TextUtils.isEmpty(phone)) {
            dialToView.setVisibility(View.GONE);
        } else {
            dialToView.setTag(phone);
        }

        if (TextUtils.isEmpty(wchat)) {
            wChartView.setVisibility(View.GONE);
        } else {
            wChartView.setTag(wchat);
        }

        if (TextUtils.isEmpty(qq)) {
            qqView.setVisibility(View.GONE);
        } else {
            qqView.setTag(qq);
        }

        if (TextUtils.isEmpty(userId)) {
            talkToView.setVisibility(View.GONE);
        } else {
            talkToView.setTag(userId);
        }

        // Dialling and chat open other screens, while WeChat and QQ only copy the id with a
        // prompt. Every click closes the sheet.
        dialog.setOnClickListener(new CommonDialog.OnClickListener() {
            @Override
            public void onDialogClick(View v, Dialog dialog) {
                switch (v.getId()) {
                    case R.id.DialToBTN:
                        EnvUtils.dialTo(TeamAppointApplyListActivity.this, (String) v.getTag());
                        break;
                    case R.id.WChatBTN:
                        copyToClipboard((String) v.getTag(), "复制成功，请到微信中搜索添加");
                        break;
                    case R.id.QQBTN:
                        copyToClipboard((String) v.getTag(), "复制成功，请到QQ中搜索添加");
                        break;
                    case R.id.TalkToBTN:
                        SocialNavigator.getInstance().goChat(TeamAppointApplyListActivity.this, (String) v.getTag());
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Puts the plain text on the system clipboard through ClipboardManager.setText, then shows the
     * given prompt as a toast.
     */
    protected void copyToClipboard(String copyString, String prompt) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(copyString);

        showToast(prompt);
    }
}
