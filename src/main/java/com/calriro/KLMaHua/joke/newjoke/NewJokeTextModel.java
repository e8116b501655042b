/*
 * Fills in the feed-specific parts of the shared joke list model. The start and end pages come
 * from AccountStorage when the model is built, each request's URL is formed from two fixed numbers
 * and a page number, and receiveMaxPageNo saves the range. getJokeType returns the same number
 * that appears second in the URL.
 */
package com.calriro.KLMaHua.joke.newjoke;

import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.calriro.AccountStorage;
import com.calriro.KLMaHua.joke.JokeListModel;
import com.calriro.ProjectApplication;

public class NewJokeTextModel extends JokeListModel {
	public NewJokeTextModel() {
		this.newJokeRangeEnd = AccountStorage.getInstance().newTextJokeEndPage;
		this.newJokeRangeStart = AccountStorage.getInstance().newTextJokeStartPage;
	}
	
	@Override
	public int getJokeType() {
		return 0;
	}

	@Override
	public String getReqeustUrl(HttpDataTask task, boolean isMaxPageNum) {
		// With isMaxPageNum set the page is 0. Otherwise requestType 0 picks newMaxPageNo and
		// others pick getMorePageNo; for example, newMaxPageNo 9 on a type 0 task gives 1_0_9.
		int newPageNum = 0;
		if(isMaxPageNum)
			newPageNum = 0;
		else if(task.requestType == 0)
			newPageNum = this.newMaxPageNo;
		else
			newPageNum = this.getMorePageNo;
		
		String requestUrl = String.format("http://s.jokeapp.example/api/app2/%d_%d_%d.klmh", 1, 0, newPageNum);
		return requestUrl;
	}

	@Override
	public String getReadTableName() {
		return "NewJokeTextReadTable";
	}

	@Override
	public String getUnReadTableName() {
		return "NewJokeTextUnReadTable";
	}

	@Override
	public String getRangeTableName() {
		return "NewJokeTextRangeTable";
	}

	@Override
	public void receiveMaxPageNo() {
		// Assigning both fields and then calling save keeps the stored start and end pages in
		// step.
		AccountStorage.getInstance().newTextJokeEndPage = this.newJokeRangeEnd;
		AccountStorage.getInstance().newTextJokeStartPage = this.newJokeRangeStart;
		AccountStorage.getInstance().save(ProjectApplication.getProjectApplication().getApplicationContext());
	}
}
