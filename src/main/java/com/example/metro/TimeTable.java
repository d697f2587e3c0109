package com.example.metro;

import java.util.Date;

/**
 * 時刻表の1行：駅と時刻
 */
public class TimeTable {

	// 駅id
	private String station;

	// 時刻
	private Date timeDep;

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public Date getTime() {
		return timeDep;
	}

	public void setTimeDep(Date timeDep) {
		this.timeDep = timeDep;
	}
}
