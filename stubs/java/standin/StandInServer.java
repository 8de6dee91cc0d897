package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the ART conversion server and the AMoAd native-ad API (neither service is rebuilt).
 * It listens on loopback, where the manifest's ART_SERVER_URL and AMOAD_API_URL point, prints each
 * request it gets and keeps its request line for the tests.
 * <ul>
 * <li>/p/... (conversion and LTV paths): 200 "OK".</li>
 * <li>/amoad/native?sid=S: one ad for S in the main-image-and-text format (displayFormat nativeApp,
 * creativeTypeId 11); fq counts the requests for S.</li>
 * <li>/amoad/img/NAME.png: a small plain image; /amoad/click/S: the ad's link target.</li>
 * </ul>
 * Start it alone with {@code java -cp target/classes standin.StandInServer}.
 */
public final class StandInServer {

	public static final int PORT = 8765;
	private static HttpServer server;
	private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private static final Map<String, Integer> adRequests = new HashMap<String, Integer>();

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("stand-in server on http://127.0.0.1:" + PORT);
	}

	/** Starts the server unless it runs already. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", StandInServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The request lines (path and query) received so far, oldest first. */
	public static List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String uri = exchange.getRequestURI().toString();
		System.out.println("stand-in server: " + exchange.getRequestMethod() + " " + uri);
		requests.add(uri);
		String path = exchange.getRequestURI().getPath();
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/amoad";
		if (path.startsWith("/p/")) {
			reply(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/amoad/native")) {
			String sid = query(exchange, "sid");
			reply(exchange, 200, "application/json", ad(sid, base).getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/amoad/img/")) {
			reply(exchange, 200, "image/png", image(path.contains("icon") ? 0xFF2E7D32 : 0xFF1565C0));
		} else if (path.startsWith("/amoad/")) {
			reply(exchange, 200, "text/html", "<html><body>stand-in ad page</body></html>".getBytes(StandardCharsets.UTF_8));
		} else {
			reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String ad(String sid, String base) {
		int count;
		synchronized (adRequests) {
			count = adRequests.containsKey(sid) ? adRequests.get(sid) + 1 : 1;
			adRequests.put(sid, count);
		}
		String title = "Stand-in ad " + count;
		return "{\"displayFormat\":\"nativeApp\",\"creativeTypeId\":11,\"numOfAd\":1,\"fq\":\"" + count + "\","
				+ "\"beginIndex\":3,\"interval\":5,\"ads\":[{"
				+ "\"iconUrl\":\"" + base + "/img/icon.png\",\"imageUrl\":\"" + base + "/img/image.png\","
				+ "\"link\":\"" + base + "/click/" + count + "\",\"serviceName\":\"Stand-in service\","
				+ "\"titleShort\":\"" + title + "\",\"titleLong\":\"" + title + " for the native ad row\","
				+ "\"impUrl\":\"" + base + "/imp/" + count + "\"}]}";
	}

	private static byte[] image(int argb) throws IOException {
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 32; y++) {
			for (int x = 0; x < 32; x++) {
				image.setRGB(x, y, argb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static String query(HttpExchange exchange, String name) {
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv[0].equals(name) && kv.length == 2) {
					return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
				}
			}
		}
		return "";
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
