/*
 * Stand-in for the data server that Play800Data reports to, which can't be had here. It listens on
 * a loopback port, takes /apisdk/activate, /apisdk/login and /apisdk/income_log, checks sign =
 * md5(site + vtime + key) with the key it was started with, prints one line a report, answers
 * JSON, and keeps each report for a test to read.
 * By itself: java dataserver.DataServer PORT KEY (with the test class path).
 */
package dataserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class DataServer {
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
	private final HttpServer server;
	private final String key;

	public DataServer(int port, String key) throws IOException {
		this.key = key;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		for (String path : new String[] { "/apisdk/activate", "/apisdk/login", "/apisdk/income_log" }) {
			server.createContext(path, this::report);
		}
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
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

	public static void main(String[] args) throws IOException {
		DataServer server = new DataServer(Integer.parseInt(args[0]), args[1]);
		System.out.println("data server on 127.0.0.1:" + server.getPort());
	}
}
