/*
 * Exposes the platform's check for whether the UI is being driven by an automated monkey test run.
 */
package com.elvotix.mytool.AntiEmulator.monkey;

import android.app.ActivityManager;

//Monkey测试检测
public class FindMonkey {

    public static boolean isUserAMonkey() {
        return ActivityManager.isUserAMonkey();
    }
}
