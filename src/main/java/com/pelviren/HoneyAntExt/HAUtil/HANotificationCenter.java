package com.pelviren.HoneyAntExt.HAUtil;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Key -> observers registry. An observer is an object and the name of its public method
 * (Object notificationObject, Object userInfo), called by reflection on the main thread. Observers
 * are held weakly, since they are only removed per key.
 */
public class HANotificationCenter {

	private static class Observer {
		WeakReference<Object> observer;
		String method;
		Object userInfo;
	}

	private static HANotificationCenter instance = null;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final HashMap<String, ArrayList<Observer>> observers = new HashMap<String, ArrayList<Observer>>();

	public static synchronized HANotificationCenter getInstance() {
		if (instance == null) {
			instance = new HANotificationCenter();
		}
		return instance;
	}

	/**
	 * The same observer and method are kept once per key (rows register again on every bind).
	 */
	public synchronized void addNotificationObserver(String key, Object observer, String method, Object userInfo) {
		ArrayList<Observer> list = observers.get(key);
		if (list == null) {
			list = new ArrayList<Observer>();
			observers.put(key, list);
		}
		for (int i = list.size() - 1; i >= 0; i--) {
			Observer o = list.get(i);
			Object target = o.observer.get();
			if (target == null) {
				list.remove(i);
			} else if (target == observer && o.method.equals(method)) {
				o.userInfo = userInfo;
				return;
			}
		}
		Observer o = new Observer();
		o.observer = new WeakReference<Object>(observer);
		o.method = method;
		o.userInfo = userInfo;
		list.add(o);
	}

	public synchronized void removeNotificationByNotificationKey(String key) {
		observers.remove(key);
	}

	public void postNotification(final String key, final Object object) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			deliver(key, object);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					deliver(key, object);
				}
			});
		}
	}

	private void deliver(String key, Object object) {
		ArrayList<Observer> list;
		synchronized (this) {
			if (observers.get(key) == null)
				return;
			list = new ArrayList<Observer>(observers.get(key));
		}
		for (Observer o : list) {
			Object target = o.observer.get();
			if (target == null)
				continue;
			try {
				target.getClass().getMethod(o.method, Object.class, Object.class)
						.invoke(target, object, o.userInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
