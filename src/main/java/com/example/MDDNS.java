/*
 * Logs a user in to a domain name service through MKCB and, after the first successful login,
 * starts a background thread that ticks once per second. The thread sends heartbeats at the period
 * the server returned and posts countdown ('A') and heartbeat reply ('B') records through
 * MAPI.SYS_PUT_MESSAGE. SetHeartBeatStart pauses or resumes it, and INITIALIZE forwards the path
 * and model to MKCB.
 */
package com.example;

public class MDDNS {

	/**
	 * Seconds left before the next heartbeat; the thread reloads it from byte 8 of
	 * gLoginHeartBeat.
	 */
	static private byte gHeartBeatCounter = 0;
	static private byte gHeartBeatStart = 0;

	static private int g4IPAddress = 0;
	/**
	 * Ten bytes copied from the login reply at offset 8; also the guard that stops a later login
	 * from starting a second thread.
	 */
	static private byte[] gLoginHeartBeat = null;
	static private String gsUserNamePassword = null;
	static private String gsFilePath = null;

	/**
	 * 初始化底层
	 * 
	 * @param path
	 * @param deviceModel
	 */
	static public void INITIALIZE(String path, String deviceModel) {
		gsFilePath = path;
		MKCB.INITIALIZE(path, deviceModel);

	}

	/**
	 * 获取验证字
	 * 
	 * @param file
	 */
	static public String GetVerifyCode(String file) {
		return MKCB.GetVerifyCode(file);
	}

	/**
	 * 用户登录信息处理服务器 设置是否启动用户注册信息管理服务，定时登录服务
	 * 
	 * @param flag
	 *            0-暂停心跳
	 */
	static public void SetHeartBeatStart(int flag) {
		gHeartBeatStart = (byte) flag;
		// Resetting the counter makes a resumed thread send its heartbeat on the next tick.
		gHeartBeatCounter = 0;
	}

	/**
	 * 登录登录信息域名解析服务器，并启动向服务器发送心跳的定时线程
	 * 
	 * @param username
	 * @param password
	 * @return
	 */
	static public String DomainUserLogin(String username, String password) {
		byte[] netSend = new byte[1462];
		gsUserNamePassword = username + '&' + password;

		// 命令 50/65: 用户登录
		String retValue = MKCB.FAST_Command(MKCC.cKBA_FAST_DDNS_COMM,
				MKCC.cKBA_DDNS_USER_LOGIN, gsUserNamePassword.length(),
				gsUserNamePassword.getBytes(), netSend);

		// 成功
		if (retValue == "ok" && MAPI.BUFF8_WORD(0, netSend) == 16) {
			// Success also needs the first two reply bytes, read little-endian, to equal 16.
			if (gLoginHeartBeat == null) {
				gLoginHeartBeat = new byte[10];

				// 开启线程定时登录
				Runnable runnable = new Runnable() {
					public void run() {
						for (;;) {
							try {
								/// 启动
								if (gHeartBeatStart > 0) {
									// 时间到 开始登录
									if (gHeartBeatCounter == 0) {

										byte[] netSend = new byte[1462];

										// Reloading before sending means heartbeats go out every
										// period + 1 seconds, e.g. period 30 gives 30 countdown
										// ticks and then a heartbeat at second 31.
										gHeartBeatCounter = gLoginHeartBeat[8];
										// 命令 50/66: 心跳
										String retValue = MKCB.FAST_Command(
												MKCC.cKBA_FAST_DDNS_COMM,
												MKCC.cKBA_DDNS_HEART_BEAT,
												10, gLoginHeartBeat, netSend);

										// 登录成功
										if (retValue == "ok") {
											byte[] strBuffer = new byte[5];
											strBuffer[0] = 'B';
											// 'B' record carrying the four reply bytes from offset
											// 8.
											MAPI.COPY_BUFF8(4, 8, netSend, 1,
													strBuffer);
											MAPI.SYS_PUT_MESSAGE(5, strBuffer);
										} else {
											// 重新登录
											MKCB.FAST_Command(
													MKCC.cKBA_FAST_DDNS_COMM,
													MKCC.cKBA_DDNS_USER_LOGIN,
													gsUserNamePassword.length(),
													gsUserNamePassword
															.getBytes(),
													netSend);
										}

									}
									// 倒计数
									else {
										gHeartBeatCounter--;

										byte[] strBuffer = new byte[3];
										strBuffer[0] = 'A';
										// 'A' record: the remaining count, then the period.
										strBuffer[1] = gHeartBeatCounter;
										strBuffer[2] = gLoginHeartBeat[8];
										MAPI.SYS_PUT_MESSAGE(3, strBuffer);
									}
								}
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				};
				Thread thread = new Thread(runnable);
				thread.start();
			}
			// *** 保存心跳数据, 第8字节为心跳周期(秒)
			MAPI.COPY_BUFF8(10, 8, netSend, 0, gLoginHeartBeat);

			// *** 开始定时登录
			gHeartBeatStart = 1;
		}

		return retValue;
	}

	/**
	 * 登录管理服务器
	 * 
	 * @param account
	 * @param password
	 * @param verify
	 */
	static public String ManageLoginServer(String account, String password,
			String verify) {

		return MKCB.UserLoginServer(account, password, verify);
	}

}
