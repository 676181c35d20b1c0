/*
 * A plain data holder for a user, filled through setters. Unset ints default to 0 and unset
 * strings to null. userLevel can be set but has no getter in this class, so nothing can read it
 * back through the class. The password is kept as given; the login test expects the cached user to
 * return exactly the typed password.
 */
package com.rentador.pojo;

/**
 * 登录用户
 */
public class User {
	private int userId;
	private int userLevel;
	private String userName;
	private String password;
	private String phone;
	private String sex;
	private String birthday;
	private String photoUrl;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
}
