/*
 * Keeps the per-month list of downloadable archives, fetched from a server, stored in a SQLite
 * table and shown through the list-view wrapper, and drives each entry's resumable download and
 * unzip. A fetch for the month in requestDate inserts every returned entry as a row, then reloads
 * that month from the table into modelItemList and into monthDownloadMap, which caches one list
 * per month. Each DownloadListModelItem registers itself as observer of its own HTTP task. It
 * writes state and length changes back to its row and broadcasts every state change as an Intent.
 * Unzipping runs on a worker thread and reports back through a Handler.
 */
package com.calriro.KLMaHua.download;

import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.httplistviewwrapper.LVWListModel;
import com.fo.export.model.ModelItem;
import com.fo.export.notification.foNotificationCenter;
import com.fo.export.util.StringUtils;
import com.fo.export.util.Utility;
import com.calriro.ProjectApplication;
import com.calriro.ProjectConst;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadListModel extends LVWListModel 
{
	
	/**
	 * Cache of loaded rows keyed by the month string. Reusing these objects keeps items that are
	 * observing a running download the same instances across reloads.
	 */
	public HashMap<String,ArrayList<ModelItem>> monthDownloadMap=new HashMap<String,ArrayList<ModelItem>>();
	public String requestDate;
	private static DownloadListModel instance = null;
	/**
	 * Lazily creates the single shared model; synchronized so concurrent first calls cannot build
	 * two instances.
	 */
	public synchronized static DownloadListModel getInstance()
	{
		if(instance == null) 
		{
			instance = new DownloadListModel();
		}
		return instance;
	}
	
	protected DownloadListModel()
	{
		// Fills the finished-download totals once, when the singleton is built.
		getJokeCount();
	}
	
	public static final int DownloadTaskStateInit=0; 
	public static final int DownloadTaskStateWaiting =1;
	public static final int DownloadTaskStateRunning =2;
	public static final int DownloadTaskStatePause =3;
	public static final int DownloadTaskStateFinished =4;
	public static final int DownloadTaskStateViewed =5;
	public static final int DownloadTaskStateError =6;
	public static final int DownloadTaskStateUnzip =7;
	public static final int DownloadTaskStateErrorNoSdCard =8;
	
	public static final String RESUMING_DOWNLOAD_NOTIFICATION = "RESUMING_DOWN";
	public final static String RESUMING_DOWNLOAD_ID = "ID";
	public final static String RESUMING_DOWNLOAD_STATE = "STATE";
	
	@Override
	public void buildLVWRequestTask(HttpDataTask task) 
	{
		// Reset here and again in parseLVWRequestTask, so a failed or empty response never reports
		// the previous fetch's counts.
		ret=0;
		refreshTotal=0;
		task.requestUrl = "http://s.download.example/api/app2/" + requestDate + ".klmh";
		task.httpMethod = 0;
		// The month travels with the task so parsing reloads the month that was requested, even if
		// requestDate changes while the request is in flight.
		task.userInfo=requestDate;
	}

	/**
	 * Server result code; set to -1 when parsing throws.
	 */
	public int ret;
	public int refreshTotal;
	@Override
	public void parseLVWRequestTask(HttpDataTask task) 
	{
		ret=0;
		refreshTotal=0;
		try 
		{
			String str = new String(task.data);
			// Drops a leading byte-order mark, which would otherwise make the JSON parse fail.
			if(str != null && str.startsWith("\ufeff")) 
			{
				str = str.substring(1);
			}
			JSONObject jsonObject = new JSONObject(str);
			if(jsonObject != null) 
			{
				JSONObject resultObject = jsonObject.optJSONObject("result");
				if(resultObject != null)
				{
					ret = resultObject.optInt("ret");
					if(ret != -1)
					{
						JSONArray dataArray = resultObject.optJSONArray("data");
						if(dataArray != null)
						{
							int count = dataArray.length();
							if(count > 0)
							{
								long milliSecond = System.currentTimeMillis();
								ArrayList<String> updates = new ArrayList<String>();
								ArrayList<ModelItem> downoadtasklist = new ArrayList<ModelItem>();
								// Counts the entries received. It stays 0 when the data array is
								// missing or empty, and then the table and list are left
								// untouched.
								refreshTotal=count;
								for (int i = 0; i < count; i++) 
								{
									JSONObject itemObject = dataArray.optJSONObject(i);
									DownloadListModelItem downloadListModelItem = new DownloadListModelItem();
									downloadListModelItem.parseJson(itemObject);
									//add sqllite for save the task
									downoadtasklist.add(downloadListModelItem);
									// The last two values are a per-row sort key of 1000 times the
									// current millis plus count minus i, so earlier entries get
									// larger keys; with count 3 the offsets are +3, +2, +1.
									updates.add(ProjectConst.kInsertDownloadTable(downloadListModelItem.title, downloadListModelItem.date, downloadListModelItem.folderName, downloadListModelItem.fileName, downloadListModelItem.size, downloadListModelItem.total, downloadListModelItem.url,	downloadListModelItem.offset, downloadListModelItem.length, downloadListModelItem.state,1000*milliSecond+count-i,1000*milliSecond+count-i));
								}
								
								// All inserts go to the table before the reload, so the following
								// query sees the new rows.
								ProjectApplication.Project_SQLLiteProvider.executeUpdates(updates);
								
								String requestDate=(String)task.userInfo;
								modelItemList.clear();
								//may refresh modelItemList
								loadSqlLiteRecord(requestDate);
							}
						}
					}
				}
			}
		} 
		catch (JSONException e) 
		{
			ret = -1;
			e.printStackTrace();
		} 
		catch (Exception e)
		{
			ret = -1;
			e.printStackTrace();
		}
		
	}

	@Override
	public boolean canLVWRequestNextPage() {
		return false;
	}
	

	
	/**
	 * Serves requestDate from the cache when present; otherwise queries the table, which also
	 * fills the cache.
	 */
	public void loadRecord(){
		modelItemList.clear();
		if (this.monthDownloadMap.containsKey(requestDate)==true){
			modelItemList.addAll(monthDownloadMap.get(requestDate));
		}
		else{
			loadSqlLiteRecord(requestDate);
		}
	}
	
	/**
	 * Rebuilds one month from the table. A cached item with the same downloadId replaces the
	 * freshly read row, so live items keep their download state and observer registration.
	 */
	private void loadSqlLiteRecord(String asDate)
	{
		ArrayList<ModelItem> dbList=null;
		if (this.monthDownloadMap.containsKey(asDate)){
			dbList = this.monthDownloadMap.get(asDate);
		}
		// Matches every Date that starts with the month string followed by a dash.
		String byDateCondition = asDate+"-%";
		// Sorting by LENGTH(Date) first puts longer date strings before shorter ones, so the text
		// comparison of Date DESC only orders strings of equal length.
		String sql = String.format("SELECT * FROM %s WHERE Date LIKE '%s' ORDER BY LENGTH(Date) DESC, Date DESC, FolderName ASC", "DownloadTaskTable", byDateCondition);
		Cursor cursor = ProjectApplication.Project_SQLLiteProvider.executeQuery(sql);
		// With a null cursor neither the cache nor modelItemList is changed.
		if( cursor != null)
		{
			ArrayList<ModelItem> groupList = new ArrayList<ModelItem>();
			while( cursor.moveToNext() )
			{
				DownloadListModelItem remoteItem = new DownloadListModelItem();
				remoteItem.parseSqlData(cursor);
				
				if (dbList!=null){
				for(ModelItem item : dbList)
				{
					DownloadListModelItem itemInLocal = (DownloadListModelItem)item;
					if (itemInLocal.downloadId == remoteItem.downloadId)
					{
						groupList.add(item);
						remoteItem = null;
						break;
					}
				}
				}
				if(remoteItem != null)
				{
					groupList.add(remoteItem);
				}
			}
			cursor.close();
			
			monthDownloadMap.put(asDate, groupList);
			
			modelItemList.clear();
			modelItemList.addAll(groupList);
			orderDownloadList();
		}
	}
	
	/**
	 * Marks each item's place inside its run of equal dates. A lone item keeps pos 3. For three
	 * equal dates A, A, A the loop gives 3, then 0 and 2, then 0, 1 and 2, so first=0, middle=1,
	 * last=2.
	 */
	private void orderDownloadList()
	{
		DownloadListModelItem lastItem = null;
		for(ModelItem item : modelItemList)
		{
			DownloadListModelItem objItem = (DownloadListModelItem)item;
			if(lastItem != null)
			{
				if(objItem.date.equals(lastItem.date))
				{
					if(lastItem.pos == 3)
					{
						lastItem.pos = 0;
					}
					else if(lastItem.pos == 2)
					{
						lastItem.pos = 1;
					}
					objItem.pos = 2;
				} 
				else 
				{
					objItem.pos = 3;
				}
			}
			else
			{
				objItem.pos = 3;
			}
			lastItem = objItem;
		}
	}
	
	/**
	 * Deletes the row, cancels the transfer and deletes the unpacked folder, then renumbers pos
	 * for the remaining items. Listeners are told the removed id through the "delete_download"
	 * notification.
	 */
	public void removeDownload(DownloadListModelItem item)
	{
		if(item != null)
		{
			ProjectApplication.Project_SQLLiteProvider.executeUpdate(ProjectConst.kDeleteDownloadTable(item.downloadId));
			item.removeDownload();
			this.modelItemList.remove(item);
			this.orderDownloadList();
			foNotificationCenter.getInstance().postNotification("delete_download", item.downloadId);
		}
	}
	
	public int dateCount;
	public int jokeSize;
	public int jokeCount;
	public void getJokeCount()
	{
		// Totals cover only rows in the Finished or Viewed state. These are the number of distinct
		// dates, the sum of Size and the sum of Total.
		String sql = String.format("SELECT COUNT(DISTINCT Date) AS DateCount, SUM(Size) AS JokeSize, SUM(Total) AS JokeCount FROM %s WHERE State=%d OR State=%d", "DownloadTaskTable", DownloadTaskStateFinished, DownloadTaskStateViewed);
		Cursor cursor = ProjectApplication.Project_SQLLiteProvider.executeQuery(sql);
		if( cursor != null )
		{
			if( cursor.moveToNext() )
			{
				dateCount = cursor.getInt(cursor.getColumnIndex("DateCount"));
				jokeSize = cursor.getInt(cursor.getColumnIndex("JokeSize"));
				jokeCount = cursor.getInt(cursor.getColumnIndex("JokeCount"));
			}
			cursor.close();
		}
	}
	
	/**
	 * One downloadable archive. Its fields mirror a table row, and it receives progress callbacks
	 * for its own HTTP task.
	 */
	public static class DownloadListModelItem extends ModelItem implements DataObserver.DataRequestObserver, DataTask.DataRequestDataLengthObserver
	{
		public int downloadId;
		public String title;
		public String date;
		public String folderName;
		public String fileName;
		public int size;
		public int total;
		public String url;
		/**
		 * Bytes of the zip already on disk; length is the expected full size once the server
		 * reports it.
		 */
		public long offset;
		public long length;
		public int state;
		/**
		 * Position within a run of equal dates, set by orderDownloadList.
		 */
		public int pos;
		
		/**
		 * Builds a new, never-downloaded entry from a server record. The id is left unset because
		 * the row id only exists after insertion.
		 */
		public boolean parseJson(JSONObject jsonObject) throws JSONException 
		{
			if(jsonObject != null) 
			{
				title = jsonObject.optString("msg");
				date = jsonObject.optString("date");
				folderName = jsonObject.optString("foldername");
				fileName = jsonObject.optString("filename");
				size = jsonObject.optInt("size");
				total = jsonObject.optInt("total");
				url = jsonObject.optString("url");
				offset = 0;
				length = 0;
				state = DownloadTaskStateInit;
				return true;
			}
			return false;
		}
		
		public boolean parseSqlData(Cursor cursor)
		{
			if(cursor != null)
			{
				downloadId = cursor.getInt(cursor.getColumnIndex("ID"));
				title = cursor.getString(cursor.getColumnIndex("Title"));
				date = cursor.getString(cursor.getColumnIndex("Date"));
				folderName = cursor.getString(cursor.getColumnIndex("FolderName"));
				fileName = cursor.getString(cursor.getColumnIndex("FileName"));
				size = cursor.getInt(cursor.getColumnIndex("Size"));
				total = cursor.getInt(cursor.getColumnIndex("Total"));
				url = cursor.getString(cursor.getColumnIndex("URL"));
				offset = cursor.getLong(cursor.getColumnIndex("Offset"));
				length = cursor.getLong(cursor.getColumnIndex("Length"));
				state = cursor.getInt(cursor.getColumnIndex("State"));
				// A freshly read item has no request attached, so a stored Waiting or Running
				// state is shown as Pause and can be resumed.
				if(state == DownloadTaskStateWaiting || state == DownloadTaskStateRunning)
				{
					state = DownloadTaskStatePause;
				}
				
				
				File jokefile = new File(ProjectConst.kPathDownloadZipFile(StringUtils.md5(title)));
				if( jokefile.getParentFile().exists() == false )
				{
					jokefile.getParentFile().mkdirs();
				}
				if(jokefile != null ) 
				{
					// Progress is taken from the partial zip on disk, not from the stored Offset,
					// since recordOffset writes nothing during transfer.
					offset = jokefile.length();
				}
				
				// A finished entry counts as complete only while its unpacked folder exists.
				if (state==DownloadTaskStateFinished||state==DownloadTaskStateViewed){
					offset=length;
					boolean isExist = false;
					String  kPathJokeFolder = ProjectConst.kPathJokeFolder(StringUtils.md5(title));
					File file = new File(kPathJokeFolder);
					if (file.exists()){
						isExist=true;
					}
						
					if (isExist==false){//如果文件都不存在
						if (Utility.isSDcardExist()==true){
							state = DownloadTaskStateInit;
							offset = 0;
							this.recordStateAndOffset();
						}
						else{
							// Without an SD card the folder may simply be unreachable, so the row
							// is not reset and this state is not written back.
							state=DownloadTaskStateErrorNoSdCard;
						}
					}
					
				}
				return true;
			}
			return false;
		}
		
		/**
		 * Starts or resumes the transfer, asking the server for bytes from the current zip size
		 * onward.
		 */
		public void startDownload() 
		{
			if(TextUtils.isEmpty(url)) 
			{
				state = DownloadTaskStateError;
				recordState();
				sendBroadcast();
				return;
			}
			
			File jokeFolder = new File(ProjectConst.kPathJokeFolder(StringUtils.md5(title)));
			// After an error the unpacked folder is deleted so the next unzip starts from an empty
			// folder.
			if( state==DownloadTaskStateError )
			{
				offset = 0;
				Utility.recursionDeleteFile(jokeFolder);
			}
			jokeFolder.mkdirs();
			
			File jokefile = new File(ProjectConst.kPathDownloadZipFile(StringUtils.md5(title)));
			if(jokefile.getParentFile().exists() == false)
			{
				jokefile.getParentFile().mkdirs();
			}
			if(jokefile != null ) 
			{
				offset = jokefile.length();
				if( offset < 0 )
				{
					offset = 0;
				}
				// Cancels any task this item already owns so two transfers never write the same
				// zip.
				ProjectApplication.Project_HttpResumeProvider.cancelTaskByCanceler(this);
				state = DownloadTaskStateWaiting;
				recordStateAndOffset();
				HttpDataTask task = new HttpDataTask();
				task.canceler = this;
				task.requestUrl = url;
				task.httpMethod = 0;
				task.offset = offset;
				task.downloadFile = jokefile;
				task.requestDataLengthObserver=this;
				// Registers for start and failure callbacks on this task's index before the
				// request is queued.
				DataObserver.getInstance().addRequestObserver(this, task.index);
				ProjectApplication.Project_HttpResumeProvider.request(task);
			}
			
			sendBroadcast();
		}
		
		public void pauseDownload()
		{
			ProjectApplication.Project_HttpResumeProvider.cancelTaskByCanceler(this);
			state = DownloadTaskStatePause;
			recordState();
			sendBroadcast();
		}
		
		public void removeDownload()
		{
			ProjectApplication.Project_HttpResumeProvider.cancelTaskByCanceler(this);
			File jokeFolder = new File(ProjectConst.kPathJokeFolder(StringUtils.md5(title)));
			if( jokeFolder != null )
			{
				Utility.recursionDeleteFile(jokeFolder);
			}
			sendBroadcast();
		}
		
		/**
		 * Stops the transfer when the item is torn down.
		 */
		@Override
		public void onDestroy() 
		{
			ProjectApplication.Project_HttpResumeProvider.cancelTaskByCanceler(this);
		}

		@Override
		public void onRequestStart(DataTask task) 
		{
			state = DownloadTaskStateRunning;
			recordState();
			sendBroadcast();
		}

		@Override
		public void onRequestSuccess(DataTask task) 
		{
			
		}

		/**
		 * A failed request becomes Pause, so the user can resume from the bytes already on disk.
		 */
		@Override
		public void onRequestFailed(DataTask task) 
		{
			ProjectApplication.Project_HttpResumeProvider.cancelTaskByCanceler(this);
			state = DownloadTaskStatePause;
			recordState();
			sendBroadcast();
		}

		@Override
		public void onRequestAdded(DataTask task) 
		{
			
		}

		@Override
		public void onRequestCanceled(DataTask task) 
		{
			
		}
		
		
		
		/**
		 * Offset at the last progress broadcast, used to throttle broadcasts.
		 */
		private long lastOffset;
		/**
		 * Adds each chunk to offset. Reaching length switches to Unzip and starts extraction.
		 * Otherwise a broadcast goes out each time progress passes lastOffset by more than 120 KB
		 * (122880 bytes).
		 */
		@Override
		public void onReceiveDataLength(DataTask task, long dataLength) {
			// Chunks read before a missing length canceled the task still arrive here.
			if (state == DownloadTaskStateError) return;
			 if( dataLength> 0 )
			{
				offset += dataLength;
				
				if (offset>=length){
					state=DownloadTaskStateUnzip;
					sendBroadcast();
					unZipFile(ProjectConst.kPathDownloadZipFile(StringUtils.md5(title)),ProjectConst.kPathJokeFolder(StringUtils.md5(title)));
				}
				else{
				
					if (offset>lastOffset+120*1024){
						lastOffset=offset;
						recordOffset();
						sendBroadcast();
					}
				}
				
				
			} 	
			
		}

		/**
		 * The server reports only the remaining bytes of a ranged request, so the full size is
		 * that plus the current offset: with 100 bytes on disk and 900 remaining, length becomes
		 * 1000. A non-positive value cancels the task and marks it Error.
		 */
		@Override
		public void onReceiveContentLength(DataTask task,long contentLength) {
			length = contentLength;
			if( length <= 0 )
			{
				ProjectApplication.Project_HttpResumeProvider.cancelTaskByCanceler(this);
				state = DownloadTaskStateError;
				recordState();
				sendBroadcast();
				return;
			}
			length+=offset;
			recordLength();
			sendBroadcast();
			// Restarts the 120 KB throttle from the resume point.
			lastOffset=offset;
		}
		
		public void setViewedStatus()
		{
			state = DownloadTaskStateViewed;
			recordState();
		}

		/**
		 * Broadcasts this item's id and current state under RESUMING_DOWNLOAD_NOTIFICATION, so
		 * listeners can refresh it.
		 */
		final void sendBroadcast() 
		{
			Intent intent = new Intent();
			intent.setAction(RESUMING_DOWNLOAD_NOTIFICATION);
			intent.putExtra(RESUMING_DOWNLOAD_ID, downloadId);
			intent.putExtra(RESUMING_DOWNLOAD_STATE, state);
			ProjectApplication.getProjectApplication().getApplicationContext().sendBroadcast(intent);
		}
		
		public void recordState()
		{
			String sql = String.format("UPDATE %s SET State=%d WHERE ID=%d", "DownloadTaskTable", state, this.downloadId);
			ProjectApplication.Project_SQLLiteProvider.executeUpdate(sql);
		}
		
		public void recordOffset()
		{
			// the offset is not persisted while downloading
		}
		
		public void recordLength()
		{
			String sql = String.format("UPDATE %s SET Length=%d WHERE ID=%d", "DownloadTaskTable", length, this.downloadId);
			ProjectApplication.Project_SQLLiteProvider.executeUpdate(sql);
		}
		
		/**
		 * Writes state and offset as two separate updates.
		 */
		public void recordStateAndOffset()
		{
			String sql = String.format("UPDATE %s SET State=%d WHERE ID=%d", "DownloadTaskTable", state, this.downloadId);
			ProjectApplication.Project_SQLLiteProvider.executeUpdate(sql);
			sql = String.format("UPDATE %s SET Offset=%d WHERE ID=%d", "DownloadTaskTable", offset, this.downloadId);
			ProjectApplication.Project_SQLLiteProvider.executeUpdate(sql);
		}
		
		/**
		 * Created with the no-argument constructor, so it is bound to the looper of the thread
		 * that builds the item. State changes from the unzip worker are therefore applied on that
		 * thread.
		 */
		Handler unzipHandler=new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Message code 2 marks the download finished and deletes the zip, since only the
				// unpacked folder is kept.
				case 2:
					state = DownloadTaskStateFinished;
					recordState();
					File fileDir=new File(ProjectConst.kPathDownloadZipFile(StringUtils.md5(title)));
					Utility.recursionDeleteFile(fileDir);
					sendBroadcast();
					break;
				// Message code 3 marks an error with offset 0 and deletes the zip, so the next
				// start downloads it from the beginning.
				case 3:
					offset=0;
					state = DownloadTaskStateError;
					recordStateAndOffset();
					File fileerrorDir=new File(ProjectConst.kPathDownloadZipFile(StringUtils.md5(title)));
					Utility.recursionDeleteFile(fileerrorDir);
					sendBroadcast();
					break;
				default:
					break;
				}

			};
		};
		
		/**
		 * Extraction runs off the calling thread; ZipFileHelper reports its result through
		 * unzipHandler.
		 */
		private void unZipFile(final String filePathName,final String unzipPath){
			new Thread(){
				public void run() {
					ZipFileHelper zip=new ZipFileHelper();
					zip.setZipFileHandler(unzipHandler);
					zip.unzipFile(filePathName, unzipPath);
					}
				}.start();
		}
		
	}
}
