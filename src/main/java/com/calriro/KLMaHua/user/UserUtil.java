/*
 * Keeps the current User in a static cache backed by a serialized string in SharedPreferences. All
 * methods are synchronized on the class, so the cache and the stored value change together.
 * setUser writes both, and getUser loads the stored user the first time it finds the cache empty.
 * logout unbinds the push channel, clears and saves the channel id, removes the stored user and
 * clears the application's user.
 */
package com.calriro.KLMaHua.user;

import android.content.Context;

import com.belrovio.util.SerializableUtil;
import com.belrovio.util.SharePreferenceUtils;
import com.calriro.KLMaHua.AccountStorage;
import com.calriro.KLMaHua.activity.MainFragmentActivity;
import com.calriro.project.ProjectApplication;

import java.io.IOException;
import java.io.StreamCorruptedException;

public class UserUtil {

    public static final String USER_KEY = "user_share_info";
    private static User s_User = null;
    /**
     * 设置当前用户信息
     *
     * @param user
     */
    public static synchronized void setUser(User user) {

        String userStr ="";
        try {
            // If serialization throws, an empty string is stored while the cache still holds the
            // user.
            userStr = SerializableUtil.obj2Str(user);
        } catch (IOException e) {
            e.printStackTrace();
        }

        SharePreferenceUtils.setSharePreferencesValue(USER_KEY, userStr);
        s_User = user;
    }

    /**
     * 获取当前用户信息
     */
    public static synchronized User getUser() {
        // If loading or casting fails, s_User is left null, so the next call tries loading again.
        if (s_User == null) {

            s_User = new User();

            String userStr =  SharePreferenceUtils.getSharePreferencesValue(USER_KEY);

            try {
                s_User = (User) SerializableUtil.str2Obj(userStr);
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
                s_User = null;
            } catch (Exception e) {
                e.printStackTrace();
                s_User = null;
            }


        }

        return s_User;
    }



    /**
     * 退出用户当前账号
     */
    public static synchronized void logout(Context context)
    {
        MainFragmentActivity.BaiduBindTask baiduTask = new MainFragmentActivity.BaiduBindTask();
        // The unbind uses the saved channel id before it is cleared and saved, so the id is still
        // available for the call.
        baiduTask.unbind(AccountStorage.getInstance().channel_id);
        AccountStorage.getInstance().channel_id = null;
        AccountStorage.getInstance().save(context);


        SharePreferenceUtils.remove(USER_KEY);

        ProjectApplication.setUser(null);

    }
}
