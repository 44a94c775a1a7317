/*
 * Shows the add-contact screen, with a search field and a phone-contact row both wired to this
 * activity's click handler. The search field cannot be typed into and only forwards its tap to
 * ChatAddActivityModel.onSearchClick. The phone row shows a toast saying the feature is not yet
 * available. The view model is created once in initViewModel after the views are set up, and its
 * observer callbacks are left empty here.
 */
package com.torletor.presentation.view.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.torletor.R;
import com.torletor.data.bean.http.keys.ChatKeys;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.presentation.viewmodel.chat.ChatAddActivityModel;

public class ChatAddActivity extends ActionBarActivity implements ChatAddActivityModel.IChatAddObserver,ChatKeys{
    private EditText mSearchEt;
    private RelativeLayout mPhoneContactRl;

    private ChatAddActivityModel mViewModel;

    private void initView(){
        mSearchEt = (EditText)findViewById(R.id.search_et);
        mPhoneContactRl = (RelativeLayout)findViewById(R.id.chat_add_phone_rl);

        mSearchEt.setOnClickListener(this);
        mPhoneContactRl.setOnClickListener(this);

        // TYPE_NULL stops the field from taking keyboard input, so a tap acts as a button that
        // starts the search flow.
        mSearchEt.setInputType(InputType.TYPE_NULL);
    }

    public static void startActivity(Context cxt){
        Intent it = new Intent(cxt,ChatAddActivity.class);
        cxt.startActivity(it);
    }

    @Override
    public Context getViewContext(){
        return this;
    }
    @Override
    protected IViewModel getViewModel(){
        return mViewModel;
    }

    @Override
    protected void initActionBar(){
        super.initActionBar();
        setTitleText("添加");
        showLeftImage();
    }

    @Override
    protected void initViewModel(){
        // Creates the view model only once, so repeated calls keep the same instance; getViewModel
        // returns null until this has run.
        if(mViewModel == null){
            mViewModel = new ChatAddActivityModel(this);
        }
    }

    @Override
    public void onClick(View v){
        // super.onClick runs first so the base class can handle its own views; ids not matched
        // here are ignored.
        super.onClick(v);
        switch(v.getId()){
            case R.id.search_et:{
                mViewModel.onSearchClick();
                break;
            }
            case R.id.chat_add_phone_rl:{
                showToast("功能还未开放，敬请期待");
                break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_add);
        initView();
        initViewModel();
    }

    @Override
    public void onExecuteFail(int type,Throwable error){

    }

    @Override
    public void onExecuteSuccess(int type,Object... results){

    }

    @Override
    public void onStartExecuting(int type){

    }
}
