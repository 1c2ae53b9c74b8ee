/*
 * Downloads one group of a file from a server over UDP and appends it to a local file. The public
 * method starts a receive thread that binds the first free local port from 1820 upward and fills
 * the shared rxBuffer, and a send thread that sends txBuffer to the server at that same port
 * number. Requests go through SendCommand, which fills txBuffer and txLength. Replies come back
 * through ReceiveCommand, with rxLength serving as a one-slot handoff flag between the threads.
 * The finally block sets threadClose to stop both threads before the file is closed.
 */
package com.example;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.CountDownLatch;

public class KcbFile {
    private byte threadBusy;
    /**
     * A nonzero value makes both worker threads leave their loops; it is set to 1 only in the
     * finally block.
     */
    private volatile byte threadClose;
    private short rxDataStart;
    private String serverIp;//服务器IP
    /**
     * Serves as both the bound local port and the server's destination port; the send thread waits
     * until it is nonzero.
     */
    private short udpPort;

    /**
     * Starts at 2, so the first packet carries counter 3.
     */
    private byte txCounter = 2;
    private byte[] rxBuffer, txBuffer;
    /**
     * A nonzero rxLength means an unread packet sits in rxBuffer; a nonzero txLength means
     * txBuffer is waiting to be sent.
     */
    private volatile short rxLength, txLength;
    private DatagramSocket socket;
    /**
     * Each latch is created with count 1, so after the first countDown every later await returns
     * at once and the loops poll the length fields.
     */
    private CountDownLatch rxSignal,txSignal;
    /**
     * Entry n-1 has the low n bits set, one bit per expected packet; for cmdid 4 it is 0x0f,
     * meaning packets 0 to 3.
     */
    private byte[] Tab_CounterBit=new byte[]{0x01,0x03,0x07,0x0f,0x1f,0x3f,0x7f,(byte)0xff};
    /**
     * These 16 bytes start the local file header when fileOffset is 0.
     */
    private byte[] Tab_hsav = new byte[]{119,119,119,46,104,115,97,118,46,99,111,109,32,32,32,32};//ASCII

    /**
     * Takes the selection id from in_data[18] and copies the rest of in_data into the request.
     * Setting bit 0x40 of in_out_state[3] forces an exit. Returns 0 after a group is written,
     * otherwise a status or error code.
     */
    public int MReadFileFromSvr(int length, int offset, byte[] in_data, int fileOffset, int fileLength, String fileName, String IPAddress, int[] in_out_state) {
        serverIp = IPAddress;
        threadClose = 0;    //本次调用的收发线程
        rxLength = 0;
        // 1460 bytes is the largest datagram received or sent.
        rxBuffer = new byte[1460];
        txBuffer = new byte[1460];
        rxSignal = new CountDownLatch(1);
        txSignal = new CountDownLatch(1);
        //UDP接收线程
        Runnable rxRunnable = new Runnable() {
            @Override
            public void run() {
                short UDPPORT1,UDPPORT2;
                UDPPORT1=1820;
                UDPPORT2=1900;
                udpPort = UDPPORT1;
                while (true)
                {
                    //绑定失败时依次尝试下一个端口
                    try {
                        // If binding fails, the next port is tried while it stays below 1900.
                        socket = new DatagramSocket(udpPort);
                        socket.setSoTimeout(1000);
                    } catch (IOException e) {
                        e.printStackTrace();
                        udpPort = (short) (udpPort + 1);
                        if (udpPort < UDPPORT2)
                        {
                            continue;
                        }
                    }
                    if (udpPort == UDPPORT2 - 1) {
                        udpPort = 0;
                    }
                    while (threadClose == 0) {
                        try {
                            // Waits for ReceiveCommand to take the previous packet, so it is never
                            // overwritten.
                            if (rxLength > 0) {Thread.sleep(1); continue;}   //上一包未交出, 不覆盖
                            DatagramPacket rxPacket = new DatagramPacket(rxBuffer, 0, 1460);
                            socket.receive(rxPacket);
                            // rxLength is written after the buffer is filled, so a reader that
                            // sees it nonzero also sees the packet data.
                            rxLength = (short) (rxPacket.getLength());
                        } catch (IOException | InterruptedException e) {
                            e.printStackTrace();
                        }
                        rxSignal.countDown();
                    }
                    socket.close();     //调用结束, 关闭端口
                    return;
                }
            }
        } ;

        Thread rxThread = new Thread(rxRunnable);
        rxThread.start();

        //UDP发送线程
        Runnable txRunnable = new Runnable() {
            @Override
            public void run() {
                //等待接收线程分配端口
                while (true) {
                    try {
                        Thread.sleep(100);
                        // Blocks until the receive thread has set a port or shutdown has begun.
                        if (udpPort > 0 || threadClose > 0) {break;}
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                while (threadClose == 0){
                    try{
                        txSignal.await();
                        if (txLength > 0) {//有数据等待发送
                            try {
                                DatagramPacket txPacket = new DatagramPacket(txBuffer, txLength, InetAddress.getByName(serverIp),udpPort);
                                socket.send(txPacket);
                            } catch (IOException e) {
                                e.printStackTrace();
                                MAPI.DEBUG(164);//txrx fail
                            }
                            // Clearing txLength stops the same packet from being sent again on the
                            // next polling pass.
                            txLength = 0;
                        }
                    }catch(InterruptedException e){e.printStackTrace();}
                }
            }
        } ;
        Thread txThread = new Thread(txRunnable);
        txThread.start();

        RandomAccessFile randomAccessFile=null;
        try {   //任何返回: 关闭文件, 收发线程退出
        try {
            // Mode "rw" creates the file if it does not exist.
            randomAccessFile = new RandomAccessFile(fileName, "rw");      //rw表示读写权限
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return MKCC.cKBA_ERR_OPEN_FILE;
        }
        int filelen = 0;
        try {
            // Seeks to the end, so every write appends to the existing content.
            if (randomAccessFile.length()>0){randomAccessFile.seek(randomAccessFile.length());}
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] sendbuff = new byte[1500];
        byte[] recvbuff = new byte[5856];	//用于发送数据的缓冲区和保存接收到的数据的缓冲区
        byte[] msgbuff =new byte[32];
        byte selid = in_data[18];

        byte sendfiletype = 0x04;
        MAPI.CLEAR_BUFF8(1500,0, sendbuff);//清缓冲区
        // The request holds 18 bytes at offset 6, fields at offsets 24 to 33, and length-18 bytes
        // from offset 34; for length 40 the last byte is at offset 55, giving sendlen 56.
        short sendlen = (short)(length + 16);
        //报文头
        sendbuff[2] = MKCC.cKBA_TYPE_READ_FILE;
        sendbuff[3] = 0;
        sendbuff[4] = selid;
        sendbuff[5] = sendfiletype;
        MAPI.COPY_BUFF8(18,0,in_data,6,sendbuff);
        // 0x5ac is 1452, the size of the receive buffer in MReadFileGroup.
        MAPI.WORD_BUFF8(0x5ac,24,sendbuff);//packet length
        MAPI.DWORD_BUFF8(fileOffset,26,sendbuff);//文件偏移地址
        MAPI.DWORD_BUFF8(fileLength,30,sendbuff);//文件长度
        MAPI.COPY_BUFF8(length-18,18,in_data,34,sendbuff);
        in_out_state[4]=MAPI.BUFF8_DWORD(24, in_data);

        int cmdnum = 0;
        short packetlen = 1452;
        {
            byte cmdid, resetflag, readflag;
            short pktblocks, blocklen, writelen;

            cmdid = sendbuff[5];
            pktblocks = 0;
            blocklen  = packetlen;
            cmdnum = 0;
            resetflag = Tab_CounterBit[cmdid-1];

            // Clears any status byte left from an earlier request, so the error bit 0x80 is not
            // misread.
            recvbuff[3] = 0;
            // The counter and checksum are stamped once, so resends in MReadFileGroup reuse the
            // same packet.
            CreatePacket(sendlen,sendbuff);
            SendCommand(sendlen,sendbuff);
            cmdnum = 0;
            // Allows two passes; a pass that misses packet 0 repeats with only the still-missing
            // bits set.
            do {
                readflag = MReadFileGroup(cmdid,(byte)(in_out_state[3]&0x40),sendlen,pktblocks,resetflag,blocklen,sendbuff,recvbuff);
                // Bit 0 is clear when packet 0 arrived, or when an error reply was stored in slot
                // 0.
                if ((readflag&0x01) == 0) {
                    if ((in_out_state[3]&0x40) > 0 || threadClose > 0) {
                        threadBusy = 0;
                        return MKCC.cKBA_ERR_FORCEEXIT;
                    }
                    if ((recvbuff[3]&0x80) > 0)
                    {//error
                        recvbuff[3] &= 0x7f;
                        in_out_state[3] = recvbuff[3];
                        threadBusy = 0;
                        return recvbuff[3];
                    }
                    cmdnum = 0;
                    resetflag = readflag;
                    // These status dwords are read from the header of packet 0.
                    in_out_state[9] = MAPI.BUFF8_DWORD(19, recvbuff);
                    in_out_state[10] = MAPI.BUFF8_DWORD(23, recvbuff);
                    in_out_state[6] = MAPI.BUFF8_DWORD(27, recvbuff);
                    in_out_state[7] = MAPI.BUFF8_DWORD(31, recvbuff);
                    in_out_state[8] = MAPI.BUFF8_DWORD(35, recvbuff);
                    MAPI.BUFF8_DWORD(39, recvbuff);

                    //首包写头
                    if (fileOffset==0) {
                        try {
                            randomAccessFile.write(Tab_hsav, 0, 16);
                            randomAccessFile.write(recvbuff, 11, 32);
                        } catch (IOException e) {
                            e.printStackTrace();
                            return MKCC.cKBA_ERR_OPEN_FILE;
                        }
                    }

                    // A zero readflag means every expected packet of the group arrived.
                    if (readflag==0x00) {
                        pktblocks += 1;
                        resetflag = Tab_CounterBit[cmdid-1];
                        writelen = MWriteGroup2File(blocklen, randomAccessFile, recvbuff);
                        if (writelen == -1) {return MKCC.cKBA_ERR_OPEN_FILE;}   //写文件失败

                        // Bit 15 marks the file's last packet; for example, a final 100 bytes
                        // returns 0x8064, and the method returns 0 without posting a message.
                        if ((writelen & 0x00008000) > 0) {
                            cmdnum = 2;
                            return 0;
                        }
                        recvbuff[3] = 0;
                        filelen += writelen;
                    }
                    // Builds an 18-byte message with type 3, the group's readflag and packet
                    // count, and four bytes copied from packet 0.
                    msgbuff[2] = 3;
                    msgbuff[3] = recvbuff[4];
                    msgbuff[4] = selid;
                    msgbuff[5] = readflag;
                    MAPI.WORD_BUFF8(pktblocks, 6, msgbuff);
                    msgbuff[8] = recvbuff[8];
                    msgbuff[9] = recvbuff[9];
                    MAPI.COPY_BUFF8(4,11,recvbuff,10,msgbuff);
                    MAPI.DWORD_BUFF8(0xffffffff,14,msgbuff);
                    MAPI.SYS_PUT_MESSAGE(18, msgbuff);
                    // Only one group is handled per call; any missing packet means nothing of this
                    // group was written.
                    return (readflag == 0x00) ? 0 : MKCC.cKBA_ERR_BUS_TIMEOUT;   //有包收不到, 本组未写入
                }
                resetflag = readflag;
                cmdnum += 1;
            }while (cmdnum < 2);

        }

        // Reached when packet 0 did not arrive in either pass.
        return MKCC.cKBA_ERR_BUS_TIMEOUT;   //收不到首包
        } finally {
            threadClose = 1;
            // Closing the socket ends a pending receive, so join does not wait out the one-second
            // timeout.
            if (socket != null) {socket.close();}
            try {
                rxThread.join();    //收发线程退出, 接收线程关闭端口
                txThread.join();
                if (randomAccessFile != null) {randomAccessFile.close();}
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each packet sits in a 1464-byte slot, with its payload length at slot+8, its last-packet
     * flag at slot+10 and its data from slot+43. Returns the sum of the lengths, with 0x8000 set
     * once the last packet is seen, or -1 if a write fails. Example: slot 0 with 1400 bytes and
     * slot 1 with 200 bytes marked last gives 1600|0x8000.
     */
    private short MWriteGroup2File(short blocklen, RandomAccessFile fp, byte[] buff8){
        byte count = 0;
        short pos = 0;
        short written = 0;
        //依次写入0..3包数据, 直到标记为最后的包
        do {
            pos = (short) (count * 1464);
            short len = (short) MAPI.BUFF8_WORD(pos + 8, buff8);
            try {
                fp.write(buff8, pos + 43, len);
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
            written += len;
            if (buff8[pos + 10] == 1) {
                return (short) (written | 0x8000);
            }
        } while (++count < 4);
        return written;
    }

    /**
     * Stores each reply in the recvbuf slot given by its byte 5 and clears that packet's bit,
     * returning the bits still missing. For example, 0x0f with packets 0 and 2 received returns
     * 0x0a. Each 5-second silence resends the request, at most twice; a third silence gives up.
     */
    private byte MReadFileGroup(byte cmdid, byte cmdrun_cnt, short sendlen, short pktblocks, byte resetflag, short blocklen, byte[] sendbuf, byte[] recvbuf){
        byte[] buff8 = new byte[1452];
        byte i = 0;
        short pcnt = 0;
        byte resend = 0;
        //收齐一组数据包, 5秒无包时重发请求, 最多2次
        do {
            pcnt = (short) ReceiveCommand(sendbuf[2], buff8);
            if (pcnt > 0) {
                if ((buff8[3] & 0x80) > 0) {//error
                    MAPI.COPY_BUFF8(pcnt, 0, buff8, 0, recvbuf);
                    // Clearing bit 0 makes the caller examine recvbuf slot 0, where the error
                    // reply was just copied.
                    return (byte) (resetflag & 0xfe);
                }
                i = buff8[5];
                // A duplicate packet is skipped because its bit is already clear.
                if ((resetflag & (1 << i)) > 0) {
                    MAPI.COPY_BUFF8(pcnt, 0, buff8, i * 1464, recvbuf);
                    resetflag &= ~(1 << i);
                }
            } else if (++resend <= 2) {
                SendCommand(sendlen, sendbuf);
            } else {
                break;
            }
        } while (resetflag != 0);
        return resetflag;
    }

    /**
     * Copies the packet into txBuffer and wakes the send thread.
     */
    private void SendCommand(int length, byte[] in_data){
        MAPI.COPY_BUFF8(length, 0, in_data, 0, txBuffer);
        txLength = (short) (length);
        txSignal.countDown();
    }

    /**
     * Matches the function code with bit 7 masked, since bit 7 flags an error reply. Returns the
     * packet length, or 0 when no match arrives within 5000 ms. A packet with any other code stays
     * in rxBuffer.
     */
    private int ReceiveCommand(byte FunCode, byte[] in_data){
        int RecLen = 0;
        long tm = 0;
        tm = System.currentTimeMillis();
        //5秒内等待指定功能码的回复
        do {
            try {
                rxSignal.await();
                if (rxLength>0&&(rxBuffer[2] & 0x7f)==FunCode){
                    MAPI.COPY_BUFF8(rxLength, 0, rxBuffer, 0, in_data);
                    RecLen = rxLength;
                    rxLength = 0;       //每包只交出一次
                    break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        } while (System.currentTimeMillis() - tm <= 5000);
        return RecLen;
    }

    /**
     * Sums bytes 1 to length-1 modulo 256; byte 0 is left out because it stores the result.
     */
    private byte GET_NET_CHECKSUM(int length, byte[] in_data){
        byte sum = 0;
        int k = 2;
        sum = in_data[1];
        do{
            sum = (byte) (sum + in_data[k]);
            k += 1;
        }while (k<length);
        return sum;
    }
    /**
     * The counter wraps from 255 back to 1. It is written before the checksum because the checksum
     * covers byte 1.
     */
    private void CreatePacket(int length, byte[] in_data){
        txCounter++;
        if ((txCounter & 0xff)==255){txCounter = 1;}
        in_data[1] = txCounter;
        in_data[0] = GET_NET_CHECKSUM(length,in_data);
    }

}
