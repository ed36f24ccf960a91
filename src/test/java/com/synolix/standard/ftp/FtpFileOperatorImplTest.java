/*
 * Each test starts a fresh FtpServer over an empty temporary home and builds its operator through
 * operator(). It checks stored files by reading that home directly with stored(), because the
 * user's FTP root is the home and every asserted path resolves under it.
 */
package com.synolix.standard.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the FTP backend against Apache FtpServer, started on a free port with one user whose home is a
 * temporary folder.
 */
public class FtpFileOperatorImplTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();
	private FtpServer server;
	private int port;

	@Before
	public void startServer() throws Exception {
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		// Port 0 lets the system pick a free port. The bound port is only known once the server
		// has started, so it is read back at the end of this method.
		listenerFactory.setPort(0);
		serverFactory.addListener("default", listenerFactory.createListener());
		BaseUser user = new BaseUser();
		user.setName("demo");
		user.setPassword("demo");
		user.setHomeDirectory(home.getRoot().getAbsolutePath());
		// Without WritePermission the server refuses stores and deletes, so the upload and delete
		// tests depend on it.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		serverFactory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		// The user is saved before createServer so that demo/demo can log in; operator("wrong")
		// relies on demo being the only password that is accepted.
		serverFactory.getUserManager().save(user);
		server = serverFactory.createServer();
		server.start();
		port = serverFactory.getListener("default").getPort();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private FtpFileOperatorImpl operator(String password) {
		FtpInfo ftpInfo = new FtpInfo();
		ftpInfo.setFtpHost("127.0.0.1");
		ftpInfo.setFtpPort(String.valueOf(port));
		ftpInfo.setFtpUserName("demo");
		ftpInfo.setFtpPassword(password);
		// This base URL is not the server address; it is only the prefix that getUrl puts before a
		// path.
		return new FtpFileOperatorImpl(new FtpClientFactory(ftpInfo), new GenericObjectPoolConfig(), "ftp://files/");
	}

	private String upload(FtpFileOperatorImpl operator, String text, String name, String dir) throws Exception {
		return operator.uploadFile(new ByteArrayInputStream(text.getBytes("UTF-8")), name, dir);
	}

	private String stored(String path) throws Exception {
		return new String(Files.readAllBytes(new File(home.getRoot(), path).toPath()), "UTF-8");
	}

	@Test
	public void uploadCreatesRelativeDirectoriesFromTheRootWhereverThePooledClientWasLeft() throws Exception {
		FtpFileOperatorImpl operator = operator("demo");
		// One operator serves all four uploads, so later uploads reuse a pooled client that may
		// still sit in a/b. The returned path keeps the leading slash for /c/d, yet the file lands
		// at c/d under the home, because the FTP root is that home.
		assertEquals("a/b/x.txt", upload(operator, "one", "x.txt", "a/b"));
		assertEquals("a/b/y.txt", upload(operator, "two", "y.txt", "a/b"));
		assertEquals("e/z.txt", upload(operator, "three", "z.txt", "e"));
		assertEquals("/c/d/w.txt", upload(operator, "four", "w.txt", "/c/d"));
		assertEquals("one", stored("a/b/x.txt"));
		assertEquals("two", stored("a/b/y.txt"));
		assertEquals("three", stored("e/z.txt"));
		assertEquals("four", stored("c/d/w.txt"));
	}

	@Test
	public void deleteRemovesTheUploadedFile() throws Exception {
		FtpFileOperatorImpl operator = operator("demo");
		String path = upload(operator, "gone", "x.txt", "a/b");
		upload(operator, "kept", "y.txt", "a/b");
		operator.deleteFile(path);
		assertFalse(new File(home.getRoot(), "a/b/x.txt").exists());
		assertEquals("kept", stored("a/b/y.txt"));
	}

	@Test
	public void uploadThatTheServerRefusesFails() throws Exception {
		// A directory named x.txt where the file should go makes the store fail, and the message
		// is the failure text followed by the file name.
		new File(home.getRoot(), "a/x.txt").mkdirs();
		try {
			upload(operator("demo"), "no", "x.txt", "a");
			fail();
		} catch (Exception e) {
			assertEquals("上传文件失败x.txt", e.getMessage());
		}
	}

	@Test
	public void getUrlPrefixesThePath() {
		assertEquals("ftp://files/a/b/x.txt", operator("demo").getUrl("a/b/x.txt"));
	}

	@Test
	public void wrongPasswordFailsToConnectAndStoresNothing() throws Exception {
		try {
			upload(operator("wrong"), "no", "x.txt", "a");
			fail();
		} catch (Exception e) {
			assertEquals("获得FTP连接失败", e.getMessage());
		}
		// An empty home shows that no directory was made before the login failed.
		assertEquals(0, home.getRoot().list().length);
	}
}
