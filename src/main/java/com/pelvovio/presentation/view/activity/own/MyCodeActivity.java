/*
 * Shows a QR code screen, either for the signed-in user or for a team passed in as a parcelable
 * extra. onCreate decides the mode from that extra, then sets up the views and the current user
 * and fills in name, region and image. In user mode it also fills in gender and age. The code
 * bitmap is built inside a scheduled runnable and handed to the image view through
 * ThreadExecutor's executeOnUI. The static startActivity helpers are the entry points that put the
 * optional team into the intent.
 */
package com.pelvovio.presentation.view.activity.own;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortera.transo.ThreadExecutor;
import com.dortera.transo.TransoContext;
import com.pelvovio.R;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.utils.QRCodeUtil;
import com.torletor.SocialContext;
import com.torletor.data.bean.user.User;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.view.widget.CircleImageView;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.DataUtils;
import com.torletor.utils.FileUtil;
import com.torletor.utils.glide.GlideUtil;
import com.widget.RoundCornerImageView;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class MyCodeActivity extends ActionBarActivity {
    private TextView mAge;
    private ImageView mCode;
    private RoundCornerImageView mBadge;
    private ImageView mGenderIv;
    private CircleImageView mHead;
    private TextView mName;
    private TextView mRegion;
    private TextView mScanHint;
    private LinearLayout mSexColorLL;
    // 利用常量标记男女
    private final byte BIT_MAN = 0x01;
    private final byte BIT_WOMAN = 0x00;
    private User mUser;
    /**
     * Set in onCreate before initView and inflateInfo, both of which branch on it.
     */
    private boolean isTeamCode;
    private Team mTeamInfo;

    private static final String TEAM_INFO = "team_info";

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        showLeftImage();
        setTitleText(getString(R.string.my_code_title));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_code);
        // A missing extra, as when startActivity(context) passes a null team, leaves mTeamInfo
        // null, and the user's own code is shown.
        mTeamInfo = getIntent().getParcelableExtra(TEAM_INFO);
        if (mTeamInfo != null) {
            setTitleText(getString(R.string.team_code_title));
            isTeamCode = true;
        }
        // The order matters: initView reads isTeamCode to choose between badge and head, and
        // initData must load mUser before inflateInfo reads it.
        initView();
        initViewModel();
        initData();
        inflateInfo();
    }

    @Override
    protected void initViewModel() {

    }

    private void initData() {
        mUser = SocialContext.getInstance().getCurrentUser();
    }

    private void inflateInfo() {
        if (!isTeamCode) {
            showUserInfo();
        } else {
            showTeamInfo();
        }
    }

    private void initView() {
        mHead = (CircleImageView) findViewById(R.id.my_code_head);
        mName = (TextView) findViewById(R.id.user_name);
        mRegion = (TextView) findViewById(R.id.user_city);
        mSexColorLL = (LinearLayout) findViewById(R.id.sex_color_iv);
        mGenderIv = (ImageView) findViewById(R.id.iv_gender);
        mAge = (TextView) findViewById(R.id.age);
        mCode = (ImageView) findViewById(R.id.code_pic);
        mBadge = (RoundCornerImageView) findViewById(R.id.team_badge);

        mScanHint = (TextView) findViewById(R.id.scan_hint);

        // Team mode shows the badge instead of the round head, hides the gender and age block, and
        // replaces the scan hint text.
        if (isTeamCode) {
            mBadge.setVisibility(View.VISIBLE);
            mHead.setVisibility(View.GONE);
            mSexColorLL.setVisibility(View.GONE);
            mScanHint.setText(getString(R.string.team_hint));
        } else {
            mHead.setVisibility(View.VISIBLE);
            mBadge.setVisibility(View.GONE);
        }
    }

    private void showTeamInfo() {
        GlideUtil.displayAvatar(mTeamInfo.getBadge(), mBadge);
        mName.setText("" + mTeamInfo.getName());
        if (!TextUtils.isEmpty(mTeamInfo.getHome())) {
            mRegion.setText(mTeamInfo.getHome());
        }
        // The code encodes a URI built from the team detail path and the team id, and the badge
        // image is also passed in to be drawn into the code.
        final String codeContent = DataUtils.createCommonPublicUri("/team/detail",mTeamInfo.getId());
        // The bitmap is built in a runnable given to the scheduler with zero delay, and the
        // finished image reaches the view through showCodeImage, so the text fields are filled
        // without waiting for it.
        TransoContext.getInstance().getScheduler().scheduleOnce(new Runnable() {
            @Override
            public void run() {
                Bitmap bir = createCodeImage(codeContent, mTeamInfo.getBadge());
                showCodeImage(bir);
            }
        }, 0L);
    }

    private void showUserInfo() {
        // With no current user, nothing is filled in and no code is generated.
        if (mUser != null) {
            final String codeContent = DataUtils.createCommonPublicUri("/user/detail",mUser.getId());
            TransoContext.getInstance().getScheduler().scheduleOnce(new Runnable() {
                @Override
                public void run() {
                    Bitmap bir = createCodeImage(codeContent, mUser.getAvatar());
                    showCodeImage(bir);
                }
            }, 0L);
            GlideUtil.displayAvatar(mUser.getAvatar(), mHead);
            mName.setText("" + mUser.getNickName());
            if (!TextUtils.isEmpty(mUser.getHometown())) {
                mRegion.setText(mUser.getHometown());
            }
            showGender();
        }
    }

    /**
     * Shows a bitmap read from the cached code picture path instead of generating one; the view
     * update is posted through executeOnUI.
     */
    public void showCodeImage(){
        final Bitmap birCode = FileUtil.getCacheBitmap(FileUtil.CODE_PICTURE_PATH);
        ThreadExecutor.getInstance().executeOnUI(new Runnable() {
            @Override
            public void run() {
                mCode.setImageBitmap(birCode);
            }
        });
    }

    /**
     * Used by both generation runnables; the setImageBitmap call is posted through executeOnUI
     * rather than run directly in the calling runnable.
     */
    private void showCodeImage(final Bitmap bim){
        ThreadExecutor.getInstance().executeOnUI(new Runnable() {
            @Override
            public void run() {
                mCode.setImageBitmap(bim);
            }
        });
    }

    private void showGender() {
        // Sex values other than the male and female constants leave the default background and
        // icon unchanged.
        if (BIT_MAN == mUser.getSex()) {
            mSexColorLL.setBackgroundResource(R.drawable.bg_ll_male);
            mGenderIv.setBackgroundResource(R.drawable.ic_gender_male);
        } else if (mUser.getSex() == BIT_WOMAN) {
            mSexColorLL.setBackgroundResource(R.drawable.bg_ll_female);
            mGenderIv.setImageResource(R.drawable.ic_gender_female);
        }
        if (!TextUtils.isEmpty(mUser.getBirthday())) {
            // Only years are counted: the text before the first hyphen is taken as the birth year
            // and subtracted from the current year, so month and day are not compared. A first
            // part that is not a number makes Integer.valueOf throw NumberFormatException.
            String[] time = mUser.getBirthday().split("-");
            int age = getYear() - Integer.valueOf(time[0]);
            mAge.setText("" + age);
        } else {
            // An empty or missing birthday shows an age of 0.
            mAge.setText("0");
        }
    }

    private Bitmap createCodeImage(String codeContent, String headImagePath) {
        // The avatar or badge is fetched as a bitmap and passed to the QR helper with the content.
        // Width and height both come from the same dimension, truncated from float pixels to int,
        // so the code is square.
        Bitmap headBitmap = GlideUtil.getGlideBitmap(headImagePath);
        Bitmap code = QRCodeUtil.createQRImage2(
                codeContent,
                (int) getResources().getDimension(R.dimen.my_code_iv_wid),
                (int) getResources().getDimension(R.dimen.my_code_iv_wid),
                headBitmap);
        return code;
    }

    public static void startActivity(Context context) {
        startActivity(context, null);
    }

    /**
     * The team, or null, is stored under TEAM_INFO, and onCreate reads it back to choose between
     * team and user mode.
     */
    public static void startActivity(Context context, Team team) {
        Intent intent = new Intent(context, MyCodeActivity.class);
        intent.putExtra(TEAM_INFO, team);
        context.startActivity(intent);
    }

    /**
     * Returns the current calendar year from a default GregorianCalendar; showGender uses it to
     * compute the age.
     */
    public static int getYear() {
        return new GregorianCalendar().get(Calendar.YEAR);
    }
}
