/*
 * Lets the user write a team notice and post it. The publish action in the action bar is enabled
 * only while the input holds text. Tapping it sends the text, scoped to the team from the
 * "team_id" extra, through PBHttpGate. On success the created Notice returns to the caller under
 * "notice_info" with result code 1 and the screen finishes. On failure the loading indicator hides
 * and a toast appears.
 */
package com.pelvovio.presentation.view.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.notice.Notice;
import com.pelvovio.data.bean.notice.PublishNoticeParam;
import com.pelvovio.data.http.PBHttpGate;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.view.widget.LimitEditText;
import com.torletor.presentation.viewmodel.IViewModel;

/**
 * 发布公告
 */
public class PublishNoticeActivity extends ActionBarActivity implements TextWatcher {

    private LimitEditText mInputText;

    private void initView() {
        mInputText = (LimitEditText) findViewById(R.id.content_et);
        // The input is capped at 200 characters by LimitEditText.
        mInputText.setMaxLimitCount(200);
        mInputText.addTextChangedListener(this);
    }

    /**
     * 发布公告
     */
    private void onPublishNotice() {
        showLoading();
        String teamId = this.getIntent().getStringExtra("team_id");
        PublishNoticeParam param = new PublishNoticeParam();
        param.setScope_id(teamId);
        // The scope id is the team id passed by the caller, and the scope kind is always "team".
        param.setScope("team");
        param.setContent(mInputText.getText().toString());
        PBHttpGate.getInstance().publishAnnounment(param, new ICallback<Notice>() {
            @Override
            public void onFail(Throwable error) {
                PublishNoticeActivity.this.hideLoading();
                PublishNoticeActivity.this.showToast("发布失败");
            }

            @Override
            public void onSuccess(Notice body) {
                Intent intent = new Intent();
                intent.putExtra("notice_info", body);
                // NoticeActivity reads this notice as a Serializable extra, and only when the
                // result code is exactly 1.
                PublishNoticeActivity.this.setResult(1, intent);
                PublishNoticeActivity.this.finish();
            }
        });
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any character counts as text, including whitespace, so a space alone enables publishing.
        if(s.length() > 0) {
            getRightText().setEnabled(true);
        }else {
            getRightText().setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        setTitleText("发公告");
        setRightText("发布");
        showLeftImage();
        showRightText();
        // Publishing starts disabled because the input begins empty; afterTextChanged enables it
        // later.
        getRightText().setEnabled(false);
    }

    @Override
    protected void initViewModel() {

    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_publish_notice);
        initView();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void rightTextClick(TextView text) {
        onPublishNotice();
    }
}
