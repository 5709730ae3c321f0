/* Stand-in for Huawei's HMS in-app purchases (billing; not served by a registry): its success listener. */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
