/*
 * Loads the native anti-debug library at most once per process, through the given loader or
 * through System.loadLibrary when none is given.
 */
package com.elvotix.mytool.EasyProtector.utils;

//加载C层反调试库（libantidebug.so），只加载一次
public class NDKUtil {

    private static boolean loaded = false;

    public static synchronized void loadLibrariesOnce(LibraryLoader loader) {
        if (loaded) {
            return;
        }
        if (loader == null) {
            System.loadLibrary("antidebug");
        } else {
            loader.loadLibrary("antidebug");
        }
        // Set only after a load that did not throw, so a failed load is attempted again on the
        // next call.
        loaded = true;
    }
}
