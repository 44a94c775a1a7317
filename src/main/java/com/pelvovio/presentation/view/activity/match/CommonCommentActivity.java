/*
 * Hosts a CommonCommentFragment for the "type" and "id" extras and titles the screen from "title",
 * falling back to a default label. It passes the "bool" extra to the fragment as its
 * immediate-comment flag. On back, the first comment in the fragment's adapter is returned to the
 * caller as an OK result.
 */
package com.pelvovio.presentation.view.activity.match;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.pelvovio.R;
import com.pelvovio.presentation.view.fragment.match.CommonCommentFragment;
import com.torletor.data.bean.social.comment.Comment;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.view.adapter.CommentAdapter;
import com.torletor.presentation.viewmodel.IViewModel;

public class CommonCommentActivity extends ActionBarActivityBase {

    /**
     * A fresh fragment is created with the activity, but onCreate swaps in one the manager already
     * holds after recreation, so back-press reads the adapter of the fragment actually shown.
     */
    private CommonCommentFragment mFragment = new CommonCommentFragment();

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    public void onBackPressed() {
        CommentAdapter adapter = mFragment.getCommentAdapter();
        // With no comments the result is left unset, so the caller gets whatever result was set
        // before, if any.
        if(adapter.getCount()>0){
            Comment comment = adapter.get(0);
            Intent data = new Intent();
            data.putExtra("data",comment);
            setResult(Activity.RESULT_OK,data);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_comment);

        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        String id = intent.getStringExtra("id");
        boolean commentImmediately = intent.getBooleanExtra("bool",false); // 是否启用立即评论
        String title = intent.getStringExtra("title");

        // Both extras are required; without either, the screen closes before any fragment is
        // attached.
        if(TextUtils.isEmpty(type)||TextUtils.isEmpty(id)){
            finish();
            return ;
        }

        Fragment existing = getSupportFragmentManager().findFragmentById(R.id.Container);
        if (existing instanceof CommonCommentFragment) {
            mFragment = (CommonCommentFragment) existing;
        }
        mFragment.setCommentImmediately(commentImmediately);
        mFragment.setCommentInfo(type, id);
        setTitle(TextUtils.isEmpty(title)?"评论":title);

        // The fragment is added only when it is not attached yet, which avoids a second copy in
        // the container after recreation.
        if (!mFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.Container, mFragment).commit();
        }
    }
}
