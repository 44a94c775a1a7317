/*
 * Holds a callback target and a stats object, and on run() casts both and passes the stats to the
 * target's handleMatchStats.
 */
package com.pelvovio.presentation.view.fragment.match;

import com.pelvovio.data.bean.match.MatchStats;

// Hands the loaded match stats to the MatchDataFragment callback.
final class MatchStatsRunnable implements Runnable {
    private final Object stats;
  private final Object target;

  /**
   * Both casts happen only when run() executes, so arguments of the wrong type fail there with a
   * ClassCastException, not in the constructor.
   */
  private final void invoke() {
    ((MatchDataFragment$1) this.target).handleMatchStats((MatchStats) this.stats);
  }

  public MatchStatsRunnable(Object target, Object stats) {
    this.target = target;
    this.stats = stats;
  }

  @Override
  public final void run() {
    this.invoke();
  }
}
