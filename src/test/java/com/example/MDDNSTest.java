package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MDDNSTest {
    @BeforeClass
    public static void start() {
        KcbTestSupport.start();
    }

    // J2: DDNS login, then the heartbeat reports this host's address as the server sees it
    @Test
    public void domainLoginStartsHeartbeat() throws Exception {
        assertEquals("密码错误", MDDNS.DomainUserLogin("device01", "wrong"));
        assertEquals("ok", MDDNS.DomainUserLogin("device01", "ddns123"));
        byte[] address = {'B', 10, (byte) 213, 0, 1};
        long end = System.currentTimeMillis() + 5000;
        while (!KcbTestSupport.received(address) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        MDDNS.SetHeartBeatStart(0);
        assertTrue(KcbTestSupport.received(address));
    }
}
