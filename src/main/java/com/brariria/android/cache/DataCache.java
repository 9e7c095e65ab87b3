/*
 * Process-wide in-memory store, reached through the lazily created getInstance singleton. It holds
 * available app updates by package, joined activity ids, and install-must resources by packageKey.
 * Instance methods lock on the instance, while the static update accessors lock on the class.
 */
package com.brariria.android.cache;

import com.brariria.android.model.market.AppUpdate;
import com.brariria.android.model.market.Resource;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 内存数据缓存：可更新应用、已参加的活动、装机必备资源
 */
public class DataCache {
	private static DataCache instance;
	private static Map<String, AppUpdate> appUpdates = new HashMap<String, AppUpdate>();
	private final Set<String> joinedActivities = new HashSet<String>();
	private final Map<String, Resource> installMustResources = new HashMap<String, Resource>();

	public static synchronized DataCache getInstance() {
		if (instance == null) {
			instance = new DataCache();
		}
		return instance;
	}

	/** 包名 -> 可更新信息，由更新检查填入 */
	public static synchronized Map<String, AppUpdate> getAllAppUpdate() {
		// Returns the live map, not a copy, so callers see and make changes directly.
		return appUpdates;
	}

	public static synchronized void setAllAppUpdate(Map<String, AppUpdate> updates) {
		appUpdates = updates;
	}

	public synchronized void clearAll() {
		// Swaps in a new map instead of clearing the old one, so a map previously returned by
		// getAllAppUpdate keeps its entries.
		appUpdates = new HashMap<String, AppUpdate>();
		joinedActivities.clear();
		installMustResources.clear();
	}

	public synchronized boolean hasJoinedActivity(String id) {
		return joinedActivities.contains(id);
	}

	public synchronized void addJoinedActivity(String id) {
		joinedActivities.add(id);
	}

	public synchronized void removeJoinedActivity(String id) {
		joinedActivities.remove(id);
	}

	public synchronized Resource getInstallMustResource(String packageKey) {
		return installMustResources.get(packageKey);
	}

	public synchronized void putInstallMustResources(Collection<Resource> resources) {
		for (Resource r : resources) {
			// Entries are keyed by packageKey, so a later resource with the same key replaces an
			// earlier one. Passing a null collection throws in the loop.
			installMustResources.put(r.packageKey, r);
		}
	}
}
