/*
 * Configures the shared list model for this feed. It loads the saved page range from
 * AccountStorage in the constructor, formats the request URL from a fixed prefix and the chosen
 * page, names this feed's read, unread and range tables, and stores the range again in
 * receiveMaxPageNo.
 */
package com.calriro.KLMaHua.joke.newjoke;

import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.calriro.AccountStorage;
import com.calriro.KLMaHua.joke.JokeListModel;
import com.calriro.ProjectApplication;

public class NewJokeMixModel extends JokeListModel {
	public NewJokeMixModel() {
		this.newJokeRangeEnd = AccountStorage.getInstance().newMixJokeEndPage;
		this.newJokeRangeStart = AccountStorage.getInstance().newMixJokeStartPage;
	}
	
	@Override
	public int getJokeType() {
		return 1;
	}
	
	@Override
	public String getReqeustUrl(HttpDataTask task, boolean isMaxPageNum) {
		// The page is chosen from the flag and the task. The flag forces 0, requestType 0 uses
		// newMaxPageNo, and any other type uses getMorePageNo; getMorePageNo 4 on a type 1 task
		// yields a path ending in 1_1_4.
		int newPageNum = 0;
		if(isMaxPageNum)
			newPageNum = 0;
		else if(task.requestType == 0)
			newPageNum = this.newMaxPageNo;
		else
			newPageNum = this.getMorePageNo;
		
		String requestUrl = String.format("http://s.jokeapp.example/api/app2/%d_%d_%d.klmh", 1, 1, newPageNum);
		return requestUrl;
	}

	@Override
	public String getReadTableName() {
		return "NewJokeMixReadTable";
	}

	@Override
	public String getUnReadTableName() {
		return "NewJokeMixUnReadTable";
	}

	@Override
	public String getRangeTableName() {
		return "NewJokeMixRangeTable";
	}

	@Override
	public void receiveMaxPageNo() {
		// This writes to the same AccountStorage fields the constructor reads, so the saved range
		// survives until the model is next created.
		AccountStorage.getInstance().newMixJokeEndPage = this.newJokeRangeEnd;
		AccountStorage.getInstance().newMixJokeStartPage = this.newJokeRangeStart;
		AccountStorage.getInstance().save(ProjectApplication.getProjectApplication().getApplicationContext());
	}
}
