/*
 * Each test starts an OssServer on a free port over an empty temporary folder and points the
 * endpoint at it as host:port. Results are checked as files under folder/files/key and through the
 * server's recorded ACLs and content types.
 */
package com.synolix.standard.oss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.aliyun.oss.OSSClient;

import stubs.OssServer;

/**
 * Runs the OSS backend against the stand-in in stubs/, its endpoint set to the stand-in's port.
 */
public class OssFileOperatorImplTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private OssServer server;
	private OssClientInfo info = new OssClientInfo();
	private OssFileOperatorImpl operator;

	@Before
	public void startServer() throws Exception {
		server = new OssServer(0, folder.getRoot().toPath());
		info.setAccessKeyId("id");
		info.setAccessKeySecret("secret");
		info.setEndpoint("127.0.0.1:" + server.getPort());
		info.setBucketName("files");
		operator = new OssFileOperatorImpl(info);
		// This has to run in setup: until it creates the bucket files, OssServer answers 404 to
		// every upload and delete.
		operator.setBucketPublicReadable(new OSSClient(info.getEndpoint(), "id", "secret"), "files");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private String upload(String text, String name) throws Exception {
		return operator.uploadFile(new ByteArrayInputStream(text.getBytes("UTF-8")), name, "img/");
	}

	private File object(String key) {
		return new File(folder.getRoot(), "files/" + key);
	}

	@Test
	public void setBucketPublicReadableCreatesThePublicBucket() {
		assertTrue(new File(folder.getRoot(), "files").isDirectory());
		assertEquals("public-read", server.acls.get("files"));
	}

	@Test
	public void uploadsStoreTheirOwnBytesAndContentType() throws Exception {
		String xml = upload("<longer-document/>", "a.xml");
		String other = upload("short", "b.bin");
		// SequenceInputStream yields its bytes from two streams in turn, so this checks that the
		// upload reads to the very end rather than stopping after the first part.
		String joined = operator.uploadFile(new SequenceInputStream(new ByteArrayInputStream("first,".getBytes("UTF-8")),
				new ByteArrayInputStream("second".getBytes("UTF-8"))), "c.txt", "img/");
		// A key is the dir, then a 14-digit stamp, then the name; for example, img/ followed by 14
		// digits and then a.xml.
		assertTrue(xml.matches("img/\\d{14}a\\.xml"));
		assertTrue(other.matches("img/\\d{14}b\\.bin"));
		assertEquals("<longer-document/>", new String(Files.readAllBytes(object(xml).toPath()), "UTF-8"));
		assertEquals("short", new String(Files.readAllBytes(object(other).toPath()), "UTF-8"));
		assertEquals("first,second", new String(Files.readAllBytes(object(joined).toPath()), "UTF-8"));
		// The content type follows the extension: .xml is stored as text/xml, while .bin is stored
		// as image/jpeg.
		assertEquals("text/xml", server.contentTypes.get("files/" + xml));
		assertEquals("image/jpeg", server.contentTypes.get("files/" + other));
	}

	@Test
	public void deleteRemovesTheObject() throws Exception {
		String key = upload("gone", "a.png");
		operator.deleteFile(key);
		assertFalse(object(key).exists());
	}

	@Test
	public void getUrlGivesBucketDotEndpointSlashKey() {
		assertEquals("files." + info.getEndpoint() + "/img/a.png", operator.getUrl("img/a.png"));
	}
}
