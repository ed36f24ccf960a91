/*
 * Stores files as objects in one Aliyun OSS bucket through a single OSSClient, built in the
 * constructor from OssClientInfo and shared by all calls. uploadFile picks a content type from the
 * file name's ending, prefixes the name with the base path and a timestamp to the second, and
 * returns that object key. deleteFile and getUrl take that same key back.
 */
package com.synolix.standard.oss;

import com.aliyun.oss.ClientException;
import com.aliyun.oss.OSSClient;
import com.aliyun.oss.OSSException;
import com.aliyun.oss.model.CannedAccessControlList;
import com.aliyun.oss.model.ObjectMetadata;
import com.synolix.standard.FileOperator;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One client is created per instance and reused by every upload; each upload has its own metadata.
 */
public class OssFileOperatorImpl implements FileOperator {
	private String accessKeyId;
	private String accessKeySecret;
	private String endpoint;
	private String bucketname;
	private OSSClient client = null;

	public OssFileOperatorImpl(OssClientInfo ossClientInfo) {
		this.accessKeyId = ossClientInfo.getAccessKeyId();
		this.accessKeySecret = ossClientInfo.getAccessKeySecret();
		this.endpoint = ossClientInfo.getEndpoint();
		this.bucketname = ossClientInfo.getBucketName();
		createClient();
	}

	private void createClient() {
		client = new OSSClient(endpoint, accessKeyId, accessKeySecret);
	}

	/**
	 * Creates the named bucket and makes it publicly readable; it works on the client and bucket
	 * name passed in, not on this instance's own.
	 */
	public void setBucketPublicReadable(OSSClient client,String bucketName) throws OSSException, ClientException {
        client.createBucket(bucketName);
        client.setBucketAcl(bucketName, CannedAccessControlList.PublicRead);
    }
	
	/**
	 * 向阿里云服务器上传文件
	 */
	@Override
	public String uploadFile(InputStream inputStream, String filesname, String basePath) throws IOException {
		// 创建上传Object的Metadata. No length is set, so the SDK sends the stream to its end.
		ObjectMetadata meta = new ObjectMetadata();
		meta.setContentType(contentType(filesname));
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		// No separator is added between the parts, so basePath supplies any slash; two uploads of
		// the same name in the same second get the same key.
		String filepath = basePath + simpleDateFormat.format(new Date()) + filesname;
		client.putObject(bucketname, filepath, inputStream,meta);
		return filepath;
	}

	/**
	 * 判断文件的类型
	 */
	private String contentType(String filesname) {
		// The checks run in order on the raw ending and are case-sensitive unless both cases are
		// listed. For example, "photo.PNG" matches none of them and falls through to the
		// image/jpeg default.
		if (filesname.endsWith("xml")) {
			return "text/xml";
		}
		if (filesname.endsWith("jpg") || filesname.endsWith("jpe") || filesname.endsWith("jpeg")) {
			return "image/jpg";
		}
		if (filesname.endsWith("png")) {
			return "image/png";
		}
		if (filesname.endsWith("pic")) {
			return "image/pict";
		}
		if (filesname.endsWith("avi")) {
			return "video/x-msvideo";
		}
		if (filesname.endsWith("mp4")) {
			return "video/mp4";
		}
		if (filesname.endsWith("ogg")) {
			return "video/ogg";
		}
		if (filesname.endsWith("webm")) {
			return "video/webm";
		}
		if ((filesname.endsWith("HTML")) || (filesname.endsWith("html"))) {
			return "text/html";
		}
		if ((filesname.endsWith("DOCX")) || (filesname.endsWith("docx"))) {
			return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
		}
		if ((filesname.endsWith("DOC")) || (filesname.endsWith("doc"))) {
			return "application/msword";
		}
		if ((filesname.endsWith("XML")) || (filesname.endsWith("xml"))) {
			return "text/xml";
		}
		if (filesname.endsWith("pdf")) {
			return "application/pdf";
		}
		return "image/jpeg";
	}

	@Override
	public void deleteFile(String urlPath) {
		// The key passed here is the one returned by uploadFile.
		client.deleteObject(bucketname, urlPath);
	}

	@Override
	public String getUrl(String urlPath) {
		// Builds the bucket-host form bucket.endpoint/key with no scheme added; for example,
		// bucket "b", endpoint "e" and key "k/f.png" give "b.e/k/f.png".
		return this.bucketname+"."+this.endpoint+"/"+urlPath;
	}
}
