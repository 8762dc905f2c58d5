/*
 * Holds the signed-in user's profile as one object. userId is an int starting at 0, circle_id is a
 * public field read and written directly, and every other value is a String set through a setter.
 * The "" defaults mean a fresh object returns no null strings. Setters store whatever they are
 * given, though, so passing null replaces the default with null.
 */
package com.eldero.kuwei.logic.model;

/**
 * 登录用户的信息, 字符串默认为 ""
 */
public class LoginInfo {
	/**
	 * Stays 0 until setUserId is called; unlike the string fields it has no empty-text default.
	 */
	private int userId;
	private String birthday = "";
	private String tradecode = "";
	private String sex = "";
	private String userName = "";
	private String add_alipay = "";
	private String roleId = "";
	private String status = "";
	private String status_card = "";
	private String user_type = "";
	private String lastlogintime = "";
	private String nickname = "";
	private String card_num = "";
	private String realname = "";
	private String regtime = "";
	private String score = "";
	private String price = "";
	private String userpid = "";
	private String push = "";
	private String city = "";
	private String email = "";
	private String headImg = "";
	private String cardimg = "";
	private String cardimg2 = "";
	private String introduction = "";
	private String PWD = "";
	/**
	 * Public and without accessors, so any code holding this object can change it directly.
	 */
	public String circle_id = "";

	public int getUserId() {
		return userId;
	}

	/**
	 * Stores the id as given, with no range check, so 0 or negative ids are kept.
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getTradecode() {
		return tradecode;
	}

	public void setTradecode(String tradecode) {
		this.tradecode = tradecode;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * Returns "" until setUserName stores a value.
	 */
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setAdd_alipay(String add_alipay) {
		this.add_alipay = add_alipay;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStatus_card(String status_card) {
		this.status_card = status_card;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public void setLastlogintime(String lastlogintime) {
		this.lastlogintime = lastlogintime;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setCard_num(String card_num) {
		this.card_num = card_num;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public void setRegtime(String regtime) {
		this.regtime = regtime;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getUserpid() {
		return userpid;
	}

	public void setUserpid(String userpid) {
		this.userpid = userpid;
	}

	public void setPush(String push) {
		this.push = push;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Returns the stored text, which is "" unless setHeadImg has been called.
	 */
	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public void setCardimg(String cardimg) {
		this.cardimg = cardimg;
	}

	public void setCardimg2(String cardimg2) {
		this.cardimg2 = cardimg2;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public void setPWD(String PWD) {
		this.PWD = PWD;
	}
}
