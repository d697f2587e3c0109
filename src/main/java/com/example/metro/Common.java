/*
 * Holds the app's shared helpers: an HTTP GET that returns a response body as a UTF-8 string, the
 * timetable key for today's day of the week, and tables that turn API ids into Japanese names and
 * line colours. Every lookup is a linear scan over a two-column table of id and name, and an
 * unknown id yields an empty string, or the grey default for colours. LINE and LINE_COLOR are
 * matched by position, so a line's row in one must stay at the same index in the other. httpGet is
 * the only network access, and the metro.api system property redirects it to another server.
 */
package com.example.metro;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

/**
 * 共通処理：HTTP取得、曜日、路線色、IDの日本語変換
 */
public class Common {

	// APIのURLの先頭
	private static final String API_ORIGIN = "https://api.tokyometroapp.jp";

	// 路線id、路線名(路線リストの順)
	private static final String[][] LINE = {
		{ "odpt.Railway:TokyoMetro.Ginza", "銀座線" },
		{ "odpt.Railway:TokyoMetro.Marunouchi", "丸ノ内線" },
		{ "odpt.Railway:TokyoMetro.Hibiya", "日比谷線" },
		{ "odpt.Railway:TokyoMetro.Tozai", "東西線" },
		{ "odpt.Railway:TokyoMetro.Chiyoda", "千代田線" },
		{ "odpt.Railway:TokyoMetro.Yurakucho", "有楽町線" },
		{ "odpt.Railway:TokyoMetro.Hanzomon", "半蔵門線" },
		{ "odpt.Railway:TokyoMetro.Namboku", "南北線" },
		{ "odpt.Railway:TokyoMetro.Fukutoshin", "副都心線" },
		{ "odpt.Railway:TokyoMetro.MarunouchiBranch", "丸ノ内線分岐線" } };

	// 路線色(路線リストの順)
	public static final int[] LINE_COLOR = {
		0xFFFF9500, 0xFFF62E36, 0xFFB5B5AC, 0xFF009BBF, 0xFF00BB85,
		0xFFC1A470, 0xFF8F76D6, 0xFF00AC9B, 0xFF9C5E31, 0xFFF62E36 };
	/**
	 * Returned by getLineColor for any id not found in LINE, null included.
	 */
	public static final int LINE_COLOR_DEF = 0xFF808080;

	// 列車種別
	private static final String[][] TRAIN_TYPE = {
		{ "odpt.TrainType:TokyoMetro.Local", "各停" },
		{ "odpt.TrainType:TokyoMetro.Express", "急行" },
		{ "odpt.TrainType:TokyoMetro.Rapid", "快速" },
		{ "odpt.TrainType:TokyoMetro.SemiExpress", "準急" },
		{ "odpt.TrainType:TokyoMetro.LimitedExpress", "特急" },
		{ "odpt.TrainType:TokyoMetro.CommuterRapid", "通勤快速" },
		{ "odpt.TrainType:TokyoMetro.ToyoRapid", "東葉快速" } };

	// 進行方向
	private static final String[][] RAIL_DIRECTION = {
		{ "odpt.RailDirection:TokyoMetro.Asakusa", "浅草" },
		{ "odpt.RailDirection:TokyoMetro.Shibuya", "渋谷" },
		{ "odpt.RailDirection:TokyoMetro.Ogikubo", "荻窪" },
		{ "odpt.RailDirection:TokyoMetro.Ikebukuro", "池袋" },
		{ "odpt.RailDirection:TokyoMetro.Honancho", "方南町" },
		{ "odpt.RailDirection:TokyoMetro.NakanoSakaue", "中野坂上" },
		{ "odpt.RailDirection:TokyoMetro.NakaMeguro", "中目黒" },
		{ "odpt.RailDirection:TokyoMetro.KitaSenju", "北千住" },
		{ "odpt.RailDirection:TokyoMetro.Nakano", "中野" },
		{ "odpt.RailDirection:TokyoMetro.NishiFunabashi", "西船橋" },
		{ "odpt.RailDirection:TokyoMetro.Ayase", "綾瀬" },
		{ "odpt.RailDirection:TokyoMetro.YoyogiUehara", "代々木上原" },
		{ "odpt.RailDirection:TokyoMetro.KitaAyase", "北綾瀬" },
		{ "odpt.RailDirection:TokyoMetro.WakoShi", "和光市" },
		{ "odpt.RailDirection:TokyoMetro.ShinKiba", "新木場" },
		{ "odpt.RailDirection:TokyoMetro.Oshiage", "押上" },
		{ "odpt.RailDirection:TokyoMetro.Meguro", "目黒" },
		{ "odpt.RailDirection:TokyoMetro.AkabaneIwabuchi", "赤羽岩淵" },
		{ "odpt.RailDirection:TokyoMetro.KotakeMukaihara", "小竹向原" } };

	// 列車所有者
	private static final String[][] TRAIN_OWNER = {
		{ "odpt.TrainOwner:TokyoMetro", "東京メトロ" },
		{ "odpt.TrainOwner:Toei", "都営" },
		{ "odpt.TrainOwner:Tokyu", "東急" },
		{ "odpt.TrainOwner:Seibu", "西武" },
		{ "odpt.TrainOwner:Tobu", "東武" },
		{ "odpt.TrainOwner:JR-East", "JR東日本" },
		{ "odpt.TrainOwner:Odakyu", "小田急" } };

	// メトロの路線外の駅
	private static final String[][] OTHER_STATION = {
		{ "odpt.Station:JR-East.Chuo.Mitaka", "三鷹" },
		{ "odpt.Station:JR-East.Joban.Toride", "取手" },
		{ "odpt.Station:Odakyu.Tama.Karakida", "唐木田" },
		{ "odpt.Station:Toyo.ToyoRapid.ToyoKatsutadai", "東葉勝田台" },
		{ "odpt.Station:Tokyu.DenEnToshi.ChuoRinkan", "中央林間" },
		{ "odpt.Station:Tokyu.Meguro.Hiyoshi", "日吉" } };

	/**
	 * HTTP GET。失敗した場合は空文字を返す。
	 * システムプロパティ metro.api があれば、APIのURLの先頭をそれに置き換える。
	 */
	public static String httpGet(String url) {
		// A non-null metro.api replaces only the API_ORIGIN prefix and keeps the rest, so
		// API_ORIGIN + "/api/v2/datapoints?x" becomes metro.api + "/api/v2/datapoints?x"; a URL
		// with any other start is fetched unchanged.
		String api = System.getProperty("metro.api");
		if (api != null && url.startsWith(API_ORIGIN))
			url = api + url.substring(API_ORIGIN.length());

		try {
			// Any IOException is caught below, printed and turned into the empty result: a
			// malformed URL, a refused connection, or an HTTP error status raised by
			// getInputStream.
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			try {
				InputStream in = con.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int len;
				// Copies in 8 KB chunks until read returns -1 at the end of the stream; the whole
				// body is held in memory before it is decoded.
				while ((len = in.read(buf)) > 0)
					out.write(buf, 0, len);
				in.close();
				// Decodes as UTF-8 whatever charset the response declares.
				return out.toString("UTF-8");
			} finally {
				// disconnect runs whether the body was read or an exception is on its way to the
				// catch below.
				con.disconnect();
			}
		} catch (IOException err) {
			err.printStackTrace();
		}
		// Callers cannot tell a failed request from an empty body, because both end here with the
		// same result.
		return "";
	}

	/**
	 * 今日の時刻表のキー
	 */
	public static String getDays() {
		// Saturday gives the saturdays key, Sunday the holidays key and Monday to Friday the
		// weekdays key, read from the default time zone's calendar.
		switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SATURDAY:
			return "odpt:saturdays";
		case Calendar.SUNDAY:
			return "odpt:holidays";
		default:
			return "odpt:weekdays";
		}
	}

	// textにkeyが含まれるか
	public static boolean indexOf(String text, String key) {
		// True when key occurs anywhere in text; String.contains throws NullPointerException if
		// either is null.
		return text.contains(key);
	}

	// 路線idから路線色
	public static int getLineColor(String lineId) {
		// Stops at the shorter of LINE and LINE_COLOR, so a line without a colour entry falls
		// through to the default. The MarunouchiBranch row at index 9 has the same colour value as
		// Marunouchi at index 1.
		for (int i = 0; i < LINE.length && i < LINE_COLOR.length; i++)
			if (LINE[i][0].equals(lineId))
				return LINE_COLOR[i];
		return LINE_COLOR_DEF;
	}

	/**
	 * This and the four lookups below differ only in the table they pass to getJpn.
	 */
	public static String getLineName(String lineId) {
		return getJpn(LINE, lineId);
	}

	public static String getTrainType(String type) {
		return getJpn(TRAIN_TYPE, type);
	}

	public static String getRailDirection(String railDirection) {
		return getJpn(RAIL_DIRECTION, railDirection);
	}

	public static String getTrainOwner(String owner) {
		return getJpn(TRAIN_OWNER, owner);
	}

	public static String getOtherStationJpn(String station) {
		return getJpn(OTHER_STATION, station);
	}

	// idの日本語名。表にないidは空文字
	private static String getJpn(String[][] table, String id) {
		// The first match wins, so a duplicated id returns its earlier name; a null id matches
		// nothing, because equals is called on the table's entry.
		for (int i = 0; i < table.length; i++)
			if (table[i][0].equals(id))
				return table[i][1];
		return "";
	}
}
