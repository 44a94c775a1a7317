/*
 * Shows one recruiting post (an Appointment passed in the launching Intent under "data") as a
 * detail screen, with a header holding team info, a photo gallery, like avatars and a comment
 * preview. onCreate finishes at once when no Appointment arrives, because every later step reads
 * mAppoint; otherwise it asks WantedDetailModel for fresh data. The model reports back through
 * onExecuteSuccess and onExecuteFail. A loaded Appointment flows into updateInfo, which requests
 * the comment summary the first time; the summary then drives updateCommentSummary, updateLikes
 * and updateComments. Pull-to-refresh, liking and returning from the comment screen all request
 * the summary again.
 */
package com.pelvovio.presentation.view.activity.appoint;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.Space;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.appoint.Appointment;
import com.pelvovio.data.bean.operate.AddOperateParam;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.misc.ConditionsChecker;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.PosterAdapter;
import com.pelvovio.presentation.view.widget.HorizontalRecyclerView;
import com.pelvovio.presentation.viewmodel.appoint.WantedDetailModel;
import com.pelvovio.presentation.viewmodel.appoint.WantedDetailObserver;
import com.torletor.SocialContext;
import com.torletor.data.bean.social.comment.AddCommentParam;
import com.torletor.data.bean.social.comment.Comment;
import com.torletor.data.bean.social.comment.CommentSummary;
import com.torletor.data.bean.social.comment.CommentSummaryResp;
import com.torletor.data.bean.social.comment.DeleteCommentParam;
import com.torletor.data.bean.social.comment.GetCommentSummaryParam;
import com.torletor.data.bean.user.User;
import com.torletor.data.db.entity.CommentLike;
import com.torletor.data.db.helper.CommentLikeHelper;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.view.adapter.CommentAdapter;
import com.torletor.presentation.view.adapter.EmptyAdapter;
import com.torletor.presentation.view.widget.CircleImageView;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.DataUtils;
import com.torletor.utils.DimenUtil;
import com.torletor.utils.EnvUtils;
import com.torletor.utils.GalleryFinalUtils;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.TimeUtils;
import com.torletor.utils.UserCenter;
import com.torletor.utils.glide.GlideUtil;
import com.widget.OrderLinerLayout;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

import java.util.ArrayList;

/**
 * 求球员详情
 */
public class WantPlayerDetailActivity extends ActionBarActivityBase implements ItemClickListener, WantedDetailObserver, XListView.IXListViewListener {

    /**
     * Request code used when opening the comment screen, so that onActivityResult knows to reload
     * the comment summary on return.
     */
    private static final int REQUEST_COMMENT = 100;

    /**
     * Set from the Intent, then replaced by the server copy once TASK_GET_APPOINT succeeds; the
     * page reads its id for every like, comment and apply request.
     */
    private Appointment mAppoint;

    private XListView mListView;

    private View mHeaderView;

    private HorizontalRecyclerView mGalleryView;

    private PosterAdapter mPosterAdapter;

    /**
     * Shows the comment preview in the header; it also caches User objects, which updateLikes
     * reuses for avatars.
     */
    private CommentAdapter mCommentAdapter = new CommentAdapter().setShowMore(true);
    /**
     * Singleton holding local like records, looked up by scope "transfer" and the appointment id
     * to decide whether the current user has already liked.
     */
    private CommentLikeHelper mLikeHelper = CommentLikeHelper.getInstance();
    /**
     * Its activated state marks whether the current user has liked the post; checkLike flips it
     * before the server answers.
     */
    private View mLikeView;
    private TextView mApplyView;

    private WantedDetailModel mModel = null;

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wanted_appoint_detail);
        // When the extra is missing, the activity closes, since the handlers below dereference
        // mAppoint without checking it.
        mAppoint = getIntent().getParcelableExtra("data");
        if (mAppoint == null) {
            finish();
            return;
        }
        mActionBar.setTheme(1);
        mActionBar.setTitle(R.string.Title_WantPlayerDetail);

        mListView = (XListView) findViewById(R.id.ListView);
        mListView.setPullLoadEnableStrictly(false);
        mListView.setXListViewListener(this);
        mListView.setPullRefreshEnable(true);
        // The list itself has no rows; all content lives in the header view that initHeader adds.
        mListView.setAdapter(EmptyAdapter.getInstance());

        mLikeView = findViewById(R.id.LikeView);
        mApplyView = (TextView) findViewById(R.id.ApplyBTN);


        // The creator of the post cannot apply to it, so the apply button is hidden for them.
        if (TextUtils.equals(SocialContext.getInstance().getCurrentUserId(), mAppoint.getCreatorId())) {
            showView(R.id.ApplyBTN, false);
        }
        // Must run after mListView is found, because the header is attached to it.
        initHeader();

        // The model must exist before getAppoint, which calls straight into it.
        mModel = new WantedDetailModel(this);
        this.getAppoint(mAppoint.getId());
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Asks the model for likes and comments in scope "transfer" for this appointment; the answer
     * comes back as TASK_GET_COMMENT_SUMMARY.
     */
    private void getCommentSummary() {

        GetCommentSummaryParam param = new GetCommentSummaryParam();
        param.setScope("transfer");
        param.setScopeId(String.valueOf(mAppoint.getId()));
        param.setRetrieve(3);
        mModel.getCommentSummary(param);
    }

    /**
     * Copies the text to the system clipboard and shows a toast telling the user where to paste
     * it.
     */
    protected void copyToClipboard(String text, String toast) {
        ClipboardManager m = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        m.setText(text);
        showToast(toast);
    }

    /**
     * Builds a bottom sheet with up to four contact channels: phone, WeChat, QQ and in-app chat. A
     * button is hidden when its value is empty. Otherwise the value is stored in the button's tag,
     * so the single click listener can read it without capturing locals.
     */
    protected void showContactDialog() {

        CommonDialog dialog = new CommonDialog(this, R.style.Dialog);
        dialog.setContentView(R.layout.dialog_appoint_contact);
        Window window = dialog.getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        // Full-width bottom sheet, height wrapped to content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = dialog.getContentView();
        TextView targetView = (TextView) view.findViewById(R.id.TargetView);

        TextView dial = (TextView) view.findViewById(R.id.DialToBTN);
        TextView wChat = (TextView) view.findViewById(R.id.WChatBTN);
        TextView qq = (TextView) view.findViewById(R.id.QQBTN);
        TextView talkTo = (TextView) view.findViewById(R.id.TalkToBTN);

        Appointment appoint = mAppoint;
        String tel = appoint.getPhone();
        String wX = appoint.getWeiXin();
        String qqStr = appoint.getQQ();
        // Team id is derived from the home id and the reference id through
        // ConvertUtil.getCheckedString; the same rule picks the team for the badge click in
        // onClick.
        String teamId = ConvertUtil.getCheckedString(appoint.getHomeId(), appoint.getReferenceId());

        if (TextUtils.isEmpty(tel)) {
            dial.setVisibility(View.GONE);
        } else {
            dial.setTag(tel);
        }

        if (TextUtils.isEmpty(wX)) {
            wChat.setVisibility(View.GONE);
        } else {
            wChat.setTag(wX);
        }

        if (TextUtils.isEmpty(qqStr)) {
            qq.setVisibility(View.GONE);
        } else {
            qq.setTag(qqStr);
        }

        if (TextUtils.isEmpty(teamId)) {
            talkTo.setVisibility(View.GONE);
        } else {
            // Chat needs the group id built from the team id, not the raw team id.
            talkTo.setTag(Team.createGroupId(teamId));
        }

        dialog.setOnClickListener(new CommonDialog.OnClickListener() {
            @Override
            public void onDialogClick(View view, Dialog dialog) {
                switch (view.getId()) {
                    case R.id.DialToBTN:
                        EnvUtils.dialTo(WantPlayerDetailActivity.this, (String) view.getTag());
                        break;
                    case R.id.WChatBTN:
                        copyToClipboard((String) view.getTag(), "复制成功，请到微信中搜索添加");
                        break;
                    case R.id.QQBTN:
                        copyToClipboard((String) view.getTag(), "复制成功，请到QQ中搜索添加");
                        break;
                    case R.id.TalkToBTN:
                        SocialNavigator.getInstance().goChat(WantPlayerDetailActivity.this, (String) view.getTag());
                        break;
                }
                // The dialog closes after any click, whichever button was pressed.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Inflates the header, attaches it to the list, and wires the gallery and the comment preview.
     */
    private void initHeader() {

        mHeaderView = LayoutInflater.from(this).inflate(R.layout.header_want_player_detail, null);
        mListView.addHeaderView(mHeaderView);
        // Found through the activity rather than mHeaderView; this works only because the header
        // was attached to the list just above.
        mGalleryView = (HorizontalRecyclerView) findViewById(R.id.GalleryView);
        mPosterAdapter = new PosterAdapter();
        mPosterAdapter.setItemClickListener(this);
        mGalleryView.setAdapter(mPosterAdapter);
        ListView commentListView = (ListView) findViewById(R.id.CommentListView);
        commentListView.setAdapter(mCommentAdapter);
        // Clicking any comment row opens the full comment screen (the boolean is false here; the
        // comment button passes true) with REQUEST_COMMENT, so the preview reloads on return.
        mCommentAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void handleItemClick(View convertView, int position, int flag) {
                PBNavigator.getInstance().goCommonComment(WantPlayerDetailActivity.this, "transfer", String.valueOf(mAppoint.getId()), null, false, REQUEST_COMMENT);
            }
        });
        //基本事件
        findViewById(R.id.ContactView).setOnClickListener(this);
        // The activity's onClick handles these views by id.
        findViewById(R.id.MoreBTN).setOnClickListener(this);
        findViewById(R.id.BadgeView).setOnClickListener(this);
    }

    @Override
    public void onRefresh() {

        // A refresh reloads only likes and comments, not the appointment itself.
        getCommentSummary();
    }

    @Override
    public void handleItemClick(View convertView, int position, int flag) {
        // Serves only the poster gallery; it opens a full-screen preview of every poster, starting
        // at the tapped position.
        GalleryFinalUtils.openGalleryPreview(this, (ArrayList) mPosterAdapter.getItems(), position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than cancel counts as a possible change, so the summary is fetched
        // again.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case REQUEST_COMMENT:
                    getCommentSummary();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ApplyBTN:
                apply();
                break;
            case R.id.Item_Like:
                checkLike();
                break;
            case R.id.Item_Comment:
                PBNavigator.getInstance().goCommonComment(this, "transfer", String.valueOf(mAppoint.getId()), null, true, REQUEST_COMMENT);
                break;
            case R.id.ContactView:
                showContactDialog();
                break;
            case R.id.MoreBTN:
                PBNavigator.getInstance().goCommonLikeList(this, "transfer", String.valueOf(mAppoint.getId()));
                break;
            case R.id.BadgeView:
                String teamId = ConvertUtil.getCheckedString(mAppoint.getHomeId(), mAppoint.getReferenceId());

                // Tapping the badge does nothing when no team id can be derived.
                if (!TextUtils.isEmpty(teamId)) {
                    PBNavigator.getInstance().goTeamDetail(this, teamId);
                }
                break;
            default:
                super.onClick(v);
        }


    }

    /**
     * Toggles the current user's like. It needs a valid session and returns without a change
     * otherwise. The heart state is flipped at once, ahead of the server, and the summary is then
     * requested so that counts and avatars follow.
     */
    protected void checkLike() {

        if (!ConditionsChecker.checkUserSession(this)) {
            return;
        }

        // A non-null record means the user already liked, so this tap removes the like.
        CommentLike me = mLikeHelper.getLikeRecord("transfer", String.valueOf(mAppoint.getId()));

        if (me != null) {
            mLikeView.setActivated(false);
            DeleteCommentParam param = new DeleteCommentParam();
            param.setId(me.getId());
            param.setType(1);
            mModel.deleteCommentLike(me);
        } else {
            mLikeView.setActivated(true);
            AddCommentParam param = new AddCommentParam();
            param.setCommenterId(SocialContext.getInstance().getCurrentUserId());
            param.setScope("transfer");
            param.setScopeId(String.valueOf(mAppoint.getId()));
            // Type 1 is the same key that updateCommentSummary reads as the like summary; comments
            // use 0.
            param.setType(1);
            mModel.addComment(param);
        }
        getCommentSummary();
    }

    /**
     * Sends a join request to the home admin in scope "team" for this appointment. It needs a
     * valid session. On success the button is relabelled and made unclickable.
     */
    protected void apply() {

        if (!ConditionsChecker.checkUserSession(this)) {
            return;
        }
        AddOperateParam param = new AddOperateParam();
        param.setTargetId(mAppoint.getHomeAdmin());
        param.setType("apply");
        param.setScope("team");
        param.setScopeId(String.valueOf(mAppoint.getId()));
        mModel.apply(param);
    }

    public void getAppoint(long id) {
        mModel.getAppoint(id);
    }

    @Override
    public void onStartExecuting(int what) {

        // Adding and deleting comments start without the loading indicator and without the base
        // class handling.
        switch (what) {
            case TASK_ADD_COMMENT:
            case TASK_DELETE_COMMENT:
                break;
            default:
                super.onStartExecuting(what);
                showLoading();
                break;
        }

    }

    @Override
    public void onExecuteSuccess(int what, Object... results) {
        // Each success branch hides loading itself, because onStartExecuting showed it for every
        // task except add and delete comment.
        Appointment tempAppoint = null;
        switch (what) {
            case TASK_GET_APPOINT:
                if (results.length > 0) {
                    tempAppoint = (Appointment) results[0];
                } else {
                    // With no result, the appointment already held is redrawn, so the screen still
                    // fills.
                    tempAppoint = mAppoint;
                }
                if (tempAppoint != null) {
                    mAppoint = tempAppoint;
                    final Appointment finalAppoint = tempAppoint;
                    // View updates are posted to the UI thread, whichever thread delivered the
                    // callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateInfo(finalAppoint);
                        }
                    });
                }
                hideLoading();
                break;
            case TASK_GET_COMMENT_SUMMARY:
                hideLoading();
                if (results.length > 0) {
                    updateCommentSummary((CommentSummaryResp) results[0]);
                }
                // Ends the pull-to-refresh animation whether or not a summary arrived.
                stopListView();
                break;
            case TASK_APPLY:
                hideLoading();
                showToast("已申请加入");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mApplyView.setText("已申请");
                        mApplyView.setClickable(false);
                    }
                });
                break;
            default:
                super.onExecuteSuccess(what, results);
                break;
        }
    }

    /**
     * Each failure branch recovers on its own terms. A summary failure only stops the refresh
     * animation, and an apply failure shows a toast. An appointment failure shows the error and
     * still renders the copy from the Intent.
     */
    @Override
    public void onExecuteFail(int what, Throwable e) {
        switch (what) {
            case TASK_GET_COMMENT_SUMMARY:
                stopListView();
                break;
            case TASK_APPLY:
                showToast("申请加入出错，请稍后重试");
                break;
            case TASK_GET_APPOINT:
                if (e != null) {
                    e.printStackTrace();
                }
                showError(e);
                if (mAppoint != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateInfo(mAppoint);
                        }
                    });
                }
                hideLoading();
                break;
            default:
                super.onExecuteFail(what, e);
                break;
        }
        hideLoading();

    }

    @Override
    public void onUserUpdate(User user) {

        // Forwards updated user data to the comment adapter on the UI thread, so that names and
        // avatars in the preview refresh.
        if (user != null && mCommentAdapter != null) {
            final CommentAdapter adapter = mCommentAdapter;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.onUserUpdate(user);
                }
            });
        }
    }

    /**
     * Reads the like summary (key 1) and the comment summary (key 0); either may be absent, and an
     * absent one counts as zero. A null response leaves the header untouched.
     */
    protected void updateCommentSummary(CommentSummaryResp resp) {

        if (resp == null) {
            return;
        }

        // The heart state comes from the local like record, not from the response.
        mLikeView.setActivated(mLikeHelper.hasLiked("transfer", String.valueOf(mAppoint.getId())));
        //点赞列表
        CommentSummary likes = resp.getSummary(1);
        //点赞数目
        TextView likeCountView = (TextView) findViewById(R.id.LikeCountView);
        int likeTotal = 0;
        //点赞结果
        if (likes != null) {
            likeTotal = likes.getTotal();
            updateLikes(likeTotal, likes.getComments());
        } else {
            updateLikes(likeTotal, null);
        }
        likeCountView.setText(String.valueOf(likeTotal));

        //评论列表
        CommentSummary comments = resp.getSummary(0);
        TextView commentCountView = (TextView) findViewById(R.id.CommentCountView);

        int commentTotal = 0;
        if (comments != null) {
            commentTotal = comments.getTotal();
            updateComments(commentTotal, comments.getComments());
        } else {
            updateComments(commentTotal, null);
        }
        commentCountView.setText(String.valueOf(commentTotal));

        // The comment action row shows only when there is at least one like or comment; for
        // example, 0 likes and 2 comments shows it.
        boolean visible = false;
        if (likeTotal > 0 || commentTotal > 0) {
            visible = true;
        }

        showView(R.id.Item_Comment, visible);
    }

    /**
     * Adjusts the displayed like count by one, clamped at zero, so 0 minus 1 stays 0. It relies on
     * LikeCountView holding the decimal text written by updateCommentSummary.
     */
    private void updateLikeCount(boolean add) {

        TextView likeCountView = (TextView) findViewById(R.id.LikeCountView);
        int count = Integer.parseInt(likeCountView.getText().toString());
        if (add) {
            count += 1;
        } else {
            count -= 1;
        }
        if (count < 0) {
            count = 0;
        }
        likeCountView.setText(String.valueOf(count));
        TextView titleView = (TextView) findViewById(R.id.LikeTitleView);
        titleView.setText(getString(R.string.LikeTitleFormat, count));
    }

    /**
     * Each avatar's tag holds the liker's user id, which the click reads to open that user's home
     * page.
     */
    protected void addLikeClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = (String) v.getTag();
                SocialNavigator.getInstance().goUserHome(WantPlayerDetailActivity.this, userId);
            }
        });
    }

    /**
     * Redraws the like avatars. The container is cleared first, so repeated calls never stack. A
     * leading 15dp Space is followed by at most three overlapping 28dp avatars.
     */
    private void updateLikes(int total, Comment[] comments) {

        int count = comments == null ? 0 : comments.length;
        OrderLinerLayout userContainer = (OrderLinerLayout) findViewById(R.id.LikeUserContainer);
        userContainer.removeAllViews();

        if (count == 0) {
            showView(R.id.Item_LikeUser, false);
            return;
        }

        showView(R.id.Item_LikeUser, true);
        TextView titleView = (TextView) findViewById(R.id.LikeTitleView);
        // The title shows the server total, which can exceed the number of avatars drawn.
        titleView.setText(getString(R.string.LikeTitleFormat, total));


        Space space = new Space(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(DimenUtil.dip2px(this, 15), ViewGroup.LayoutParams.WRAP_CONTENT);
        userContainer.addView(space, lp);
        int padding = DimenUtil.dip2px(this, 2.0F);
        int size = DimenUtil.dip2px(this, 28.0F);
        // A negative left margin makes each avatar overlap the one before it by 12dp.
        int margin = DimenUtil.dip2px(this, -12.0F);

        count = Math.min(comments.length, 3);
        for (int i = 0; i < count; i++) {

            final CircleImageView avatarView = new CircleImageView(this);
            avatarView.setPadding(padding, padding, padding, padding);
            avatarView.setImageResource(R.drawable.ic_default_avatar);
            OrderLinerLayout.LayoutParams params = new OrderLinerLayout.LayoutParams(size, size);
            params.leftMargin = margin;
            // Later avatars get a smaller order value. With three likers the orders are 3, 2, 1,
            // and OrderLinerLayout uses these for stacking.
            params.order = count - i;
            avatarView.setLayoutParams(params);
            avatarView.setBackgroundResource(R.drawable.bg_com_circle_white);
            avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Index i + 1 keeps the Space at position 0 ahead of every avatar.
            userContainer.addView(avatarView, i + 1);

            Comment comment = comments[i];
            String commenterId = comment.getCommenterId();
            User user = comment.getUser();
            avatarView.setTag(commenterId);
            addLikeClick(avatarView);

            // The avatar comes from the comment's embedded user, then from the adapter's cache,
            // then from UserCenter; a fetched user is cached for later redraws.
            if (user == null) {
                user = mCommentAdapter.getUserCache(commenterId);
            }

            if (user != null) {
                GlideUtil.displayAvatar(user.getAvatar(), avatarView);
            } else {
                UserCenter.getInstance().getUser(commenterId, false, new ICallback<User>() {
                    @Override
                    public void onFail(Throwable e) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(User user) {
                        if (user != null) {
                            mCommentAdapter.cacheUser(user);
                            GlideUtil.displayAvatar(user.getAvatar(), avatarView);
                        }
                    }
                });

            }
        }

        // More is shown only when three avatars were drawn. For example, 5 likers draw 3 and show
        // More, while 2 likers hide it.
        showView(R.id.MoreBTN, count == 3);
    }

    /**
     * Sets the title from the total, hiding it at zero, then replaces the adapter's rows with the
     * given comments; null or empty arrays leave the list empty.
     */
    protected void updateComments(int total, Comment[] comments) {

        TextView titleView = (TextView) findViewById(R.id.CommentTitleView);
        titleView.setText(getString(R.string.CommentTitleFormat, total));
        titleView.setVisibility(total > 0 ? View.VISIBLE : View.GONE);

        CommentAdapter adapter = mCommentAdapter;
        adapter.removeAll();
        if (comments != null) {
            if (comments.length > 0)
                adapter.add(comments);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Fills the header from an appointment. Badge and name come from the home fields or the team
     * fields through ConvertUtil.getCheckedString. The introduction is hidden when the remark is
     * empty.
     */
    protected void updateInfo(Appointment appoint) {
        ImageView badgeView = (ImageView) findViewById(R.id.BadgeView);
        TextView nameView = (TextView) findViewById(R.id.NameView);
        TextView timeView = (TextView) findViewById(R.id.TimeView);
        TextView locView = (TextView) findViewById(R.id.GameLocView);
        TextView introView = (TextView) findViewById(R.id.IntroductionView);
        LinearLayout tagContainer = (LinearLayout) findViewById(R.id.TagContainer);
        introView.setVisibility(TextUtils.isEmpty(appoint.getRemark()) ? View.GONE : View.VISIBLE);

        String badge = ConvertUtil.getCheckedString(appoint.getHomeBadge(), appoint.getTeamBadge());

        if (!TextUtils.isEmpty(badge)) {
            GlideUtil.displayImage(badge, badgeView);
        }

        nameView.setText(ConvertUtil.getCheckedString(appoint.getHomeName(), appoint.getTeamName()));
        timeView.setText(TimeUtils.convertTime(appoint.getStartTime()));
        locView.setText(getString(R.string.RecruitPositionFormat, ConvertUtil.convertGamePositionText(this, appoint.getPosition())));
        introView.setText(getString(R.string.TeamIntroduceFormat, ConvertUtil.getDisplayText(this, appoint.getRemark())));
        ConvertUtil.renderCharacterTags(this, tagContainer, appoint);

        String[] images = appoint.getHomePhotosArray();
        mPosterAdapter.add(DataUtils.createPhotos(images));
        mPosterAdapter.notifyDataSetChanged();
        // The gallery is hidden when the adapter holds no photos.
        mGalleryView.setVisibility(mPosterAdapter.getItemCount() <= 0 ? View.GONE : View.VISIBLE);


        //更新评论列表
        if (mCommentAdapter.getCount() <= 0) {
            getCommentSummary();
        }
    }

    /**
     * Ends both the refresh and load-more animations on the UI thread; it is called after the
     * summary task succeeds or fails.
     */
    private void stopListView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListView.stopRefresh();
                mListView.stopLoadMore();
            }
        });
    }
}
