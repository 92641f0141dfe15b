package keyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the key server behind RemoteKeyStore, kept in memory on this machine:
 * POST BASE/storeKey/ID keeps the posted body under ID, GET BASE/getKey/ID returns it (404 when
 * unknown) and GET BASE/invalidateKey/ID removes it. BASE is /MFXServer/api/mfx; the port is the
 * first argument (default 8080).
 */
public class KeyServer {

	private static final String BASE = "/MFXServer/api/mfx/";

	private static final Map<String, byte[]> keys = new ConcurrentHashMap<>();

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args.length > 0 ? args[0] : "8080");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(BASE, KeyServer::handle);
		server.start();
		System.out.println("Key server listening on http://localhost:" + port + BASE);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		// the path after BASE is the call and the key ID, e.g. "getKey/abc"
		String path = exchange.getRequestURI().getPath().substring(BASE.length());
		String call = path.substring(0, Math.max(path.indexOf('/'), 0));
		String keyID = path.substring(path.indexOf('/') + 1);
		String method = exchange.getRequestMethod();
		byte[] body = null;
		int status = 404;
		if (call.equals("storeKey") && method.equals("POST")) {
			keys.put(keyID, exchange.getRequestBody().readAllBytes());
			status = 200;
		} else if (call.equals("getKey") && method.equals("GET")) {
			body = keys.get(keyID);
			status = body == null ? 404 : 200;
		} else if (call.equals("invalidateKey") && method.equals("GET")) {
			status = keys.remove(keyID) == null ? 404 : 200;
		}
		exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}
}
