/*
 * Robolectric tests of MainActivity's security checks, built on UnityGameHost.launch, ShadowBuild
 * and installed-package changes. Through the activity they pin down SecurityCheckUtil and NDKUtil
 * behavior: a listening port, the debuggable flag, test-keys tags, a root manager package, and the
 * native library loading only once.
 */
package com.elvotix.mytool;

import static com.elvotix.mytool.UnityGameHost.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.pm.ApplicationInfo;
import android.content.pm.Signature;

import com.elvotix.mytool.EasyProtector.utils.NDKUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class SecurityCheckTest {

    @Test
    public void signatureIsTheCertificatesText() throws Throwable {
        // The expected text comes from UnityGameHost.certificate() through
        // Signature.toCharsString, the same conversion SecurityCheckUtil.getSignature applies.
        assertEquals(new Signature(UnityGameHost.certificate()).toCharsString(), launch().checkSignature());
    }

    @Test
    public void debugFollowsTheDebuggableFlag() throws Throwable {
        MainActivity activity = launch();
        assertFalse(activity.checkIsDebug());
        // Changing the flag on the live ApplicationInfo is enough, because the check reads the
        // flags at call time.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(activity.checkIsDebug());
    }

    @Test
    public void portIsUsedWhileSomethingListens() throws Throwable {
        MainActivity activity = launch();
        int port;
        // Port 0 lets the system pick a free port, and a backlog of 1 covers the single probe
        // connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = server.getLocalPort();
            assertTrue(activity.checkIsPortUsing("127.0.0.1", port));
        }
        // After the server closes, connecting to the same port fails, so the check must report the
        // port free.
        assertFalse(activity.checkIsPortUsing("127.0.0.1", port));
    }

    @Test
    public void noXposedNorTracerHere() throws Throwable {
        MainActivity activity = launch();
        assertFalse(activity.checkIsXposedExist());
        assertFalse(activity.checkXposedExistAndDisableIt());
        assertFalse(activity.checkIsBeingTracedByJava());
    }

    @Test
    public void nativeLibraryLoadsOnceAndShowsInMaps() throws Throwable {
        MainActivity activity = launch();
        // A library already loaded in the test process must be found in the map, while
        // libantidebug must not appear until the C-side trace check has run.
        assertTrue(activity.checkHasLoadSO("libjava"));
        assertFalse(activity.checkHasLoadSO("libantidebug"));
        activity.checkIsBeingTracedByC();
        assertTrue(activity.checkHasLoadSO("libantidebug"));
        // A second load must not reach the loader, because NDKUtil's loaded flag is already set;
        // the lambda fails the test if it is called.
        NDKUtil.loadLibrariesOnce(name -> fail("loaded again: " + name));
    }

    @Test
    public void rootFromTestKeysOrARootManager() throws Throwable {
        MainActivity activity = launch();
        assertEquals(0, activity.CheckAndroidHasRoot());
        ShadowBuild.setTags("test-keys");
        // The test-keys tag alone must make the check return 1.
        assertEquals(1, activity.CheckAndroidHasRoot());
        ShadowBuild.setTags("release-keys");
        // With release-keys tags, an installed root manager package must still give 1.
        UnityGameHost.install("com.topjohnwu.magisk");
        assertEquals(1, activity.CheckAndroidHasRoot());
    }
}
