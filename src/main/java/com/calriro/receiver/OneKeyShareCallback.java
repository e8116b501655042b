/*
 * Share result listener that only passes a tag and the outcome name to DLog.e for each of
 * complete, error and cancel.
 */
package com.calriro.receiver;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.fo.export.util.DLog;

import java.util.HashMap;

public class OneKeyShareCallback implements PlatformActionListener
{
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res)
	{
		DLog.e("OneKeyShareCallback", "onComplete");
	}

	@Override
	public void onError(Platform platform, int action, Throwable t)
	{
		DLog.e("OneKeyShareCallback", "onError");
		// The stack trace is the only detail kept from a failed share.
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action)
	{
		DLog.e("OneKeyShareCallback", "onCancel");
	}

}
