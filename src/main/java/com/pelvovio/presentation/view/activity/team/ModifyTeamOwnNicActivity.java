/*
 * Edits the user's own nickname in a team and saves it through TeamViewModel before returning it.
 * onCreate reads the current nickname and the player id from the intent. Pressing save checks the
 * length and sends a ModifyTeamMemberParam; when the view model reports success, the saved text is
 * returned under KEY_TEAM_NIC with RESULT_OK.
 */
package com.pelvovio.presentation.view.activity.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.team.ModifyTeamMemberParam;
import com.pelvovio.presentation.viewmodel.team.TeamViewModel;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;

public class ModifyTeamOwnNicActivity extends ActionBarActivity implements TeamViewModel.TeamViewObserver{
    public static final String KEY_TEAM_NIC = "team_nic";
    private TeamViewModel mViewModel;
    public static final int TEAM_NIC = 200;
    /**
     * Holds the text being saved; rightTextClick sets it before the request and onExecuteSuccess
     * returns it, so the result matches what was sent.
     */
    private String content;
    private EditText nicName;
    private ImageView del;
    public static final String KEY_PLAYER_ID = "player_id";

    private String mPlayerId;

    @Override
    protected IViewModel getViewModel() {
        return mViewModel;
    }

    private void initView(){
        nicName = (EditText)findViewById(R.id.edt_nic);
        del = (ImageView)findViewById(R.id.delete);
        nicName.setText(content);
        del.setOnClickListener(this);
    }

    @Override
    protected void initViewModel() {
        if(mViewModel == null){
            // No team is passed here; the request identifies the member by player id instead.
            mViewModel = new TeamViewModel(this, null);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()) {
            case R.id.delete:
                nicName.setText("");
                break;
        }
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public void onExecuteFail(int command, Throwable failReason) {
        // A failed save only shows the error and keeps the page open for another try.
        showError(failReason);
    }

    @Override
    public void onExecuteSuccess(int command, Object... results) {
        // Any success is treated as the save finishing, since this page sends only
        // TASK_EDIT_TEAM_OWN_NIC.
        Intent intent = new Intent();
        intent.putExtra(KEY_TEAM_NIC, content);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_nic);
        Intent intent = getIntent();
        content  = intent.getStringExtra(KEY_TEAM_NIC);
        mPlayerId = intent.getStringExtra(KEY_PLAYER_ID);
        initView();
        initViewModel();
    }

    @Override
    public void onStartExecuting(int command) {

    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        setTitleText(getString(R.string.team_more_edit_team_name));
        showLeftImage();
        showRightText();
        setRightText(getResources().getString(R.string.edit_save));
    }

    @Override
    public void rightTextClick(TextView right) {
        super.rightTextClick(right);
        content = "" + nicName.getText();
        // Fewer than two characters shows a hint and sends nothing; for example "A" is refused.
        if(content.length() < 2){
            showToast(getString(R.string.edit_not_input_nic));
        } else {
            // Without a player id nothing is sent; the error is only logged and the page stays
            // open.
            if (mPlayerId != null) {
                ModifyTeamMemberParam param = new ModifyTeamMemberParam();
                param.setPlayerId(mPlayerId);
                param.setNickname(content);
                mViewModel.modifyTeamOwnInfo(param, TASK_EDIT_TEAM_OWN_NIC);
            } else {
                Log.e("error", "rightTextClick:  not id");
            }

        }

    }
}
