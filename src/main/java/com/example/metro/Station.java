/*
 * Holds a station's place on its line together with the next station's coordinates and the whole
 * network's bounding box, and turns them into pixel positions each time a getter is called.
 * Nothing is cached, so the bounds must be set before any position is read; an unset minLon or
 * maxLat is 0.0 and yields huge pixel values. The Cmp getters add the line's pixel shift cmpX and
 * cmpY to the same points.
 */
package com.example.metro;

import java.io.Serializable;

/**
 * One station of one line. Positions are drawn at 8000 px per degree from the network's
 * bounds, north up.
 */
public class Station implements Serializable {

	/**
	 * Kept at 1 so that serialized stations stay readable while the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;

	// 地図の倍率(1度あたりのpx)
	static final double MAP_SCALE = 8000.0;

	// 路線内の順番
	private int index;

	// 駅id(路線の駅順のもの)
	private String station;

	// 路線名
	private String lineName;

	// 駅id(駅情報にない駅は駅id、路線id、駅名とも空文字のまま)
	private String id = "";

	// 路線id
	private String line = "";

	// 駅名
	private String name = "";

	// 座標
	private double lon;
	private double lat;

	// 次の駅
	private double nextLon;
	private double nextLat;
	/**
	 * null marks the line's last station; the next-position getters test this field, not the
	 * coordinates.
	 */
	private String nextName;

	// 路線図全体の範囲
	private double minLon;
	private double minLat;
	private double maxLon;
	private double maxLat;

	// 路線ごとのずらし幅
	private int cmpX;
	private int cmpY;

	public int getPosX() {
		// Truncates toward zero: a station 0.04° east of minLon lands 0.04 × 8000 = 320 px from
		// the left edge.
		return (int) ((lon - minLon) * MAP_SCALE);
	}

	public int getPosY() {
		// Latitude is flipped so that north is at the top: 35.64° under a maxLat of 35.7005° gives
		// 0.0605 × 8000 = 484 px.
		return (int) ((maxLat - lat) * MAP_SCALE);
	}

	// 次の駅がない(終点)場合は自分の位置
	public int getNextPosX() {
		if (nextName == null)
			return getPosX();
		return (int) ((nextLon - minLon) * MAP_SCALE);
	}

	public int getNextPosY() {
		if (nextName == null)
			return getPosY();
		return (int) ((maxLat - nextLat) * MAP_SCALE);
	}

	public int getCmpPosX() {
		// The shift is already in pixels and is added after scaling, not scaled with the map.
		return getPosX() + cmpX;
	}

	public int getCmpPosY() {
		return getPosY() + cmpY;
	}

	public int getCmpNextPosX() {
		return getNextPosX() + cmpX;
	}

	public int getCmpNextPosY() {
		return getNextPosY() + cmpY;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLine() {
		return line;
	}

	public void setLine(String line) {
		this.line = line;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setNextLon(double nextLon) {
		this.nextLon = nextLon;
	}

	public void setNextLat(double nextLat) {
		this.nextLat = nextLat;
	}

	public String getNextName() {
		return nextName;
	}

	public void setNextName(String nextName) {
		this.nextName = nextName;
	}

	public double getMinLon() {
		return minLon;
	}

	public void setMinLon(double minLon) {
		this.minLon = minLon;
	}

	public double getMinLat() {
		return minLat;
	}

	public void setMinLat(double minLat) {
		this.minLat = minLat;
	}

	public double getMaxLon() {
		return maxLon;
	}

	public void setMaxLon(double maxLon) {
		this.maxLon = maxLon;
	}

	public double getMaxLat() {
		return maxLat;
	}

	public void setMaxLat(double maxLat) {
		this.maxLat = maxLat;
	}

	public void setCmpX(int cmpX) {
		this.cmpX = cmpX;
	}

	public void setCmpY(int cmpY) {
		this.cmpY = cmpY;
	}
}
