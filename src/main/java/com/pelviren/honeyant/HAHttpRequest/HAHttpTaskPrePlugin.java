package com.pelviren.honeyant.HAHttpRequest;

/**
 * Fills the request (url, method, params, files, headers) before it is built. Runs once per
 * executeTask, on the thread that calls it.
 */
public interface HAHttpTaskPrePlugin {
	public void onHttpTaskPrePluginExecute(HAHttpTask task, HAHttpTask.HAHttpTaskRequest request);
}
