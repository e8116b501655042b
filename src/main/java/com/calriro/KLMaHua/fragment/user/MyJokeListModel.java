/*
 * Fetches and pages the current user's jokes for MyJokeFragment. didPullDown and didPullUp set
 * requestDirection, which onHttpTaskPrePluginExecute reads to either clear the list or ask for the
 * page held in nextPage. The response handler parses the jokes into modelList and reports the list
 * through AfterListModelRefresh. Successful first-page responses are cached in shared preferences
 * under the request URL and reused when a later first-page request fails. Pulling down is
 * disabled, and pulling up stays possible only while the server reports a positive next page.
 */
package com.calriro.KLMaHua.fragment.user;

import com.belrovio.util.CommTool;
import com.belrovio.util.DLog;
import com.belrovio.util.SharePreferenceUtils;
import com.calriro.KLMaHua.fragment.joke.JokeListModel;
import com.calriro.KLMaHua.user.User;
import com.calriro.project.ProjectApplication;
import com.calriro.project.ProjectConst;
import com.pelviren.HoneyAntExt.HAPullHttpListView.HAPullListModel;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.pelviren.honeyant.MVC.HAModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJokeListModel extends HAPullListModel {

    private String url = ProjectConst.PATH_JOKE_USER_JOKES;
    /**
     * 0 means a first-page load that replaces the list; 1 means loading the next page onto it.
     */
    public int requestDirection;
    public String nextPage;
    public int ret;
    private AfterListModelRefresh afterListModelRefresh;

    public AfterListModelRefresh getAfterListModelRefresh() {
        return afterListModelRefresh;
    }

    public void setAfterListModelRefresh(AfterListModelRefresh afterListModelRefresh) {
        this.afterListModelRefresh = afterListModelRefresh;
    }

    @Override
    public void onHttpTaskPrePluginExecute(HAHttpTask task,
            HAHttpTask.HAHttpTaskRequest request) {
        request.url = url;
        // GET
        request.method = 0;
        DLog.i("the nextPage--> ", nextPage + " ");
        HashMap<String, String> params = new HashMap<String, String>();
        if (requestDirection == 0) {
            // The list is emptied before the request goes out, so a fresh load never mixes with
            // older pages.
            modelList.clear();
        }
        if (requestDirection == 1) {
            if(canPullUp()){
                params.put("page", nextPage);
            }
        }
        User uu=ProjectApplication.getCurrentUser();
        if(uu!=null&&uu.getToken()!=null){
            // Signed with the user's token and secret when logged in; otherwise the token-free
            // signature is used.
            request.params = CommTool.generateGetXsign(url, params, uu.getToken(), uu.getToken_secret());
        }else{
            request.params = CommTool.generateGetXsign(url, params);
        }
        // Cleared until the response sets it, so canPullUp reports false while this request is in
        // flight.
        nextPage = null;
    }

    private void analysisResponse(HAHttpTask task, String requestData) {
        JSONObject responseJson;
        try {
            responseJson = new JSONObject(requestData);
            DLog.i("listItem", requestData);
            if(responseJson == null){
                return;
            }
            responseJson = responseJson.optJSONObject("data");
            if(requestDirection == 0){
                // Only first-page bodies are cached, so the fallback in
                // onHttpTaskPostPluginExecute always restores page one.
                SharePreferenceUtils.setSharePreferencesValue(task.request.url, requestData);
            }
            // A missing nextPage reads as 0 and is stored as "0", which canPullUp treats as the
            // last page; a nextPage of 3 becomes "3", and the next pull up sends page=3.
            nextPage = String.valueOf(responseJson.optInt("nextPage"));
            JSONArray arrList = responseJson.optJSONArray("jokes");
            if (arrList != null) {
                int len = arrList.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jokesJson = (JSONObject) arrList.optJSONObject(i);
                    String message = jokesJson.optString("message");
                    JokeListModel.JokesModel jokesModel = new JokeListModel.JokesModel();
                    JSONObject jokeInfo = jokesJson.optJSONObject("jokeInfo");
                    JokeListModel.JokeInfoModel jokeInfoModel = new JokeListModel.JokeInfoModel();
                    jokeInfoModel.parseJson(jokeInfo);
                    // Jokes whose status is "99" are left out of the list.
                    if("99".equals(jokeInfoModel.status)){
                        continue;
                    }
                    jokeInfoModel.message = message;
                    jokesModel.jokeInfoModel = jokeInfoModel;
                    jokeInfo = jokesJson.optJSONObject("numInfo");
                    JokeListModel.NumberInfo numberInfo = new JokeListModel.NumberInfo();
                    numberInfo.parseJson(jokeInfo);
                    jokesModel.numberInfo = numberInfo;
                    modelList.add(jokesModel);
                }
            }
            if(afterListModelRefresh != null){
                afterListModelRefresh.afterRefresh(modelList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onHttpTaskPostPluginExecute(HAHttpTask task,
            HAHttpTask.HAHttpTaskResponse response) {
        String requestData = null;
        if (response.statusCode == HttpStatus.SC_OK) {
            requestData = new String(task.response.data);
        }else if (requestDirection == 0){
            // A failed first-page request falls back to the body cached for the same URL; a failed
            // next-page request leaves requestData null.
            requestData = SharePreferenceUtils.getSharePreferencesValue(task.request.url);
        }
        analysisResponse(task, requestData);
    }

    @Override
    public boolean canPullDown() {
        return false;
    }

    @Override
    public boolean canPullUp() {
        if (nextPage != null && Integer.valueOf(nextPage) > 0) {
            return true;
        }
        return false;
    }

    @Override
    public void didPullDown() {
        requestDirection = 0;
    }

    @Override
    public void didPullUp() {
        requestDirection = 1;
    }

    public static interface AfterListModelRefresh{
        public void afterRefresh(ArrayList<HAModel> modelList);
    }

}
