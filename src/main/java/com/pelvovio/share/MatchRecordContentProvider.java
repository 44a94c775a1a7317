/*
 * Supplies share content for a match record by setting only a fixed promotional text on the
 * inherited ShareContext. Title, image and URL are left to the base provider.
 */
package com.pelvovio.share;

import com.pelvovio.data.bean.match.IMatchRecord;
import com.torletor.data.bean.ShareContext;
import com.torletor.data.share.BaseShareProvider;

public class MatchRecordContentProvider extends BaseShareProvider {
    public MatchRecordContentProvider(IMatchRecord matchRecord){
        ShareContext shareContext = getShareContent();
        shareContext.setText("我在品球者踢了一场球，来看看吧!");
    }
}
