/*
 * Builds the per-line station lists that LayoutMain draws, in a background task. doInBackground
 * first loads a serialized list from the app's private file and shows it, then fetches line JSON
 * and station JSON. getLineList makes one Station per entry in each line's station order, and
 * setStationList fills in ids, coordinates, the bounding box of all stations and each station's
 * next station by index. Same-named stations then share the coordinates of the first one found,
 * and the result is shown if nothing was saved and is written back to the same file.
 */
package com.example.metro;

import android.content.Context;
import android.os.AsyncTask;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 路線駅情報取得
 */
public class HttpLineStationTask extends AsyncTask<LayoutMain, Integer, ArrayList<ArrayList<Station>>>{

	/**
	 * Shows the saved list first if one exists, then fetches lines and stations, links each
	 * station to its next one, shows the fresh list only when nothing was saved, and overwrites
	 * the save file. When no lines or no stations came, the shown and saved lists stay.
	 */
	@Override
	// 路線駅情報取得
	protected ArrayList<ArrayList<Station>> doInBackground(LayoutMain... params) {
		// API URL ：路線情報
		String url1 = "https://api.tokyometroapp.jp/api/v2/datapoints?rdf:type=odpt:Railway&acl:consumerKey=YOUR_CONSUMER_KEY";
		// API URL ：駅情報
		String url2 = "https://api.tokyometroapp.jp/api/v2/datapoints?rdf:type=odpt:Station&acl:consumerKey=YOUR_CONSUMER_KEY";
		// lineList holds first the loaded list and then the freshly parsed one, while savedList
		// keeps the loaded one so it can be returned when the fetch yields nothing.
		ArrayList<ArrayList<Station>> lineList = null;
		ArrayList<ArrayList<Station>> savedList = null;
		// 路線駅情報の取得
		String json1 = null;
		// 駅情報の取得
		String json2 = null;
		
		// 保存してある路線情報を取得
		try (FileInputStream inFile = params[0].getContext().openFileInput("station.SAV");
				ObjectInputStream inObject = new ObjectInputStream(inFile)) {

			// This is an unchecked cast. A missing or unreadable file ends in the catches below
			// and leaves both lists null, so the first run shows nothing until the network data
			// arrives.
			lineList = (ArrayList<ArrayList<Station>>) inObject.readObject();
			savedList = lineList;
		} catch (ClassNotFoundException err) {
			err.getMessage();
		} catch (IOException err) {
			err.getMessage();
		}
		// 保存した路線情報があれば表示する。
		if(lineList != null) {
			params[0].setLineList(lineList);
		}
		
		// 路線駅情報の取得
		json1 = Common.httpGet(url1);
		// 駅情報の取得
		json2 = Common.httpGet(url2);

		// json形式で返ってきたデータをオブジェクト形式で格納
		lineList = getLineList(json1);
		// 駅情報の取得
		setStationList(json2, lineList);
		// 取得できなかった場合は表示中の路線情報のまま保存もしない
		if (lineList.isEmpty() || json2.isEmpty())
			return savedList;
		
		// 路線図の駅座標に対して接続先駅の座標を取得
		int sizeLines = 0;
		int sizeStations = 0;
		if (lineList != null) {
			sizeLines = lineList.size();
			for (int countLine = 0; countLine < sizeLines; countLine++) {
				sizeStations = lineList.get(countLine).size();
				for (int countStation = 0; countStation < sizeStations; countStation++) {
					String name = lineList.get(countLine)
							.get(countStation).getName();
					// 最初に見つかった同名駅の座標を使う
					searchName:
					for (int countLine2 = 0; countLine2 < sizeLines; countLine2++) {
						int sizeStations2 = lineList.get(countLine2).size();
						for (int countStation2 = 0; countStation2 < sizeStations2; countStation2++) {
							if (name.equals(lineList.get(countLine2)
									.get(countStation2).getName())) {
								lineList.get(countLine)
										.get(countStation)
										.setLon(lineList.get(countLine2)
												.get(countStation2).getLon());
								lineList.get(countLine)
										.get(countStation)
										.setLat(lineList.get(countLine2)
												.get(countStation2).getLat());
								break searchName;
							}
						}
					}

					// The next station is looked up by name in the same way, so nextLon and
					// nextLat equal the unified position of that station whichever line it was
					// listed on.
					String nextName = lineList.get(countLine)
							.get(countStation).getNextName();
					if (null == nextName) {
						break;
					}
					// 最初に見つかった次駅の座標を使う
					searchNext:
					for (int countLine2 = 0; countLine2 < sizeLines; countLine2++) {
						int sizeStations2 = lineList.get(countLine2).size();
						for (int countStation2 = 0; countStation2 < sizeStations2; countStation2++) {
							if (nextName.equals(lineList.get(countLine2)
									.get(countStation2).getName())) {
								lineList.get(countLine)
										.get(countStation)
										.setNextLon(lineList.get(countLine2)
												.get(countStation2).getLon());
								lineList.get(countLine)
										.get(countStation)
										.setNextLat(lineList.get(countLine2)
												.get(countStation2).getLat());
								break searchNext;
							}
						}
					}
				}
			}
		}

		// When a saved list was shown at the start, the fresh list is not handed to the view in
		// this run; it only reaches the file, which the next run loads and shows.
		if (savedList == null) {

			// オブジェクト型の路線駅情報を表示
			params[0].setLineList(lineList);
		}
		
		// MODE_PRIVATE replaces the previous save, and a write failure is swallowed without
		// changing the returned list.
		try (FileOutputStream outFile = params[0].getContext().openFileOutput("station.SAV", Context.MODE_PRIVATE);
				ObjectOutputStream outObject = new ObjectOutputStream(outFile)) {

			outObject.writeObject(lineList);
		} catch (IOException err) {
			err.getMessage();
		}
		
		// The returned list reaches onPostExecute, which does nothing with it; the view gets its
		// data through setLineList above.
		return lineList;
	}

	@Override
	protected void onPostExecute(ArrayList<ArrayList<Station>> result) {
		
	}
    

	/**
	 * 路線駅情報JSON解析
	 * @param json
	 * @return オブジェクトリスト型：路線駅情報
	 */
	// 路線駅情報JSON解析
	public static ArrayList<ArrayList<Station>> getLineList(String json) {

		// The result is never null. Each line's list is added only after all its stations parse,
		// so a JSONException keeps the lines completed before it and drops the rest.
		ArrayList<ArrayList<Station>> lineList = new ArrayList<ArrayList<Station>>();

		try {
			JSONArray lines = new JSONArray(json);

			int sizeLine = lines.length();

			for (int countLine = 0; countLine < sizeLine; countLine++) {
				// 駅情報格納リストの作成
				ArrayList<Station> stationList = new ArrayList<Station>();

				String lineName = lines.getJSONObject(countLine).getString(
						"dc:title");
				// One offset per line, picked from seven even steps; Math.random() * shifts.length
				// lies in [0, 7), so the cast gives an index 0 to 6, e.g. 0.45 * 7 = 3.15 gives 0.
				int[] shifts = { -6, -4, -2, 0, 2, 4, 6 };
				int cmpX = shifts[(int) (Math.random() * shifts.length)];
				int cmpY = shifts[(int) (Math.random() * shifts.length)];

				JSONArray stations = lines.getJSONObject(countLine)
						.getJSONArray("odpt:stationOrder");
				int sizeStation = stations.length();
				for (int countStation = 0; countStation < sizeStation; countStation++) {

					Station station = new Station();
					// The index is the station's position along its line, and setStationList links
					// each station to the one whose index is one higher.
					station.setIndex(stations.getJSONObject(countStation).getInt("odpt:index"));
					station.setStation(stations.getJSONObject(countStation)
							.getString("odpt:station"));
					station.setLineName(lineName);
					// All stations of a line carry the same pair of offsets, and a new pair is
					// drawn on every fetch, so one line can be offset differently from run to run.
					station.setCmpX(cmpX);
					station.setCmpY(cmpY);
					
					stationList.add(station);
				}

				lineList.add(stationList);

			}
			return lineList;
		} catch (JSONException err) {
			err.printStackTrace();
		}
		return lineList;
	}

	/**
	 * 駅を座標情報で取得
	 * @param json
	 */
	private static void setStationList(String json, ArrayList<ArrayList<Station>> lineList) {
		// The first pass takes the bounding box of every station in the JSON, and the second fills
		// each Station from the entry whose "owl:sameAs" equals its "odpt:station" id.
		try {
			JSONArray stations = new JSONArray(json);
			int size = stations.length();

			double minLon = 0;
			double minLat = 0;
			double maxLon = 0;
			double maxLat = 0;

			// The first entry seeds all four bounds so they are not pinned at 0. For example,
			// longitudes 139.7, 139.8 and 139.6 give min 139.6 and max 139.8. With no entries, the
			// bounds stay 0.
			for (int i = 0; i < size; i++) {
				if (i == 0) {
					minLon = stations.getJSONObject(i).getDouble("geo:long");
					minLat = stations.getJSONObject(i).getDouble("geo:lat");
					maxLon = stations.getJSONObject(i).getDouble("geo:long");
					maxLat = stations.getJSONObject(i).getDouble("geo:lat");
				} else {
					minLon = Math.min(minLon, stations.getJSONObject(i)
							.getDouble("geo:long"));
					minLat = Math.min(minLat, stations.getJSONObject(i)
							.getDouble("geo:lat"));
					maxLon = Math.max(maxLon, stations.getJSONObject(i)
							.getDouble("geo:long"));
					maxLat = Math.max(maxLat, stations.getJSONObject(i)
							.getDouble("geo:lat"));
				}
			}

			try {
				int sizeLines = lineList.size();

				for (int countLine = 0; countLine < sizeLines; countLine++) {
					int sizeStations = lineList.get(countLine).size();

					for (int countStation = 0; countStation < sizeStations; countStation++) {

						// The search is linear over all JSON entries for each station, and the
						// break stops at the first match. A station with no matching entry keeps
						// whatever values Station starts with.
						for (int i = 0; i < size; i++) {

							String stationID = stations.getJSONObject(i)
									.getString("owl:sameAs");

							if (lineList.get(countLine).get(countStation)
									.getStation().equals(stationID)) {

								// 駅ID
								lineList.get(countLine).get(countStation)
										.setId(stations.getJSONObject(i).getString(
														"owl:sameAs"));
								// 路線ID
								lineList.get(countLine).get(countStation)
										.setLine(stations.getJSONObject(i).getString(
														"odpt:railway"));
								// 地図X座標
								lineList.get(countLine).get(countStation)
										.setLon(stations.getJSONObject(i).getDouble(
														"geo:long"));
								// 地図Y座標
								lineList.get(countLine).get(countStation)
										.setLat(stations.getJSONObject(i).getDouble(
														"geo:lat"));
								// 駅名
								lineList.get(countLine).get(countStation)
										.setName(stations.getJSONObject(i).getString(
														"dc:title"));
								// 最小経度
								lineList.get(countLine).get(countStation)
										.setMinLon(minLon);
								// 最小緯度
								lineList.get(countLine).get(countStation)
										.setMinLat(minLat);
								// 最大経度
								lineList.get(countLine).get(countStation)
										.setMaxLon(maxLon);
								// 最大緯度
								lineList.get(countLine).get(countStation)
										.setMaxLat(maxLat);
								break;
							}
						}
					}

					// This pass runs after the whole line has coordinates. It searches the line
					// for index + 1, so a station with index 5 takes its next position and name
					// from the station with index 6. Without a break, the last station with that
					// index wins, and the station with the highest index gets no next station.
					for (int countStation = 0; countStation < sizeStations; countStation++) {

						int nextIndex = lineList.get(countLine)
								.get(countStation).getIndex() + 1;

						for (int i = 0; i < sizeStations; i++) {

							if (lineList.get(countLine).get(i).getIndex() == nextIndex) {
								// 次地図X座標
								lineList.get(countLine).get(countStation)
										.setNextLon(lineList.get(countLine).get(i)
												.getLon());
								// 次地図Y座標
								lineList.get(countLine).get(countStation)
										.setNextLat(lineList.get(countLine).get(i)
												.getLat());
								// 次駅名
								lineList.get(countLine)
										.get(countStation)
										.setNextName(
												lineList.get(countLine).get(i)
														.getName());
							}
						}

					}
				}

			} catch (JSONException err) {
				err.printStackTrace();
			}

		} catch (JSONException err) {
			err.printStackTrace();
		}

	}

}
