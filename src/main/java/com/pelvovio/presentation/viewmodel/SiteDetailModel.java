/*
 * Site detail view model whose behaviour all comes from the generic comment model.
 */
package com.pelvovio.presentation.viewmodel;

import com.torletor.presentation.viewmodel.CommentModel;

public class SiteDetailModel extends CommentModel<SiteDetailObserver>{

	public SiteDetailModel(SiteDetailObserver observer) {
		super(observer);
	}

}
