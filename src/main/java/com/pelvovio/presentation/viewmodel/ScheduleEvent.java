/*
 * Calendar date entry that collects the team matches on its day; the match list is created on the
 * first addMatch.
 */
package com.pelvovio.presentation.viewmodel;

import com.norreren.calendar.entity.DateEvent;
import com.pelvovio.data.bean.match.TeamMatch;

import java.util.ArrayList;
import java.util.List;

public class ScheduleEvent extends DateEvent {
	private ArrayList<TeamMatch> mList;

	public ScheduleEvent(int year, int month, int day) {
		super(year, month, day);
	}

	public ScheduleEvent(int year, int month, int day, String name) {
		super(year, month, day, name);
	}

	public ScheduleEvent(int year, int month, int day, String name, int color) {
		super(year, month, day, name, color);
	}
	
	private void ensureList() {
		if (mList == null) {
			synchronized (this) {
				if (mList == null) {
					mList = new ArrayList<TeamMatch>();
				}
			}
		}
	}
	
	public void addMatch(TeamMatch match) {
		ensureList();
		mList.add(match);
	}
	
	public List<TeamMatch> getMatchList() {
		// Returns null until addMatch has run at least once.
		return mList;
	}
	
	/**
	 * Compares against the inherited date fields. For example, an event for day 5 matches only
	 * when the day is 5 and the year and month are also equal.
	 */
	public boolean hit(int year, int month, int day) {
		return year == this.year && month == this.month && day == this.day;
	}

}
