package com.torletor.presentation.view.adapter.chat;

/**
 * 粉丝列表: the rows and the follow button of {@link ChatFollowAdapter}.
 */
public class ChatFansAdapter extends ChatFollowAdapter {

    public interface FollowCallback extends ChatFollowAdapter.FollowCallback {
    }

    public ChatFansAdapter(FollowCallback callback) {
        super(callback);
    }

    public void updateTextView() {
        updateTexView();
    }
}
