package com.torletor.data.share;

import cn.sharesdk.framework.Platform;

import com.torletor.data.bean.ShareContext;

public abstract class  BaseShareProvider implements ShareContentProvider{


    /**
     * The constructor sets a default image and the web page type. Subclasses overwrite fields on this same
     * instance, which getShareContent returns.
     */
    private ShareContext mShareContext = new ShareContext();

    public BaseShareProvider() {
        super();
        mShareContext.setImage("http://img.sharelogo.example/logo.png");
        mShareContext.setType(Platform.SHARE_WEBPAGE);
    }

    public ShareContext getShareContent() {
        return mShareContext;
    }


    public int getShareType() {
        return mShareContext.getType();
    }

    public void setShareType(int type){
        mShareContext.setType(type);
    }

    public void setTitle(String title){
        mShareContext.setTitle(title);
    }





}
