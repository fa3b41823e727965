/*
 * Static probes that each look for one kind of emulator or virtual-environment trace: telephony
 * identifiers compared with fixed values, Build fields, device files and pipes, goldfish text in
 * kernel files, a listening adb port in the TCP tables, and system properties read by reflection.
 * Each probe is independent, stops at the first match, and treats an unreadable source as no
 * match. getSystemProperty is public and also used by EmulatorCheckUtil, so its
 * empty-string-on-failure behavior is shared by both classes.
 */
package com.elvotix.mytool.AntiEmulator.emulator;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

//模拟器特征检测
public class FindEmulator {

    private static final String[] KNOWN_DEVICE_IDS = {"000000000000000", "e21833235b6eef10", "012345678912345"};
    private static final String KNOWN_IMSI = "310260000000000";
    /**
     * Compared exactly and case-sensitively against each Build field in hasEmulatorBuild, so
     * values such as "Generic" or "generic_x86" do not match.
     */
    private static final String[] KNOWN_BUILD_VALUES = {"generic", "unknown", "goldfish", "ranchu", "sdk", "google_sdk"};
    private static final String[] KNOWN_PIPES = {"/dev/socket/qemud", "/dev/qemu_pipe"};
    private static final String[] KNOWN_QEMU_FILES = {"/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace", "/system/bin/qemu-props"};
    private static final String[] KNOWN_GENY_FILES = {"/dev/socket/genyd", "/dev/socket/baseband_genyd"};
    /**
     * hasQEmuDrivers searches every line of each of these files for the substring goldfish.
     */
    private static final String[] KNOWN_DRIVER_FILES = {"/proc/tty/drivers", "/proc/cpuinfo"};
    //属性名与模拟器取值，取值为null时只要属性存在即视为模拟器
    private static final String[][] KNOWN_QEMU_PROPS = {
            {"ro.kernel.qemu", "1"}, {"ro.hardware", "goldfish"}, {"ro.hardware", "ranchu"},
            {"init.svc.qemud", null}, {"init.svc.qemu-props", null}, {"qemu.hw.mainkeys", null},
            {"qemu.sf.fake_camera", null}, {"qemu.sf.lcd_density", null}, {"ro.kernel.android.qemud", null},
            {"ro.kernel.qemu.gles", null}};
    /**
     * Presence-only keys: any non-empty value counts as a hit.
     */
    private static final String[] KNOWN_VMOS_PROPS = {"vmos.browser.home", "vmos.camera.enable"};

    public static boolean hasKnownDeviceId(Context ctx) {
        // A null result, such as a denied permission or a missing telephony service, never
        // matches, because equalsIgnoreCase on a known string returns false for null.
        String deviceId = telephonyValue(ctx, 0);
        for (String known : KNOWN_DEVICE_IDS) {
            if (known.equalsIgnoreCase(deviceId)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasKnownImsi(Context ctx) {
        // Calling equals on the constant means a null IMSI just gives false instead of throwing.
        return KNOWN_IMSI.equals(telephonyValue(ctx, 1));
    }

    public static boolean hasKnownPhoneNumber(Context ctx) {
        String number = telephonyValue(ctx, 2);
        //模拟器的号码为15555215554到15555215584之间的偶数
        for (int n = 5554; n <= 5584; n += 2) {
            // The candidates run 15555215554, 15555215556 and so on up to 15555215584, sixteen
            // numbers in all. A null number matches none of them.
            if (("1555521" + n).equals(number)) {
                return true;
            }
        }
        return false;
    }

    //0：设备号，1：IMSI，2：本机号码；平台拒绝时视为未找到
    private static String telephonyValue(Context ctx, int which) {
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // Any value of which other than 0 or 1, not only 2, falls through to the line number.
            if (which == 0) return tm.getDeviceId();
            if (which == 1) return tm.getSubscriberId();
            return tm.getLine1Number();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean hasEmulatorBuild(Context ctx) {
        // One field equal to one known value is enough; for example BOARD "goldfish" returns true
        // even with an ordinary BRAND. A null field simply fails to match.
        String[] values = {Build.BOARD, Build.BRAND, Build.DEVICE, Build.HARDWARE, Build.MODEL, Build.PRODUCT};
        for (String value : values) {
            for (String known : KNOWN_BUILD_VALUES) {
                if (known.equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasPipes() {
        return anyFileExists(KNOWN_PIPES);
    }

    public static boolean hasQEmuFiles() {
        return anyFileExists(KNOWN_QEMU_FILES);
    }

    public static boolean hasGenyFiles() {
        return anyFileExists(KNOWN_GENY_FILES);
    }

    private static boolean anyFileExists(String[] paths) {
        for (String path : paths) {
            // Only existence is checked; the file's contents are never read.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasQEmuDrivers() {
        for (String path : KNOWN_DRIVER_FILES) {
            // Each file gets its own reader, which try-with-resources closes even when the method
            // returns from inside the loop.
            try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.contains("goldfish")) {
                        return true;
                    }
                }
            } catch (IOException e) {
                // 无法读取时跳过
            }
        }
        return false;
    }

    //模拟器的adbd监听TCP 5555端口
    public static boolean hasEmulatorAdb() {
        for (String path : new String[]{"/proc/net/tcp", "/proc/net/tcp6"}) {
            try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Rows are trimmed and split on whitespace, so fields[1] is the local address
                    // and fields[3] the state. The header row fails the endsWith test.
                    String[] fields = line.trim().split("\\s+");
                    //local_address 形如 0100007F:15B3，st 为 0A 表示 LISTEN
                    if (fields.length > 3 && fields[1].endsWith(":15B3") && fields[3].equals("0A")) {
                        return true;
                    }
                }
            } catch (IOException e) {
                // 无法读取时跳过
            }
        }
        return false;
    }

    public static boolean hasQEmuProps() {
        for (String[] prop : KNOWN_QEMU_PROPS) {
            // getSystemProperty returns an empty string rather than null, so calling isEmpty below
            // cannot hit null.
            String value = getSystemProperty(prop[0]);
            // With an expected value the match is exact; for example ro.hardware "ranchu" matches
            // the third entry. With null, any non-empty value matches, even qemu.hw.mainkeys "0".
            if (prop[1] == null ? !value.isEmpty() : prop[1].equals(value)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasVmosProps() {
        for (String prop : KNOWN_VMOS_PROPS) {
            if (!getSystemProperty(prop).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    //通过反射读取隐藏的 android.os.SystemProperties，读不到时为空串
    public static String getSystemProperty(String key) {
        try {
            // invoke takes null as its target because get is a static method.
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, key);
            // Every failure, from a missing class or method to a non-String result failing the
            // cast, ends in the catch. Callers therefore cannot tell an absent property from an
            // unreadable one.
            return value == null ? "" : (String) value;
        } catch (Exception e) {
            return "";
        }
    }
}
