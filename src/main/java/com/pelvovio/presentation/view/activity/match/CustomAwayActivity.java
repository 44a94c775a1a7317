/*
 * Collects a custom away-team name and publishes it on the app event hub together with the default
 * team badge, then closes. The confirm text starts disabled and is linked to the name field, which
 * is set to limits of 2 and 20. A reset icon clears the field.
 */
package com.pelvovio.presentation.view.activity.match;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dortera.transo.event.Event;
import com.pelvovio.R;
import com.pelvovio.app.PBEvent;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.activity.StackActionBarActivity;
import com.torletor.presentation.view.widget.LimitEditText;
import com.torletor.presentation.viewmodel.IViewModel;

public class CustomAwayActivity extends StackActionBarActivity {

    private LimitEditText mInputName;

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        setTitleText("客场队名");
        setRightText("确定");
        showLeftImage();
        showRightText();
        // The confirm text starts disabled, and the field is then handed this same view as its
        // limit view.
        getRightText().setEnabled(false);
    }

    @Override
    protected void initViewModel() {

    }

    private void initView() {
        mInputName = (LimitEditText) findViewById(R.id.inputName_et);
        mInputName.setMaxLimitCount(20);
        mInputName.setMinLimitCount(2);
        mInputName.setLimitView(getRightText());

        // The reset icon routes to this activity's onClick, which clears the field.
        findViewById(R.id.reset_iv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.reset_iv:
                mInputName.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_away);
        initView();
    }

    @Override
    public void rightTextClick(TextView v) {
        super.rightTextClick(v);
        // The name is sent as typed; the badge always comes from the default badge resource.
        String name = mInputName.getText().toString();
        String badge = getString(R.string.team_default_badge);
        setResult(name, badge);
        // setResult has already called finish; destroyActivities then runs on top of that.
        destroyActivities();
    }

    /**
     * The result travels as TYPE_MATCH_SELECT_AWAY on the app event hub rather than as an activity
     * result, under "team_name" and "team_badge".
     */
    public void setResult(String name, String badge) {
        Bundle bundle = new Bundle();
        bundle.putString("team_name", name);
        bundle.putString("team_badge", badge);
        Event event = new Event(PBEvent.TYPE_MATCH_SELECT_AWAY, bundle);
        AppEventHub.getInstance().dispatch(event);
        // The result leaves by event only, so a caller waiting on an activity result gets nothing
        // set here.
        finish();
    }

}
