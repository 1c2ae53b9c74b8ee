package com.example;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import org.junit.Test;

public class MAPITest {
    // name codes: letter, digit, symbol, pair, symbol, group of three, then 0 up to out_size
    @Test
    public void netNameEncodePacksSixBitCodes() {
        byte[] out = new byte[11];
        Arrays.fill(out, (byte) 0xFF);
        MAPI.FIX_NET_NAME_ENCODE(12, "a1-cn.com", 1, out);
        assertArrayEquals(new byte[] {(byte) 0xFF, 44, 41, 105, (byte) 159, 16, 0, 0, 0, 0, (byte) 0xFF}, out);
    }
}
