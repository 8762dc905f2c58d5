// Stand-in for the shop's remote server (www.service.example, www.shop.example, api.shop.example and the
// agreement pages): a small working server over an in-memory Store, for tests and manual runs; it listens on
// port 80 of the address that stubs/hosts gives the shop's host names.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts to http://HOST/index.php/Controller/action go to the Route registered for "Controller/action";
 * every reply is JSON, {"code":1000,"msg":"system ok","data":…} on success. GETs serve stored files.
 */
public final class ShopServer {
	/** Listens where the hosts file (stubs/hosts, -Djdk.net.hosts.file) points the shop's host names. */
	static final String HOST = "api.shop.example";
	private static final Map<String, Route> ROUTES = new HashMap<>();
	private static Store store;
	private static HttpServer http;

	/** Starts the server once (per class loader) with a freshly seeded store; its threads are daemons. */
	public static synchronized void start() {
		if (http != null) {
			return;
		}
		store = new Store();
		UserRoutes.register();
		MallRoutes.register();
		OrderRoutes.register();
		CircleRoutes.register();
		PageRoutes.register();
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 80), 0);
			s.createContext("/", ShopServer::handle);
			Thread t = new Thread(s::start); // the server's dispatcher thread takes this daemon status
			t.setDaemon(true);
			t.start();
			t.join();
			http = s;
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException("stub shop server cannot listen on port 80 of " + HOST, e);
		}
	}

	public static Store store() {
		return store;
	}

	/** Registers (or replaces) the handler of "Controller/action"; returns the one it replaced. */
	public static Route route(String path, Route r) {
		return ROUTES.put(path, r);
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stub shop server on port 80 of " + HOST);
		Thread.currentThread().join();
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		byte[] raw = ex.getRequestBody().readAllBytes();
		int at = path.indexOf("/index.php/");
		if (at < 0) {
			byte[] file = store.file(path);
			String type = URLConnection.guessContentTypeFromName(path);
			send(ex, file == null ? 404 : 200, type == null ? "application/octet-stream" : type,
					file == null ? new byte[0] : file);
			return;
		}
		String action = path.substring(at + 11);
		Route route = ROUTES.get(action);
		JSONObject reply;
		try {
			if (route == null) {
				throw new Refusal(404, "no such interface: " + action);
			}
			System.out.println("[stub shop] " + host + " " + action);
			reply = route.handle(new Request(host, action, ex.getRequestHeaders().getFirst("Content-Type"), raw));
		} catch (Refusal e) {
			reply = fail(e.code, e.getMessage());
		} catch (Exception e) { // a failing server script answers with a text page, not JSON
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", ("server error: " + e).getBytes(StandardCharsets.UTF_8));
			return;
		}
		int code = reply.optInt("code");
		send(ex, code == 404 ? code : 200, "application/json; charset=UTF-8",
				reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// ---- helpers shared by the route classes ----

	/** A refused request: answered as {"code":code,"msg":msg}. */
	static final class Refusal extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Refusal(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** Refuses the request with code 1001 and msg unless ok. */
	static void need(boolean ok, String msg) {
		if (!ok) {
			throw new Refusal(1001, msg);
		}
	}

	static <T> T need(T value, String msg) {
		need(value != null, msg);
		return value;
	}

	/** Success; data is left out when null. */
	static JSONObject ok(Object data) {
		return json("code", 1000, "msg", "system ok", "data", data);
	}

	static JSONObject fail(int code, String msg) {
		return json("code", code, "msg", msg);
	}

	/** A JSON object from name, value pairs (null values are left out). */
	static JSONObject json(Object... kv) {
		return put(new JSONObject(), kv);
	}

	/** Sets name, value pairs on o (a null value removes the name) and returns o. */
	static JSONObject put(JSONObject o, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2) {
				o.put((String) kv[i], kv[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	/** The user of the request's user_id (or of another key); refused when there is none. */
	static JSONObject user(Request r) {
		return user(r, "user_id");
	}

	static JSONObject user(Request r, String key) {
		return need(store.user(r.num(key)), "用户不存在，请先登录");
	}

	static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			throw new Refusal(1001, "商品信息有误");
		}
	}

	static JSONObject copy(JSONObject o) {
		try {
			return new JSONObject(o.toString());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** {"list": the start/limit page of all}, as the list requests ask it. */
	static JSONObject page(List<JSONObject> all, JSONObject q) {
		int start = Math.max(0, q.optInt("start")), limit = q.optInt("limit", all.size());
		JSONArray list = new JSONArray();
		for (int i = start; i < all.size() && i - start < limit; i++) {
			list.put(all.get(i));
		}
		return json("list", list);
	}

	static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}
}
