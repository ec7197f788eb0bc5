/*
 * Serves canned JSON over HTTP on the loopback address, reading the data file once in the
 * constructor and starting the server at once, so call useAsProxy before the app sends requests
 * and stop when done. Each request is logged under the instance lock, then answer picks a branch
 * by path prefix, ignoring method, headers and body. Times are recomputed from the clock on every
 * request, so the same path can give different bodies over a day. A JSONException or a path no
 * branch claims yields a 404 whose body is "{}".
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the radio's API server, which can't be reached here. It answers the app's requests
 * by path from stubs/api-data.json, whose times are relative to today in Swedish time, and does
 * the filtering, paging and date formatting itself. It listens on a free loopback port; the JVM's
 * proxy setting (http.proxyHost/http.proxyPort, see {@link #useAsProxy()}) sends the app's http
 * requests to it, whatever host they name.
 */
public class ApiStandIn {
	public static final String DATA_FILE = "stubs/api-data.json";
	private static final TimeZone SWEDEN = TimeZone.getTimeZone("Europe/Stockholm");

	private final JSONObject _data;
	private final HttpServer _server;
	private final List<String> _requests = new ArrayList<String>();

	public ApiStandIn() throws IOException, JSONException {
		_data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
		_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		_server.createContext("/", this::handle);
		_server.start();
	}

	public int port() {
		return _server.getAddress().getPort();
	}

	/** Points the JVM's http proxy setting at this server. */
	public ApiStandIn useAsProxy() {
		System.setProperty("http.proxyHost", _server.getAddress().getHostString());
		System.setProperty("http.proxyPort", String.valueOf(port()));
		return this;
	}

	/** Stops answering; the proxy setting stays, so later requests fail as with no network. */
	public void stop() {
		_server.stop(0);
	}

	/** The paths and queries asked so far, oldest first. */
	public synchronized List<String> requests() {
		return new ArrayList<String>(_requests);
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		synchronized (this) {
			_requests.add(uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
		}
		JSONObject body = null;
		try {
			body = answer(uri.getRawPath(), query(uri.getRawQuery()));
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		byte[] bytes = (body == null ? "{}" : body.toString()).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.getResponseHeaders().set("Cache-Control", "max-age=60");
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> result = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					result.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		return result;
	}

	/** The body for a path, or null for a 404. */
	JSONObject answer(String path, Map<String, String> q) throws JSONException {
		String[] parts = path.replaceAll("/+$", "").split("/");
		String last = parts[parts.length - 1];
		if (path.startsWith("/api/v2/sport/broadcasts")) {
			List<JSONObject> all = broadcasts();
			if (!last.equals("broadcasts")) {
				for (JSONObject b : all) {
					if (String.valueOf(b.getInt("id")).equals(last)) {
						return new JSONObject().put("broadcast", b);
					}
				}
				return null;
			}
			return new JSONObject().put("broadcasts", new JSONArray(page(filterBroadcasts(all, q), q)));
		}
		if (path.startsWith("/api/v2/sport/teams")) {
			List<JSONObject> teams = new ArrayList<JSONObject>();
			for (JSONObject t : teams()) {
				if (!q.containsKey("leagueid") || q.get("leagueid").equals(String.valueOf(t.getJSONObject("league").getInt("id")))) {
					teams.add(t);
				}
			}
			return new JSONObject().put("teams", new JSONArray(teams));
		}
		if (path.startsWith("/api/v2/programs")) {
			List<JSONObject> programs = list(_data.getJSONArray("programs"));
			if (!last.equals("programs")) {
				for (JSONObject p : programs) {
					if (String.valueOf(p.getInt("id")).equals(last)) {
						return new JSONObject().put("program", p);
					}
				}
				return null;
			}
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject p : programs) {
				if (matches(q, "channelid", p.getJSONObject("channel").getInt("id"))
					&& matches(q, "programcategoryid", p.getJSONObject("programcategory").getInt("id"))
					&& (!q.containsKey("isarchived") || q.get("isarchived").equals(String.valueOf(p.optBoolean("archived"))))) {
					result.add(p);
				}
			}
			result.sort(Comparator.comparing((JSONObject p) -> p.optString("name").toLowerCase()));
			return new JSONObject().put("programs", new JSONArray(result));
		}
		if (path.startsWith("/api/v2/broadcasts")) {
			return episodes("broadcasts", "ondemand", "broadcastdateutc", q).put("name", programName(q.get("programid")));
		}
		if (path.startsWith("/api/v2/podfiles")) {
			return episodes("podfiles", "podfiles", "publishdateutc", q);
		}
		if (path.startsWith("/api/v2/scheduledepisodes/rightnow")) {
			return new JSONObject().put("channels", new JSONArray(rightNow(q.get("channelid"))));
		}
		if (path.startsWith("/api/v2/topstories")) {
			List<JSONObject> shows = new ArrayList<JSONObject>();
			for (JSONObject s : list(_data.getJSONArray("topstories"))) {
				if (matches(q, "programid", s.getInt("programid"))) {
					shows.add(s);
				}
			}
			return new JSONObject().put("shows", new JSONArray(page(shows, q)));
		}
		return null;
	}

	private static boolean matches(Map<String, String> q, String key, int value) {
		return !q.containsKey(key) || q.get(key).equals(String.valueOf(value));
	}

	private static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			result.add(array.getJSONObject(i));
		}
		return result;
	}

	/** Items [(page-1)*size, page*size) unless pagination=false. */
	private static List<JSONObject> page(List<JSONObject> items, Map<String, String> q) {
		if ("false".equals(q.get("pagination")) || !q.containsKey("size")) {
			return items;
		}
		int size = Integer.parseInt(q.get("size"));
		int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
		int from = Math.min(items.size(), (page - 1) * size);
		return items.subList(from, Math.min(items.size(), from + size));
	}

	// --- time ---

	private static Calendar today(int dayOffset) {
		Calendar c = Calendar.getInstance(SWEDEN);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, dayOffset);
		return c;
	}

	/**
	 * A time "HH:mm" on the day dayOffset days from today, or "now+M"/"now-M" minutes, kept within
	 * today so that the same items are today's at any hour.
	 */
	private static long time(int dayOffset, String at) {
		if (at.startsWith("now")) {
			long minute = (System.currentTimeMillis() / 60000 + Integer.parseInt(at.substring(3).replace("+", ""))) * 60000;
			return Math.max(today(0).getTimeInMillis(), Math.min(today(1).getTimeInMillis() - 60000, minute));
		}
		Calendar c = today(dayOffset);
		String[] hm = at.split(":");
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
		c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
		return c.getTimeInMillis();
	}

	private static String localDate(long ms) {
		int offset = SWEDEN.getOffset(ms) / 60000;
		return String.format("/Date(%d%s%02d%02d)/", ms, offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60);
	}

	private static String utcDate(long ms) {
		return "/Date(" + ms + ")/";
	}

	// --- sport ---

	private List<JSONObject> teams() throws JSONException {
		List<JSONObject> result = new ArrayList<JSONObject>();
		JSONArray teams = _data.getJSONArray("teams");
		for (int i = 0; i < teams.length(); i++) {
			JSONArray t = teams.getJSONArray(i);
			result.add(new JSONObject().put("id", t.getInt(0)).put("name", t.getString(1)).put("league", league(t.getInt(2))));
		}
		result.sort(Comparator.comparing((JSONObject t) -> t.optJSONObject("league").optInt("id")).reversed()
			.thenComparing(t -> t.optString("name")));
		return result;
	}

	private JSONObject league(int id) throws JSONException {
		return new JSONObject().put("id", id).put("name", _data.getJSONObject("leagues").getString(String.valueOf(id)));
	}

	private JSONObject team(int id) throws JSONException {
		for (JSONObject t : teams()) {
			if (t.getInt("id") == id) {
				return new JSONObject().put("id", id).put("name", t.getString("name"));
			}
		}
		throw new JSONException("No team " + id);
	}

	private JSONObject channel(int id) throws JSONException {
		for (JSONObject c : list(_data.getJSONArray("channels"))) {
			if (c.getInt("id") == id) {
				return new JSONObject().put("id", id).put("name", c.getString("name"));
			}
		}
		throw new JSONException("No channel " + id);
	}

	/**
	 * Each match is [id, day, start, minutes, home, away, channel]; its league and sport follow
	 * from the home team. Extra shows have id -1 and no teams.
	 */
	private List<JSONObject> broadcasts() throws JSONException {
		List<JSONObject> result = new ArrayList<JSONObject>();
		JSONArray matches = _data.getJSONArray("matches");
		for (int i = 0; i < matches.length(); i++) {
			JSONArray m = matches.getJSONArray(i);
			long start = time(m.getInt(1), m.getString(2));
			JSONObject b = new JSONObject().put("id", m.getInt(0))
				.put("localstarttime", localDate(start))
				.put("localstoptime", localDate(start + m.getLong(3) * 60000))
				.put("channel", channel(m.getInt(6)))
				.put("liveaudio", new JSONObject().put("statkey", "/app/direkt/" + m.getInt(6)));
			if (m.getInt(0) == -1) {
				b.put("name", m.getString(4)).put("description", m.getString(5))
					.put("hometeam", new JSONObject()).put("sport", new JSONObject());
			}
			else {
				JSONObject home = team(m.getInt(4));
				JSONObject away = team(m.getInt(5));
				int leagueId = 0;
				for (JSONObject t : teams()) {
					if (t.getInt("id") == m.getInt(4)) {
						leagueId = t.getJSONObject("league").getInt("id");
					}
				}
				JSONObject league = league(leagueId);
				b.put("name", home.getString("name") + " - " + away.getString("name"))
					.put("description", league.getString("name"))
					.put("hometeam", home).put("awayteam", away).put("league", league)
					.put("sport", new JSONObject().put("id", leagueId)
						.put("name", _data.getJSONObject("sports").getString(String.valueOf(leagueId))));
			}
			b.put("start", start);
			result.add(b);
		}
		result.sort(Comparator.comparing((JSONObject b) -> b.optLong("start")));
		for (JSONObject b : result) {
			b.remove("start");
		}
		return result;
	}

	private List<JSONObject> filterBroadcasts(List<JSONObject> all, Map<String, String> q) throws JSONException {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		day.setTimeZone(SWEDEN);
		String from = q.containsKey("fromDate") ? q.get("fromDate") : day.format(today(0).getTime());
		String to = q.get("toDate");
		List<String> teamIds = q.containsKey("teamIds") ? Arrays.asList(q.get("teamIds").split(",")) : null;
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject b : all) {
			String date = day.format(new java.util.Date(Long.parseLong(b.getString("localstarttime").replaceAll("\\D*(\\d+)[+-].*", "$1"))));
			if (date.compareTo(from) < 0 || (to != null && date.compareTo(to) >= 0)) {
				continue;
			}
			if (teamIds != null && !(b.has("awayteam") && (teamIds.contains(String.valueOf(b.getJSONObject("hometeam").getInt("id")))
				|| teamIds.contains(String.valueOf(b.getJSONObject("awayteam").getInt("id")))))) {
				continue;
			}
			result.add(b);
		}
		return result;
	}

	// --- programs and episodes ---

	private String programName(String programId) throws JSONException {
		for (JSONObject p : list(_data.getJSONArray("programs"))) {
			if (String.valueOf(p.getInt("id")).equals(programId)) {
				return p.getString("name");
			}
		}
		return "";
	}

	/**
	 * Episodes of one program, newest first. Each one in the data names its program and how many
	 * days ago it was published; the date key gets the UTC date.
	 */
	private JSONObject episodes(String root, String dataKey, String dateKey, Map<String, String> q) throws JSONException {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject e : list(_data.getJSONArray(dataKey))) {
			int programId = e.getJSONObject("program").getInt("id");
			if (String.valueOf(programId).equals(q.get("programid"))) {
				JSONObject copy = new JSONObject(e.toString());
				long published = time(-copy.getInt("daysago"), "12:00");
				copy.remove("daysago");
				copy.put(dateKey, utcDate(published));
				copy.put("sort", published);
				result.add(copy);
			}
		}
		result.sort(Comparator.comparing((JSONObject e) -> e.optLong("sort")).reversed());
		for (JSONObject e : result) {
			e.remove("sort");
		}
		return new JSONObject().put(root, new JSONArray(page(result, q)));
	}

	/** The channel's current and next episode from its daily schedule, against the present time. */
	private List<JSONObject> rightNow(String channelId) throws JSONException {
		List<JSONObject> result = new ArrayList<JSONObject>();
		long now = System.currentTimeMillis();
		for (JSONObject c : list(_data.getJSONArray("channels"))) {
			if (channelId != null && !channelId.equals(String.valueOf(c.getInt("id")))) {
				continue;
			}
			List<JSONObject> slots = new ArrayList<JSONObject>();
			for (int day = -1; day <= 1; day++) {
				JSONArray schedule = c.getJSONArray("schedule");
				for (int i = 0; i < schedule.length(); i++) {
					JSONArray s = schedule.getJSONArray(i);
					JSONObject slot = new JSONObject().put("title", s.getString(1))
						.put("starttimeutc", utcDate(time(day, s.getString(0))));
					if (s.length() > 2) {
						slot.put("program", new JSONObject().put("id", s.getInt(2)));
					}
					slots.add(slot);
				}
			}
			int current = 0;
			for (int i = 0; i < slots.size(); i++) {
				if (Long.parseLong(slots.get(i).getString("starttimeutc").replaceAll("\\D", "")) <= now) {
					current = i;
				}
			}
			result.add(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name"))
				.put("currentscheduledepisode", slots.get(current))
				.put("nextscheduledepisode", slots.get(current + 1)));
		}
		return result;
	}
}
