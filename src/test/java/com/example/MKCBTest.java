package com.example;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class MKCBTest {
    @BeforeClass
    public static void start() {
        KcbTestSupport.start();
    }

    // J4: a command the server does not know answers the text of its 0xC8 reply, still after more
    // than 4 KB of replies have filled the receive buffer (G3)
    @Test
    public void unknownCommandAnswersServerText() {
        byte[] out = new byte[1462];
        int received = 0;
        while (received <= 4096) {
            assertEquals("unknown command: type 1, m1 112, m2 1", MKCB.FAST_Command(0x70, 1, 0, null, out));
            received += MAPI.BUFF8_WORD(0, out);
        }
    }
}
