/*
 * Pages through one user's jokes for pull-up loading. Each request sends user_id and, when
 * nextPage holds a page other than "0", that page, then clears nextPage. The reply is parsed,
 * nextPage is set from it and its jokes are appended to modelList. canPullUp allows another load
 * only while a page is pending, and pull-down is disabled.
 */
package com.calriro.KLMaHua.fragment.user.space;

import com.belrovio.util.CommTool;
import com.belrovio.util.DLog;
import com.belrovio.util.SharePreferenceUtils;
import com.calriro.KLMaHua.fragment.joke.JokeListModel;
import com.calriro.project.ProjectApplication;
import com.calriro.project.ProjectConst;
import com.pelviren.HoneyAntExt.HAPullHttpListView.HAPullListModel;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSpaceModel extends HAPullListModel {
    private String url = ProjectConst.PATH_JOKE_USER_SPACE;
    public int user_id;
    /**
     * Leaves user_id at 0.
     */
    public UserSpaceModel() {
    }

    public UserSpaceModel(int user_id) {
        this.user_id=user_id;
    }

    /**
     * Page number as a string. It is null while no page is known or a request is in flight, and
     * "0" once the last page has been reached.
     */
    public String nextPage;

    @Override
    public void onHttpTaskPrePluginExecute(HAHttpTask task, HAHttpTask.HAHttpTaskRequest request) {
        request.url = url;
        request.method = 0;
        DLog.i("the nextPage--> ", "the nextPage--> " + nextPage + " ");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", "" + user_id);
        // E.g. "3" adds page=3, while null or "0" sends no page and so asks for the first page.
        if (nextPage != null && !"0".equals(nextPage)) {
            params.put("page", "" + nextPage);
        }
        request.params = CommTool.generateGetXsign(url, params, ProjectApplication.getCurrentUser().getToken(),
                ProjectApplication.getCurrentUser().getToken_secret());
        // Cleared so canPullUp is false until a reply sets it again. A reply that fails to parse
        // leaves it null, which stops further pull-ups.
        nextPage = null;
    }

    @Override
    public void onHttpTaskPostPluginExecute(HAHttpTask task, HAHttpTask.HAHttpTaskResponse response) {
        String requestData;
        if (response.statusCode == 200) {
            // An empty body becomes "", which JSONObject rejects; the exception is caught in
            // analysisResponse.
            if (task.response.data == null)
                requestData = "";
            else
                requestData = new String(task.response.data);
        } else {
            requestData = SharePreferenceUtils.getSharePreferencesValue(task.request.url);
        }
        DLog.i(getClass().getName(), "requestData--" + requestData);
        analysisResponse(task, requestData);
    }

    private void analysisResponse(HAHttpTask task, String data) {
        JSONObject object;
        try {
            object = new JSONObject(data);
            DLog.i("listItem", data);
            if (object != null) {
                int code = object.optInt("code");
                if (code > 0) {
                    object = object.optJSONObject("data");
                    JokeListModel.UserSpace jimail = new JokeListModel.UserSpace();
                    jimail.parseJson(object, user_id);
                    nextPage = "" + jimail.nextPage;
                    // Appends to the existing list, unlike the fragment's first load, which
                    // replaces it.
                    modelList.addAll(jimail.jokeList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public boolean canPullDown() {

        return false;
    }

    @Override
    public boolean canPullUp() {
        return nextPage != null && !nextPage.equals("0");
    }

    @Override
    public void didPullDown() {
        // 0 marks a pull-down request and 1 a pull-up one.
        requestDirection = 0;
    }

    @Override
    public void didPullUp() {
        requestDirection = 1;
    }
}
