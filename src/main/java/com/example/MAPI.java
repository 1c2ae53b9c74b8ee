/*
 * Collects small debug records and a set of byte, text and file helpers behind static methods.
 * DEBUG, DWORD, STRING, SYS_DEC and DBUFF8 each build a record whose first byte tags its kind and
 * pass it to DBG_SEND. DBG_SEND either hands the record to the registered MessageListener or, once
 * INITIALIZE has accepted a server, queues it in a 4096-byte ring indexed by a 32-slot FIFO. A
 * background thread started by INITIALIZE drains that FIFO and sends each record as one UDP
 * datagram, sharing the FIFO pointers and buffers with DBG_SEND. The other methods pack and unpack
 * little-endian integers and UTF-16 text, encode names into 6-bit codes, and read or write
 * properties files.
 */
package com.example;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

public class MAPI {
	
	  //// 常量
    ////============================================================================

    //// 通用
    static volatile private byte gDBG_InFIFO            = 0;                         // SYS_DBG插入FIFO指针
    /**
     * Next FIFO slot the sender thread will send; the FIFO is empty when this equals gDBG_InFIFO,
     * and only the sender thread advances it.
     */
    static volatile private byte gDBG_OutFIFO           = 0;                         // SYS_DBG发出FIFO指针
    
    /**
     * Offset in gDBG_DataBuffer where the next record is copied; DBG_SEND resets it to 0 when a
     * record would run past the end.
     */
    static private short       g2DBG_DataStart          = 0;                         // SYS_DBG数据缓冲区当前有效数据起始
    
    /**
     * Start time in milliseconds, stored by CHECK_USE_TIME_START and subtracted by
     * CHECK_USE_TIME_SHOW.
     */
    static private long        g4SYS_CHECK_USE_TIME     = 0;                         // 测试时间
 
    //// 单个网络发送包
    static private short[]     g2DBG_AddrBuffer;                                     // SYS_DBG数据地址缓冲区
    static private short[]     g2DBG_LengBuffer;                                     // SYS_DBG数据长度缓冲区
    static private byte[]      gDBG_DataBuffer;                                      // SYS_DBG数据缓冲区
    static private String      gsServerIP               = null;					  // 调试服务器ip
    /**
     * Stays 0 unless INITIALIZE accepts a server, and DBG_SEND treats 0 as delivering to the
     * listener instead of the network.
     */
    static private int         g2DBG_PORT               = 0;							  // 调试服务器端口

    /**
     * FileTest uses this as a raw prefix, so it needs a trailing separator for the files to be
     * created inside the directory.
     */
    static private String      gsFilePath               = null;					  // 设备保存文件的目录
    
    /**
     * Counted down by DBG_SEND after each queued record; a CountDownLatch never resets, so after
     * the first record await returns at once and the sender loop keeps checking the FIFO.
     */
    static private  CountDownLatch gmDBG_Signal         = null;                      // SYS_DBG_LOOP线程信号

    //// 网络名字符

    static private byte[]      Tab_NetNameSymbol        = {                                                  // 唯一字符
                                                            '%',    '-',
                                                            '&',    '_',
                                                            '\'',   '.',
                                                            '(',    '@',
                                                            };
    /**
     * Eight 2-character groups stored back to back; FIX_NET_NAME_ENCODE gives the group at
     * position n (counting from 1) the code 40 + n.
     */
    static private byte[]      Tab_NetNameCombo2        = {                                                  // 前后字符组成2个
    											            'c', 'n', 'c', 'c', 'p', 'w', 'l', 'a',
    											            'm', 'e', 's', 'o', 'h', 'k', 'u', 'k'
                                                            };
    /**
     * Six 3-character groups stored back to back; a match at position n (from 1) encodes as 48 +
     * n, and these are tried before the 2-character groups.
     */
    static private byte[]      Tab_NetNameCombo3        = {         
        											        'c', 'o', 'm', 'n', 'e', 't', 'o', 'r',
        											        'g', 'g', 'o', 'v', 'b', 'i', 'z', 't', 'e', 'l'
                                                            };

	/**
	 * Receives debug records while no debug server is set, as well as the status records MDDNS
	 * posts directly; length is the number of meaningful bytes in inData.
	 */
	static public interface MessageListener {

		public void putListener(int length, byte[] inData);
	}

	private static MessageListener gListener;

	/**
	 * Keeps a single listener: a later call replaces it, and passing null stops delivery.
	 */
	public static void MessageListener(MessageListener listener) {
		gListener = listener;
	}
	/**
	 * 调试信息
	 * 
	 * @param length
	 */
	public static void SYS_PUT_MESSAGE(int length, byte[] in_data) {
		// With no listener registered the record is dropped.
		if (gListener != null) {
			gListener.putListener(length, in_data);
		}
	}
	
    public static void INITIALIZE(String filePath, String sServerIP, int port) {
    	
		// The path is stored before the server check, so the file helpers work even when the
		// server arguments are rejected.
		gsFilePath = filePath;
		
		// 服务器参数错误
		if (sServerIP == null || port < 1024 || port > 0xfffa) {
			// Returning here leaves g2DBG_PORT at 0, so DBG_SEND keeps routing records to the
			// listener and no buffers or thread are created; ports 1024 through 65530 pass the
			// check.
			return;
		}
		
        // 设置服务信息
		gsServerIP     = sServerIP;
		g2DBG_PORT     = port;
		
		
        // 分配缓冲区
		g2DBG_AddrBuffer    = new short[SYS_DBG_MAX];                                // SYS_DBG数据地址
		g2DBG_LengBuffer    = new short[SYS_DBG_MAX];                                // SYS_DBG数据长度
		// Records are capped at 1460 bytes by DBG_SEND, so several fit in this ring before it has
		// to wrap.
		gDBG_DataBuffer     =   new byte[4096];                                     // SYS_DBG数据缓冲区
		
            			// 建立SYS_DBG线程信号

		gmDBG_Signal  = new CountDownLatch(1);

		// =======================================================================
		// SYS_DBG
		Runnable runnable = new Runnable() {
			// Waits on the latch, then sends at most one queued record per pass and advances
			// gDBG_OutFIFO modulo SYS_DBG_MAX.
			public void run() {
				DatagramSocket clientSocket = null;
				try {
					clientSocket = new DatagramSocket();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// 1460 bytes matches the cap DBG_SEND applies, so any queued record fits.
				byte[] sendBuffer = new byte[1460];

				for (;;) {
					try {
						for (;;) {
						
						gmDBG_Signal.await();       // 等待发送数据 ================================
						
				// 发送数据
				if (gDBG_InFIFO      != gDBG_OutFIFO) {                          // 插入FIFO 与 发出FIFO不相同
	                   
	                   //UDP发送数据包
	                   try {
	                	   // gDBG_OutFIFO advances only after the send, so DBG_SEND still sees
	                	   // this slot as pending and neither reuses it nor wraps over its bytes.
	                	   short len =  g2DBG_LengBuffer [gDBG_OutFIFO];
	                	   short offset = g2DBG_AddrBuffer[gDBG_OutFIFO];
	                	   
	                	   COPY_BUFF8(len, offset, gDBG_DataBuffer, 0, sendBuffer);//byte[]发送的数据拷贝到byte[]缓存区
	                	   // The server name is resolved on every send; a lookup or send failure
	                	   // lands in the IOException handler and the slot is still advanced past.
	                	   DatagramPacket packet = new DatagramPacket(sendBuffer,  g2DBG_LengBuffer [gDBG_OutFIFO], 
	                			           InetAddress.getByName(gsServerIP), g2DBG_PORT);//目标地址和端口
	                	   clientSocket.send(packet);
					} catch (IOException e) {
						e.printStackTrace();
					}
	                   
	                 
	                  if (++gDBG_OutFIFO == SYS_DBG_MAX) {                        // 到最大 循环
	                      gDBG_OutFIFO = 0;
	                  }
              }
						}
		    } catch (InterruptedException e1) {
				// An interrupt leaves the inner loop, and the outer for starts it again, so the
				// thread keeps running.
				e1.printStackTrace();
			}
			}
		  }
		};
	    
		Thread thread = new Thread(runnable);
		thread.start();
	}
    
    /**
     * 测试文件读写
     */
	public static String FileTest() { 	
		// Writes three bytes to Test.txt, reads them back and reports them as 'd' records, then
		// writes the property long=212 to Test.properties and reads it back; returns the directory
		// and the read value joined by '&', e.g. "/data/&212" for gsFilePath "/data/".
		RandomAccessFile file = null;
		try {
			// rw代表可读写
			file = new RandomAccessFile(gsFilePath + "Test.txt", "rw"); 
		} catch (FileNotFoundException e1) {
			
			e1.printStackTrace();
		}
        byte[] buff = new byte[16];         // 缓冲区 
        
        buff[0] = (byte) 0x12;
        buff[1] = (byte) 0x34;
        buff[2] = (byte) 0x56;
        
        try {
			// The write goes to the file's current position, which is 0 right after opening, so
			// the first three bytes are replaced and any longer content stays.
			file.write(buff, 0, 3);
	        // Clearing the buffer makes the values reported below come from the read, not from
	        // what was just written.
	        buff[0] = 0;
	        buff[1] = 0;
	        buff[2] = 0;
		} catch (IOException e) {

			e.printStackTrace();
		}
        
        try {
			// Seeking back is needed because the write left the file pointer at offset 3.
			file.seek(0);
		} catch (IOException e) {

			e.printStackTrace();
		}
        
        try {
			file.read(buff,0,3);
	        // DEBUG sends only the low byte, so 0x12, 0x34 and 0x56 go out unchanged when the read
	        // succeeds.
	        DEBUG(buff [0]);
	        DEBUG(buff [1]);
	        DEBUG(buff [2]);
		} catch (IOException e) {

			e.printStackTrace();
		}
        
        DEBUG(120);

        STRING(gsFilePath);

	    WriteProperties ("long", "212", gsFilePath + "Test.properties");
        
        String long1 = GetValueByKey("long",gsFilePath + "Test.properties");
        
        STRING (long1);
        
        return gsFilePath + "&" + long1;
        
	}

	/**
	 * 向配置文件追加用户数据
	 * 
	 * @param pKey
	 *            键
	 * @param pValue
	 *            值
	 * @param filePath
	 *            配置文件路径
	 */
	 public static void WriteProperties(String pKey, String pValue, String filePath){
		//1. 创建Properties 集合类。
		Properties props = new Properties();
		
		// Creating the file first lets the FileInputStream below open even on the first write, so
		// load sees an empty set.
		File file = new File(filePath);
		if (!file.exists()) { 
			try {
				file.createNewFile();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
		
		
		//2. 获取文件输入流
		 InputStream in = null;
		try {
			in = new FileInputStream(filePath);
		} catch (FileNotFoundException e1) {

			e1.printStackTrace();
		}
		
		//3. 将属性文件流装载到Properties 对象中
		try {
			props.load(in);
		} catch (IOException e) {

			e.printStackTrace();
		}
		
		 //4. 获取输出流
		OutputStream out = null;
		try {
			// Opening the output stream truncates the file, so the existing properties have to be
			// loaded before this; store then rewrites every loaded key plus the new one.
			out = new FileOutputStream(filePath);
		} catch (FileNotFoundException e1) {

			e1.printStackTrace();
		}
		
		 //这里可以更新属性文件的信息，可以添加和修改信息
		props.setProperty(pKey,pValue); 
		 //5. 通知以指定的格式修改属性列表
		try {
			props.store(out,"Update " + pKey + " name");
		} catch (IOException e) {

			e.printStackTrace();
		}
	
	}
	/**
	 * 读取配置文件
	 * 
	 * @param key
	 * @param filePath
	 */
	 public static String GetValueByKey(String key, String filePath){
		// Returns null both when the key is absent and when the file cannot be read; each
		// successful lookup is also printed to standard output.
		Properties props = new Properties();
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(filePath));
			props.load(in);
			String value = props.getProperty(key);
			System.out.println(key + " = " +value);
			return value;
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		return null;
	}

	
	
    //====================================================================================
    //// 调试指令
    //====================================================================================

	static public void DEBUG(int in_word) {
		// Record 'd' plus the low byte only, e.g. DEBUG(300) sends 'd', 0x2C.
		byte[] bytes = new byte[2]; 
		
		bytes[0] = 'd';
		bytes[1] = (byte) in_word;
		
		DBG_SEND(2, bytes);
	}

	static public void DWORD(int in_word) {
		
		    byte[] bytes = new byte[5];
		    
			// 'w' record with the int in little-endian order, e.g. 0x12345678 becomes 'w' 78 56 34
			// 12.
			bytes[0] = 'w';
			bytes[1] = (byte) in_word;
			bytes[2] = (byte) (in_word>>8);
			bytes[3] = (byte) (in_word>>16);
			bytes[4] = (byte) (in_word>>24);
			
			DBG_SEND(5, bytes);
	}

	static public void SYS_DEC(int this_word) {
		// Sends the decimal text as an 's' record, e.g. -7 becomes the characters "-7".
		String str = String.format("%d", this_word);
		STRING (str);
	}

	static public void STRING(String sString) {
		// A null string sends nothing.
		if (sString != null) {
			int length = sString.length();
			
			// Size 2*length+5 holds the tag, two bytes per char and four trailing bytes, e.g. "ab"
			// gives 's' 61 00 62 00 20 00 00 00, nine bytes.
			byte[] bytes = new byte[(length * 2) + 5]; // 第一位标识位， 后面空格和3个0
			
			bytes[0] = 's';
			
			short index = 1;
			short i = 0;
			short this_char = 0;
			while (i < length) {  
				// Each UTF-16 unit goes out low byte first, so characters above 0xFF keep both
				// bytes.
				this_char = (short) sString.charAt(i);  
	            bytes[index++] = (byte)this_char;  
	            bytes[index++] = (byte)(this_char >> 8);  
	            i++;  
	        } 
			
			// The space and the zero after it form a UTF-16 space, and the last two zeros a UTF-16
			// zero terminator.
			bytes[index++] = ' ';
			
			bytes[index++] = '\0';
			bytes[index++] = '\0';
			bytes[index++] = '\0';
			
			DBG_SEND(index, bytes);
		}
	}

	/**
	 * unsigned this_char[] 转字符串   FF FF FF FF
	 * 
	 * @param length
	 * @param in_offset
	 * @param in_data
	 */
	static public void DBUFF8(int length, int in_offset, byte[] in_data) {
		
		int index = 0;
		// Size 4*length+5 holds the tag, four bytes per input byte and the four trailing bytes.
		int size = (length * 4) + 5;
		byte[] bytes = new byte[size];
		
	    bytes[index++] = 's';
    	length = length * 4;
    	// Starting at index 1 against a limit of 4*length, the loop runs exactly length times;
    	// e.g. length 2 with bytes A5 0F gives 's' 'A'0 '5'0 '0'0 'F'0 plus the tail, 13 bytes,
    	// and length 0 sends only the tag and tail.
    	while (index < length) {
    	    // HEX_ASCII keeps the low nibble only, so the sign-extended shift of a byte such as
    	    // 0xA5 still yields 'A'.
    	    bytes[index++] = HEX_ASCII((byte)(in_data[in_offset]>>4));	
    	    bytes[index++] = '\0';	
    	    bytes[index++] = HEX_ASCII(in_data[in_offset]);	
    	    bytes[index++] = '\0';	
    		
    		in_offset++;
    	}

    	bytes[index++] = ' ';	
    	bytes[index++] = '\0';	
    	bytes[index++] = '\0';	
    	bytes[index++] = '\0';	
    	
    	DBG_SEND(index, bytes);
	}


    //====================================================================================
    //// 性能统计
    //====================================================================================
	
	static public void CHECK_USE_TIME_START() {
	    // CHECK_USE_TIME_SHOW measures from the most recent call here.
	    g4SYS_CHECK_USE_TIME  = System.currentTimeMillis();
	}

	//// ms显示
	static public String CHECK_USE_TIME_SHOW() {
	    String result = null;
	    long time_ms;
	    
	    // E.g. 250 ms gives "250毫秒" and 2345 ms gives "2.345秒".
	    time_ms  = System.currentTimeMillis()  - g4SYS_CHECK_USE_TIME;
	    
	    if (time_ms < 1000) {
	    	result = String.format("%d毫秒", time_ms);
	    } else {
	    	result = String.format("%d.%d秒", time_ms/1000, time_ms%1000);
	    }
	    
	    return (result);
	}
	
	//// ==================================================================================== ================================================================================
	//// 数组操作 in: in_offset ---> in_offset2 out: out_offset ---> out_offset2
	//// ==================================================================================== ================================================================================
	static public void COPY_BUFF8(int length, int in_offset, byte[] in_data, int out_offset, byte[] out_data) {
	
	    // Copies forward one byte at a time; a length of 0 or less copies nothing, and indexes
	    // past either array throw ArrayIndexOutOfBoundsException.
	    int index = 0;
	    
	    while (index < length) {
	        out_data[out_offset + index] = in_data[in_offset + index];
	        index++;
	    }

	}


	//////////////////////////////////////////////////////////////////
	static public void CLEAR_BUFF8(int length, int out_offset, byte[] out_data) {
		
	    // Zeros length bytes from out_offset; a length of 0 or less leaves the array unchanged.
	    int index = 0;

	    while (index < length) {
	        out_data[out_offset + index] = 0;
	        index++;
	    }

	}

	//////////////////////////////////////////////////////////////////
	static public int COMP_BUFF8(int length, int in_offset, byte[] in_data, int out_offset, byte[] out_data) {
		
	    int result;
	    // Returns 0 when all length bytes match, also for length 0, and 1 at the first mismatch;
	    // it does not tell which buffer is larger.
	    int index = 0;
	    
	    result = 0;

	    while (index < length) {
	        if (out_data[out_offset + index] != in_data[in_offset + index]) {
	            result = 1;
	            break;
	        }
	        index++;
	    }

	    return (result);
	}

	//// 数组WORD操作 ================================================================

	//////////////////////////////////////////////////////////////////
	static public int  BUFF8_WORD(int in_offset, byte[] in_data) {
		// Little-endian 16-bit read; the cast on the high part sign-extends, so bytes 10 00 give
		// 16 while FF 80 give -32513 rather than 33023.
		int short_x = (short) ((in_data[in_offset + 1] << 8) & 0xff00)	| (in_data[in_offset] & 0xff);

		return short_x;
	}

	//////////////////////////////////////////////////////////////////
	static public int BUFF8_DWORD(int in_offset, byte[] in_data) {
		// Little-endian 32-bit read, e.g. 78 56 34 12 gives 0x12345678; the masks stop each byte's
		// sign bits from spilling into the other bytes.
		int low_word = ((in_data[in_offset + 1] << 8) & 0xff00)	| (in_data[in_offset] & 0xff);
		int high_word = ((in_data[in_offset + 3] << 24) & 0xFF000000) | ((in_data[in_offset + 2] << 16) & 0x00FF0000);
		
		return (high_word | low_word);
	}

	//////////////////////////////////////////////////////////////////
	static public void WORD_BUFF8(int in_word, int in_offset, byte[] in_data) {
		// Low byte first, matching BUFF8_WORD; bits above 16 are dropped.
		in_data[in_offset + 0] = (byte) (in_word >> 0);
		in_data[in_offset + 1] = (byte) (in_word >> 8);
	}

	static public void DWORD_BUFF8(int in_dword, int in_offset, byte[] in_data) {
		// Low byte first, matching BUFF8_DWORD.
		in_data[in_offset + 0] = (byte) (in_dword >> 0);
		in_data[in_offset + 1] = (byte) (in_dword >> 8);
		in_data[in_offset + 2] = (byte) (in_dword >> 16);
		in_data[in_offset + 3] = (byte) (in_dword >> 24);
	}

	//////////////////////////////////////////////////////////////////
	// 十进制字符串转数值, 首字符可为 '-', 遇到非数字停止
	static public long STRING_DEC64(int in_offset, String in_data) {
		// E.g. "-42x" gives -42, "abc" gives 0, and "--5" gives 0 because a second '-' counts as a
		// non-digit; values beyond the long range wrap around.
		long   RetValue  = 0;
		byte   minus     = 0;
		int    sub_index = 0;
		char   this_char;
		
		// Parsing begins at in_offset; an offset at or past the end returns 0.
		while (sub_index + in_offset < in_data.length()) {
			this_char = in_data.charAt(sub_index +in_offset);
			if ((sub_index == 0) && (this_char == '-')) {
				minus = 1;
			} else {
				if ((this_char < '0') || (this_char > '9'))
					break;
				RetValue = RetValue * 10 + (this_char - '0');
			}
			sub_index++;
		}

		if (minus > 0) {
			RetValue = 0 - RetValue;
		}

		return (RetValue);
	}

	//// 字符串操作 in: in_offset ---> in_offset2 out: out_offset ---> out_offset2
	//// ================================================================================ ================================================================================
	//////////////////////////////////////////////////////////////////
	static public int STRING_BUFF8(String in_data, int out_offset, byte[] out_data) {
		
		// Stores only the low byte of each char with no terminator, so out_data needs out_offset
		// plus the string length in free bytes; the returned 1 does not depend on the input.
		int result = 1;
		char this_char;
		int index = 0;
		
	    while (index < in_data.length()) {
			this_char = in_data.charAt(index);
			out_data[out_offset ++] = (byte) this_char;
			index++;
		}
		
	    return (result);
	}


	
	
	//////////////////////////////////////////////////////////////////
	static public String BUFF8_STRING(int length, int in_offset, byte[] in_data) {
		
		String result = null;
	    int index = 0;
	    int total_length = length;
	    
	    // With length 0 the size is found by scanning two-byte units up to a zero unit, capped at
	    // 1024 bytes (512 chars), e.g. 41 00 42 00 00 00 gives "AB"; a non-zero length is a byte
	    // count and is halved, so an odd last byte is ignored.
	    if (total_length == 0) {
	        do {
	            if ((in_data[in_offset + total_length + 0] ==  '\0') 
	            &&  (in_data[in_offset + total_length + 1] ==  '\0')) 
	                break;
				total_length = total_length + 2;
	        } while (total_length < 1024);
	    }

	    total_length /= 2;

	    char[] strs = new char[total_length];
	    index = 0;
	    
	    while (index < total_length) {
	    	 // The char cast keeps only 16 bits, so the sign extension of the high byte does not
	    	 // matter.
	    	 strs[index] = (char) ((in_data[in_offset + 1] <<  8) 
   	                             | (in_data[in_offset + 0] & 0xff));
	         in_offset += 2;
	         index++;
	    }
	    
	    result = new String(strs);
	    
	    return (result);
	}

	/**
	 * 将整数IP地址转为 a.b.c.d 字符串
	 * @param Addr
	 */
	static public String IPADDR_STRING(int Addr) {
		
	    String result = null;
	    
	    result = String.format("%d.%d.%d.%d", 
	    		                              (Addr    ) & 0xFF, 
	    		                              (Addr>> 8) & 0xFF, 
	    		                              (Addr>>16) & 0xFF,
	    		                              (Addr>>24) & 0xFF);
	    
	    return (result);
	}

	
	/**
	 * 网络名字编码
	 * @param out_size
	 * @param in_data
	 * @param out_offset
	 * @param out_data
	 */
	static public void FIX_NET_NAME_ENCODE(int out_size, String in_data, int out_offset, byte[] out_data) {
				
		// Turns the name into 6-bit codes and packs each group of four codes into three big-endian
		// bytes; out_size counts codes, not bytes, so out_size 8 writes 6 bytes and codes past a
		// multiple of four are never written. Once the name ends, or a control character or
		// unlisted symbol is met, every remaining code is 0.
		int subcode;
		int code_sum = 0;
		int nowcode;
		int index;
		int in_index;                                                         // 字符位置
		
		boolean halt_on;
		
		//// 调试信息
		SYS_DEC(out_size);
		SYS_DEC(in_data.length());
		SYS_DEC(out_offset);
		
	    index    = 0;
	    in_index = 0;
	    halt_on  = false;
	    
	    // 逐字符计算编码值, 每4个编码写入3字节
	    do {
	        // Reset on each pass so that every code after the end of the name is 0.
	        subcode = 0;
	        if (in_index >= in_data.length()) {                                  // 字符串结束
	            halt_on  = true;
	        }
	        if (halt_on == false) {
	            //// 取出一个字符
	        	nowcode = in_data.charAt(in_index++);
	   
	            // Characters below space end the name; otherwise 3-character then 2-character
	            // groups are tried at the position of the character just taken, and a match skips
	            // the extra characters it covered.
	            if (nowcode < ' ') {
	                subcode  = 0;
	                halt_on  = true;
	            } else if ((subcode = FixNetNameCombo(3, in_index - 1, in_data, Tab_NetNameCombo3)) > 0) {
	                subcode += 48;                                                //  3字符组合 49-54
	                in_index += 2;
	            } else if ((subcode = FixNetNameCombo(2, in_index - 1, in_data, Tab_NetNameCombo2)) > 0) {
	                subcode += 40;                                                //  2字符组合 41-48
	                in_index += 1;
	            } else if ((nowcode >= '0') 
	            	   && (nowcode <= '9')) {
	                // Digits give 1-10 and letters 11-36 in either case, so 'b' and 'B' both
	                // encode as 12.
	                subcode = nowcode - '0' +  1;                                 //  数字 1-10
	                
	            } else if ((nowcode >= 'a') 
	            		&& (nowcode <= 'z')) {
	                subcode = nowcode - 'a' + 11;                                 //  小写字母 11-36
	                
	            } else if ((nowcode >= 'A') 
	            		&& (nowcode <= 'Z')) {
	                subcode = nowcode - 'A' + 11;                                 //  大写字母 11-36
	                
	            } else {
	                // Called with a_char 0, so only the second character of each Tab_NetNameSymbol
	                // pair can match; a result of 0 ends the name.
	                subcode  = FixNetNameSymbol(0, nowcode);                      //  符号 37-40, 其它字符结束
	                halt_on  = (subcode == 0);
	            }
	        }
	        // Shifting by 6 keeps four codes in the low 24 bits, e.g. codes 2, 3, 0, 0 give
	        // 0x083000, written as 08 30 00.
	        code_sum = (code_sum << 6) | subcode;
	        if ((index & 3) == 3) {                                               // 4个编码写入3字节
	            out_data[out_offset++] = (byte) (code_sum >> 16);
	            out_data[out_offset++] = (byte) (code_sum >> 8);
	            out_data[out_offset++] = (byte) code_sum;
	            code_sum = 0;
	        }
	        // The do-while runs at least once, so an out_size of 0 or less still takes one code
	        // and writes nothing.
	        index++;
	        
	   } while (index < out_size);

	}	//// FIX_NET_NAME_ENCODE()

	
	static public byte HEX_ASCII(byte in_data) {
		
		// Only the low nibble counts: 0-9 map to '0'-'9' and 10-15 to 'A'-'F'.
		in_data = (byte) (in_data & 0x0f);
		
		if (in_data < 10) {
			in_data = (byte) (in_data + '0');
		} else {
			in_data   =  (byte) (in_data - 10 + 'A');
		}
		
		return (in_data);
	}
	

    //====================================================================================
    //// 内部函数 ==================================================================================
    //====================================================================================

    //////////////////////////////////////////////////////////////////
	static private byte   FixNetNameSymbol(int a_char, int b_char) {
		
	    // Looks up a pair from either side: a_char found first in a pair returns its partner,
	    // b_char found second returns the first, a zero argument skips that side, and 0 means no
	    // match.
	    byte result;
	    boolean    halt_on;

	    halt_on = false;
	    result  = 0;
	    
	    int index = 0;
	    
	    do {
	        if ((halt_on == false) && (a_char > 0)) {
	            if (Tab_NetNameSymbol[index + 0] == a_char) {
	                result  = Tab_NetNameSymbol[index + 1];
	                halt_on = true;
	            }
	        }
	        
	        if ((halt_on == false) && (b_char > 0)) {
	            if (Tab_NetNameSymbol[index + 1] == b_char) {
	                result  = Tab_NetNameSymbol[index + 0];
	                halt_on = true;
	            }
	        }
	        index += 2;
	    } while (halt_on != true && index < Tab_NetNameSymbol.length);
	    
	    if (halt_on == true) {
	    	return  (result);
	    } else {
	    	return  (0);
	    }
	}	//// FixNetNameSymbol()

    //////////////////////////////////////////////////////////////////
	// 组合字符: in_index起的size个字符在表中, 返回序号+1, 否则0
	static private int    FixNetNameCombo(int size, int in_index, String in_data, byte[] table) {
		
	    // Entries are size bytes back to back, so the table length has to be a multiple of size;
	    // the result is the 1-based entry number, e.g. a match on the third entry returns 3, and
	    // startsWith fails when fewer than size characters remain.
	    int index = 0;
	    
	    do {
	        if (in_data.startsWith(new String(table, index, size), in_index)) {
	            return  (index / size + 1);
	        }
	        index += size;
	    } while (index < table.length);
	    
	    return  (0);
	}	//// FixNetNameCombo()


    ///====================================================================================
    //// 调试信息
    static final private int  SYS_DBG_MAX  =   32;    // 最多包

    /**
     * Synchronized so callers on several threads cannot interleave the FIFO and offset updates;
     * with port 0 the record goes to the listener whole, without the 1460-byte cap.
     */
    static synchronized private void DBG_SEND(int length, byte[] in_data) {
    	if (g2DBG_PORT == 0) {
    		SYS_PUT_MESSAGE(length,in_data);
    	} else {
		if (gDBG_DataBuffer != null) {
			 if (length > 1460) {
			     length = 1460;                                           // 一个网络包最多1460字节
			 }
			 // 回到起始或FIFO已满时, 等待发出线程发完, 不覆盖未发出的数据
			 while (gDBG_InFIFO != gDBG_OutFIFO && (g2DBG_DataStart + length > gDBG_DataBuffer.length
			         || (gDBG_InFIFO + 1) % SYS_DBG_MAX == gDBG_OutFIFO)) {
			     // Waits only while records are pending: either the record would cross the buffer
			     // end, since wrapping needs an empty FIFO, or the next slot would meet
			     // gDBG_OutFIFO, so at most 31 records queue, e.g. In 31 with Out 0 counts as
			     // full.
			     try {
			         Thread.sleep(1);
			     } catch (InterruptedException e) {
			         e.printStackTrace();
			     }
			 }
			 // 缓冲区尾部空间不足, 回到起始
			 if (g2DBG_DataStart + length > gDBG_DataBuffer.length) {
			     // Reached only with an empty FIFO or enough room, so restarting at offset 0
			     // cannot overwrite bytes that are not yet sent.
			     g2DBG_DataStart = 0;
			 }
			 COPY_BUFF8(length, 0, in_data, g2DBG_DataStart, gDBG_DataBuffer); 
			 
             // The slot is filled before gDBG_InFIFO advances, so the sender never reads a slot
             // whose length and offset are unset.
             g2DBG_LengBuffer[gDBG_InFIFO ]  = (short)length;
     	     g2DBG_AddrBuffer[gDBG_InFIFO ]  = g2DBG_DataStart;
		     g2DBG_DataStart        += length;
		     
		     if (++ gDBG_InFIFO == SYS_DBG_MAX) {
		     	gDBG_InFIFO = 0;
		     }

			 gmDBG_Signal.countDown();
		}
    }
  }
}
