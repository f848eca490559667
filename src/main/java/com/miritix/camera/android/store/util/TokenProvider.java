/*
 * Stores and reads the visitor login in preferences through PreferenceUtil, and turns the stored
 * user JSON into a UserInfoBean with Gson. StoreHttpUtils writes the login after a visitor login
 * and checks the token before asking for user info.
 */
package com.miritix.camera.android.store.util;

import com.google.gson.Gson;
import com.miritix.camera.android.main.bean.UserInfoBean;
import com.miritix.camera.android.util.PreferenceUtil;

/**
 * Keeps the visitor login that the store server hands out: its token, sent with every request,
 * and the user's data as JSON.
 */
public class TokenProvider {
    public static final String PREF_TOKEN = "pref_user_token";
    public static final String PREF_USER_DATA = "pref_user_data";

    public static String getToken() {
        // An empty string, not null, means there is no login, and that is what getUserInfo tests.
        return PreferenceUtil.getString(PREF_TOKEN, "");
    }

    public static String getUserData() {
        return PreferenceUtil.getString(PREF_USER_DATA, "");
    }

    public static void saveLogin(String token, String userData) {
        // Both keys are overwritten together, so a new login replaces both the old token and the
        // old user.
        PreferenceUtil.putString(PREF_TOKEN, token);
        PreferenceUtil.putString(PREF_USER_DATA, userData);
    }

    /**
     * Null when the text is no user JSON.
     */
    public static UserInfoBean parseUserInfo(String userData) {
        try {
            // Gson returns null for null or empty text and throws JsonSyntaxException for
            // malformed text, which is caught here.
            return new Gson().fromJson(userData, UserInfoBean.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
