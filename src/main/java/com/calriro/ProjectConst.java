/*
 * Holds the app's shared constants and builds the SQL text for its SQLite tables: the download
 * task table, the joke tables named by the k...Table constants, and the comment cache table.
 * Create builders use "if not exists", so they can run on every start. Insert builders use INSERT
 * ... SELECT ... WHERE NOT EXISTS, so a row whose key column already matches is skipped instead of
 * duplicated. String values are quoted and escaped through the two private helpers, and numbers
 * are appended as they are. Path helpers place each title's folder and zip directly under
 * foConst.PATH_ROOT.
 */
package com.calriro;

import com.fo.export.foConst;

public class ProjectConst {

	public static final String BAIDU_AD_APPSID = "YOUR_BAIDU_AD_APPSID";

	public static final int SKIN_ID_DARK = 1;
	public static final int SKIN_ID_LIGHT = 0;

	//最小年份
	public static final int MIN_YEAR = 2011;
	
	//最小月份相对1年
	public static final int MIN_MONTH = 6;
	
	public static final String PATH_JOKE = foConst.PATH_ROOT + "/joke";
	public static final String PATH_DOWNLOAD = foConst.PATH_ROOT + "/download";
	public static final String PATH_CACHE = foConst.PATH_ROOT + "/cache";
	public static final String PATH_DB = foConst.PATH_ROOT + "/joke.db";

	public static final int MAX_CACHE_COMMENT_LIST_COUNT = 100;
	
	public static final int RequestType_Auto = 2;
	public static final int RequestType_Manual = 3;
	public static final int RequestType_RefreshGetMore = 4;
	
	
	public static final int LIST_POS_START = 0;
	public static final int LIST_POS_MID = 1;
	public static final int LIST_POS_END = 2;
	public static final int LIST_POS_SINGLE = 3;
	
	public static final String OBSERVER_KEY_DOWNLOADNEWVERSION = "download_newversion";
	public static final String OBSERVER_KEY_CHECKNEWVERSION = "check_newversion";
	public static final String OBSERVER_KEY_SENDCOMMENT = "send_comment";
	public static final String OBSERVER_KEY_MAXJOKEPAGE = "max_joke_page";
	public static final String OBSERVER_KEY_DELETEDOWNLOAD = "delete_download";
	
	
	public static final String kDownloadTaskTable = "DownloadTaskTable";
	
	public static final String kNewJokeMixUnReadTable = "NewJokeMixUnReadTable";
	public static final String kNewJokeTextUnReadTable = "NewJokeTextUnReadTable";
	public static final String kHotJokeMixUnReadTable = "HotJokeMixUnReadTable";
	public static final String kHotJokeTextUnReadTable = "HotJokeTextUnReadTable";

	public static final String kNewJokeMixReadTable = "NewJokeMixReadTable";
	public static final String kNewJokeTextReadTable = "NewJokeTextReadTable";
	public static final String kHotJokeMixReadTable = "HotJokeMixReadTable";
	public static final String kHotJokeTextReadTable = "HotJokeTextReadTable";

	public static final String kNewJokeMixRangeTable = "NewJokeMixRangeTable";
	public static final String kNewJokeTextRangeTable = "NewJokeTextRangeTable";
	public static final String kHotJokeMixRangeTable = "HotJokeMixRangeTable";
	public static final String kHotJokeTextRangeTable = "HotJokeTextRangeTable";
	
	public static final String kJokeReadTable = "JokeReadTable";
	public static final String kCommentListTable = "CommentListTable";
	
	public static final String UMENG_KEY = "YOUR_UMENG_KEY";
	
	public static final String kUMengEvent_contact_submit = "contact_submit";
	public static final String kUMengEvent_refresh_path = "refresh_path";
	public static final String kUMengEvent_joke_type = "joke_type";
	public static final String kUMengEvent_ListAD_godownv_path = "ListAD_godownv_path";
	public static final String kUMengEvent_ListAD_pic_path = "ListAD_pic_path";
	public static final String kUMengEvent_new_vote = "new_vote";//最新投票
	public static final String kUMengEvent_new_comment_add = "new_comment_add";//最新评论人数
	public static final String kUMengEvent_new_comment_open = "new_comment_open";//最新评论
	public static final String kUMengEvent_new_comment_close = "new_comment_close";//最新评论
	public static final String kUMengEvent_new_pic = "new_pic";//最新图
	public static final String kUMengEvent_new_bigpic = "new_bigpic";//最新大图
	public static final String kUMengEvent_new_bigpic_back = "new_bigpic_back";//最新大图
	public static final String kUMengEvent_new_bigpic_save = "new_bigpic_save";//最新大图
	public static final String kUMengEvent_hot_vote = "hot_vote";//最热投票
	public static final String kUMengEvent_hot_comment_add = "hot_comment_add";//最热评论人数
	public static final String kUMengEvent_hot_comment_open = "hot_comment_open";//最热评论
	public static final String kUMengEvent_hot_comment_close = "hot_comment_close";//最热评论
	public static final String kUMengEvent_hot_pic = "hot_pic";//最热图
	public static final String kUMengEvent_hot_bigpic = "hot_bigpic";//最热大图
	public static final String kUMengEvent_hot_bigpic_back = "hot_bigpic_back";//最热大图
	public static final String kUMengEvent_hot_bigpic_save = "hot_bigpic_save";//最热大图
	public static final String kUMengEvent_offline_vote = "offline_vote";//离线投票
	public static final String kUMengEvent_offline_comment_add = "offline_comment_add";//离线评论人数
	public static final String kUMengEvent_offline_comment_open = "offline_comment_open";//离线评论
	public static final String kUMengEvent_offline_comment_close = "offline_comment_close";//离线评论
	public static final String kUMengEvent_offline_pic = "offline_pic";//离线图
	public static final String kUMengEvent_offline_bigpic = "offline_bigpic";//离线大图
	public static final String kUMengEvent_offline_bigpic_back = "offline_bigpic_back";//离线大图
	public static final String kUMengEvent_offline_bigpic_save = "offline_bigpic_save";//离线大图
	public static final String kUMengEvent_menu_click = "menu_click";//侧边栏
	public static final String kUMengEvent_menu_new = "menu_new";//侧边栏最新
	public static final String kUMengEvent_menu_hot = "menu_hot";//侧边栏最热
	public static final String kUMengEvent_menu_offline = "menu_offline";//侧边栏离线
	public static final String kUMengEvent_menu_slide = "menu_slide";//侧边栏滑动
	public static final String kUMengEvent_menu_update = "menu_update";//侧边栏更新
	public static final String kUMengEvent_menu_cache = "menu_cache";//侧边栏缓存
	public static final String kUMengEvent_offline_down_see = "offline_down_see";//离线下载查看
	public static final String kUMengEvent_offline_down_start = "offline_down_start";//离线下载开始
	public static final String kUMengEvent_offline_down_history = "offline_down_history";//离线下载历史
	public static final String kUMengEvent_offline_down_pause = "offline_down_pause";//离线下载暂停
	public static final String kUMengEvent_offline_down_restart = "offline_down_restart";//离线下载重新
	public static final String kUMengEvent_offline_down_del = "offline_down_del";//离线下载删除
	public static final String kUMengEvent_menu_contact = "menu_contact";//侧边栏联系
	
	// escapes a value for use inside a double-quoted SQL literal
	private static String escapeDoubleQuoted(String value) {
		return value == null ? null : value.replace("\"", "\"\"");
	}
	
	// escapes a value for use inside a single-quoted SQL literal
	private static String escapeSingleQuoted(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Returns PATH_ROOT/<titleMd5>, the same string kPathJokeFolder returns, so the download files
	 * and the joke folder for one title share a directory.
	 */
	public static final String kPathDownloadFile(String titleMd5) {
		return String.format("%s/%s", foConst.PATH_ROOT, titleMd5);
	}
	
	public static final String kPathJokeFolder(String titleMd5) {
		return String.format("%s/%s", foConst.PATH_ROOT, titleMd5);
	}
	
	/**
	 * Puts the zip inside that folder and names it after the folder: titleMd5 abc gives
	 * PATH_ROOT/abc/abc.zip.
	 */
	public static final String kPathDownloadZipFile(String titleMd5) {
		return String.format("%s/%s/%s.zip", foConst.PATH_ROOT, titleMd5, titleMd5);
	}
	
	/**
	 * SQLite gives mediumint, smallint and bigint integer affinity, and INTEGER PRIMARY KEY
	 * AUTOINCREMENT makes ID the rowid and never reuses the ID of a deleted row.
	 */
	public static final String kCreateDownloadTable() {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE if not exists ");
		sb.append(kDownloadTaskTable);
		sb.append("(");
		sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("Title text,");
		sb.append("Date text,");
		sb.append("FolderName text,");
		sb.append("FileName text,");
		sb.append("Size mediumint,");
		sb.append("Total mediumint,");
		sb.append("URL text,");
		sb.append("Offset bigint,");
		sb.append("Length bigint,");
		sb.append("State smallint,");
		sb.append("UpdateTime bigint,");
		sb.append("CreateTime bigint)");
		return sb.toString();
	}
	
	public static final String kInsertDownloadTable(String Title, String Date, String FolderName, String FileName, int Size, int Total, String URL, long Offset, long Length, int State, long UpdateTime, long CreateTime) {
		StringBuffer sb = new StringBuffer();//INSERT INTO table_name ( filed1, filed2,...filedN)VALUES(value1,value2,...valueN )
		sb.append("INSERT INTO ");
		sb.append(kDownloadTaskTable);
		sb.append("(Title,Date,FolderName,FileName,Size,Total,URL,Offset,Length,State,UpdateTime,CreateTime) ");
		
		// SELECT with no FROM yields one row of literal values. The WHERE NOT EXISTS below drops
		// that row when a task with the same Title is already stored, so calling this twice for
		// one title inserts once.
		sb.append("SELECT ");
		sb.append("\"").append(escapeDoubleQuoted(Title)).append("\",");
		sb.append("\"").append(escapeDoubleQuoted(Date)).append("\",");
		sb.append("\"").append(escapeDoubleQuoted(FolderName)).append("\",");
		sb.append("\"").append(escapeDoubleQuoted(FileName)).append("\",");
		// Numeric arguments go in unquoted and need no escaping; Offset, Length and the two times
		// are longs and are written in full.
		sb.append(Size).append(",");
		sb.append(Total).append(",");
		sb.append("\"").append(escapeDoubleQuoted(URL)).append("\",");
		sb.append(Offset).append(",");
		sb.append(Length).append(",");
		sb.append(State).append(",");
		sb.append(UpdateTime).append(",");
		sb.append(CreateTime);
		
		sb.append(" WHERE NOT EXISTS(SELECT Title FROM ");
		sb.append(kDownloadTaskTable);
		// The duplicate check compares Title with the same escaping as the inserted value, so a
		// title containing quotes still matches its stored row.
		sb.append(" WHERE Title=").append("\"").append(escapeDoubleQuoted(Title)).append("\")");
		return sb.toString();
	}
	
	/**
	 * Removes the task by its autoincrement ID, not by Title.
	 */
	public static final String kDeleteDownloadTable(int id) {
		return "DELETE FROM "+kDownloadTaskTable+" WHERE ID="+id;
	}
	
	/**
	 * One schema serves every joke table name passed in; CopyId holds the ID of the source row
	 * when rows arrive through kCopyJokeTable.
	 */
	public static final String kCreateJokeTable(String tableName) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE if not exists ");
		sb.append(tableName);
		sb.append("(");
		sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("CopyId INTEGER,");
		sb.append("JokeId bigint,");
		sb.append("ImgType smallint,");
		sb.append("Title text,");
		sb.append("Content text,");
		sb.append("ThumbUrl text,");
		sb.append("BigUrl text,");
		sb.append("ImgWidth mediumint,");
		sb.append("ImgHeight mediumint,");
		sb.append("Bad mediumint,");
		sb.append("Good mediumint,");
		sb.append("Comment mediumint,");
		sb.append("IsEvaluation smallint,");
		sb.append("IsComment smallint,");
		sb.append("UpdateTime bigint,");
		sb.append("CreateTime bigint,");
		sb.append("PageNo mediumint)");
		return sb.toString();
	}
	
	/**
	 * Inserts one joke row into tableName unless a row with the same JokeId is already there. The
	 * literal values below must follow the seventeen-column list in the same order, because INSERT
	 * ... SELECT maps values to columns by position.
	 */
	public static final String kInsertJokeTable(String tableName, 
				int CopyId,
				long JokeId,
				int ImgType,
				String Title,
				String Content,
				String ThumbUrl,
				String BigUrl,
				int ImgWidth,
				int ImgHeight,
				int Bad,
				int Good,
				int Comment,
				int IsEvaluation,
				int IsComment,
				long UpdateTime,
				long CreateTime,
				int PageNo) {
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ");
		sb.append(tableName);
		sb.append("(CopyId,JokeId,ImgType,Title,Content,ThumbUrl,BigUrl,ImgWidth,ImgHeight,Bad,Good,Comment,IsEvaluation,IsComment,UpdateTime,CreateTime,PageNo)");
		
		sb.append("SELECT ");
		sb.append(CopyId).append(",");
		sb.append(JokeId).append(",");
		sb.append(ImgType).append(",");
		sb.append("\"").append(escapeDoubleQuoted(Title)).append("\",");
		sb.append("\"").append(escapeDoubleQuoted(Content)).append("\",");
		sb.append("\"").append(escapeDoubleQuoted(ThumbUrl)).append("\",");
		sb.append("\"").append(escapeDoubleQuoted(BigUrl)).append("\",");
		sb.append(ImgWidth).append(",");
		sb.append(ImgHeight).append(",");
		sb.append(Bad).append(",");
		sb.append(Good).append(",");
		sb.append(Comment).append(",");
		sb.append(IsEvaluation).append(",");
		sb.append(IsComment).append(",");
		sb.append(UpdateTime).append(",");
		sb.append(CreateTime).append(",");
		sb.append(PageNo);
		// The duplicate key here is JokeId, a long written unquoted, so the check is numeric:
		// inserting JokeId 42 a second time into the same table adds nothing.
		sb.append(" WHERE NOT EXISTS (SELECT JokeId FROM ").append(tableName).append(" WHERE JokeId=");
		sb.append(JokeId);
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * Copies every row of srcTableName with CreateTime at or above minCreateTime into dstTableName
	 * in one statement; for example, minCreateTime 1000 copies rows created at 1000 and later. The
	 * source ID goes into CopyId, and UpdateTime is replaced by the given value for all copied
	 * rows. There is no NOT EXISTS check, so running it again copies the matching rows again.
	 */
	public static final String kCopyJokeTable(String srcTableName, String dstTableName, long UpdateTime, long minCreateTime) {
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ");
		sb.append(dstTableName);
		sb.append("(JokeId,CopyId,ImgType,Title,Content,ThumbUrl,BigUrl,ImgWidth,ImgHeight,Bad,Good,Comment,IsEvaluation,IsComment,PageNo,CreateTime,UpdateTime)");
		// The select list matches the insert column list above one for one, with ID feeding CopyId
		// and the UpdateTime argument filling the last column.
		sb.append(" SELECT JokeId,ID,ImgType,Title,Content,ThumbUrl,BigUrl,ImgWidth,ImgHeight,Bad,Good,Comment,IsEvaluation,IsComment,PageNo,CreateTime,");
		sb.append(UpdateTime);
		sb.append(" FROM ");
		sb.append(srcTableName);
		sb.append(" WHERE CreateTime>=");
		sb.append(minCreateTime);
		return sb.toString();
	}
	
	/**
	 * Deletes by the table's own ID, so for a copied row pass its ID, not its CopyId.
	 */
	public static final String kDeleteJokeTable(String tableName, int id) {
		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM ");
		sb.append(tableName);
		sb.append(" WHERE ID=");
		sb.append(id);
		return sb.toString();
	}
	
	/**
	 * Each row stores one Start/End pair; the table has no uniqueness rule, so the same pair can
	 * be stored more than once.
	 */
	public static final String kCreateRangeTable(String tableName) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE if not exists ");
		sb.append(tableName);
		sb.append("(");
		sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("Start mediumint,");
		sb.append("End mediumint)");
		return sb.toString();
	}
	
	/**
	 * Json is stored as a single text column, so the whole cached comment list for a joke lives in
	 * one row beside its MaxPage.
	 */
	public static final String kCreateCommentListTable() {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE if not exists ");
		sb.append(kCommentListTable);
		sb.append("(");
		sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("JokeId bigint,");
		sb.append("MaxPage mediumint,");
		sb.append("Json text)");
		return sb.toString();
	}

	/**
	 * Stores comment JSON for a joke only if none is cached for that JokeId yet; a later call with
	 * newer JSON for the same joke leaves the old row unchanged.
	 */
	public static final String kInsertCommentListTable(long JokeId, String Json, int MaxPage) {
		StringBuffer sb = new StringBuffer();
		
		sb.append("INSERT INTO ");
		sb.append(kCommentListTable);
		sb.append("(JokeId,Json,MaxPage) ");
		sb.append("SELECT ");
		sb.append(JokeId).append(",");
		// Single quotes are used here because JSON strings are wrapped in double quotes; with
		// escapeSingleQuoted, a quote inside the JSON such as in it's is stored intact.
		sb.append("'").append(escapeSingleQuoted(Json)).append("',");
		sb.append(MaxPage);
		sb.append(" WHERE NOT EXISTS(SELECT JokeId FROM ").append(kCommentListTable).append(" WHERE JokeId=");
		sb.append(JokeId).append(")");
		return sb.toString();
	}
	
}
