/*
 * Builds the byte frames the app sends to the wristband, as static methods that share nothing but
 * constants. Almost every command is a 16-byte array with the command code in byte 0, parameters
 * from byte 1 and an 8-bit sum of bytes 0 to 14 in byte 15. That sum comes from getCrcValue, an
 * equal inline loop, or a direct addition when only one or two bytes are set. Text notifications
 * go through NotifyDataQueue, which splits encoded text into at most five frames that are queued
 * in send order. phoneAlarm and smsAlarm look up a contact name before feeding it there, time
 * fields are packed as BCD, and getSendDate works out how many past days of history to request.
 */
package com.jalribex.shouhuan.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.jalribex.shouhuan.entity.Clock;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 用于生成发给手环的命令数据
 */
public class SendData {

	private static final String TAG = "SendData";
	/**
	 * Frame size used only by the first NotifyData; every other builder writes 16 directly.
	 */
	private static int DATA_LENGTH = 16;// 公用数组长度
	// 显示方向
	public final static byte display_vertical = 0;
	public final static byte display_horizontal = 1;
	/**
	 * Command codes placed in byte 0 by setDisplayState and getDisplayState.
	 */
	public final static byte SET_DISPLAY_STATUS = (byte) 0x91;
	public final static byte GET_DISPLAY_STATUS = (byte) 0x92;

	//是否切换相机模式
	public static byte[] enableCamera(boolean isOpen) {
		// Command 0x90, with byte 1 set to 1 to turn camera mode on and 0 to turn it off; "on"
		// gives 90 01 followed by zeros and checksum 0x91.
		byte[] data = new byte[16];
		data[0] = (byte) 0x90;
		data[1] = (byte) (isOpen?1:0);
		data[15] = getCrcValue(data);
		return data;
	}

	// 设置手环显示状态
	public static byte[] setDisplayState(int state) {
		byte[] data = new byte[16];
		data[0] = SET_DISPLAY_STATUS;
		// Only the low 8 bits of state are kept.
		data[1] = (byte) state;
		data[15] = getCrcValue(data);
		return data;
	}

	// 获取手环显示状态
	public static byte[] getDisplayState() {
		byte[] data = new byte[16];
		data[0] = GET_DISPLAY_STATUS;
		// A read request carries no parameters, so the checksum equals the command code 0x92.
		data[15] = getCrcValue(data);
		return data;
	}

	// 其他通知
	public static byte[] NotifyData(String name, int type, String message) {
		byte[] notifyBytes = new byte[DATA_LENGTH];
		// 0x4D is 'M', the same header the other notification builders write.
		notifyBytes[0] = (byte) 0x4D;
		notifyBytes[1] = (byte) type;
		// The character count goes in byte 2 and the characters from byte 3 on, keeping only the
		// low 8 bits of each; at most 12 fit before the checksum, so longer messages are cut.
		if (!TextUtils.isEmpty(message)) {
			int count = Math.min(message.length(), 12);
			notifyBytes[2] = (byte) count;
			for (int i = 0; i < count; i++) {
				notifyBytes[i + 3] = (byte) message.charAt(i);
			}
		}
		// Same 8-bit sum that getCrcValue computes, written inline; an int cannot overflow over 15
		// bytes.
		int sum = 0;
		for (int i = 0; i < 15; i++) {
			sum += notifyBytes[i];
		}
		notifyBytes[15] = (byte) (sum & 0xFF);
		return notifyBytes;
	}

	// crc校验
	public static byte getCrcValue(byte[] arr_buff) {
		// Adds bytes 0 to 14 with wraparound modulo 256, ignoring byte 15, so a frame may be
		// checksummed before its last slot is filled. For example 0x91 and 0x01 give 0x92, and
		// 0xF0 and 0x20 give 0x10. The array must hold at least 15 bytes.
		byte crc = 0x00;
		// 前15个字节累加得到crc
		for (int i = 0; i < 15; i++) {
			crc = (byte) (arr_buff[i] + crc);
		}
		return (byte) (crc & 0xFF);
	}

	// 电话提醒
	public static Queue<byte[]> phoneAlarm(int deviceTypeList, int state,
			String phoneNum, Context context) {
		byte[] notifyData;
		// Each entry is one complete frame, queued in the order it must be sent.
		Queue<byte[]> notifyQueue = new LinkedList<byte[]>();
		// Ringing maps to TEL_NOTIFY, any other state to TEL_NOTIFY_Down.
		int type = 0;// 来电
		if (state == TelephonyManager.CALL_STATE_RINGING) {
			type = TEL_NOTIFY;
		} else {
			type = TEL_NOTIFY_Down;
		}
		// Without a number, a single frame carries only the call type and no text. With a number,
		// the contact name is split into frames by NotifyDataQueue, or the number itself when no
		// contact matches.
		if (TextUtils.isEmpty(phoneNum)) {
			notifyData = new byte[16];
			notifyData[0] = (byte) 'M';
			notifyData[1] = (byte) type;
			notifyData[15] = getCrcValue(notifyData);
			notifyQueue.offer(notifyData);
		} else {
			String name = Tools.getPeople(phoneNum, context);
			if (TextUtils.isEmpty(name)) {
				name = phoneNum;
			}
			notifyQueue = NotifyDataQueue(type, name);
		}
		return notifyQueue;
	}

	/**
	 * 根据电话号码获取name，没有name则为电话号码
	 * 
	 * @param number
	 *            电话号码
	 * @param context
	 *            上下文
	 * @return Name的Byte数组
	 */
	private static byte[] getNameValue(String number, Context context) {
		// Returns 11 zero bytes unless a number is given and Tools.getPeople finds no contact for
		// it. In that case the encoding from Tools.getNumberValue is returned.
		byte[] values = new byte[11];
		if (!TextUtils.isEmpty(number)) {
			// 电话号码本,通过电话号码或去联系人姓名
			String name = Tools.getPeople(number, context);
			if (TextUtils.isEmpty(name)) {
				values = Tools.getNumberValue(number);
			}
		}
		return values;
	}

	/**
	 * 根据电话号码获取name，没有name则为电话号码， 适应于J080PLUS
	 * 
	 * @param number
	 *            电话号码
	 * @param context
	 *            上下文
	 * @return Name的Byte数组
	 */
	private static byte[] getNameValueJ080PLUS(String number, Context context) {
		// Unlike getNameValue, this encodes the contact name when one is found. A null encoding is
		// replaced by 11 zero bytes, so the result is never null.
		byte[] values = new byte[11];
		if (!TextUtils.isEmpty(number)) {
			// 电话号码本,通过电话号码或去联系人姓名
			String name = Tools.getPeople(number, context);
			if (TextUtils.isEmpty(name)) {
				values = Tools.getNumberValue(number);
			} else {
				values = Tools.getNameValue(name);
			}
			if (values==null) {
				values = new byte[11];
			}
		}
		return values;
	}

	/*
	 * 短信提醒
	 */

	public static Queue<byte[]> smsAlarm(int deviceTypeList, String phoneNum,
			String message, Context context) {
		// An empty number yields an empty queue. Otherwise the text sent is the sender's contact
		// name or number, a colon, then the message.
		Queue<byte[]> notifyQueue = new LinkedList<byte[]>();
		if (!TextUtils.isEmpty(phoneNum)) {
			String name = Tools.getPeople(phoneNum, context);
			if (TextUtils.isEmpty(name)) {
				name = phoneNum + ":" + message;
			} else {
				name = name + ":" + message;
			}
			notifyQueue = NotifyDataQueue(SMS_NOTIFY, name);
		}
		return notifyQueue;
	}

	/**
	 * 发送第三方通知
	 * 
	 * @param message
	 *            发送的内容
	 */
	public static byte[] NotifyData(int type, int num, String message) {
		byte[] notifyBytes = new byte[16];
		notifyBytes[0] = (byte) 'M';
		// num is the notification kind and fills byte 1.
		notifyBytes[1] = (byte) num;
		// Type 7 uses the Tools.getNameValue encoding; any other type copies raw chars, cut to 8
		// bits and 12 characters, like the first NotifyData.
		if (type == 7) {
			byte[] buffer = Tools.getNameValue(message);
			// Written before the length check, so the long branch below replaces the array and
			// this byte is lost.
			notifyBytes[2] = (byte) buffer.length;
			// An encoding longer than 12 bytes does not fit a frame, so an array of its length
			// plus 2 is returned instead. It holds 'M', then QQ_NOTIFY or 1, then the bytes from
			// index 2, with no length byte and no checksum; 20 encoded bytes give a 22-byte array.
			if (buffer.length > 12) {
				notifyBytes = new byte[buffer.length + 2];
				notifyBytes[0] = (byte) 'M';
				if (num == QQ_NOTIFY) {
					notifyBytes[1] = (byte) QQ_NOTIFY;
				} else {
					notifyBytes[1] = (byte) 1;
				}
				System.arraycopy(buffer, 0, notifyBytes, 2, buffer.length);
			} else {
				if (buffer.length != 0) {
					// Up to 12 bytes go into indexes 3 to 14, leaving byte 15 for the checksum.
					System.arraycopy(buffer, 0, notifyBytes, 3, buffer.length);
				}
				notifyBytes[15] = getCrcValue(notifyBytes);
			}
		} else {
			// Chars are cut to their low 8 bits; at most 12 fit before the checksum, so longer
			// messages are cut.
			if (!TextUtils.isEmpty(message)) {
				int count = Math.min(message.length(), 12);
				notifyBytes[2] = (byte) count;
				for (int i = 0; i < count; i++) {
					notifyBytes[i + 3] = (byte) message.charAt(i);
				}
			}
			notifyBytes[15] = getCrcValue(notifyBytes);
		}
		return notifyBytes;
	}

	/**
	 * 把消息拆分成最多5个通知数据包,每包12字节内容
	 * 
	 * @param message
	 *            原本电话消息
	 * @return 获取电话要发送的byte数组
	 */
	public static Queue<byte[]> NotifyDataQueue(int type, String message) {
		Queue<byte[]> queues = new LinkedList<byte[]>();
		// Tools.getNameValue turns the text into the bytes the band displays; their count, not the
		// char count, decides the split.
		byte[] name = Tools.getNameValue(message);
		Log.i(TAG, "NotifyDataQueue: "+Tools.byte2Hex(name));
		int length = 0;
		// The frame count is the byte count divided by 12 and rounded up, capped at 5. At most 60
		// bytes are sent and the rest are dropped, and an empty encoding gives an empty queue.
		if (name.length % 12 == 0) {
			length = name.length / 12;
		} else {
			length = name.length / 12 + 1;
		}
		if (length >= 5) {
			length = 5;
		}
		for (int i = 0; i < length; i++) {
			byte[] notffys = new byte[16];
			notffys[0] = (byte) 'M';
			// The high nibble is the frame index and the low nibble the type; type 2 over three
			// frames gives 0x02, 0x12 and 0x22.
			notffys[1] = (byte) (i * 16 + type);
			// Every frame carries the total length, capped at 60, rather than the length of its
			// own chunk.
			notffys[2] = (byte) (name.length > 60 ? 60 : name.length);
			// Copies 12 bytes, or what remains in the last frame: for 30 bytes, frame 2 copies 30
			// - 24 = 6.
			System.arraycopy(name, i * 12, notffys, 3, name.length > 12
					* (i + 1) ? 12 : (name.length - 12 * i));
			notffys[15] = getCrcValue(notffys);
			queues.offer(notffys);
		}
		return queues;
	}

	/**
	 * Notification kinds written to byte 1, in the low nibble when sent through NotifyDataQueue.
	 * phoneAlarm sends TEL_NOTIFY_Down for any call state other than ringing.
	 */
	public static final int TEL_NOTIFY = 0x00;
	public static final int WECHART_NOTIFY = 0x01;
	public static final int SMS_NOTIFY = 0x02;
	public static final int FAC_NOTIFY = 0x03;
	public static final int WHATSAPP_NOTIFY = 0x04;
	public static final int TEITEER_NOTIFY = 0x05;
	public static final int QQ_NOTIFY = 0x06;
	public static final int TEL_NOTIFY_Down = 0x07;

	/**
	 * 获取title
	 * 
	 * @param type
	 *            设备类型
	 * @param num
	 *            信息类型
	 * @return 返回相应类型的编号
	 */
	private static byte getNotifyTitle(int type, int num) {
		// Maps QQ_NOTIFY and WECHART_NOTIFY to themselves and every other num to 0; type has no
		// effect.
		byte first = 0;
		if (num == QQ_NOTIFY) {
			first = QQ_NOTIFY;
		} else if (num == WECHART_NOTIFY) {
			first = WECHART_NOTIFY;
		}
		return first;
	}

	/**
	 * 发送闹钟时间
	 * 
	 * @param data
	 *            闹钟,时间格式:15:30
	 */
	public static byte[] clockData(Clock data, boolean isSetting) {
		byte msg[] = new byte[16];
		// The alarm frame starts with '#' rather than a numeric command code.
		msg[0] = '#';
		// Clock ids are 1-based and the band's slots 0-based, so id 1 goes out as slot 0.
		msg[1] = (byte) (data.getId() - 1);
		if (isSetting) {
			// When isSetting is false, the type byte is sent as 0.
			msg[2] = (byte) data.getType();
		} else {
			msg[2] = 0;
		}
		String time = data.getTime();
		String day = data.getDay();
		// time must be "HH:mm": chars 0-1 are the hour and chars 3-4 the minute, each passed
		// through Tools.getBcd.
		msg[3] = (byte) Tools.getBcd(time.substring(0, 2));
		msg[4] = (byte) Tools.getBcd(time.substring(3, 5));
		int crc = 0;
		// Bytes 5 to 11 hold one flag per weekday digit. Each digit 0 to 6 present in day sets its
		// byte to 1, so "135" sets bytes 6, 8 and 10.
		if (day.contains("0")) {
			msg[5] = 0x01;
		} else {
			msg[5] = 0x00;
		}
		if (day.contains("1")) {
			msg[6] = 0x01;
		} else {
			msg[6] = 0x00;
		}
		if (day.contains("2")) {
			msg[7] = 0x01;
		} else {
			msg[7] = 0x00;
		}
		if (day.contains("3")) {
			msg[8] = 0x01;
		} else {
			msg[8] = 0x00;
		}
		if (day.contains("4")) {
			msg[9] = 0x01;
		} else {
			msg[9] = 0x00;
		}

		if (day.contains("5")) {
			msg[10] = 0x01;
		} else {
			msg[10] = 0x00;
		}

		if (day.contains("6")) {
			msg[11] = 0x01;
		} else {
			msg[11] = 0x00;
		}
		msg[12] = 0x00;
		msg[13] = 0x00;
		msg[14] = 0x00;
		// The 8-bit checksum over bytes 0 to 14, written inline.
		for (int i = 0; i < msg.length - 1; i++) {
			crc += msg[i];
		}
		msg[msg.length - 1] = (byte) crc;
		return msg;
	}

	/*
	 * 获取一天的总数据 dat: 数据前一天为一,前两天为2
	 */
	public static byte[] OneDayTotalData(int dat) {
		byte[] data = new byte[16];

		data[0] = 0x07;
		data[1] = (byte) dat;
		// With only bytes 0 and 1 set, their sum is the full checksum; dat 1 gives 0x07 + 0x01 =
		// 0x08.
		data[15] = (byte) (data[0] + data[1]);

		return data;
	}

	/*
	 * 获取天内详细的数据 dat: 数据前一天为一,前两天为2
	 */
	public static byte[] OneDayDetailData(int dat) {
		byte[] data = new byte[16];

		data[0] = 0x43;
		data[1] = (byte) dat;
		data[15] = (byte) (data[0] + data[1]);

		return data;
	}

	/**
	 * 发送时间到手环
	 */
	public static byte[] sendTime() {
		byte sendTime[] = new byte[16];
		// Expects six two-digit fields, each followed by one separator, at offsets 0, 3, 6, 9, 12
		// and 15; they fill bytes 1 to 6.
		String time = DateUtil.getformatTime();
		sendTime[0] = (byte) 0x01;

		sendTime[1] = (byte) Tools.getBcd(time.substring(0, 2));
		sendTime[2] = (byte) Tools.getBcd(time.substring(3, 5));
		sendTime[3] = (byte) Tools.getBcd((time.substring(6, 8)));

		sendTime[4] = (byte) Tools.getBcd((time.substring(9, 11)));

		sendTime[5] = (byte) Tools.getBcd((time.substring(12, 14)));

		sendTime[6] = (byte) Tools.getBcd(time.substring(15));

		for (int i = 0; i < sendTime.length - 1; i++) {
			// Byte 15 starts at 0, so adding bytes 0 to 14 into it yields the usual checksum.
			sendTime[15] += sendTime[i];
		}
		return sendTime;
	}

	/**
	 * 检查是否需要更新手环固件
	 */
	public static byte[] checkNeedUpdate() {
		byte upData[] = new byte[16];
		upData[0] = (byte) 0x27;

		for (int i = 0; i < upData.length - 1; i++) {
			upData[15] += upData[i];
		}
		return upData;
	}

	/**
	 * 开启或关闭心律
	 * 
	 * @param isEnable
	 *            开or关
	 * @param type
	 *            手环类型
	 */
	public static byte[] enableHeart(boolean isEnable, int type) {
		byte data[] = new byte[16];
		// The device type picks the frame. Type 5 uses two commands, 0x69 for on and 0x6a for off;
		// type 6 uses 0x19 with byte 1 as the switch. Any other type returns an all-zero frame.
		if (type == 5) {
			if (isEnable) {
				data[0] = (byte) 0x69;
			} else {
				data[0] = (byte) 0x6a;
			}
		} else if (type == 6) {
			data[0] = (byte) 0x19;
			if (isEnable) {
				data[1] = (byte) 0x01;
			}
		}
		for (int i = 0; i < data.length - 1; i++) {
			data[15] += data[i];
		}
		return data;
	}

	/**
	 * 设置心律安全范围
	 * 
	 * @param levels
	 *            五个等级
	 * @return
	 */

	public static byte[] setHeartRange(int[] levels) {
		byte data[] = new byte[16];
		data[0] = (byte) 0x64;
		// Byte 1 = 1 marks a write; getHeartRange sends the same code with byte 1 left at 0 to
		// read.
		data[1] = (byte) 0x01;
		// levels needs at least five entries, or an ArrayIndexOutOfBoundsException is thrown.
		data[2] = (byte) levels[0];
		data[3] = (byte) levels[1];
		data[4] = (byte) levels[2];
		data[5] = (byte) levels[3];
		data[6] = (byte) levels[4];
		for (int i = 0; i < data.length - 1; i++) {
			data[15] += data[i];
		}
		return data;
	}

	/**
	 * 获取心律安全范围
	 * 
	 * @return
	 */
	public static byte[] getHeartRange() {
		byte data[] = new byte[16];
		data[0] = (byte) 0x64;
		for (int i = 0; i < data.length - 1; i++) {
			data[15] += data[i];
		}
		return data;
	}

	/**
	 * 设置最高心律
	 * 
	 * @param max
	 */
	public static byte[] setMaxHeart(int max) {
		byte data[] = new byte[16];
		data[0] = (byte) 0x68;
		// Byte 1 = 1 writes the maximum; getMaxHeart leaves it at 0 to read.
		data[1] = (byte) 0x01;
		data[2] = (byte) max;
		for (int i = 0; i < data.length - 1; i++) {
			data[15] += data[i];
		}
		return data;
	}

	/**
	 * 读取最高心律
	 */
	public static byte[] getMaxHeart() {
		byte data[] = new byte[16];
		data[0] = (byte) 0x68;
		for (int i = 0; i < data.length - 1; i++) {
			data[15] += data[i];
		}
		return data;
	}

	/**
	 * 设置静态心律
	 * 
	 * @param max
	 */
	public static byte[] setJingTaiHeart(int max) {
		byte data[] = new byte[16];
		// Produces the same frame as setBaseHeartValue, and getJingTaiHeart the same frame as
		// getBaseHeartValue.
		data[0] = (byte) 0x6c;
		data[1] = (byte) max;
		for (int i = 0; i < data.length - 1; i++) {
			data[15] += data[i];
		}
		return data;
	}

	/**
	 * 读取静态心律
	 */
	public static byte[] getJingTaiHeart() {
		byte data[] = new byte[16];
		data[0] = (byte) 0x6d;
		for (int i = 0; i < data.length - 1; i++) {
			data[15] += data[i];
		}
		return data;
	}

	/**
	 * 读取心律历史数据
	 * 
	 * @param date
	 *            日期
	 * @return
	 */
	public static byte[] getHeartHistory(int date) {
		byte data[] = new byte[16];
		data[0] = (byte) 0x6b;
		data[1] = (byte) date;
		for (int i = 0; i < data.length - 1; i++) {
			data[15] += data[i];
		}
		return data;
	}

	/**
	 * 读取心律历史数据(0x2f命令)
	 * 
	 * @param date
	 *            日期
	 * @return
	 */
	public static byte[] getHeartPlusHistory(int date) {
		byte data[] = new byte[16];
		data[0] = (byte) 0x2f;
		data[1] = (byte) date;
		data[15] = getCrcValue(data);
		return data;
	}

	/**
	 * 获取心律的基础值
	 */
	public static byte[] getBaseHeartValue() {
		byte data[] = new byte[16];
		data[0] = 0x6d;
		data[15] = getCrcValue(data);
		return data;
	}

	/**
	 * 设置心律的基础值
	 */
	public static byte[] setBaseHeartValue(int value) {
		byte data[] = new byte[16];
		data[0] = 0x6c;
		data[1] = (byte) value;
		data[15] = getCrcValue(data);
		return data;
	}

	public static int getBcd(String time) {
		// Reads decimal digits as hex, so each digit becomes one nibble: "45" gives 0x45 (69).
		// Text that is not hex throws NumberFormatException.
		return Integer.parseInt(time, 16);
	}

	public static byte[] setActivityAlarm(int levels[]) {
		byte data[] = new byte[16];
		data[0] = (byte) 0x25;// 表示久坐提醒
		// levels[0] to levels[3] are BCD-packed through getBcd of their decimal text, so 9 gives
		// 0x09 and 30 gives 0x30. Only 0 to 99 fit in one byte.
		data[1] = (byte) getBcd(levels[0] + "");
		data[2] = (byte) getBcd(levels[1] + "");
		data[3] = (byte) getBcd(levels[2] + "");
		data[4] = (byte) getBcd(levels[3] + "");
		data[5] = (byte) levels[4];
		data[6] = (byte) levels[5];
		// levels[6] is split low byte first, so 300 gives 0x2C then 0x01; the array needs seven
		// entries.
		data[7] = (byte) (levels[6] & 0xff);
		data[8] = (byte) ((levels[6] >> 8) & 0xff);
		for (int i = 0; i < data.length - 1; i++) {
			data[15] += data[i];
		}
		return data;
	}

	/**
	 * 设置自动测心律功能
	 * 
	 * @param frequence
	 *            测量频率,开始时间到结束时间等参数
	 * @return
	 */
	public static byte[] setAutoHeartTime(int[] frequence) {
		byte data[] = new byte[16];
		data[0] = (byte) 0x2a;
		// frequence[0] and frequence[5] go out raw, and entries 1 to 4 are BCD-packed as in
		// setActivityAlarm; six entries are required.
		data[1] = (byte) frequence[0];
		data[2] = (byte) getBcd(frequence[1] + "");
		data[3] = (byte) getBcd(frequence[2] + "");
		data[4] = (byte) getBcd(frequence[3] + "");
		data[5] = (byte) getBcd(frequence[4] + "");

		data[6] = (byte) frequence[5];
		data[15] = getCrcValue(data);
		return data;
	}

	/**
	 * 设置公英制单位
	 * 
	 * @return mode==0为公制;mode==1为英制;
	 */
	public static byte[] setDistanceUnit(int mode) {
		byte[] Meter = new byte[16];
		Meter[0] = (byte) 0x0f;
		Meter[1] = (byte) mode;
		Meter[15] = getCrcValue(Meter);
		return Meter;
	}

	public static byte[] getDistanceUnit() {
		byte[] Meter = new byte[16];
		// The read uses its own code 0x4f rather than a flag in byte 1.
		Meter[0] = (byte) 0x4f;
		Meter[15] = getCrcValue(Meter);
		return Meter;
	}

	/**
	 * 进入测量模式
	 */
	public static byte[] startRealTimeMeterMode() {
		byte data[] = new byte[16];
		data[0] = (byte) 0x09;
		// The literal checksum equals the command because every other byte is zero.
		data[15] = (byte) 0x09;
		return data;
	}

	/**
	 * 退出测量模式
	 */
	public static byte[] stopRealTimeMeterMode() {
		byte data[] = new byte[16];
		data[0] = (byte) 0x0a;
		data[15] = (byte) 0x0a;
		return data;
	}

	/*
	 * 设置是否开启睡眠 0=关闭 1=开启
	 */
	public static byte[] enableSleep(int mode) {
		byte[] array = new byte[16];
		array[0] = (byte) 0x62;
		array[1] = (byte) mode;
		// The sum of the only two non-zero bytes is the whole checksum.
		array[15] = (byte) (array[0] + array[1]);
		return array;
	}

	/**
	 * 计算距最后一次保存的天数(0到29)
	 * 
	 * @param writes
	 * @return
	 */
	public static int getSendDate(ArrayList<String> writes) {
		int number = 0;
		// With no saved dates, the full 29-day range is requested.
		if (writes.size() == 0) {
			// 最大下载值
			number = 29;
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
			// The last entry is taken as the latest save.
			String writeDate = writes.get(writes.size() - 1);
			// If parsing fails, the exception is swallowed and 0 is returned.
			try {
				long sendL = sdf.parse(writeDate).getTime();
				long nowL = System.currentTimeMillis();
				long elapsed = nowL - sendL;
				// Counts whole days since local midnight of that date, clamped to 0..29. A save 3
				// days and 5 hours ago gives 3, and a future date gives 0.
				long day = elapsed / (24 * 60 * 60 * 1000);
				if (day > 29) {
					day = 29;
				} else if (day < 0) {
					day = 0;
				}
				number = (int) day;
			} catch (Exception e) {
			}
		}
		return number;
	}

	/*
	 * 设置个人资料 1=男 0=女
	 */
	public static byte[] setPersonalInformation(boolean isMale, int age,
			int height, int weight, float stepLong) {
		byte[] array = new byte[16];
		array[0] = (byte) 0x02;
		array[1] = (byte) (isMale ? 1 : 0);
		array[2] = (byte) age;
		array[3] = (byte) height;
		array[4] = (byte) weight;
		// stepLong is truncated to a whole number, and every value keeps only its low 8 bits, so a
		// height of 175 goes out as 0xAF.
		array[5] = (byte) stepLong;
		int sum = 0;
		for (int i = 0; i < array.length - 1; i++) {
			sum += array[i];
		}
		array[15] = (byte) sum;
		return array;
	}

	/*
	 * 获取个人资料
	 */
	public static byte[] getPersonalInformation() {
		byte[] array = new byte[16];
		array[0] = 0x42;
		array[15] = getCrcValue(array);
		return array;
	}

	/*
	 * 恢复出厂设置
	 */
	public static byte[] resetFactoryMode() {
		byte[] data = new byte[16];
		// ResetFactory is 0x12, so the checksum comes out as 0x12; reStart works the same with
		// 0x2E.
		data[0] = ResetFactory;
		int sum = 0;
		for (int i = 0; i < data.length - 1; i++) {
			sum += data[i];
		}
		data[15] = (byte) sum;
		return data;
	}

	public final static byte CMD_SET_RESSET = 0x2E;

	/*
	 * 重启
	 */
	public static byte[] reStart() {
		byte[] data = new byte[16];
		data[0] = CMD_SET_RESSET;
		int sum = 0;
		for (int i = 0; i < data.length - 1; i++) {
			sum += data[i];
		}
		data[15] = (byte) sum;
		return data;
	}

	/*
	 * 实时发送心率数
	 */
	public static byte[] b018PlusRealHeart() {
		byte[] data = new byte[16];
		data[0] = (byte) 0x2C;
		data[1] = (byte) 0x01;
		data[15] = getCrcValue(data);
		return data;
	}

	public static final byte ResetFactory = 0x12;

	/*
	 * 设置时间格式=0表示12小时,1表示24小时;
	 */
	public final static byte CMD_SET_TIMEMODE = 0x37;
	public final static byte CMD_GET_TIMEMODE = 0x38;

	public static byte[] setTimeMode(int mode) {
		byte[] data = new byte[16];
		data[0] = CMD_SET_TIMEMODE;
		data[1] = (byte) mode;
		data[15] = getCrcValue(data);
		return data;
	}

	public static byte[] getTimeMode() {
		byte[] data = new byte[16];
		data[0] = CMD_GET_TIMEMODE;
		data[15] = getCrcValue(data);
		return data;
	}

	/*
	 * 设置翻腕亮屏状态,设置开关(1为开,0为关) 各项目时间(秒),依次为点亮时间,展示时间
	 */
	public final static byte CMD_SET_HAND_STATUS = 0x3A;
	public final static byte CMD_GET_HAND_STATUS = 0x3B;

	public static byte[] setHandStatus(boolean isOpen, int hand) {
		byte[] data = new byte[16];
		data[0] = CMD_SET_HAND_STATUS;
		data[1] = (byte) (isOpen ? 1 : 0);
		// 0 is the right hand, 1 the left.
		data[2] = (byte) hand;
		data[15] = getCrcValue(data);
		return data;
	}

	/*
	 * 获取断开连接提醒状态
	 */
	public final static byte CMD_GET_BLECONALARM_STATUS = (byte) 0x96;

	public static byte[] getBleConAlarmStatus() {
		byte[] data = new byte[16];
		data[0] = CMD_GET_BLECONALARM_STATUS;
		data[15] = getCrcValue(data);
		return data;
	}

	/*
	 * 设置断线提醒开关
	 */
	public final static byte CMD_SET_BLECONALARM_STATUS = (byte) 0x95;

	public static byte[] setBleComAlarmStatus(boolean b) {
		byte[] data = new byte[16];
		data[0] = CMD_SET_BLECONALARM_STATUS;
		data[1] = (byte) (b ? 1 : 0);
		data[15] = getCrcValue(data);
		return data;
	}

	/*
	 * 获取翻腕状态
	 */
	public static byte[] getHandLightStatus() {
		byte[] data = new byte[16];
		// Reads the wrist-flip state with the get code paired with CMD_SET_HAND_STATUS.
		data[0] = CMD_GET_HAND_STATUS;
		data[15] = getCrcValue(data);
		return data;
	}

}
