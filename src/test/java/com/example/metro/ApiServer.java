/*
 * Starts a JDK HttpServer on a port the system picks and answers every request under
 * /api/v2/datapoints from answers, keyed by the request's rdf:type plus, when sent, a space and
 * the train number. Tests may change answers between requests because the map is concurrent, read
 * timetableRequests to count timetable fetches, and must call stop so the metro.api property
 * doesn't outlive the server.
 */
package com.example.metro;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The metro API on 127.0.0.1 for tests: answers each rdf:type (a TrainTimetable by type and train
 * number) with the JSON that the test puts in answers, else [], and points metro.api at itself.
 */
class ApiServer {

	final Map<String, String> answers = new ConcurrentHashMap<>();
	final AtomicInteger timetableRequests = new AtomicInteger();
	private final HttpServer server;

	ApiServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/v2/datapoints", ex -> {
			String key = "";
			for (String p : ex.getRequestURI().getRawQuery().split("&")) {
				String[] kv = URLDecoder.decode(p, StandardCharsets.UTF_8).split("=", 2);
				// Keys follow the query's order: rdf:type=odpt:TrainTimetable then
				// odpt:trainNumber=A1 gives "odpt:TrainTimetable A1".
				if (kv[0].equals("rdf:type") || kv[0].equals("odpt:trainNumber"))
					key += (key.isEmpty() ? "" : " ") + kv[1];
			}
			if (key.startsWith("odpt:TrainTimetable"))
				timetableRequests.incrementAndGet();
			byte[] body = answers.getOrDefault(key, "[]").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.setProperty("metro.api", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	void stop() {
		System.clearProperty("metro.api");
		server.stop(0);
	}
}
