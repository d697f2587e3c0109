/*
 * Checks Train and Common directly, without Android or a server. The train helper builds a
 * straight line of four stations and a Train with departures and an arrival at times relative to
 * now; each case then calls move and reads the position. The times are real clock times, so every
 * case places the train by offsets from the moment it is built.
 */
package com.example.metro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/**
 * The rules that the trains' jobs rest on: the day's timetable, a train's place from its
 * timetable, the clock and its delay, and timetables across midnight.
 */
public class RulesTest {

	@Test
	public void getDaysIsTodaysTimetableKey() {
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		String want = day == Calendar.SATURDAY ? "odpt:saturdays" : day == Calendar.SUNDAY ? "odpt:holidays" : "odpt:weekdays";
		assertEquals(want, Common.getDays());
	}

	@Test
	public void moveFollowsTimetableClockAndDelayAndHidesTrainsPastTheirTerminal() {
		// one minute after leaving S0, one before S1: half way, 40 of 80 px
		Train train = train(0, new int[] { 0, 1 }, new int[] { -60, 60 }, 2, 180);
		train.move();
		assertEquals(40, train.getPosX(), 1);
		assertFalse(train.isEnd());

		// 30 s late: a quarter of the way
		train = train(30, new int[] { 0, 1 }, new int[] { -60, 60 }, 2, 180);
		train.move();
		assertEquals(20, train.getPosX(), 1);

		// Both departures are past and the arrival at S2 was 3 minutes ago, so the train has
		// passed its terminal.
		train = train(0, new int[] { 0, 1 }, new int[] { -300, -240 }, 2, -180);
		train.move();
		assertTrue(train.isEnd());
	}

	@Test
	public void movePassesSkippedStationsEvenly() {
		// S0 to S3 without stops, half way: between S1 (80) and S2 (160)
		Train train = train(0, new int[] { 0 }, new int[] { -60 }, 3, 60);
		// S0 to S3 is 240 px over 2 minutes; after 1 minute, 120 px.
		train.move();
		assertEquals(120, train.getPosX(), 1);
	}

	@Test
	public void timetableCrossingMidnightMovesToTheNextDay() {
		Train train = new Train();
		// 00:03 and 00:05 come after 23:58, so both move to the next day by 24 × 3600 × 1000 =
		// 86,400,000 ms, while the 23:58 row stays as given.
		train.setTimeTableArv(row("S2", at(0, 5)));
		train.setTimeTableDep(new ArrayList<>(Arrays.asList(row("S0", at(23, 58)), row("S1", at(0, 3)))));
		assertEquals(at(0, 3).getTime() + 24 * 3600 * 1000L, train.getTimeTableDep().get(1).getTime().getTime());
		assertEquals(at(0, 5).getTime() + 24 * 3600 * 1000L, train.getTimeTableArv().getTime().getTime());
		assertEquals(at(23, 58), train.getTimeTableDep().get(0).getTime());
	}

	/**
	 * A train on a line of four stations S0 to S3, 80 px apart, leaving stops at times (s from
	 * now) and arriving at station arrival arrivalTime s from now.
	 */
	private static Train train(int delay, int[] stops, int[] times, int arrival, int arrivalTime) {
		ArrayList<Station> line = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			Station station = new Station();
			station.setId("S" + i);
			station.setName("S" + i);
			// S3 has no next station, so its next position is its own.
			station.setNextName(i < 3 ? "S" + (i + 1) : null);
			// Stations 0.01° apart are 0.01 × 8000 = 80 px apart, so S0 to S3 spans 0 to 240.
			station.setLon(139.70 + i * 0.01);
			station.setNextLon(139.70 + (i + 1) * 0.01);
			station.setLat(35.70);
			station.setNextLat(35.70);
			// Only minLon and maxLat are set, the bounds the position getters read.
			station.setMinLon(139.70);
			station.setMaxLat(35.70);
			line.add(station);
		}
		Train train = new Train();
		train.setDelay(delay);
		ArrayList<TimeTable> dep = new ArrayList<>();
		ArrayList<Station> depStations = new ArrayList<>();
		for (int i = 0; i < stops.length; i++) {
			// Offsets are seconds from now, turned into milliseconds.
			dep.add(row("S" + stops[i], new Date(System.currentTimeMillis() + times[i] * 1000L)));
			depStations.add(line.get(stops[i]));
		}
		train.setTimeTableArv(row("S" + arrival, new Date(System.currentTimeMillis() + arrivalTime * 1000L)));
		train.setTimeTableDep(dep);
		train.setStationDep(depStations);
		train.setStationArv(line.get(arrival));
		train.setLineStation(line);
		return train;
	}

	private static TimeTable row(String station, Date time) {
		TimeTable row = new TimeTable();
		row.setStation(station);
		row.setTime(time);
		return row;
	}

	private static Date at(int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		// Calendar.set keeps the current milliseconds, so they are cleared for exact comparisons.
		cal.set(2026, Calendar.DECEMBER, 15, hour, minute, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}
}
