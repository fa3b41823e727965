/*
 * Robolectric tests of MainActivity's device checks. Each test launches the activity through
 * UnityGameHost.launch and changes shadowed telephony, Build or package state between assertions.
 * The assertions fix the expected results: a phone type or a large screen makes a real device, a
 * SIM passes when absent or when its operator and country details agree, and an installed analysis
 * package means taint tracking.
 */
package com.elvotix.mytool;

import static com.elvotix.mytool.UnityGameHost.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceCheckTest {

    private static ShadowTelephonyManager telephony(MainActivity activity) {
        // Returns the Robolectric shadow so a test can set the phone type and SIM values the
        // activity reads.
        return shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
    }

    @Test
    public void realDeviceIsAPhoneOrATablet() throws Throwable {
        MainActivity activity = launch();
        telephony(activity).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        assertTrue(activity.isRealDevice());
        // With no phone type and the default screen size, the device must no longer count as real.
        telephony(activity).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertFalse(activity.isRealDevice());
        // Adding the large qualifier flips the result back, even though the phone type is still
        // none.
        RuntimeEnvironment.setQualifiers("+large");
        assertTrue(activity.isRealDevice());
    }

    @Test
    public void deviceModelIsTheBuildModel() throws Throwable {
        ShadowBuild.setModel("Pixel 8");
        assertEquals("Pixel 8", launch().getDeviceModel());
    }

    @Test
    public void simCardOfAChineseOperator() throws Throwable {
        MainActivity activity = launch();
        ShadowTelephonyManager sim = telephony(activity);
        // An absent SIM already passes the check.
        sim.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertTrue(activity.checkSimCard());
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        sim.setSimOperator("46000");
        sim.setSimOperatorName("CMCC");
        sim.setSimCountryIso("cn");
        sim.setNetworkCountryIso("cn");
        sim.setNetworkOperatorName("China Mobile");
        assertTrue(activity.checkSimCard());
        // Changing only the network country away from the SIM's cn must make the check fail.
        sim.setNetworkCountryIso("us");
        assertFalse(activity.checkSimCard());
        sim.setNetworkCountryIso("cn");
        // With the country restored, this operator code alone must make the check fail.
        sim.setSimOperator("31026");
        assertFalse(activity.checkSimCard());
    }

    @Test
    public void noDebuggerHere() throws Throwable {
        assertFalse(launch().isDebugged());
    }

    @Test
    public void taintFromTheAnalysisApp() throws Throwable {
        MainActivity activity = launch();
        assertFalse(activity.isTaintTrackingDetected());
        // Once the analysis package is installed, the check must report taint tracking.
        UnityGameHost.install("org.appanalysis");
        assertTrue(activity.isTaintTrackingDetected());
    }
}
