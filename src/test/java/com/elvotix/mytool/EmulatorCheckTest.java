/*
 * Robolectric tests of MainActivity's emulator, QEMU and virtual-container checks. Each test
 * changes one shadowed Build value, system property, IMSI or local socket and asserts that the
 * verdict flips. ShadowBuild and ShadowSystemProperties are reset between cases so earlier
 * overrides do not leak into later assertions.
 */
package com.elvotix.mytool;

import static com.elvotix.mytool.UnityGameHost.launch;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.LocalServerSocket;
import android.telephony.TelephonyManager;

import com.elvotix.lostabyss.BuildConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class EmulatorCheckTest {

    @Test
    public void emulatorFromBuildValuesOrProperties() throws Throwable {
        MainActivity activity = launch();
        assertFalse(activity.checkIsRunningInEmulator());
        // A Build fingerprint beginning with generic must on its own make the check true.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1.201013.001/6903271:userdebug/dev-keys");
        assertTrue(activity.checkIsRunningInEmulator());
        ShadowBuild.reset();
        // one more emulator trait on top of the properties Robolectric lacks passes the threshold
        ShadowSystemProperties.override("ro.hardware", "vbox86");
        assertTrue(activity.checkIsRunningInEmulator());
        ShadowSystemProperties.reset();
        // This is the exact key and value pair listed first in FindEmulator's KNOWN_QEMU_PROPS.
        ShadowSystemProperties.override("ro.kernel.qemu", "1");
        assertTrue(activity.checkIsRunningInEmulator());
    }

    @Test
    public void qemuFromTheEmulatorsImsi() throws Throwable {
        MainActivity activity = launch();
        assertFalse(activity.isQEmuEnvDetected());
        // The value equals FindEmulator's KNOWN_IMSI constant.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("310260000000000");
        assertTrue(activity.isQEmuEnvDetected());
    }

    @Test
    public void virtualApkFromVmosOrATakenSocketName() throws Throwable {
        MainActivity activity = launch();
        // Any non-empty value for this key counts, as in FindEmulator.hasVmosProps.
        ShadowSystemProperties.override("vmos.camera.enable", "1");
        assertTrue(activity.checkIsRunningInVirtualApk());
        ShadowSystemProperties.reset();
        // A local server socket held under the application id makes the check find the name
        // already taken.
        try (LocalServerSocket otherCopy = new LocalServerSocket(BuildConfig.APPLICATION_ID)) {
            assertTrue(activity.checkIsRunningInVirtualApk());
        }
        // Once the test's socket is closed, the first call claims the name and returns false, and
        // the repeat also returns false. This matches VirtualApkCheckUtil, which stops checking
        // once it holds a socket.
        assertFalse(activity.checkIsRunningInVirtualApk());
        assertFalse(activity.checkIsRunningInVirtualApk());
    }
}
