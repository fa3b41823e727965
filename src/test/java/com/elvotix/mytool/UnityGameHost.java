package com.elvotix.mytool;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.elvotix.lostabyss.BuildConfig;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * The Unity game's part: it launches MainActivity and calls its public methods by name, as
 * AndroidJavaObject.Call does. Run it with
 * mvn -q test -Dtest=UnityGameHost -Dcalls="getDeviceModel;checkIsPortUsing 127.0.0.1 8080;getSHA1Real"
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameHost {

    /** Signs the app's package, as installing a signed APK does, gives the device external storage, launches MainActivity. */
    static MainActivity launch() throws Exception {
        Signature[] signatures = {new Signature(certificate())};
        PackageInfo own = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(BuildConfig.APPLICATION_ID);
        own.signatures = signatures;
        own.signingInfo = new SigningInfo();
        // Both the legacy signatures field and SigningInfo carry the same certificate, so reads
        // through either API agree.
        shadowOf(own.signingInfo).setSignatures(signatures);
        ShadowEnvironment.addExternalDir("sdcard");
        // setup() drives the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The DER signing certificate made once with keytool. */
    static byte[] certificate() throws Exception {
        try (InputStream in = UnityGameHost.class.getResourceAsStream("/signing-cert.der")) {
            // If the resource is absent, getResourceAsStream returns null and this line throws
            // NullPointerException.
            return in.readAllBytes();
        }
    }

    /** Installs another app on the device. */
    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** What the game receives through UnitySendMessage while the job runs. */
    static String sent(ThrowingRunnable job) throws Throwable {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            job.run();
        } finally {
            // Restoring in finally keeps later output on the console even when the job throws.
            System.setOut(out);
        }
        return buffer.toString();
    }

    @Test
    public void run() throws Exception {
        MainActivity activity = launch();
        // An unset property yields one empty entry, which is skipped below, so no calls are made.
        for (String call : System.getProperty("calls", "").split(";")) {
            String[] words = call.trim().split(" +");
            if (words[0].isEmpty()) {
                continue;
            }
            String shown = words[0] + "(" + String.join(", ", Arrays.copyOfRange(words, 1, words.length)) + ")";
            // Methods are matched on name and parameter count only; among overloads with the same
            // count, the first one getMethods returns is taken.
            Method method = Arrays.stream(MainActivity.class.getMethods())
                    .filter(m -> m.getName().equals(words[0]) && m.getParameterCount() == words.length - 1)
                    .findFirst().orElseThrow(() -> new NoSuchMethodException(shown));
            Object[] args = new Object[words.length - 1];
            for (int i = 0; i < args.length; i++) {
                // Words for int parameters are parsed, so "8080" becomes Integer 8080; a
                // non-numeric word there throws and ends the test.
                args[i] = method.getParameterTypes()[i] == int.class ? Integer.valueOf(words[i + 1]) : words[i + 1];
            }
            try {
                System.out.println(shown + " = " + method.invoke(activity, args));
            } catch (InvocationTargetException e) {
                // Exceptions inside the called method are printed, and the loop goes on to the
                // next call.
                System.out.println(shown + " threw " + e.getCause());
            }
        }
    }
}
