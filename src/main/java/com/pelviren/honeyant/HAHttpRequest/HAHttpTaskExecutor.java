/*
 * Queues HTTP tasks and runs them on a bounded thread pool that shares one thread-safe Apache
 * HttpClient connection manager. executeTask notifies the observer, appends the task to the
 * list-backed HttpTaskQueue, then execute() hands pending tasks (status at most 1) to the pool, as
 * many as free slots allow, marking each status 2. A worker runs the task's deal with the shared
 * manager and timeout. In its finally block it drops the task from the list, calls execute() again
 * to start more pending tasks, and reports the outcome to the observer as canceled, failed or
 * succeeded. The cancel methods abort a queued or running task's request, detach its listener,
 * canceler and plugins, and remove it from the list.
 */
package com.pelviren.honeyant.HAHttpRequest;

import android.text.TextUtils;

import com.belrovio.util.DLog;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HAHttpTaskExecutor {
	public static final String LOG_TAG = "ASYNC_DATA_PROVIDER";
	private int corePoolSize = 2;
	private int maxPoolSize = 4;
	private int timeout = 30 * 1000;
	private ThreadPoolExecutor taskThreadPool = null;
	private BlockingQueue<Runnable> blockingThreadQueue = null;
	private ThreadSafeClientConnManager httpClientManager = null;
	private HttpTaskQueue taskQueue = new HttpTaskQueue();

	/**
	 * For a count n the pool keeps n core threads, may grow to 2n, and queues up to n runnables,
	 * so n = 3 gives core 3, max 6, queue 3. A zero count makes ArrayBlockingQueue throw
	 * IllegalArgumentException. With the pool and queue full, CallerRunsPolicy runs the task on
	 * the calling thread. The keep-alive of 0 lets threads above the core count end as soon as
	 * they are idle.
	 */
	public HAHttpTaskExecutor(int maxTaskOperationCount) {
		this.corePoolSize = maxTaskOperationCount;
		this.maxPoolSize = maxTaskOperationCount * 2;
		this.blockingThreadQueue = new ArrayBlockingQueue<Runnable>(
				this.corePoolSize);
		this.taskThreadPool = new ThreadPoolExecutor(this.corePoolSize,
				this.maxPoolSize, 0, TimeUnit.MILLISECONDS,
				this.blockingThreadQueue, new ThreadPoolExecutor.CallerRunsPolicy());

		// Requests use HTTP/1.1 with this user agent and send Expect: 100-continue before a body.
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setUserAgent(params, "HttpComponents/1.1");
		HttpProtocolParams.setUseExpectContinue(params, true);

		// Maps plain http to port 80 and https to port 443 when a URL gives no port.
		SchemeRegistry schreg = new SchemeRegistry();
		schreg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schreg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		this.httpClientManager = new ThreadSafeClientConnManager(params, schreg);
	}

	/**
	 * Read by each worker when it calls deal, so a change only affects tasks that start
	 * afterwards.
	 */
	public void setTaskTimeout(int timeout) {
		this.timeout = timeout;
	}

	private synchronized void execute() {
		// Free slots are the maximum pool size minus active threads minus queued runnables. For
		// example, with max 4, one active and none queued, up to 3 tasks are pulled.
		int availTaskCount = this.maxPoolSize
				- this.taskThreadPool.getActiveCount()
				- this.blockingThreadQueue.size();
		DLog.i(this.getClass().getName(), "availTaskCount-->" + availTaskCount);
		if (availTaskCount <= 0|| this.taskQueue.size() <= 0) {
			return;
		}
		// The loop may run more times than there are pending tasks, and getAvailableTask then
		// returns null. Setting status 2 before the next lookup stops the same task from being
		// handed out twice, because running tasks stay in the list until they finish.
		for (int i = 0; i < availTaskCount; i++) {
			HAHttpTask task = this.taskQueue.getAvailableTask();
			if (task != null) {
				// 2 marks the task as handed to the thread pool
				task.status = 2;
				this.taskThreadPool.execute(new AsyncHAHttpTaskThread(task));
			}
		}
	}

	public synchronized void executeTask(HAHttpTask task) {
		if (task == null) {
			return;
		}
		// The observer hears of the task before it enters the queue and before it can start.
		HAHttpTaskObserver.getInstance().notifyRequestAdded(task);
		this.taskQueue.addTask(task);
		this.execute();
	}

	public synchronized void cancelTaskByUniqueId(int uniqueId) {
		this.taskQueue.cancelTaskByUniqueId(uniqueId);
	}

	public synchronized void cancelTaskByIdentify(String identify) {
		this.taskQueue.cancelTaskByIdentify(identify);
	}

	public synchronized void cancelTaskByCanceler(Object canceler) {
		this.taskQueue.cancelTaskByCanceler(canceler);
	}

	public synchronized void cancelAllTask() {
		this.taskQueue.cancelAllTask();
	}
	public synchronized void removeTaskAttachObject(Object object)
	{
		this.taskQueue.removeTaskAttachObject(object);
	}

	/**
	 * shutdown lets tasks already in the pool finish but accepts no new ones. Tasks still listed,
	 * running or not, are then canceled.
	 */
	public synchronized void destory() {
		this.taskThreadPool.shutdown();
		this.httpClientManager.closeExpiredConnections();
		this.cancelAllTask();
	}

	/**
	 * Guarded by the list's own monitor. Insertion order means the oldest pending task is
	 * dispatched first.
	 */
	protected class HttpTaskQueue {
		private List<HAHttpTask> taskQueue = new LinkedList<HAHttpTask>();

		public void addTask(HAHttpTask task) {
			synchronized (HttpTaskQueue.this.taskQueue) {
				if (task != null) {
					HttpTaskQueue.this.taskQueue.add(task);
				}
			}
		}

		public void removeTask(HAHttpTask task) {
			synchronized (HttpTaskQueue.this.taskQueue) {
				if (task != null) {
					HttpTaskQueue.this.taskQueue.remove(task);
				}
			}
		}

		/**
		 * Negative ids are ignored. Every task whose index matches is canceled, not just the
		 * first. Walking backward with the iterator's remove keeps removals from skipping
		 * elements.
		 */
		public void cancelTaskByUniqueId(int uniqueId) {
			synchronized (HttpTaskQueue.this.taskQueue) {
				if (uniqueId >= 0) {
					int size = HttpTaskQueue.this.taskQueue.size();
					if (size > 0) {
						ListIterator<HAHttpTask> listIt = HttpTaskQueue.this.taskQueue
								.listIterator(size);
						while (listIt.hasPrevious()) {
							HAHttpTask task = listIt.previous();
							if (uniqueId == task.index) {
								this.cancelTask(task);
								listIt.remove();
							}
						}
					}
				}
			}
		}

		public void cancelTaskByIdentify(String identify) {
			synchronized (HttpTaskQueue.this.taskQueue) {
				// A null or empty identify matches nothing.
				if (!TextUtils.isEmpty(identify)) {
					int size = HttpTaskQueue.this.taskQueue.size();
					if (size > 0) {
						ListIterator<HAHttpTask> listIt = HttpTaskQueue.this.taskQueue
								.listIterator(size);
						while (listIt.hasPrevious()) {
							HAHttpTask task = listIt.previous();
							if (identify.equals(task.flag)) {
								this.cancelTask(task);
								listIt.remove();
							}
						}
					}
				}
			}
		}

		public void cancelTaskByCanceler(Object canceler) {
			synchronized (HttpTaskQueue.this.taskQueue) {
				if (canceler != null) {
					int size = HttpTaskQueue.this.taskQueue.size();
					if (size > 0) {
						ListIterator<HAHttpTask> listIt = HttpTaskQueue.this.taskQueue
								.listIterator(size);
						while (listIt.hasPrevious()) {
							HAHttpTask task = listIt.previous();
							if (canceler.equals(task.canceler)) {
								this.cancelTask(task);
								listIt.remove();
							}
						}
					}
				}
			}
		}

		public void cancelAllTask() {
			synchronized (HttpTaskQueue.this.taskQueue) {
				int size = HttpTaskQueue.this.taskQueue.size();
				if (size > 0) {
					ListIterator<HAHttpTask> listIt = HttpTaskQueue.this.taskQueue
							.listIterator(size);
					while (listIt.hasPrevious()) {
						HAHttpTask task = listIt.previous();
						this.cancelTask(task);
						listIt.remove();
					}
				}
			}
		}
		/**
		 * Only detaches the object as the task's listener and as a pre- or post-plugin. Tasks stay
		 * queued and still run, but no longer call back into it.
		 */
		public synchronized void  removeTaskAttachObject(Object object)
		{
			synchronized (HttpTaskQueue.this.taskQueue) {
				if (object == null) return;
				int size = HttpTaskQueue.this.taskQueue.size();
				if (size > 0) {
					ListIterator<HAHttpTask> listIt = HttpTaskQueue.this.taskQueue
							.listIterator(size);
					while (listIt.hasPrevious()) {
						HAHttpTask task = listIt.previous();
						if(object.equals(task.requestListner))
						{
							task.requestListner=null;
						}
						task.removePrePlugin(object);
						task.removePostPlugin(object);
					}
				}
			}
		}

		/**
		 * Returns the first task from the head whose status is at most 1, or null if none is
		 * pending.
		 */
		public HAHttpTask getAvailableTask() {
			synchronized (HttpTaskQueue.this.taskQueue) {
				HAHttpTask returnTask = null;
				if (HttpTaskQueue.this.taskQueue.size() > 0) {
					ListIterator<HAHttpTask> listIt = HttpTaskQueue.this.taskQueue
							.listIterator();
					while (listIt.hasNext()) {
						HAHttpTask task = listIt.next();
						// tasks with status above 1 are already running
						if (task.status <= 1) {
							returnTask = task;
							break;
						}
					}
				}
				return returnTask;
			}
		}

		public int size() {
			synchronized (HttpTaskQueue.this.taskQueue) {
				return HttpTaskQueue.this.taskQueue.size();
			}
		}

		/**
		 * Only aborts and detaches. The caller removes the task from the list. Aborting a running
		 * task's request makes its worker report it as canceled.
		 */
		private void cancelTask(HAHttpTask task) {
			if (task != null) {
				if (task.getHttpRequest() != null)
					task.getHttpRequest().abort();
				task.canceler = null;
				task.requestListner = null;
				task.removeAllPrePlugins();
				task.removeAllPostPlugins();
			}
		}
	}

	protected class AsyncHAHttpTaskThread implements Runnable {
		private HAHttpTask task = null;

		public AsyncHAHttpTaskThread(HAHttpTask task) {
			this.task = task;
		}

		@Override
		public void run() {
			// Every Exception and Error is printed and swallowed, so the pool thread survives a
			// failing task.
			try {
				HAHttpTaskObserver.getInstance().notifyRequestStarted(this.task);
				this.task.deal(HAHttpTaskExecutor.this.httpClientManager,
						HAHttpTaskExecutor.this.timeout);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			} finally {
				// The task is removed and the next pending ones are dispatched however deal
				// ends.
				HAHttpTaskExecutor.this.taskQueue.removeTask(this.task);
				// Pending tasks are dispatched before this task's outcome is reported.
				HAHttpTaskExecutor.this.execute();
				// An aborted request counts as canceled. Otherwise only status 200 or 206 (partial
				// content) counts as success, so a 404 is reported as failed.
				if (this.task.getHttpRequest().isAborted()) {
					HAHttpTaskObserver.getInstance().notifyRequestCanceled(this.task);
				} else {
					if (this.task.response.statusCode != 200
							&& this.task.response.statusCode != 206) {
						HAHttpTaskObserver.getInstance().notifyRequestFailed(this.task);
					} else
						HAHttpTaskObserver.getInstance().notifyRequestSucceeded(this.task);
				}

			}
		}
	}
}
