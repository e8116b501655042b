/*
 * Loads a saved joke list from one local JSON file into the list model, with no network paging.
 * loadCacheFile reads the file named by filePath and fileName, walks result.data, and turns each
 * entry into a joke item whose image paths point into filePath. The caller must set both fields
 * before calling loadCacheFile.
 */
package com.calriro.KLMaHua.joke.downloadjoke;

import com.fo.export.dataprovider.filedataprovider.FileDataProvider;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.httplistviewwrapper.LVWListModel;
import com.calriro.KLMaHua.joke.JokeListModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DownloadJokeListModel
 */
public class DownloadJokeListModel extends LVWListModel {

    /**
     * A null in either field becomes the text "null" in the path, since String.valueOf is used.
     */
    public String fileName;
    public String filePath;

    /**
     * Returning false stops the wrapper from asking for more pages; the two request hooks below
     * are left empty.
     */
    @Override
    public boolean canLVWRequestNextPage() {
        return false;
    }

    @Override
    public void buildLVWRequestTask(HttpDataTask task) {

    }

    @Override
    public void parseLVWRequestTask(HttpDataTask task) {

    }

    /**
     * Appends to modelItemList without clearing it, so calling this twice lists each joke twice.
     */
    public void loadCacheFile() {

        // build the cache file path.
        String filePathName = new StringBuilder(String.valueOf(filePath)).append("/").append(fileName).toString();

        byte[] bytes = FileDataProvider.loadFile(filePathName);

        if(bytes != null) {
            // Any failure while parsing is only printed, and items added before it stay in the
            // list.
            try {
                // get the bytes, and transmit it to string.
                String json = new String(bytes);
                // Drops a leading byte-order mark so the parser starts at the opening brace.
                if(json != null && json.startsWith("\ufeff"))
                    json = json.substring(1);

                // get the root json object.
                JSONObject rootObject = new JSONObject(json);
                if(rootObject != null)
                {
                    // get the result json object.
                    JSONObject resultObject = rootObject.optJSONObject("result");
                    if(resultObject != null)
                    {
                        // get the json array by data option.
                        JSONArray array = resultObject.optJSONArray("data");
                        if(array != null)
                        {
                            // get the array count.
                            int count = array.length();

                            for(int i = 0; i < count; i ++)
                            {
                                // get the json object by the index.
                                JSONObject object = array.optJSONObject(i);

                                // create a new item and parse it.
                                JokeListModel.JokeListModelItem item = new JokeListModel.JokeListModelItem();
                                item.parseJson(object);

                                // filePath is joined with no separator, e.g. "/sdcard/j" and
                                // "/a.jpg" give "/sdcard/j/a.jpg".
                                item.thumbImageUrl = new StringBuilder(String.valueOf(filePath)).append(item.thumbImageUrl).toString();
                                item.bigImageUrl = new StringBuilder(String.valueOf(filePath)).append(item.bigImageUrl).toString();

                                // add to the model item list.
                                modelItemList.add(item);
                            }
                        }
                    }
                }
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
