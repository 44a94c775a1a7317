package com.pelvovio.presentation.viewmodel;

import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.presentation.viewmodel.IViewModel;

/**
 * Model of the privacy screen. The switches are read and written by PrivacySetActivity itself
 * through SPHelper, so this model only keeps the observer and has no tasks.
 */
public class PrivacySetViewModel implements IViewModel {

    private PrivacySetObserver mObserver;

    public PrivacySetViewModel(PrivacySetObserver observer) {
        mObserver = observer;
    }

    @Override
    public void start() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void destroy() {

    }

    public interface PrivacySetObserver extends ITaskObserver {
    }
}
