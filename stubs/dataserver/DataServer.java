/*
 * Stand-in for the data server that Play800Data reports to, which can't be had here. It listens on
 * a loopback port as an HTTPS proxy would (https.proxyHost/https.proxyPort point there), answers
 * each CONNECT and serves HTTPS as tw.data.sdk.example, with a certificate that keytool makes for
 * that name at the first start. It takes /apisdk/activate, /apisdk/login and /apisdk/income_log,
 * checks sign = md5(site + vtime + key) with the key it was started with, prints one line a report,
 * answers JSON, and keeps each report for a test to read.
 * By itself: java dataserver.DataServer PORT KEY (with the test class path).
 */
package dataserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class DataServer {
	/** The host that Play800Data reports to, as its certificate names it. */
	private static final String HOST = "tw.data.sdk.example";
	private static final String PASSWORD = "dataserver";
	private static KeyStore keys;

	/** One report as received. */
	public static class Report {
		public final String path;
		public final Map<String, String> fields;
		public final boolean signRight;

		Report(String path, Map<String, String> fields, boolean signRight) {
			this.path = path;
			this.fields = fields;
			this.signRight = signRight;
		}
	}

	public final BlockingQueue<Report> reports = new LinkedBlockingQueue<>();
	private final HttpsServer server;
	private final ServerSocket proxy;
	private final String key;

	public DataServer(int port, String key) throws IOException, GeneralSecurityException {
		this.key = key;
		KeyManagerFactory keyManager = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManager.init(keys(), PASSWORD.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManager.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		for (String path : new String[] { "/apisdk/activate", "/apisdk/login", "/apisdk/income_log" }) {
			server.createContext(path, this::report);
		}
		server.start();
		proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		start(this::accept);
	}

	public int getPort() {
		return proxy.getLocalPort();
	}

	public void stop() throws IOException {
		proxy.close();
		server.stop(0);
	}

	/** Sockets that trust this server's certificate, for the side that reports to it. */
	public static SSLSocketFactory trustingSocketFactory() throws IOException, GeneralSecurityException {
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		trusted.load(null, null);
		trusted.setCertificateEntry(HOST, keys().getCertificate(HOST));
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(trusted);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, trust.getTrustManagers(), null);
		return tls.getSocketFactory();
	}

	/** This server's key and certificate for HOST, made once with the JDK's keytool. */
	private static synchronized KeyStore keys() throws IOException, GeneralSecurityException {
		if (keys == null) {
			File file = File.createTempFile("dataserver", ".p12");
			file.delete();
			file.deleteOnExit();
			Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
					"-genkeypair", "-alias", HOST, "-keyalg", "EC", "-validity", "2", "-dname", "CN=" + HOST,
					"-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12", "-keystore", file.getPath(),
					"-storepass", PASSWORD).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD)
					.start();
			try {
				if (keytool.waitFor() != 0) {
					throw new IOException("keytool failed");
				}
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(file)) {
				keys.load(in, PASSWORD.toCharArray());
			}
		}
		return keys;
	}

	/** Answers each CONNECT as a proxy does, then joins the client to the HTTPS server. */
	private void accept() {
		while (!proxy.isClosed()) {
			try {
				Socket client = proxy.accept();
				InputStream in = client.getInputStream();
				// the CONNECT request ends with an empty line
				for (int last = 0, c; (c = in.read()) != -1 && !(c == '\n' && last == '\n');) {
					last = c == '\r' ? last : c;
				}
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				Socket https = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
				InputStream back = https.getInputStream();
				start(() -> copy(in, client, https));
				start(() -> copy(back, https, client));
			} catch (IOException e) {
				// closed by stop(), or a client gone
			}
		}
	}

	/** Copies until the stream ends, then closes both sides. */
	private static void copy(InputStream in, Socket from, Socket to) {
		try (from; to) {
			in.transferTo(to.getOutputStream());
		} catch (IOException e) {
			// one side closed
		}
	}

	private static void start(Runnable run) {
		Thread thread = new Thread(run);
		thread.setDaemon(true);
		thread.start();
	}

	private void report(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new TreeMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int at = pair.indexOf('=');
			if (at > 0) {
				fields.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
			}
		}
		String path = exchange.getRequestURI().getPath();
		boolean signRight = md5(fields.get("site") + fields.get("vtime") + key).equals(fields.get("sign"));
		System.out.println("data server: " + path + " sign " + (signRight ? "right " : "wrong ") + fields);
		byte[] body = (signRight ? "{\"code\":0,\"msg\":\"ok\"}" : "{\"code\":1,\"msg\":\"sign wrong\"}")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
		reports.add(new Report(path, fields, signRight));
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws IOException, GeneralSecurityException {
		DataServer server = new DataServer(Integer.parseInt(args[0]), args[1]);
		System.out.println("data server on 127.0.0.1:" + server.getPort());
	}
}
