/*
 * Routes schedule-request callbacks for activities whose one view model serves both section and
 * schedule loads: start shows loading, failure shows the error, and loading is hidden only once
 * the model reports no request pending; other request codes pass up to BaseSectionActivity.
 */
package com.pelvovio.presentation.view.activity.competition;

import com.pelvovio.data.bean.competition.GetScheduleParam;
import com.pelvovio.data.bean.competition.Session;
import com.pelvovio.presentation.viewmodel.competition.GetScheduleObserver;
import com.pelvovio.presentation.viewmodel.competition.GetSchedulesModel;

/**
 * Adds schedule loading (TASK_GET_SCHEDULES) on top of the section handling inherited from
 * BaseSectionActivity.
 */
public abstract  class BaseScheduleActivity
	extends BaseSectionActivity
	implements GetScheduleObserver {

	/**
	 * Casts the subclass's view model, so that model must implement GetSchedulesModel as well as
	 * the GetSectionModel cast made in BaseSectionActivity, or the cast throws.
	 */
	public GetSchedulesModel getScheduleModel() {
		return (GetSchedulesModel) getViewModel();
	}

	public void loadSchedules(GetScheduleParam param) {
		getScheduleModel().getSchedules(param);
	}

	public void loadSchedules(Session session) {
		getScheduleModel().getSchedules(session);
	}

	@Override
	public void onExecuteFail(int requestCode, Throwable e) {
		switch (requestCode) {
			case TASK_GET_SECTION:
			case TASK_GET_SCHEDULES:
				// Section failures are caught here instead of in BaseSectionActivity, with the
				// same rule: loading stays visible while the model still has another request
				// running, so overlapping section and schedule loads keep it up until the last one
				// ends.
				if(!getScheduleModel().hasRequest()) {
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
			case TASK_GET_SCHEDULES:
				if(!getScheduleModel().hasRequest()) {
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
			// The schedule request's completion above hides the loading again.
			case TASK_GET_SCHEDULES:
				showLoading();
				break;
			default:
				super.onStartExecuting(requestCode);
		}
	}

}
