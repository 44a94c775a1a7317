/*
 * Fills the inherited ShareContext for a site with three things: its first photo as the image, a
 * public site detail URL, and a prefixed name as the title. No share text is set here.
 */
package com.pelvovio.share;

import com.pelvovio.data.bean.place.Site;
import com.torletor.data.bean.ShareContext;
import com.torletor.data.share.BaseShareProvider;
import com.torletor.utils.DataUtils;

public class SiteShareProvider extends BaseShareProvider {
    public SiteShareProvider(Site site) {
        ShareContext shareContext = getShareContent();
        String[] arr = site.getPhotoArray();
        // A null or empty photo array leaves the image unset instead of failing on index 0.
        if (arr != null && arr.length > 0) {
            shareContext.setImage(arr[0]);
        }

        // Appending "" converts the id to a String for the URI helper.
        shareContext.setUrl(DataUtils.createCommonPublicUri("/site/detail", site.getId() + ""));
        shareContext.setTitle("映像球场：" + site.getName());
    }
}
