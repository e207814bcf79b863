// Stand-in for the tips server, which can't be had here. It serves the games of a data file on
// localhost: the data lists each game with a day offset (-1, 0, 1, ...) and a time, which the
// server turns into a date around today. Run: java stubs/server/TipsServer.java DATA.json [port]
//   GET /tips?date=yyyy-MM-dd&odds=F  the day's games; for an odds format other than decimal each
//                                     game also carries "odds", its odds as text in that format
//   GET /live?day=D                   id, live goals and status of day D's games that have them
//   any other path                    a plain page naming the path and query
// The data file is a JSON array of flat objects (no nested objects or arrays).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TipsServer {

	private static final Pattern	OBJECT	= Pattern.compile("\\{[^{}]*\\}");
	private static final Pattern	FIELD	= Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[^,}\\s]+)");
	private static final String[]	ODDS	= { "odd1", "oddX", "odd2", "odd", "oo15", "ou15", "oo25", "ou25", "oo35", "ou35", "oby", "obn", "odd1X", "oddX2" };
	private static final String[]	LIVE	= { "id", "homeLive", "awayLive", "statusLive" };

	public static void main(String[] args) throws IOException {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
		start(Path.of(args[0]), port);
		System.out.println("Tips server on http://localhost:" + port);
	}

	/** Serves the data file on the loopback port (0 picks a free one). */
	public static HttpServer start(Path data, int port) throws IOException {
		List<Map<String, String>> games = new ArrayList<>();
		Matcher object = OBJECT.matcher(Files.readString(data));
		while (object.find()) {
			Map<String, String> game = new LinkedHashMap<>();
			Matcher field = FIELD.matcher(object.group());
			while (field.find()) {
				game.put(field.group(1), field.group(2));
			}
			games.add(game);
		}

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> answer(exchange, games));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, List<Map<String, String>> games) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new LinkedHashMap<>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] parts = pair.split("=", 2);
			query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
		}

		int status = 200;
		String type = "application/json";
		String body;
		try {
			if (path.equals("/tips")) {
				body = tips(games, LocalDate.parse(query.get("date")), query.getOrDefault("odds", "decimal"));
			} else if (path.equals("/live")) {
				body = live(games, Integer.parseInt(query.get("day")));
			} else {
				type = "text/html";
				body = "<html><body><h1>" + path + "</h1>" + query + "</body></html>";
			}
		} catch (RuntimeException e) {
			status = 400;
			type = "text/plain";
			body = "Bad request: " + e;
		}

		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static LocalDate getDate(Map<String, String> game) {
		return LocalDate.now().plusDays(Integer.parseInt(game.get("day")));
	}

	private static String tips(List<Map<String, String>> games, LocalDate date, String oddsFormat) {
		StringJoiner list = new StringJoiner(",\n", "[", "]");
		for (Map<String, String> game : games) {
			if (getDate(game).equals(date)) {
				Map<String, String> answer = new LinkedHashMap<>(game);
				answer.remove("day");
				answer.put("date", "\"" + date + "T" + answer.remove("time").replace("\"", "") + ":00\"");
				if (!oddsFormat.equals("decimal")) {
					Map<String, String> odds = new LinkedHashMap<>();
					for (String key : ODDS) {
						if (game.containsKey(key)) {
							odds.put(key, "\"" + convert(Double.parseDouble(game.get(key)), oddsFormat) + "\"");
						}
					}
					answer.put("odds", toJson(odds));
				}
				list.add(toJson(answer));
			}
		}
		return list.toString();
	}

	private static String live(List<Map<String, String>> games, int day) {
		StringJoiner list = new StringJoiner(",\n", "[", "]");
		for (Map<String, String> game : games) {
			if (game.containsKey("statusLive") && getDate(game).equals(LocalDate.now().plusDays(day))) {
				Map<String, String> liveScore = new LinkedHashMap<>();
				for (String key : LIVE) {
					if (game.containsKey(key)) {
						liveScore.put(key, game.get(key));
					}
				}
				list.add(toJson(liveScore));
			}
		}
		return list.toString();
	}

	/** Decimal odds as fractional (1.85 is 17/20) or american (2.2 is +120, 1.5 is -200) text. */
	static String convert(double decimal, String oddsFormat) {
		long profit = Math.round((decimal - 1) * 100);
		if (oddsFormat.equals("fractional")) {
			long divisor = BigInteger.valueOf(profit).gcd(BigInteger.valueOf(100)).longValue();
			return profit / divisor + "/" + 100 / divisor;
		}
		if (oddsFormat.equals("american")) {
			return profit >= 100 ? "+" + profit : "-" + Math.round(10000d / profit);
		}
		throw new IllegalArgumentException("odds format " + oddsFormat);
	}

	private static String toJson(Map<String, String> fields) {
		StringJoiner object = new StringJoiner(",", "{", "}");
		fields.forEach((key, value) -> object.add("\"" + key + "\":" + value));
		return object.toString();
	}
}
