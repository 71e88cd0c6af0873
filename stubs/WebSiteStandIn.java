/*
 * Stand-in for the program's web site, which cannot be had here. It serves the three URLs that
 * src/main/resources/brinelix/main/config/Application.properties names (read from the project root):
 * - application_version_check_url: answers the version given on the command line (the update check);
 * - application_download_site_url: a small page naming that version (opened by "yes" on message 16);
 * - application_error_report_url: accepts the error report POST, reads the multipart body the way
 *   HttpConnector.simpleMultipartPostRequest writes it and stores each report's text in its own
 *   new file, report-<number>.txt, in the folder given on the command line.
 *
 * It listens on localhost at the port of these URLs (all three name the same one).
 * Start from the project root: java stubs/WebSiteStandIn.java <version> <report folder>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public class WebSiteStandIn {

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: java stubs/WebSiteStandIn.java <version> <report folder>");
			System.exit(2);
		}
		String version = args[0];
		Path reportFolder = Files.createDirectories(Paths.get(args[1]));
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream("src/main/resources/brinelix/main/config/Application.properties")) {
			properties.load(in);
		}
		URL versionUrl = new URL(properties.getProperty("application_version_check_url"));
		URL downloadUrl = new URL(properties.getProperty("application_download_site_url"));
		URL reportUrl = new URL(properties.getProperty("application_error_report_url"));

		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", reportUrl.getPort()), 0);
		server.createContext(versionUrl.getPath(), exchange -> answer(exchange, 200, "text/plain", version + "\n"));
		server.createContext(downloadUrl.getPath(), exchange -> answer(exchange, 200, "text/html",
				"<html><body><h1>Download</h1><p>Version " + version + " is the current version.</p></body></html>\n"));
		server.createContext(reportUrl.getPath(), exchange -> {
			if (!"POST".equals(exchange.getRequestMethod())) {
				answer(exchange, 405, "text/plain", "POST only\n");
				return;
			}
			String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			int boundaryStart = contentType.indexOf("boundary=");
			if (boundaryStart < 0) {
				answer(exchange, 400, "text/plain", "multipart body without boundary\n");
				return;
			}
			// The boundary is unquoted and holds '@' and '#', so it is taken as is up to the header's end.
			String boundary = "--" + contentType.substring(boundaryStart + "boundary=".length()).trim();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			StringBuilder text = new StringBuilder();
			String[] parts = body.split(java.util.regex.Pattern.quote(boundary));
			// parts[0] is the preamble before the first boundary; the last one starts with the closing "--".
			for (int i = 1; i < parts.length && !parts[i].startsWith("--"); i++) {
				int valueStart = parts[i].indexOf("\r\n\r\n");
				if (valueStart >= 0) {
					String value = parts[i].substring(valueStart + 4);
					text.append(value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
				}
			}
			if (text.length() == 0) {
				answer(exchange, 400, "text/plain", "no report in the body\n");
				return;
			}
			Path reportFile = Files.createTempFile(reportFolder, "report-", ".txt");
			Files.write(reportFile, text.toString().getBytes(StandardCharsets.UTF_8));
			System.out.println("Stored report " + reportFile);
			answer(exchange, 200, "text/plain", "Report received\n");
		});
		server.start();
		System.out.println("Web site stand-in at http://localhost:" + reportUrl.getPort() + " (version " + version
				+ ", reports in " + reportFolder.toAbsolutePath() + ")");
	}

	private static void answer(HttpExchange exchange, int status, String contentType, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
