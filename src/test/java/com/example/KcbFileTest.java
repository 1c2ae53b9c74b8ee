package com.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Registers the listener and initializes MDDNS once, whichever test class runs first.
 */
public class KcbFileTest {
    @BeforeClass
    public static void start() {
        KcbTestSupport.start();
    }

    // in_data of MReadFileFromSvr: login flag [0..17], selid 1, file number 7, the server's file name
    private static byte[] request(String name) {
        byte[] request = new byte[28 + name.length()];
        request[18] = 1;
        request[24] = 7;
        MAPI.STRING_BUFF8(name, 28, request);
        return request;
    }

    // a file of 81 groups, one group a call of one KcbFile, from in_out_state[10] until
    // in_out_state[9]; each call frees its port, and takes the 4 packets sent back to back
    @Test(timeout = 120000)
    public void downloadsFileGroupByGroup() throws Exception {
        // 80 full groups of 5636 bytes (4 packets of 1409) and a last group of 1000 bytes: 451,880
        // bytes in 81 groups.
        byte[] content = new byte[80 * 5636 + 1000];
        for (int i = 0; i < content.length; i++) {
            // 5636 is not a multiple of 256 (5636 mod 256 = 4), so a group written at another
            // group's place changes bytes and fails the comparison.
            content[i] = (byte) (i * 7);
        }
        Files.write(Paths.get("target/kcbfile-source.bin"), content);
        Path copy = Paths.get("target/kcbfile-copy.bin");
        // The copy must not exist beforehand, so its bytes come from this run only.
        Files.deleteIfExists(copy);
        byte[] request = request("target/kcbfile-source.bin");
        int[] state = new int[12];
        KcbFile kcbFile = new KcbFile();
        // The first call has both offsets at 0; the loop ends only once a call leaves state[10] at
        // or past state[9].
        do {
            assertEquals(0, kcbFile.MReadFileFromSvr(request.length, 0, request, state[10], state[9],
                    copy.toString(), KcbTestSupport.SERVER, state));
        } while (state[10] < state[9]);

        // Only the first group's header is expected in the copy, and it comes before all of the
        // content.
        byte[] head = new byte[32];   // file number, file length, next offset, offset 0, bytes in the group
        MAPI.DWORD_BUFF8(7, 0, head);
        MAPI.DWORD_BUFF8(content.length, 8, head);
        MAPI.DWORD_BUFF8(5636, 12, head);
        MAPI.DWORD_BUFF8(5636, 20, head);
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // The copy begins with this 16-byte text.
        expected.write("www.hsav.com    ".getBytes(StandardCharsets.US_ASCII));
        expected.write(head);
        expected.write(content);
        assertArrayEquals(expected.toByteArray(), Files.readAllBytes(copy));
        // progress of the first group: selid, 1 group, 1409 bytes in packet 0, file number 7
        assertTrue(KcbTestSupport.received(new byte[] {0, 0, 3, 1, 1, 0, 1, 0, (byte) 0x81, 5, 7, 0, 0, 0, -1, -1, -1, -1}));
    }

    // a file the server lacks answers its code 16; one that cannot be opened or written here, 15; no
    // answer in two tries, each with two resends, 3 (at 127.0.0.1 the request only reaches the client)
    @Test
    public void fileErrorsAreAnswered() {
        int[] state = new int[12];
        // The four calls share one state array; the error code also lands in state[3].
        assertEquals(16, read("target/no-such-file.bin", "target/kcbfile-missing.bin", KcbTestSupport.SERVER, state));
        assertEquals(16, state[3]);
        assertEquals(15, read("pom.xml", "target/no-such-folder/pom.xml", KcbTestSupport.SERVER, state));
        // /dev/full opens but fails on write, so this checks the write path and not only the open.
        assertEquals(15, read("pom.xml", "/dev/full", KcbTestSupport.SERVER, state));
        assertEquals(3, read("pom.xml", "target/kcbfile-none.bin", "127.0.0.1", state));
    }

    private static int read(String name, String fileName, String server, int[] state) {
        byte[] request = request(name);
        return new KcbFile().MReadFileFromSvr(request.length, 0, request, 0, 0, fileName, server, state);
    }
}
