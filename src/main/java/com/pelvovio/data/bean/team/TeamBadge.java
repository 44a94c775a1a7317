/*
 * Holds a single badge URL, readable through getUrl and never set here.
 */
package com.pelvovio.data.bean.team;

public class TeamBadge {

    private String url;

    public TeamBadge() {
    }

    public String getUrl() {
        return url;
    }

}
