/*
 * A shared instance that gathers device-integrity checks: signature text, debuggable flag and
 * attached debugger, whether a port accepts connections, XposedBridge on the stack or its
 * disableHooks switch, TracerPid, su binaries or test-keys, installed root managers, and a library
 * name in the process memory map. The checks do not depend on each other or on call order. Most
 * turn failures into false or an empty string; isPortUsing instead lets host-resolution errors
 * through.
 */
package com.elvotix.mytool.EasyProtector.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.elvotix.mytool.AntiEmulator.debugger.FindDebugger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

//签名、调试、端口、Xposed、跟踪、root与maps检测
public class SecurityCheckUtil {

    private static final String XPOSED_BRIDGE = "de.robv.android.xposed.XposedBridge";
    private static final String[] SU_PATHS = {
            "/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/system/bin/failsafe/",
            "/data/local/xbin/", "/data/local/bin/", "/data/local/", "/su/bin/"};
    private static final String[] ROOT_PACKAGES = {
            "com.topjohnwu.magisk", "eu.chainfire.supersu", "com.noshufou.android.su",
            "com.noshufou.android.su.elite", "com.koushikdutta.superuser", "com.thirdparty.superuser",
            "com.yellowes.su", "com.kingroot.kinguser", "com.kingo.root"};

    private static final SecurityCheckUtil singleInstance = new SecurityCheckUtil();

    private SecurityCheckUtil() {
    }

    public static SecurityCheckUtil getSingleInstance() {
        return singleInstance;
    }

    public String getSignature(Context context) {
        try {
            // Only the first signer is used. Any failure, including a null or empty signatures
            // array, yields an empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures[0].toCharsString();
        } catch (Exception e) {
            return "";
        }
    }

    public boolean checkIsDebugVersion(Context context) {
        // Reads the manifest debuggable flag, which is independent of whether a debugger is
        // actually attached.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean checkIsDebuggerConnected() {
        return FindDebugger.isBeingDebugged();
    }

    //能连上host:port说明端口被占用；主机名解析失败时抛出UnknownHostException
    public boolean isPortUsing(String host, int port) throws UnknownHostException {
        InetAddress address = InetAddress.getByName(host);
        // The socket is closed right after it connects, and any connection failure means the port
        // is free. No timeout is set, so an unresponsive remote host holds the call until the
        // system connect timeout.
        try (Socket socket = new Socket(address, port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    //抛出异常后在调用栈中查找XposedBridge
    public boolean isXposedExistByThrow() {
        try {
            // The exception exists only to capture the current stack; its message is never read.
            throw new Exception("gg");
        } catch (Exception e) {
            for (StackTraceElement element : e.getStackTrace()) {
                // Uses contains rather than equals, so any class whose name includes XposedBridge
                // also counts.
                if (element.getClassName().contains(XPOSED_BRIDGE)) {
                    return true;
                }
            }
            return false;
        }
    }

    //将XposedBridge的disableHooks置为true，使所有hook失效
    public boolean tryShutdownXposed() {
        try {
            // Throwable is caught, so an absent class or field, or a failing set, returns false
            // instead of propagating.
            Field field = Class.forName(XPOSED_BRIDGE).getDeclaredField("disableHooks");
            field.setAccessible(true);
            field.set(null, true);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public boolean readProcStatus() {
        try {
            // Parse errors and an unreadable status file both become false, so a failed check
            // looks the same as no tracer.
            return FindDebugger.hasTracerPid();
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isRoot() {
        for (String path : SU_PATHS) {
            // Each directory is probed only for a file named su.
            if (new File(path + "su").exists()) {
                return true;
            }
        }
        // Reached only when no su file was found. A null TAGS counts as no test-keys, and
        // "release-keys" returns false.
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    //是否安装了root管理应用
    public boolean isRoot2(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String packageName : ROOT_PACKAGES) {
            try {
                // The first installed package ends the search; NameNotFoundException moves on to
                // the next name.
                pm.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // 未安装
            }
        }
        return false;
    }

    public boolean hasReadProcMaps(String target) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/maps"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A plain substring match over every mapping line, so a short target can also
                // match a longer library name.
                if (line.contains(target)) {
                    return true;
                }
            }
        } catch (IOException e) {
            // 无法读取时视为未加载
        }
        return false;
    }
}
