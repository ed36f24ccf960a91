/*
 * Declares uploading a stream under a directory, deleting by stored path, and building an access
 * address from that path.
 */
package com.synolix.standard;

import java.io.InputStream;

public interface FileOperator {
	String uploadFile(InputStream inputStream, String filesname, String tagDir) throws Exception;

	void deleteFile(String urlPath) throws Exception;

	String getUrl(String urlPath);
}
