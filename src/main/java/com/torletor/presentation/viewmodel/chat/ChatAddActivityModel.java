/*
 * Gives the add-contact screen its two navigation actions, phone contacts and user search, each
 * opened through SocialNavigator with the observer's view context; the lifecycle methods do
 * nothing.
 */
package com.torletor.presentation.viewmodel.chat;

import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.SocialNavigator;

public class ChatAddActivityModel implements IViewModel {
    private IChatAddObserver mObserver;

    public ChatAddActivityModel(IChatAddObserver observer) {
        mObserver = observer;
    }

    @Override
    public void destroy() {

    }

    public void onPhoneContactClick(){
        SocialNavigator.getInstance().goPhoneContact(mObserver.getViewContext());
    }

    public void onSearchClick() {
        SocialNavigator.getInstance().goUserSearch(mObserver.getViewContext());
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    /**
     * Declares no task codes of its own; this model only asks it for a view context.
     */
    public interface IChatAddObserver extends ITaskObserver {
    }
}
