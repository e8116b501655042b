/*
 * Holds one request's inputs, hooks and result. A provider calls execute on a worker thread, and
 * the builder and parser objects are invoked by reflection through their named selectors.
 */
package com.fo.export.dataprovider;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 一次请求的状态。index 从 1 起全局唯一，观察者按它注册。
 */
public class DataTask {
	private static final AtomicInteger counter = new AtomicInteger();

	/**
	 * Drawn from a shared atomic counter, so tasks created on different threads still get distinct
	 * indexes: 1, 2, 3 in creation order.
	 */
	public int index = counter.incrementAndGet();
	public String identify;
	public Object canceler;
	public Object userInfo;
	public int requestType;
	// 成功后、通知观察者前由 DataObserver 反射调用 parser.parserSelector(task)
	public Object parser;
	public String parserSelector;
	// 执行前由 AsyncDataProvider 反射调用 builder.builderSelector(task)
	public Object builder;
	public String builderSelector;
	public DataTaskException taskException;
	public DataRequestDataLengthObserver requestDataLengthObserver;
	public DataRequestDataReceiveObserver requestDataReceiveObserver;
	/**
	 * Volatile because a cancel sets it on the caller's thread while a worker reads it, for
	 * example in the HTTP read loop.
	 */
	protected volatile boolean canceled;

	public static class DataTaskException extends Exception {
		public int code;
		public String url;
		public String realUrl;

		public DataTaskException(int code, String msg, String url, String realUrl) {
			super(msg);
			this.code = code;
			this.url = url;
			this.realUrl = realUrl;
		}
	}

	public interface DataRequestDataLengthObserver {
		public void onReceiveContentLength(DataTask task, long contentLength);

		public void onReceiveDataLength(DataTask task, long dataLength);
	}

	public interface DataRequestDataReceiveObserver {
		public void onReceiveData(DataTask task, byte[] data);
	}

	/**
	 * Returns null here, and AsyncDataProvider puts this value into the exception it builds for
	 * unexpected failures.
	 */
	public String getUrl() {
		return null;
	}

	/**
	 * 在 AsyncDataProvider 的工作线程里执行任务本身，子类实现具体的读取
	 */
	protected void execute() throws Exception {
	}
}
