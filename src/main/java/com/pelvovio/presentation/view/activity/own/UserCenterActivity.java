/*
 * Shows a user's profile page, either the signed-in user's own page or another user's.
 * initDataContext works out the target id from the intent URI or from the current user, and it
 * redirects ids scoped to a game or team to their detail screens. Otherwise it sets isMe and asks
 * UserCenterViewModel to load data. Results arrive in onExecuteSuccess as a chain: the user info
 * step requests the social counts, and the social counts step requests the match stats. The fields
 * mUser, mUserId and isMe are shared by the click handling, the follow and blacklist actions, the
 * fan marker and the wallpaper upload, which goes to QiNiu first and then to the server. Follow
 * events from AppEventHub refresh the counts while the activity is registered, from onStart until
 * onDestroy.
 */
package com.pelvovio.presentation.view.activity.own;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.pelvovio.R;
import com.pelvovio.data.bean.others.MatchSummary;
import com.pelvovio.data.misc.ConditionsChecker;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.utils.PBSPHelper;
import com.pelvovio.presentation.view.activity.team.TeamListActivity;
import com.pelvovio.presentation.view.widget.DialogGetPic;
import com.pelvovio.presentation.viewmodel.UserCenterViewModel;
import com.torletor.SocialContext;
import com.torletor.data.bean.social.SocialSummary;
import com.torletor.data.bean.user.BaseUser;
import com.torletor.data.bean.user.User;
import com.torletor.data.qiniu.QiNiuCallback;
import com.torletor.data.qiniu.QiNiuFuture;
import com.torletor.data.qiniu.QiNiuHelper;
import com.torletor.data.qiniu.QiNiuToken;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.activity.BaseActivity;
import com.torletor.presentation.view.activity.chat.ChatFansActivity;
import com.torletor.presentation.view.activity.chat.ChatFollowActivity;
import com.torletor.presentation.view.handler.GetImageHandler;
import com.torletor.presentation.view.widget.CircleImageView;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.BarUtil;
import com.torletor.utils.DataUtils;
import com.torletor.utils.DimenUtil;
import com.torletor.utils.EventUtils;
import com.torletor.utils.FileUtil;
import com.torletor.utils.GalleryFinalUtils;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.TimeUtils;
import com.torletor.utils.glide.GlideUtil;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * 个人中心界面
 * 1.未传入用户id时显示当前用户
 * 2.判断mUserId是否我，是-》查询完整个人信息
 * 3.其他人-》查询个人基本信息，判断是否为关注
 */

public class UserCenterActivity extends BaseActivity implements View.OnClickListener,
        UserCenterViewModel.UserCenterObserver,
        GetImageHandler.HandleListener, GetImageHandler.Starter, EventHandler {
    /**
     * Created lazily in initViewModel and kept when onNewIntent switches the target user. It
     * reports back through onStartExecuting, onExecuteSuccess and onExecuteFail, each keyed by a
     * TASK_ constant.
     */
    private UserCenterViewModel mViewModel;

    //被查询用户的id
    private String mUserId;
    //更多操作弹窗
    private DialogGetPic mMoreOption;

    //通用
    private ImageView wallpaper, grade, back, gender;
    /**
     * The field attention is the follow button, and its current label is treated as the follow
     * state by executeAttention.
     */
    private TextView attention, matchNum, editInfo, fansNum, attentionNum, runNum, sendMsg;
    private TextView mCircle;
    private RelativeLayout dynamicRL, teamRL;
    private LinearLayout attentionLL, fansLL, mHeiWid, sexImg, mOptionLL;
    /**
     * True only when the target id equals the current user id and checkSession also passes. It
     * decides the titles, the action row, the new-fan marker and how loaded user info is
     * propagated.
     */
    private boolean isMe;

    //二级标题
    private TextView fansTitle, attentionTitle, dynamicTitle;
    /**
     * Team row label, switched to the "his team" wording for other users' pages.
     */
    private TextView mTeamTv;

    //个人信息
    private CircleImageView headImg;
    /**
     * Filled by inflateUserInfo from mUser, with fallback texts when a value is missing.
     */
    private TextView nicName, introduction, age, hometown;
    // 回调的个人信息
    private User mUser;

    /**
     * Holds the URL built in the upload success callback until TASK_CHANGE_WALLPAPER copies it
     * onto mUser. It is applied only after the server call reports success.
     */
    private String wallpaperStr;

    @Override
    public int handle(Event evt) {

        // TYPE_BEI_FOLLOW falls through on purpose: it first shows the new-fan marker on the user's
        // own page, then refreshes the social counts like the other three. Registration for these
        // four types happens in onStart.
        switch (evt.Type) {
            case AppEvent.TYPE_BEI_FOLLOW:
                if (isMe) mCircle.setVisibility(View.VISIBLE);
            case AppEvent.TYPE_BEI_DISFOLLOW:
            case AppEvent.TYPE_FOLLOW:
            case AppEvent.TYPE_DISFOLLOW:
                // Going through getSocialSummary also reruns the match summary step, because the
                // TASK_SOCIAL_SUMMARY result chains into getMatchSummary.
                mViewModel.getSocialSummary(mUserId);
                break;
        }

        // Returns 0 for every event type, handled or not.
        return 0;
    }

    @Override
    public void handleUri(String fileUri) {
        //照片的本地Uri

    }

    /**
     * A null photo only ends the loading state. A non-null photo is handed to upLoadImage.
     */
    @Override
    public void handleBitmap(Bitmap photo) {
        if (photo!= null){
            upLoadImage(photo);
        }else {
            hideLoading();
        }
    }
    /**
     * 上传照片至七牛后将返回的url上传到服务器
     */
    public void upLoadImage(Bitmap photo) {

        // The bitmap is compressed to JPEG at quality 50 in memory, and the whole byte array is
        // uploaded in one call.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] b = baos.toByteArray();
        // The same generated name serves as the upload key and as the argument for the token, so
        // the token and the stored file refer to the same name.
        String fileName = FileUtil.getUUIDFileName();

        QiNiuFuture<String> future = QiNiuHelper.uploadFile(b, fileName,
                QiNiuToken.getToken("pelvovio", fileName), "http://img.cdn-host.example/");
        future.onSuccess(new QiNiuCallback<String>() {
            @Override
            public QiNiuFuture<String> call(QiNiuFuture<String> future) {
                //返回七牛生成的图片url
                String picUrl = future.getResult() + "?v=" + FileUtil.getUUIDFileName();
                Log.d("tl", "上传七牛成功" + future.getResult());
                // Stored before the server request so that the TASK_CHANGE_WALLPAPER branch can
                // apply the same value to mUser.
                wallpaperStr = picUrl;
                //上传到服务器（成功，将图片改为新获取到的图片）
                mViewModel.modifyWallPaper(picUrl);
                return future;
            }
        });

        future.onFailure(new QiNiuCallback<String>() {
            @Override
            public QiNiuFuture<String> call(QiNiuFuture<String> future) {
                // On upload failure the server is never contacted and mUser keeps its old
                // wallpaper; only the loading indicator and a toast change.
                hideLoading();
                Log.d("tl", "上传七牛失败" + future.getResult());
                showToast(getString(R.string.wallpaper_uploaddfailed));
                return future;
            }
        });
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    protected IViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    public void onClick(View v) {

        // Until user info has arrived, every click except back is ignored, so the cases below can
        // read mUser without a null check.
        if (mUser == null && v.getId() != R.id.back_iv) {
            Log.d("userCenter", "onClick: 用户信息为空");
            return;
        }
        switch (v.getId()) {
            case R.id.wallpaper:
                editWallpaper();
                break;
            case R.id.back_iv:
                finish();
                break;
            case R.id.userInfo_tv:
                //编辑资料/更多操作
                if (isMe) {
                    // Editing your own data needs a valid session; checkUserSession returning
                    // false stops the click here.
                    if (!ConditionsChecker.checkUserSession(this)) return;
                    //修改个人信息界面
                    EditUserDataActivity.startActivity(this);
                } else {
                    if (mUserId != null) {
                        // The blacklist state is read from the view model at click time and fixes
                        // the first option of the dialog.
                        showSelectPop(mViewModel.isBlack(mUserId));
                    }else {
                        showToast(getString(R.string.user_center_msg_null));
                    }
                }
                break;

            case R.id.head_iv:
                //查看照片
                if (mUser.getAvatar() != null) {
                    PhotoInfo photoInfo = new PhotoInfo();
                    photoInfo.setPhotoPath(mUser.getAvatar());
                    GalleryFinalUtils.openGalleryPreView(this,photoInfo);
                }
                break;
            case R.id.send_msg_action:
                //发送私信
                if (mUser != null) {
                    // Opens a chat with the viewed user, using the "user" type string.
                    SocialNavigator.getInstance().goChat(this, mUser.getId(), "user");
                }
                break;

            case R.id.follow_action:
                //关注/取消关注
                executeAttention();
                break;

            case R.id.team_rl:
                //团队列表
                TeamListActivity.startActivity(this, TeamListActivity.MY_TEAM, mUser.getId());
                break;
            case R.id.dynamic_ll:
                //动态
                SocialNavigator.getInstance().goLifeCircle(this, mUser.getId(), true);
                break;

            case R.id.attention_ll:
                //关注
                if (TextUtils.isEmpty(attentionNum.getText())) return;
                if (mUser == null) return;
                ChatFollowActivity.startActivity(this, mUser.getId());
                break;
            case R.id.fans_ll:
                //粉丝
                if (TextUtils.isEmpty(fansNum.getText())) return;
                if (mUser == null) return;

                // Opening the fan list clears the new-fan flag in preferences, hides the marker,
                // and broadcasts TYPE_KNOW_MSG so other screens clear theirs too.
                if (isMe && PBSPHelper.getInstance().getBoolean("new_fan_in_center", false)) {
                    mCircle.setVisibility(View.INVISIBLE);
                    PBSPHelper.getInstance().putCommit("new_fan_in_center", false);

                    //发送通知清除新粉丝标记
                    AppEventHub.getInstance().dispatch(new Event(AppEvent.TYPE_KNOW_MSG));
                }

                ChatFansActivity.startActivity(this, mUser.getId());
                break;
        }
    }

    @Override
    public void onExecuteSuccess(int opType, Object... result) {
        // Loading runs as a chain: the user info requests the social summary, which requests the
        // match summary, which hides the loading indicator.
        switch (opType) {
            //查询个人信息
            case TASK_USER_OWN_INFO:
                // An empty result array means the user could not be found, so the screen closes
                // after a toast.
                if (result.length <= 0) {
                    showToast("用户不存在");
                    finish();
                    return;
                }
                // result[0] is expected to be a list of User, and only its first element is used.
                List<User> mUserList = (List<User>) result[0];
                if (mUserList.size() > 0) {
                    // Replaces whatever was shown before, including the cached own user set in
                    // initViewModel.
                    mUser = mUserList.get(0);
                    if (isMe) {
                        // On the own page the fresh data goes into SocialContext under the
                        // "MeViewModel" tag, so other screens reading the current user see it.
                        SocialContext.getInstance().updateUser(mUser, "MeViewModel");
                    } else {
                        //通知其他界面（粉丝）
                        dispatchNewUserInfo();
                    }
                } else {
                    // An empty list is tolerated when a user is already on screen (the cached own
                    // user), and the page keeps showing it; with nothing to show, the screen
                    // closes.
                    if (mUser == null) {
                        showToast(getString(R.string.user_center_msg_null));
                        finish();
                        return;
                    }
                }

                // The view is filled and loading hidden before the social request starts, so the
                // page is usable while the counts load.
                inflateUserInfo();
                hideLoading();
                //查询社交数据
                mViewModel.getSocialSummary(mUserId);
                break;
            //社交数据
            case TASK_SOCIAL_SUMMARY:
                // result[0] is cast to SocialSummary; a null summary leaves the counts unchanged.
                inflateSoicalInfo((SocialSummary) result[0]);
                //查询赛事信息
                mViewModel.getMatchSummary(mUserId);

                break;
            //赛事信息
            case TASK_MATCH_SUMMARY:
                // Last step of the loading chain, which hides loading again in case a later
                // request showed it.
                inflateMatchInfo((MatchSummary) result[0]);
                hideLoading();
                break;

            //添加关注
            case TASK_FOLLOW:
                // The button is relabelled from the server result, not from the click, so a failed
                // request keeps the old label.
                showAfterAttention();
                break;
            //取消关注
            case TASK_CANCEL_FOLLOW:
                showAfterCancel();
                break;

            //修改壁纸
            case TASK_CHANGE_WALLPAPER:
                // Runs only after the server accepted the URL from the upload step, and then
                // notifies SocialContext of the changed user.
                mUser.setWallpaperUrl(wallpaperStr);
                SocialContext.getInstance().updateUser();
                break;

            case TASK_ADD_OR_REMOVE:
                // Blacklist add or remove finished; the dialog's next opening reads the state
                // again through isBlack.
                hideLoading();
                showToast(getString(R.string.operate_success));
                break;
            case TASK_TYPE_USER:
                // The current user changed: only the user's own page shows it, replaced wholesale.
                if (!isMe) {
                    break;
                }
                // result[0] is a single User here, not a list as in TASK_USER_OWN_INFO.
                mUser = (User) result[0];
                inflateUserInfo();
                hideLoading();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);

        BarUtil.initStatusBar(this);
        // From KITKAT on, the header container gets a top margin equal to the status bar height.
        // For example, a 72 px status bar gives a 72 px margin, so the header starts below the
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout ll = (RelativeLayout) findViewById(R.id.pic_pl);
            int statusBarHeight = BarUtil.getStatusBarHeight(this);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll.getLayoutParams();
            lp.topMargin = statusBarHeight;
            ll.setLayoutParams(lp);
        }
        // initView must run first, because initDataContext and inflateUserInfo set text on the
        // views it binds.
        initView();
        initDataContext(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onStart, ending follow-event refreshes once the activity
        // is destroyed.
        AppEventHub.getInstance().unregister(this);
    }

    @Override
    public void onExecuteFail(int opType, Throwable tr) {
        hideLoading();
        // Any failed task re-enables the follow button along with hiding loading.
        attention.setClickable(true);
        showError(tr);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // If the new intent carries no navigate URI with user_id, mUserId keeps its previous value
        // and the same user is reloaded.
        initDataContext(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the four follow and unfollow event types are received, and handle maps all of them
        // to a social count refresh.
        AppEventHub.getInstance().register(this, AppEvent.TYPE_BEI_FOLLOW, AppEvent.TYPE_BEI_DISFOLLOW, AppEvent.TYPE_FOLLOW,
                AppEvent.TYPE_DISFOLLOW);
    }

    @Override
    public void onStartExecuting(int opType) {
        switch (opType) {
            case TASK_USER_OWN_INFO:
                // Loading is shown only when nothing is on screen yet. On the own page mUser is
                // already filled from SocialContext, so the refresh runs silently.
                if (mUser == null) showLoading();
                break;

            default:
                super.onStartExecuting(opType);
                break;
        }
    }

    //展示赛事信息
    public void inflateMatchInfo(final MatchSummary summary) {
        // Results may be delivered off the main thread, so view updates are posted with
        // runOnUiThread; on the main thread it runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (summary != null){
                    Log.d("userCenter", "inflateMatchInfo: "+summary.toString());
                    // The concatenation with "" turns the numeric count into text.
                    matchNum.setText("" + summary.getMatchCount());//累计比赛
                    // The total range is formatted by ConvertUtil.convertKM before display.
                    runNum.setText(ConvertUtil.convertKM(summary.getTotalRange()));//累计跑动距离
                }
            }
        });
    }

    //展示社交数据
    public void inflateSoicalInfo(final SocialSummary summary) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (summary != null) {
                    Log.d("userCenter", "inflateSoicalInfo: "+summary.toString());
                    // Following count first, then follower count, each turned into text by
                    // concatenation.
                    attentionNum.setText("" + summary.getFollowing_count());//关注的人
                    fansNum.setText("" + summary.getFollower_count());//粉丝
                }
            }
        });
    }

    //根据用户信息展示个人信息
    public void inflateUserInfo() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null mUser leaves every field as it was.
                if (mUser != null) {
                    Log.d("userCenter", "inflateUserInfo: "+mUser.toString());
                    GlideUtil.displayAvatar(mUser.getAvatar(), headImg);
                    //昵称
                    if (mUser.getNickName() != null) {
                        nicName.setText(mUser.getNickName());
                    } else {
                        if (mUser.getPhone() != null) {
                            nicName.setText(mUser.getPhone());
                        } else {
                            nicName.setText(getString(R.string.edit_data_not));
                        }
                    }
                    //年龄
                    if (!TextUtils.isEmpty(mUser.getBirthday())) {
                        // The birthday's first dash-separated part is taken as the year. Age is
                        // the current year minus that year, ignoring month and day, so a year part
                        // 20 below TimeUtils.getYear() shows 20.
                        String[] datas = mUser.getBirthday().split("-");
                        int ageCount = TimeUtils.getYear() - Integer.valueOf(datas[0]);
                        showInfo(age, ageCount + "");

                    } else {
                        // With no birthday the age shows "0".
                        showInfo(age, "0");
                    }
                    //性别

                    if (BIT_MAN == mUser.getSex()) {
                        sexImg.setBackgroundResource(R.drawable.bg_ll_male);
                        gender.setImageResource(R.drawable.ic_gender_male);
                    } else if (mUser.getSex() == BIT_WOMAN) {
                        sexImg.setBackgroundResource(R.drawable.bg_ll_female);
                        gender.setImageResource(R.drawable.ic_gender_female);
                    }
                    //家乡
                    if (mUser.getHometown() != null) {
                        showInfo(hometown, mUser.getHometown());
                    } else {
                        showInfo(hometown, getResources().getString(R.string.not_hometown));
                    }
                    //简介
                    if (!TextUtils.isEmpty(mUser.getDescription())) {
                        showInfo(introduction, getResources().getString(R.string.introduction) + mUser.getDescription());
                    }
                    // Safe to call here because mUser was checked as non-null above; showOtherInfo
                    // dereferences it directly.
                    showOtherInfo();
                }
            }
        });
    }


    //初始化数据
    protected void initDataContext(Intent intent) {
        // user_id comes from the query of the navigate URI checked by DataUtils, and is read only
        // when that check returns a URI.
        Uri uri = DataUtils.checkNavigateUri(intent.getData());
        if (uri != null) mUserId = uri.getQueryParameter("user_id");

        String currentUserId = SocialContext.getInstance().getCurrentUserId();

        // No id in the intent means the page shows the current user.
        if (mUserId == null) {
            mUserId = currentUserId;
        }

        //跳转赛事或球队详情
        String scope = BaseUser.resolveScope(mUserId);
        if ("game".equals(scope)) {
            PBNavigator.getInstance().goMatchDetail(this, BaseUser.resolveScopeId(mUserId));
            finish();
            return;
        } else if ("team".equals(scope)) {
            PBNavigator.getInstance().goTeamDetail(this, BaseUser.resolveScopeId(mUserId));
            finish();
            return;
        }

        // Reset on every call, because onNewIntent can switch from the own page to another user.
        isMe = false;
        //是否为我的信息
        if (TextUtils.equals(mUserId, currentUserId)) {
            // Even with a matching id, a failed session check makes the page behave as another
            // user's page.
            isMe = SocialContext.getInstance().checkSession(this);
        }

        // Pages of other users show the "more" action, the follow and message row, the team row
        // and the "his" titles.
        if (!isMe) {
            editInfo.setText(getString(R.string.user_center_more));
            mOptionLL.setVisibility(View.VISIBLE);
            teamRL.setVisibility(View.VISIBLE);
            mTeamTv.setText(getString(R.string.user_center_his_team));
            dynamicTitle.setText(getString(R.string.user_center_his_dynamic));
            attentionTitle.setText(getString(R.string.user_center_his_attention));
            fansTitle.setText(getString(R.string.user_center_his_fans));
        } else {
            // The new-fan marker is restored from preferences only on the own page.
            if (PBSPHelper.getInstance().getBoolean("new_fan_in_center", false)) {
                mCircle.setVisibility(View.VISIBLE);
            }
        }
        wallpaper.setClickable(false);
        // Must run after isMe is set, because initViewModel uses it to choose between cached data
        // and plain loading.
        initViewModel();
    }

    //初始化数据ViewModel
    @Override
    protected void initViewModel() {
        // Kept across onNewIntent calls, so the same view model serves the new target.
        if (mViewModel == null) {
            mViewModel = new UserCenterViewModel(this);
        }
        //如果是我，获取当前用户的信息
        if (isMe) {
            // Shows the cached current user at once; refreshUser then replaces it with fresh data.
            mUser = SocialContext.getInstance().getCurrentUser();
            inflateUserInfo();
        }
        if (mUserId != null && !TextUtils.isEmpty(mUserId)) {
            // Starts the TASK_USER_OWN_INFO chain, which leads on to the social and match steps.
            mViewModel.refreshUser(mUserId);
            // The follow label is set from the view model's answer right away, before any server
            // result.
            showIsAttention(mViewModel.isFollow(mUserId));
        }
    }


    /**
     * Values compared with User.getSex() in inflateUserInfo.
     */
    private final byte BIT_MAN = 1;
    private final byte BIT_WOMAN = 0;

    /**
     * Binds every view and attaches this activity as the click listener to the clickable ones;
     * onClick then dispatches on the view id.
     */
    private void initView() {
        back = (ImageView) findViewById(R.id.back_iv);//返回
        editInfo = (TextView) findViewById(R.id.userInfo_tv);
        wallpaper = (ImageView) findViewById(R.id.wallpaper);//壁纸
        grade = (ImageView) findViewById(R.id.grade);//等级

        nicName = (TextView) findViewById(R.id.userName);//昵称
        headImg = (CircleImageView) findViewById(R.id.head_iv);//头像
        sexImg = (LinearLayout) findViewById(R.id.sex_iv);//性别背景图
        gender = (ImageView) findViewById(R.id.iv_gender);//性别图片
        age = (TextView) findViewById(R.id.age);//年龄
        hometown = (TextView) findViewById(R.id.address);//常住地
        introduction = (TextView) findViewById(R.id.introduction);//简介
        attentionNum = (TextView) findViewById(R.id.attentionNum);//关注数量
        fansNum = (TextView) findViewById(R.id.fanNum);//粉丝数量
        matchNum = (TextView) findViewById(R.id.matchNum);//比赛数量
        runNum = (TextView) findViewById(R.id.runsNum);//奔跑距离

        attention = (TextView) findViewById(R.id.follow_action);//关注/取消关注
        sendMsg = (TextView) findViewById(R.id.send_msg_action);//私信

        dynamicRL = (RelativeLayout) findViewById(R.id.dynamic_ll);//个人动态
        attentionLL = (LinearLayout) findViewById(R.id.attention_ll);//关注
        fansLL = (LinearLayout) findViewById(R.id.fans_ll);//粉丝

        dynamicTitle = (TextView) findViewById(R.id.dynamic_title);//二级标题
        attentionTitle = (TextView) findViewById(R.id.attention_title);
        fansTitle = (TextView) findViewById(R.id.fan_title);

        mCircle = (TextView) findViewById(R.id.msg_new_fan);
        mHeiWid = (LinearLayout) findViewById(R.id.hei_and_wid);

        teamRL = (RelativeLayout) findViewById(R.id.team_rl);
        mTeamTv = (TextView) findViewById(R.id.tv_team);

        mOptionLL = (LinearLayout) findViewById(R.id.send_follow_action_ll);

        back.setOnClickListener(this);
        editInfo.setOnClickListener(this);
        attention.setOnClickListener(this);
        sendMsg.setOnClickListener(this);

        dynamicRL.setOnClickListener(this);
        attentionLL.setOnClickListener(this);
        fansLL.setOnClickListener(this);

        headImg.setOnClickListener(this);
        teamRL.setOnClickListener(this);
    }

    //编辑壁纸
    private void editWallpaper() {

    }

    //根据是否关注此用户显示按钮文字
    private void showIsAttention(boolean isFollow) {
        // The label set here is what executeAttention later compares against, so the two string
        // resources must stay distinct.
        if (isFollow) {
            //已关注
            attention.setText(getString(R.string.user_center_cancel_attention));
        } else {
            attention.setText(getString(R.string.user_center_attention));
        }
    }

    private void addShowText(String text) {
        // Each item takes a quarter of the screen width; on a 1080 px wide screen that is 270 px,
        // so four items fill one row.
        int width = (int) (DimenUtil.getScreenWidth(this) / 4f); //屏幕宽度的四分之一
        TextView tv = new TextView(this);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);

        tv.setTextSize(12);
        tv.setTextColor(getResources().getColor(R.color.text_gray_fg));
        tv.setText(text);
        tv.setLayoutParams(lp);
        tv.setGravity(Gravity.CENTER);
        mHeiWid.addView(tv);
    }

    /**
     * 添加或取消关注
     */
    private void executeAttention() {

        // Following needs a valid session, and without one no loading indicator appears.
        if (!ConditionsChecker.checkUserSession(this)) return;

        showLoading();
        // The action is chosen by the button's current label: the follow label sends follow and
        // the cancel label sends cancelFollow. A request goes out only when mUserId is non-empty.
        if (TextUtils.equals(attention.getText(), getString(R.string.user_center_attention))) {
            if (!TextUtils.isEmpty(mUserId))
                mViewModel.follow(mUserId);
        } else if (TextUtils.equals(attention.getText(), getString(R.string.user_center_cancel_attention))) {
            if (!TextUtils.isEmpty(mUserId))
                mViewModel.cancelFollow(mUserId);
        }
    }

    //添加关注后UI变化
    private void showAfterAttention() {
        // Called from the TASK_FOLLOW result, and also re-enables the button that onExecuteFail
        // would otherwise re-enable.
        hideLoading();
        attention.setText(getString(R.string.user_center_cancel_attention));
        attention.setClickable(true);
    }

    //取消关注后UI变化
    private void showAfterCancel() {
        // Mirror of showAfterAttention for TASK_CANCEL_FOLLOW: sets the label back to "follow".
        hideLoading();
        attention.setText(getString(R.string.user_center_attention));
        attention.setClickable(true);
    }

    //展示UI
    private void showInfo(TextView tv, String msg) {
        tv.setText(msg);
    }

    public void showSelectPop(final boolean isBlack) {
        // One dialog is created and reused. Its callback is replaced on every call, so it always
        // uses the isBlack passed in this time.
        if (mMoreOption == null) {
            mMoreOption = new DialogGetPic(UserCenterActivity.this);
        }
        mMoreOption.setClickCallBack(new DialogGetPic.ClickCallBack() {
            @Override
            public void optionOne() {
                //加入/移除黑名单
                if (!isBlack) {
                    // ADD (1) when the user is not blacklisted and REMOVE (0) when they are; the
                    // result arrives as TASK_ADD_OR_REMOVE.
                    mViewModel.addOrRemoveBlactlist(mUserId, ADD);
                } else {
                    mViewModel.addOrRemoveBlactlist(mUserId, REMOVE);
                }

            }

            @Override
            public void optionTwo() {
                // The second option only shows a success toast and sends no request.
                showToast(getString(R.string.reflect_success));
            }
        });
        // The option texts and color are set after the dialog is shown, with the first option
        // reading add or remove to match isBlack.
        mMoreOption.showDialog();

        if (!isBlack) {
            mMoreOption.setoptionOneText(getResources().getString(R.string.pop_getpic_add));
        } else {
            mMoreOption.setoptionOneText(getResources().getString(R.string.pop_getpic_remove));
        }
        mMoreOption.setoptionOneTextColor(getResources().getColor(R.color.main_orange_bg));
        mMoreOption.setoptioTwoText(getResources().getString(R.string.pop_getpic_cancel));
    }

    /**
     * Operation codes passed to addOrRemoveBlactlist.
     */
    private final int ADD = 1;
    private final int REMOVE = 0;

    //发送通知获取最新的个人信息（粉丝用）
    private void dispatchNewUserInfo() {

        // Broadcasts another user's refreshed info through EventUtils with the "MeViewModel" tag;
        // with no user loaded nothing is sent.
        if (mUser != null) {
            Bundle bundle = new Bundle();
            bundle.putString("tag", "MeViewModel");
            EventUtils.dispatchUserInfoChange(mUser, bundle);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes the activity, the same as the back icon.
        finish();
    }

    public void showOtherInfo() {

        // Cleared first so that each inflateUserInfo call rebuilds the row instead of appending
        // duplicates.
        mHeiWid.removeAllViews();

        if (!TextUtils.isEmpty(mUser.getHeight())) {
            // The unit is added only when it is missing: "180" becomes "180cm", and "180cm" stays
            // as it is.
            if (mUser.getHeight().contains("cm")) {
                addShowText(mUser.getHeight());
            } else {
                addShowText(mUser.getHeight() + "cm");
            }

        }
        if (!TextUtils.isEmpty(mUser.getWeight())) {

            // Same rule for weight: "70" becomes "70kg".
            if (mUser.getWeight().contains("kg")) {
                addShowText(mUser.getWeight());
            } else {
                addShowText(mUser.getWeight() + "kg");
            }
        }
        if (!TextUtils.isEmpty(mUser.getJerseyNo())) {
            // The jersey number gets the shirt-number suffix string.
            addShowText(mUser.getJerseyNo() + getString(R.string.edit_data_shirtNum_suffix));
        }
        if (!TextUtils.isEmpty(mUser.getPosition())) {
            // A comma-separated position list is shown with slashes, so "A,B" becomes "A/B".
            addShowText(mUser.getPosition().replaceAll(",", "/"));
        }

    }

}
