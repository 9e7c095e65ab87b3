/*
 * Stand-in for the market's server, which is not available here. A small HTTP server on a free
 * port of this machine that answers the market client's requests from the catalog file
 * stubs/market-catalog.json: pages of 10, lookups by id, comment posts kept in memory, update
 * checks against the posted version codes, solid-colour PNGs for image URLs and package bytes for
 * downloads. Image and package URLs are built from the request's Host header.
 */
package marketserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class MarketServer {
	public static final int PAGE_SIZE = 10;
	public static final int PACKAGE_SIZE = 200 * 1024;
	private final HttpServer server;
	private final JSONObject catalog;
	private final List<JSONObject> comments = new ArrayList<JSONObject>();
	/** Pause between package chunks, so a download can be caught while it runs. */
	public volatile int packageChunkDelayMillis = 0;

	public MarketServer() throws IOException, JSONException {
		catalog = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/market-catalog.json")),
				StandardCharsets.UTF_8));
		JSONArray given = catalog.getJSONArray("comments");
		for (int i = 0; i < given.length(); i++) {
			comments.add(given.getJSONObject(i));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/market/", this::handle);
		server.start();
	}

	/** Base URL for the app's market_server_url setting. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/market/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring("/market/".length());
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String host = "http://" + ex.getRequestHeaders().getFirst("Host") + "/market/";
			if (path.startsWith("image/")) {
				send(ex, 200, "image/png", png(path));
			} else if (path.startsWith("package/")) {
				sendPackage(ex);
			} else {
				JSONObject body = "POST".equals(ex.getRequestMethod())
						? new JSONObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8))
						: null;
				JSONObject answer = answer(path, q, body, host);
				if (answer == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (JSONException e) {
			send(ex, 400, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject answer(String path, Map<String, String> q, JSONObject body, String host)
			throws JSONException {
		int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
		switch (path) {
		case "topic": {
			JSONObject topic = find(catalog.getJSONArray("topics"), "id", q.get("id"));
			if (topic == null) {
				return null;
			}
			JSONArray apps = apps(topic.getJSONArray("apps"), host);
			return page(apps, page, "resources").put("name", topic.getString("name"))
					.put("desc", topic.getString("desc"));
		}
		case "home": {
			JSONObject answer = page(apps(null, host), page, "resources");
			JSONArray ads = new JSONArray();
			for (int i = 0; page == 1 && i < catalog.getJSONArray("ads").length(); i++) {
				JSONObject ad = new JSONObject(catalog.getJSONArray("ads").getJSONObject(i).toString());
				ads.put(ad.put("bannerUrl", host + "image/" + ad.getString("bannerUrl") + ".png"));
			}
			return answer.put("ads", ads);
		}
		case "categories": {
			JSONArray result = new JSONArray();
			JSONArray all = catalog.getJSONArray("categories");
			for (int i = 0; i < all.length(); i++) {
				JSONObject c = all.getJSONObject(i);
				if (!c.getString("type").equals(q.get("type"))) {
					continue;
				}
				JSONArray sub = new JSONArray();
				JSONArray apps = apps(c.getJSONArray("apps"), host);
				for (int j = 0; j < apps.length(); j++) {
					sub.put(new JSONObject().put("id", apps.getJSONObject(j).getString("resId"))
							.put("iconUrl", apps.getJSONObject(j).getString("iconUrl")));
				}
				result.put(new JSONObject().put("categoryName", c.getString("categoryName"))
						.put("categoryDesc", c.getString("categoryDesc"))
						.put("bannerUrl", c.has("bannerUrl") ? host + "image/" + c.getString("bannerUrl") + ".png" : "")
						.put("subDataL", sub));
			}
			return new JSONObject().put("categories", result);
		}
		case "activities": {
			JSONArray result = new JSONArray();
			JSONArray all = catalog.getJSONArray("activities");
			for (int i = 0; i < all.length(); i++) {
				JSONObject a = new JSONObject(all.getJSONObject(i).toString());
				a.remove("apps");
				result.put(a.put("iconUrl", host + "image/activity_" + a.getString("id") + ".png"));
			}
			return new JSONObject().put("activities", result);
		}
		case "activity": {
			JSONObject activity = find(catalog.getJSONArray("activities"), "id", q.get("id"));
			return activity == null ? null
					: new JSONObject().put("resources", apps(activity.getJSONArray("apps"), host));
		}
		case "detail": {
			JSONObject app = find(apps(null, host), "resId", q.get("id"));
			if (app == null) {
				return null;
			}
			JSONArray shots = new JSONArray();
			for (int i = 1; i <= 3; i++) {
				shots.put(host + "image/shot_" + app.getString("resId") + "_" + i + ".png");
			}
			JSONArray guess = new JSONArray();
			JSONArray all = apps(null, host);
			for (int i = 0; i < all.length() && guess.length() < 4; i++) {
				JSONObject other = all.getJSONObject(i);
				if (other.getString("categoryType").equals(app.getString("categoryType"))
						&& !other.getString("resId").equals(app.getString("resId"))) {
					guess.put(new JSONObject().put("resId", other.getString("resId"))
							.put("name", other.getString("appName"))
							.put("iconUrl", other.getString("iconUrl")));
				}
			}
			return app.put("screenshots", shots).put("guessLikes", guess)
					.put("dowmloadNumber", app.getString("downloadNumber"))
					.put("update", app.getString("updateDate"))
					.put("shareStr", app.getString("appName") + " " + app.getString("packageUrl"));
		}
		case "comments": {
			JSONArray list = new JSONArray();
			synchronized (comments) {
				for (JSONObject c : comments) {
					if (c.getString("resId").equals(q.get("id"))) {
						list.put(c);
					}
				}
			}
			return page(list, page, "comments");
		}
		case "comment": {
			String content = body.optString("content").trim();
			if (content.isEmpty()) {
				throw new JSONException("empty comment");
			}
			JSONObject comment = new JSONObject().put("resId", body.getString("id"))
					.put("content", content).put("createTime", java.time.LocalDate.now().toString())
					.put("area", "本地").put("marketVersion", body.optString("version"));
			synchronized (comments) {
				comments.add(0, comment);
			}
			return new JSONObject().put("result", "ok");
		}
		case "installmust": {
			JSONArray groups = new JSONArray();
			JSONArray all = catalog.getJSONArray("installMust");
			for (int i = 0; i < all.length(); i++) {
				groups.put(new JSONObject().put("name", all.getJSONObject(i).getString("name"))
						.put("resources", apps(all.getJSONObject(i).getJSONArray("apps"), host)));
			}
			return new JSONObject().put("groups", groups);
		}
		case "update": {
			JSONArray updates = new JSONArray();
			JSONArray posted = body.getJSONArray("packages");
			JSONArray all = catalog.getJSONArray("apps");
			for (int i = 0; i < posted.length(); i++) {
				JSONObject p = posted.getJSONObject(i);
				JSONObject app = find(all, "packageName", p.getString("packageName"));
				if (app != null && app.getInt("versionCode") > p.getInt("versionCode")) {
					updates.put(new JSONObject().put("name", app.getString("appName"))
							.put("packageName", app.getString("packageName"))
							.put("versionCode", app.getInt("versionCode")));
				}
			}
			return new JSONObject().put("updates", updates);
		}
		default:
			return null;
		}
	}

	/** The catalog's apps (all, or those with the given ids in that order) with absolute URLs. */
	private JSONArray apps(JSONArray ids, String host) throws JSONException {
		JSONArray all = catalog.getJSONArray("apps");
		JSONArray result = new JSONArray();
		for (int i = 0; i < (ids == null ? all.length() : ids.length()); i++) {
			JSONObject app = ids == null ? all.getJSONObject(i) : find(all, "resId", ids.getString(i));
			app = new JSONObject(app.toString());
			app.put("iconUrl", host + "image/icon_" + app.getString("resId") + ".png");
			app.put("packageUrl", host + "package/" + app.getString("packageName")
					+ app.getInt("versionCode") + ".apk");
			result.put(app);
		}
		return result;
	}

	private static JSONObject page(JSONArray items, int page, String key) throws JSONException {
		JSONArray slice = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < items.length() && i < page * PAGE_SIZE; i++) {
			slice.put(items.get(i));
		}
		int totalPage = (items.length() + PAGE_SIZE - 1) / PAGE_SIZE;
		return new JSONObject().put("totalPage", totalPage).put(key, slice);
	}

	private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			if (array.getJSONObject(i).optString(key).equals(value)) {
				return array.getJSONObject(i);
			}
		}
		return null;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	/** A solid square in a colour taken from the image's name. */
	private static byte[] png(String name) throws IOException {
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		int rgb = name.hashCode() & 0xFFFFFF;
		for (int x = 0; x < 32; x++) {
			for (int y = 0; y < 32; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private void sendPackage(HttpExchange ex) throws IOException {
		ex.sendResponseHeaders(200, PACKAGE_SIZE);
		OutputStream out = ex.getResponseBody();
		byte[] chunk = new byte[PACKAGE_SIZE / 20];
		try {
			for (int sent = 0; sent < PACKAGE_SIZE; sent += chunk.length) {
				out.write(chunk);
				out.flush();
				if (packageChunkDelayMillis > 0) {
					Thread.sleep(packageChunkDelayMillis);
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (IOException e) {
			// the client stopped the download
		}
		ex.close();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
