/*
 * Holds one train's identity, schedule and display labels, and turns the schedule into a map
 * position. move checks isStatusOK and finds the timetable leg the current time falls in. It sets
 * the from and next points plus progress, and narrows them to a single segment when the leg spans
 * several line stations. getPosX and getPosY then interpolate between those points. The setters
 * for type, direction and owner also derive the matching label through Common.
 */
package com.example.metro;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Train {

	// 路線番号(id)
	private String line;

	// 列車番号
	private String number;

	// 列車種別
	private String type;
	/**
	 * Derived from type by setType through Common.getTrainType; setTypeJpn overwrites it, and a
	 * later setType replaces it again.
	 */
	private String typeJpn;

	// 列車進行方向
	private String railDirection;
	private String railDirectionJpn;

	// 自分のいる駅
	private String fromStation;
	private String fromStationJpn;

	// 次の駅id
	private String toStation;
	private String toStationJpn;

	private String terminalStation;
	private String terminalStationJpn;

	// 遅延時間(秒)
	private int delay;


	// 駅からの進行度(0%:駅にいる、100%:駅を出た状態)
	private double progress;

	// 路線名
	private String lineName;

	// 始発駅から駅までの時刻表
	private ArrayList<TimeTable> timeTableDep;
	/**
	 * End of the last leg: used for the leg after the final departure entry and to decide the end
	 * flag.
	 */
	private TimeTable timeTableArv;

	// 始発駅から駅までの駅
	private ArrayList<Station> stationDep;
	/**
	 * Position source for that last leg, read through getCmpPosX and getCmpPosY.
	 */
	private Station stationArv;

	// 路線情報
	private ArrayList<Station> lineStation;

	// 描画位置
	private int fromPosX;
	private int fromPosY;
	private int nextPosX;
	private int nextPosY;

	// 終着駅に着いたかのフラグ
	private boolean end;

	// 詳細表示
	private boolean select;

	// データ更新時刻
	private String dataTime;

	// 所有者
	private String owner;
	private String ownerJpn;


	public void move()
	{
		// データ確認
		if (!isStatusOK())
			return;

		try
		{
			// 現在時刻
			Date curTime = new Date();

			// 遅延の補正(遅れている列車は遅延時間前の時刻表の位置にいる)
			if (delay > 0)
			{
				Calendar calendar = Calendar.getInstance(Locale.JAPAN);
				calendar.setTime(curTime);
				// Subtracting delay seconds puts a train 90 s late where the timetable had it 90 s
				// ago.
				calendar.add(Calendar.SECOND, -delay);
				curTime = calendar.getTime();
			}

			{
				String startStation = "";
				String endStation = "";
				// Scans from the last entry back, so the first hit is the latest departure already
				// passed. If the time is before every entry, this loop sets nothing: startStation
				// and endStation stay empty and the position fields are not touched.
				int size = timeTableDep.size();
				for (int i = 0; i < size; i++) {
					int it = size - 1 - i;
					if (curTime.after(timeTableDep.get(it).getTime())) {
						long tt1 = timeTableDep.get(it).getTime().getTime();
						startStation = timeTableDep.get(it).getStation();
						long cur = curTime.getTime();
						long tt2;
						// timeTableDep and stationDep must line up index for index; after the last
						// departure entry the leg ends at timeTableArv and stationArv.
						if (it + 1 < size) {
							tt2 = timeTableDep.get(it + 1).getTime().getTime();
							endStation = timeTableDep.get(it + 1).getStation();
							nextPosX = stationDep.get(it + 1).getCmpPosX();
							nextPosY = stationDep.get(it + 1).getCmpPosY();
						} else {
							tt2 = timeTableArv.getTime().getTime();
							endStation = timeTableArv.getStation();
							nextPosX = stationArv.getCmpPosX();
							nextPosY = stationArv.getCmpPosY();
						}

						// 駅からの進行度(0%:駅にいる、100%:駅を出た状態)
						progress = (double) (cur - tt1) / (tt2 - tt1);
						// For example, a leg from 10:00:00 to 10:02:00 at 10:01:30 gives 90 / 120
						// = 0.75. Past the leg's end the value is capped at 1; equal leg times
						// give positive infinity, which is capped too, since this is double
						// division.
						if (progress > 1.0)
							progress = 1.0D;

						//　駅の横座標
						fromPosX = stationDep.get(it).getCmpPosX();
						fromPosY = stationDep.get(it).getCmpPosY();

						// 終着駅着の場合
						if (curTime.after(timeTableArv.getTime()))
							setEnd(true);

						break;
					}
				}

				{
					// 線の間の駅を取得
					int size2 = lineStation.size();

					// An id not found in lineStation leaves its index at 0.
					int it1 = 0, it2 = 0;
					for (int i = 0; i < size2; i++)
					{
						if (lineStation.get(i).getId().equals(startStation))
						{
							it1 = i;
							break;
						}
					}
					for (int i = 0; i < size2; i++)
					{
						if (lineStation.get(i).getId().equals(endStation))
						{
							it2 = i;
							break;
						}
					}
					// 始発駅、もしくは次の駅が隣の駅でない場合、その間の駅を取り出す
					if (Math.abs(it1 - it2) > 1)
					{
						ArrayList<Station> st = new ArrayList<Station>();
						// Collects the stations from it1 to it2 inclusive in travel order. Going
						// backwards, for example with it1 5 and it2 2, the scan from the end adds
						// 5, 4, 3, 2 and stops at 2.
						if (it2 - it1 > 0)
							for (int i = 0; i < size2; i++)
							{
								if (it1 <= i && i <= it2)
									st.add(lineStation.get(i));
							}
						else
							for (int i = 0; i < size2; i++)
							{
								int p = size2 - 1 - i;
								if (it1 >= p)
									st.add(lineStation.get(p));
								if (p <= it2)
									break;
							}

						// 駅からの進行度から、座標を駅と駅の間に補正
						int size4 = st.size();
						int ind = 0;

						// size4 stations make size4 - 1 segments. For example, 4 stations and 0.6
						// give ind 1 and a new value of (0.6 - 1/3) * 3 = 0.8.
						for (int i = 1; i < size4 - 1; i++)
							if (progress > (double) i / (size4 - 1))
								ind = i;
						// The narrowed segment takes its points from getPosX and getPosY rather
						// than the getCmp accessors used above, and progress is rescaled to run
						// from 0 to 1 within it.
						fromPosX = st.get(ind).getPosX();
						fromPosY = st.get(ind).getPosY();
						nextPosX = st.get(ind + 1).getPosX();
						nextPosY = st.get(ind + 1).getPosY();
						progress -= (double) ind / (size4 - 1);
						progress *= size4 - 1;
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any exception in the block, such as an index out of range, is caught and dropped, so
			// move returns normally with whatever fields it set before the throw.
			e.getMessage();
		}

	}


	public String getLine() {
		return line;
	}

	public void setLine(String line) {
		this.line = line;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;

		typeJpn = Common.getTrainType(type);
	}

	public String getFromStation() {
		return fromStation;
	}

	public void setFromStation(String fromStation) {
		this.fromStation = fromStation;
	}

	public String getTerminalStation() {
		return terminalStation;
	}

	public void setTerminalStation(String terminalStation) {
		this.terminalStation = terminalStation;
	}

	public int getFromPosX()
	{
		return fromPosX;
	}

	public void setFromPosX(int fromX) {
		this.fromPosX = fromX;
	}

	public int getFromPosY() {
		return fromPosY;
	}

	public void setFromPosY(int fromY) {
		this.fromPosY = fromY;
	}

	public double getNextPosX() {
		return nextPosX;
	}

	public void setNextPosX(int nextX) {
		this.nextPosX = nextX;
	}

	public double getNextPosY() {
		return nextPosY;
	}

	public void setNextPosY(int nextY) {
		this.nextPosY = nextY;
	}

	public int getPosX()
	{
		// Linear interpolation truncated to int: from 100, next 200 and progress 0.25 give 125.
		return (int) ((fromPosX + (nextPosX - fromPosX) * progress));
	}

	public int getPosY()
	{
		return (int) ((fromPosY + (nextPosY - fromPosY) * progress));
	}

	public ArrayList<TimeTable> getTimeTableDep() {
		return timeTableDep;
	}

	/**
	 * An entry earlier than the one before it is moved one day later, so 23:58 then 00:03 becomes
	 * 00:03 the next day. Each entry is compared with its predecessor after that predecessor's own
	 * shift, and the arrival set before this with the last entry. The given TimeTable objects are
	 * changed in place.
	 */
	public void setTimeTableDep(ArrayList<TimeTable> timeTable) {

		// 前の駅より時刻が早い場合は翌日の時刻へ
		Calendar cal = Calendar.getInstance();
		int size = timeTable.size();
		for (int i = 0; i < size; i++)
			if (i > 0)
				if (timeTable.get(i).getTime().getTime() < timeTable.get(i - 1).getTime().getTime() )
				{
					cal.setTime(timeTable.get(i).getTime());
					cal.add(Calendar.DATE, 1);
					timeTable.get(i).setTime(cal.getTime());
				}
		// With an empty list the arrival is left unchanged.
		if (size > 0 && timeTableArv != null && timeTableArv.getTime().getTime() < timeTable.get(size - 1).getTime().getTime())
		{
			cal.setTime(timeTableArv.getTime());
			cal.add(Calendar.DATE, 1);
			timeTableArv.setTime(cal.getTime());
		}

		this.timeTableDep = timeTable;
	}

	public TimeTable getTimeTableArv() {
		return timeTableArv;
	}

	public void setTimeTableArv(TimeTable timeTableArv) {
		this.timeTableArv = timeTableArv;
	}

	public ArrayList<Station> getStationDep() {
		return stationDep;
	}

	public void setStationDep(ArrayList<Station> stationDep) {
		this.stationDep = stationDep;
	}

	public Station getStationArv() {
		return stationArv;
	}

	public void setStationArv(Station stationArv) {
		this.stationArv = stationArv;
	}

	public boolean isSelect() {
		return select;
	}

	/**
	 * The no-argument form only turns select on.
	 */
	public void setSelect() {
		select = true;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public boolean isEnd() {
		return end;
	}

	/**
	 * move calls this only with true, once the current time is past the arrival entry.
	 */
	public void setEnd(boolean end) {
		this.end = end;
	}

	public ArrayList<Station> getLineStation() {
		return lineStation;
	}

	public void setLineStation(ArrayList<Station> lineStation) {
		this.lineStation = lineStation;
	}

	public int getDelay()
	{
		return delay;
	}

	public void setDelay(int delay)
	{
		this.delay = delay;
	}

	public boolean checkEqual(Train train)
	{
		// Counts as the same train when number, line and terminal station all match; position,
		// delay and timetables are not compared.
		if (     this.getNumber().equals(train.getNumber())
			  && this.getLine().equals(train.getLine())
			  && this.getTerminalStation().equals(train.getTerminalStation()))
			return true;
		else
			return false;
	}


	// データが取得できたかを判断
	public boolean isStatusOK()
	{
		// Only null checks: empty lists still pass, and then move finds no leg.
		if ((timeTableDep != null) && (stationDep != null) && (timeTableArv != null) && (stationArv != null) && (lineStation != null))
			return true;
		else
			return false;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public String getRailDirection() {
		return railDirection;
	}

	public void setRailDirection(String railDirection) {
		this.railDirection = railDirection;

		// As with setType, the label is derived here and setRailDirectionJpn can overwrite it.
		railDirectionJpn = Common.getRailDirection(railDirection);
	}

	public String getRailDirectionJpn() {
		return railDirectionJpn;
	}

	public void setRailDirectionJpn(String railDirectionJpn) {
		this.railDirectionJpn = railDirectionJpn;
	}

	public String getTypeJpn() {
		return typeJpn;
	}

	public void setTypeJpn(String typeJpn) {
		this.typeJpn = typeJpn;
	}

	public String getTerminalStationJpn() {
		return terminalStationJpn;
	}

	public void setTerminalStationJpn(String terminalStationJpn) {
		this.terminalStationJpn = terminalStationJpn;
	}

	public String getDataTime() {
		return dataTime;
	}

	public void setDataTime(String dataTime) {
		this.dataTime = dataTime;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;

		// The label is derived through Common.getTrainOwner; setOwnerJpn can overwrite it.
		ownerJpn = Common.getTrainOwner(owner);
	}

	public String getOwnerJpn() {
		return ownerJpn;
	}

	public void setOwnerJpn(String ownerJpn) {
		this.ownerJpn = ownerJpn;
	}

	public String getToStation() {
		return toStation;
	}

	public void setToStation(String toStation) {
		this.toStation = toStation;
	}

	public String getFromStationJpn() {
		return fromStationJpn;
	}

	public void setFromStationJpn(String fromStationJpn) {
		this.fromStationJpn = fromStationJpn;
	}

	public String getToStationJpn() {
		return toStationJpn;
	}

	public void setToStationJpn(String toStationJpn) {
		this.toStationJpn = toStationJpn;
	}

}
