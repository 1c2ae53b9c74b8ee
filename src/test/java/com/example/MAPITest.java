package com.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class MAPITest {
    @BeforeClass
    public static void start() {
        KcbTestSupport.start();
    }

    // records go to the listener, and after MAPI.INITIALIZE to the debug server, in order, also
    // when many wait at once, when one is longer than a packet, and at a port above 32767
    @Test(timeout = 60000)
    public void debugRecordsReachListenerThenDebugServer() throws Exception {
        MAPI.STRING("hi");
        MAPI.DEBUG(5);
        // A STRING record is 's', then the text and a space in 16-bit little-endian units, ended
        // by a zero unit.
        assertTrue(KcbTestSupport.received(new byte[] {'s', 'h', 0, 'i', 0, ' ', 0, 0, 0}));
        assertTrue(KcbTestSupport.received(new byte[] {'d', 5}));

        try (DatagramSocket debugServer = new DatagramSocket(40001, InetAddress.getLoopbackAddress())) {
            // A lost record fails after 5 s instead of waiting for the 60 s test timeout.
            debugServer.setSoTimeout(5000);
            String[] texts = new String[40];                // 205 bytes each: the FIFO and the buffer wrap
            for (int i = 0; i < 40; i++) {
                // 100 digits and the space make 101 units: 1 + 202 + 2 = 205 bytes.
                texts[i] = String.format("%0100d", i);
            }
            MAPI.INITIALIZE("target/", "127.0.0.1", 40001);
            MAPI.STRING(String.format("%0800d", 0));        // 1605 bytes: the first 1460 go
            for (String text : texts) {
                MAPI.STRING(text);
            }
            MAPI.DWORD(0x12345678);
            // The long record comes first, cut to 1460 bytes; the texts and the DWORD follow in
            // the order they were written.
            assertEquals(1460, receive(debugServer).length);
            for (int i = 0; i < 40; i++) {
                assertEquals(String.format("s%0100d ", i), new String(receive(debugServer), StandardCharsets.ISO_8859_1).replace("\0", ""));
            }
            // A DWORD record is 'w' and then the value, lowest byte first.
            assertArrayEquals(new byte[] {'w', 0x78, 0x56, 0x34, 0x12}, receive(debugServer));
        }
    }

    private static byte[] receive(DatagramSocket debugServer) throws Exception {
        // 2048 is above 1460, so a datagram longer than 1460 shows its full length and fails,
        // instead of being cut to fit and passing.
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        debugServer.receive(packet);
        return Arrays.copyOf(packet.getData(), packet.getLength());
    }

    // two keys round-trip through one properties file; FileTest answers the path and "212"
    @Test
    public void propertiesRoundTripAndFileTest() {
        // Starts with no file, so both keys come from this test; the second write must keep the
        // first key.
        new File("target/mapi-test.properties").delete();
        MAPI.WriteProperties("server", "10.213.0.2", "target/mapi-test.properties");
        MAPI.WriteProperties("port", "1820", "target/mapi-test.properties");
        assertEquals("10.213.0.2", MAPI.GetValueByKey("server", "target/mapi-test.properties"));
        assertEquals("1820", MAPI.GetValueByKey("port", "target/mapi-test.properties"));
        MAPI.INITIALIZE("target/", null, 0);
        assertEquals("target/&212", MAPI.FileTest());
    }

    @Test
    public void useTimeShowsMilliseconds() {
        MAPI.CHECK_USE_TIME_START();
        String shown = MAPI.CHECK_USE_TIME_SHOW();
        assertTrue(shown, shown.matches("\\d+毫秒"));
    }

    // packet and text helpers
    @Test
    public void packetAndTextHelpers() {
        // Lowest byte first and unsigned: 00 80 01 00 is 0x00018000 = 98304; a sign-extended 0x80
        // would spoil it.
        assertEquals(0x18000, MAPI.BUFF8_DWORD(0, new byte[] {0x00, (byte) 0x80, 0x01, 0x00}));
        // The lowest byte is the first field: 0x0A, 0xD5, 0x00, 0x01 give 10.213.0.1.
        assertEquals("10.213.0.1", MAPI.IPADDR_STRING(0x0100D50A));
        // Digits are read up to the first other character, and a leading minus is kept.
        assertEquals(-42, MAPI.STRING_DEC64(0, "-42x"));
        // Code 0x30 is shown after the text in decimal, 48.
        assertEquals("未知错误 48", MKCC.MErrorCodeString((byte) 0x30));
        // a zero length or an empty text touches nothing
        assertEquals("", MAPI.BUFF8_STRING(0, 0, new byte[2]));
        byte[] two = {1, 2};
        MAPI.COPY_BUFF8(0, 0, new byte[] {9}, 0, two);
        MAPI.CLEAR_BUFF8(0, 1, two);
        assertArrayEquals(new byte[] {1, 2}, two);
        assertEquals(0, MAPI.COMP_BUFF8(0, 0, new byte[] {1}, 0, new byte[] {2}));
        assertEquals(0, MAPI.STRING_DEC64(0, ""));
        MAPI.DBUFF8(0, 0, new byte[0]);
    }

    // name codes: letter, digit, symbol, pair, symbol, group of three, then 0 up to out_size
    @Test
    public void netNameEncodePacksSixBitCodes() {
        byte[] out = new byte[11];
        Arrays.fill(out, (byte) 0xFF);
        MAPI.FIX_NET_NAME_ENCODE(12, "a1-cn.com", 1, out);
        // 12 codes of 6 bits fill 9 bytes, out[1] to out[9], while out[0] and out[10] stay 0xFF.
        // Bytes 44, 41, 105 split into codes 11, 2, 37, 41, and 159, 16, 0 into 39, 49, 0, 0.
        assertArrayEquals(new byte[] {(byte) 0xFF, 44, 41, 105, (byte) 159, 16, 0, 0, 0, 0, (byte) 0xFF}, out);
    }
}
