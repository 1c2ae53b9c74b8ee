package com.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// Starts the client once per test JVM (its statics and threads last as long as the JVM) and keeps
// every message that reaches the MAPI listener.
class KcbTestSupport {
    /**
     * Null when the kcb.server property is not set.
     */
    static final String SERVER = System.getProperty("kcb.server");
    static final List<byte[]> messages = Collections.synchronizedList(new ArrayList<byte[]>());
    private static boolean started = false;

    static synchronized void start() {
        // Guarded so that a second test class does not register a second listener.
        if (!started) {
            // Keeps only length bytes, so received() compares whole messages exactly.
            MAPI.MessageListener((length, inData) -> messages.add(Arrays.copyOf(inData, length)));
            MDDNS.INITIALIZE("target/", "test");
            started = true;
        }
    }

    static boolean received(byte[] message) {
        // Iterating a synchronizedList needs its lock, or a concurrent add from the listener can
        // throw ConcurrentModificationException.
        synchronized (messages) {
            for (byte[] m : messages) {
                if (Arrays.equals(m, message)) return true;
            }
        }
        return false;
    }
}
