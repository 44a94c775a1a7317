/*
 * Shows one user's profile (nickname, gender, birthday, hometown and description) for an id passed
 * in the launching intent. startActivity stores the id under DETAIL_DATA_ID, and onCreate reads it
 * back, binds the views and asks MeViewModel to fetch that user. The fetch is sent only when an id
 * is present. A TASK_UPDATE success fills the fields from the returned User. A failure hides the
 * loading indicator and shows the error.
 */
package com.pelvovio.presentation.view.activity.own;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.presentation.viewmodel.MeViewModel;
import com.torletor.data.bean.user.User;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;

import java.util.List;

/**
 * 详细资料
 */
public class DetailDataActivity extends ActionBarActivity implements MeViewModel.MeObserver {
    /**
     * These codes are compared against the User's sex value in showGender.
     */
    public static final byte MAN = 1;
    public static final byte WOMAN = 0;
    private static final String DETAIL_DATA_ID = "detailDataId";
    private final int TEXT_LIMIT = 15;
    private final int TEXT_LIMIT_INDEX = 12;
    private MeViewModel mViewModel;
    private ImageView head;
    private TextView nicName;
    private TextView birthday;
    private TextView gender;
    private TextView hometown;
    private TextView description;
    /**
     * Stays null when the activity is started without the extra. In that case no request is sent
     * and the views keep their layout defaults.
     */
    private String detailDataId = null;

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public void onExecuteFail(int requestId, Throwable e) {
        hideLoading();
        showError(e);
    }

    @Override
    public void onExecuteSuccess(int requestId, Object... args) {
        switch (requestId){
            // Only TASK_UPDATE fills the profile, from the first User in the list passed as
            // args[0].
            case TASK_UPDATE:
                hideLoading();
                // The cast expects args[0] to be a List whose first element is the User to
                // display.
                inflateInfo((User)((List)args[0]).get(0));
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartExecuting(int requestId) {

    }

    /**
     * A null description leaves the current text untouched, unlike the other text fields, which
     * fall back to edit_data_not.
     */
    private void inflateDescription(String describe) {
        if (describe != null) {
            description.setText(describe);
        }
    }

    /**
     * Only 1 and 0 change the text. Any other value, e.g. 2, leaves the gender view as it was.
     */
    public void showGender(Integer sex) {
        if (MAN == sex) {
            gender.setText("男");
        } else if (sex == WOMAN) {
            gender.setText("女");
        }
    }

    private void inflateInfo(User data) {
        if (data != null) {
            data.getAvatar();
            // A missing nickname, birthday or hometown each shows the edit_data_not string instead
            // of staying blank.
            if (data.getNickName() != null) {
                nicName.setText(data.getNickName());
            }else{
                nicName.setText(this.getString(R.string.edit_data_not));
            }
            showGender(data.getSex());
            if (data.getBirthday() != null) {
                birthday.setText(data.getBirthday());
            }else{
                birthday.setText(this.getString(R.string.edit_data_not));
            }
            if (data.getHometown() != null) {
                hometown.setText(data.getHometown());
            }else{
                hometown.setText(this.getString(R.string.edit_data_not));
            }
            inflateDescription(data.getDescription());
        }
    }

    private void initView() {
        head = (ImageView) findViewById(R.id.head);
        nicName = (TextView) findViewById(R.id.nicName);
        birthday = (TextView) findViewById(R.id.birthday);
        gender = (TextView) findViewById(R.id.gender);
        hometown = (TextView) findViewById(R.id.hometown);
        description = (TextView) findViewById(R.id.description);
    }

    public static void startActivity(Context context, String id) {
        Intent it = new Intent(context, DetailDataActivity.class);
        it.putExtra(DETAIL_DATA_ID, id);
        context.startActivity(it);
    }

    @Override
    protected IViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_data);
        // Read before initViewModel, which decides from this value whether to send a request.
        detailDataId = getIntent().getStringExtra(DETAIL_DATA_ID);
        initView();
        initViewModel();
    }

    protected void initActionBar() {
        super.initActionBar();
        showLeftImage();
        setTitleText(getString(R.string.detail_data_title));
    }

    protected void initViewModel() {
        if (mViewModel == null) {
            mViewModel = new MeViewModel(this);
        }
        // Loading is shown only when a request is actually sent, so onExecuteSuccess or
        // onExecuteFail will be there to hide it.
        if(detailDataId!=null) {
            showLoading();
            // The result arrives later through onExecuteSuccess or onExecuteFail, not as a return
            // value.
            mViewModel.getNetInfo(detailDataId);
        }
    }

}
