/*
 * Lets the user choose a topic tag. On start the model is asked for hot tags, which are listed and
 * cached in mHotTags; a search action on the input field queries matching tags and replaces the
 * list with the results, and emptying the input shows the cached hot tags again. The model reports
 * back through onExecuteSuccess, keyed by task id. Tapping a row, or confirming a new topic in the
 * dialog, returns the tag as the "tag" extra with result code 2 and finishes.
 */
package com.torletor.presentation.view.activity.find;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torletor.R;
import com.torletor.data.bean.social.TagArray;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.view.adapter.find.SelectTagAdapter;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.presentation.viewmodel.find.SelectTagModel;

/**
 *Description: 添加标签Activity
 */
public class SelectTagActivity extends ActionBarActivity implements SelectTagModel.IObserver,
                                                                        AdapterView.OnItemClickListener,
                                                                        TextView.OnEditorActionListener,
                                                                        TextWatcher{
    /**
     * Created in initViewModel, which onCreate calls after initView, so the list, prompt and
     * adapter already exist when the hot tag request is made.
     */
    private SelectTagModel mModel;
    private SelectTagAdapter mAdapter;
    private ListView mContent;
    private TextView mPrompt;
    /**
     * Last hot tag list from TASK_GET_HOT_TAG; stays null until that task succeeds, and is reused
     * whenever the input becomes empty.
     */
    private String[] mHotTags;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_tag);

        initView();
        initViewModel();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();

        setTitleText("选择话题");
        setRightText("创建话题");
        setLeftText("取消");
        showOnlyText();
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    @Override
    protected void initViewModel() {
        mModel = new SelectTagModel(this);
        mModel.getHotTag();
    }

    private void initView(){
        mAdapter = new SelectTagAdapter();

        mContent = (ListView)findViewById(R.id.content);
        mContent.setOnItemClickListener(this);
        mContent.setAdapter(mAdapter);

        mPrompt = (TextView)findViewById(R.id.prompt_tv);
        EditText et = (EditText)findViewById(R.id.inputTag_et);
        et.setOnEditorActionListener(this);
        et.addTextChangedListener(this);
    }

    @Override
    public void onExecuteSuccess(int what, Object... params) {
        String[] arr;
        switch (what){
            case TASK_GET_HOT_TAG : //获取热点
                // A missing or null TagArray leaves the list and mHotTags unchanged.
                if (params != null && params.length > 0){
                    TagArray array = (TagArray) params[0];
                    if (array == null){ //nothing to do
                    }else{
                        mHotTags = array.getResult();
                        showHotTag();
                    }
                }
                break;
            case TASK_QUERY_TAG : //点击搜索按钮
                // A missing or null result is shown as an empty array, so the list is cleared and
                // the prompt reads a count of zero.
                if (params == null || params.length == 0){
                    arr = null;
                }else{
                    TagArray array = (TagArray) params[0];
                    arr = array == null ? null : array.getResult();
                }
                showQueryTag(arr == null ? new String[0] : arr);
                break;
        }
    }

    @Override
    public void onExecuteFail(int what, Throwable throwable) {
    }

    @Override
    public void onStartExecuting(int what) {
    }

    /**
     * Overload of the framework setResult(int, Intent); it sends the tag with result code 2 and
     * closes the screen.
     */
    private void setResult(String tag){
        Intent intent = new Intent();
        intent.putExtra("tag", tag);
        setResult(2, intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        setResult(mAdapter.getItem(i));
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only the search key is handled. Blank or whitespace-only input shows a toast and returns
        // false, while the query itself is sent untrimmed.
        if (i == EditorInfo.IME_ACTION_SEARCH){
            String msg = textView.getText().toString();
            if (!TextUtils.isEmpty(msg.trim())){
                mModel.queryTag(msg);
                return true;
            }
            showToast("请输入搜索话题");
        }
        return false;
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    private void showHotTag(){
        // Until hot tags have arrived this returns without touching the list, so emptying the
        // input after a search leaves the search results on screen.
        if (mHotTags == null || mHotTags.length == 0){ //Nothing to do
            return;
        }

        mPrompt.setText("热门标签");

        mAdapter.removeAll();
        mAdapter.add(mHotTags);
        mAdapter.notifyDataSetChanged();
    }

    private void showQueryTag(String[] result){
        // The int count fills %s, so three results give "搜索结果:3条".
        mPrompt.setText(String.format("搜索结果:%s条", result.length));

        mAdapter.removeAll();
        mAdapter.add(result);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Only a fully empty field restores hot tags; text of only spaces keeps the current list.
        if (TextUtils.isEmpty(editable.toString())){
            //显示热点标签
            showHotTag();
        }
    }

    /**
     * Tapping the right "创建话题" text opens a dialog for entering a topic that is not in the list.
     */
    @Override
    public void rightTextClick(TextView textView){
        CommonDialog dialog = new CommonDialog(this);
        dialog.setContentView(R.layout.dialog_custom_content);
        dialog.setHit(R.id.input, "输入新话题");
        dialog.setOnClickListener(new CommonDialog.OnClickListener() {
            @Override
            public void onDialogClick(View v, final Dialog dialog) {
                switch (v.getId()){
                    case R.id.ensure :
                        String msg = ((TextView)dialog.findViewById(R.id.input)).getText().toString();
                        // Empty input keeps the dialog open; whitespace-only text is not rejected
                        // here and is returned as the tag.
                        if (TextUtils.isEmpty(msg)){
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("tag", msg);
                        // Same result code 2 and "tag" key as a list pick, so the caller handles
                        // both paths alike.
                        setResult(2, intent);
                        finish();
                        dialog.dismiss();

                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }
}
