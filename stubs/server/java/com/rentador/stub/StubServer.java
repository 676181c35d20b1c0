/*
 * Every request reaches handle, which splits the query string and the form or multipart body into
 * fields, then routes by path. The routes are stored files and pictures, the barcode and geocode
 * lookups, and, for /interface.do, the method named in the query, which call answers from the
 * in-memory lists under a lock. Unknown paths and methods get 404 with an empty body, and any
 * exception during handling gets 500 with the exception's text. Uploaded-file addresses and
 * barcode picture addresses are built from the request's Host header, so they point back at the
 * address the client used.
 */
package com.rentador.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in, written for this project, for the three servers the app talks to, all on one local
 * port: the app's back end (/interface.do?method=...), the barcode lookup service
 * (/tiaoma/query.php?ean=) and the geocoding service (/maps/api/geocode/json?latlng=). It keeps
 * users, scans, comments, reports and messages in memory, stores uploaded files in a temporary
 * folder served under /files/, and reads its products, places, news, HTML pages and product
 * pictures from stubs/server/data. Run alone with its main(); the start and the tests start it with
 * start() and end it with stop().
 */
public class StubServer implements HttpHandler {

	private static StubServer instance;
	private static HttpServer server;

	private final File data;
	private final File uploads;
	private final JSONArray products, places, news;
	private final List<JSONObject> users = new ArrayList<JSONObject>();
	private final List<JSONObject> scans = new ArrayList<JSONObject>();
	private final List<JSONObject> comments = new ArrayList<JSONObject>();
	private final List<JSONObject> reports = new ArrayList<JSONObject>();
	private final List<JSONObject> messages = new ArrayList<JSONObject>();
	/** Latest scanContent of each synced code, by eCode, with its title picture's address. */
	private final Map<String, JSONObject> scanned = new HashMap<String, JSONObject>();

	StubServer(File data) throws IOException, JSONException {
		this.data = data;
		uploads = Files.createTempDirectory("rentador-stub").toFile();
		products = new JSONArray(read("products.json"));
		places = new JSONArray(read("places.json"));
		news = new JSONArray(read("news.json"));
	}

	/** Starts the server once, on the port of the rentador.host setting. */
	public static synchronized StubServer start() throws Exception {
		if (server == null) {
			URI host = URI.create(System.getProperty("rentador.host", "http://127.0.0.1:18089"));
			if (instance == null) {
				instance = new StubServer(new File(System.getProperty("rentador.stub.data", "stubs/server/data")));
			}
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", host.getPort()), 0);
			server.createContext("/", instance);
			server.start();
		}
		return instance;
	}

	/** Stops the server, as when it is down; the next start() serves the same data again. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub server on " + System.getProperty("rentador.host", "http://127.0.0.1:18089"));
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(data, name).toPath()), "UTF-8");
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			if (path.startsWith("/files/") || path.startsWith("/images/")) {
				File dir = path.startsWith("/files/") ? uploads : new File(data, "images");
				File f = new File(dir, new File(path).getName());
				send(ex, f.isFile() ? 200 : 404, f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0]);
			} else if (path.equals("/tiaoma/query.php")) {
				send(ex, 200, barcode(q.get("ean"), base(ex)).toString());
			} else if (path.equals("/maps/api/geocode/json")) {
				send(ex, 200, geocode(q.get("latlng")).toString());
			} else if (path.equals("/interface.do")) {
				Map<String, String> p = new HashMap<String, String>();
				List<String> files = new ArrayList<String>();
				body(ex, p, files);
				Object answer = call(q.get("method"), p, files);
				send(ex, answer == null ? 404 : 200, answer == null ? "" : answer.toString());
			} else {
				send(ex, 404, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, String.valueOf(e));
		}
	}

	private static String base(HttpExchange ex) {
		return "http://" + ex.getRequestHeaders().getFirst("Host");
	}

	private static void send(HttpExchange ex, int code, String text) throws IOException {
		send(ex, code, text.getBytes("UTF-8"));
	}

	private static void send(HttpExchange ex, int code, byte[] bytes) throws IOException {
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Map<String, String> form(String raw) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null && raw.length() > 0) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
						i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return map;
	}

	/** Reads form fields into p; uploaded files are stored and their addresses added to files. */
	private void body(final HttpExchange ex, Map<String, String> p, List<String> files) throws Exception {
		final String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null) {
			return;
		}
		if (!type.startsWith("multipart/")) {
			p.putAll(form(new String(readAll(ex.getRequestBody()), "UTF-8")));
			return;
		}
		FileItemIterator items = new FileUpload().getItemIterator(new RequestContext() {
			public String getCharacterEncoding() {
				return "UTF-8";
			}

			public String getContentType() {
				return type;
			}

			public int getContentLength() {
				return -1;
			}

			public InputStream getInputStream() {
				return ex.getRequestBody();
			}
		});
		while (items.hasNext()) {
			FileItemStream item = items.next();
			byte[] bytes = readAll(item.openStream());
			if (item.isFormField()) {
				p.put(item.getFieldName(), new String(bytes, "UTF-8"));
			} else if (bytes.length > 0) {
				String name = (uploads.list().length + 1) + "_" + new File(item.getName()).getName();
				Files.write(new File(uploads, name).toPath(), bytes);
				String url = base(ex) + "/files/" + name;
				p.put(item.getFieldName(), url);
				files.add(url);
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buff = new byte[8192];
		int len;
		while ((len = in.read(buff)) != -1) {
			out.write(buff, 0, len);
		}
		return out.toByteArray();
	}

	private JSONObject barcode(String ean, String base) throws JSONException {
		for (int i = 0; i < products.length(); i++) {
			JSONObject product = products.getJSONObject(i);
			if (product.getString("ean").equals(ean)) {
				JSONObject answer = new JSONObject(product.toString());
				if (product.has("titleSrc")) {
					answer.put("titleSrc", base + "/images/" + product.getString("titleSrc"));
				}
				return answer;
			}
		}
		return new JSONObject().put("ean", ean).put("name", "").put("titleSrc", "");
	}

	/** The nearest known place, from its street up to its country, one result each. */
	private JSONObject geocode(String latlng) throws JSONException {
		// Google's reverse geocoding gives each result address components, geometry, a place id
		// and types along with formatted_address, and answers ZERO_RESULTS for a valid position
		// with no address. This stub returns only formatted_address, taken from the single nearest
		// listed place. A latlng it cannot parse, or an empty place list, gives INVALID_REQUEST
		// with no results.
		JSONArray results = new JSONArray();
		String status = "INVALID_REQUEST";
		try {
			String[] ll = latlng.split(",");
			double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
			JSONObject nearest = null;
			double best = Double.MAX_VALUE;
			for (int i = 0; i < places.length(); i++) {
				JSONObject place = places.getJSONObject(i);
				double d = Math.pow(place.getDouble("lat") - lat, 2) + Math.pow(place.getDouble("lng") - lng, 2);
				if (d < best) {
					best = d;
					nearest = place;
				}
			}
			JSONArray levels = nearest.getJSONArray("addresses");
			for (int i = 0; i < levels.length(); i++) {
				results.put(new JSONObject().put("formatted_address", levels.getString(i)));
			}
			status = "OK";
		} catch (RuntimeException e) {
			// no usable latlng
		}
		return new JSONObject().put("status", status).put("results", results);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String join(List<String> files) {
		StringBuilder sb = new StringBuilder();
		for (String f : files) {
			sb.append(sb.length() == 0 ? "" : ",").append(f);
		}
		return sb.toString();
	}

	private JSONObject user(String userId) {
		for (JSONObject u : users) {
			if (String.valueOf(u.optInt("userId")).equals(userId)) {
				return u;
			}
		}
		return null;
	}

	private JSONObject userNamed(String name) {
		for (JSONObject u : users) {
			if (u.optString("userName").equals(name)) {
				return u;
			}
		}
		return null;
	}

	private static JSONObject result(int errorCode, String errorMessage) throws JSONException {
		return new JSONObject().put("errorCode", errorCode).put("errorMessage", errorMessage);
	}

	/** The product of a code as last synced, or only its code when it was never synced. */
	private String scanContentOf(String eCode) throws JSONException {
		JSONObject content = scanned.get(eCode);
		return content != null ? content.toString() : new JSONObject().put("eCode", eCode).toString();
	}

	private static final String[] USER_FIELDS = { "userName", "password", "phone", "sex", "birthday", "photoUrl" };

	synchronized Object call(String method, Map<String, String> p, List<String> files) throws Exception {
		String userId = p.get("userId");
		if ("login".equals(method)) {
			JSONObject u = userNamed(p.get("userName"));
			if (u == null || !u.optString("password").equals(p.get("password"))) {
				return new JSONObject().put("success", false);
			}
			JSONObject answer = new JSONObject(u.toString()).put("success", true);
			answer.remove("password");
			return answer;
		} else if ("register".equals(method)) {
			JSONObject u;
			if ("N".equals(p.get("op"))) {
				if (userNamed(p.get("userName")) != null) {
					return new JSONObject().put("success", false).put("errorMessage", "用户名已存在");
				}
				u = new JSONObject().put("userId", users.size() + 1).put("userLevel", 1).put("photoUrl", "");
				users.add(u);
			} else {
				u = user(userId);
				if (u == null) {
					return new JSONObject().put("success", false).put("errorMessage", "用户不存在");
				}
			}
			for (String field : USER_FIELDS) {
				if (p.containsKey(field)) {
					u.put(field, p.get(field));
				}
			}
			return new JSONObject().put("success", true).put("userId", u.getInt("userId"));
		} else if ("dimensionCodeUpdate".equals(method)) {
			JSONObject content;
			try {
				content = new JSONObject(p.get("scanContent"));
			} catch (Exception e) {
				return result(1, "扫描内容有误");
			}
			content.put("titleImage", p.containsKey("titleImage") ? p.get("titleImage") : "");
			scanned.put(content.optString("eCode"), content);
			scans.add(0, new JSONObject().put("userId", userId).put("scanContent", content.toString())
					.put("scanTime", p.get("scanTime")).put("scanAddress", p.get("scanAddress"))
					.put("dimensionImage", p.containsKey("dimensionImage") ? p.get("dimensionImage") : ""));
			return result(0, "");
		} else if ("myDiscussUpdate".equals(method)) {
			JSONObject u = user(userId);
			if (u == null) {
				return result(1, "用户不存在");
			}
			comments.add(0, new JSONObject().put("userId", userId).put("userName", u.optString("userName"))
					.put("eCode", p.get("eCode")).put("scanContent", scanContentOf(p.get("eCode")))
					.put("discussContent", p.get("discussContent")).put("discussTime", p.get("discussTime"))
					.put("address", p.get("address")).put("photoUrl", join(files)));
			return result(0, "");
		} else if ("inform".equals(method)) {
			if (user(userId) == null) {
				return result(1, "用户不存在");
			}
			reports.add(0, new JSONObject().put("userId", userId).put("ecode", p.get("eCode"))
					.put("scanCotent", scanContentOf(p.get("eCode"))).put("reportContent", p.get("message"))
					.put("reportTime", now()).put("reportAddress", p.get("address")).put("address", p.get("address"))
					.put("photoUrl", join(files)).put("feedback", ""));
			return result(0, "");
		} else if ("messageBoard".equals(method)) {
			if (user(userId) == null) {
				return result(1, "用户不存在");
			}
			messages.add(new JSONObject().put("userId", userId).put("message", p.get("message")).put("time", now()));
			return result(0, "");
		} else if ("dimensionCodeQuery".equals(method)) {
			return page(mine(scans, userId, false), p);
		} else if ("myDiscussQuery".equals(method)) {
			return page(mine(comments, userId, false), p);
		} else if ("allDiscussQuery".equals(method)) {
			return page(comments, p);
		} else if ("myReportQuery".equals(method)) {
			return page(mine(reports, userId, false), p);
		} else if ("feedbackQuery".equals(method)) {
			return page(mine(reports, userId, true), p);
		} else if ("news".equals(method)) {
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (int i = 0; i < news.length(); i++) {
				all.add(news.getJSONObject(i));
			}
			return page(all, p);
		} else if ("webViewQuery".equals(method)) {
			File page = new File(data, "pages/" + p.get("tag") + ".html");
			return page.isFile() ? read("pages/" + page.getName()) : "";
		}
		return null;
	}

	/** The rows of one user, or only those already answered when answered is set. */
	private static List<JSONObject> mine(List<JSONObject> rows, String userId, boolean answered) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			if (row.optString("userId").equals(userId) && (!answered || row.optString("feedback").length() > 0)) {
				list.add(row);
			}
		}
		return list;
	}

	private static JSONObject page(List<JSONObject> rows, Map<String, String> p) throws JSONException {
		int pageNum = Math.max(1, Integer.parseInt(p.get("pageNum")));
		int pageSize = Math.max(1, Integer.parseInt(p.get("pageSize")));
		JSONArray list = new JSONArray();
		for (int i = (pageNum - 1) * pageSize; i < Math.min(rows.size(), pageNum * pageSize); i++) {
			list.put(rows.get(i));
		}
		return new JSONObject().put("dataList", list).put("count", rows.size()).put("pageNum", pageNum)
				.put("pageSize", pageSize).put("pageCount", (rows.size() + pageSize - 1) / pageSize);
	}

	/** The back office's answer to every open report of a user. */
	public synchronized void answerReports(int userId, String feedback) throws JSONException {
		for (JSONObject row : mine(reports, String.valueOf(userId), false)) {
			if (row.optString("feedback").length() == 0) {
				row.put("feedback", feedback);
			}
		}
	}
}
