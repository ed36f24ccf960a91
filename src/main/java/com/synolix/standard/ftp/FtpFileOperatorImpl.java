package com.synolix.standard.ftp;

import com.synolix.standard.FileOperator;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

public class FtpFileOperatorImpl implements FileOperator {
	private GenericObjectPool<FTPClient> pool;
	private String prefixUrl;

	public FtpFileOperatorImpl(FtpClientFactory ftpClientFactory, GenericObjectPoolConfig poolConfig, String prefixUrl) {
		this.pool = new GenericObjectPool<FTPClient>(ftpClientFactory, poolConfig);
		this.prefixUrl = prefixUrl;
	}

	/**
	 * 获取FTP连接
	 * 
	 * @return
	 * @throws Exception
	 */
	public synchronized FTPClient getConnection() throws Exception {
		FTPClient ftpClient = null;
		try {
			ftpClient = this.pool.borrowObject();
			if (ftpClient == null) {
				throw new Exception("获得FTP连接失败");
			}
		} catch (Exception e) {
			throw new Exception("获得FTP连接失败");
		}
		return ftpClient;
	}

	/**
	 * 释放FTP连接
	 * 
	 * @param ftpClient
	 */
	public void releaseConnection(FTPClient ftpClient) {
		pool.returnObject(ftpClient);
	}

	/**
	 * Returns tagDir + "/" + filesname. For example, "a/b" and "x.png" give "a/b/x.png", which
	 * deleteFile splits back and getUrl prefixes.
	 */
	@Override
	public String uploadFile(InputStream inputStream, String filesname, String tagDir) throws Exception {
		FTPClient ftpClient = getConnection();
		// The client is returned to the pool even when the transfer fails. It keeps the binary
		// type and working directory set here for the next borrower.
		try {
			// 设置以二进制流的方式传输
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			// 切换到上传目录，如果不存在，则创建后切换。
			changeWorkingDirectory(ftpClient, tagDir);
			if (!ftpClient.storeFile(filesname, inputStream)) {
				throw new Exception("上传文件失败" + filesname);
			}
		} finally {
			//释放ftp连接
			releaseConnection(ftpClient);
		}

		// 返回一个访问ftp文件的相对url
		return tagDir + "/" + filesname;
	}

	@Override
	public void deleteFile(String urlPath) throws Exception {
		// 获取一个Ftp连接
		FTPClient ftpClient = getConnection();
		try {
			// 解析出目录和文件名字
			String targetPath = urlPath.substring(0, urlPath.lastIndexOf("/"));
			String filesname = urlPath.substring(urlPath.lastIndexOf("/") + 1, urlPath.length());
			changeWorkingDirectory(ftpClient, targetPath);
			ftpClient.deleteFile(filesname); // 删除单个文件
		} catch (Exception e) {
			throw e;
		} finally {
			// 释放资源
			releaseConnection(ftpClient);
		}
	}

	/**
	 * 获取文件访问路径
	 */
	@Override
	public String getUrl(String urlPath) {
		return this.prefixUrl + urlPath;
	}

	/**
	 * 切换目录
	 * 
	 * @param ftpClient
	 *            ftp客户端
	 * @param targetPath
	 *            目标目录
	 * @throws Exception
	 */
	private void changeWorkingDirectory(FTPClient ftpClient, String targetPath) throws Exception {
		// Passive mode is a local setting that applies to the data transfers that follow.
		ftpClient.enterLocalPassiveMode();
		try {
			// A relative targetPath is read from the root, whatever directory the pooled client was left in.
			ftpClient.changeWorkingDirectory("/");
			boolean result = ftpClient.changeWorkingDirectory(targetPath);//验证目录是否存在，存在则切换成该目录
			if (!result) {
				// Creation walks down from the root, so "a/b" makes "a", then "b" inside it.
				// Existing levels are not treated as errors; only the final change, made from the
				// root again, decides success.
				String[] paths = targetPath.split("/");
				for (int i = 0; i < paths.length; i++) {
					ftpClient.makeDirectory(paths[i]);
					ftpClient.changeWorkingDirectory(paths[i]);
				}
				ftpClient.changeWorkingDirectory("/");
				boolean result2 = ftpClient.changeWorkingDirectory(targetPath);
				if (!result2) {
					throw new Exception("调转到目标目录失败" + targetPath);
				}
			}// end if
		} catch (IOException e) {
			throw new Exception("调转到目标目录失败" + targetPath);
		}
	}
}
