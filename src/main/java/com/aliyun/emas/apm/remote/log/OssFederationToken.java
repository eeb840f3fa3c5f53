/*
 * Holds a temporary access key pair, a security token and an expiration value for object storage
 * access; the constructor routes each argument through its setter.
 */
package com.aliyun.emas.apm.remote.log;

public class OssFederationToken {
	private String accessKeyId;
	private String accessKeySecret;
	private String securityToken;
	/**
	 * Expiration has a setter but no getter, so outside code can read it only through toString.
	 */
	private long expiration;

	/**
	 * Arguments are stored as given; none is checked for null.
	 */
	public OssFederationToken(String accessKeyId, String accessKeySecret,
			String securityToken, long expiration) {
		this.setAccessKeyId(accessKeyId);
		this.setAccessKeySecret(accessKeySecret);
		this.setSecurityToken(securityToken);
		this.setExpiration(expiration);
	}

	public String getSecurityToken() {
		return this.securityToken;
	}

	public String getAccessKeyId() {
		return this.accessKeyId;
	}

	public String getAccessKeySecret() {
		return this.accessKeySecret;
	}

	@Override
	public String toString() {
		// Builds a bracketed form labelled tempAk, tempSk, securityToken and expiration, in that
		// order.
		StringBuilder builder = new StringBuilder();
		builder.append("OSSFederationToken [tempAk=").append(this.accessKeyId);
		builder.append(", tempSk=").append(this.accessKeySecret);
		builder.append(", securityToken=").append(this.securityToken);
		builder.append(", expiration=").append(this.expiration).append("]");
		return builder.toString();
	}

	public void setSecurityToken(String securityToken) {
		this.securityToken = securityToken;
	}

	public void setAccessKeyId(String accessKeyId) {
		this.accessKeyId = accessKeyId;
	}

	public void setAccessKeySecret(String accessKeySecret) {
		this.accessKeySecret = accessKeySecret;
	}

	public void setExpiration(long expiration) {
		this.expiration = expiration;
	}
}
