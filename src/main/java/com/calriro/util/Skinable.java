/*
 * Sends a skin id to each registered listener through one shared instance that getInstance creates
 * on first use. The protected constructor allows subclasses, but getInstance always builds a plain
 * Skinable. Listeners are held weakly, and cleared references are pruned each time the live list
 * is built.
 */
package com.calriro.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 换肤通知：notifySkinChange 把皮肤 id（0 白天，1 夜间）告诉每个登记的监听者。
 * 同一监听者只登记一次；只持弱引用，未注销的界面也能被回收。
 */
public class Skinable {
	private static Skinable instance;
	private final List<WeakReference<SkinableListener>> listeners = new ArrayList<WeakReference<SkinableListener>>();

	protected Skinable() {
	}

	public static synchronized Skinable getInstance() {
		if (instance == null)
			instance = new Skinable();
		return instance;
	}

	public synchronized void addListener(SkinableListener listener) {
		if (live().contains(listener))
			return;
		listeners.add(new WeakReference<SkinableListener>(listener));
	}

	public synchronized void removeListener(SkinableListener listener) {
		// Matches by identity, unlike the equals check in addListener, and walks backwards so that
		// removing index i does not skip the next entry.
		for (int i = listeners.size() - 1; i >= 0; i--) {
			if (listeners.get(i).get() == listener)
				listeners.remove(i);
		}
	}

	public void notifySkinChange(int skinId) {
		List<SkinableListener> copy;
		synchronized (this) {
			copy = live();
		}
		// The snapshot was taken under the lock, so a listener may call addListener or
		// removeListener from onChangeSkin without affecting this loop.
		for (SkinableListener l : copy) {
			l.onChangeSkin(skinId);
		}
	}

	// 仍存活的监听者，顺带清掉已回收的
	private List<SkinableListener> live() {
		List<SkinableListener> result = new ArrayList<SkinableListener>();
		for (int i = listeners.size() - 1; i >= 0; i--) {
			SkinableListener l = listeners.get(i).get();
			if (l == null)
				listeners.remove(i);
			else
				result.add(0, l);
		}
		return result;
	}

	public interface SkinableListener {
		void onChangeSkin(int skinId);
	}
}
