/*
 * Flags an emulator when any of several Build values carries a known SDK or emulator marker, or
 * otherwise when the network operator name is android in any letter case.
 */
package com.elvotix.mytool.NetDetector;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

//通过Build信息与网络运营商名判断模拟器
public class EmulatorDetector {

    public static boolean isEmulator(Context context) {
        // These tests are case-sensitive; for example, a model "emulator" in lower case does not
        // match the Emulator test.
        if (Build.FINGERPRINT.startsWith("generic")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.BRAND.startsWith("generic")
                || Build.PRODUCT.contains("sdk")) {
            return true;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && "android".equalsIgnoreCase(tm.getNetworkOperatorName());
    }
}
