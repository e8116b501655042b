/*
 * Sets up process-wide services when the app starts. It records itself as the static instance,
 * creates two HTTP data providers and an SQLite data provider over "main.db", and registers a
 * receiver for connectivity changes, which onTerminate unregisters. Other code reaches these
 * through the public static fields and getProjectApplication, which only work after onCreate has
 * run.
 */
package com.calriro;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.fo.export.dataprovider.httpdataprovider.HttpDataProvider;
import com.fo.export.dataprovider.sqllitedataprovider.SqlLiteDataProvider;
import com.fo.export.foApplication;
import com.fo.export.foConst;
import com.fo.realize.DbHelper;
import com.calriro.KLMaHua.activity.MainActivity;
import com.calriro.receiver.ConnectionChangeReceiver;

public class ProjectApplication extends foApplication {
	private static ProjectApplication ProjectInstance = null;
	public static MainActivity mainActivity;
	
	public static HttpDataProvider Project_HttpProvider;
	public static HttpDataProvider Project_HttpResumeProvider;
	public static SqlLiteDataProvider Project_SQLLiteProvider;			//sqlLite
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so that getProjectApplication already works for anything called later in
		// onCreate.
		ProjectInstance = this;
		foConst.DEBUG = true;
		
		ProjectApplication.Project_HttpProvider = new HttpDataProvider(2);
		ProjectApplication.Project_HttpResumeProvider = new HttpDataProvider(1);
		ProjectApplication.Project_SQLLiteProvider = new SqlLiteDataProvider(new DbHelper(foApplication.getInstance().getApplicationContext(), "main.db", null, 3));
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkStateReceiver, filter);
    }
	
	@Override
	public void onTerminate(){
		super.onTerminate();
		unregisterReceiver(networkStateReceiver);
	}
 
	
	/**
	 * Created by the field initializer when the object is constructed, so it exists before
	 * onCreate registers it, and onTerminate unregisters that same instance.
	 */
	private ConnectionChangeReceiver networkStateReceiver = new ConnectionChangeReceiver();
	
	/**
	 * Returns the same object as getProjectApplication, typed as foApplication.
	 */
	public static foApplication getInstance() {
		return getProjectApplication();
	}

	/**
	 * Throws rather than returning null when called before onCreate has stored the instance.
	 */
	public static ProjectApplication getProjectApplication() {
		if (ProjectInstance == null)
			throw new RuntimeException("ProjectApplication has not initialed but how could you call me!!");

		return ProjectInstance;
	}
}
