// Stand-in for the daily verse server, which can't be had here: a small working replacement on the
// JDK's HTTP server. It answers POST /android/daily_verse.php with today's date and the verse of
// the day, picked by the date from verses.txt beside it ("reference|text", public-domain KJV).
// Run by hand from the repository root: java stubs/server/VerseServer.java [port] (port 80 by
// default, since the app's URL has none); stubs/hosts points the app's host name at this machine.
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

public class VerseServer {

	static final String VERSES_FILE = "stubs/server/verses.txt";

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/android/daily_verse.php", exchange -> {
			LocalDate today = LocalDate.now();
			String[] verse = verseFor(today);
			String json = "{\"date\":\"" + escape(today.format(DateTimeFormatter.ofPattern("d MMMM yyyy")))
					+ "\",\"authors\":\"" + escape(verse[0]) + "\",\"verse\":\"" + escape(verse[1]) + "\"}";
			byte[] body = json.getBytes(StandardCharsets.UTF_8);
			int status = "POST".equals(exchange.getRequestMethod()) ? 200 : 405;
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	/** The verse of the given day: reference and text. */
	public static String[] verseFor(LocalDate day) throws IOException {
		List<String> lines = Files.readAllLines(Paths.get(VERSES_FILE), StandardCharsets.UTF_8);
		lines.removeIf(String::isBlank);
		return lines.get(Math.floorMod(day.toEpochDay(), lines.size())).split("\\|", 2);
	}

	private static String escape(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
