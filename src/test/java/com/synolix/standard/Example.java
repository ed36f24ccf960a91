/*
 * Fills an FtpInfo and an OssClientInfo from the arguments in order and builds one FileOperator
 * per backend. It then sends the same local file through both with run. run deletes by the very
 * path that uploadFile returned, so that path is the handle for later calls.
 */
package com.synolix.standard;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import com.aliyun.oss.OSSClient;
import com.synolix.standard.ftp.FtpClientFactory;
import com.synolix.standard.ftp.FtpFileOperatorImpl;
import com.synolix.standard.ftp.FtpInfo;
import com.synolix.standard.oss.OssClientInfo;
import com.synolix.standard.oss.OssFileOperatorImpl;

/**
 * Uploads a local file through both backends, prints its path and URL, then deletes it. Arguments: FTP_HOST
 * FTP_PORT FTP_USER FTP_PASSWORD OSS_ENDPOINT ACCESS_KEY_ID ACCESS_KEY_SECRET BUCKET FILE
 */
public class Example {
	public static void main(String[] args) throws Exception {
		FtpInfo ftpInfo = new FtpInfo();
		ftpInfo.setFtpHost(args[0]);
		ftpInfo.setFtpPort(args[1]);
		ftpInfo.setFtpUserName(args[2]);
		ftpInfo.setFtpPassword(args[3]);
		// The last argument is only the prefix that getUrl puts before a returned path.
		FileOperator ftp = new FtpFileOperatorImpl(new FtpClientFactory(ftpInfo), new GenericObjectPoolConfig(),
				"ftp://" + args[0] + ":" + args[1] + "/");

		OssClientInfo ossClientInfo = new OssClientInfo();
		ossClientInfo.setEndpoint(args[4]);
		ossClientInfo.setAccessKeyId(args[5]);
		ossClientInfo.setAccessKeySecret(args[6]);
		ossClientInfo.setBucketName(args[7]);
		OssFileOperatorImpl ossOperator = new OssFileOperatorImpl(ossClientInfo);
		// Builds a separate OSSClient from the same endpoint and keys. The OSS test shows that
		// this call creates the bucket and sets it to public-read, so it has to come before any
		// upload.
		ossOperator.setBucketPublicReadable(new OSSClient(args[4], args[5], args[6]), args[7]);

		File file = new File(args[8]);
		run("FTP", ftp, file, "example/files");
		// This dir ends in a slash because, as the OSS test shows, the key is the dir followed
		// directly by a 14-digit stamp and the name.
		run("OSS", ossOperator, file, "example/");
	}

	private static void run(String backend, FileOperator operator, File file, String dir) throws Exception {
		String path;
		try (InputStream in = new FileInputStream(file)) {
			path = operator.uploadFile(in, file.getName(), dir);
		}
		System.out.println(backend + " uploaded " + path + " at " + operator.getUrl(path));
		operator.deleteFile(path);
		System.out.println(backend + " deleted " + path);
	}
}
