package com.jalribex.shouhuan.entity;

import java.io.Serializable;

/**
 * 闹钟. id 1..5 is the device slot plus one; time is "HH:mm"; day holds the weekday digits
 * "0".."6" (e.g. "135"); type 1 clock, 2 medicine, 3 water; flag 1 on, 0 off.
 */
public class Clock implements Serializable {

	private int id;
	private int flag;
	private String time;
	private String day;
	private int type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
