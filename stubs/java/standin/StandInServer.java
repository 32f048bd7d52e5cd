/*
 * Runs an in-memory HTTP service on 127.0.0.1. The constructor reads comma-separated seed lines
 * (id, schema id, name, parent id, latitude, longitude) into the leaderboards map, then starts the
 * server. Requests go to handle, which is synchronized with count, so they run one at a time
 * against the shared maps. It decodes the query, answers 401 when clientId is empty, and picks a
 * branch from the path without its leading slash. A branch that yields null becomes a 404. The
 * entries method ranks a board's scores highest first, and view and the rank branch remove player
 * ids before the answer is sent.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Welvirix web service (the real one can't be reached here): a plain in-memory
 * HTTP server on 127.0.0.1 that answers from what the SDK sent. It keeps each player's best score
 * a leaderboard and nicknames, counts events and sessions, and takes its leaderboards from a seed file
 * (stubs/leaderboards.csv). It answers JSON, or HTML when asked, and refuses a request without the
 * client id. It is never packed into the SDK's jar.
 *
 * Run: java standin.StandInServer [port (8086)] [seed file (stubs/leaderboards.csv)]
 */
public class StandInServer {

	private static class Leaderboard {
		int id, schemaId, parentId;
		String name;
		double latitude, longitude;
	}

	private final Gson gson = new Gson();
	private final Map<Integer, Leaderboard> leaderboards = new LinkedHashMap<Integer, Leaderboard>();
	/** Best score by leaderboard, then by player (OpenUDID). */
	private final Map<Integer, Map<String, Integer>> scores = new HashMap<Integer, Map<String, Integer>>();
	private final Map<String, String> nicknames = new HashMap<String, String>();
	private final Map<String, Integer> counts = new HashMap<String, Integer>();
	private final HttpServer server;

	public StandInServer(int port, String seedFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(seedFile), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().isEmpty()) {
				continue;
			}
			String[] f = line.split(",");
			Leaderboard board = new Leaderboard();
			board.id = Integer.parseInt(f[0].trim());
			board.schemaId = Integer.parseInt(f[1].trim());
			board.name = f[2].trim();
			board.parentId = Integer.parseInt(f[3].trim());
			board.latitude = Double.parseDouble(f[4].trim());
			board.longitude = Double.parseDouble(f[5].trim());
			leaderboards.put(board.id, board);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8086,
				args.length > 1 ? args[1] : "stubs/leaderboards.csv");
		System.out.println("Stand-in server listening on http://127.0.0.1:" + server.getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** How many requests an endpoint (such as event or session/start) has taken. */
	public synchronized int count(String endpoint) {
		return counts.getOrDefault(endpoint, 0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String endpoint = exchange.getRequestURI().getPath().substring(1);
		System.out.println("stand-in: " + exchange.getRequestMethod() + " " + endpoint + " " + q);
		if (q.getOrDefault("clientId", "").isEmpty()) {
			reply(exchange, 401, "{\"error\":\"missing clientId\"}", false);
			return;
		}
		String player = q.getOrDefault("udid", "");
		boolean html = "html".equals(q.get("format"));
		Object answer;
		switch (endpoint) {
			case "score": {
				Leaderboard board = leaderboards.get(Integer.parseInt(q.get("leaderboardId")));
				if (board == null) {
					answer = null;
					break;
				}
				int score = Integer.parseInt(q.get("score"));
				Map<String, Integer> best = scores.computeIfAbsent(board.id, k -> new HashMap<String, Integer>());
				boolean highScore = !best.containsKey(player) || score > best.get(player);
				if (highScore) {
					best.put(player, score);
				}
				answer = map("leaderboardId", board.id, "highScore", highScore);
				break;
			}
			case "nickname": {
				String nickname = q.get("nickname");
				String suggestion = nickname;
				for (int n = 1; nicknames.containsValue(suggestion) && !suggestion.equals(nicknames.get(player)); n++) {
					suggestion = nickname + n;
				}
				if (suggestion.equals(nickname)) {
					nicknames.put(player, nickname);
					answer = map("available", true);
				} else {
					answer = map("available", false, "suggestedNickname", suggestion);
				}
				break;
			}
			case "event":
			case "session/first":
			case "session/start":
			case "session/end":
				counts.merge(endpoint, 1, Integer::sum);
				answer = map("success", true);
				break;
			case "leaderboard":
				answer = view(leaderboards.get(Integer.parseInt(q.get("leaderboardId"))));
				break;
			case "leaderboard/hierarchy": {
				List<Object> chain = new ArrayList<Object>();
				for (Leaderboard b = leaderboards.get(Integer.parseInt(q.get("leaderboardId"))); b != null; b = leaderboards.get(b.parentId)) {
					chain.add(view(b));
				}
				answer = chain.isEmpty() ? null : map("leaderboards", chain);
				break;
			}
			case "leaderboard/nearest": {
				Leaderboard nearest = null;
				double nearestDistance = Double.MAX_VALUE;
				for (Leaderboard b : leaderboards.values()) {
					if (b.schemaId != Integer.parseInt(q.get("schemaId"))) {
						continue;
					}
					double distance = !q.containsKey("latitude") ? 0 : Math.pow(b.latitude - Double.parseDouble(q.get("latitude")), 2)
							+ Math.pow(b.longitude - Double.parseDouble(q.get("longitude")), 2);
					if (nearest == null || distance < nearestDistance) {
						nearest = b;
						nearestDistance = distance;
					}
				}
				answer = view(nearest);
				break;
			}
			case "rank": {
				int neighbours = Integer.parseInt(q.get("neighbours"));
				List<Object> ranks = new ArrayList<Object>();
				for (Leaderboard b : leaderboards.values()) {
					List<Map<String, Object>> entries = entries(b);
					int i = 0;
					while (i < entries.size() && !player.equals(entries.get(i).get("player"))) {
						i++;
					}
					if (b.schemaId == Integer.parseInt(q.get("schemaId")) && i < entries.size()) {
						entries.forEach(e -> e.remove("player"));
						ranks.add(map("leaderboardId", b.id, "name", b.name, "rank", i + 1, "entries",
								entries.subList(Math.max(0, i - neighbours), Math.min(entries.size(), i + neighbours + 1))));
					}
				}
				answer = ranks;
				break;
			}
			case "player": {
				List<Object> best = new ArrayList<Object>();
				for (Map.Entry<Integer, Map<String, Integer>> board : scores.entrySet()) {
					if (board.getValue().containsKey(player)) {
						best.add(map("leaderboardId", board.getKey(), "score", board.getValue().get(player)));
					}
				}
				answer = map("nickname", nicknames.get(player), "highscore", best);
				break;
			}
			default:
				answer = null;
		}
		if (answer == null) {
			reply(exchange, 404, "{\"error\":\"not found\"}", false);
		} else {
			reply(exchange, 200, html ? html(answer) : gson.toJson(answer), html);
		}
	}

	/** A leaderboard with its entries, best first, or null for none. */
	private Map<String, Object> view(Leaderboard board) {
		if (board == null) {
			return null;
		}
		List<Map<String, Object>> entries = entries(board);
		entries.forEach(e -> e.remove("player"));
		return map("id", board.id, "schemaId", board.schemaId, "name", board.name, "parentId", board.parentId, "entries", entries);
	}

	private List<Map<String, Object>> entries(Leaderboard board) {
		List<Map.Entry<String, Integer>> sorted = new ArrayList<Map.Entry<String, Integer>>(
				scores.getOrDefault(board.id, new HashMap<String, Integer>()).entrySet());
		sorted.sort((a, b) -> b.getValue() - a.getValue());
		List<Map<String, Object>> entries = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, Integer> e : sorted) {
			entries.add(map("player", e.getKey(), "position", entries.size() + 1,
					"nickname", nicknames.getOrDefault(e.getKey(), "anonymous"), "score", e.getValue()));
		}
		return entries;
	}

	/** The web view's page: each leaderboard of the answer as a table. */
	@SuppressWarnings("unchecked")
	private String html(Object answer) {
		Map<String, Object> object = (Map<String, Object>) answer;
		List<Object> boards = object.containsKey("leaderboards") ? (List<Object>) object.get("leaderboards") : List.of(object);
		StringBuilder page = new StringBuilder("<html><body>");
		for (Object b : boards) {
			Map<String, Object> board = (Map<String, Object>) b;
			page.append("<h2>").append(escape(board.get("name"))).append("</h2><table>");
			for (Map<String, Object> e : (List<Map<String, Object>>) board.get("entries")) {
				page.append("<tr><td>").append(e.get("position")).append("</td><td>").append(escape(e.get("nickname")))
						.append("</td><td>").append(e.get("score")).append("</td></tr>");
			}
			page.append("</table>");
		}
		return page.append("</body></html>").toString();
	}

	private static String escape(Object text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static <V> Map<String, V> map(Object... keyValues) {
		Map<String, V> map = new LinkedHashMap<String, V>();
		for (int i = 0; i < keyValues.length; i += 2) {
			@SuppressWarnings("unchecked")
			V value = (V) keyValues[i + 1];
			map.put((String) keyValues[i], value);
		}
		return map;
	}

	private static void reply(HttpExchange exchange, int status, String body, boolean html) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", (html ? "text/html" : "application/json") + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
