// Stand-in for the launcher's website (http://launcher.example), a sign-in server that cannot be
// had here. It answers the two requests the launcher makes:
//   /tryAware/check.jsp, POST form email=...&password=...
//                                               "ok" when a line "email password" of ACCOUNTS_FILE
//                                               matches, "denied" otherwise
//   /version.txt                                LATEST_VERSION
// Run: java stubs/LauncherSite.java PORT ACCOUNTS_FILE LATEST_VERSION   (PORT 0 takes a free port)
// and start the launcher with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, so its requests to
// http://launcher.example come here (loopback addresses stay direct).
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class LauncherSite {

	public static void main(String[] args) throws IOException {
		final String accountsFile = args[1];
		final String latestVersion = args[2];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/tryAware/check.jsp", exchange -> {
			Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String given = form.get("email") + " " + form.get("password");
			List<String> accounts = Files.readAllLines(Paths.get(accountsFile), StandardCharsets.UTF_8);
			boolean known = accounts.stream().anyMatch(line -> line.trim().replaceAll("\\s+", " ").equals(given));
			answer(exchange, known ? "ok" : "denied");
		});
		server.createContext("/version.txt", exchange -> answer(exchange, latestVersion));
		server.start();
		System.out.println("LauncherSite listening on port " + server.getAddress().getPort());
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> params = new HashMap<>();
		for (String pair : body.split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue.length == 2) {
				params.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
			}
		}
		return params;
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " -> " + body);
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
