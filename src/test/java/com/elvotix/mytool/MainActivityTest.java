/*
 * Robolectric tests of MainActivity's permission handling, signature fingerprints and messages
 * sent to Unity. launch starts the activity, and sent wraps an action and yields text the
 * assertions search for the expected messages. The fingerprint constants are compared with both
 * direct and round-tripped results, so changing the test certificate means updating both constants
 * together.
 */
package com.elvotix.mytool;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.elvotix.mytool.UnityGameHost.launch;
import static com.elvotix.mytool.UnityGameHost.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.elvotix.mytool.EncryptTool.MD5Coder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // keytool -printcert (MD5: openssl x509 -fingerprint -md5) of src/test/resources/signing-cert.der
    static final String SHA1 = "4E:AF:1B:DF:97:C8:6E:2A:72:C6:54:03:B9:16:C5:A0:B7:35:B8:87";
    static final String MD5 = "F0:B1:A9:A5:8E:04:34:22:8B:8B:5E:2E:B9:93:9E:3B";

    @Test
    public void startSendsTheRootResult() throws Throwable {
        // Starting the activity must send a GetRootRight message with 0 to GameManager on the
        // unrooted test device.
        assertTrue(sent(UnityGameHost::launch).contains("UnitySendMessage GameManager GetRootRight 0"));
    }

    @Test
    public void storagePermissionIsCheckedRequestedAndReported() throws Throwable {
        MainActivity activity = launch();
        Application app = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        int uid = app.getApplicationInfo().uid;
        // The errored app-op mode for all-files access must make the check false, and the result
        // callback for request 1024 must report false too.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertFalse(activity.checkHasExternalPermission());
        assertTrue(sent(() -> activity.onActivityResult(1024, Activity.RESULT_OK, null)).contains("HasExternalPermission false"));
        // Switching the same op to allowed must flip both the direct check and the reported
        // result.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertTrue(activity.checkHasExternalPermission());
        assertTrue(sent(() -> activity.onActivityResult(1024, Activity.RESULT_OK, null)).contains("HasExternalPermission true"));

        // The request must open the all-files access settings screen for this package, using
        // request code 1024, the same code onActivityResult handles above.
        activity.requestManageExternalstoragePermission();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1024, started.requestCode);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, started.intent.getAction());
        assertEquals("package:com.elvotix.lostabyss", started.intent.getDataString());

        String[] asked = {READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request 2000 must report true only when every requested permission is granted; a single
        // denial gives false.
        assertTrue(sent(() -> activity.onRequestPermissionsResult(2000, asked, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED}))
                .contains("ReadExternalPermission true"));
        assertTrue(sent(() -> activity.onRequestPermissionsResult(2000, asked, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED}))
                .contains("ReadExternalPermission false"));
    }

    @Test
    public void permissionChecksTellGrantedFromDenied() throws Throwable {
        MainActivity activity = launch();
        Context ctx = activity.getApplicationContext();
        String[] storage = {READ_EXTERNAL_STORAGE};
        String[] camera = {CAMERA};
        // the package manager answers from the manifest; the context only once the user has granted it
        assertTrue(activity.checkPermission1(ctx, storage));
        assertFalse(activity.checkPermission1(ctx, camera));
        // Before the grant, checkPermission2 is false for storage even though checkPermission1 was
        // true.
        assertFalse(activity.checkPermission2(ctx, storage));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        assertTrue(activity.checkPermission2(ctx, storage));
        assertFalse(activity.checkPermission2(ctx, camera));
        // checkPermission3 follows the runtime grant: true for storage, false for camera.
        assertTrue(activity.checkPermission3(ctx, storage));
        assertFalse(activity.checkPermission3(ctx, camera));
    }

    @Test
    public void signatureFingerprintsAndTheirEncryption() throws Throwable {
        MainActivity activity = launch();
        assertEquals(SHA1, activity.getSHA1Real());
        // getSHA2 must give the same SHA1 text as getSHA1Real.
        assertEquals(SHA1, activity.getSHA2());
        assertEquals(MD5, activity.getMD5Real());
        // A 24-byte key, Base64 encoded, is passed to getSHA1, and its result goes back through
        // getSHA3, which must recover the plain fingerprint.
        String key = Base64.getEncoder().encodeToString("0123456789abcdefghijklmn".getBytes());
        assertEquals(SHA1, activity.getSHA3(key, activity.getSHA1(key)));
        // An invalid key must not throw; the exception text comes back as the result, beginning
        // with the InvalidKeyException class name.
        assertTrue(activity.getSHA1("AAAA").startsWith("java.security.InvalidKeyException"));
    }

    @Test
    public void md5OfAKnownInput() {
        // Checks MD5Coder against a known digest of "abc", written as lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Coder.encryptionMD5("abc".getBytes()));
    }
}
