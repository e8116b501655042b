/*
 * Single-method callback taking a parse status flag and a frame index.
 */
package com.calriro.customviews;

public interface GifAction {
	public void parseOk(boolean parseStatus, int frameIndex);
}
