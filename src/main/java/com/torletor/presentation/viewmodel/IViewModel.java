/*
 * Lifecycle calls a view model receives, from start through pause, resume and stop to destroy.
 */
package com.torletor.presentation.viewmodel;

public interface IViewModel {
    void start();

    void pause();

    void resume();

    void stop();

    void destroy();
}
