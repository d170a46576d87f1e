// Stand-in for the two servers that the app talks to and that can't be had here, on loopback:
// - ExigoService, the sign-in service: Login issues a token for the one account it was started
//   with, Authenticate knows the tokens it issued, CheckConnection answers true.
// - The ProcessCheck Web API: it decodes the posted check photo, as reading the MICR line needs,
//   and answers the MICR line it was started with, split into its fields. No served package reads
//   MICR off a photo. The line is written "T<routing>T <account>U <check number>", T and U standing
//   for the transit and on-us symbols.
// For the tests and the start only; it is not part of the app.
package com.garlatro.exigo.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StandInServer {
	private static final String SERVICE = "/ExigoService/ExigoService.svc/";
	private static final Pattern MICR = Pattern.compile("T(\\d+)T\\s*([\\d ]+?)\\s*U\\s*(\\d+)");

	private final HttpServer server;
	private final String userName;
	private final String password;
	private final String micrLine;
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final ObjectMapper json = new ObjectMapper();

	/** Port 0 picks a free one. */
	public StandInServer(int port, String userName, String password, String micrLine) throws IOException {
		this.userName = userName;
		this.password = password;
		this.micrLine = micrLine;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(SERVICE, this::service);
		server.createContext("/ProcessCheck/api/AMP", this::processCheck);
		server.start();
	}

	/** The server's root, such as http://127.0.0.1:8080 */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void service(HttpExchange exchange) throws IOException {
		String[] call = exchange.getRequestURI().getPath().substring(SERVICE.length()).split("/");
		switch (call[0]) {
			case "Login":
				String token = "";
				if (call.length == 3 && call[1].equals(userName) && call[2].equals(password)) {
					token = UUID.randomUUID().toString();
					tokens.add(token);
				}
				reply(exchange, 200, "text/plain", token);
				break;
			case "Authenticate":
				reply(exchange, 200, "application/json", String.valueOf(call.length == 2 && tokens.contains(call[1])));
				break;
			case "CheckConnection":
				reply(exchange, 200, "application/json", "true");
				break;
			default:
				reply(exchange, 404, "text/plain", "");
		}
	}

	private void processCheck(HttpExchange exchange) throws IOException {
		Map<String, String> checkInfo = new LinkedHashMap<String, String>();
		try {
			String base64Image = json.readValue(exchange.getRequestBody(), String.class);
			if (ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64Image))) == null) {
				throw new IOException("not an image");
			}
			Matcher fields = MICR.matcher(micrLine);
			if (!fields.find()) {
				throw new IOException("no MICR line");
			}
			checkInfo.put("Identifier", micrLine);
			checkInfo.put("RoutingNumber", fields.group(1));
			checkInfo.put("AccountNumber", fields.group(2).replace(" ", ""));
			checkInfo.put("CheckNumber", fields.group(3));
		} catch (Exception e) {
			checkInfo.put("Error", "The check image could not be read: " + e.getMessage());
		}
		reply(exchange, 200, "application/json", json.writeValueAsString(checkInfo));
	}

	private static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
