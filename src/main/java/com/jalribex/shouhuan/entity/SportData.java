package com.jalribex.shouhuan.entity;

/**
 * 运动数据: either one quarter-hour of a day (time_bucket "HH:mm", sleep in minutes) or a
 * day's totals (time in minutes). date is "yy-MM-dd".
 */
public class SportData {

	private String address;
	private String date;
	private String time_bucket;
	private int steps;
	private float calorie;
	private int distance;
	private int time;
	private int deepSleep;
	private int lightSleep;
	private int sleepQuilty;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime_bucket() {
		return time_bucket;
	}

	public void setTime_bucket(String time_bucket) {
		this.time_bucket = time_bucket;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public float getCalorie() {
		return calorie;
	}

	public void setCalorie(float calorie) {
		this.calorie = calorie;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getDeepSleep() {
		return deepSleep;
	}

	public void setDeepSleep(int deepSleep) {
		this.deepSleep = deepSleep;
	}

	public int getLightSleep() {
		return lightSleep;
	}

	public void setLightSleep(int lightSleep) {
		this.lightSleep = lightSleep;
	}

	public int getSleepQuilty() {
		return sleepQuilty;
	}

	public void setSleepQuilty(int sleepQuilty) {
		this.sleepQuilty = sleepQuilty;
	}
}
