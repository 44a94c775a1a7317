/*
 * Abstract base for share targets; its share method takes the content and a callback, and the base
 * body performs no action, so a subclass supplies the real behavior.
 */
package com.torletor.data.share;

import com.torletor.data.bean.ShareContext;
import com.torletor.data.http.ICallback;

public abstract class SharePlatform {
    public SharePlatform(){}

     public void share(ShareContext content, ICallback callback){

     };
}
