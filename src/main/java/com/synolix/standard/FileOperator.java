package com.synolix.standard;

import java.io.InputStream;

/**
 * Storage backend contract: uploadFile returns the path that deleteFile and getUrl accept.
 */
public interface FileOperator {
	public abstract String uploadFile(InputStream inputStream, String filesname, String tagDir) throws Exception;

	public abstract void deleteFile(String urlPath) throws Exception;

	public abstract String getUrl(String urlPath);
}
