/*
 * Scores emulator likelihood from seven system properties, read through
 * FindEmulator.getSystemProperty and each scored 0 or 1 by traits. The device counts as an
 * emulator when more than three properties score. The raw values and the count always go to the
 * optional callback before the verdict is returned, so a caller can log why a device was flagged.
 */
package com.elvotix.mytool.EasyProtector.utils;

import android.content.Context;

import com.elvotix.mytool.AntiEmulator.emulator.FindEmulator;

//通过系统属性统计模拟器特征
public class EmulatorCheckUtil {

    private static final EmulatorCheckUtil singleInstance = new EmulatorCheckUtil();

    private EmulatorCheckUtil() {
    }

    public static EmulatorCheckUtil getSingleInstance() {
        return singleInstance;
    }

    public boolean readSysProperty(Context context, EmulatorCheckCallback callback) {
        int suspectCount = 0;

        String hardware = FindEmulator.getSystemProperty("ro.hardware");
        // traits adds at most 1 per property, even when several substrings match.
        suspectCount += traits(hardware, "ttvm", "nox", "goldfish", "ranchu", "vbox86");
        String model = FindEmulator.getSystemProperty("ro.product.model");
        suspectCount += traits(model, "google_sdk", "emulator", "android sdk built for x86");
        String manufacturer = FindEmulator.getSystemProperty("ro.product.manufacturer");
        suspectCount += traits(manufacturer, "genymotion", "netease");
        String board = FindEmulator.getSystemProperty("ro.product.board");
        suspectCount += traits(board, "android", "goldfish");
        String platform = FindEmulator.getSystemProperty("ro.board.platform");
        suspectCount += traits(platform, "android");
        String flavor = FindEmulator.getSystemProperty("ro.build.flavor");
        suspectCount += traits(flavor, "vbox", "sdk_gphone");
        String baseband = FindEmulator.getSystemProperty("gsm.version.baseband");
        // With no emulator values listed, baseband scores only when the property is empty or
        // missing.
        suspectCount += traits(baseband);

        if (callback != null) {
            callback.findEmulator("suspectCount = " + suspectCount
                    + "\nhardware = " + hardware
                    + "\nmodel = " + model
                    + "\nmanufacturer = " + manufacturer
                    + "\nboard = " + board
                    + "\nplatform = " + platform
                    + "\nflavor = " + flavor
                    + "\nbaseband = " + baseband);
        }
        // Needs at least four of the seven. For example, an empty baseband, an empty flavor and
        // hardware vbox86 give 3 and return false; a board containing android on top of that gives
        // 4 and returns true.
        return suspectCount > 3;
    }

    //属性缺失算一项特征，含有模拟器取值再算一项
    private int traits(String value, String... emulatorValues) {
        // getSystemProperty never returns null, which is why no null check comes before isEmpty.
        if (value.isEmpty()) {
            return 1;
        }
        // Lower-casing makes matching case-insensitive, so model "Android SDK built for x86"
        // matches. Every listed value must stay lower case, or it can never match.
        String lower = value.toLowerCase();
        for (String emulatorValue : emulatorValues) {
            if (lower.contains(emulatorValue)) {
                return 1;
            }
        }
        return 0;
    }
}
