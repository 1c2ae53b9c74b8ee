/*
 * Defines the numeric codes of a client–server byte protocol as static int constants, grouped by
 * name prefix: packet types and an ack flag, status and error codes, fast and option command
 * codes, file, message, coin, media, file-type, SMS and DDNS codes, and record version tags. It
 * also turns a status byte into display text. The packet overload reads the status byte at
 * iPacketSize + 3. If that byte is the expand-string code, it returns inline text through
 * MAPI.BUFF8_STRING; otherwise it hands the byte to the byte overload's switch table. The class
 * keeps no state, so calls can be made in any order and from any thread.
 */
package com.example;

/**
 * Every member is static and every int constant has a literal initializer, so each is a
 * compile-time constant that Java copies into the classes using it; changing a value only takes
 * effect in callers once they are recompiled too.
 */
public class MKCC {
	/**
	 * The packet type codes run from 0x01 to 0x1F and so fit in the low five bits. The values 0x04
	 * and 0x0A–0x1B are not assigned, and a new type should stay at or below 0x1F to keep that
	 * property.
	 */
	public static final int cKBA_TYPE_FAST_OPTION = 0x01;
	public static final int cKBA_TYPE_FR_DATA	= 0x02;
	public static final int cKBA_TYPE_FR_NEXT	= 0x03;
	public static final int cKBA_TYPE_FW_DATA	= 0x05;
	public static final int cKBA_TYPE_FW_NEXT	= 0x06;
	public static final int cKBA_TYPE_WRITE_FILE = 0x07;
	public static final int cKBA_TYPE_READ_FILE	= 0x08;
	public static final int cKBA_TYPE_STRING    = 0x09;
	public static final int cKBA_TYPE_OPTION    = 0x1C;
	public static final int cKBA_TYPE_PASS_OPTION    = 0x1D;

	public static final int cKBA_TYPE_TOOLS  	= 0x1F;
	/**
	 * Only bit 7 is set here, and no cKBA_TYPE_ value above reaches that bit (the highest is
	 * 0x1F). So this flag and a type code never share a bit; the same value 0x80 is also
	 * cKBA_OPTN_RD_FLOWER in another group.
	 */
	public static final int cKBA_FLAG_ACK     	= 0x80;

	/**
	 * These are the status values a reply byte can carry. The byte overload of MErrorCodeString
	 * has text for only part of them: 0x13, 0x14, 0x15, 0x17, 0x6C, 0x6D, 0x70, 0x72, 0x74–0x77
	 * and 0xC8 all fall to its default branch, which prints the number instead.
	 */
	public static final int cKBA_ERR_SUCCESS        = 0;       // =0x00 成功
	public static final int cKBA_ERR_PARAMETER      = 1;       // =0x01 参数错误
	public static final int cKBA_ERR_PROCE_BUSY     = 2;       // =0x02 进程忙碌
	public static final int cKBA_ERR_BUS_TIMEOUT    = 3;       // =0x03 数据总路忙碌
	public static final int cKBA_ERR_NO_MEMBER      = 4;       // =0x04 记忆体不足
	public static final int cKBA_ERR_AUX_1888       = 5;       // =0x05 帐号、密码错误
	/**
	 * Not the same code as cKBA_ERR_FORCEEXIT further down; the two names differ only by an
	 * underscore but hold 6 and 21, so a match on one never catches the other.
	 */
	public static final int cKBA_ERR_FORCE_EXIT         = 6;   // =0x06 强制离开
	public static final int cKBA_ERR_SVR_CAPACITY       = 7;   // =0x07 服务器只提供1888帐号
	public static final int cKBA_ERR_CHECKSUM     	    = 13;  // =0x0D checksum error
	public static final int cKBA_ERR_NO_LOGIN       	= 14;  // =0x0E no login error
	public static final int cKBA_ERR_OPEN_FILE       	= 15;  // =0x0F open file error
	public static final int cKBA_ERR_FILE_EXIST      	= 16;  // =0x10 file not exist error
	public static final int cKBA_ERR_FILELONG      	    = 17;  // =0x11 user file to longer
	public static final int cKBA_ERR_FILESAME      	    = 18;  // =0x12 file sync error
	public static final int cKBA_ERR_FILE_TYPE          = 19;  // =0x13 type error
	public static final int cKBA_ERR_RELEASE       	    = 20;  // =0x14
	public static final int cKBA_ERR_FORCEEXIT          = 21;  // =0x15 通知路由器重启
	public static final int cKBA_ERR_LOW_VERSION        = 22;  // =0x16 台版较低，需要升级
	public static final int cKBA_ERR_FILEKEY_ERROR      = 23;  // =0x17 密钥错误
	public static final int cKBA_ERR_NO_DOMAIN          = 30;  // =0x1E地区不允许注册
	public static final int cKBA_ERR_USER_NOT_FOUND     = 31;  // =0x1F 用户不存在
	public static final int cKBA_ERR_USER_EXIST         = 32;  // =0x20 用户已经存在
	public static final int cKBA_ERR_DOMAIN_CHANGE      = 33;  // =0x21 独立台要求换域名
	public static final int cKBA_ERR_DOMAIN_USED        = 34;  // =0x22 域名被占用,需要修改
	public static final int cKBA_ERR_ALL_DIGIT          = 35;  // =0x23 全数字域名
	public static final int cKBA_ERR_VERIFY_TIMEOUT     = 100;  // =0x64 验证码超时
	public static final int cKBA_ERR_VERIFY_ERR         = 101;  // =0x65 验证码错误
	public static final int cKBA_ERR_EMAIL_EXIST        = 102;  // =0x66 邮箱已经注册
	public static final int cKBA_ERR_EMAIL_UNEXIST      = 103;  // =0x67 邮箱没有此帐户
	public static final int cKBA_ERR_PASSWORD_ERR       = 104;  // =0x68 密码错误
	public static final int cKBA_ERR_USERID_ERR         = 105;  // =0x69 用户ID错误
	public static final int cKBA_ERR_NICKNAME_NULL      = 106;  // =0x6A 用户昵称为空
	public static final int cKBA_ERR_NICKNAME_EXIST     = 107;  // =0x6B 用户昵称已经存在
	public static final int cKBA_ERR_COMMENTTOTAL       = 108;  // =0x6C 用户留言上限
	public static final int cKBA_ERR_NO_SONG            = 109;  // =0x6D 用户无此录音文件
	public static final int cKBA_ERR_SEVER_ERR          = 110;  // =0x6E 歌手不存在PK大赛中
	public static final int cKBA_ERR_MANAGE_ONLINE      = 111;  // =0x6F 已有管理员在线
	public static final int cKBA_ERR_MOREFINISH         = 112;  // =0x70 已登录，无更多纪录
	public static final int cKBA_ERR_ID_EXIST           = 113;  // =0x71 USERID已经存在
	public static final int cKBA_ERR_NICKNAME_UNEXIST   = 114;  // =0x72 用户昵称不存在
	public static final int cKBA_ERR_KINGPRICE          = 115;  // =0x73 设置冠军金额有误
	public static final int cKBA_ERR_NO_MANAGER_ONLINE  = 116;  // =0x74 推荐歌手要求DDNS必需在线,并且密码与KCB登录密码一致
	public static final int cKBA_ERR_FLOWER_TIMEROUT    = 117;  // =0x75 送花超时
	public static final int cKBA_ERR_USER_HEAD_DELETE   = 118;  // =0x76 用户头画像删除
	public static final int cKBA_ERR_RING_MUCH          = 119;  // =0x77
	/**
	 * 200 is above the byte range of -128..127, so a status byte holding 0xC8 reads as -56. A
	 * comparison against a byte has to cast this constant with (byte), as the packet overload of
	 * MErrorCodeString does.
	 */
	public static final int cKBA_ERR_EXPAND_STRING      = 200;  // =0xC8 扩展字符串错误码(错误码形式)


	/**
	 * Numbers repeat across groups: 0x60 is both cKBA_FAST_APP_CLOSE and cKBA_OPTN_APP_CLOSE, and
	 * 0x41 is both cKBA_OPTN_WPHOTO and cKBA_DDNS_USER_LOGIN. A bare number therefore cannot tell
	 * which group's meaning applies; the group has to be known from elsewhere.
	 */
	public static final int cKBA_FAST_HEART_BEAT	= 0x10;
	public static final int cKBA_FAST_GET_RTC		= 0x11;
	public static final int cKBA_FAST_GET_STATIC	= 0x20;
	public static final int cKBA_FAST_GET_IPADDR	= 0x21;
	public static final int cKBA_FAST_ALL_IPADDR	= 0x22;
	public static final int cKBA_FAST_SVR_DDNS		= 0x31;
	public static final int cKBA_FAST_DDNS_COMM		= 0x32;
	public static final int cKBA_FAST_APP_CLOSE     = 0x60;


	public static final int cKBA_OPTN_USER_LOG		= 0x02;
	public static final int cKBA_OPTN_REG_VERIFY	= 0x03;
	public static final int cKBA_OPTN_USER_RST		= 0x05;
	public static final int cKBA_OPTN_USER_CHANGE	= 0x07;
	public static final int cKBA_OPTN_BIND_USER	    = 0x08;
	public static final int cKBA_OPTN_MONEY_LOG	    = 0x0a;
	public static final int cKBA_OPTN_MONEY_RST	    = 0x0b;
	public static final int cKBA_OPTN_MONEY_CHANG	= 0x0C;
	public static final int cKBA_OPTN_MONEY_RD_FLAG	= 0x0E;
	public static final int cKBA_OPTN_MONEY_WR_FLAG	= 0x0F;
	public static final int cKBA_OPTN_SONG_HISTORY	= 0x10;
	public static final int cKBA_OPTN_SONG_FLOWER	= 0x12;

	public static final int cKBA_OPTN_TYPE1	   = 0x20;
	public static final int cKBA_OPTN_VERIFY		= 0x32;
	public static final int cKBA_OPTN_SEND_MAIL		= 0x33;
	public static final int cKBA_OPTN_REGISTER		= 0x35;
	public static final int cKBA_OPTN_EXIT_LOGIN	= 0x37;
	public static final int cKBA_OPTN_CHECKE_EXIST	= 0x3D;
	public static final int cKBA_OPTN_CONFIRMED	    = 0x3E;
	public static final int cKBA_OPTN_CHECK_LOG	    = 0x3F;
	public static final int cKBA_OPTN_WMEDIA		= 0x40;
	public static final int cKBA_OPTN_WPHOTO		= 0x41;
	public static final int cKBA_OPTN_RPHOTO		= 0x42;
	public static final int cKBA_OPTN_UPLOAD		= 0x43;
	public static final int cKBA_OPTN_VIDEO			= 0x44;
	public static final int cKBA_OPTN_RAUDIO		= 0x45;
	public static final int cKBA_OPTN_RPHOTO_END	= 0x46;
	public static final int cKBA_OPTN_MAGUPLOAD		= 0x47;
	public static final int cKBA_OPTN_DOWNLOAD1		= 0x48;
	public static final int cKBA_OPTN_RELEASE		= 0x49;
	public static final int cKBA_OPTN_RIDPHOTO		= 0x4A;
	public static final int cKBA_OPTN_FIND_USER		= 0x4B;
	public static final int cKBA_OPTN_DDNS_COMMAND  = 0x4F;
	public static final int cKBA_OPTN_TYPE2		    = 0x50;
	public static final int cKBA_OPTN_TOOL_COMMENT	= 0x51;
	public static final int cKBA_OPTN_TOOL_CHECK	= 0x52;
	public static final int cKBA_OPTN_TOOL_WR_AUC	= 0x53;
	public static final int cKBA_OPTN_TOOL_LOGIN	= 0x54;
	public static final int cKBA_OPTN_TOOL_MAIL_SMS	= 0x55;
	public static final int cKBA_OPTN_TOOL_PRE_TOP	= 0x56;
	public static final int cKBA_OPTN_TOOL_PAY_HOT	= 0x57;
	public static final int cKBA_OPTN_TOOL_SYS_MONEY  = 0x58;
	public static final int cKBA_OPTN_TOOL_SYS_PAY    = 0x59;
	public static final int cKBA_OPTN_APP_CLOSE = 0x60;
	public static final int cKBA_OPTN_RD_USER_HOME  = 0x61;
	public static final int cKBA_OPTN_SEARCH        = 0x62;
	public static final int cKBA_OPTN_FILESEARCH    = 0x63;
	public static final int cKBA_OPTN_START_UPLOAD  = 0x64;
	public static final int cKBA_OPTN_FREE_FILE     = 0x65;
	public static final int cKBA_OPTN_SYS_INI_FILE  = 0x66;
	public static final int cKBA_OPTN_MONEY_LIST  = 0x67;
	public static final int cKBA_OPTN_USER_RD_BASE = 0x71;
	public static final int cKBA_OPTN_USER_WR_BASE = 0x72;
	public static final int cKBA_OPTN_RD_MESSAGE   = 0x75;
	public static final int cKBA_OPTN_WR_MESSAGE   = 0x76;
	/**
	 * From cKBA_OPTN_DE_COMMENT through cKBA_OPTN_WR_ENJOY, each read or delete code is even and
	 * its write partner is the next odd number. For example, 0x7a and 0x7b differ only in the
	 * lowest bit; keep that pairing when inserting a new pair here.
	 */
	public static final int cKBA_OPTN_DE_COMMENT  = 0x78;
	public static final int cKBA_OPTN_WR_COMMENT  = 0x79;
	public static final int cKBA_OPTN_RD_CARE   = 0x7a;
	public static final int cKBA_OPTN_WR_CARE   = 0x7b;
	public static final int cKBA_OPTN_RD_FANS   = 0x7c;
	public static final int cKBA_OPTN_WR_FANS   = 0x7d;
	public static final int cKBA_OPTN_RD_COLLECT= 0x7e;
	public static final int cKBA_OPTN_WR_COLLECT= 0x7f;
	/**
	 * From here on the option codes are 0x80 or higher, so held in a Java byte they become
	 * negative: 0x80 reads as -128 and 0xC3 as -61. A switch or comparison on a byte needs the
	 * constant cast with (byte), the way the case labels in MErrorCodeString are written.
	 */
	public static final int cKBA_OPTN_RD_FLOWER = 0x80;
	public static final int cKBA_OPTN_WR_FLOWER = 0x81;
	public static final int cKBA_OPTN_RD_HISTORY = 0x82;
	public static final int cKBA_OPTN_WR_HISTORY = 0x83;
	public static final int cKBA_OPTN_RD_ENJOY   = 0x84;
	public static final int cKBA_OPTN_WR_ENJOY   = 0x85;
	public static final int cKBA_OPTN_SET_HEAD   = 0x86;
	public static final int cKBA_OPTN_DELETE_IMAGE = 0x87;
	public static final int cKBA_OPTN_DELETE_SONG = 0x88;
	public static final int cKBA_OPTN_RFANS = 0x89;
	public static final int cKBA_OPTN_RCARE = 0x8a;
	public static final int cKBA_OPTN_COLLECT = 0x8b;
	public static final int cKBA_OPTN_TOPCOMMENT = 0x8c;
	public static final int cKBA_OPTN_SUNCOMMENT = 0x8d;
	public static final int cKBA_OPTN_FLOWER = 0x8e;
	public static final int cKBA_OPTN_TOP = 0x8f;
	public static final int cKBA_OPTN_WRITETOP=0x90;
	public static final int cKBA_OPTN_MESSAGE=0x91;
	public static final int cKBA_OPTN_DELETEMESSAGE=0x92;
	public static final int cKBA_OPTN_WRITEMESSAGE=0x93;
	public static final int cKBA_OPTN_AREA=0x94;
	public static final int cKBA_OPTN_DELCOMM_MESSAGE=0x95;
	public static final int cKBA_OPTN_WRITECOMM_MESSAGE=0x96;
	public static final int cKBA_OPTN_MAG_WRITECOMM_MESSAGE=0x97;
	public static final int cKBA_OPTN_COMMMESSAGE=0x98;
	public static final int cKBA_OPTN_FILETEMP=0x99;
	public static final int cKBA_OPTN_SINGLESONG=0x9a;
	public static final int cKBA_OPTN_FREMSG=0x9b;
	public static final int cKBA_OPTN_TRANSMIT=0x9c;
	public static final int cKBA_OPTN_PRESENT=0x9d;
	public static final int cKBA_OPTN_LISTPRESENT=0x9e;
	public static final int cKBA_OPTN_RCVPRESENT=0x9f;
	public static final int cKBA_OPTN_SYSMSG=0xA0;
	public static final int cKBA_OPTN_WR_CHAT=0xA1;
	public static final int cKBA_OPTN_RD_CHAT=0xA2;
	public static final int cKBA_OPTN_SVR_STATUS=0xA3;
	public static final int cKBA_OPTN_WRITEUSERINI=0xA4;
	public static final int cKBA_OPTN_FEEDBACK=0xA5;
	public static final int cKBA_OPTN_MAG_SYNC=0xA6;
	public static final int cKBA_OPTN_SVR_MESSAGE=0xA7;
	public static final int cKBA_OPTN_SEARCH_NAME=0xA8;
	public static final int cKBA_OPTN_RD_SYS_MSG=0xC0;
	public static final int cKBA_OPTN_CHAT_MSG=0xC1;
	public static final int cKBA_OPTN_SYS_MSG=0xC2;
	public static final int cKBA_OPTN_SVR_SYNC=0xC3;




	/**
	 * The file codes are separate from the cKBA_OPTN_ codes even where the names match. For
	 * example, cKBA_FILE_MESSAGE is 0x07 while cKBA_OPTN_MESSAGE is 0x91, so a file code must not
	 * be swapped for the option code of the same name.
	 */
	public static final int cKBA_FILE_VERIFY		= 0x01;
	public static final int cKBA_FILE_MAGUPLOAD		= 0x02;
	public static final int cKBA_FILE_FILETEMP		= 0x03;
	public static final int cKBA_FILE_COMMMESSAGE   = 0x06;
	public static final int cKBA_FILE_MESSAGE   = 0x07;

	public static final int cKBA_FILE_FLOWER   = 0x08;


	public static final int cKBA_FILE_SEARCH   = 0x09;

	public static final int cKBA_FILE_RFANS   = 0x0a;
	public static final int cKBA_FILE_RCARE  = 0x0b;
	public static final int cKBA_FILE_COLLECT = 0x0c;
	public static final int cKBA_FILE_COMMENT = 0x0d;
	public static final int cKBA_FILE_MEDIA   = 0x0e;
	public static final int cKBA_FILE_TOP = 0x0f;

	public static final int cKBA_FILE_MANAGER_TOP = 0x10;
	public static final int cKBA_FILE_PHOTO = 0x11;
	public static final int cKBA_FILE_AUDIO = 0x12;
	/**
	 * Holds the same value as cKBA_FILE_AUDIO, so the two compare equal everywhere, and Java
	 * rejects a switch that lists both as case labels because duplicate labels do not compile.
	 */
	public static final int cKBA_FILE_UPLOAD = 0x12;
	public static final int cKBA_FILE_VIDEO = 0x13;
	public static final int cKBA_FILE_AREA = 0x14;
	public static final int cKBA_FILE_SING = 0x15;
	public static final int cKBA_FILE_IDPHOTO = 0x16;
	public static final int cKBA_FILE_FREMSG = 0x17;
	public static final int cKBA_FILE_PRESENT = 0x18;
	public static final int cKBA_FILE_LISTPRESENT = 0x19;
	public static final int cKBA_FILE_RCVPRESENT = 0x1a;
	public static final int cKBA_FILE_SYSMSG = 0x1b;
	public static final int cKBA_FILE_RD_CHAT = 0x1c;
	public static final int cKBA_FILE_MONEY_LIST = 0x1d;
	public static final int cKBA_FILE_CHAT = 0x1e;
	public static final int cKBA_FILE_DDNS_LIST = 0x21;


	public static final int cKBA_FILE_FRE      = 0x35;
	public static final int cKBA_FILE_SSYS_INI = 0x36;


	public static final int cKBA_MESG_STATUS = 0x01;
	public static final int cKBA_MESG_APP_STATUS = 0x02;
	public static final int cKBA_MESG_FINISHSEARCH = 0x04;
	public static final int cKBA_MESG_SEARCH = 0x05;
	public static final int cKBA_MESG_MORE_FILE = 0x06;


	/**
	 * The high bit splits this group: EXPEND, SONGEXPEND and MAN_MIN are 0–2 with bit 7 clear,
	 * while ADD, MAN_ADD and MAN_AUTOADD are 128–130 with bit 7 set. The latter three read as
	 * -128..-126 when stored in a byte.
	 */
	public static final int  cKBA_COIN_EXPEND = 0;
	public static final int  cKBA_COIN_SONGEXPEND = 1;
	public static final int  cKBA_COIN_MAN_MIN = 2;
	public static final int  cKBA_COIN_ADD = 128;
	public static final int  cKBA_COIN_MAN_ADD = 129;
	public static final int  cKBA_COIN_MAN_AUTOADD = 130;

	/**
	 * The high nibble groups the formats: 0x0_ for the audio names, 0x1_ for video and 0x2_ for
	 * images. For example, cKBA_IMAGE_PNG 0x21 shifted right by four gives 2, the same as the
	 * other image codes.
	 */
	public static final int  cKBA_AUDIO_MP3 = 0;
	public static final int  cKBA_AUDIO_AAC = 1;
	public static final int  cKBA_AUDIO_M4A = 2;
	public static final int  cKBA_VIDEO_MP4 = 0X10;
	public static final int  cKBA_VIDEO_MOV = 0X11;
	public static final int  cKBA_IMAGE_JPG = 0X20;
	public static final int  cKBA_IMAGE_PNG = 0X21;
	public static final int  cKBA_IMAGE_ICO = 0X22;

	public static final int cKBA_CHAT_IMAGE = 0x00;
	public static final int cKBA_CHAT_FILE = 0x01;

	/**
	 * The first five file-type codes count up from 0x00 to 0x04. Each code from 0x10 on sets one
	 * distinct bit (0x10, 0x20, 0x40, 0x80), so none of those shares a bit with another code in
	 * the group.
	 */
	public static final int cKBA_FTYPE_IMAGE = 0x00;
	public static final int cKBA_FTYPE_AUDIO = 0x01;
	public static final int cKBA_FTYPE_VIDEO = 0x02;
	public static final int cKBA_FTYPE_ZRCE = 0x03;
	public static final int cKBA_FTYPE_CHAT = 0x04;
	public static final int cKBA_FTYPE_SONGLIST = 0x10;
	public static final int cKBA_FTYPE_OTHERSWINFO = 0x20;
	public static final int cKBA_FTYPE_FREE = 0x40;
	public static final int cKBA_FTYPE_OTHERSWINFO1 = 0x80;

	/**
	 * The high nibble separates the two SMS families: the KCBX codes sit at 0x00–0x02 and the DDNS
	 * codes at 0x10–0x11. A new code should go in the nibble of its family.
	 */
	public static final int cKBA_MSMS_KCBX_REGISTER = 0x00;
	public static final int cKBA_MSMS_KCBX_PASSWORD = 0x01;
	public static final int cKBA_MSMS_KCBX_BIND     = 0x02;

	public static final int cKBA_MSMS_DDNS_REGISTER = 0x10;
	public static final int cKBA_MSMS_DDNS_PASSWORD = 0x11;

	public static final int cKBA_DATABASE_PHONE =0;
	public static final int cKBA_DATABASE_EMAIL =6;
	public static final int cKBA_DATABASE_NAME = 24;
	public static final int cKBA_DATABASE_AREA= 56;
	public static final int cKBA_DATABASE_LASTTIME= 60;


	public static final int cKBA_FILE_HEAD_LEN             =  18;

	public static final int cKBA_DDNS_USER_LOGIN		   =  0x41;
	public static final int cKBA_DDNS_HEART_BEAT		   =  0x42;
	public static final int cKBA_DDNS_SVR_NAME			   =  0x47;
	public static final int cKBA_DDNS_AVAILABLE			   =  0x48;
	public static final int cKBA_DDNS_ADD_USER			   =  0x49;
	public static final int cKBA_DDNS_MODIFY_USER		   =  0x4A;
	public static final int cKBA_DDNS_GET_PRICE			   =  0x4b;


    /**
     * Two ranges of version tags: 0x3041–0x3058 (with 0x3051 not used) and 0x3031–0x3035. Each
     * value is unique across both ranges, so a single tag is enough to tell which kind of record
     * it names.
     */
    public static final int  cKBA_USER_HOME_VER = 0x3041;
    public static final int  cKBA_SEARCH_VER = 0x3042;
    public static final int  cKBA_FANS_VER = 0x3043;
    public static final int  cKBA_CARE_VER = 0x3044;
    public static final int  cKBA_MEDIA_VER = 0x3045;
    public static final int  cKBA_COLLECT_VER = 0x3046;
    public static final int  cKBA_COMMENT_VER = 0x3047;
    public static final int  cKBA_FLOWR_VER = 0x3048;
    public static final int  cKBA_TOP_VER = 0x3049;
    public static final int  cKBA_MESSAGE_VER = 0x304a;
    public static final int  cKBA_AREA_VER = 0x304b;
    public static final int  cKBA_MP3LIST_VER = 0x304c;
    public static final int  cKBA_FILELIST_VER = 0x304d;
    public static final int  cKBA_PHOTO_VER = 0x304e;
    public static final int  cKBA_FREMSG_VER = 0x304f;
    public static final int  cKBA_PRESENT_VER = 0x3050;
    public static final int  cKBA_PRESENTLIST_VER = 0x3052;
    public static final int  cKBA_RCVPRESENT_VER = 0x3053;
    public static final int  cKBA_SYSMSG_VER = 0x3054;
    public static final int  cKBA_CHAT_VER = 0x3055;
    public static final int  cKBA_SYSINI_VER = 0x3056;
    public static final int  cKBA_MONEYLIST_VER = 0x3057;
    public static final int  cKBA_ITEM_VER = 0x3058;

    public static final int  cKBA_TRAMSG_VER  = 0x3031;
    public static final int  cKBA_PREMSG_VER  = 0x3032;
    public static final int  cKBA_CAREMSG_VER = 0x3033;
    public static final int  cKBA_COMMSG_VER = 0x3034;
    public static final int  cKBA_MANAGER_VER = 0x3035;

	/**
	 * Maps one status byte to text through a switch. Each case label is cast to byte so it matches
	 * the signed value of the argument; all the mapped codes are at or below 0x73, so they are
	 * positive either way. Example: byte 0x6a returns strNicknameNull, while byte 0x13 has no case
	 * and falls to the default text with 19. The existing trailing comment notes that normal,
	 * non-error messages also go through here; code 0x00 returns "ok".
	 */
	public static String MErrorCodeString(byte bkbaErrorCode) {        // and normal message show
		String strExecuteOK = "ok";               // =0x00
		String strParamErr	= "参数错误";               // =0x01
		String strProBusy	= "进程忙碌";               // =0x02
		String strBusBusy  	= "数据总路忙碌";               // =0x03
		String strNoMember 	= "记忆体不足";               // =0x04
		String strAuthErr	= "帐号、密码错误";               // =0x05
		String strForceExit	= "强制离开";               // =0x06
		String strSvrCapacity	= "服务器只提供1888帐号";	            // =0x07
		String strChecksum	= "checksum error";               // =0x0d
		String strNologin	= "no login error";               // =0x0e
		String strOpenfile	= "open file error";               // =0x0f
		String strFileNotExist	= "file not exist error";               // =0x10
		String strFileLong	= "user file to longer";               // =0x11
		String strFileSame	= "file sync error";               // =0x12

		String strLowversion= "台版较低，需要升级";//台版较低，需要升级            =0x16

		String strCANNOT_SIGNUP = "地区不允许注册";  //地区不允许注册 = 0x1e
		String strUserNotExist = "用户不存在";  //找不到此使用者帐号                =0x1f
		String strUserIDUsed = "用户已经存在";  //申请不能用此帐号                   =0x20
		String strChangeDomain = "独立台要求换域名";  //独立台要求换域名                   =0x21

		String strDomainNameUsed = "域名被占用,需要修改";  //域名被占用,需要修改                =0x22
		String strAllDigitOnDomainName = "全数字域名";  //独立台用户申请全数字域名            =0x23
		String strVerificationTimeout = "验证码超时";//验证码超时                     =0x64
		String strVerificationError = "验证码错误";//验证码错误                       =0x65
		String strEmailExist = "邮箱已经注册";//邮箱已经注册                            =0x66
		String strEmailUnexist = "邮箱没有此帐户";//邮箱没有此帐户                        =0x67
		String strPasswordError = "密码错误";//密码错误                   =0x68
		String strUseridError    = "用户ID错误";//用户ID错误                          =0x69
		String strNicknameNull = "用户昵称为空";//邮箱 昵称为空                         =0x6A
		String strNicknameExist = "用户昵称已经存在";//邮箱 昵称已经存在                     =0x6B

		String strSeverERR  = "歌手不存在PK大赛中";//歌手不存在PK大赛中                          =0x6E
		String strManageONLine= "已有管理员在线";//已有管理员在线							=0x6F
		String strUserIDExist= "USERID已经存在";//USERID已经存在							=0x71
		String strSetKingPrice= "设置冠军金额有误";//设置冠军金额有误							=0x73

		// The %d pattern filled in by the default branch of the switch below.
		String strUnknowErr = "未知错误 %d";
		switch (bkbaErrorCode) {
			case (byte)0x00: return strExecuteOK;                    // =0x00
			case (byte)0x01: return strParamErr;                    // =0x01
			case (byte)0x02: return strProBusy;                    // =0x02
			case (byte)0x03: return strBusBusy;                    // =0x03
			case (byte)0x04: return strNoMember;                    // =0x04
			case (byte)0x05: return strAuthErr;                    // =0x05
			case (byte)0x06: return strForceExit;                    // =0x06
			case (byte)0x07: return strSvrCapacity;                    // =0x07
			case (byte)0x0d: return strChecksum;                    // =0x0d
			case (byte)0x0e: return strNologin;                    // =0x0e
			case (byte)0x0f: return strOpenfile;                    // =0x0f
			case (byte)0x10: return strFileNotExist;                    // =0x10
			case (byte)0x11: return strFileLong;                    // =0x11
			case (byte)0x12: return strFileSame;                    // =0x12

			case (byte)0x16: return strLowversion;                    // =0x16台版较低，需要升级

			case (byte)0x1e: return strCANNOT_SIGNUP;                    // = 0x1e
			case (byte)0x1f: return strUserNotExist;                    // =0x1f
			case (byte)0x20: return strUserIDUsed;                    // =0x20
			case (byte)0x21: return strChangeDomain;                    // =0x21
			case (byte)0x22: return strDomainNameUsed;                    // =0x22
			case (byte)0x23: return strAllDigitOnDomainName;                    // =0x23
			case (byte)0x64: return strVerificationTimeout;                    // =0x64
			case (byte)0x65: return strVerificationError;                    // =0x65
			case (byte)0x66: return strEmailExist;                    // =0x66
			case (byte)0x67: return strEmailUnexist;                    // =0x67
			case (byte)0x68: return strPasswordError;                    // =0x68
			case (byte)0x69: return strUseridError;                    // =0x69
			case (byte)0x6a: return strNicknameNull;                    // =0x6A
			case (byte)0x6b: return strNicknameExist;                    // =0x6B
			case (byte)0x6e: return strSeverERR;                    // =0x6E
			case (byte)0x6f: return strManageONLine;                    // =0x6f
			case (byte)0x71: return strUserIDExist;                    // =0x71
			case (byte)0x73: return strSetKingPrice;                    // =0x73
			// Widening the byte to int keeps its sign, so unlisted codes at or above 0x80 print as
			// negatives. For example, 0xC8 prints as -56 and 0x74 prints as 116.
			default: return String.format(strUnknowErr, (int) bkbaErrorCode);
		}
	}

	/**
	 * Takes a reply buffer and an offset base. The status byte sits at index iPacketSize + 3, and
	 * inline text, when present, starts at iPacketSize + 6. nCmdRep must be non-null and longer
	 * than iPacketSize + 3; otherwise Java throws NullPointerException or
	 * ArrayIndexOutOfBoundsException before any text is produced.
	 */
	public static String MErrorCodeString(int iPacketSize, byte[] nCmdRep) {
		// 0xC8: the error text follows in the packet itself
		if (nCmdRep[iPacketSize + 3] == (byte)cKBA_ERR_EXPAND_STRING)
			return MAPI.BUFF8_STRING(0, iPacketSize + 6, nCmdRep);
		// Any other status, including 0x00 for success, goes to the table lookup with the same
		// byte. So codes with no case label still return the numbered unknown-error text rather
		// than throwing.
		return MErrorCodeString(nCmdRep[iPacketSize + 3]);
	}



}
