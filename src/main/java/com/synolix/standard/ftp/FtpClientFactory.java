/*
 * Creates, wraps, checks and closes logged-in FTP clients for a commons-pool2 object pool, using
 * host, port and credentials from the FtpInfo given at construction. The pool gets a new client
 * from create, which connects and logs in, and tracks it through wrap. validateObject judges a
 * client only by its last reply code, and destroyObject disconnects it.
 */
package com.synolix.standard.ftp;

import java.io.IOException;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;

public class FtpClientFactory extends BasePooledObjectFactory<FTPClient> {
	private FtpInfo ftpInfo;

	public FtpClientFactory(FtpInfo ftpInfo) {
		this.ftpInfo = ftpInfo;
	}

	/**
	 * 创建FTPClient对象(非 Javadoc)
	 * 
	 * @see org.apache.commons.pool2.BasePooledObjectFactory#create()
	 */
	@Override
	public FTPClient create() throws Exception {
		FTPClient ftpClient = null;
		// 创建一个FTPClient对象
		try {
			ftpClient = new FTPClient();
			// 自动识别UTF-8
			ftpClient.setAutodetectUTF8(true);
			// 创建ftp连接
			ftpClient.connect(ftpInfo.getFtpHost(), Integer.valueOf(ftpInfo.getFtpPort()));
			// The boolean that login returns is not used; success is judged from the reply code
			// read next, and a non-positive code disconnects the client and fails.
			ftpClient.login(ftpInfo.getFtpUserName(), ftpInfo.getFtpPassword());
			int reply = ftpClient.getReplyCode();
			if (!FTPReply.isPositiveCompletion(reply)) {
				ftpClient.disconnect();
				throw new Exception("未连接到FTP,用户名或密码错误");
			} else {
				return ftpClient;
			}
		} catch (SocketException e) {
			throw new Exception("FTP的IP地址可能错误,请正确配置");
		} catch (Exception e) {
			// The credential error thrown inside the try also lands in this catch, so callers see
			// this generic message instead of it. The isConnected check avoids disconnecting a
			// client whose connect never succeeded.
			if (ftpClient.isConnected()) {
				ftpClient.disconnect();
			}
			throw new Exception("获取FTP连接出错");
		}
	}

	/**
	 * 包装ftpclient对象 (非 Javadoc)
	 * 
	 * @see org.apache.commons.pool2.BasePooledObjectFactory#wrap(java.lang.Object)
	 */
	@Override
	public PooledObject<FTPClient> wrap(FTPClient obj) {
		return new DefaultPooledObject<FTPClient>(obj);
	}

	/**
	 * 销毁FTPClient对象
	 */
	@Override
	public void destroyObject(PooledObject<FTPClient> pooledObject) throws Exception {
		try {
			FTPClient ftpClient = pooledObject.getObject();
			ftpClient.disconnect();
		} catch (IOException e) {
			throw new Exception("FTP关闭连接错误");
		}
	}

	@Override
	public boolean validateObject(PooledObject<FTPClient> pooledObject) {
		FTPClient ftpClient = pooledObject.getObject();
		// This is the reply to the last command already sent, so validating sends nothing to the
		// server; a client whose last reply was an error is rejected.
		int reply = ftpClient.getReplyCode();
		if (!FTPReply.isPositiveCompletion(reply)) {
			return false;
		}
		return true;
	}
}
