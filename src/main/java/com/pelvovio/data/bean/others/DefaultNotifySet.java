/*
 * Twelve independent on/off notification settings, each a primitive boolean with a plain getter
 * and setter. No setter touches any other flag, so a mix such as sound off with vibrate on is kept
 * as given. A new instance reports every setting as false until its setter runs.
 */
package com.pelvovio.data.bean.others;

/**
 * 默认的通知方式 用来区分通知现在是否开启
 */
public class DefaultNotifySet {
	/**
	 * Primitive booleans can't be null, so a flag never set and one set to false look the same to
	 * callers.
	 */
	private boolean defaultAllPeople;
	private boolean defaultSystemMessage;
	private boolean defaultNewMessage;
	private boolean defaultAttentionMe;
	private boolean defaultCommentMe;
	private boolean defaultReplayMe;
	private boolean defaultLikeMe;
	private boolean defaultSound;
	private boolean defaultVibrate;
	private boolean defaultFindMe;
	private boolean defaultCommend;
	private boolean defaultMyFriends;

	/**
	 * The getters use the is prefix, the JavaBeans form for boolean properties.
	 */
	public boolean isDefaultAllPeople() {
		return defaultAllPeople;
	}

	public boolean isDefaultAttentionMe() {
		return defaultAttentionMe;
	}

	public boolean isDefaultCommend() {
		return defaultCommend;
	}

	public boolean isDefaultCommentMe() {
		return defaultCommentMe;
	}

	public boolean isDefaultFindMe() {
		return defaultFindMe;
	}

	public boolean isDefaultLikeMe() {
		return defaultLikeMe;
	}

	public boolean isDefaultMyFriends() {
		return defaultMyFriends;
	}

	public boolean isDefaultNewMessage() {
		return defaultNewMessage;
	}

	public boolean isDefaultReplayMe() {
		return defaultReplayMe;
	}

	public boolean isDefaultSound() {
		return defaultSound;
	}

	public boolean isDefaultSystemMessage() {
		return defaultSystemMessage;
	}

	public boolean isDefaultVibrate() {
		return defaultVibrate;
	}

	public void setDefaultAllPeople(boolean defaultAllPeople) {
		this.defaultAllPeople = defaultAllPeople;
	}

	public void setDefaultAttentionMe(boolean defaultAttentionMe) {
		this.defaultAttentionMe = defaultAttentionMe;
	}

	public void setDefaultCommend(boolean defaultCommend) {
		this.defaultCommend = defaultCommend;
	}

	public void setDefaultCommentMe(boolean defaultCommentMe) {
		this.defaultCommentMe = defaultCommentMe;
	}

	public void setDefaultFindMe(boolean defaultFindMe) {
		this.defaultFindMe = defaultFindMe;
	}

	public void setDefaultLikeMe(boolean defaultLikeMe) {
		this.defaultLikeMe = defaultLikeMe;
	}

	public void setDefaultMyFriends(boolean defaultMyFriends) {
		this.defaultMyFriends = defaultMyFriends;
	}

	public void setDefaultNewMessage(boolean defaultNewMessage) {
		this.defaultNewMessage = defaultNewMessage;
	}

	public void setDefaultReplayMe(boolean defaultReplayMe) {
		this.defaultReplayMe = defaultReplayMe;
	}

	public void setDefaultSound(boolean defaultSound) {
		this.defaultSound = defaultSound;
	}

	public void setDefaultSystemMessage(boolean defaultSystemMessage) {
		this.defaultSystemMessage = defaultSystemMessage;
	}

	public void setDefaultVibrate(boolean defaultVibrate) {
		this.defaultVibrate = defaultVibrate;
	}

	@Override
	public String toString() {
		// Lists the flags in field declaration order, which is not the alphabetical order of the
		// getters.
		return "DefaultNotifySet{" + "defaultAllPeople=" + defaultAllPeople
				+ ", defaultSystemMessage=" + defaultSystemMessage
				+ ", defaultNewMessage=" + defaultNewMessage
				+ ", defaultAttentionMe=" + defaultAttentionMe
				+ ", defaultCommentMe=" + defaultCommentMe
				+ ", defaultReplayMe=" + defaultReplayMe + ", defaultLikeMe="
				+ defaultLikeMe + ", defaultSound=" + defaultSound
				+ ", defaultVibrate=" + defaultVibrate + ", defaultFindMe="
				+ defaultFindMe + ", defaultCommend=" + defaultCommend
				+ ", defaultMyFriends=" + defaultMyFriends + '}';
	}
}
