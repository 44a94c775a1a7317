/*
 * Declares the callbacks a match screen offers for cancelling a match and editing a match or its
 * score, plus a nested Status listener that receives one of nine status codes with the affected
 * match.
 */
package com.pelvovio.presentation.view.fragment.match;

import com.pelvovio.data.bean.match.TeamMatch;

/**
 * 功能：比赛处理接口
 */
public interface MatchHandler {
    interface Status {
        int STATUS_INITIAL = 1;
        int STATUS_FAILED = 2;
        int STATUS_ACCEPTED_MATCH = 3;
        int STATUS_ENSURE_MATCH = 4;
        int STATUS_FINISHED_MATCH = 5;
        int STATUS_DELETE_MATCH = 6;
        int STATUS_EDIT_MATCH = 7;
        int STATUS_EDIT_SCORE = 8;
        int STATUS_ENSURE_SCORE = 9;

        void onStatus(int pStatus, TeamMatch pMatch);
    }

    void onCancelMatch();
    void onEditMatch();
    void onEditScore();
}
