package com.torletor.data.share;

import com.torletor.data.bean.ShareContext;

public abstract class  BaseShareProvider implements ShareContentProvider{


    /**
     * The constructor sets a default image and type 4. Subclasses overwrite fields on this same
     * instance, which getShareContent returns.
     */
    private ShareContext mShareContext = new ShareContext();

    public BaseShareProvider() {
        super();
        mShareContext.setImage("http://img.sharelogo.example/logo.png");
        mShareContext.setType(4);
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
