/*
 * Contract for anything that supplies share content and a share type.
 */
package com.torletor.data.share;

import com.torletor.data.bean.ShareContext;

public interface ShareContentProvider {
    public ShareContext getShareContent();

    public int getShareType();
}
