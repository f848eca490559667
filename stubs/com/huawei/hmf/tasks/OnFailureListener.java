// Stand-in for the Huawei HMF task library's failure listener (see README, Stand-ins).
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
