/*
 * Keeps observer entries per notification name and dispatches them by reflection. Registration and
 * removal edit the map under the instance lock, while postNotification copies one name's list
 * under the lock and invokes the observers outside it.
 */
package com.fo.export.notification;

import com.fo.export.util.DLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 按名字广播通知：postNotification 反射调用每个观察者的 selector(Object params, Object userInfo)，
 * 在发送者的线程里同步执行。
 */
public class foNotificationCenter {
	private static foNotificationCenter instance;
	private final HashMap<String, ArrayList<Entry>> entries = new HashMap<String, ArrayList<Entry>>();

	private static class Entry {
		Object observer;
		String selector;
		Object userInfo;
	}

	public static synchronized foNotificationCenter getInstance() {
		if (instance == null) instance = new foNotificationCenter();
		return instance;
	}

	public synchronized void addObserver(String name, Object observer, String selector, Object userInfo) {
		ArrayList<Entry> list = entries.get(name);
		if (list == null) {
			list = new ArrayList<Entry>();
			entries.put(name, list);
		}
		for (Entry e : list) {
			// A duplicate is the same observer object with an equal selector; the new userInfo is
			// then dropped and the first one kept.
			if (e.observer == observer && e.selector.equals(selector)) return;
		}
		Entry entry = new Entry();
		entry.observer = observer;
		entry.selector = selector;
		entry.userInfo = userInfo;
		list.add(entry);
	}

	public synchronized void removeRequestObserver(Object observer) {
		for (ArrayList<Entry> list : entries.values()) {
			for (int i = list.size() - 1; i >= 0; i--) {
				// Removes the observer under every name; lists left empty stay in the map.
				if (list.get(i).observer == observer) list.remove(i);
			}
		}
	}

	public void postNotification(String name, Object params) {
		ArrayList<Entry> list;
		synchronized (this) {
			if (!entries.containsKey(name)) return;
			list = new ArrayList<Entry>(entries.get(name));
		}
		for (Entry e : list) {
			try {
				// getMethod finds only public methods taking (Object, Object); a failed lookup or
				// an exception thrown by the observer is only logged, and the remaining observers
				// still run.
				e.observer.getClass().getMethod(e.selector, Object.class, Object.class).invoke(e.observer, params, e.userInfo);
			} catch (Exception ex) {
				DLog.e("foNotificationCenter", ex.toString());
			}
		}
	}
}
