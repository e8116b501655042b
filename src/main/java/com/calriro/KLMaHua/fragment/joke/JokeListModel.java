/*
 * Fetches a list of jokes over HTTP and turns the JSON reply into model objects. Before each
 * request the URL is set to a fixed endpoint. After a 200 reply, each entry of "jokes" becomes a
 * JokesModel that holds only its parsed jokeInfo, and is appended to the inherited modelList;
 * nextPage records the paging cursor. The nested HAModel classes each copy one JSON object into
 * public fields using optInt, optString and optBoolean, so a missing key gives 0, false or an
 * empty string, and a null object leaves every field at its default. JokesModel groups these parts
 * for one joke, and UserSpace fills them from a user-space reply.
 */
package com.calriro.KLMaHua.fragment.joke;

import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.pelviren.honeyant.MVC.HAHttpListModel;
import com.pelviren.honeyant.MVC.HAModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JokeListModel extends HAHttpListModel {

    /**
     * Holds one joke's fields as sent in a "jokeInfo" object; message and downgif are never read
     * from JSON here, so they stay null and 0 unless set elsewhere.
     */
    public static class JokeInfoModel extends HAModel {

        public int joke_id;
        public String title;
        public int user_id;
        public int type;
        public String text;
        public String imgUrl;
        public String bigImgUrl;
        public int width;
        public int height;
        public String style;
        public String nick_name;
        public String avatar;
        public String status;
        public String message;
        public String img;
        public int imgWidth;
        public int imgHeight;
        public int downgif = 0;

        /**
         * Each key is read on its own: for example, {"joke_id":7,"title":"x"} gives joke_id 7,
         * title "x", width 0 and text "".
         */
        public void parseJson(JSONObject jsonObject) {
            if (null != jsonObject) {
                joke_id = jsonObject.optInt("joke_id");
                title = jsonObject.optString("title");
                user_id = jsonObject.optInt("user_id");
                type = jsonObject.optInt("type");
                text = jsonObject.optString("text");
                imgUrl = jsonObject.optString("imgUrl");
                bigImgUrl = jsonObject.optString("bigImgUrl");
                width = jsonObject.optInt("width");
                height = jsonObject.optInt("height");
                style = jsonObject.optString("style");
                nick_name = jsonObject.optString("nick_name");
                avatar = jsonObject.optString("avatar");
                status = jsonObject.optString("status");
                img = jsonObject.optString("img");
                imgWidth = jsonObject.optInt("imgWidth");
                imgHeight = jsonObject.optInt("imgHeight");
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            title = null;

            text = null;
            imgUrl = null;
            bigImgUrl = null;
            style = null;
            nick_name = null;
            avatar = null;
            status = null;
            message = null;

            img = null;
        }
    }

    public static class NearJokeInfo extends HAModel {
        public String next_joke_id;
        public String prev_joke_id;
        public String next_joke_title;
        public String prev_joke_title;

        /**
         * The IDs are kept as strings, so a missing neighbour appears as "" rather than 0.
         */
        public void parseJson(JSONObject jsonObject) {
            if (null != jsonObject) {
                next_joke_id = jsonObject.optString("next_joke_id");
                prev_joke_id = jsonObject.optString("prev_joke_id");
                next_joke_title = jsonObject.optString("next_joke_title");
                prev_joke_title = jsonObject.optString("prev_joke_title");
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            next_joke_id = null;
            prev_joke_id = null;
            next_joke_title = null;
            prev_joke_title = null;
        }

    }

    public static class AdInfo extends HAModel {
        public int ad_id;
        public String button_url;
        public String button_text;
        public String url_type;

        public int star;

        public int file_size;
        public String packages;
        public String action;
        public String action_param;

        public void parseJson(JSONObject jsonObject) {
            if (null != jsonObject) {
                ad_id = jsonObject.optInt("ad_id");
                button_url = jsonObject.optString("button_url");
                button_text = jsonObject.optString("button_text");
                url_type = jsonObject.optString("url_type");
                star = jsonObject.optInt("star");

                file_size = jsonObject.optInt("file_size", 0);
                // The JSON key is "package"; it is stored in packages because package is a
                // reserved word in Java.
                packages = jsonObject.optString("package");
                action = jsonObject.optString("action");
                action_param = jsonObject.optString("action_param");
            }
        }

        @Override
        public void onDestroy() {
            // Only the three button and URL strings are cleared; packages, action and action_param
            // keep their values.
            super.onDestroy();
            button_url = null;
            button_text = null;
            url_type = null;
        }

    }

    public static class CommentsModel extends HAModel {
        public String comment_id;
        public String content;
        public int user_id;
        public int up_num;
        public int obj_id;
        public int obj_type;
        public String nick_name;
        public String avatar;

        public void parseJson(JSONObject jsonObject) {
            if (null != jsonObject) {
                comment_id = jsonObject.optString("comment_id");
                content = jsonObject.optString("content");
                user_id = jsonObject.optInt("user_id");
                up_num = jsonObject.optInt("up_num");
                obj_id = jsonObject.optInt("obj_id");
                obj_type = jsonObject.optInt("obj_type");
                nick_name = jsonObject.optString("nick_name");
                avatar = jsonObject.optString("avatar");
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            comment_id = null;
            content = null;
            nick_name = null;
            avatar = null;
        }

    }

    public static class CommentInfo extends HAModel {
        public int total;
        public int nextPage;
        /**
         * Parsed comments are appended and the list is not cleared first, so calling parseJson
         * twice on one instance keeps both batches.
         */
        public ArrayList<HAModel> commentsModels = new ArrayList<HAModel>();

        public void parseJson(JSONObject jsonObject) {
            if (null != jsonObject) {
                total = jsonObject.optInt("total");
                nextPage = jsonObject.optInt("nextPage");
                try {
                    // getJSONArray throws when "comments" is missing or is not an array; the catch
                    // only logs, so total and nextPage keep the values already read and the list
                    // is left as it was.
                    JSONArray commentsArray = jsonObject.getJSONArray("comments");
                    int comlength = commentsArray.length();
                    for (int i = 0; i < comlength; i++) {
                        CommentsModel cmm = new CommentsModel();
                        // An element that is not an object gives null, which
                        // CommentsModel.parseJson ignores, so a model with empty fields is still
                        // added.
                        cmm.parseJson(commentsArray.optJSONObject(i));
                        commentsModels.add(cmm);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // After onDestroy the list is null, so this instance must not be parsed into again.
            commentsModels = null;
        }

    }

    public static class NumberInfo extends HAModel {
        public int total_up;
        public int total_down;
        public int total_comment;

        public void parseJson(JSONObject jsonObject) {
            if (null != jsonObject) {
                total_up = jsonObject.optInt("total_up");
                total_down = jsonObject.optInt("total_down");
                total_comment = jsonObject.optInt("total_comment");
            }
        }

    }

    public static class MaryaneInfo extends HAModel {
        public int status;
        public int score;
        public int maryaneScore;

        public void parseJson(JSONObject jsonObject) {
            if (null != jsonObject) {
                status = jsonObject.optInt("status");
                score = jsonObject.optInt("score");
                maryaneScore = jsonObject.optInt("maryaneScore");
            }
        }

    }

    public static class KeptInfo extends HAModel {
        public int kept_score;
        public int kept_income_score;
        public int joke_id;
        public int status;
        public int score;
        public int kept_user;
        public String nick_name;
        public String avatar;

        public void parseJson(JSONObject jsonObject) {
            if (null != jsonObject) {
                kept_score = jsonObject.optInt("kept_score");
                kept_income_score = jsonObject.optInt("kept_income_score");
                joke_id = jsonObject.optInt("joke_id");
                status = jsonObject.optInt("status");
                score = jsonObject.optInt("score");
                status = jsonObject.optInt("status");
                kept_user = jsonObject.optInt("kept_user");
                nick_name = jsonObject.optString("nick_name");
                avatar = jsonObject.optString("avatar");
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            nick_name = null;
            avatar = null;
        }

    }

    public static class AuditType extends HAModel {
        public boolean becomeAuditerTip;
        public boolean hasAuditJoke;
        public int becomeAuditerAuditCount;
        public String auditerAuth;

        public void parseJson(JSONObject jsonObject) {
            if (null != jsonObject) {
                becomeAuditerTip = jsonObject.optBoolean("becomeAuditerTip");
                hasAuditJoke = jsonObject.optBoolean("hasAuditJoke");
                becomeAuditerAuditCount = jsonObject.optInt("becomeAuditerAuditCount");
                auditerAuth = jsonObject.optString("auditerAuth");
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            auditerAuth = null;
        }

    }

    /**
     * Groups the parts of one joke; each part is filled only by the parser that builds it, so
     * parts absent from a reply stay null, except godCommentsModels, which starts as an empty
     * list.
     */
    public static class JokesModel extends HAModel {
        public JokeInfoModel jokeInfoModel;
        public List<CommentsModel> godCommentsModels = new ArrayList<CommentsModel>();
        public NumberInfo numberInfo;
        public MaryaneInfo maryaneInfo;
        public KeptInfo keptInfo;
        public CommentInfo commentInfo;
        public AuditType auditType;
        public AdInfo adInfo;
        public NearJokeInfo nearJokeInfo;

        @Override
        public void onDestroy() {
            super.onDestroy();
            jokeInfoModel = null;
            // Replaced with a new empty list rather than null, so code that iterates
            // godCommentsModels after destroy sees zero items.
            godCommentsModels = new ArrayList<CommentsModel>();
            numberInfo = null;
            maryaneInfo = null;
            keptInfo = null;
            commentInfo = null;
            auditType = null;
            adInfo = null;
            nearJokeInfo = null;
        }
    }

    public static class UserInfo extends HAModel {
        public String nick_name;
        public String avatar;
        public int total_joke;
        public int level;

        public void parseJson(JSONObject jsonObject) {
            if (null != jsonObject) {
                nick_name = jsonObject.optString("nick_name");
                avatar = jsonObject.optString("avatar");
                total_joke = jsonObject.optInt("total_joke");
                level = jsonObject.optInt("level");
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            nick_name = null;
            avatar = null;
            // Unlike the other models, this one also resets its counters to 0.
            total_joke = 0;
            level = 0;
        }

    }

    /**
     * 个人空间
     */
    public static class UserSpace extends HAModel {
        public int nextPage;

        /**
         * 用户信息
         */
        public UserInfo userInfo;
        public ArrayList<HAModel> jokeList = new ArrayList<HAModel>();

        /**
         * The caller's user_id overwrites whatever each jokeInfo carries, and the user's avatar
         * and nick_name are copied into every joke in the same way.
         */
        public void parseJson(JSONObject jsonObject, int user_id) {
            if (null != jsonObject) {
                nextPage = jsonObject.optInt("nextPage");
                // userInfo is always created; when "userInfo" is absent, its strings stay null and
                // its counters stay 0.
                userInfo = new UserInfo();
                userInfo.parseJson(jsonObject.optJSONObject("userInfo"));
                try {
                    // If "jokes" is missing, the JSONException is only logged: nextPage and
                    // userInfo remain set and jokeList stays empty.
                    JSONArray jsonArray = jsonObject.getJSONArray("jokes");
                    int length = jsonArray.length();
                    for (int j = 0; j < length; j++) {
                        // Each element must be an object; a null element makes the next
                        // optJSONObject call throw a NullPointerException, which this catch does
                        // not handle.
                        JSONObject json = jsonArray.optJSONObject(j);
                        JokesModel model = new JokesModel();

                        JokeInfoModel jokemodel = new JokeInfoModel();
                        // The jsonObject parameter is reused to hold each sub-object in turn, so
                        // from here on it no longer refers to the outer reply.
                        jsonObject = json.optJSONObject("jokeInfo");
                        jokemodel.parseJson(jsonObject);

                        jokemodel.avatar = userInfo.avatar;
                        jokemodel.user_id = user_id;
                        jokemodel.nick_name = userInfo.nick_name;
                        model.jokeInfoModel = jokemodel;

                        jsonObject = json.optJSONObject("numInfo");
                        NumberInfo numInfo = new NumberInfo();
                        numInfo.parseJson(jsonObject);
                        model.numberInfo = numInfo;

                        jsonObject = json.optJSONObject("maryaneInfo");
                        MaryaneInfo maryaneInfo = new MaryaneInfo();
                        maryaneInfo.parseJson(jsonObject);
                        model.maryaneInfo = maryaneInfo;

                        jsonObject = json.optJSONObject("keptInfo");
                        KeptInfo keptInfo = new KeptInfo();
                        keptInfo.parseJson(jsonObject);
                        model.keptInfo = keptInfo;

                        // Only jokeInfo, numInfo, maryaneInfo, keptInfo and adInfo are read for
                        // each joke; commentInfo, auditType, nearJokeInfo and godCommentsModels
                        // keep their defaults.
                        jsonObject = json.optJSONObject("adInfo");
                        AdInfo adInfo = new AdInfo();
                        adInfo.parseJson(jsonObject);
                        model.adInfo = adInfo;

                        jokeList.add(model);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            userInfo = null;
            jokeList = null;
            nextPage = 0;
        }
    }

    /**
     * 下一页
     */
    public int nextPage;

    @Override
    public void onHttpTaskPrePluginExecute(HAHttpTask httpTask,
                                           HAHttpTask.HAHttpTaskRequest httpTaskRequest) {
        // Runs before each request and replaces whatever URL the request had, so this model always
        // queries the same fixed endpoint.
        httpTaskRequest.url = "http://api.jokes-host.example/app/jokes/hot";
    }

    @Override
    public void onHttpTaskPostPluginExecute(HAHttpTask httpTask,
                                            HAHttpTask.HAHttpTaskResponse httpTaskResponse) {
        // Only a 200 reply is parsed; any other status code is stored in nextPage instead. For
        // example, a 500 reply leaves nextPage at 500 and modelList unchanged.
        if (httpTaskResponse.statusCode == 200) {
            try {
                // The body bytes are decoded with the platform's default charset; a body that is
                // not a JSON object throws a JSONException, which is only logged.
                JSONObject jsonObject = new JSONObject(new String(httpTask.response.data));
                if (null != jsonObject) {
                    // nextPage is set before the list is read, so it keeps the reply's value even
                    // if reading "jokes" fails afterwards.
                    nextPage = jsonObject.optInt("nextPage");
                    JSONArray jsonArray = jsonObject.optJSONArray("jokes");
                    // optJSONArray returns null when "jokes" is missing; the NullPointerException
                    // from length() is caught by the generic catch below, and modelList is left as
                    // it was.
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject json = jsonArray.optJSONObject(i);
                        JokesModel model = new JokesModel();
                        // Null entries are skipped, so modelList can receive fewer models than the
                        // array has entries, and each model added carries only jokeInfoModel.
                        if (null != json) {
                            jsonObject = json.optJSONObject("jokeInfo");
                            JokeInfoModel jokemodel = new JokeInfoModel();
                            jokemodel.parseJson(jsonObject);
                            model.jokeInfoModel = jokemodel;
                            // Each new model is added after the existing ones, so the jokes from
                            // successive replies build up in modelList.
                            modelList.add(model);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            nextPage = httpTaskResponse.statusCode;
        }
    }

}
