/*
 * Runs DataTasks on a fixed thread pool and reports each stage to DataObserver: request lists and
 * submits a task, perform runs the builder and then execute, and cancelTaskByCanceler removes
 * tasks. Removal from the shared list decides who reports a task's end, so perform stays silent
 * for a task cancelled before it finished.
 */
package com.fo.export.dataprovider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用 maxThread 个线程排队执行任务，生命周期经 DataObserver 回到主线程
 */
public class AsyncDataProvider {
	private final ExecutorService executor;
	// 排队中和执行中的任务
	private final ArrayList<DataTask> tasks = new ArrayList<DataTask>();

	public AsyncDataProvider(int maxThread) {
		executor = Executors.newFixedThreadPool(maxThread);
	}

	public void request(final DataTask task) {
		// The task is listed before it is submitted, so a cancel issued right after request still
		// finds it.
		synchronized (tasks) {
			tasks.add(task);
		}
		DataObserver.getInstance().notifyRequestAdded(task);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				perform(task);
			}
		});
	}

	private void perform(DataTask task) {
		if (task.canceled) return;
		DataObserver.getInstance().notifyRequestStart(task);
		try {
			if (task.builder != null && task.builderSelector != null) {
				// getMethod matches parameter types exactly, so the builder method must declare
				// the task's runtime class, not one of its superclasses.
				task.builder.getClass().getMethod(task.builderSelector, task.getClass()).invoke(task.builder, task);
			}
			task.execute();
		} catch (DataTask.DataTaskException e) {
			task.taskException = e;
		} catch (Exception e) {
			// Any other exception, including a failed reflective builder call, becomes code -1
			// with getUrl as both url and realUrl.
			task.taskException = new DataTask.DataTaskException(-1, "网络连接失败", task.getUrl(), task.getUrl());
		}
		boolean remain;
		synchronized (tasks) {
			remain = tasks.remove(task);
		}
		// 已取消的任务不再报告结果
		if (remain && !task.canceled) {
			if (task.taskException == null) DataObserver.getInstance().notifyRequestSuccess(task);
			else DataObserver.getInstance().notifyRequestFailed(task);
		}
	}

	public void cancelTaskByCanceler(Object canceler) {
		synchronized (tasks) {
			for (Iterator<DataTask> it = tasks.iterator(); it.hasNext();) {
				DataTask task = it.next();
				if (task.canceler == canceler) {
					it.remove();
					task.canceled = true;
					DataObserver.getInstance().notifyRequestCanceled(task);
				}
			}
		}
	}
}
