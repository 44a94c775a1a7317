package com.pelvovio.data.bean.team;

import java.util.List;

/**
 * Jersey numbers already taken in a team.
 */
public class TeamSelectedJerseyNo {

    private List<String> result;

    public TeamSelectedJerseyNo() {
    }

    public List<String> getResult() {
        return result;
    }

    public void setResult(List<String> result) {
        this.result = result;
    }

}
