/*
 * A stand-in for the Aliyun OSS service, for the tests and the example. It answers, path-style, only the requests
 * that aliyun-sdk-oss sends to create a bucket, set its ACL, put an object and delete it; a bucket that was never
 * created gets 404. Buckets are folders and objects files under the folder it is given; ACLs and content types
 * stay in memory. Run alone: java stubs/OssServer.java PORT FOLDER
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OssServer {
	public final Map<String, String> acls = new ConcurrentHashMap<>();
	public final Map<String, String> contentTypes = new ConcurrentHashMap<>();
	private final Path root;
	private final HttpServer server;

	public OssServer(int port, Path root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * No request is authenticated here, so any key pair is accepted, unlike OSS, which rejects a
	 * bad signature with 403. Replies also carry no body, where OSS returns an ETag for uploads
	 * and XML for errors.
	 */
	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String query = exchange.getRequestURI().getRawQuery();
		String[] parts = exchange.getRequestURI().getPath().substring(1).split("/", 2);
		String bucket = parts[0];
		String key = parts.length > 1 ? parts[1] : "";
		Path bucketFolder = root.resolve(bucket);
		int status = 200;
		if (key.isEmpty() && method.equals("PUT") && query == null) {
			Files.createDirectories(bucketFolder);
		} else if (!Files.isDirectory(bucketFolder)) {
			status = 404;
		} else if (key.isEmpty() && method.equals("PUT") && "acl".equals(query)) {
			acls.put(bucket, exchange.getRequestHeaders().getFirst("x-oss-acl"));
		} else if (!key.isEmpty() && method.equals("PUT")) {
			Path object = bucketFolder.resolve(key);
			Files.createDirectories(object.getParent());
			Files.copy(exchange.getRequestBody(), object, StandardCopyOption.REPLACE_EXISTING);
			contentTypes.put(bucket + "/" + key, exchange.getRequestHeaders().getFirst("Content-Type"));
		} else if (!key.isEmpty() && method.equals("DELETE")) {
			Files.deleteIfExists(bucketFolder.resolve(key));
			contentTypes.remove(bucket + "/" + key);
			status = 204;
		} else {
			status = 400;
		}
		System.out.println(method + " " + exchange.getRequestURI() + " " + status);
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		new OssServer(Integer.parseInt(args[0]), Paths.get(args[1]));
	}
}
