/*
 * Base for search result pages that get their keyword, model and page-jump action from the host
 * activity through SearchProvider. When the activity does not implement it, keyword, model and
 * request contexts come back null and jumpTo does nothing. update copies the host's keyword and
 * calls updateData; clearResult nulls the keyword and calls onClearResult.
 */
package com.pelvovio.presentation.view.fragment;

import android.support.v4.app.FragmentActivity;

import com.pelvovio.presentation.viewmodel.SearchAllModel;
import com.torletor.presentation.view.fragment.FragmentBase;
import com.torletor.utils.PageRequestContext;

public abstract class BaseSearchAllFragment extends FragmentBase {

	public static interface SearchProvider {

		public void jumpTo(String type);

		public String getKeyword();

		public SearchAllModel getSearchModel();
	}

	protected String mKeyword;

	public void clearResult() {
		this.mKeyword = null;
		this.onClearResult();
	}

	protected String getKeyword() {
		FragmentActivity holder = this.getActivity();
		if (holder instanceof SearchProvider) {
			return ((SearchProvider) holder).getKeyword();
		}
		return null;
	}

	protected SearchAllModel getModel() {
		FragmentActivity holder = this.getActivity();
		if (holder instanceof SearchProvider) {
			return ((SearchProvider) holder).getSearchModel();
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public <T extends PageRequestContext> T getRequestContext() {
		return this.getRequestContext(this.getType());
	}

	/**
	 * Looks up the context the shared model keeps for the given type; the cast is unchecked, so
	 * the caller's expected type must match what the model stores.
	 */
	@SuppressWarnings("unchecked")
	public <T extends PageRequestContext> T getRequestContext(String type) {
		SearchAllModel model = this.getModel();
		if (model != null) {
			return (T) model.getRequestContext(type);
		}
		return null;
	}

	public abstract String getType();

	public void jumpTo(String type) {
		FragmentActivity holder = this.getActivity();
		if (holder instanceof SearchProvider) {
			((SearchProvider) holder).jumpTo(type);
		}
	}

	protected abstract void onClearResult();

	public abstract void refresh(String keyword);

	@Override
	public void showLoading() {
		super.showLoading();
	}

	public void update() {
		this.mKeyword = this.getKeyword();
		this.updateData();
	}

	protected abstract void updateData();
}
