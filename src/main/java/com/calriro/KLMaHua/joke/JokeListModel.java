package com.calriro.KLMaHua.joke;

import android.database.Cursor;

import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.httplistviewwrapper.LVWListModel;
import com.fo.export.model.ModelItem;
import com.calriro.ProjectApplication;
import com.calriro.ProjectConst;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JokeListModel extends LVWListModel
{
	public static final int JOKE_TYPE_TEXT = 0;
	public static final int JOKE_TYPE_MIX = 1;
	
	public static final int JOKE_ACTION_NEW = 1;
	public static final int JOKE_ACTION_HOT = 2;
	
	public static final int JOKE_IMAGE_NONE = 0;
	public static final int JOKE_IMAGE_JPG = 1;
	public static final int JOKE_IMAGE_GIF = 2;
	
	public int curPageNo;
	public int getMorePageNo;
	public int oldMaxPageNo;
	public int newMaxPageNo;
	public int newJokeRangeStart;
	public int newJokeRangeEnd;
	public int ret;
	public int total;
	public int refreshTotal;
	public int curIndex;
	
	@Override
	public void buildLVWRequestTask(HttpDataTask httpTask) {
		this.ret = 0;
		this.refreshTotal = 0;
		this.curPageNo = 0;
		
		httpTask.identify = "joke_list";
		httpTask.requestUrl = this.getReqeustUrl(httpTask, false);
		httpTask.httpMethod = 0;
	}

	@Override
	public void parseLVWRequestTask(HttpDataTask httpTask) {
		String tableName = this.getUnReadTableName();
		try {
			String responseString = new String(httpTask.data);
			if (responseString != null && responseString.startsWith("\ufeff"))
			{
				responseString = responseString.substring(1);
			}
			JSONObject responseJson = new JSONObject(responseString);
			if (responseJson != null)
			{
				JSONObject jsonResult  = responseJson.optJSONObject("result");
				if (jsonResult != null)
				{
					this.ret = jsonResult.optInt("ret");
					this.total = jsonResult.optInt("total");
					int cPageNo = jsonResult.optInt("cpagenum");
					JSONArray jokeDataItems = jsonResult.optJSONArray("data");
					if (jokeDataItems != null)
					{
						if (httpTask.requestType == 1) this.moveSqlLiteJokeData(this.modelItemList.size() - 1);
						else if (httpTask.requestType == 0)
						{
							//删除之前缓存的数据
							String deleteTableName = this.getReadTableName();
							String deleteSql = String.format("DELETE FROM %s", deleteTableName);
							ProjectApplication.Project_SQLLiteProvider.executeUpdate(deleteSql);
						}
						
						this.curPageNo = cPageNo;
						int topIndex = this.modelItemList.size();
						int jokeCount = jokeDataItems.length();
						this.refreshTotal = jokeCount;
						ArrayList<String> sqlStringList = new ArrayList<String>();
						for (int i = jokeCount - 1; i >= 0; i--)
						{
							JokeListModelItem modelItem = new JokeListModelItem();
							JSONObject dataItem = jokeDataItems.optJSONObject(i);
							modelItem.parseJson(dataItem);
							modelItem.pageNo = this.curPageNo;
							modelItem.createTime = this.curPageNo*100+jokeCount-i;
							sqlStringList.add(ProjectConst.kInsertJokeTable(tableName, 
									0, 
									modelItem.jokeId, 
									modelItem.imgType,
									modelItem.title,
									modelItem.content,
									modelItem.thumbImageUrl,
									modelItem.bigImageUrl,
									modelItem.imgWidth,
									modelItem.imgHeight,
									modelItem.badNum,
									modelItem.goodNum,
									modelItem.commentNum,
									modelItem.isEvaluation,
									modelItem.isComment,
									0L,
									modelItem.createTime,
									this.curPageNo));
							
							if (httpTask.requestType == 1||
									httpTask.requestType == 4) this.modelItemList.add(topIndex, modelItem);	
						}
						ProjectApplication.Project_SQLLiteProvider.executeUpdates(sqlStringList);
						this.receiveNewPage(this.curPageNo);
						this.loadSqlLitePageRange();
						if (httpTask.requestType == 1||
								httpTask.requestType == 4)
						{
							this.setNewJokeFlag();
						}
						else this.loadSqlLiteJokeData();
					}
				}
			}
        } catch (JSONException e) {
                e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
		}
	}
	@Override
	public boolean canLVWRequestNextPage() {
        return (this.modelItemList.size() > 0 && this.getMorePageNo >= 1);
	}
	public void buildMaxPageRequestTask(HttpDataTask httpTask) {
		this.ret = 0;
		this.newMaxPageNo = 0;
		
		httpTask.requestUrl = this.getReqeustUrl(httpTask, true);
		httpTask.httpMethod = 0;
	}
	public void parseMaxPageRequestTask(HttpDataTask httpTask) {
		try {
			String responseString = new String(httpTask.data);
			if (responseString != null && responseString.startsWith("\ufeff"))
			{
				responseString = responseString.substring(1);
			}
			JSONObject responseJson = new JSONObject(responseString);
			if (responseJson != null)
			{
				JSONObject jsonResult  = responseJson.optJSONObject("result");
				if (jsonResult != null && (this.ret = jsonResult.optInt("ret")) == 1)
				{
					int newPageNum = jsonResult.optInt("newmaxpage");
					if (newPageNum > 0 && newPageNum > this.oldMaxPageNo)
					{
						if (this.modelItemList.size() > 0 && this.oldMaxPageNo < 0)
						{
							this.newMaxPageNo = 0;
							return;
						}
						this.newMaxPageNo = newPageNum;
						this.newJokeRangeEnd = newPageNum;
						this.newJokeRangeStart = this.oldMaxPageNo;
						this.receiveMaxPageNo();
					}
					else this.newMaxPageNo = 0;
				}
			}
        } catch (JSONException e) {
                e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
		}
	}
	
	//消息函数
    public abstract void receiveMaxPageNo();
    //更新页码范围表
    public void receiveNewPage(int pageNo)
    {
		String rangeTableName = this.getRangeTableName();
		if (pageNo > 0)
		{
			if (pageNo == this.oldMaxPageNo + 1)
			{
				String updateSql = String.format("UPDATE %s SET End=%d WHERE End=%d", rangeTableName,
						this.oldMaxPageNo + 1, this.oldMaxPageNo);
				ProjectApplication.Project_SQLLiteProvider.executeUpdate(updateSql);
			}
			else if (pageNo > this.oldMaxPageNo + 1)
			{
				String insertSql = String.format("INSERT INTO %s(Start,End) VALUES(%d,%d)", rangeTableName,
						pageNo, pageNo);
				ProjectApplication.Project_SQLLiteProvider.executeUpdate(insertSql);
			}
			else
			{
				//与前一段范围合并
				String queryCombin = String.format("SELECT * FROM %s WHERE End=%d", rangeTableName, pageNo - 1);
				Cursor cursor = ProjectApplication.Project_SQLLiteProvider.executeQuery(queryCombin);
				if (cursor != null && cursor.moveToNext())
				{
					int deleteId = cursor.getInt(cursor.getColumnIndex("ID"));
					int start = cursor.getInt(cursor.getColumnIndex("Start"));
					String deleteSql = String.format("DELETE FROM %s WHERE ID=%d", rangeTableName, deleteId);
					ProjectApplication.Project_SQLLiteProvider.executeUpdate(deleteSql);
					String updateSql = String.format("UPDATE %s SET Start=%d WHERE Start=%d", rangeTableName,
							start, pageNo + 1);
					ProjectApplication.Project_SQLLiteProvider.executeUpdate(updateSql);
				}
				else
				{
					String updateSql = String.format("UPDATE %s SET Start=%d WHERE Start=%d", rangeTableName,
							pageNo, pageNo + 1);
					ProjectApplication.Project_SQLLiteProvider.executeUpdate(updateSql);
				}
				if (cursor != null) cursor.close();
			}
		}
    }
    //从sqlLite中读取页码范围
    public void loadSqlLitePageRange()
    {
		this.oldMaxPageNo = -1;
		String rangeTableName = this.getRangeTableName();
		String sql = String.format("SELECT MAX(Start) AS MaxStart, MAX(End) AS MaxEnd FROM %s", rangeTableName);
		Cursor cursor = ProjectApplication.Project_SQLLiteProvider.executeQuery(sql);
		if (cursor != null)
		{
			if (cursor.moveToNext())
			{
				this.getMorePageNo = cursor.getInt(cursor.getColumnIndex("MaxStart")) - 1;
				this.oldMaxPageNo = cursor.getInt(cursor.getColumnIndex("MaxEnd"));
			}
			cursor.close();
		}
    }
	//从sqlLite中读取笑话数据
	public void loadSqlLiteJokeData()
	{
		String unreadTable = this.getUnReadTableName();
		String readTable = this.getReadTableName();
		this.modelItemList.clear();
		String sql = String.format("SELECT * FROM %s WHERE PageNo >= %d ORDER BY createTime DESC", unreadTable,
				this.getMorePageNo);
		Cursor cursor = ProjectApplication.Project_SQLLiteProvider.executeQuery(sql);
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				JokeListModelItem modelItem = new JokeListModelItem();
				modelItem.parseSqlData(cursor);
				this.modelItemList.add(modelItem);
			}
			cursor.close();
		}
		//已读数据插入到列表前部
		this.curIndex = -1;
		sql = String.format("SELECT * FROM %s ORDER BY UpdateTime DESC, createTime ASC", readTable);
		cursor = ProjectApplication.Project_SQLLiteProvider.executeQuery(sql);
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				JokeListModelItem modelItem = new JokeListModelItem();
				modelItem.parseSqlData(cursor);
				modelItem.sqlId = 0;
				modelItem.isRead = true;
				this.modelItemList.add(0, modelItem);
				this.curIndex++;
			}
			cursor.close();
		}
		this.setNewJokeFlag();
	}
	
	public abstract String getReqeustUrl(HttpDataTask httpTask, boolean isMaxPageRequest);
	public abstract int getJokeType();
	public abstract String getReadTableName();
	public abstract String getUnReadTableName();
	public abstract String getRangeTableName();
	//标记新笑话
	private void setNewJokeFlag()
	{
		boolean setFirst = false;
		boolean setLast = false;
		int totalCount = this.modelItemList.size();
		int newCount = (this.newJokeRangeEnd - this.newJokeRangeStart)*20;
		for (int count = 0; count < totalCount; count++)
		{
			JokeListModelItem modelItem = (JokeListModelItem)this.modelItemList.get(count);
			if (modelItem.pageNo > this.newJokeRangeStart&&
				modelItem.pageNo <= this.newJokeRangeEnd)
			{
				if (modelItem.newFlag != 1) modelItem.newFlag = 2;
				if (!setFirst)
				{
					setFirst = true;
					if (count != 0)
					{
						modelItem.isFirst = true;
						modelItem.newJokeCount = newCount;
					}
				}
				if (!setLast)
				{
					if (count < totalCount - 1)
					{
						JokeListModelItem nextItem = (JokeListModelItem)this.modelItemList.get(count + 1);
						if (nextItem.pageNo <= this.newJokeRangeStart||
							nextItem.pageNo > this.newJokeRangeEnd)
						{
							setLast = true;
							if (count != totalCount - 1)
							{
								modelItem.isLast = true;
								modelItem.newJokeCount = newCount;
							}
						}
					}
					else
					{
						setLast = true;
						if (count != totalCount - 1)
						{
							modelItem.isLast = true;
							modelItem.newJokeCount = newCount;
						}					
					}
				}
			}
		}
	}
	//将数据复制到已读，并从未读中删除
	public void moveSqlLiteJokeData(int index)
	{
		String readTable = this.getReadTableName();
		String unreadTable = this.getUnReadTableName();
		
		if (index >= this.modelItemList.size()) index = this.modelItemList.size() - 1;
		if (index >= 0 && index < this.modelItemList.size())
		{
			//先把index及之前的新笑话标记改为1
			for (int count = index; count >= 0; count--)
			{
				JokeListModelItem tempItem = (JokeListModelItem)this.modelItemList.get(count);
				if (tempItem.newFlag == 2)
				{
					tempItem.newFlag = 1;
				}
			}
			JokeListModelItem item = (JokeListModelItem)this.modelItemList.get(index);
			long updateTime = System.currentTimeMillis();
			
			
			//复制到已读表
			ProjectApplication.Project_SQLLiteProvider.executeUpdate(
					ProjectConst.kCopyJokeTable(unreadTable, readTable, updateTime, item.createTime));
			//删除未读数据
			ProjectApplication.Project_SQLLiteProvider.executeUpdate(
					String.format("DELETE FROM %s WHERE CreateTime>=%d", unreadTable, item.createTime));
		}
	}
	
	//赞
	public void raiseGood(JokeListModelItem modelItem) {
		if (modelItem.isEvaluation <= 0)
		{
			modelItem.isEvaluation = 1;
			modelItem.goodNum++;
			
			String tableName = this.getReadTableName();
			String unreadTableName = this.getUnReadTableName();
			String itemUdpateSqlRead = String.format("UPDATE %s SET IsEvaluation=%d,Good=%d WHERE JokeId=%d",
					tableName, modelItem.isEvaluation, modelItem.goodNum, modelItem.jokeId);
			ProjectApplication.Project_SQLLiteProvider.executeUpdate(itemUdpateSqlRead);
			String itemUdpateSqlUnRead = String.format("UPDATE %s SET IsEvaluation=%d,Good=%d WHERE JokeId=%d",
					unreadTableName, modelItem.isEvaluation, modelItem.goodNum, modelItem.jokeId);
			ProjectApplication.Project_SQLLiteProvider.executeUpdate(itemUdpateSqlUnRead);
		}
	}
	//踩
	public void raiseBad(JokeListModelItem modelItem) {
		if (modelItem.isEvaluation <= 0)
		{
			modelItem.isEvaluation = 1;
			modelItem.badNum++;
			
			String tableName = this.getReadTableName();
			String unreadTableName = this.getUnReadTableName();
			String itemUdpateSqlRead = String.format("UPDATE %s SET IsEvaluation=%d,Bad=%d WHERE JokeId=%d",
					tableName, modelItem.isEvaluation, modelItem.badNum, modelItem.jokeId);
			ProjectApplication.Project_SQLLiteProvider.executeUpdate(itemUdpateSqlRead);
			String itemUdpateSqlUnRead = String.format("UPDATE %s SET IsEvaluation=%d,Bad=%d WHERE JokeId=%d",
					unreadTableName, modelItem.isEvaluation, modelItem.badNum, modelItem.jokeId);
			ProjectApplication.Project_SQLLiteProvider.executeUpdate(itemUdpateSqlUnRead);
		}
	}
	//评论
	public void raiseComment(JokeListModelItem modelItem) {
		if (modelItem.isComment <= 0)
		{
			modelItem.isComment = 1;
			modelItem.commentNum++;
			
			String tableName = this.getReadTableName();
			String unreadTableName = this.getUnReadTableName();
			String itemUdpateSqlRead = String.format("UPDATE %s SET IsComment=%d,Bad=%d WHERE JokeId=%d",
					tableName, modelItem.isComment, modelItem.commentNum, modelItem.jokeId);
			ProjectApplication.Project_SQLLiteProvider.executeUpdate(itemUdpateSqlRead);
			String itemUdpateSqlUnRead = String.format("UPDATE %s SET IsComment=%d,Bad=%d WHERE JokeId=%d",
					unreadTableName, modelItem.isComment, modelItem.commentNum, modelItem.jokeId);
			ProjectApplication.Project_SQLLiteProvider.executeUpdate(itemUdpateSqlUnRead);
		}
	}
	
	public static class JokeListModelItem extends ModelItem {
		public int sqlId;
		public long jokeId;
		public int imgType;
		public String title;
		public String content;
		public String thumbImageUrl;
		public String bigImageUrl;
		public int imgWidth;
		public int imgHeight;
		public int badNum;
		public int goodNum;
		public int commentNum;
		public int isEvaluation;
		public int isComment;
		public long updateTime;//移入已读表的时间
		public long createTime;
		public int pageNo;
		public int newFlag;
		public int newJokeCount;
		public boolean isFirst;//控制新笑话表示用
		public boolean isLast;//控制新笑话表示用
		public boolean isRead;

		public boolean parseJson(JSONObject jsonItem) throws JSONException {
			if (jsonItem != null)
			{
				this.jokeId = jsonItem.optLong("id");
				this.title = jsonItem.optString("title");
				this.content = null;
				this.imgType = JokeListModel.JOKE_IMAGE_JPG;
				this.thumbImageUrl = null;
				this.bigImageUrl = null;
				this.imgWidth = 0;
				this.imgHeight = 0;
				
				JSONArray contentItems = jsonItem.optJSONArray("content");
				int itemCount = contentItems.length();
				for (int i = 0; i < itemCount; i++)
				{
					JSONObject contentItem = contentItems.optJSONObject(i);
					int type = contentItem.optInt("t");
					if (type == 1) this.content = contentItem.optString("c");
					else if (type == 2||type == 3) 
					{
						this.imgType = (type == 2? JokeListModel.JOKE_IMAGE_JPG:JokeListModel.JOKE_IMAGE_GIF);
						JSONObject imageItem = contentItem.optJSONObject("c");
						if (imageItem != null)
						{
							this.thumbImageUrl = imageItem.optString("thumb_url");
							this.bigImageUrl = imageItem.optString("big_url");
							this.imgWidth = imageItem.optInt("big_width");
							this.imgHeight = imageItem.optInt("big_height");
						}
					}
				}
				if (this.title == null) this.title = "";
				if (this.content == null) this.content = "";
				if (this.thumbImageUrl == null) this.thumbImageUrl = "";
				if (this.bigImageUrl == null) this.bigImageUrl = "";
				this.badNum = jsonItem.optInt("bad");
				this.goodNum = jsonItem.optInt("good");
				this.commentNum = jsonItem.optInt("cnum");
				
				this.isEvaluation = 0;
				this.isComment = 0;
				this.pageNo = 0;
				this.updateTime = 0L;
				this.createTime = 0L;
				return true;
			}
			return false;
		}

		public boolean parseSqlData(Cursor cursor) {
			if (cursor != null)
			{
				this.sqlId = cursor.getInt(0);
				this.jokeId = cursor.getLong(2);
				this.imgType = cursor.getInt(3);
				this.title = cursor.getString(4);
				this.content = cursor.getString(5);
				this.thumbImageUrl = cursor.getString(6);
				this.bigImageUrl = cursor.getString(7);
				this.imgWidth = cursor.getInt(8);
				this.imgHeight = cursor.getInt(9);
				this.badNum = cursor.getInt(10);
				this.goodNum = cursor.getInt(11);
				this.commentNum = cursor.getInt(12);
				this.isEvaluation = cursor.getInt(13);
				this.isComment = cursor.getInt(14);
				this.updateTime = cursor.getLong(15);
				this.createTime = cursor.getLong(16);
				this.pageNo = cursor.getInt(17);
				return true;
			}
			return false;
		}
	}
}
