// Stand-in for the Huawei HMF task library's success listener (see README, Stand-ins).
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
