/*
 * Tests the DDNS and management logins against the server named by the kcb.server property,
 * through the one client that KcbTestSupport starts for the whole JVM. The first test logs in,
 * then polls the collected listener messages for the heartbeat's address report. The second gets a
 * verify code written to a file and uses it to log in, which switches the check-login command from
 * its error text to "ok".
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.BeforeClass;
import org.junit.Test;

public class MDDNSTest {
    @BeforeClass
    public static void start() {
        KcbTestSupport.start();
    }

    // DDNS login, then the heartbeat reports this host's address as the server sees it
    @Test
    public void domainLoginStartsHeartbeat() throws Exception {
        assertEquals("密码错误", MDDNS.DomainUserLogin("device01", "wrong"));
        assertEquals("ok", MDDNS.DomainUserLogin("device01", "ddns123"));
        byte[] address = {'B', 10, (byte) 213, 0, 1};
        // Polls every 50 ms for up to 5 seconds, since the heartbeat message arrives
        // asynchronously.
        long end = System.currentTimeMillis() + 5000;
        while (!KcbTestSupport.received(address) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        MDDNS.SetHeartBeatStart(0);
        assertTrue(KcbTestSupport.received(address));
    }

    // verify code and management login; after it OPTION commands carry the login flag
    @Test
    public void manageLoginWithVerifyCode() throws Exception {
        byte[] out = new byte[1462];
        // Must run before any management login in this JVM, because the client state is shared by
        // all tests.
        assertEquals("no login error", MKCB.OPTION_Command(MKCC.cKBA_OPTN_CHECK_LOG, 0, 0, null, out));
        assertEquals("ok", MDDNS.GetVerifyCode("target/verify-code.txt"));
        String code = new String(Files.readAllBytes(Paths.get("target/verify-code.txt")), StandardCharsets.US_ASCII);
        // Passing the code as the message shows the file contents if the pattern fails.
        assertTrue(code, code.matches("[a-z]{5}"));
        assertEquals("验证码错误", MDDNS.ManageLoginServer("admin@kcb.com", "manage7", "00000"));
        // An empty name and an empty code are still rejected on the code.
        assertEquals("验证码错误", MDDNS.ManageLoginServer("", "manage7", ""));
        assertEquals("密码错误", MDDNS.ManageLoginServer("admin@kcb.com", "wrong", code));
        // The same code is accepted after the failed attempts above.
        assertEquals("ok", MDDNS.ManageLoginServer("admin@kcb.com", "manage7", code));
        assertEquals("ok", MKCB.OPTION_Command(MKCC.cKBA_OPTN_CHECK_LOG, 0, 0, null, out));
    }
}
