package example.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the game's web server, www.server.example (a game's server, not rebuilt here).
 * On loopback port 80 it serves the files that a test or a person puts under its root folder
 * (Service/fixiap_ew4.xml, Service/redirect_ew4.xml) and takes the reports sent to
 * /Begin/index.aspx, printing each. The JVM's hosts file (-Djdk.net.hosts.file) points the
 * server's name at this machine.
 */
public class GameServer {
	private static GameServer running;

	private final HttpServer server;
	private final Path root;

	private GameServer(Path root) throws IOException {
		this.root = root.toAbsolutePath().normalize();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/Service/", this::serveFile);
		server.createContext("/Begin/", this::takeReport);
		server.start();
	}

	/** Starts the server, serving the files under root, once for the whole JVM. */
	public static synchronized void start(Path root) throws IOException {
		if (running == null) {
			running = new GameServer(root);
		}
	}

	private void serveFile(HttpExchange exchange) throws IOException {
		Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
		if (file.startsWith(root) && Files.isRegularFile(file)) {
			answer(exchange, 200, Files.readAllBytes(file));
		} else {
			answer(exchange, 404, new byte[0]);
		}
	}

	private void takeReport(HttpExchange exchange) throws IOException {
		System.out.println("server: report " + exchange.getRequestURI().getRawQuery());
		answer(exchange, 200, "OK".getBytes());
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
