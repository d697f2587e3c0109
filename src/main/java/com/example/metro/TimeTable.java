/*
 * Holds one timetable row, pairing a station id with a departure or arrival time there.
 */
package com.example.metro;

import java.util.Date;

/**
 * 時刻表の1行：駅と時刻
 */
public class TimeTable {

	// 駅id
	private String station;

	// 時刻
	private Date time;

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}
}
