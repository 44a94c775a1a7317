package com.pelvovio.player;

/**
 * A source of one match's tracking data. Team ids for sources without a team come from
 * BaseSource.createTeamId.
 */
public abstract class MatchSource extends BaseSource {

    public MatchSource(String uri, String teamId, String number) {
        super(uri, teamId, number);
    }
}
