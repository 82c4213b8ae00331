package catalogue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the app catalogue server (www.apps.example) that the download tab asks, on the JDK's
 * HTTP server. It serves a folder of apps: GET /soft.php?type=all answers a JSON array with one
 * object per .apk file (Id, name, icon, detail, link), where the icon is the .png and the detail the
 * text of the .txt beside it with the same base name; every file of the folder is served by its name.
 */
public class CatalogueServer {
	private final HttpServer server;

	public CatalogueServer(File folder, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/soft.php", exchange -> send(exchange, 200, "application/json; charset=utf-8",
				list(folder, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/").getBytes(StandardCharsets.UTF_8)));
		server.createContext("/", exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath().substring(1));
			if (file.isFile() && file.getParentFile().equals(folder)) {
				String name = file.getName();
				send(exchange, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".apk")
						? "application/vnd.android.package-archive" : "text/plain; charset=utf-8", Files.readAllBytes(file.toPath()));
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private static String list(File folder, String base) throws IOException {
		String[] apks = folder.list((dir, name) -> name.endsWith(".apk"));
		Arrays.sort(apks);
		StringBuilder json = new StringBuilder("[");
		for (int i = 0; i < apks.length; i++) {
			String name = apks[i].substring(0, apks[i].length() - 4);
			File detail = new File(folder, name + ".txt");
			json.append(i > 0 ? "," : "").append("{\"Id\":\"").append(i + 1)
					.append("\",\"name\":").append(quote(name))
					.append(",\"icon\":").append(quote(base + name + ".png"))
					.append(",\"detail\":").append(quote(detail.isFile() ? new String(Files.readAllBytes(detail.toPath()), StandardCharsets.UTF_8).trim() : ""))
					.append(",\"link\":").append(quote(base + apks[i])).append('}');
		}
		return json.append(']').toString();
	}

	private static String quote(String text) {
		StringBuilder quoted = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			quoted.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return quoted.append('"').toString();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
