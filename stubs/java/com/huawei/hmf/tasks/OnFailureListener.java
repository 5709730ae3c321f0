/* Stand-in for Huawei's HMS in-app purchases (billing; not served by a registry): its failure listener. */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
