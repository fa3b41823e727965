/*
 * Two independent debugger checks: one scans the current process's kernel status text for the
 * TracerPid line, and the other asks the runtime whether a Java debugger is attached.
 */
package com.elvotix.mytool.AntiEmulator.debugger;

import android.os.Debug;

import java.io.BufferedReader;
import java.io.FileReader;

//调试器检测
public class FindDebugger {

    //读取 /proc/self/status 的 TracerPid，非0表示进程正被跟踪
    public static boolean hasTracerPid() throws Exception {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/status"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("TracerPid:")) {
                    // The text after the colon is trimmed and parsed, so a pid of 0 gives false
                    // and any other pid gives true. A non-numeric value throws
                    // NumberFormatException to the caller.
                    return Integer.parseInt(line.substring("TracerPid:".length()).trim()) != 0;
                }
            }
        }
        // Reached only when the file has no TracerPid line at all.
        return false;
    }

    public static boolean isBeingDebugged() {
        return Debug.isDebuggerConnected();
    }
}
