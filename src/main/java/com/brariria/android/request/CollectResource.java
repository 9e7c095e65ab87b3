/*
 * Client for the market server. Each public method builds a URL from the configured base address
 * plus a path and query pairs, sends a GET or a JSON POST through request, and turns the JSON
 * reply into model objects by reflection in parse and list. Failures come out as AppException:
 * NETWORK when offline, on I/O failure or on a non-200 status other than 404; NO_CONTENT for 404,
 * unparsable JSON or a required list that is empty. Methods that take a PageFetcher report
 * totalPage before any emptiness check. Every call blocks on network I/O.
 */
package com.brariria.android.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.brariria.android.exception.AppException;
import com.brariria.android.manager.SharedStoreManager;
import com.brariria.android.model.market.ActivityInfo;
import com.brariria.android.model.market.Ad;
import com.brariria.android.model.market.AppUpdate;
import com.brariria.android.model.market.CategoryV3;
import com.brariria.android.model.market.Comment;
import com.brariria.android.model.market.Resource;
import com.brariria.android.model.market.ResourceDetail;
import com.brariria.android.model.market.TopicResource;
import com.brariria.android.utils.networkinfo.NetWorkInfo;
import com.brariria104768.android.cms.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 市场服务器的请求：地址取自设置 market_server_url，答复的JSON键与模型字段同名
 */
public class CollectResource {
	/**
	 * Preferences key in the market_setting store; when it is unset, the base address comes from
	 * the market_server_url string resource.
	 */
	public static final String SERVER_URL_KEY = "market_server_url";

	/** 答复中带总页数时调用 */
	public interface PageFetcher {
		void fetchPageInfo(int totalPage);
	}

	private final Context mContext;

	public CollectResource(Context context) {
		mContext = context.getApplicationContext();
	}

	public TopicResource getTopicResource(String page, String topicId, PageFetcher fetcher)
			throws AppException {
		JSONObject o = get("topic", "id", topicId, "page", page);
		// The fetcher hears totalPage before the emptiness check, so it gets the count even when
		// the topic then fails with NO_CONTENT.
		pageInfo(o, fetcher);
		TopicResource topic = parse(o, TopicResource.class);
		// A missing or empty resources array both give NO_CONTENT.
		if (topic.resources == null || topic.resources.isEmpty()) {
			throw new AppException(AppException.NO_CONTENT, "empty topic");
		}
		return topic;
	}

	/** 首页的一页资源；第一页的广告放入ads */
	public List<Resource> getHomeResources(int page, PageFetcher fetcher, List<Ad> ads)
			throws AppException {
		JSONObject o = get("home", "page", String.valueOf(page));
		pageInfo(o, fetcher);
		// Ads are appended, never cleared, and before the resources check, so they stay in the
		// list even if the call then throws; pass null to skip them.
		if (ads != null) {
			ads.addAll(list(o.optJSONArray("ads"), Ad.class));
		}
		return nonEmpty(list(o.optJSONArray("resources"), Resource.class));
	}

	public List<CategoryV3> getCategories(String type) throws AppException {
		return nonEmpty(list(get("categories", "type", type).optJSONArray("categories"),
				CategoryV3.class));
	}

	public List<ActivityInfo> getActivities() throws AppException {
		return nonEmpty(list(get("activities").optJSONArray("activities"), ActivityInfo.class));
	}

	public List<Resource> getActivityResources(String activityId) throws AppException {
		return nonEmpty(list(get("activity", "id", activityId).optJSONArray("resources"),
				Resource.class));
	}

	public ResourceDetail getResourceDetail(String resId) throws AppException {
		return parse(get("detail", "id", resId), ResourceDetail.class);
	}

	public List<Comment> getComments(String resId, int page, PageFetcher fetcher)
			throws AppException {
		JSONObject o = get("comments", "id", resId, "page", String.valueOf(page));
		pageInfo(o, fetcher);
		// Unlike the other list methods, an empty comment page is returned rather than thrown.
		return list(o.optJSONArray("comments"), Comment.class);
	}

	public void postComment(String resId, String versionName, String content)
			throws AppException {
		try {
			// The reply body is ignored; only failures surface as exceptions.
			post("comment", new JSONObject().put("id", resId).put("version", versionName)
					.put("content", content));
		} catch (JSONException e) {
			// Errors while building the JSON body are reported as NO_CONTENT.
			throw new AppException(AppException.NO_CONTENT, e.getMessage());
		}
	}

	/** 装机必备：组名 -> 资源，按服务器顺序 */
	public Map<String, List<Resource>> getInstallMust() throws AppException {
		JSONArray groups = get("installmust").optJSONArray("groups");
		Map<String, List<Resource>> result = new LinkedHashMap<String, List<Resource>>();
		// A missing groups array skips the loop and leaves the result empty, which then throws
		// NO_CONTENT.
		for (int i = 0; groups != null && i < groups.length(); i++) {
			JSONObject g = groups.optJSONObject(i);
			// Groups keep server order; a repeated group name replaces the earlier list but keeps
			// the earlier position in the LinkedHashMap.
			result.put(g.optString("name"), list(g.optJSONArray("resources"), Resource.class));
		}
		if (result.isEmpty()) {
			throw new AppException(AppException.NO_CONTENT, "no groups");
		}
		return result;
	}

	/** 提交已安装的包，返回 包名 -> 可更新信息 */
	public Map<String, AppUpdate> checkUpdate(List<PackageInfo> installed) throws AppException {
		try {
			JSONArray packages = new JSONArray();
			for (PackageInfo p : installed) {
				// Sends each installed package's name and versionCode.
				packages.put(new JSONObject().put("packageName", p.packageName)
						.put("versionCode", p.versionCode));
			}
			JSONObject o = post("update", new JSONObject().put("packages", packages));
			Map<String, AppUpdate> updates = new HashMap<String, AppUpdate>();
			for (AppUpdate u : list(o.optJSONArray("updates"), AppUpdate.class)) {
				// If the reply lists one package twice, the later entry wins.
				updates.put(u.packageName, u);
			}
			return updates;
		} catch (JSONException e) {
			throw new AppException(AppException.NO_CONTENT, e.getMessage());
		}
	}

	private String url(String path, String... query) {
		// The base is read again on every request, so a committed change to the setting applies to
		// the next call. It is joined directly to the path, so it must end with "/".
		String base = SharedStoreManager.getSettingSharedStore(mContext).getString(
				SERVER_URL_KEY, mContext.getString(R.string.market_server_url));
		Uri.Builder b = Uri.parse(base + path).buildUpon();
		// Query arguments come in key and value pairs; with an odd count the last key is dropped,
		// e.g. ("id", "7", "page") adds only id=7. appendQueryParameter encodes both parts.
		for (int i = 0; i + 1 < query.length; i += 2) {
			b.appendQueryParameter(query[i], query[i + 1]);
		}
		return b.build().toString();
	}

	private JSONObject get(String path, String... query) throws AppException {
		// A null body tells request to send a GET.
		return request(url(path, query), null);
	}

	private JSONObject post(String path, JSONObject body) throws AppException {
		return request(url(path), body.toString());
	}

	private JSONObject request(String url, String body) throws AppException {
		// Checked before any connection is opened, so an offline device fails at once with
		// NETWORK.
		if (!NetWorkInfo.isNetworkAvailable(mContext)) {
			throw new AppException(AppException.NETWORK, "no network");
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Waits up to 10 seconds to connect and up to 20 seconds for each read.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (body != null) {
				// Setting doOutput makes HttpURLConnection send the body as a POST.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			// A 404 counts as no content, not a network error.
			if (code == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new AppException(AppException.NO_CONTENT, url);
			}
			if (code != HttpURLConnection.HTTP_OK) {
				throw new AppException(AppException.NETWORK, "HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			// The whole body is buffered and then decoded as UTF-8 before parsing, so a reply that
			// is not a JSON object gives NO_CONTENT.
			return new JSONObject(bytes.toString("UTF-8"));
		} catch (IOException e) {
			// Covers connect and read timeouts as well as stream failures.
			throw new AppException(AppException.NETWORK, e.toString());
		} catch (JSONException e) {
			throw new AppException(AppException.NO_CONTENT, e.getMessage());
		}
	}

	private static void pageInfo(JSONObject o, PageFetcher fetcher) {
		if (fetcher != null) {
			// totalPage is 0 when the reply lacks it.
			fetcher.fetchPageInfo(o.optInt("totalPage"));
		}
	}

	private static <T> List<T> nonEmpty(List<T> list) throws AppException {
		if (list.isEmpty()) {
			throw new AppException(AppException.NO_CONTENT, "empty list");
		}
		return list;
	}

	/**
	 * A null array gives an empty list. For String every element is turned into text; for any
	 * other class each element is parsed as a JSONObject.
	 */
	private static <T> List<T> list(JSONArray array, Class<T> cls) {
		List<T> list = new ArrayList<T>();
		for (int i = 0; array != null && i < array.length(); i++) {
			Object item = array.opt(i);
			list.add(cls == String.class ? cls.cast(String.valueOf(item))
					: parse((JSONObject) item, cls));
		}
		return list;
	}

	/** 按字段名填充模型的公有字段；带包名的资源补上packageKey（包名+版本号） */
	private static <T> T parse(JSONObject o, Class<T> cls) {
		try {
			T obj = cls.newInstance();
			for (Field f : cls.getFields()) {
				String name = f.getName();
				Class<?> type = f.getType();
				if (!o.has(name) || o.isNull(name)) {
					continue;
				}
				if (type == String.class) {
					// optString turns numbers into text, e.g. 12 becomes "12".
					f.set(obj, o.optString(name));
				} else if (type == int.class) {
					// Text that is not a number gives 0.
					f.setInt(obj, o.optInt(name));
				} else if (type == long.class) {
					f.setLong(obj, o.optLong(name));
				} else if (type == float.class) {
					f.setFloat(obj, (float) o.optDouble(name));
				} else if (List.class.isAssignableFrom(type)) {
					Class<?> item = (Class<?>) ((ParameterizedType) f.getGenericType())
							.getActualTypeArguments()[0];
					// Copied into a new ArrayList, so the value fits a field declared as either
					// List or ArrayList.
					f.set(obj, new ArrayList<Object>(list(o.optJSONArray(name), item)));
				}
			}
			try {
				// A class without packageKey, packageName or versionCode throws
				// NoSuchFieldException and is returned as parsed. Otherwise a null key becomes
				// packageName followed by versionCode, e.g. "com.x" and 12 give "com.x12"; a
				// missing packageName gives "null12".
				Field key = cls.getField("packageKey");
				if (key.get(obj) == null) {
					key.set(obj, "" + cls.getField("packageName").get(obj)
							+ cls.getField("versionCode").get(obj));
				}
			} catch (NoSuchFieldException e) {
			}
			return obj;
		} catch (ReflectiveOperationException e) {
			// newInstance needs a public no-argument constructor, and any reflection failure is
			// rethrown as an unchecked exception.
			throw new IllegalStateException(e);
		}
	}
}
