/*
 * Privacy settings: two switches and a pair of choice rows of which only one can be marked, all
 * stored as booleans in SPHelper. initViewModel loads the switches directly and loads the two
 * choices into allIsSelection and friendIsSelection. showImage then shows or hides a check image
 * for each. Switch toggles are saved at once. A tap on a choice row updates both flags, redraws
 * both marks and saves both keys together through putToCache. The blacklist row opens
 * BlackListActivity, and the PrivacySetViewModel callbacks do nothing.
 */
package com.pelvovio.presentation.view.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kyleduo.switchbutton.SwitchButton;
import com.pelvovio.R;
import com.pelvovio.presentation.viewmodel.PrivacySetViewModel;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.SPHelper;

public class PrivacySetActivity extends ActionBarActivity implements PrivacySetViewModel.PrivacySetObserver,
        CompoundButton.OnCheckedChangeListener {

    private PrivacySetViewModel mViewModel;

    private SwitchButton phoneFindMe;
    private SwitchButton recommend;
    private ImageView allPeople;
    private ImageView myFriends;
    private RelativeLayout blackList;
    private RelativeLayout allRL;
    private RelativeLayout myFriendRL;
    /**
     * In-memory copy of the two choice flags. After any row tap exactly one is true, but both are
     * false while neither key has been stored.
     */
    private boolean allIsSelection;
    private boolean friendIsSelection;

    /**
     * Chooses the target flag by comparing ids with allPeople; any other image (here only
     * myFriends) fills friendIsSelection. A missing key reads as false.
     */
    private void getImageData(ImageView imageView, String key) {
        boolean isSelection = SPHelper.getInstance().getBoolean(key, false);
        if (imageView.getId() == allPeople.getId()) {
            allIsSelection = isSelection;
        } else {
            friendIsSelection = isSelection;
        }
    }

    private void inflateSwitch(SwitchButton switchButton, String KEY) {
        boolean isSelect = SPHelper.getInstance().getBoolean(KEY, false);
        switchButton.setCheckedImmediately(isSelect);
    }

    private void initView() {
        phoneFindMe = (SwitchButton) findViewById(R.id.find_me);
        recommend = (SwitchButton) findViewById(R.id.recommend);
        allPeople = (ImageView) findViewById(R.id.all);
        myFriends = (ImageView) findViewById(R.id.myFriends);
        blackList = (RelativeLayout) findViewById(R.id.blackList);

        allRL = (RelativeLayout) findViewById(R.id.allRL);
        myFriendRL = (RelativeLayout) findViewById(R.id.my_friends_RL);

        phoneFindMe.setOnCheckedChangeListener(this);
        recommend.setOnCheckedChangeListener(this);
        blackList.setOnClickListener(this);
        allRL.setOnClickListener(this);
        myFriendRL.setOnClickListener(this);
    }

    /**
     * INVISIBLE hides the mark but keeps its space, so rows do not shift when the choice moves.
     */
    private void judgeIfShow(ImageView image, boolean isShow) {
        if (isShow) {
            image.setVisibility(View.VISIBLE);
        } else {

            image.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Both keys are written on every choice change, so the stored pair always matches the flags.
     */
    private void putToCache() {
        SPHelper.getInstance().putCommit("all_people", allIsSelection);
        SPHelper.getInstance().putCommit("my_friends", friendIsSelection);
    }

    private void showImage() {
        judgeIfShow(allPeople, allIsSelection);
        judgeIfShow(myFriends, friendIsSelection);
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, PrivacySetActivity.class);
        context.startActivity(intent);
    }

    @Override
    public Context getViewContext() {
        return PrivacySetActivity.this;
    }

    @Override
    protected IViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        showLeftImage();
        setTitleText(getString(R.string.privacy_title));
    }

    @Override
    protected void initViewModel() {
        // Built once, but the stored values are reloaded on every call.
        if (mViewModel == null)
            mViewModel = new PrivacySetViewModel(this);
        inflateSwitch(phoneFindMe, "phone_find_me");
        inflateSwitch(recommend, "commend_friends");
        getImageData(allPeople, "all_people");
        getImageData(myFriends, "my_friends");
        // Runs after both getImageData calls so the marks match the loaded flags; with neither key
        // stored, both marks stay hidden.
        showImage();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the two switches register this listener, so the default case is the recommend
        // switch, saved under "commend_friends".
        switch (buttonView.getId()) {
            case R.id.find_me:
                SPHelper.getInstance().putCommit("phone_find_me", isChecked);
                break;
            default:
                SPHelper.getInstance().putCommit("commend_friends", isChecked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.blackList:
                BlackListActivity.startActivity(this);
                break;
            case R.id.allRL:
                // The mark moves here from the other row. all=false, friend=true gives
                // all=true, friend=false. With both false, all becomes true. When already selected,
                // nothing changes and the state is only redrawn and saved again.
                if (!allIsSelection) {
                    allIsSelection = true;
                    friendIsSelection = false;
                }
                showImage();
                putToCache();
                break;
            // Mirror of the allRL case with the roles swapped.
            case R.id.my_friends_RL:
                if (!friendIsSelection) {
                    friendIsSelection = true;
                    allIsSelection = false;
                }
                showImage();
                putToCache();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_set);
        initView();
        // initViewModel reads the views found by initView, so this order is required.
        initViewModel();
    }

    @Override
    public void onExecuteFail(int type, Throwable error) {

    }

    @Override
    public void onExecuteSuccess(int type, Object... params) {

    }

    @Override
    public void onStartExecuting(int type) {

    }

}
