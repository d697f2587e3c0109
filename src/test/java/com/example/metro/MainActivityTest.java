/*
 * Runs each test against a fresh ApiServer whose answers setUp fills with JSON built by the
 * railway, station, train and timetable helpers; tearDown stops it. start launches the app through
 * StartApp and picks the views out of LayoutMain by child position into fields; a second start
 * replaces them with those of the new launch. Drawing is checked by rendering a view into a bitmap
 * and searching its pixels, and private state such as the train list is read by reflection.
 */
package com.example.metro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's jobs, started as Android starts it, against a small API served on 127.0.0.1: the
 * Ginza line runs east from 渋谷 to 赤坂見附, where the Marunouchi line turns south to 新宿; one
 * train on each has just left its first station.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h640dp-xhdpi")
public class MainActivityTest {

	static final String GINZA = "odpt.Railway:TokyoMetro.Ginza";
	static final String MARUNOUCHI = "odpt.Railway:TokyoMetro.Marunouchi";
	/**
	 * Every train carries this dc:date, and the label is expected to show it parsed back and
	 * printed.
	 */
	static final String DATE = "2026-12-15T10:20:30+0900";
	/**
	 * The first two LINE_COLOR entries, which belong to Ginza and Marunouchi by their order in
	 * Common's line table.
	 */
	static final int ORANGE = Common.LINE_COLOR[0], RED = Common.LINE_COLOR[1];

	ApiServer api;
	MainActivity activity;
	LayoutMain layout;
	GameSurface map;
	ButtonArray lineButtons;
	MapSurface miniMap;
	Button lineSwitch;
	TextView label;

	@Before
	public void setUp() throws IOException {
		api = new ApiServer();
		api.answers.put("odpt:Railway", "[" + railway(GINZA, "銀座", "Ginza.Shibuya", "Ginza.OmoteSando", "Ginza.AkasakaMitsuke")
				+ "," + railway(MARUNOUCHI, "丸ノ内", "Marunouchi.AkasakaMitsuke", "Marunouchi.Yotsuya", "Marunouchi.Shinjuku") + "]");
		// The bounds come out as minLon 139.70 and maxLat 35.7005, the latter from Marunouchi's
		// 赤坂見附, which sits 0.0005° east and north of Ginza's.
		api.answers.put("odpt:Station", "[" + station("Ginza.Shibuya", GINZA, "渋谷", 139.70, 35.70)
				+ "," + station("Ginza.OmoteSando", GINZA, "表参道", 139.72, 35.70)
				+ "," + station("Ginza.AkasakaMitsuke", GINZA, "赤坂見附", 139.74, 35.70)
				+ "," + station("Marunouchi.AkasakaMitsuke", MARUNOUCHI, "赤坂見附", 139.7405, 35.7005)
				+ "," + station("Marunouchi.Yotsuya", MARUNOUCHI, "四ツ谷", 139.74, 35.67)
				+ "," + station("Marunouchi.Shinjuku", MARUNOUCHI, "新宿", 139.74, 35.64) + "]");
		// Each train runs from its line's first station to its second, with the third as terminal.
		api.answers.put("odpt:Train", "[" + train(GINZA, "A1", "Asakusa", "Ginza.Shibuya", "Ginza.OmoteSando", "Ginza.AkasakaMitsuke")
				+ "," + train(MARUNOUCHI, "B1", "Ogikubo", "Marunouchi.AkasakaMitsuke", "Marunouchi.Yotsuya", "Marunouchi.Shinjuku") + "]");
		// Keys match what ApiServer builds from rdf:type and the train number.
		api.answers.put("odpt:TrainTimetable A1", timetable("Ginza.Shibuya", "Ginza.OmoteSando", "Ginza.AkasakaMitsuke"));
		api.answers.put("odpt:TrainTimetable B1", timetable("Marunouchi.AkasakaMitsuke", "Marunouchi.Yotsuya", "Marunouchi.Shinjuku"));
	}

	@After
	public void tearDown() {
		api.stop();
	}

	@Test
	public void startShowsTheMapPanelMiniMapButtonAndLabel() throws Exception {
		start();
		// The line buttons start hidden.
		assertEquals(View.INVISIBLE, lineButtons.getVisibility());
		assertEquals("路線別表示", lineSwitch.getText().toString());
		// both tasks ran on this LayoutMain
		assertEquals(2, map.getLineList().size());
		assertTrue(label.getText().toString().endsWith("最終更新"));
	}

	@Test
	public void routeMapPlacesStationsSharesTransfersAndIsSavedForTheNextStart() throws Exception {
		start();
		assertEquals(Arrays.asList("銀座線", "丸ノ内線", "全ての路線"), buttonTexts());
		ArrayList<ArrayList<Station>> lines = map.getLineList();
		Station shibuya = lines.get(0).get(0), omoteSando = lines.get(0).get(1), akasakaGinza = lines.get(0).get(2);
		Station akasakaMarunouchi = lines.get(1).get(0), shinjuku = lines.get(1).get(2);
		// 8000 px a degree from the west and north edges
		assertEquals(0, shibuya.getPosX(), 1);
		assertEquals(4, shibuya.getPosY(), 1);
		assertEquals(320, shinjuku.getPosX(), 1);
		assertEquals(484, shinjuku.getPosY(), 1);
		// Both 赤坂見附 stations must share one pixel although their data are 0.0005° apart.
		assertEquals(akasakaGinza.getPosX(), akasakaMarunouchi.getPosX());
		assertEquals(akasakaGinza.getPosY(), akasakaMarunouchi.getPosY());
		assertEquals(omoteSando.getPosX(), shibuya.getNextPosX());
		// a line's last station has no segment onwards
		assertEquals(akasakaGinza.getPosX(), akasakaGinza.getNextPosX());
		assertTrue(activity.getFileStreamPath("station.SAV").exists());

		// stations or lines that don't come are not saved over the map
		String railways = api.answers.get("odpt:Railway"), stations = api.answers.get("odpt:Station");
		// An empty body is what httpGet gives on failure; this start and the next one, which gets
		// no railways, must keep the saved map.
		api.answers.put("odpt:Station", "");
		start();
		api.answers.put("odpt:Station", stations);
		api.answers.put("odpt:Railway", "[]");
		start();
		// Shinjuku is still at 0.04 × 8000 = 320 px after two starts with missing data.
		assertEquals(320, map.getLineList().get(1).get(2).getPosX(), 1);
		start();
		assertEquals(Arrays.asList("銀座線", "丸ノ内線", "全ての路線"), buttonTexts());
		assertEquals(2, map.getLineList().size());

		// a station with no entry of its own leaves the lines and trains shown
		activity.deleteFile("station.SAV");
		api.answers.put("odpt:Railway", railways);
		api.answers.put("odpt:Station", stations.replace(station("Marunouchi.AkasakaMitsuke", MARUNOUCHI, "赤坂見附", 139.7405, 35.7005) + ",", ""));
		start();
		assertEquals(2, map.getLineList().size());
		assertTrue(label.getText().toString().endsWith("最終更新"));
	}

	@Test
	public void branchLineJoinsItsMainLinesButton() throws Exception {
		String branch = "odpt.Railway:TokyoMetro.MarunouchiBranch";
		String railways = api.answers.get("odpt:Railway");
		api.answers.put("odpt:Railway", railways.substring(0, railways.length() - 1) + ","
				+ railway(branch, "丸ノ内線分岐", "MarunouchiBranch.NakanoSakaue", "MarunouchiBranch.Honancho") + "]");
		String stations = api.answers.get("odpt:Station");
		api.answers.put("odpt:Station", stations.substring(0, stations.length() - 1) + ","
				+ station("MarunouchiBranch.NakanoSakaue", branch, "中野坂上", 139.73, 35.66) + ","
				+ station("MarunouchiBranch.Honancho", branch, "方南町", 139.72, 35.66) + "]");
		start();
		assertEquals(Arrays.asList("銀座線", "丸ノ内線", "全ての路線"), buttonTexts());
	}

	@Test
	public void liveTrainsLoadWithProgressShowDataTimeAndReloadReusingTimetables() throws Exception {
		start();
		// The loading dialog must be closed once both tasks finish.
		assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
		// Date.toString prints in the default time zone, followed by a newline and 最終更新.
		String shown = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(DATE).toString() + "\n最終更新";
		assertEquals(shown, label.getText().toString());
		assertEquals(2, trains().size());
		assertEquals(2, api.timetableRequests.get());

		// the minute's reload: the same trains keep their timetables without asking again
		HttpTrainTask task = new HttpTrainTask(activity);
		// Called directly on the test thread, with no timer involved; from 2 requests after start,
		// two reloads end at 4, one new fetch per train across both.
		task.doInBackground(layout);
		task.doInBackground(layout);
		assertEquals(4, api.timetableRequests.get());
		for (Train train : trains())
			assertTrue(train.isStatusOK());

		// trains that can't be read leave the last label
		api.answers.put("odpt:Train", "[{");
		task.doInBackground(layout);
		// Idling the main looper runs anything the reload posted there before the label is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, label.getText().toString());

		// closing the app stops its reload
		StartApp.controller.destroy();
		TimerTask nothing = new TimerTask() {
			@Override
			public void run() {
			}
		};
		assertThrows(IllegalStateException.class, () -> activity.trainTask.timer.schedule(nothing, 0));
	}

	@Test
	public void trainsRunBetweenTheirTimetablesStations() throws Exception {
		start();
		drawn(map);
		ArrayList<ArrayList<Station>> lines = map.getLineList();
		assertBetween(train("A1"), lines.get(0).get(0), lines.get(0).get(1));
		assertBetween(train("B1"), lines.get(1).get(0), lines.get(1).get(1));
	}

	@Test
	public void drawingShowsStationsLinesNamesTrainsAndTheMiniMapFrame() throws Exception {
		start();
		Bitmap drawn = drawn(map);
		// Grey 140, 140, 140 anywhere in the top-left 800 × 800 pixels.
		assertTrue(has(drawn, Color.rgb(140, 140, 140), 0, 0, 800, 800));
		assertTrue(hasHue(drawn, ORANGE));
		assertTrue(hasHue(drawn, RED));
		// 渋谷 written under its square
		assertTrue(has(drawn, Color.BLACK, 0, 56, 48, 72));
		// a train is a disc of its line's colour in a black ring
		Train train = train("B1");
		// Map pixels are doubled at the xhdpi density of 2, offset by 20 and shifted back by the
		// scroll position mapTop, giving where the train's centre lands in the view.
		int x = train.getPosX() * 2 + 20 - map.mapTop.x, y = train.getPosY() * 2 + 20 - map.mapTop.y;
		assertEquals(RED, drawn.getPixel(x, y));
		// 11 px out in each direction must be near black, luminance under 0.05.
		for (int[] d : new int[][] { { 11, 0 }, { -11, 0 }, { 0, 11 }, { 0, -11 } })
			assertTrue(Color.luminance(drawn.getPixel(x + d[0], y + d[1])) < 0.05f);

		Bitmap mini = drawn(miniMap);
		assertTrue(has(mini, Color.GREEN, 0, 0, mini.getWidth(), mini.getHeight()));
		assertTrue(hasHue(mini, RED));

		// one drawing loop at a time, and none once the app is closed
		Thread loop = map._thread;
		map.setTrainList(trains());
		// setTrainList must leave the old loop ended within 300 ms; the new one is read again
		// before destroying.
		Thread.sleep(300);
		assertFalse(loop.isAlive());
		loop = map._thread;
		StartApp.controller.destroy();
		Thread.sleep(300);
		assertFalse(loop.isAlive());
	}

	@Test
	public void draggingTheMapScrollsItWithinTheMapsBounds() throws Exception {
		start();
		// A finger moving 30 left and 20 up scrolls mapTop by +30, +20.
		drag(map, 400, 400, 370, 380);
		assertEquals(30, map.mapTop.x);
		assertEquals(20, map.mapTop.y);
		// the map is 648 x 967 in an 800 x 984 view, with 200 to spare past its right and bottom
		drag(map, 400, 400, 0, 0);
		// 48 = 648 + 200 − 800 and 183 = 967 + 200 − 984 are the largest scrolls, so the 400 px
		// drag is clamped.
		assertEquals(48, map.mapTop.x);
		assertEquals(183, map.mapTop.y);
		drag(map, 0, 0, 700, 700);
		// A drag the other way clamps to 0, 0.
		assertEquals(0, map.mapTop.x);
		assertEquals(0, map.mapTop.y);
	}

	@Test
	public void tappingNearATrainShowsItsDetailsAndFarFromAllSelectsNone() throws Exception {
		start();
		drawn(map);
		Train ginza = train("A1");
		// With mapTop at 0, 0 after start, this lands 10 px left of and above the train's drawn
		// centre at ×2 + 20.
		tap(map, ginza.getPosX() * 2 + 10, ginza.getPosY() * 2 + 10);
		assertTrue(ginza.isSelect());
		assertEquals("銀座線", ginza.getLineName());
		assertEquals("浅草", ginza.getRailDirectionJpn());
		assertEquals("赤坂見附", ginza.getTerminalStationJpn());
		assertEquals("各停", ginza.getTypeJpn());
		// the box opens down and right from a train in the view's top left
		int x = ginza.getPosX() * 2 + 20 - map.mapTop.x, y = ginza.getPosY() * 2 + 20 - map.mapTop.y;
		// The details box is light grey 110 px below the train; after deselecting, the same pixel
		// is white.
		assertEquals(Color.rgb(230, 230, 230), drawn(map).getPixel(x + 5, y + 110));

		// A point far from both trains.
		tap(map, 300, 700);
		for (Train train : trains())
			assertFalse(train.isSelect());
		assertEquals(Color.WHITE, drawn(map).getPixel(x + 5, y + 110));
	}

	@Test
	public void touchingTheMiniMapCentresTheMapThere() throws Exception {
		start();
		// the minimap is 1/18 of the map: 23,30 there is 414,540 here, the centre of the 800 x 984
		// view at 14,48
		miniMap.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 23, 30, 0));
		assertEquals(14, map.mapTop.x);
		assertEquals(48, map.mapTop.y);
		miniMap.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 24, 35, 0));
		// Moving to 24, 35 is 432, 630 on the map; minus half the view, 400 and 492, that gives
		// 32, 138.
		assertEquals(32, map.mapTop.x);
		assertEquals(138, map.mapTop.y);
	}

	@Test
	public void lineButtonShowsItsLineAloneAndAllLinesShowsAll() throws Exception {
		start();
		// The switch shows the line buttons; a second click hides them.
		lineSwitch.performClick();
		assertEquals(View.VISIBLE, lineButtons.getVisibility());
		button("銀座線").performClick();
		assertTrue(hasHue(drawn(map), ORANGE));
		// Ginza alone leaves no Marunouchi red on either map.
		assertFalse(hasHue(drawn(map), RED));
		assertFalse(hasHue(drawn(miniMap), RED));
		button("全ての路線").performClick();
		assertTrue(hasHue(drawn(map), RED));
		assertTrue(hasHue(drawn(miniMap), RED));
		lineSwitch.performClick();
		assertEquals(View.INVISIBLE, lineButtons.getVisibility());
	}

	/** Starts the app as StartApp does and finds its views. */
	private void start() throws InterruptedException {
		layout = StartApp.launch();
		// The activity is the layout's context. The layout's first child is a FrameLayout holding
		// the map and the line buttons, its second a LinearLayout holding the minimap and a row
		// whose first child is the switch; reordering these breaks the casts.
		activity = (MainActivity) layout.getContext();
		FrameLayout top = (FrameLayout) layout.getChildAt(0);
		map = (GameSurface) top.getChildAt(0);
		lineButtons = (ButtonArray) top.getChildAt(1);
		LinearLayout bottom = (LinearLayout) layout.getChildAt(1);
		miniMap = (MapSurface) bottom.getChildAt(0);
		lineSwitch = (Button) ((LinearLayout) bottom.getChildAt(1)).getChildAt(0);
		label = StartApp.label(layout);
	}

	private List<String> buttonTexts() {
		// Buttons are read column by column, in the order the columns hold them.
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < lineButtons.getChildCount(); i++) {
			LinearLayout column = (LinearLayout) lineButtons.getChildAt(i);
			for (int j = 0; j < column.getChildCount(); j++)
				texts.add(((Button) column.getChildAt(j)).getText().toString());
		}
		return texts;
	}

	private Button button(String text) {
		for (int i = 0; i < lineButtons.getChildCount(); i++) {
			LinearLayout column = (LinearLayout) lineButtons.getChildAt(i);
			for (int j = 0; j < column.getChildCount(); j++)
				if (((Button) column.getChildAt(j)).getText().toString().equals(text))
					return (Button) column.getChildAt(j);
		}
		throw new AssertionError("no button " + text);
	}

	@SuppressWarnings("unchecked")
	private ArrayList<Train> trains() throws Exception {
		// trainList is private, so it is read reflectively; the result is GameSurface's own list
		// object.
		Field field = GameSurface.class.getDeclaredField("trainList");
		field.setAccessible(true);
		return (ArrayList<Train>) field.get(map);
	}

	private Train train(String number) throws Exception {
		for (Train train : trains())
			if (train.getNumber().equals(number))
				return train;
		throw new AssertionError("no train " + number);
	}

	private static void assertBetween(Train train, Station from, Station to) {
		// From and next positions are the stations' shifted Cmp positions; the train must lie in
		// the box they span but not yet on the next station.
		assertEquals(from.getCmpPosX(), train.getFromPosX());
		assertEquals(from.getCmpPosY(), train.getFromPosY());
		assertEquals(to.getCmpPosX(), train.getNextPosX(), 0);
		assertEquals(to.getCmpPosY(), train.getNextPosY(), 0);
		assertTrue(Math.min(from.getCmpPosX(), to.getCmpPosX()) <= train.getPosX() && train.getPosX() <= Math.max(from.getCmpPosX(), to.getCmpPosX()));
		assertTrue(Math.min(from.getCmpPosY(), to.getCmpPosY()) <= train.getPosY() && train.getPosY() <= Math.max(from.getCmpPosY(), to.getCmpPosY()));
		// it left this minute, two minutes before it reaches the next station
		assertTrue(train.getPosX() != to.getCmpPosX() || train.getPosY() != to.getCmpPosY());
	}

	private static Bitmap drawn(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static boolean has(Bitmap bitmap, int color, int left, int top, int right, int bottom) {
		// Scans are clipped to the bitmap, and a colour must match exactly, alpha included.
		for (int x = left; x < Math.min(right, bitmap.getWidth()); x++)
			for (int y = top; y < Math.min(bottom, bitmap.getHeight()); y++)
				if (bitmap.getPixel(x, y) == color)
					return true;
		return false;
	}

	/** A pixel of the colour, or of it blended with the minimap's black. */
	private static boolean hasHue(Bitmap bitmap, int color) {
		float[] want = new float[3], hsv = new float[3];
		Color.colorToHSV(color, want);
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++) {
				Color.colorToHSV(bitmap.getPixel(x, y), hsv);
				// Saturation over 0.5 and value over 0.2 skip greys, black, white and dark shades;
				// a hue within 4° still accepts the colour after blending with black.
				if (hsv[1] > 0.5f && hsv[2] > 0.2f && Math.abs(hsv[0] - want[0]) < 4)
					return true;
			}
		return false;
	}

	private static void drag(View view, float fromX, float fromY, float toX, float toY) {
		long down = SystemClock.uptimeMillis();
		// Down, one move at +100 ms and up at +1000 ms, all sharing the same down time.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	private static void tap(View view, float x, float y) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static String railway(String id, String title, String... stations) {
		StringBuilder order = new StringBuilder();
		// Stations are numbered from 1 in odpt:index and given the station id prefix.
		for (int i = 0; i < stations.length; i++)
			order.append(i == 0 ? "" : ",").append("{\"odpt:index\":").append(i + 1)
					.append(",\"odpt:station\":\"odpt.Station:TokyoMetro.").append(stations[i]).append("\"}");
		return "{\"owl:sameAs\":\"" + id + "\",\"dc:title\":\"" + title + "\",\"odpt:stationOrder\":[" + order + "]}";
	}

	private static String station(String id, String line, String name, double lon, double lat) {
		// Coordinates go in as Java's text for a double, for example 139.7405.
		return "{\"owl:sameAs\":\"odpt.Station:TokyoMetro." + id + "\",\"odpt:railway\":\"" + line
				+ "\",\"dc:title\":\"" + name + "\",\"geo:long\":" + lon + ",\"geo:lat\":" + lat + "}";
	}

	private static String train(String line, String number, String direction, String from, String to, String terminal) {
		// Every train has the same owner, the Local type, delay 0 and dc:date DATE.
		return "{\"odpt:railway\":\"" + line + "\",\"odpt:railDirection\":\"odpt.RailDirection:TokyoMetro." + direction
				+ "\",\"odpt:trainOwner\":\"odpt.TrainOwner:TokyoMetro\",\"odpt:trainNumber\":\"" + number
				+ "\",\"odpt:trainType\":\"odpt.TrainType:TokyoMetro.Local\",\"odpt:fromStation\":\"odpt.Station:TokyoMetro." + from
				+ "\",\"odpt:toStation\":\"odpt.Station:TokyoMetro." + to + "\",\"odpt:terminalStation\":\"odpt.Station:TokyoMetro." + terminal
				+ "\",\"odpt:delay\":0,\"dc:date\":\"" + DATE + "\"}";
	}

	/** Leaves the first station this minute, then a stop every two minutes. */
	private static String timetable(String first, String second, String last) {
		// HH:mm drops the seconds, so the first departure is the start of the current minute and
		// the stops follow at +2 and +4 minutes; the same rows go under all three day keys, so the
		// test holds whatever getDays returns.
		Calendar now = Calendar.getInstance();
		SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
		String rows = "{\"odpt:departureTime\":\"" + hhmm.format(now.getTime()) + "\",\"odpt:departureStation\":\"odpt.Station:TokyoMetro." + first + "\"},";
		now.add(Calendar.MINUTE, 2);
		rows += "{\"odpt:departureTime\":\"" + hhmm.format(now.getTime()) + "\",\"odpt:departureStation\":\"odpt.Station:TokyoMetro." + second + "\"},";
		now.add(Calendar.MINUTE, 2);
		rows += "{\"odpt:arrivalTime\":\"" + hhmm.format(now.getTime()) + "\",\"odpt:arrivalStation\":\"odpt.Station:TokyoMetro." + last + "\"}";
		return "[{\"odpt:weekdays\":[" + rows + "],\"odpt:saturdays\":[" + rows + "],\"odpt:holidays\":[" + rows + "]}]";
	}
}
