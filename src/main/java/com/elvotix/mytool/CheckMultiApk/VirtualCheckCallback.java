/*
 * Called by both VirtualApkCheckUtil checks just before they return true.
 */
package com.elvotix.mytool.CheckMultiApk;

//发现多开/虚拟容器时的回调
public interface VirtualCheckCallback {
    void findSuspect();
}
