package com.calriro.customviews;

/**
 * 本包的视图按简单名使用 Skinable；它就是 com.calriro.util.Skinable（同一个实例与监听者列表，
 * 嵌套的 SkinableListener 也继承自那里）。
 */
public class Skinable extends com.calriro.util.Skinable {
	private Skinable() {
	}
}
