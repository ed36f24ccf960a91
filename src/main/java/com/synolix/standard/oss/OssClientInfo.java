/*
 * Plain holder for the OSS endpoint, key pair and bucket name that OssFileOperatorImpl is given;
 * nothing here checks a value.
 */
package com.synolix.standard.oss;

/**
 * 阿里云OSS连接配置
 */
public class OssClientInfo {
	private String accessKeyId;
	private String accessKeySecret;
	/**
	 * The tests give the endpoint as host:port with no scheme, and getUrl puts the bucket name and
	 * a dot in front of it.
	 */
	private String endpoint;
	private String bucketName;

	public String getAccessKeyId() {
		return accessKeyId;
	}

	public void setAccessKeyId(String accessKeyId) {
		this.accessKeyId = accessKeyId;
	}

	public String getAccessKeySecret() {
		return accessKeySecret;
	}

	public void setAccessKeySecret(String accessKeySecret) {
		this.accessKeySecret = accessKeySecret;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}
}
