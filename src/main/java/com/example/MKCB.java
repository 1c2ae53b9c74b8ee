/*
 * Runs a UDP request/reply client. INITIALIZE starts two threads. The receive thread binds a local
 * port from 1820 upward and queues each datagram into a 4096-byte ring, tracked by a 32-slot FIFO
 * of offsets and lengths. The send thread transmits the shared send buffer whenever a length is
 * posted. Each command method writes a header and payload into that buffer, then SendRcvCommand
 * posts it and scans the FIFO for a reply with the same type and command, trying up to three
 * times. A successful login stores an 18-byte flag that later headers carry, and INITIALIZE must
 * run first because it allocates the buffers and latches the commands use.
 */
package com.example;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public class MKCB {

    private static String gsServerIP = null;
    private static short g2UDP_PORT = 0;

    /**
     * Packet serial, advanced by CreatePacket before every new request; starting at 2 means the
     * first packet carries 3.
     */
    private static byte  gNTX_Counter = 2;
    /**
     * Write index of the 32-slot receive FIFO; SendRcvCommand reads from gNRX_OutFIFO, and equal
     * indices mean no unread datagram.
     */
    private static byte  gNRX_InFIFO = 0;
    private static byte  gNRX_OutFIFO = 0;
    /**
     * Set to 1 while SendRcvCommand owns the send buffer; other callers spin on it with 1 ms
     * sleeps.
     */
    private static byte  gNTX_Busy = 0;
    /**
     * Offset in gNRX_DataBuffer where the next datagram is written.
     */
    private static short g2NRX_DataStart = 0;
    /**
     * Per FIFO slot, the start offset and length of a received datagram inside gNRX_DataBuffer.
     */
    private static short[] g2NRX_AddrBuffer = null;
    private static short[] g2NRX_LengBuffer = null;
    private static byte[]  gNRX_DataBuffer = null;
    private static byte[]  gNTX_DataBuffer = null;
    private static byte[]  gDDNS_HeartBeat = null;
    /**
     * Bytes of gNTX_DataBuffer waiting for the send thread; zero means nothing pending.
     */
    private static short g2NTX_SendLength = 0;

    private static DatagramSocket gmSOCKET = null;
    /**
     * One-shot latches: after their first countDown they stay open, so every later await returns
     * at once and the waiting loops effectively poll.
     */
    private static CountDownLatch gmNRX_Signal;
    private static CountDownLatch gmNTX_Signal;

    /**
     * Copied into bytes 6..23 of every OPTION and PASS_OPTION header; replaced when a login
     * succeeds.
     */
    private static byte[] gKCB_LoginFlag = null;
    /**
     * Server-issued id of the last verification image, -1 until GetVerifyCode succeeds; login
     * sends it next to the typed code.
     */
    private static short g2KCB_VerifyCode;

    //初始化以及接收数据线程
    public static void INITIALIZE(String filePath, String deviceModel) {
        gKCB_LoginFlag = new byte[18];
        g2NRX_AddrBuffer = new short[32];
        g2NRX_LengBuffer = new short[32];
        gNRX_DataBuffer = new byte[64 * 64];
        gNTX_DataBuffer = new byte[1460];

        gmNRX_Signal = new CountDownLatch(1);
        gmNTX_Signal = new CountDownLatch(1);

        g2KCB_VerifyCode = -1; // 初始化验证码词


        Runnable RXrunnable = new Runnable() {
            @Override
            public void run() {
                g2UDP_PORT = 1820;
                gsServerIP = "203.0.113.10"; //服务器地址

                // The kcb.server system property, or its default, replaces the address assigned
                // just above.
                gsServerIP = System.getProperty("kcb.server", "203.0.113.20");
                while (true) {
                    try {
                        // Bind attempts start at 1820; each failure moves to the next port and
                        // retries while below 1900. The bound number is also the destination port
                        // the send thread uses.
                        gmSOCKET = new DatagramSocket(g2UDP_PORT);
                        gmSOCKET.setSoTimeout(1000);
                    } catch (IOException e) {
                        if (++g2UDP_PORT < 1900) continue;
                    }
                    if (g2UDP_PORT == 1900 - 1) g2UDP_PORT = 0;
                    while (true) {
                        try {
                            // 缓冲区尾部空间不足, 回到起始
                            if (g2NRX_DataStart + 1460 > gNRX_DataBuffer.length) {
                                g2NRX_DataStart = 0;
                            }
                            DatagramPacket packet = new DatagramPacket(gNRX_DataBuffer, g2NRX_DataStart, 1460);
                            gmSOCKET.receive(packet);
                            if (packet.getLength() > 0) {
                                // The slot is filled before gNRX_InFIFO advances, so a reader that
                                // sees the new index also sees its offset and length.
                                g2NRX_AddrBuffer[gNRX_InFIFO] = g2NRX_DataStart;
                                g2NRX_LengBuffer[gNRX_InFIFO] = (short) packet.getLength();
                                g2NRX_DataStart = (short) (g2NRX_DataStart + g2NRX_LengBuffer[gNRX_InFIFO]);
                                if (++gNRX_InFIFO == 32) {
                                    gNRX_InFIFO = 0;
                                }
                            }
                        } catch (IOException e) {
                            // 接收超时，继续等待
                        }
                        // Runs after each datagram or 1 s socket timeout, so the receive latch
                        // opens even when nothing arrives.
                        gmNRX_Signal.countDown();
                    }
                }
            }
        };
        Thread RXthread = new Thread(RXrunnable);
        RXthread.start();

        Runnable TXrunnable = new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        continue;
                    }
                    // Holds off while the port is still zero.
                    if (g2UDP_PORT <= 0) continue;
                    while (true) {
                        try {
                            gmNTX_Signal.await();
                            if (g2NTX_SendLength > 0) {
                                try {
                                    // Length is read before being cleared, so a command posted
                                    // while this send is in progress keeps its own length.
                                    DatagramPacket datagramPacket = new DatagramPacket(gNTX_DataBuffer, g2NTX_SendLength, InetAddress.getByName(gsServerIP), g2UDP_PORT);
                                    g2NTX_SendLength = 0;   // 发出前清除, 收到回复后写入的下一条命令不被清掉
                                    gmSOCKET.send(datagramPacket);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    MAPI.DEBUG(0xA4);
                                    g2NTX_SendLength = 0;
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        Thread TXthread = new Thread(TXrunnable);
        TXthread.start();
    }

    //获取设备验证码函数
    public static String GetVerifyCode(String szString){
        // Replies are copied to offset 2 and preceded by a 2-byte length word, hence two bytes
        // more than a datagram.
        byte[]   s2 = new byte[1462];

        String  ans = PASS_OPTION_Command(MKCC.cKBA_OPTN_VERIFY, 0, 0, null, s2);

        if (ans == "ok") {
            // 保存验证码ID, 验证码图片写入文件
            g2KCB_VerifyCode = (short) MAPI.BUFF8_WORD(8, s2);
            try {
                FileOutputStream out = new FileOutputStream(szString);
                // The image is the reply past its first 8 bytes: s2 from offset 10, with length
                // word minus 8, e.g. a 300-byte reply writes 292 bytes.
                out.write(s2, 10, MAPI.BUFF8_WORD(0, s2) - 8);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ans;
    }

    //登陆服务器
    public static String UserLoginServer(String szMailPhone,String szPassword,String szCode)
    {
        byte[]   s1 = new byte[1460];
        byte[]   s2 = new byte[1462];

        String  ans;

        MAPI.COPY_BUFF8(18,0,gKCB_LoginFlag,6,s1);

        // s1[5] becomes the command argument: 2 when the ID looks like an email, which also
        // encodes it at s1 offset 32; otherwise 65 and nothing is written there.
        s1[5] = MUserIdPhoneEmail(szMailPhone,32,s1);

        // Writes the code at 24, the verification id at 30 and the password at 50; in the 44-byte
        // payload sent below these shift by 24 to 0, 6 and 26, with the user ID at 8.
        MRegisterClassCommand(null, szPassword, szCode, null, s1);

        // 发出s1的24..67字节
        ans = PASS_OPTION_Command(MKCC.cKBA_OPTN_USER_LOG, s1[5], 44, Arrays.copyOfRange(s1, 24, 68), s2);

        if (ans == "ok") {    // 保存登录标识
            // s2 offset 8 is reply byte 6, so reply bytes 6..23 become the new login flag.
            MAPI.COPY_BUFF8(18, 8, s2, 0, gKCB_LoginFlag);
        }
        return ans;
    }

    //注册账号函数
    private static void MRegisterClassCommand(String szMail_Phone,String szPassword,String szVerifyCode,String NewPassWord,byte[] out_data)
    {
        // Each non-null argument is written at its fixed offset; null ones leave the caller's
        // bytes untouched.
        if(szVerifyCode != null)
        {
            MAPI.CLEAR_BUFF8(6,24,out_data);
            MAPI.STRING_BUFF8(szVerifyCode,24,out_data);
            MAPI.WORD_BUFF8(g2KCB_VerifyCode,30,out_data);
        }

        if(szMail_Phone != null)
        {
            MAPI.FIX_NET_NAME_ENCODE(12,szMail_Phone,32,out_data);
        }

        if(szPassword != null)
        {
            MAPI.FIX_NET_NAME_ENCODE(12,szPassword,50,out_data);
        }

        if(NewPassWord != null)
        {
            MAPI.FIX_NET_NAME_ENCODE(12,NewPassWord,59,out_data);
        }
    }


    //判断账号是手机或邮箱
    private static byte MUserIdPhoneEmail(String aNewUserID,int offset,byte[] out_data)
    {
        byte CapStream = 0;
        byte TelStream = 0;
        byte ret = 65;
        char k = 0;
        int i = 0;

        MAPI.DEBUG(0x55);
        while (i < aNewUserID.length())
        {
            k = aNewUserID.charAt(i);
            if (k == '@')
            {
                if (CapStream == 0)
                {
                    CapStream = 1;
                }
            } else if (k == '.')
            {
                if (CapStream == 1)
                {
                    CapStream = 3;
                }
            } else if (k >= '0' && k <= '9')
            {
                if (k > 127)
                {
                    return 64;
                }
            } else
            {
                TelStream = 1;
            }
            i++;
        }


        MAPI.DEBUG(0x56);
        if (CapStream == 3)
        {
            MAPI.FIX_NET_NAME_ENCODE(24, aNewUserID, offset, out_data);
            ret = 2;
        }
        return (ret);
    }

    // 带登录标识的选项命令; 各命令一次只由一个线程发出和等待回复(共用发送缓冲区)
    public static synchronized String OPTION_Command(int m1, int m2, int m3, byte[] in_data, byte[] out_data) {
        // Header: [0] checksum, [1] serial (both filled by CreatePacket), [2] type, [3] zero, [4]
        // command, [5] argument, [6..23] login flag, then m3 payload bytes from 24.
        gNTX_DataBuffer[2] = MKCC.cKBA_TYPE_OPTION;
        gNTX_DataBuffer[3] = 0;
        gNTX_DataBuffer[4] = (byte) m1;
        gNTX_DataBuffer[5] = (byte) m2;

        MAPI.COPY_BUFF8(18, 0, gKCB_LoginFlag, 6, gNTX_DataBuffer);
        if (m3 > 0) {    // 加入内容数据信息
            MAPI.COPY_BUFF8(m3, 0, in_data, 24, gNTX_DataBuffer);
        }
        // 发出指令和接收返回数据包
        int rxLength = SendRcvCommand(24 + m3, 2, out_data);

        if (rxLength > 0) {
            MAPI.WORD_BUFF8(rxLength, 0, out_data);
            return MKCC.MErrorCodeString(2, out_data);
        } else {
            return ("网络出错");
        }
    }

    /**
     * Same as OPTION_Command apart from the type byte; all three command methods are static
     * synchronized, so they share the class lock and never fill gNTX_DataBuffer at once.
     */
    public static synchronized String PASS_OPTION_Command(int m1, int m2, int m3, byte[] in_data, byte[] out_data) {
        gNTX_DataBuffer[2] = MKCC.cKBA_TYPE_PASS_OPTION;
        gNTX_DataBuffer[3] = 0;
        gNTX_DataBuffer[4] = (byte) m1;
        gNTX_DataBuffer[5] = (byte) m2;

        MAPI.COPY_BUFF8(18, 0, gKCB_LoginFlag, 6, gNTX_DataBuffer);
        if (m3 > 0) {    // 加入内容数据信息
            MAPI.COPY_BUFF8(m3, 0, in_data, 24, gNTX_DataBuffer);
        }
        // 发出指令和接收返回数据包
        int rxLength = SendRcvCommand(24 + m3, 2, out_data);

        if (rxLength > 0) {
            MAPI.WORD_BUFF8(rxLength, 0, out_data);
            return MKCC.MErrorCodeString(2, out_data);
        } else {
            return ("网络出错");
        }
    }

    public static synchronized String FAST_Command(int m1, int m2, int m3, byte[] in_data, byte[] out_data) {
        // No login flag here: the payload follows the 6-byte header directly.
        gNTX_DataBuffer[2] = MKCC.cKBA_TYPE_FAST_OPTION;
        gNTX_DataBuffer[3] = 0;
        gNTX_DataBuffer[4] = (byte) m1;
        gNTX_DataBuffer[5] = (byte) m2;

        if (m3 > 0) {    // 加入内容数据信息
            MAPI.COPY_BUFF8(m3, 0, in_data, 6, gNTX_DataBuffer);
        }
        //发送命令并接收返回的命令
        int rxLength = SendRcvCommand(6 + m3, 2, out_data);

        if (rxLength > 0) {
            MAPI.WORD_BUFF8(rxLength, 0, out_data);
            return MKCC.MErrorCodeString(2, out_data);
        } else {
            return ("网络出错");
        }
    }


    //校验函数
    public static byte GET_NET_CHECKSUM(int length, byte[] in_data)
    {
        // Sums bytes 1..length-1 modulo 256, leaving out byte 0 where the result goes, e.g. length
        // 4 adds in_data[1], in_data[2] and in_data[3].
        byte  s = 0;
        int   k = 0;

        k = 1;
        s = in_data[k];
        do
        {
            s = (byte) (s + in_data[++k]);

        }while(k + 1 < length);
        return (s);
    }


    public static void CreatePacket(int length, byte[] in_data) {
        // 转换流水号数值，循环1->254
        if ((++gNTX_Counter & 0xFF) == 255) {
            gNTX_Counter = 1;
        }
        // 写入命令流水号
        in_data[1] = gNTX_Counter;
        // The serial is written before the checksum because byte 1 is part of the sum.
        in_data[0] = GET_NET_CHECKSUM(length, in_data);
    }


    public static int SendRcvCommand(int length, int offset, byte[] in_data)
    {
        long  startTime = 0;
        byte  k = 0;

        while (gNTX_Busy > 0) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        gNTX_Busy = 1;
        CreatePacket(length, gNTX_DataBuffer);
        // Skips datagrams queued before this request, so only packets received afterwards are
        // examined.
        gNRX_OutFIFO = gNRX_InFIFO;

        do {
            // Each of the three attempts resends the same packet with the same serial;
            // CreatePacket runs only once.
            g2NTX_SendLength = (short) length;
            gmNTX_Signal.countDown();
            startTime = System.currentTimeMillis();
            // With a null in_data no reply is awaited: the length is posted three times and 0 is
            // returned.
            while (in_data != null) {
                try {
                    gmNRX_Signal.await();
                    if(gNRX_InFIFO != gNRX_OutFIFO)
                    {
                        int Addr = g2NRX_AddrBuffer[gNRX_OutFIFO];
                        int Leng = g2NRX_LengBuffer[gNRX_OutFIFO];
                        // A reply matches when its type byte, ignoring bit 7, and its command byte
                        // equal the request's; other datagrams are skipped.
                        if(gNTX_DataBuffer[2] == (gNRX_DataBuffer[Addr + 2] & 0x7F))
                        {
                            if (gNTX_DataBuffer[4] == gNRX_DataBuffer[Addr + 4])
                            {
                                MAPI.COPY_BUFF8(Leng,Addr,gNRX_DataBuffer,offset,in_data);
                                gNTX_Busy = 0;
                                return Leng;
                            }
                        }
                        if (++gNRX_OutFIFO == 32)
                        {
                            gNRX_OutFIFO = 0;
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Each attempt waits up to 5000 ms, so a call can block about 15 s before
                // returning 0.
                if (System.currentTimeMillis() - startTime > 2500 * 2) {
                    break;
                }
            }
        } while (++k < 3);

        gNTX_Busy = 0;
        return (0);
    }
}
