/*
 * Base pull model that allows both directions; subclasses override canPullDown and canPullUp to
 * hide the header or footer, and didPullDown and didPullUp to prepare the next request.
 */
package com.pelviren.HoneyAntExt.HAPullHttpListView;

import com.pelviren.honeyant.MVC.HAHttpListModel;

public class HAPullListModel extends HAHttpListModel {
	public int requestDirection;

	public boolean canPullDown()
	{
		return true;
	}
	public void didPullDown()
	{
		
	};
	
	public boolean canPullUp()
	{
		return true;
	}
	public void didPullUp()
	{
		
	};
}
