/*
 * Fetches live train positions in the background, turns each JSON entry into a Train with its
 * timetable, and hands the list to LayoutMain, then refreshes every minute. onPreExecute opens a
 * progress dialog, setTrainList advances it as entries are parsed, and doInBackground closes it.
 * setTrainList keeps each parsed list in oldTrainList. On later refreshes, a train that checkEqual
 * matches to an earlier one with isStatusOK reuses that earlier timetable instead of requesting it
 * again. The timer stops at its first tick after the task is cancelled.
 */
package com.example.metro;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;

public class HttpTrainTask extends
		AsyncTask<LayoutMain, Integer, ArrayList<ArrayList<Station>>> {

	LayoutMain surface;

	/**
	 * This is null before the first complete parse. The first run and the timer thread both read
	 * and replace it.
	 */
	ArrayList<Train> oldTrainList;

	// プログレスダイアログ
	ProgressDialog mDialog;
	// コンテキスト
	Context context;

	// Handler
	private Handler mHandler = new Handler();

	// 一分ごとの更新のタイマー(予約の後に入れ、画面の終了時に止める)
	Timer timer;

	public HttpTrainTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		// プログレスダイアログの生成
		mDialog = new ProgressDialog(context);
		mDialog.setTitle("しばらくお待ちください");
		mDialog.setMessage("列車運行情報を取得中....");
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialog.setMax(100);
		mDialog.setProgress(0);
		mDialog.show();
	}

	@Override
	// 列車情報取得
	protected ArrayList<ArrayList<Station>> doInBackground(LayoutMain... params) {

		// API URL ：列車情報
		String url = "https://api.tokyometroapp.jp/api/v2/datapoints?rdf:type=odpt:Train&acl:consumerKey=YOUR_CONSUMER_KEY";
		// 列車情報の取得
		String json = Common.httpGet(url);

		ArrayList<Train> trainList = new ArrayList<Train>();
		setTrainList(trainList, json);

		// オブジェクト型の列車情報を表示
		surface = params[0];
		surface.setTrainList(trainList);

		if (mDialog != null) {
			// プログレスダイアログの終了
			mDialog.setProgress(100);
			mDialog.dismiss();
		}

		// The timer is a daemon, so it does not keep the process alive, and the anonymous task
		// captures this local.
		Timer timer = new Timer(true);
		MyTimerTask task = new MyTimerTask(surface) {
			@Override
			public void run() {
				// API URL ：列車情報
				String url = "https://api.tokyometroapp.jp/api/v2/datapoints?rdf:type=odpt:Train&acl:consumerKey=YOUR_CONSUMER_KEY";
				// 列車情報の取得
				String json = Common.httpGet(url);

				ArrayList<Train> trainList = new ArrayList<Train>();
				// Each tick fetches and parses again, reusing timetables through oldTrainList.
				HttpTrainTask.this.setTrainList(trainList, json);
				// 画面が閉じられた後は更新を止める
				if (HttpTrainTask.this.isCancelled()) {
					// The cancel stops all later ticks, and the list fetched on this tick is
					// dropped.
					timer.cancel();
					return;
				}
				doTask(trainList);
			}
		};

		// The first tick comes 60000 ms after scheduling, then every 60000 ms.
		timer.schedule(task, 1000 * 60, 1000 * 60);
		this.timer = timer;

		// Nothing is returned, because the trains were already handed to the view above.
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<ArrayList<Station>> result) {

	}

	/**
	 * 列車情報JSON解析
	 * 
	 * @param json
	 */
	private void setTrainList(ArrayList<Train> trainList, String json) {
		// days is the key looked up in each timetable object to choose which stop list applies.
		String days = Common.getDays();
		try {
			JSONArray trains = new JSONArray(json);
			int sizeTrains = trains.length();

			for (int countTrains = 0; countTrains < sizeTrains; countTrains++) {

				// Integer division gives the percentage done. For example, with 50 trains, entry
				// 25 gives 25 * 100 / 50 = 50, and the last entry gives 98; 100 is set only when
				// the dialog is dismissed.
				if (mDialog != null) {
					// プログレスダイアログの更新
					mDialog.setProgress((countTrains * 100) / sizeTrains);
				}

				Train train = new Train();
				train.setLine(trains.getJSONObject(countTrains).getString(
						"odpt:railway"));
				train.setLineName(Common.getLineName(train.getLine()));
				train.setRailDirection(trains.getJSONObject(countTrains)
						.getString("odpt:railDirection"));
				train.setOwner(trains.getJSONObject(countTrains).getString(
						"odpt:trainOwner"));
				train.setNumber(trains.getJSONObject(countTrains).getString(
						"odpt:trainNumber"));
				train.setType(trains.getJSONObject(countTrains).getString(
						"odpt:trainType"));
				train.setFromStation(trains.getJSONObject(countTrains)
						.getString("odpt:fromStation"));
				train.setToStation(trains.getJSONObject(countTrains).getString(
						"odpt:toStation"));
				train.setTerminalStation(trains.getJSONObject(countTrains)
						.getString("odpt:terminalStation"));
				train.setDelay(trains.getJSONObject(countTrains).getInt(
						"odpt:delay"));

				boolean oldFlag = false;

				if (oldTrainList != null) {

					int size = oldTrainList.size();
					for (int i = 0; i < size; i++) {
						if (train.checkEqual(oldTrainList.get(i)) && oldTrainList.get(i).isStatusOK()) {
							train.setTimeTableArv(oldTrainList.get(i)
									.getTimeTableArv());
							train.setTimeTableDep(oldTrainList.get(i)
									.getTimeTableDep());
							oldFlag = true;
							break;
						}
					}
				}

				if (!oldFlag) {
					// API URL ：列車時刻情報
					String url2 = "https://api.tokyometroapp.jp/api/v2/datapoints?rdf:type=odpt:TrainTimetable"
							+ "&odpt:railway=" + train.getLine()
							+ "&odpt:trainNumber=" + train.getNumber()
							+ "&acl:consumerKey=YOUR_CONSUMER_KEY";
					// 列車時刻情報の取得
					String json2 = Common.httpGet(url2);
					try {
						JSONArray timetables = new JSONArray(json2);

						try {
							int sizeTimeTable = timetables.length();

							// Each timetable object with a non-null days entry goes to
							// setTimeTable with a new list, so if several match, the last one's
							// departures end up on the train.
							for (int countWeek = 0; countWeek < sizeTimeTable; countWeek++) {

								if (!timetables.getJSONObject(countWeek)
										.isNull(days)) {

									ArrayList<TimeTable> timeTableList = new ArrayList<TimeTable>();

									setTimeTable(train, timetables, countWeek,
											timeTableList, days);

								}
							}

						} catch (JSONException err) {
							err.printStackTrace();
						}

					} catch (JSONException err) {
						err.printStackTrace();
					}
				}

				String dataTime = trains.getJSONObject(countTrains).getString(
						"dc:date");
				DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

				try {
					// The stored text becomes Date.toString in the device's time zone. If parsing
					// fails, the raw "dc:date" string is kept.
					dataTime = sdf.parse(dataTime).toString();
				} catch (ParseException err) {
					err.printStackTrace();
				}

				train.setDataTime(dataTime);

				trainList.add(train);
			}

			// This is reached only when every entry parsed. On an exception, oldTrainList keeps
			// the previous list, while the caller's list keeps the trains added so far.
			oldTrainList = trainList;

		} catch (JSONException err) {
			err.printStackTrace();
		}
	}

	// 指定曜日の時刻表を列車に設定
	private void setTimeTable(Train train, JSONArray timetables, int i,
			ArrayList<TimeTable> timeTableList, String days) {
		try {
			JSONArray timetable = timetables.getJSONObject(i)
					.getJSONArray(days);

			int sizeTime = timetable.length();

			// A stop with a departure time is added to the departure list. Otherwise an arrival
			// time replaces the train's single arrival entry, so the last arrival stop wins. A
			// stop with neither is skipped.
			for (int j = 0; j < sizeTime; j++) {

				if (!timetable.getJSONObject(j).isNull("odpt:departureTime")) {
					TimeTable timeTable = new TimeTable();

					String depTimeStr = timetable.getJSONObject(j).getString(
							"odpt:departureTime");
					String depStation = timetable.getJSONObject(j).getString(
							"odpt:departureStation");
					Calendar cal = Calendar.getInstance();
					// The time is read as "HH:mm" on today's date, and seconds come from the
					// current clock. For example, "05:23" gives today at 05:23.
					cal.set(Calendar.HOUR_OF_DAY,
							Integer.valueOf(depTimeStr.split(":")[0]));
					cal.set(Calendar.MINUTE,
							Integer.valueOf(depTimeStr.split(":")[1]));

					Date depTime = cal.getTime();

					timeTable.setStation(depStation);
					timeTable.setTime(depTime);

					timeTableList.add(timeTable);

				} else if (!timetable.getJSONObject(j)
						.isNull("odpt:arrivalTime")) {

					TimeTable timeTable = new TimeTable();

					String ariTimeStr = timetable.getJSONObject(j).getString(
							"odpt:arrivalTime");
					String ariStation = timetable.getJSONObject(j).getString(
							"odpt:arrivalStation");
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.HOUR_OF_DAY,
							Integer.valueOf(ariTimeStr.split(":")[0]));
					cal.set(Calendar.MINUTE,
							Integer.valueOf(ariTimeStr.split(":")[1]));

					Date arvTime = cal.getTime();

					timeTable.setStation(ariStation);
					timeTable.setTime(arvTime);

					train.setTimeTableArv(timeTable);
				}
			}

			train.setTimeTableDep(timeTableList);

		} catch (JSONException err) {
			err.printStackTrace();
		}
	}
}
