/*
 * Reports the added and started stages on the calling thread and leaves the rest to subclasses.
 */
package com.fo.export.dataprovider;

/**
 * 在调用线程里同步执行的提供者；子类先调用 super.request 再完成任务并通知结果
 */
public class SyncDataProvider {
	public void request(DataTask task) {
		DataObserver.getInstance().notifyRequestAdded(task);
		DataObserver.getInstance().notifyRequestStart(task);
	}
}
