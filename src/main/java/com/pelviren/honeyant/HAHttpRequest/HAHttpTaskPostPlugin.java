package com.pelviren.honeyant.HAHttpRequest;

/**
 * Reads the response after the task succeeded or failed, on the main thread, before the
 * observers of the task are told.
 */
public interface HAHttpTaskPostPlugin {
	public void onHttpTaskPostPluginExecute(HAHttpTask task, HAHttpTask.HAHttpTaskResponse response);
}
