/*
 * Holds the claims carried by a token (user, platform, auth, expiration time and peer) together
 * with a validity flag that parsers clear when decoding fails or a signature does not match. Most
 * setters are protected, so tokens are filled by subclasses, package code such as the parsers, or
 * the Builder, which fills an InnerToken. isExpired compares the expiration time with the current
 * epoch milliseconds.
 */
package com.telnevan.app.token;

public abstract class Token {
	
	public static class Builder{
		/**
		 * The builder holds a single instance: build returns that same object each time, and later
		 * setter calls change tokens already built.
		 */
		InnerToken token = new InnerToken();
		public static Builder create(){
			return new Builder();
		}
		
		public Builder auth(long auth){
			token.setAuth(auth);
			return this;
		}
		public Token build(){			
			return token;
		}
		public Builder expirationTime(long exprirationTime){
			token.setExpirationTime(exprirationTime);
			return this;
		}
		public Builder peerId(String peerId){
			token.setPeerId(peerId);
			return this;
		}
		public Builder platform(String platform){
			token.setPlatform(platform);
			return this;
		}
		public Builder userId(String userId){
			token.setUserId(userId);
			return this;
		}
	}
	
	static class InnerToken  extends Token{}
	
	private String userId;
	private String platform;
	private long auth;
	private long expirationTime;
	private String peerId;
	/**
	 * Tokens start valid; only a parser clears the flag.
	 */
	private boolean valid = true;
	
	public long getAuth() {
		return auth;
	}
	public long getExpirationTime() {
		return expirationTime;
	}
	public String getPeerId() {
		return peerId;
	}
	public String getPlatform() {
		return platform;
	}
	public String getUserId() {
		return userId;
	}
	public boolean isExpired() {
		// The expiration time is epoch milliseconds and counts as expired at exact equality, so
		// the default of 0 is always expired.
		boolean expired = expirationTime<=System.currentTimeMillis();
		return expired;
	}
	public boolean isValid() {
		return valid;
	}
	protected void setAuth(long auth) {
		this.auth = auth;
	}
	protected void setExpirationTime(long expirationTime) {
		this.expirationTime = expirationTime;
	}
	protected void setPeerId(String peerId) {
		this.peerId = peerId;
	}
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	protected void setUserId(String userId) {
		this.userId = userId;
	}
	
	protected void setValid(boolean valid){
		this.valid = valid;
	}
	

	@Override
	public String toString() {
		return "Token [userId=" + userId + ", platform=" + platform + ", auth=" + auth + ", expirationTime="
				+ expirationTime + ", peerId=" + peerId + ", valid=" + valid + "]";
	}
}
