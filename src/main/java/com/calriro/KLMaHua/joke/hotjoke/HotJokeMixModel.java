/*
 * Sets up the shared joke list model for one feed. The constructor restores this feed's saved page
 * range from AccountStorage, and getReqeustUrl builds the URL for each page request. The three
 * table names keep this feed's rows apart from its sibling models. receiveMaxPageNo writes the
 * current range back and saves it.
 */
package com.calriro.KLMaHua.joke.hotjoke;

import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.calriro.AccountStorage;
import com.calriro.KLMaHua.joke.JokeListModel;
import com.calriro.ProjectApplication;

public class HotJokeMixModel extends JokeListModel {
	public HotJokeMixModel() {
		this.newJokeRangeEnd = AccountStorage.getInstance().hotMixJokeEndPage;
		this.newJokeRangeStart = AccountStorage.getInstance().hotMixJokeStartPage;
	}
	
	@Override
	public int getJokeType() {
		return 1;
	}
	
	@Override
	public String getReqeustUrl(HttpDataTask task, boolean isMaxPageNum) {
		// isMaxPageNum asks for page 0. Otherwise a requestType 0 task uses newMaxPageNo and any
		// other type uses getMorePageNo; for example, a type 1 task with getMorePageNo 7 gives a
		// path ending in 2_1_7.klmh.
		int newPageNum = 0;
		if(isMaxPageNum)
			newPageNum = 0;
		else if(task.requestType == 0)
			newPageNum = this.newMaxPageNo;
		else
			newPageNum = this.getMorePageNo;

		String requestUrl = String.format("http://s.jokeapp.example/api/app2/%d_%d_%d.klmh", 2, 1, newPageNum);
		return requestUrl;
	}

	@Override
	public String getReadTableName() {
		return "HotJokeMixReadTable";
	}

	@Override
	public String getUnReadTableName() {
		return "HotJokeMixUnReadTable";
	}

	@Override
	public String getRangeTableName() {
		return "HotJokeMixRangeTable";
	}

	@Override
	public void receiveMaxPageNo() {
		// Both range ends are copied before save runs, so the next model built for this feed
		// restores the pair together.
		AccountStorage.getInstance().hotMixJokeEndPage = this.newJokeRangeEnd;
		AccountStorage.getInstance().hotMixJokeStartPage = this.newJokeRangeStart;
		AccountStorage.getInstance().save(ProjectApplication.getProjectApplication().getApplicationContext());
	}
}
