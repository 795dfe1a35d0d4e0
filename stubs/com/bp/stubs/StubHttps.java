/*
 * Serves every SDK host name from one local HttpsServer on port 443 of the address HOSTS[0]
 * resolves to, telling the hosts apart only by the Host header. Its certificate is made at start
 * and trusted by replacing the JVM's default HttpsURLConnection socket factory. Paths with no
 * route get 404, and a handler's runtime exception gets a 500 carrying the exception's text.
 */
package com.bp.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the SDKs' outside HTTPS hosts (not the real servers): one HttpsServer on port 443
 * of the address the hosts file (stubs/hosts) gives the SDK's host names, with a certificate made
 * here by the JDK's keytool for those names and trusted by this JVM. The stand-ins of stubs/
 * register their paths on it; requests are routed by "Host path".
 */
public class StubHttps {

	public static final String[] HOSTS = { "api10.gamehost.example", "files.gamehost.example",
			"bbs.gamesite.example", "sdk10.gamesite.example", "sdk-api.example", "pay.sdk-api.example" };

	private static HttpsServer server;
	private static final Map<String, HttpHandler> routes = new HashMap<String, HttpHandler>();

	/** Starts the server once per JVM. */
	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		File dir = Files.createTempDirectory("stubtls").toFile();
		File store = new File(dir, "stub.p12");
		StringBuilder san = new StringBuilder("SAN=dns:localhost");
		for (String h : HOSTS) {
			san.append(",dns:").append(h);
		}
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=stub",
				"-ext", san.toString(), "-storetype", "PKCS12", "-keystore", store.getPath(),
				"-storepass", "stubpass", "-keypass", "stubpass").inheritIO().start();
		if (p.waitFor() != 0) {
			throw new IllegalStateException("keytool failed");
		}
		char[] pass = "stubpass".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(store);
		ks.load(in, pass);
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

		server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOSTS[0]), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
				String path = ex.getRequestURI().getPath();
				HttpHandler h = route(host + " " + path);
				if (h == null) {
					send(ex, 404, "not found".getBytes("UTF-8"));
				} else {
					try {
						h.handle(ex);
					} catch (RuntimeException e) {
						send(ex, 500, String.valueOf(e).getBytes("UTF-8"));
					}
				}
			}
		});
		server.start();
	}

	/** Registers a handler for "host path"; a key ending in "/" also serves every path below it. */
	public static synchronized void route(String hostAndPath, HttpHandler handler) {
		routes.put(hostAndPath, handler);
	}

	private static synchronized HttpHandler route(String key) {
		HttpHandler h = routes.get(key);
		for (int i = key.lastIndexOf('/'); h == null && i > 0; i = key.lastIndexOf('/', i - 1)) {
			h = routes.get(key.substring(0, i + 1));
		}
		return h;
	}

	public static byte[] body(HttpExchange ex) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** The form fields of a request: its query and an url-encoded body. */
	public static Map<String, String> form(HttpExchange ex) throws java.io.IOException {
		Map<String, String> form = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String text = (query == null ? "" : query);
		if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
			text += "&" + new String(body(ex), "UTF-8");
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	/** The first file of a multipart/form-data body (the body itself when it is not multipart). */
	public static byte[] multipartFile(byte[] body, String type) throws java.io.IOException {
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			return body;
		}
		String boundary = "--" + type.substring(b + 9).replace("\"", "");
		String text = new String(body, "ISO-8859-1");
		for (int at = text.indexOf(boundary); at >= 0; at = text.indexOf(boundary, at + 1)) {
			int head = text.indexOf("\r\n\r\n", at);
			int end = text.indexOf("\r\n" + boundary, head);
			if (head > 0 && end > 0 && text.substring(at, head).contains("filename=")) {
				return java.util.Arrays.copyOfRange(body, head + 4, end);
			}
		}
		return null;
	}

	public static void send(HttpExchange ex, int status, byte[] body) throws java.io.IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void send(HttpExchange ex, String text) throws java.io.IOException {
		send(ex, 200, text.getBytes("UTF-8"));
	}
}
