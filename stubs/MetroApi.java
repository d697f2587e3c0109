/*
 * A stand-in for the metro's open-data API (GET /api/v2/datapoints), for runs on this machine.
 * It serves the lines and stations of metro-data.txt, timetables made from them (a train leaves
 * each end of each line every HEADWAY minutes, all day, MINUTES_PER_STOP minutes a stop) and the
 * trains that those timetables have running at the machine's local time. Any consumer key is
 * accepted. Run: java stubs/MetroApi.java 8080
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetroApi {

	static final int HEADWAY = 6;
	static final int MINUTES_PER_STOP = 2;
	static final int DAY = 24 * 60;

	static class Line {
		String id, title, prefix;
		int delay;
		List<String[]> stations = new ArrayList<>();

		String stationId(int i) {
			return "odpt.Station:TokyoMetro." + id.substring(id.lastIndexOf('.') + 1) + "." + stations.get(i)[0];
		}
	}

	static List<Line> lines = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		// run from the project's root
		for (String row : Files.readAllLines(Path.of("stubs", "metro-data.txt"), StandardCharsets.UTF_8)) {
			if (row.isBlank() || row.startsWith("#"))
				continue;
			String[] f = row.split("\t");
			if (f[0].equals("line")) {
				Line line = new Line();
				line.id = f[1];
				line.title = f[2];
				line.prefix = f[3];
				line.delay = Integer.parseInt(f[4]);
				lines.add(line);
			} else {
				lines.get(lines.size() - 1).stations.add(f);
			}
		}

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/api/v2/datapoints", MetroApi::handle);
		server.start();
		System.out.println("metro API stand-in on http://127.0.0.1:" + args[0]);
	}

	static void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null)
			for (String p : raw.split("&")) {
				int eq = p.indexOf('=');
				if (eq > 0)
					q.put(URLDecoder.decode(p.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
			}
		// Only rdf:type picks what is served, plus the railway and train number for timetables.
		// Other filters, such as odpt:railway on stations or trains, are ignored, so every line
		// comes back, unlike the real API, which narrows its results by them.
		String type = q.getOrDefault("rdf:type", "");
		List<String> items = new ArrayList<>();
		if (type.equals("odpt:Railway"))
			railways(items);
		else if (type.equals("odpt:Station"))
			stations(items);
		else if (type.equals("odpt:TrainTimetable"))
			timetables(items, q.get("odpt:railway"), q.get("odpt:trainNumber"));
		else if (type.equals("odpt:Train"))
			trains(items);
		byte[] body = ("[" + String.join(",", items) + "]").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static String str(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static void railways(List<String> items) {
		for (Line line : lines) {
			List<String> order = new ArrayList<>();
			for (int i = 0; i < line.stations.size(); i++)
				order.add("{\"odpt:index\":" + (i + 1) + ",\"odpt:station\":" + str(line.stationId(i)) + "}");
			items.add("{\"owl:sameAs\":" + str(line.id) + ",\"dc:title\":" + str(line.title)
					+ ",\"odpt:stationOrder\":[" + String.join(",", order) + "]}");
		}
	}

	static void stations(List<String> items) {
		for (Line line : lines)
			for (int i = 0; i < line.stations.size(); i++) {
				String[] s = line.stations.get(i);
				items.add("{\"owl:sameAs\":" + str(line.stationId(i)) + ",\"odpt:railway\":" + str(line.id)
						+ ",\"dc:title\":" + str(s[1]) + ",\"geo:long\":" + s[2] + ",\"geo:lat\":" + s[3] + "}");
			}
	}

	/** One train: its line, direction (0 runs in line order, 1 against it) and first departure. */
	static class Run {
		Line line;
		int dir, start;

		Run(Line line, int dir, int start) {
			this.line = line;
			this.dir = dir;
			this.start = start;
		}

		int stops() {
			return line.stations.size();
		}

		// the index in line order of the train's k-th stop
		int stop(int k) {
			return dir == 0 ? k : stops() - 1 - k;
		}

		String number() {
			int t = start % DAY;
			return String.format("%s%02d%02d%s", line.prefix, t / 60, t % 60, dir == 0 ? "A" : "B");
		}

		String direction() {
			return "odpt.RailDirection:TokyoMetro." + line.stations.get(stop(stops() - 1))[0];
		}
	}

	// every train of the day, each end every HEADWAY minutes
	static List<Run> runs(int day) {
		List<Run> runs = new ArrayList<>();
		for (Line line : lines)
			for (int dir = 0; dir < 2; dir++)
				for (int t = 0; t < DAY; t += HEADWAY)
					runs.add(new Run(line, dir, day * DAY + t));
		return runs;
	}

	static String hhmm(int minute) {
		int t = ((minute % DAY) + DAY) % DAY;
		return String.format("%02d:%02d", t / 60, t % 60);
	}

	static void timetables(List<String> items, String railway, String number) {
		for (Run run : runs(0)) {
			if (!run.line.id.equals(railway) || !run.number().equals(number))
				continue;
			List<String> rows = new ArrayList<>();
			int last = run.stops() - 1;
			for (int k = 0; k < last; k++)
				rows.add("{\"odpt:departureTime\":" + str(hhmm(run.start + k * MINUTES_PER_STOP))
						+ ",\"odpt:departureStation\":" + str(run.line.stationId(run.stop(k))) + "}");
			rows.add("{\"odpt:arrivalTime\":" + str(hhmm(run.start + last * MINUTES_PER_STOP))
					+ ",\"odpt:arrivalStation\":" + str(run.line.stationId(run.stop(last))) + "}");
			String table = "[" + String.join(",", rows) + "]";
			items.add("{\"odpt:railway\":" + str(railway) + ",\"odpt:trainNumber\":" + str(number)
					+ ",\"odpt:railDirection\":" + str(run.direction()) + ",\"odpt:weekdays\":" + table
					+ ",\"odpt:saturdays\":" + table + ",\"odpt:holidays\":" + table + "}");
		}
	}

	static void trains(List<String> items) {
		Date now = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		double minute = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE) + cal.get(Calendar.SECOND) / 60.0;
		// Z writes the offset without a colon, such as +0900, where the real API writes +09:00.
		String date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(now);
		List<Run> runs = runs(-1);
		runs.addAll(runs(0));
		for (Run run : runs) {
			// a delayed train is where its timetable puts it delay seconds ago
			double t = minute - run.line.delay / 60.0 - run.start;
			int last = run.stops() - 1;
			if (t < 0 || t >= last * MINUTES_PER_STOP)
				continue;
			int k = (int) (t / MINUTES_PER_STOP);
			items.add("{\"odpt:railway\":" + str(run.line.id)
					+ ",\"odpt:railDirection\":" + str(run.direction())
					+ ",\"odpt:trainOwner\":\"odpt.TrainOwner:TokyoMetro\""
					+ ",\"odpt:trainNumber\":" + str(run.number())
					+ ",\"odpt:trainType\":\"odpt.TrainType:TokyoMetro.Local\""
					+ ",\"odpt:fromStation\":" + str(run.line.stationId(run.stop(k)))
					+ ",\"odpt:toStation\":" + str(run.line.stationId(run.stop(k + 1)))
					+ ",\"odpt:terminalStation\":" + str(run.line.stationId(run.stop(last)))
					+ ",\"odpt:delay\":" + run.line.delay
					+ ",\"dc:date\":" + str(date) + "}");
		}
	}
}
