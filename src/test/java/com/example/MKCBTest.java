package com.example;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.FutureTask;

import org.junit.BeforeClass;
import org.junit.Test;

public class MKCBTest {
    @BeforeClass
    public static void start() {
        KcbTestSupport.start();
    }

    // a command the server does not know answers the text of its 0xC8 reply, still after more
    // than 4 KB of replies have filled the receive buffer and while another thread sends its own
    @Test
    public void unknownCommandAnswersServerText() throws Exception {
        // A FutureTask rethrows the other thread's exception from get(), so that thread's failure
        // fails this test.
        FutureTask<String> other = new FutureTask<>(() -> send(2));
        new Thread(other).start();
        // Each thread must get back its own m2, so the replies to one sender never reach the
        // other.
        assertEquals("unknown command: type 1, m1 112, m2 1", send(1));
        assertEquals("unknown command: type 1, m1 112, m2 2", other.get());
    }

    // sends command 0x70/m2 until more than 4 KB of replies are in; answers the first wrong text, or the last
    private static String send(int m2) {
        byte[] out = new byte[1462];
        String answer;
        int received = 0;
        do {
            answer = MKCB.FAST_Command(0x70, m2, 0, null, out);
            // The first word of out counts the reply bytes, and their sum drives the loop past
            // 4096.
            received += MAPI.BUFF8_WORD(0, out);
        } while (answer.equals("unknown command: type 1, m1 112, m2 " + m2) && received <= 4096);
        return answer;
    }
}
