/*
 * Detects running inside a multi-instance container in two ways. It looks for a known container
 * package name in the app's private files path, and it tries to claim a local socket name that
 * another running copy may already hold. One shared instance keeps that socket for the life of the
 * process. Both checks report a hit through the optional callback as well as the return value.
 */
package com.elvotix.mytool.CheckMultiApk;

import android.content.Context;
import android.net.LocalServerSocket;

import java.io.IOException;

//多开/虚拟容器检测
public class VirtualApkCheckUtil {

    //已知多开容器的包名，应用运行在其中时私有目录位于它们之下
    private static final String[] VIRTUAL_PACKAGES = {
            "com.bly.dkplat", "com.by.chaos", "com.lbe.parallel", "com.excelliance.dualaid",
            "com.lody.virtual", "com.qihoo.magic", "com.dual.dualspace", "com.parallel.space"};

    private static final VirtualApkCheckUtil singleInstance = new VirtualApkCheckUtil();

    //本进程占用的本地Socket，一直持有直到进程结束
    private LocalServerSocket localServerSocket;

    private VirtualApkCheckUtil() {
    }

    public static VirtualApkCheckUtil getSingleInstance() {
        return singleInstance;
    }

    public boolean checkByPrivateFilePath(Context context, VirtualCheckCallback callback) {
        String path = context.getFilesDir().getPath();
        for (String virtualPackage : VIRTUAL_PACKAGES) {
            // A plain substring test, so a listed name matches anywhere in the path, not just as a
            // whole path segment.
            if (path.contains(virtualPackage)) {
                if (callback != null) callback.findSuspect();
                return true;
            }
        }
        return false;
    }

    /**
     * Synchronized so the null check and the socket creation happen as one step; otherwise two
     * threads could both try to bind, and one would report its own process as a second copy.
     */
    public synchronized boolean checkByCreateLocalServerSocket(String uniqueMsg, VirtualCheckCallback callback) {
        // Once this process holds the name, later calls return false without retrying, so only the
        // first successful call can detect another copy.
        if (localServerSocket != null) {
            return false;
        }
        try {
            // The socket stays in the field and is never closed here, so the name remains taken
            // and a copy started later gets the IOException.
            localServerSocket = new LocalServerSocket(uniqueMsg);
            return false;
        } catch (IOException e) {
            //名字已被另一个运行中的副本占用
            if (callback != null) callback.findSuspect();
            return true;
        }
    }
}
