/*
 * Drives a section request through the view model and handles its callbacks. Start shows loading.
 * Success stores the section response in the activity result under the "data" extra. Failure shows
 * the error. In both outcomes, loading is hidden only when the model has no other request pending.
 * Other request codes go to ActionBarActivityBase.
 */
package com.pelvovio.presentation.view.activity.competition;

import android.content.Intent;

import com.pelvovio.data.bean.competition.SectionArrayResp;
import com.pelvovio.data.bean.competition.Session;
import com.pelvovio.presentation.viewmodel.competition.GetSectionModel;
import com.pelvovio.presentation.viewmodel.competition.GetSectionObserver;
import com.torletor.presentation.view.activity.ActionBarActivityBase;

/**
 * Fetches the sections of a session (TASK_GET_SECTION) and hands them back to the caller as the
 * activity result.
 */
public abstract class BaseSectionActivity
	extends
		ActionBarActivityBase
	implements
		GetSectionObserver {

	public GetSectionModel getSectionModel() {
		return (GetSectionModel) getViewModel();
	}

	public void loadSections(Session session) {
		getSectionModel().getSection(session, true);
	}

	@Override
	public void onExecuteFail(int requestCode, Throwable e) {
		switch (requestCode) {
			case TASK_GET_SECTION:
				if(!getSectionModel().hasRequest()) {
					hideLoading();
				}
				showError(e);
				break;
			default:
				super.onExecuteFail(requestCode, e);
		}

	}

	@Override
	public void onExecuteSuccess(int requestCode, Object... objs) {
		switch (requestCode) {
			case TASK_GET_SECTION:
				SectionArrayResp resp = getSectionModel().getSection();
				// A null response leaves the activity result as it was, so the caller receives no
				// section data from this request.
				if(resp != null) {
					Intent data = new Intent();
					data.putExtra("data", resp);
					setResult(RESULT_OK, data);
				}
				// Checked after the result is set so the loading indicator stays up while another
				// request on the same model, such as a schedule load started by a subclass, is
				// still running.
				if(!getSectionModel().hasRequest()) {
					hideLoading();
				}
				break;
			default:
				super.onExecuteSuccess(requestCode, objs);
		}

	}

	@Override
	public void onStartExecuting(int requestCode) {
		switch (requestCode) {
			case TASK_GET_SECTION:
				showLoading();
				break;
			default:
				super.onStartExecuting(requestCode);
		}
	}

}
