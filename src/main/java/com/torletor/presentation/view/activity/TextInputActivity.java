/*
 * Opens a text-editing screen that returns a result. A caller starts it through one of the
 * startActivity overloads, which pack the title, initial text, hint, line mode, length limit and
 * an optional input type into the Intent. onCreate reads those extras back, keeps one of two
 * LimitEditText views and points mEditText at its inner EditText. Tapping the action bar's right
 * text returns the edited text under the extra key "data" with RESULT_OK. Pressing back sets
 * RESULT_CANCELED.
 */
package com.torletor.presentation.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.torletor.R;
import com.torletor.presentation.viewmodel.IViewModel;
import com.widget.texteditor.LimitEditText;

public class TextInputActivity extends ActionBarActivityBase {
    /**
     * These are the extra keys that onCreate reads. The startActivity overloads write the first
     * five through string literals with the same values, so renaming a constant also means
     * changing those literals.
     */
    public static final String EXTRA_TITLE="title";
    public static final String EXTRA_SOURCE="source";
    public static final String EXTRA_HINT="hint";
    public static final String EXTRA_SINGLELINE="single_line";
    public static final String EXTRA_LIMIT="limit";
    public static final String EXTRA_INPUT_TYPE="input_type";
    public static final String EXTRA_LIMIT_INPUT_TYPE="limit_input_type";//true:是否限制输入类型

    /**
     * The EditText inside whichever LimitEditText onCreate keeps visible; its text is read when
     * the right action bar text is tapped.
     */
    private EditText mEditText;



    /**
     * Passes limitInputType so that onCreate applies inputType; with false, the inputType value is
     * stored but ignored.
     */
    public static void startActivity(Activity activity, CharSequence title, CharSequence source,
                                     CharSequence hint, boolean singleLine, int limit, boolean limitInputType, int inputType,
                                     int requestCode){
        Intent intent=new Intent(activity,TextInputActivity.class);
        intent.putExtra("title",title).putExtra("source",source).putExtra("hint",hint)
                .putExtra("single_line",singleLine).putExtra("limit",limit);
        intent.putExtra(EXTRA_LIMIT_INPUT_TYPE,limitInputType).putExtra(EXTRA_INPUT_TYPE,inputType);
        activity.startActivityForResult(intent,requestCode);
    }
    /**
     * Omits both input-type extras, so onCreate reads limitInputType as false and leaves the
     * field's input type untouched.
     */
    public static void startActivity(Activity activity, CharSequence title, CharSequence source,
                                     CharSequence hint, boolean singleLine, int limit,
                                     int requestCode){
        Intent intent=new Intent(activity,TextInputActivity.class);
        intent.putExtra("title",title).putExtra("source",source).putExtra("hint",hint)
                .putExtra("single_line",singleLine).putExtra("limit",limit);
        activity.startActivityForResult(intent,requestCode);
    }
    @Override
    protected IViewModel getViewModel(){
        return null;
    }
    @Override
    protected void onActionBarViewClicked(View v){
        // Only the right text view finishes with a result; any other action bar view keeps the
        // base class handling.
        if(v.getId()!=R.id.TV_Right){
            super.onActionBarViewClicked(v);
        }else{
            Intent intent = new Intent();
            intent.putExtra("data", mEditText.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_input);

        Intent intent=getIntent();
        CharSequence titleExtra=intent.getCharSequenceExtra(EXTRA_TITLE);
        // Keeps a missing title as null instead of calling toString on it.
        String title=titleExtra==null?null:titleExtra.toString();
        CharSequence source=intent.getCharSequenceExtra(EXTRA_SOURCE);
        CharSequence hint=intent.getCharSequenceExtra(EXTRA_HINT);
        // Without these extras the screen defaults to single-line mode, and a limit of 0, which
        // means no limit is set below.
        boolean singleLine=intent.getBooleanExtra(EXTRA_SINGLELINE,true);
        int limit=intent.getIntExtra(EXTRA_LIMIT,0);
        boolean limitInputType=intent.getBooleanExtra(EXTRA_LIMIT_INPUT_TYPE,false);
        int inputType=intent.getIntExtra(EXTRA_INPUT_TYPE,0);

        mActionBar.setTitle(title);
        mActionBar.setRightText("完成");
        // The layout holds two LimitEditText views; the unused one is hidden, so only the kept one
        // shows and supplies mEditText.
        if(singleLine){
            findViewById(R.id.LimitEditText).setVisibility(View.GONE);
            LimitEditText limitEditText=(LimitEditText)findViewById(R.id.SingleLineEditText);
            mEditText=limitEditText.getEditText();
            mEditText.setSingleLine(singleLine);

            if(limitInputType){
                mEditText.setInputType(inputType);//倒数第二个参数
            }

            // Only a positive limit is applied; 0 or a negative value leaves the widget's own
            // default.
            if(limit>0){
                limitEditText.setLimit(limit);
            }
        }else{
            findViewById(R.id.SingleLineEditText).setVisibility(View.GONE);
            LimitEditText limitEditText=(LimitEditText)findViewById(R.id.LimitEditText);
            mEditText=limitEditText.getEditText();

            if(limitInputType){
                mEditText.setInputType(inputType);//倒数第二个参数
            }

            if(limit>0){
                limitEditText.setLimit(limit);
            }
        }
        // Setting the selection to source.length() puts the cursor after the prefilled text. This
        // is skipped for a null source, where setText leaves the field empty.
        mEditText.setText(source);
        if(source!=null){
            mEditText.setSelection(source.length());
        }
        mEditText.setHint(hint);
    }
}
