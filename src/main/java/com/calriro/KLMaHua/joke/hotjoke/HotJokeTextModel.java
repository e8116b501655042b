/*
 * Same flow as the other feed models: the saved start and end pages are restored on construction,
 * page URLs are built per task, and the range is persisted when receiveMaxPageNo is called. The
 * second number in the URL equals the value returned by getJokeType.
 */
package com.calriro.KLMaHua.joke.hotjoke;

import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.calriro.AccountStorage;
import com.calriro.KLMaHua.joke.JokeListModel;
import com.calriro.ProjectApplication;

public class HotJokeTextModel extends JokeListModel {
	public HotJokeTextModel() {
		this.newJokeRangeEnd = AccountStorage.getInstance().hotTextJokeEndPage;
		this.newJokeRangeStart = AccountStorage.getInstance().hotTextJokeStartPage;
	}
	
	@Override
	public int getJokeType() {
		return 0;
	}
	
	@Override
	public String getReqeustUrl(HttpDataTask task, boolean isMaxPageNum) {
		// Page 0 is used when isMaxPageNum is true; otherwise requestType 0 takes newMaxPageNo and
		// every other type takes getMorePageNo, so newMaxPageNo 3 on a type 0 task gives a path
		// ending in 2_0_3.
		int newPageNum = 0;
		if(isMaxPageNum)
			newPageNum = 0;
		else if(task.requestType == 0)
			newPageNum = this.newMaxPageNo;
		else
			newPageNum = this.getMorePageNo;

		String requestUrl = String.format("http://s.jokeapp.example/api/app2/%d_%d_%d.klmh", 2, 0, newPageNum);
		return requestUrl;
	}

	@Override
	public String getReadTableName() {
		return "HotJokeTextReadTable";
	}

	@Override
	public String getUnReadTableName() {
		return "HotJokeTextUnReadTable";
	}

	@Override
	public String getRangeTableName() {
		return "HotJokeTextRangeTable";
	}

	@Override
	public void receiveMaxPageNo() {
		// The fields are set on the AccountStorage singleton first, and save then writes them
		// using the application context.
		AccountStorage.getInstance().hotTextJokeEndPage = this.newJokeRangeEnd;
		AccountStorage.getInstance().hotTextJokeStartPage = this.newJokeRangeStart;
		AccountStorage.getInstance().save(ProjectApplication.getProjectApplication().getApplicationContext());
	}
}
