/*
 * Holds the visitor account's id and nickname parsed from the store server, read through getters.
 */
package com.miritix.camera.android.main.bean;

/**
 * The visitor account the store server hands out (Gson bean).
 */
public class UserInfoBean {
    private long id;
    private String user_nickname;

    public long getId() {
        return id;
    }

    public String getUser_nickname() {
        return user_nickname;
    }
}
