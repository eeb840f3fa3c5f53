/*
 * Plain holder for temporary credential fields, with the expiration kept as text.
 */
package com.aliyun.emas.apm.remote.log;

public class ResourceInfo {
	public String accessKeyId;
	public String accessKeySecret;
	public String securityToken;
	public String expiration;
}
