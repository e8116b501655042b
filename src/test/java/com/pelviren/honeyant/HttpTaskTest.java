/*
 * Checks the app's HTTP task pipeline and notification center against a throwaway JDK HttpServer
 * on a loopback port. task() attaches a recording pre plugin, post plugin and observer listener,
 * all writing to one shared events list. Each test hands tasks to the application's executor and
 * pumps the main looper until "finished" appears. The asserted order fixes when plugins run
 * relative to observer callbacks, and which status each callback sees.
 */
package com.pelviren.honeyant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calriro.project.ProjectApplication;
import com.calriro.testing.AppTestRunner;
import com.pelviren.HoneyAntExt.HAUtil.HANotificationCenter;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskObserver;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskPostPlugin;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskPrePlugin;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The HTTP task life cycle every request of the app rests on: plugins, statuses, observers, notifications. */
@RunWith(AppTestRunner.class)
public class HttpTaskTest {
	private HttpServer server;
	private final List<String> events = new ArrayList<String>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; task() reads it back through getAddress().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			// The reply is method, query and body joined by spaces. A request with no query yields
			// "null", which is why the failing POST expects "POST null " and finds signed=yes in
			// the body.
			byte[] out = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " " + body)
					.getBytes(StandardCharsets.UTF_8);
			// The /echo context also matches /echo/fail by prefix, and that path answers 500, so
			// one handler drives both the success and the failure branch.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("fail") ? 500 : 200, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private HAHttpTask task(int index, int method, String path) {
		HAHttpTask task = new HAHttpTask();
		task.index = index;
		task.request.method = method;
		task.request.url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
		task.addPrePlugin(new HAHttpTaskPrePlugin() {
			@Override
			public void onHttpTaskPrePluginExecute(HAHttpTask t, HAHttpTask.HAHttpTaskRequest request) {
				events.add("pre");
				// The echoed text shows this parameter, which proves the pre plugin ran before the
				// request was sent.
				request.params.put("signed", "yes");
			}
		});
		task.addPostPlugin(new HAHttpTaskPostPlugin() {
			@Override
			public void onHttpTaskPostPluginExecute(HAHttpTask t, HAHttpTask.HAHttpTaskResponse response) {
				events.add("post " + response.statusCode + " " + new String(response.data, StandardCharsets.UTF_8));
			}
		});
		HAHttpTaskObserver.getInstance().addTaskObserver(new HAHttpTaskObserver.HAHttpTaskListener() {
			public void onHttpTaskAdded(HAHttpTask t) { events.add("added " + t.status); }
			public void onHttpTaskStarted(HAHttpTask t) { events.add("started " + t.status); }
			public void onHttpTaskSucceeded(HAHttpTask t) { events.add("succeeded " + t.status); }
			public void onHttpTaskFailed(HAHttpTask t) { events.add("failed " + t.status); }
			public void onHttpTaskCanceled(HAHttpTask t) { events.add("canceled"); }
			public void onHttpTaskFinished(HAHttpTask t) { events.add("finished"); }
		}, index);
		return task;
	}

	private void runUntilFinished() {
		long end = System.currentTimeMillis() + 10000;
		// Gives up after ten seconds of real time, leaving the assertion to report whatever events
		// were recorded.
		while (!events.contains("finished") && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.yield();
		}
	}

	@Test
	public void getAndPostRunPluginsBeforeTheListenersAndFailuresReachThePostPlugin() {
		ProjectApplication.httpTaskExecutor.executeTask(task(9001, HAHttpTask.HttpMethodGet, "/echo"));
		runUntilFinished();
		// The GET has an empty body, hence the trailing space after signed=yes.
		assertEquals(List.of("pre", "added 1", "started 2", "post 200 GET signed=yes ", "succeeded 4", "finished"), events);

		events.clear();
		HAHttpTask post = task(9002, HAHttpTask.HttpMethodPost, "/echo/fail");
		post.request.params.put("content", "笑话");
		ProjectApplication.httpTaskExecutor.executeTask(post);
		runUntilFinished();
		assertEquals("pre", events.get(0));
		// Checked from the end because the events between "pre" and the post plugin are not pinned
		// for the failing request.
		assertTrue(events.toString(), events.get(events.size() - 3).startsWith("post 500 POST null "));
		assertTrue(events.get(events.size() - 3).contains("signed=yes"));
		assertEquals(List.of("failed 8", "finished"), events.subList(events.size() - 2, events.size()));
	}

	public static class Receiver {
		final List<Object> got = new ArrayList<Object>();

		public void onJokeVoted(Object object, Object userInfo) {
			got.add(object + "/" + userInfo);
		}
	}

	@Test
	public void aNotificationFromAWorkerReachesItsObserverMethodOnceOnTheMainThread() throws Exception {
		Receiver receiver = new Receiver();
		HANotificationCenter.getInstance().addNotificationObserver("42", receiver, "onJokeVoted", "row");
		// Registered twice on purpose; the final assertion expects a single delivery.
		HANotificationCenter.getInstance().addNotificationObserver("42", receiver, "onJokeVoted", "row");
		Thread worker = new Thread(() -> HANotificationCenter.getInstance().postNotification("42", "up"));
		worker.start();
		worker.join();
		// Nothing arrives until the main looper runs, so the worker's post is queued there rather
		// than delivered on the worker thread.
		assertTrue(receiver.got.isEmpty());
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("up/row"), receiver.got);
	}
}
