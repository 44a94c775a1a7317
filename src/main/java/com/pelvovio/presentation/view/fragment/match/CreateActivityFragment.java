/*
 * Create form for the "activity" type. It keeps the base form and supplies only the type string,
 * the activity tag picker and a default tag.
 */
package com.pelvovio.presentation.view.fragment.match;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.pelvovio.R;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.viewmodel.IViewModel;

public class CreateActivityFragment extends BaseCreateActivityFragment {
    @Override
    public String getActivityType() {
        return "activity";
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    public void initView(View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        // An unset tag defaults to the entry at index 1 of the ActivityTag array; a tag that is
        // already set is kept.
        if (mCreateParam.getTag() == null) {
            mCreateParam.setTag(getContext().getResources().getStringArray(R.array.ActivityTag)[1]);
        }
    }

    @Override
    protected void showTagPicker(String origin, ICallback<String> callback) {
        mPickerProvider.showActivityTagPicker(getActivity(), origin, callback);
    }

    @Override
    public void updateUI() {
        super.updateUI();

        // After the base refresh, the tag row is redrawn from the param so it shows the default or
        // picked tag.
        updateTag(mCreateParam.getTag());
    }
}
