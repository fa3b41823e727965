// Stand-in for android.net.LocalServerSocket under Robolectric, which has no AF_UNIX sockets.
// A Robolectric shadow (registered in robolectric.properties) that claims the socket's name on this
// machine with an exclusive lock on a file named after it in java.io.tmpdir: while one holder lives,
// a second claim of the name fails with IOException; the name is free again when the holder closes
// or its process ends.
package com.elvotix.stubs;

import android.net.LocalServerSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {

    private FileChannel channel;

    @Implementation
    protected void __constructor__(String name) throws IOException {
        FileChannel claim = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "localsocket-" + name),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        try {
            if (claim.tryLock() != null) {
                channel = claim;
                return;
            }
        } catch (OverlappingFileLockException e) {
            // held by another claim inside this process
        }
        claim.close();
        throw new IOException("Address already in use: " + name);
    }

    @Implementation
    protected void close() throws IOException {
        if (channel != null) {
            channel.close();
        }
    }
}
