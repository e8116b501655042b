/*
 * Holds app settings and page counters in one process-wide object, mirrored to the private
 * SharedPreferences file "AccountStorage". load reads every persisted field with a default, save
 * writes them all and commits, and clear wipes the file and resets the fields to the same defaults
 * load would return for an empty file. Callers must call load before reading and save after
 * changing a field; token, token_secret and runFirst are not in the file and exist only in memory.
 */
package com.calriro.KLMaHua;

import android.content.Context;
import android.content.SharedPreferences;

public class AccountStorage {
    /**
     * Created on the first getInstance call and held in a static field from then on.
     */
    private static AccountStorage instance = null;
    public boolean runFirst = true;
    public String token;
    public R.string token_secret;
    public String channel_id;
    public int skinId;
    public int fontSize;
    public boolean isAutoPlay;
    public boolean isPushJoke;
    public boolean isFirstIn;
    public boolean isShowMainGide;
    public boolean isShowPublishGide;
    public boolean isShowAuditGide;
    public boolean isShowDownloadJokeGuide;

    public int lastPage;
    public int jokeType;
    public int downloadTime;
    public int newMixJokeStartPage;
    public int newMixJokeEndPage;
    public int newTextJokeStartPage;
    public int newTextJokeEndPage;
    public int hotMixJokeStartPage;
    public int hotMixJokeEndPage;
    public int hotTextJokeStartPage;
    public int hotTextJokeEndPage;

    public static AccountStorage getInstance() {
        if (instance == null) {
            instance = new AccountStorage();
        }
        return instance;
    }

    public void clear(Context paramContext) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("AccountStorage", 0);
        localSharedPreferences.edit();
        SharedPreferences.Editor localEditor = localSharedPreferences.edit();
        localEditor.clear();
        // The wipe is written before the fields are reset, so disk and memory agree once clear
        // returns.
        localEditor.commit();

        skinId = 0;
        fontSize = 0;
        isAutoPlay = false;
        // These are reset to true so that every guide shows again, matching load's defaults.
        isPushJoke = true;
        isFirstIn = true;
        isShowMainGide = true;
        isShowPublishGide = true;
        isShowAuditGide = true;
        isShowDownloadJokeGuide = true;

        lastPage = 0;
        // jokeType is the one counter whose default is 1 and not 0, in all three methods.
        jokeType = 1;
        downloadTime = 0;
        newMixJokeStartPage = 0;
        newMixJokeEndPage = 0;
        newTextJokeStartPage = 0;
        newTextJokeEndPage = 0;
        hotMixJokeStartPage = 0;
        hotMixJokeEndPage = 0;
        hotTextJokeStartPage = 0;
        hotTextJokeEndPage = 0;
        // Saving a null channel_id makes putString remove the key, and load then returns its null
        // default.
        channel_id = null;
    }

    public void load(Context paramContext) {
        SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("AccountStorage", 0);
        // Each key, type and default here must match save and clear; getInt throws
        // ClassCastException if a key was stored with another type.
        skinId = localSharedPreferences.getInt("skinId", 0);
        fontSize = localSharedPreferences.getInt("fontSize", 0);
        isAutoPlay = localSharedPreferences.getBoolean("isAutoPlay", false);
        isPushJoke = localSharedPreferences.getBoolean("isPushJoke", true);
        isFirstIn = localSharedPreferences.getBoolean("isFirstIn", true);
        isShowMainGide = localSharedPreferences.getBoolean("isShowMainGide", true);
        isShowPublishGide = localSharedPreferences.getBoolean("isShowPublishGide", true);
        isShowAuditGide = localSharedPreferences.getBoolean("isShowAuditGide", true);
        isShowDownloadJokeGuide = localSharedPreferences.getBoolean("isShowDownloadJokeGuide", true);
        lastPage = localSharedPreferences.getInt("lastPage", 0);
        jokeType = localSharedPreferences.getInt("jokeType", 1);
        downloadTime = localSharedPreferences.getInt("downloadTime", 0);
        newMixJokeStartPage = localSharedPreferences.getInt("newMixJokeStartPage", 0);
        newMixJokeEndPage = localSharedPreferences.getInt("newMixJokeEndPage", 0);
        newTextJokeStartPage = localSharedPreferences.getInt("newTextJokeStartPage", 0);
        newTextJokeEndPage = localSharedPreferences.getInt("newTextJokeEndPage", 0);
        hotMixJokeStartPage = localSharedPreferences.getInt("hotMixJokeStartPage", 0);
        hotMixJokeEndPage = localSharedPreferences.getInt("hotMixJokeEndPage", 0);
        hotTextJokeStartPage = localSharedPreferences.getInt("hotTextJokeStartPage", 0);
        hotTextJokeEndPage = localSharedPreferences.getInt("hotTextJokeEndPage", 0);
        channel_id = localSharedPreferences.getString("channel_id", null);

    }

    public void save(Context paramContext) {
        // All puts go into one editor, so the whole set lands together when commit runs.
        SharedPreferences.Editor localEditor = paramContext.getSharedPreferences("AccountStorage", 0).edit();
        localEditor.putInt("skinId", skinId);
        localEditor.putInt("fontSize", fontSize);
        localEditor.putBoolean("isAutoPlay", isAutoPlay);
        localEditor.putBoolean("isPushJoke", isPushJoke);
        localEditor.putBoolean("isFirstIn", isFirstIn);
        localEditor.putBoolean("isShowMainGide", isShowMainGide);
        localEditor.putBoolean("isShowPublishGide", isShowPublishGide);
        localEditor.putBoolean("isShowAuditGide", isShowAuditGide);
        localEditor.putBoolean("isShowDownloadJokeGuide", isShowDownloadJokeGuide);

        localEditor.putInt("lastPage", lastPage);
        localEditor.putInt("jokeType", jokeType);
        localEditor.putInt("downloadTime", downloadTime);
        localEditor.putInt("newMixJokeStartPage", newMixJokeStartPage);
        localEditor.putInt("newMixJokeEndPage", newMixJokeEndPage);
        localEditor.putInt("newTextJokeStartPage", newTextJokeStartPage);
        localEditor.putInt("newTextJokeEndPage", newTextJokeEndPage);
        localEditor.putInt("hotMixJokeStartPage", hotMixJokeStartPage);
        localEditor.putInt("hotMixJokeEndPage", hotMixJokeEndPage);
        localEditor.putInt("hotTextJokeStartPage", hotTextJokeStartPage);
        localEditor.putInt("hotTextJokeEndPage", hotTextJokeEndPage);
        localEditor.putString("channel_id", channel_id);
        // commit writes synchronously, blocking the caller until the file is written.
        localEditor.commit();
    }
}
