/*
 * Keeps skin, bookmark page, joke type, last download time and per-list start/end pages as one
 * shared object backed by the private preferences file "AccountStorage". Callers get the lazily
 * created singleton, call load to fill the public fields, change the fields directly, and call
 * save to write all of them back. clear empties the file and resets the fields. Until load runs,
 * the fields hold Java defaults, so jokeType reads 0 rather than the 1 that load and clear use.
 */
package com.calriro;

import android.content.Context;
import android.content.SharedPreferences;

import com.fo.export.model.ModelItem;

public class AccountStorage extends ModelItem{

	private static AccountStorage instance = null;
	
	//皮肤
	public int skinId;
	//书签
	public int lastPage;
	//段子种类
	public int jokeType;
	//上次下载时间
	public int downloadTime;
	
	//新的段子图列表
	public int newMixJokeStartPage;
	public int newMixJokeEndPage;
	
	//新的段子文列表
	public int newTextJokeStartPage;
	public int newTextJokeEndPage;

	//热的段子图列表
	public int hotMixJokeStartPage;
	public int hotMixJokeEndPage;
	
	
	//热的段子文列表
	public int hotTextJokeStartPage;
	public int hotTextJokeEndPage;
	
	/**
	 * Not read by load and not written by save or clear, so it starts true in every new process
	 * and any change to it is lost when the process ends.
	 */
	public boolean runFirst = true;
	
	/**
	 * synchronized so that two threads calling this at once cannot each create their own instance.
	 */
	public static synchronized AccountStorage getInstance() {
		if(instance == null) {
			instance = new AccountStorage();
		}
		return instance;
	}
	protected AccountStorage() {
		
	}
	@Override
	public void load(Context context) {
		SharedPreferences pre = context.getSharedPreferences("AccountStorage", Context.MODE_PRIVATE);
		skinId = pre.getInt("skinId", 0);
		lastPage = pre.getInt("lastPage", 0);
		// The default of 1 matches the reset value in clear, so a never-saved file and a cleared
		// one give the same jokeType.
		jokeType = pre.getInt("jokeType", 1);
		downloadTime = pre.getInt("downloadTime", 0);
		
		newMixJokeStartPage = pre.getInt("newMixJokeStartPage", 0);
		newMixJokeEndPage = pre.getInt("newMixJokeEndPage", 0);
		
		newTextJokeStartPage = pre.getInt("newTextJokeStartPage", 0);
		newTextJokeEndPage = pre.getInt("newTextJokeEndPage", 0);
		
		hotMixJokeStartPage = pre.getInt("hotMixJokeStartPage", 0);
		hotMixJokeEndPage = pre.getInt("hotMixJokeEndPage", 0);
		
		hotTextJokeStartPage = pre.getInt("hotTextJokeStartPage", 0);
		hotTextJokeEndPage = pre.getInt("hotTextJokeEndPage", 0);
	}
	@Override
	public void save(Context context) {
		SharedPreferences pre = context.getSharedPreferences("AccountStorage", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putInt("skinId", skinId);
		editor.putInt("lastPage", lastPage);
		editor.putInt("jokeType", jokeType);
		editor.putInt("downloadTime", downloadTime);
		
		editor.putInt("newMixJokeStartPage", newMixJokeStartPage);
		editor.putInt("newMixJokeEndPage", newMixJokeEndPage);
		
		editor.putInt("newTextJokeStartPage", newTextJokeStartPage);
		editor.putInt("newTextJokeEndPage", newTextJokeEndPage);
		
		editor.putInt("hotMixJokeStartPage", hotMixJokeStartPage);
		editor.putInt("hotMixJokeEndPage", hotMixJokeEndPage);
		
		editor.putInt("hotTextJokeStartPage", hotTextJokeStartPage);
		editor.putInt("hotTextJokeEndPage", hotTextJokeEndPage);
		
		// commit writes synchronously on the calling thread; its boolean result is not checked
		// here.
		editor.commit();
	}
	
	@Override
	public void clear(Context context) {
		SharedPreferences pre = context.getSharedPreferences("AccountStorage", Context.MODE_PRIVATE);
		pre.edit();
		SharedPreferences.Editor editor = pre.edit();
		editor.clear();
		editor.commit();
		
		skinId = 0;
		lastPage = 0;
		jokeType = 1;
		downloadTime = 0;
		
		newMixJokeStartPage = 0;
		newMixJokeEndPage = 0;
		
		newTextJokeStartPage = 0;
		newTextJokeEndPage = 0;
		
		hotMixJokeStartPage = 0;
		hotMixJokeEndPage = 0;
		
		hotTextJokeStartPage = 0;
		hotTextJokeEndPage = 0;
	}
}
