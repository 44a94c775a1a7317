/*
 * Before a post is published, stamps the city code of the currently located region onto the
 * DBWeibo. When no region is located, the post's area code is left untouched.
 */
package com.pelvovio.presentation.view.activity.find;

import com.pelvovio.presentation.utils.ConvertUtil;
import com.branebex.bean.FullRegion;
import com.torletor.data.db.entity.DBWeibo;
import com.torletor.presentation.view.activity.find.PublishDynamicActivity;

public class PublishWeiboActivity extends PublishDynamicActivity {

	@Override
	protected void onConfigWeibo(DBWeibo dbWeibo) {
		FullRegion configedRegion = ConvertUtil.getLocatedRegion();
		if (configedRegion != null) {
			dbWeibo.setAreaCode(configedRegion.cityCode);
		}	
	}
}
