/*
 * Plain holder for the FTP host, port, user name and password that FtpClientFactory is given.
 * Nothing here checks a value, and the port stays a String, which Example and the tests fill from
 * text or String.valueOf.
 */
package com.synolix.standard.ftp;

/**
 * FTP连接配置
 */
public class FtpInfo {
	private String ftpHost;
	private String ftpPort;
	private String ftpUserName;
	private String ftpPassword;

	public String getFtpHost() {
		return ftpHost;
	}

	public void setFtpHost(String ftpHost) {
		this.ftpHost = ftpHost;
	}

	public String getFtpPort() {
		return ftpPort;
	}

	public void setFtpPort(String ftpPort) {
		this.ftpPort = ftpPort;
	}

	public String getFtpUserName() {
		return ftpUserName;
	}

	public void setFtpUserName(String ftpUserName) {
		this.ftpUserName = ftpUserName;
	}

	public String getFtpPassword() {
		return ftpPassword;
	}

	public void setFtpPassword(String ftpPassword) {
		this.ftpPassword = ftpPassword;
	}
}
