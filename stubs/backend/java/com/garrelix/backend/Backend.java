/*
 * Stands in for the app's backend, which can't be had: one HTTPS server on 127.0.0.1:443 that
 * answers every host the app names (backend.example, widgetapi.example, showcase.example,
 * uploads.example, api.example, upload.example, cms.example, and maps.google.com for geocoding).
 * The hosts file next to this folder points those names here (-Djdk.net.hosts.file) and the key
 * made at build time by keytool is trusted through -Djavax.net.ssl.trustStore.
 *
 * json.php?action=... GETs and multipart POSTs, images/<folder>/<name>, cmsdetail.php and
 * maps/api/geocode/json all run against an H2 database in memory, created from schema.sql and
 * data.sql (stubs/backend/data).
 *
 * It also answers, over plain HTTP on 127.0.0.1:80, the profile pictures that the app fetches from
 * graph.facebook.com/<id>/picture for the Facebook stand-in's profile (data/images/facebook).
 */
package com.garrelix.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

	/** One request: its query and form fields, and the files of a multipart body. */
	public static final class Call {
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public final Map<String, String> fileNames = new HashMap<String, String>();

		public String get(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}
	}

	public interface Action {
		String run(Call call) throws Exception;
	}

	/** The JSON string "true" that the app tests for with startsWith("\"true\""). */
	public static final String TRUE = "\"true\"";
	public static final String NO_DATA = "\"No Data\"";

	static final Map<String, Action> ACTIONS = new HashMap<String, Action>();
	private static Connection db;
	private static HttpsServer server;

	private Backend() {
	}

	public static void start() throws Exception {
		synchronized (ACTIONS) {
			if (server == null)
				startServer();
		}
	}

	private static void startServer() throws Exception {
		db = DriverManager.getConnection("jdbc:h2:mem:backend;DB_CLOSE_DELAY=-1;"
				+ "DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;NON_KEYWORDS=USER,VALUE");
		runScript("/schema.sql");
		runScript("/data.sql");
		CommonActions.register(ACTIONS);
		AccountActions.register(ACTIONS);
		ItemActions.register(ACTIONS);
		SearchActions.register(ACTIONS);
		FavouriteActions.register(ACTIONS);

		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", Backend::handle);
		server.start();

		HttpServer pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 10);
		pictures.createContext("/", ex -> {
			String[] path = ex.getRequestURI().getPath().split("/");
			byte[] image = null;
			try (InputStream in = path.length == 3 && path[1].matches("[0-9]+") && path[2].equals("picture")
					? Backend.class.getResourceAsStream("/images/facebook/" + path[1] + ".png") : null) {
				if (in != null)
					image = readAll(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				send(ex, image == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, "image/png", image == null ? new byte[0] : image);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		pictures.start();

		// One request now, before Robolectric installs its own security provider, readies the
		// server's TLS with the JDK's providers.
		new java.net.URL("https://localhost/json.php?action=getSettings").openConnection()
				.getInputStream().close();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Backend replacement listening on https://127.0.0.1:443");
	}

	private static void runScript(String name) throws Exception {
		String text;
		try (InputStream in = Backend.class.getResourceAsStream(name)) {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		try (Statement st = db.createStatement()) {
			for (String sql : text.split(";\\s*\n"))
				if (!sql.replaceAll("(?m)^--.*$", "").trim().isEmpty())
					st.execute(sql);
		}
	}

	private static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			Call call = new Call();
			parseQuery(ex.getRequestURI().getRawQuery(), call);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = ex.getRequestBody().readAllBytes();
			if (type != null && type.startsWith("multipart/form-data"))
				Multipart.parse(body, type, call);
			else if (body.length > 0)
				parseQuery(new String(body, StandardCharsets.ISO_8859_1), call);

			if (path.startsWith("/images/")) {
				byte[] image = CommonActions.image(path.substring("/images/".length()));
				send(ex, image == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, "image/jpeg", image == null ? new byte[0] : image);
				return;
			}
			String reply;
			if (path.endsWith("/cmsdetail.php"))
				reply = CommonActions.cms(call);
			else if (path.endsWith("/geocode/json"))
				reply = Geocoder.geocode(call);
			else if (path.endsWith("/json.php")) {
				Action action = ACTIONS.get(call.get("action"));
				if (action == null) {
					send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", ("unknown action " + call.get("action")).getBytes(StandardCharsets.UTF_8));
					return;
				}
				synchronized (Backend.class) {
					reply = action.run(call);
				}
			} else {
				send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", new byte[0]);
				return;
			}
			send(ex, HttpURLConnection.HTTP_OK, "text/html; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, HttpURLConnection.HTTP_INTERNAL_ERROR, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	static void parseQuery(String query, Call call) throws Exception {
		if (query == null)
			return;
		for (String pair : query.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			call.params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	// ---- database helpers ----

	/** Rows as JSON objects, every value a string ("" for NULL), keys as the columns are named. */
	public static JSONArray rows(String sql, Object... params) throws Exception {
		try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
			return rows(rs);
		}
	}

	static JSONArray rows(ResultSet rs) throws Exception {
		ResultSetMetaData md = rs.getMetaData();
		JSONArray array = new JSONArray();
		while (rs.next()) {
			JSONObject row = new JSONObject();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				String value = rs.getString(i);
				row.put(md.getColumnLabel(i), value == null ? "" : value);
			}
			array.put(row);
		}
		return array;
	}

	/** The first row, or null. */
	public static JSONObject row(String sql, Object... params) throws Exception {
		JSONArray rows = rows(sql, params);
		return rows.length() == 0 ? null : rows.getJSONObject(0);
	}

	public static int update(String sql, Object... params) throws Exception {
		try (PreparedStatement ps = prepare(sql, params)) {
			return ps.executeUpdate();
		}
	}

	/** Runs an insert and answers the generated key. */
	public static long insert(String sql, Object... params) throws Exception {
		try (PreparedStatement ps = db.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ps.executeUpdate();
			try (ResultSet keys = ps.getGeneratedKeys()) {
				return keys.next() ? keys.getLong(1) : 0;
			}
		}
	}

	/**
	 * Inserts a row into the table: the first columns with their values, then each of the keys that
	 * the JSON object holds, under its own name. Answers the generated key.
	 */
	static long insertRow(String table, String firstColumns, JSONObject json, String[] keys, Object... firstValues)
			throws Exception {
		StringBuilder columns = new StringBuilder(firstColumns);
		List<Object> values = new ArrayList<Object>(Arrays.asList(firstValues));
		for (String key : keys) {
			if (json.has(key)) {
				columns.append(", ").append(key);
				values.add(json.getString(key));
			}
		}
		String marks = String.join(", ", Collections.nCopies(values.size(), "?"));
		return insert("insert into " + table + " (" + columns + ") values (" + marks + ")", values.toArray());
	}

	/** The first column of the first row as bytes, or null. */
	static byte[] blob(String sql, Object... params) throws Exception {
		try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
			return rs.next() ? rs.getBytes(1) : null;
		}
	}

	static Statement statement() throws Exception {
		return db.createStatement();
	}

	private static PreparedStatement prepare(String sql, Object... params) throws Exception {
		PreparedStatement ps = db.prepareStatement(sql);
		for (int i = 0; i < params.length; i++)
			ps.setObject(i + 1, params[i]);
		return ps;
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
