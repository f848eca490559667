/*
 * Receives a UserInfoBean in a single callback.
 */
package com.miritix.camera.android.store.util;

import com.miritix.camera.android.main.bean.UserInfoBean;

public interface UserInfoListener {
    void onUserInfo(UserInfoBean userInfoBean);
}
