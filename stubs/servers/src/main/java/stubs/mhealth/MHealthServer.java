/*
 * Stand-in for the iHealth and Omron web APIs, which can't be had. It is written from the calls of
 * org.bralaren.android.phr.data.mhealth.shims.ihealth.IHealthShim and shims.omron.OmronShim (and the
 * JSON names of the response classes beside them). It listens on loopback at an ephemeral port and
 * holds only the users, tokens and readings the run gives it (issueToken, addBloodPressure,
 * addBloodGlucose; an iHealth reading carries the TimeZone set before it by useTimeZone, "+0000"
 * unless set). The iHealth provider's base_uri is ihealthBaseUrl() (no path: the shim appends the
 * base path as one encoded segment); the Omron readings URL is omronMeasurementUrl() (setting
 * omron.api.url).
 *
 * iHealth (relative to ihealthBaseUrl()):
 *   GET OAuthv2/userauthorization?response_type=refresh_token&refresh_token=..: a new token pair
 *       {AccessToken, RefreshToken, Expires (seconds), UserID, token_type}; an unknown refresh token
 *       answers 401.
 *   GET user/{userId}/bp.json, glucose.json ?access_token&start_time (epoch s)&sc&sv: the user's
 *       readings measured at or after start_time, {NextPageUrl: "", BPDataList|BGDataList: [...]}.
 *   GET user/{userId}.json: {nickname, gender, birthday, ...}.
 * Omron: POST api/measurement with "Authorization: Bearer <token>" and {type: bloodpressure, since:
 *   MM-dd-yyyy}: {status: 0, result: {truncated: false, bloodPressure: [...]}}, readings on or after
 *   that day (dateTime in UTC without a zone).
 * A missing or unknown access token, or one issued for another user, answers 401; missing sc/sv 400.
 */
package stubs.mhealth;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubs.JsonHttpServer;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class MHealthServer extends JsonHttpServer
{
	private record Reading(String kind, String userId, long id, long epochSeconds, int a, int b, int c, String situation, String timeZone) {}
	
	private final Map<String, String> accessTokens = new HashMap<>();
	private final Map<String, String> refreshTokens = new HashMap<>();
	private final List<Reading> readings = new ArrayList<>();
	private long nextId = 1000;
	private String nextBody;
	private String timeZone = "+0000";
	
	private MHealthServer () throws IOException
	{
	}
	
	public static MHealthServer start () throws IOException
	{
		return new MHealthServer();
	}
	
	public String ihealthBaseUrl ()
	{
		return origin();
	}
	
	public String omronMeasurementUrl ()
	{
		return origin() + "/api/measurement";
	}
	
	/** A new access token for the user; its refresh token is the access token with ".refresh". */
	public synchronized String issueToken (String userId)
	{
		String token = UUID.randomUUID().toString();
		accessTokens.put(token, userId);
		refreshTokens.put(token + ".refresh", userId);
		return token;
	}
	
	public synchronized void addBloodPressure (String userId, long epochSeconds, int systolic, int diastolic, int pulse)
	{
		readings.add(new Reading("bp", userId, nextId++, epochSeconds, systolic, diastolic, pulse, null, timeZone));
	}
	
	/** situation is iHealth's DinnerSituation (Before_breakfast, After_lunch, ...). */
	public synchronized void addBloodGlucose (String userId, long epochSeconds, int mgPerDl, String situation)
	{
		readings.add(new Reading("bg", userId, nextId++, epochSeconds, mgPerDl, 0, 0, situation, timeZone));
	}
	
	/** The iHealth TimeZone of the readings added after this, as iHealth gives it ("+0800", "-0500", "0000"). */
	public synchronized void useTimeZone (String zone)
	{
		timeZone = zone;
	}
	
	/** The next readings call answers this body as it is (a vendor's bad answer). */
	public synchronized void answerNextWith (String body)
	{
		nextBody = body;
	}
	
	@Override
	protected String route (HttpExchange exchange) throws Refusal, IOException
	{
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		if (path.equals("/OAuthv2/userauthorization") && "refresh_token".equals(query.get("response_type")))
		{
			String userId = refreshTokens.remove(query.get("refresh_token"));
			if (userId == null)
				throw new Refusal(401, "Unknown refresh token");
			String token = issueToken(userId);
			return JSON.toJson(Map.of("AccessToken", token, "RefreshToken", token + ".refresh", "Expires", "3600", "UserID", userId, "token_type", "bearer"));
		}
		if (path.startsWith("/user/"))
		{
			String[] parts = path.substring("/user/".length()).split("/");
			String userId = parts[0].replaceAll("\\.json$", "");
			authorize(query.get("access_token"), userId);
			if (query.get("sc") == null || query.get("sv") == null)
				throw new Refusal(400, "sc and sv are required");
			if (parts.length == 1)
				return JSON.toJson(Map.of("nickname", "Ada", "gender", "female", "birthday", 0));
			String kind = parts[1].equals("bp.json") ? "bp" : parts[1].equals("glucose.json") ? "bg" : null;
			if (kind == null)
				throw new Refusal(404, "No such resource: " + parts[1]);
			if (nextBody != null)
				return taken();
			long since = Long.parseLong(query.getOrDefault("start_time", "0"));
			List<Object> list = new ArrayList<>();
			for (Reading r : readings)
				if (r.kind.equals(kind) && r.userId.equals(userId) && r.epochSeconds >= since)
					list.add(ihealth(r));
			return JSON.toJson(Map.of("NextPageUrl", "", kind.equals("bp") ? "BPDataList" : "BGDataList", list));
		}
		if (path.equals("/api/measurement") && exchange.getRequestMethod().equals("POST"))
		{
			String header = exchange.getRequestHeaders().getFirst("Authorization");
			String userId = accessTokens.get(header == null ? "" : header.replaceFirst("^Bearer ", ""));
			if (userId == null)
				throw new Refusal(401, "No valid access token");
			if (nextBody != null)
				return taken();
			Map<String, Object> request = object(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
			if (!"bloodpressure".equals(request.get("type")) || !(request.get("since") instanceof String since))
				throw new Refusal(400, "type bloodpressure and since are required");
			long from = LocalDate.parse(since, DateTimeFormatter.ofPattern("MM-dd-yyyy")).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
			List<Object> list = new ArrayList<>();
			for (Reading r : readings)
				if (r.kind.equals("bp") && r.userId.equals(userId) && r.epochSeconds >= from)
					list.add(omron(r));
			return JSON.toJson(Map.of("status", 0, "result", Map.of("truncated", false, "bloodPressure", list)));
		}
		throw new Refusal(404, "No such endpoint: " + path);
	}
	
	private String taken ()
	{
		String body = nextBody;
		nextBody = null;
		return body;
	}
	
	private void authorize (String token, String userId) throws Refusal
	{
		if (token == null || !userId.equals(accessTokens.get(token)))
			throw new Refusal(401, "No valid access token for " + userId);
	}
	
	/** iHealth gives MDate as the local wall time read as epoch seconds, with its zone beside it. */
	private static Map<String, Object> ihealth (Reading r)
	{
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("DataID", "ih-" + r.id);
		m.put("DataSource", "FromDevice");
		m.put("LastChangeTime", r.epochSeconds);
		m.put("Lat", 0.0);
		m.put("Lon", 0.0);
		m.put("MDate", r.epochSeconds);
		m.put("Note", "");
		m.put("TimeZone", r.timeZone);
		if (r.kind.equals("bp"))
		{
			m.put("BPL", 1);
			m.put("HP", r.a);
			m.put("LP", r.b);
			m.put("HR", r.c);
			m.put("IsArr", 0);
		}
		else
		{
			m.put("BG", r.a);
			m.put("DinnerSituation", r.situation);
			m.put("DrugSituation", "Before_taking_pills");
		}
		return m;
	}
	
	private static Map<String, Object> omron (Reading r)
	{
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", r.id);
		m.put("dateTime", Instant.ofEpochSecond(r.epochSeconds).toString().replace("Z", ""));
		m.put("systolic", r.a);
		m.put("diastolic", r.b);
		m.put("bloodPressureUnits", "mmHg");
		m.put("pulse", r.c);
		m.put("pulseUnits", "bpm");
		m.put("deviceType", "BP7350");
		return m;
	}
}
