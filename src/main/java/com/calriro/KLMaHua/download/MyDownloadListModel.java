/*
 * Builds the download list from the DownloadTaskTable in SQLite; the HTTP hooks are empty and
 * paging is off. loadRecord runs two queries: first the rows in state 2, then the rows in states
 * 7, 1, 3, 4 and 5. For each row it reuses the matching item from DownloadListModel's
 * monthDownloadMap when one has the same downloadId. orderDownloadList then gives each item a pos
 * that groups neighbours with equal dates. removeDownload deletes a record from the table, the
 * model and the list, then posts a notification.
 */
package com.calriro.KLMaHua.download;

import android.database.Cursor;

import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.httplistviewwrapper.LVWListModel;
import com.fo.export.model.ModelItem;
import com.fo.export.notification.foNotificationCenter;
import com.calriro.ProjectApplication;
import com.calriro.ProjectConst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class MyDownloadListModel extends LVWListModel 
{
	public MyDownloadListModel()
	{
		this.loadRecord();
	}
	
	@Override
	public void destroy()
	{
		// Clears only the in-memory list; the table rows are left alone.
		this.modelItemList.clear();
	}
	
	//=========================================================================
	//  Http数据获取
	//=========================================================================
	@Override
	public void buildLVWRequestTask(HttpDataTask task) 
	{
	}
	
	@Override
	public void parseLVWRequestTask(HttpDataTask task) 
	{
	}
	
	@Override
	public boolean canLVWRequestNextPage() 
	{
		// Returning false keeps the wrapper from ever asking for another page.
		return false;
	}
	
	//=========================================================================
	// Sql数据获取
	//=========================================================================
	public void loadRecord()
	{
		// Clearing first means a repeated call does not duplicate rows.
		modelItemList.clear();
		
		String sql = null;
		Cursor cursor = null;
		
		// 载入旧下载(旧下载在上面)
		sql = String.format
		(
			"SELECT * FROM %s WHERE State=%d ORDER BY " +
			"CAST(SUBSTR(Date,1,4) AS mediumint) DESC, " +
			"CAST(SUBSTR(Date,6,2) AS mediumint) DESC, " +
			"LENGTH(Date) DESC, " +
			"Date DESC, " +
			"FolderName ASC",
			"DownloadTaskTable", 2
		);
		// Rows are sorted by year (characters 1 to 4) and month (characters 6 and 7) as numbers,
		// descending. Within the same month, longer Date strings come first, then Date text
		// descending, then FolderName ascending.
		cursor = ProjectApplication.Project_SQLLiteProvider.executeQuery(sql);
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				DownloadListModel.DownloadListModelItem item = new DownloadListModel.DownloadListModelItem();
				item.parseSqlData(cursor);
				addRetainDownloadItem(item);
			}
			// A null cursor just skips its section, so that group of rows is left out.
			cursor.close();
		}
		
		// 载入新下载(新下载在下面)
		sql = String.format
		(
			"SELECT * FROM %s WHERE State=%d OR State=%d OR State=%d OR State=%d OR State=%d ORDER BY " +
			"State ASC, " +
			"CAST(SUBSTR(Date,1,4) AS mediumint) DESC, " +
			"CAST(SUBSTR(Date,6,2) AS mediumint) DESC, " +
			"LENGTH(Date) DESC, " +
			"Date DESC, " +
			"FolderName ASC",
			"DownloadTaskTable", 7, 1, 3, 4, 5
		);
		// This query sorts by State first, so these rows come in state groups 1, 3, 4, 5 and 7,
		// all after the state 2 rows.
		cursor = ProjectApplication.Project_SQLLiteProvider.executeQuery(sql);
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				DownloadListModel.DownloadListModelItem item = new DownloadListModel.DownloadListModelItem();
				item.parseSqlData(cursor);
				addRetainDownloadItem(item);
			}
			cursor.close();
		}
		
		// pos is computed only after both queries, once the final row order is known.
		this.orderDownloadList();
	}
	
	
	/**
	 * Scans every list in monthDownloadMap for an item with the same downloadId. If one is found,
	 * that existing object is appended and the freshly parsed item is dropped; otherwise the
	 * parsed item is appended.
	 */
	private void addRetainDownloadItem(DownloadListModel.DownloadListModelItem item)
	{
		HashMap<String, ArrayList<ModelItem>> downloadMap = 
		DownloadListModel.getInstance().monthDownloadMap;
		Set<String> keys = downloadMap.keySet();
		
		if (keys != null)
		{
			// Looping over a copy of the key set keeps later changes to the map's keys from
			// breaking the loop.
			Set<String> tempKeys = new CopyOnWriteArraySet<String>(keys);
			for (String key: tempKeys)
			{
				ArrayList<ModelItem> modelList = downloadMap.get(key);
				if (modelList != null)
				{
					for (ModelItem modelItem: modelList)
					{
						DownloadListModel.DownloadListModelItem downloadItem = (DownloadListModel.DownloadListModelItem)modelItem;
						if (downloadItem.downloadId == item.downloadId)
						{
							modelItemList.add((ModelItem)downloadItem);
							// Setting item to null marks it as found; this stops the outer loop
							// and skips the fallback append below.
							item = null;
							break;
						}
					}
					
					if (item == null)
					{
						break;
					} 
				}
			}
		}
		
		if (item != null)
		{
			modelItemList.add((ModelItem)item);
		}
	}
	
	public void removeDownload(DownloadListModel.DownloadListModelItem item)
	{
		if (item != null)
		{
			// The table row is deleted first, then the item's own removeDownload runs, then the
			// list is trimmed and pos is recomputed.
			ProjectApplication.Project_SQLLiteProvider.executeUpdate(ProjectConst.kDeleteDownloadTable(item.downloadId));
			item.removeDownload();
			this.modelItemList.remove(item);
			this.orderDownloadList();
			
			foNotificationCenter.getInstance().postNotification(
					"delete_download", Integer.valueOf(item.downloadId));
		}
	}
	
	/**
	 * Walks the list once and sets pos by runs of equal date among neighbours: 3 for a lone item,
	 * 0 top, 1 middle, 2 bottom. For dates A, A, A, B the result is 0, 1, 2, 3.
	 */
	private void orderDownloadList()
	{
		DownloadListModel.DownloadListModelItem lastItem = null;
		for (ModelItem modelItem: modelItemList)
		{
			DownloadListModel.DownloadListModelItem item = (DownloadListModel.DownloadListModelItem)modelItem;
			if (lastItem != null)
			{
				if (item.date.equals(lastItem.date))
				{
					if (lastItem.pos == 3)
					{
						lastItem.pos = 0; // position_top
					}
					else if (lastItem.pos == 2)
					{
						lastItem.pos = 1; // position_middle
					}
					
					item.pos = 2; // position_bottom
					
				}
				else
				{
					item.pos = 3; // position_group
				}
			}
			else
			{
				item.pos = 3; // position_group
			}
			
			lastItem = item;
		}
	}
	
}
