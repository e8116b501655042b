package com.pelviren.honeyant.HAHttpRequest;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Process-wide hub for the life cycle of HAHttpTask. Observers are registered by task index or by
 * task flag, either as a typed listener or as an owner with a status mask and a block. Every
 * delivery runs on the main thread: directly when notified there, otherwise posted in order.
 */
public class HAHttpTaskObserver {

	public interface HAHttpTaskListener {
		public void onHttpTaskAdded(HAHttpTask task);

		public void onHttpTaskStarted(HAHttpTask task);

		public void onHttpTaskSucceeded(HAHttpTask task);

		public void onHttpTaskFailed(HAHttpTask task);

		public void onHttpTaskCanceled(HAHttpTask task);

		/**
		 * Called right after each of succeeded, failed and canceled.
		 */
		public void onHttpTaskFinished(HAHttpTask task);
	}

	public interface HAHttpTaskBlock {
		/**
		 * Called when task.status is in the registered mask; task.status says what happened.
		 */
		public void block(HAHttpTask task);
	}

	/**
	 * One registration: a listener (its own owner), or an owner with a mask and a block.
	 */
	private static class Entry {
		Object owner;
		HAHttpTaskListener listener;
		int mask;
		HAHttpTaskBlock block;
	}

	private static HAHttpTaskObserver instance = null;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final HashMap<Integer, ArrayList<Entry>> indexEntries = new HashMap<Integer, ArrayList<Entry>>();
	private final HashMap<String, ArrayList<Entry>> flagEntries = new HashMap<String, ArrayList<Entry>>();

	protected HAHttpTaskObserver() {
	}

	public static synchronized HAHttpTaskObserver getInstance() {
		if (instance == null) {
			instance = new HAHttpTaskObserver();
		}
		return instance;
	}

	public synchronized void addTaskObserver(HAHttpTaskListener listener, int taskIndex) {
		add(indexEntries, taskIndex, listener, listener, 0, null);
	}

	public synchronized void addTaskObserver(HAHttpTaskListener listener, String taskFlag) {
		add(flagEntries, taskFlag, listener, listener, 0, null);
	}

	public synchronized void addTaskObserver(Object owner, int taskIndex, int statusMask, HAHttpTaskBlock block) {
		add(indexEntries, taskIndex, owner, null, statusMask, block);
	}

	public synchronized void addTaskObserver(Object owner, String taskFlag, int statusMask, HAHttpTaskBlock block) {
		add(flagEntries, taskFlag, owner, null, statusMask, block);
	}

	/**
	 * The same listener, or the same owner with the same mask, is kept once per key; a block
	 * registered again replaces the earlier one.
	 */
	private <K> void add(HashMap<K, ArrayList<Entry>> map, K key, Object owner,
			HAHttpTaskListener listener, int mask, HAHttpTaskBlock block) {
		ArrayList<Entry> entries = map.get(key);
		if (entries == null) {
			entries = new ArrayList<Entry>();
			map.put(key, entries);
		}
		for (Entry entry : entries) {
			if (entry.owner.equals(owner) && entry.listener == listener && entry.mask == mask) {
				entry.block = block;
				return;
			}
		}
		Entry entry = new Entry();
		entry.owner = owner;
		entry.listener = listener;
		entry.mask = mask;
		entry.block = block;
		entries.add(entry);
	}

	/**
	 * Drops every registration made by owner, under every index and flag, and the listeners equal
	 * to it.
	 */
	public synchronized void removeTaskObserver(Object owner) {
		if (owner == null)
			return;
		remove(indexEntries, owner);
		remove(flagEntries, owner);
	}

	private <K> void remove(HashMap<K, ArrayList<Entry>> map, Object owner) {
		Iterator<ArrayList<Entry>> lists = map.values().iterator();
		while (lists.hasNext()) {
			ArrayList<Entry> entries = lists.next();
			Iterator<Entry> it = entries.iterator();
			while (it.hasNext()) {
				if (owner.equals(it.next().owner))
					it.remove();
			}
			if (entries.isEmpty())
				lists.remove();
		}
	}

	/**
	 * Called by the executor on the thread of executeTask, before the task is queued. The
	 * pre-plugins run here, synchronously, so the request is complete before deal() builds it, and
	 * they run on the UI thread that executes the task (they may touch views).
	 */
	public void notifyRequestAdded(HAHttpTask task) {
		task.status = HAHttpTask.HttpTaskStatusAdded;
		for (HAHttpTaskPrePlugin plugin : new ArrayList<HAHttpTaskPrePlugin>(task.getPrePlugins())) {
			plugin.onHttpTaskPrePluginExecute(task, task.request);
		}
		dispatch(task, HAHttpTask.HttpTaskStatusAdded);
	}

	/**
	 * Called on the worker thread right before deal().
	 */
	public void notifyRequestStarted(HAHttpTask task) {
		task.status = HAHttpTask.HttpTaskStatusStarted;
		dispatch(task, HAHttpTask.HttpTaskStatusStarted);
	}

	public void notifyRequestSucceeded(HAHttpTask task) {
		dispatch(task, HAHttpTask.HttpTaskStatusSucceeded);
	}

	public void notifyRequestFailed(HAHttpTask task) {
		dispatch(task, HAHttpTask.HttpTaskStatusFailed);
	}

	public void notifyRequestCanceled(HAHttpTask task) {
		dispatch(task, HAHttpTask.HttpTaskStatusCanceled);
	}

	private void dispatch(final HAHttpTask task, final int status) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			deliver(task, status);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					deliver(task, status);
				}
			});
		}
	}

	/**
	 * Runs on the main thread. A terminal status is set here, so the events already queued for the
	 * task still see the status they were sent with. After success and failure the post-plugins
	 * parse the response first; then index observers and flag observers are told. Index
	 * registrations end with the task.
	 */
	private void deliver(HAHttpTask task, int status) {
		boolean terminal = status > HAHttpTask.HttpTaskStatusStarted;
		if (terminal) {
			task.status = status;
			if (status != HAHttpTask.HttpTaskStatusCanceled) {
				for (HAHttpTaskPostPlugin plugin : new ArrayList<HAHttpTaskPostPlugin>(task.getPostPlugins())) {
					plugin.onHttpTaskPostPluginExecute(task, task.response);
				}
			}
		}
		ArrayList<Entry> entries = new ArrayList<Entry>();
		synchronized (this) {
			ArrayList<Entry> byIndex = terminal ? indexEntries.remove(task.index) : indexEntries.get(task.index);
			if (byIndex != null)
				entries.addAll(byIndex);
			if (task.flag != null && flagEntries.get(task.flag) != null)
				entries.addAll(flagEntries.get(task.flag));
		}
		for (Entry entry : entries) {
			if (entry.listener != null) {
				notifyListener(entry.listener, task, status);
			} else if ((entry.mask & status) != 0) {
				entry.block.block(task);
			}
		}
	}

	private void notifyListener(HAHttpTaskListener listener, HAHttpTask task, int status) {
		switch (status) {
		case HAHttpTask.HttpTaskStatusAdded:
			listener.onHttpTaskAdded(task);
			break;
		case HAHttpTask.HttpTaskStatusStarted:
			listener.onHttpTaskStarted(task);
			break;
		case HAHttpTask.HttpTaskStatusSucceeded:
			listener.onHttpTaskSucceeded(task);
			listener.onHttpTaskFinished(task);
			break;
		case HAHttpTask.HttpTaskStatusFailed:
			listener.onHttpTaskFailed(task);
			listener.onHttpTaskFinished(task);
			break;
		case HAHttpTask.HttpTaskStatusCanceled:
			listener.onHttpTaskCanceled(task);
			listener.onHttpTaskFinished(task);
			break;
		}
	}
}
