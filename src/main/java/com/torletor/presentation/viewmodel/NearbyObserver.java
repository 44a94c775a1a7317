package com.torletor.presentation.viewmodel;

public interface NearbyObserver extends ITaskObserver {
    /**
     * Task id that NearbyModel reports for every outcome of searchNearby.
     */
    int TASK_SEARCH_NEARBY = 3000;
}
