package com.jalribex.shouhuan.entity;

/**
 * 上传到服务器的个人信息: gender "1"/"2", birthday "yyyy-MM-dd", height (cm), weight (kg).
 */
public class UserInfo {

	private String userId;
	private String gender;
	private String birthday;
	private String height;
	private String weight;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}
}
