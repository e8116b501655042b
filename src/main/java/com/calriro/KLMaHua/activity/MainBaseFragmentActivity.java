/*
 * An activity base that lets fragments hook into touch events by tag: each registration pushes a
 * tag and stores its listener, and every touch is first handed to the listener whose tag is on top
 * of the stack, then dispatched normally. Other fragments can also store a single back-click
 * callback here. Every lifecycle step only logs through DLog after calling super, and onCreate
 * sets the main fragment layout.
 */
package com.calriro.KLMaHua.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.belrovio.util.DLog;
import com.calriro.KLMaHua.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * 用于扩展Touch 事件监听
 *
 */
public abstract class MainBaseFragmentActivity extends FragmentActivity {
	private String TAG = getClass().getName();

	private BackSelectInterface backSelectInterface;
	public BackSelectInterface getBackSelectInterface() {
		return backSelectInterface;
	}
	
	public void setBackSelectInterface(BackSelectInterface backSelectInterface) {
		this.backSelectInterface = backSelectInterface;
	}

	public interface OnTouchMoveLeftListener {
		public void onTouch(MotionEvent ev);
	}

	/**
	 * 后退事件监听
	 *
	 */
	public interface BackSelectInterface {
		public void backClick();
	}
	
	/**
	 * 触摸事件接口，注册后将对象加入到 Map 中，
	 * 移除时将对象从 Map 中移除
	 *
	 */
	public interface MyOnTouchListener{
		public void onTouch(MotionEvent ev);
	}
	
	/** 持有所有对touch 事件有监听的对象 */
	private Map<String,MyOnTouchListener> onTouchListeners = new HashMap<String,MyOnTouchListener>();
	
	/** 已注册监听的 Tag 值，栈顶的监听接收 touch 事件 */
	private Stack<String> tagStack = new Stack<String>();
	
	/**
	 * 调用此方法将对象注册到 容器中
	 * @param tag
	 * @param listener
	 */
	public void registerMyOnTouchListener(String tag,MyOnTouchListener listener) {
		// A duplicate tag is ignored, so the first listener under that tag stays and the tag is
		// never pushed twice; this keeps the stack and the map in step.
		if(! onTouchListeners.containsKey(tag)) {
			tagStack.push(tag);
			onTouchListeners.put(tag, listener);
		}
	}
	
	/**
	 * 将对象从容器中 remove 掉
	 * @param tag
	 */
	public void removeMyOnTouchListener(String tag){
		// Stack.remove(Object) drops the first matching entry wherever it sits. Removing a lower
		// tag leaves the current top listener active, while removing the top one hands events back
		// to the previous registration.
		if(onTouchListeners.containsKey(tag) && tagStack.empty() == false) {
			tagStack.remove(tag);
			onTouchListeners.remove(tag);
		}
	}
	
	/**
	 * 重写 touch 事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean b = true ;
		try {
			// The top listener only observes the event and cannot consume it; its exceptions are
			// printed and swallowed so the normal dispatch below always runs.
			if(tagStack.empty() == false) {
				String top = tagStack.peek();
				if(null != onTouchListeners.get(top)) {
					onTouchListeners.get(top).onTouch(ev);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the normal dispatch throws, b keeps its initial true, so the event is reported as
		// handled.
		try {
			b = super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_fragment);
		DLog.i(TAG, "onCreate");
	}

	@Override
	public void onStart() {
		super.onStart();
		DLog.i(TAG, "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		DLog.i(TAG, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		DLog.i(TAG, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		DLog.i(TAG, "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DLog.i(TAG, "onDestroy");
	}
}
