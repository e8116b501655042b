/*
 * Keeps the comment list for one joke, paged from the server and cached in SQLite.
 * buildLVWRequestTask picks the page, and parseLVWRequestTask merges the reply into modelItemList.
 * loadSqlliteData fills the list from the cache. maxPageNo and getMorePageNo are shared by all
 * three and link them. After each fill, every item gets a pos value that CommentListItemViewHolder
 * uses to choose its background. Page numbers count down: a refresh always asks for page 0, and
 * load-more asks for getMorePageNo, which falls by one per call.
 */
package com.calriro.KLMaHua.jokecomment;

import android.database.Cursor;
import android.text.TextUtils;

import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.httplistviewwrapper.LVWListModel;
import com.fo.export.model.ModelItem;
import com.calriro.ProjectApplication;
import com.calriro.ProjectConst;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListModel extends LVWListModel {
    public int ret;
    public int total;
    /**
     * Stays -1 until a reply or a cache row has been read. While it is negative, the next parse
     * sets getMorePageNo and writes the cache.
     */
    public int maxPageNo = -1;
    /**
     * Page that the next load-more request asks for.
     */
    public int getMorePageNo;
    /**
     * Number of comments in the last reply that held a comments array. A reply with no comments
     * leaves it unchanged.
     */
    public int refreshTotal;
    public long jokeId;
    /**
     * Index at which a refresh inserts newer comments; -1 means the front of the list.
     */
    public int curIndex = -1;

    @Override
    public void buildLVWRequestTask(HttpDataTask httpDataTask) {
        // ret is cleared before each request, so a reply that fails to parse leaves it at 0.
        ret = 0;
        StringBuilder sb = new StringBuilder("http://s.jokesite.example/api/app2/comment/6_");
        // For joke 42 with getMorePageNo 3, a refresh builds "…6_42_0.klmh" and a load-more builds
        // "…6_42_3.klmh".
        sb.append(jokeId).append("_")
                .append(httpDataTask.requestType == 0 ? 0 : getMorePageNo).append(".klmh");
        httpDataTask.requestUrl = sb.toString();
        httpDataTask.httpMethod = 0;
    }

    @Override
    public void parseLVWRequestTask(HttpDataTask httpDataTask) {
        try {
            String content = new String(httpDataTask.data);
            // Strips a leading byte-order mark, which would make the JSON parse fail.
            if (content != null && content.startsWith("\ufeff")) {
                content = content.substring(1);
            }
            JSONObject json = new JSONObject(content);
            if (json != null) {
                JSONObject resultObj = json.optJSONObject("result");
                if (resultObj != null) {
                    ret = resultObj.optInt("ret");
                    total = resultObj.optInt("total");
                    int newMaxPageNo = resultObj.optInt("newmaxpage");
                    // First reply: with newmaxpage 5, getMorePageNo becomes 4.
                    if (maxPageNo < 0) {
                        getMorePageNo = newMaxPageNo - 1;
                    }
                    // Load-more: the reply's comments are appended, and the next page number drops
                    // by one (4 becomes 3).
                    if (httpDataTask.requestType == 1) {
                        getMorePageNo -= 1;
                        JSONArray dataArray = resultObj.optJSONArray("data");
                        if (dataArray != null) {
                            JSONObject dataObj = dataArray.optJSONObject(0);
                            if (dataObj != null) {
                                JSONArray commentArray = dataObj.optJSONArray("comments");
                                if (commentArray != null) {
                                    int len = commentArray.length();
                                    refreshTotal = len;
                                    for (int i = 0; i < len; ++i) {
                                        JSONObject item = commentArray.optJSONObject(i);
                                        CommentListModelItem cmodelItem = new CommentListModelItem();
                                        cmodelItem.parseJson(item);
                                        this.modelItemList.add(cmodelItem);
                                    }
                                }
                            }
                        }
                    } else {
                        // A stored maxPageNo of 0 makes a refresh replace the whole list instead
                        // of merging.
                        if (maxPageNo == 0) {
                            this.modelItemList.clear();
                            JSONArray dataArray = resultObj.optJSONArray("data");
                            if (dataArray != null) {
                                JSONObject dataObj = dataArray.optJSONObject(0);
                                if (dataObj != null) {
                                    JSONArray commentArray = dataObj.optJSONArray("comments");
                                    if (commentArray != null) {
                                        int len = commentArray.length();
                                        refreshTotal = len;
                                        for (int i = 0; i < len; ++i) {
                                            JSONObject item = commentArray.optJSONObject(i);
                                            CommentListModelItem cmodelItem = new CommentListModelItem();
                                            cmodelItem.parseJson(item);
                                            this.modelItemList.add(cmodelItem);
                                        }
                                    }
                                }
                            }
                        } else {
                            // Merges only when the server reports a higher max page. With equal
                            // numbers the refresh adds nothing. On a first load (-1) this branch
                            // inserts into the empty list.
                            if (maxPageNo < newMaxPageNo) {
                                JSONArray dataArray = resultObj.optJSONArray("data");
                                if (dataArray != null) {
                                    JSONObject dataObj = dataArray.optJSONObject(0);
                                    if (dataObj != null) {
                                        JSONArray commentArray = dataObj.optJSONArray("comments");
                                        if (commentArray != null) {
                                            int len = commentArray.length();
                                            refreshTotal = len;
                                            // Going from the last comment back to the first, and
                                            // inserting each at the same index, keeps server
                                            // order. For [a,b,c] at index 0 the list becomes a, b,
                                            // c, old items.
                                            for (int i = len - 1; i >= 0; --i) {
                                                JSONObject item = commentArray.optJSONObject(i);
                                                CommentListModelItem cmodelItem = new CommentListModelItem();
                                                cmodelItem.parseJson(item);
                                                if (curIndex >= 0) {
                                                    this.modelItemList.add(curIndex, cmodelItem);
                                                }
                                                else {
                                                    this.modelItemList.add(0, cmodelItem);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // A network reply is cached only on the first load and only if it held
                    // comments. The raw JSON is stored with newmaxpage.
                    if (maxPageNo < 0 && refreshTotal > 0) {
                        ProjectApplication.Project_SQLLiteProvider.executeUpdate(ProjectConst.kInsertCommentListTable(jokeId, content, newMaxPageNo));
                        // Keep the cache table bounded by dropping its oldest row
                        String sql = String.format("SELECT COUNT(ID) AS DateCount, MIN(ID) AS MinID FROM %s", "CommentListTable");
                        // COUNT and MIN return a single row, so the loop reads it once and breaks.
                        Cursor cursor = ProjectApplication.Project_SQLLiteProvider.executeQuery(sql);
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                int count = cursor.getInt(cursor.getColumnIndex("DateCount"));
                                // At most one row goes per insert: a count of 101 deletes the
                                // lowest ID and leaves 100.
                                if (count > 100) {
                                    int minId = cursor.getInt(cursor.getColumnIndex("MinID"));
                                    String sql2 = String.format("DELETE FROM %s WHERE ID=%d", "CommentListTable", minId);
                                    ProjectApplication.Project_SQLLiteProvider.executeUpdate(sql2);
                                }
                                break;
                            }
                            cursor.close();
                        }
                    }
                    // Updated only after the branches above, because they compare against the old
                    // value.
                    maxPageNo = newMaxPageNo;

                    // Recomputes pos for the whole list, since inserts and appends shift which
                    // rows are first and last. An empty list assigns nothing.
                    int len = modelItemList.size();
                    if (len == 1) {
                        CommentListModelItem cmodelItem = (CommentListModelItem)modelItemList.get(0);
                        cmodelItem.pos = 3;
                    }
                    else {
                        for (int i = 0; i < len; ++i) {
                            CommentListModelItem cmodelItem = (CommentListModelItem)modelItemList.get(i);
                            if (i == 0) {
                                cmodelItem.pos = 0;
                            }
                            else if (i == len - 1) {
                                cmodelItem.pos = 2;
                            }
                            else {
                                cmodelItem.pos = 1;
                            }
                        }
                    }
                }
            }
        }
        catch (JSONException e) {
            // A bad reply is printed and dropped. Fields already set before the failure keep their
            // new values.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean canLVWRequestNextPage() {
        // More pages exist only while items are loaded and getMorePageNo is at least 1. Starting
        // from 4, pages 4, 3, 2 and 1 are fetched, then it stops at 0.
        if (this.modelItemList.size() > 0) {
            if (getMorePageNo >= 1) {
                return true;
            }
        }
        return false;
    }

    public void loadSqlliteData() {
        // Reads the row saved by a first load for this joke. Afterwards maxPageNo is no longer
        // negative, so a later refresh neither resets getMorePageNo nor writes another cache row.
        String sql = String.format("SELECT * FROM %s WHERE JokeId=%d", "CommentListTable", jokeId);
        Cursor cursor = ProjectApplication.Project_SQLLiteProvider.executeQuery(sql);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Takes the stored max page even if the JSON below fails to parse.
                maxPageNo = cursor.getInt(cursor.getColumnIndex("MaxPage"));
                try {
                    String content = cursor.getString(cursor.getColumnIndex("Json"));
                    if (content != null && (content.startsWith("\ufeff"))) {
                        content = content.substring(1);
                    }
                    JSONObject json = new JSONObject(content);
                    if (json != null) {
                        JSONObject resultObj = json.optJSONObject("result");
                        if (resultObj != null) {
                            // Restores the load-more position as if the cached reply had just
                            // arrived: MaxPage 5 gives 4.
                            getMorePageNo = maxPageNo - 1;
                            {
                                this.modelItemList.clear();
                                JSONArray dataArray = resultObj.optJSONArray("data");
                                if (dataArray != null) {
                                    JSONObject dataObj = dataArray.optJSONObject(0);
                                    if (dataObj != null) {
                                        JSONArray commentArray = dataObj.optJSONArray("comments");
                                        if (commentArray != null) {
                                            int len = commentArray.length();
                                            refreshTotal = len;
                                            for (int i = 0; i < len; ++i) {
                                                JSONObject item = commentArray.optJSONObject(i);
                                                CommentListModelItem cmodelItem = new CommentListModelItem();
                                                cmodelItem.parseJson(item);
                                                this.modelItemList.add(cmodelItem);
                                            }
                                        }
                                    }
                                }
                            }

                            int len = modelItemList.size();
                            if (len == 1) {
                                CommentListModelItem cmodelItem = (CommentListModelItem)modelItemList.get(0);
                                cmodelItem.pos = 3;
                            }
                            else {
                                for (int i = 0; i < len; ++i) {
                                    CommentListModelItem cmodelItem = (CommentListModelItem)modelItemList.get(i);
                                    if (i == 0) {
                                        cmodelItem.pos = 0;
                                    }
                                    else if (i == len - 1) {
                                        cmodelItem.pos = 2;
                                    }
                                    else {
                                        cmodelItem.pos = 1;
                                    }
                                }
                            }
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only the first matching row is used.
                break;
            }
            cursor.close();
        }
    }

    public static class CommentListModelItem extends ModelItem {
        public int storey;
        public String name;
        public String content;
        public int pos;

        /**
         * Missing keys become 0 or an empty string rather than errors. Returns false only for a
         * null object, which adds an item with default fields.
         */
        public boolean parseJson(JSONObject json) throws JSONException {
            if (json != null) {
                storey = json.optInt("storey");
                name = json.optString("name");
                content = json.optString("content");
                return true;
            }
            return false;
        }
    }
}
