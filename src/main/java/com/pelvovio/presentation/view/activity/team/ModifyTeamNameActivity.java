/*
 * Edits a team name and hands it back to the calling activity as a result, without a view model.
 * startActivity opens it for a result with the current name, which onCreate puts into the text
 * field; pressing the right action-bar text checks the name and returns it under TEAM_NAME.
 */
package com.pelvovio.presentation.view.activity.team;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;

public class ModifyTeamNameActivity extends ActionBarActivity {
    public static final String TEAM_NAME = "name";
    private String mContent;
    private EditText mTeamName;
    private ImageView mDel;

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    private void initView() {
        mTeamName = (EditText) findViewById(R.id.edt_nic);
        mDel = (ImageView) findViewById(R.id.delete);
        mTeamName.setText(mContent);
        mDel.setOnClickListener(this);
    }

    /**
     * The caller receives the edited name in onActivityResult under the given requestCode.
     */
    public static void startActivity(Activity activity, String name, int requestCode) {
        Intent intent = new Intent(activity, ModifyTeamNameActivity.class);
        intent.putExtra(TEAM_NAME, name);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initViewModel() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.delete:
                // Only clears the field; nothing is returned until the right text is pressed.
                mTeamName.setText("");
                break;

        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_nic);
        mContent = getIntent().getStringExtra(TEAM_NAME);
        initView();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        showLeftImage();
        setTitleText(getResources().getString(R.string.edit_team_info_name_title));
        showRightText();
        setRightText(getResources().getString(R.string.edit_team_info_name_finish));
    }

    @Override
    public void rightTextClick(TextView right) {
        super.rightTextClick(right);
        // Concatenation turns the Editable into a String, so mContent is a non-null String here.
        mContent = "" + mTeamName.getText();
        // Names shorter than two characters keep the page open with a hint toast; "A" is refused,
        // while "AB" is returned with RESULT_OK and the page closes.
        if(mContent.length() < 2){
            showToast(getString(R.string.edit_team_info_name_hint));
        } else {
            Intent intent = new Intent();
            intent.putExtra(TEAM_NAME, mContent);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
