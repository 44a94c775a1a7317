/*
 * Create form for the "drill" type. It keeps the base form and supplies only the type string, the
 * drill tag picker and a default tag.
 */
package com.pelvovio.presentation.view.fragment.match;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.pelvovio.R;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.viewmodel.IViewModel;

public class CreateDrillFragment extends BaseCreateActivityFragment {
    @Override
    public String getActivityType() {
        return "drill";
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        // An unset tag defaults to the entry at index 0 of the DrillTag array, unlike the activity
        // form, which uses index 1.
        if (mCreateParam.getTag() == null) {
            mCreateParam.setTag(getContext().getResources().getStringArray(R.array.DrillTag)[0]);
        }
    }

    @Override
    protected void showTagPicker(String origin, ICallback<String> callback) {
        mPickerProvider.showDrillTagPicker(getActivity(), origin, callback);
    }

    @Override
    public void updateUI() {
        super.updateUI();

        // After the base refresh, the tag row is redrawn from the param.
        updateTag(mCreateParam.getTag());
    }
}
