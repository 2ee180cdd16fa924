/*
 * STAND-IN for the document receiver that the loader's upload phase (DocReceiverClient) talks to.
 * It is not the real service: a small HTTPS server on the JDK's own HttpsServer that checks the
 * credentials it was started with, issues a token cookie, stores every document and catalog it is
 * sent under its folder, and answers from what it stored.
 *
 *   POST /auth/token                                   form username, password -> cookie ApxToken
 *   POST /receiver/batch/<batch>/document/upload        multipart document, catalog, token -> {"uuid", "size"}
 *   POST /receiver/batch/<batch>/status/flush?submit=true  multipart token -> the batch's document count
 *
 * Run without a build: java stubs/receiver/DocReceiverStub.java <port> <keystore.p12> <storepass> <username> <password> <folder>
 * (stubs/receiver/start.sh makes the key store and starts it with the example config's values).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DocReceiverStub {

	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final String username;
	private final String password;
	private final Path folder;

	DocReceiverStub(String username, String password, Path folder) {
		this.username = username;
		this.password = password;
		this.folder = folder;
	}

	public static void main(String[] args) throws Exception {
		char[] storePass = args[2].toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Paths.get(args[1]))) {
			keyStore.load(in, storePass);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, storePass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);

		int port = Integer.parseInt(args[0]);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		DocReceiverStub stub = new DocReceiverStub(args[3], args[4], Paths.get(args[5]));
		server.createContext("/", stub::handle);
		server.setExecutor(Executors.newFixedThreadPool(8));
		server.start();
		System.out.println("document receiver stand-in on https://127.0.0.1:" + port + "/ storing in " + args[5]);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String[] parts = path.split("/");
		try {
			byte[] body = exchange.getRequestBody().readAllBytes();
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			if (!exchange.getRequestMethod().equals("POST")) {
				reply(exchange, 405, "{\"error\": \"POST only\"}");
			} else if (path.equals("/auth/token")) {
				token(exchange, body);
			} else if (parts.length == 6 && parts[1].equals("receiver") && parts[2].equals("batch")
					&& parts[4].equals("document") && parts[5].equals("upload")) {
				upload(exchange, parts[3], multipart(exchange, body));
			} else if (parts.length == 6 && parts[1].equals("receiver") && parts[2].equals("batch")
					&& parts[4].equals("status") && parts[5].equals("flush")) {
				flush(exchange, parts[3], multipart(exchange, body));
			} else {
				reply(exchange, 404, "{\"error\": \"no such resource\"}");
			}
		} catch (Exception e) {
			reply(exchange, 500, "{\"error\": \"" + e.getClass().getSimpleName() + "\"}");
		}
	}

	private void token(HttpExchange exchange, byte[] body) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		if (!username.equals(form.get("username")) || !password.equals(form.get("password"))) {
			reply(exchange, 401, "{\"error\": \"bad credentials\"}");
			return;
		}
		String token = UUID.randomUUID().toString();
		tokens.add(token);
		exchange.getResponseHeaders().add("Set-Cookie", "ApxToken=" + token + "; Path=/; Secure; HttpOnly");
		reply(exchange, 200, "{\"status\": \"ok\"}");
	}

	private void upload(HttpExchange exchange, String batch, Map<String, byte[]> parts) throws IOException {
		if (!issued(parts)) {
			reply(exchange, 401, "{\"error\": \"unknown token\"}");
			return;
		}
		byte[] document = parts.get("document");
		byte[] catalog = parts.get("catalog");
		if (document == null || catalog == null) {
			reply(exchange, 400, "{\"error\": \"document and catalog are required\"}");
			return;
		}
		String uuid = UUID.randomUUID().toString();
		Path dir = Files.createDirectories(folder.resolve(batch));
		Files.write(dir.resolve(uuid + ".document"), document);
		Files.write(dir.resolve(uuid + ".catalog"), catalog);
		reply(exchange, 200, "{\"uuid\": \"" + uuid + "\", \"size\": \"" + document.length + "\"}");
	}

	private void flush(HttpExchange exchange, String batch, Map<String, byte[]> parts) throws IOException {
		if (!issued(parts)) {
			reply(exchange, 401, "{\"error\": \"unknown token\"}");
			return;
		}
		if (!"submit=true".equals(exchange.getRequestURI().getQuery())) {
			reply(exchange, 400, "{\"error\": \"submit=true is required\"}");
			return;
		}
		Path dir = Files.createDirectories(folder.resolve(batch));
		long count;
		try (Stream<Path> files = Files.list(dir)) {
			count = files.filter(f -> f.toString().endsWith(".document")).count();
		}
		Files.write(dir.resolve("SUBMITTED"), String.valueOf(count).getBytes(StandardCharsets.UTF_8));
		reply(exchange, 200, "{\"batch\": \"" + batch + "\", \"documents\": \"" + count + "\", \"submitted\": \"true\"}");
	}

	private boolean issued(Map<String, byte[]> parts) {
		byte[] token = parts.get("token");
		return token != null && tokens.contains(new String(token, StandardCharsets.UTF_8).trim());
	}

	/** The parts of a multipart/form-data body by name. */
	private static Map<String, byte[]> multipart(HttpExchange exchange, byte[] body) {
		Map<String, byte[]> parts = new HashMap<>();
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		int at = type.indexOf("boundary=");
		if (at < 0) {
			return parts;
		}
		byte[] delimiter = ("--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headersStart = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, headersStart);
			if (next < 0) {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
			int name = headers.indexOf("name=\"");
			if (name >= 0) {
				parts.put(headers.substring(name + 6, headers.indexOf('"', name + 6)), Arrays.copyOfRange(body, headersEnd + 4, next - 2));
			}
			start = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = from; i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}

	private static void reply(HttpExchange exchange, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
