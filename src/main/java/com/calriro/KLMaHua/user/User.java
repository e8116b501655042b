package com.calriro.KLMaHua.user;

import java.io.Serializable;

/**
 * 当前登录的用户。token 与 token_secret 用于请求签名；整个对象序列化后由 UserUtil 存入 SharedPreferences。
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	private int user_id;
	private String token;
	private String token_secret;
	private String nick_name;
	private String avatar;
	private int score;
	private int level;
	private int totalJokeNum;
	private int totalAuditNum;
	private int feedMessageCount;
	private int atMessageCount;

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken_secret() {
		return token_secret;
	}

	public void setToken_secret(String token_secret) {
		this.token_secret = token_secret;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getTotalJokeNum() {
		return totalJokeNum;
	}

	public void setTotalJokeNum(int totalJokeNum) {
		this.totalJokeNum = totalJokeNum;
	}

	public int getTotalAuditNum() {
		return totalAuditNum;
	}

	public void setTotalAuditNum(int totalAuditNum) {
		this.totalAuditNum = totalAuditNum;
	}

	public int getFeedMessageCount() {
		return feedMessageCount;
	}

	public void setFeedMessageCount(int feedMessageCount) {
		this.feedMessageCount = feedMessageCount;
	}

	public int getAtMessageCount() {
		return atMessageCount;
	}

	public void setAtMessageCount(int atMessageCount) {
		this.atMessageCount = atMessageCount;
	}
}
