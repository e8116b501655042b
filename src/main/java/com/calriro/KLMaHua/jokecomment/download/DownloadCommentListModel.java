/*
 * List model for comments stored on disk rather than fetched page by page. Paging is switched off
 * and the HTTP build and parse hooks do nothing, so items come only from loadCacheFile. That
 * method reads a JSON file named from folderPath and jokeId and fills modelItemList, which the
 * fragment then binds and edits.
 */
package com.calriro.KLMaHua.jokecomment.download;

import com.fo.export.dataprovider.filedataprovider.FileDataProvider;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.httplistviewwrapper.LVWListModel;
import com.calriro.KLMaHua.jokecomment.CommentListModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadCommentListModel extends LVWListModel {

	public String folderPath;
	public long jokeId;
	
	@Override
	public boolean canLVWRequestNextPage() {
		return false;
	}

	@Override
	public void buildLVWRequestTask(HttpDataTask task) {}

	@Override
	public void parseLVWRequestTask(HttpDataTask task) {}
	
	/**
	 * The path is folderPath/comment/kuailemahua_<jokeId>.klmh, so id 42 gives
	 * .../comment/kuailemahua_42.klmh. Only comments under result.data[0].comments are read. A
	 * missing level leaves the list unchanged, and items are appended without clearing earlier
	 * ones.
	 */
	public void loadCacheFile() {
		String filePathName = folderPath + "/comment/" + "kuailemahua_" + jokeId + ".klmh";
		byte[] data = FileDataProvider.loadFile(filePathName);
		try {
			if(data != null) {
				// Bytes are decoded with the platform default charset. A leading byte-order mark
				// is dropped because JSONObject would reject text that does not begin with a
				// brace.
				String response = new String(data);
				if(response != null && response.startsWith("\ufeff")) {
					response = response.substring(1);
				}
				JSONObject responseObject = new JSONObject(response);
				if(responseObject != null) {
					JSONObject resultObject = responseObject.optJSONObject("result");
					if(resultObject != null) {
						JSONArray dataArray = resultObject.optJSONArray("data");
						if(dataArray != null) {
							JSONObject dataItemObject = dataArray.optJSONObject(0);
							if(dataItemObject != null) {
								JSONArray commentsArray = dataItemObject.optJSONArray("comments");
								if(commentsArray != null) {
									int count = commentsArray.length();
									for(int i=0; i<count; ++i) {
										JSONObject itemObject = commentsArray.optJSONObject(i);
										CommentListModel.CommentListModelItem item = new CommentListModel.CommentListModelItem();
										item.parseJson(itemObject);
										modelItemList.add(item);
									}
									// pos marks a row's place: 3 for a lone item, otherwise 0 for
									// the first, 2 for the last and 1 in between. An empty array
									// takes the else branch, and its loop does nothing.
									if(count == 1) {
										((CommentListModel.CommentListModelItem)modelItemList.get(0)).pos = 3;
									}
									else {
										for(int i=0; i<count; ++i) {
											CommentListModel.CommentListModelItem item = (CommentListModel.CommentListModelItem)modelItemList.get(i);
											if(i == 0) item.pos = 0;
											else if(i == count-1) item.pos = 2;
											else item.pos = 1;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		catch(JSONException e) {
			e.printStackTrace();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
