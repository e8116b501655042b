/*
 * Sends a font id to each registered listener through one shared instance that is created on first
 * use. Listeners are held as weak references, so one drops out only after it has been garbage
 * collected, because this class has no way to remove a listener explicitly.
 */
package com.calriro.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 字号变化通知：notifySkinChange 把字号 id（-1 小，0 中，1 大）告诉每个登记的监听者。
 * 同一监听者只登记一次；只持弱引用。
 */
public class FontChangeable {
	private static FontChangeable instance;
	private final List<WeakReference<FontChangeableListener>> listeners = new ArrayList<WeakReference<FontChangeableListener>>();

	public static synchronized FontChangeable getInstance() {
		if (instance == null)
			instance = new FontChangeable();
		return instance;
	}

	public synchronized void addListener(FontChangeableListener listener) {
		// contains compares with equals, so a listener that equals one already registered and
		// still live is not added again.
		if (!live().contains(listener))
			listeners.add(new WeakReference<FontChangeableListener>(listener));
	}

	public void notifySkinChange(int fontId) {
		List<FontChangeableListener> copy;
		synchronized (this) {
			copy = live();
		}
		for (FontChangeableListener l : copy) {
			// Callbacks run on the caller's thread, outside the lock and over a snapshot, so a
			// listener may register others during the call without disturbing this loop.
			l.onChangeFont(fontId);
		}
	}

	// 仍存活的监听者，顺带清掉已回收的
	private List<FontChangeableListener> live() {
		List<FontChangeableListener> result = new ArrayList<FontChangeableListener>();
		// Walking from the end lets cleared entries be removed by index without skipping any, and
		// inserting at 0 keeps registration order; for example, refs [A, cleared, B] give [A, B]
		// and shrink the list to two entries.
		for (int i = listeners.size() - 1; i >= 0; i--) {
			FontChangeableListener l = listeners.get(i).get();
			if (l == null)
				listeners.remove(i);
			else
				result.add(0, l);
		}
		return result;
	}

	public interface FontChangeableListener {
		void onChangeFont(int fontId);
	}
}
