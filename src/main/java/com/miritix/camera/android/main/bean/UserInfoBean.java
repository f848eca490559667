package com.miritix.camera.android.main.bean;

/**
 * The signed-in (or visitor) user the store server returns (Gson bean).
 */
public class UserInfoBean {
    private String id;
    private String user_nickname;

    public String getId() {
        return id;
    }

    public String getUser_nickname() {
        return user_nickname;
    }
}
