package com.pelvovio.player;

/**
 * Marks the player and its listeners as sharing MatchPlayer's playback states: -1 error, 0 reset,
 * 1 ready, 2 seeking, 3 seek drawn, 4 playing, 5 paused, 6 stopped (see MatchPlayer.updateState).
 */
public interface PlaybackState {
}
