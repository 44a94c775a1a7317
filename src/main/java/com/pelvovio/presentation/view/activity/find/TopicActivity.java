/*
 * Shows a static topic screen from the activity_topic layout with a fixed title.
 */
package com.pelvovio.presentation.view.activity.find;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.pelvovio.R;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.viewmodel.IViewModel;

public class TopicActivity extends ActionBarActivityBase {

	@Override
	protected IViewModel getViewModel() {
		// No view model backs this screen.
		return null;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_topic);
		
		super.setTitle(R.string.Title_Topic);
	}	

}
