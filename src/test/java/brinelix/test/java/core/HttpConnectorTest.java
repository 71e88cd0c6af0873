/*
 * Starts an in-process HTTP server that answers one path with a fixed body. It then fetches that
 * body through HttpConnector.simpleHttpRequest and checks that the text reads as a number above
 * 1.0. The server is stopped in a finally block, so the port is released even when the assertion
 * or parsing fails.
 */
package brinelix.test.java.core;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;

import brinelix.main.java.core.HttpConnector;

import com.sun.net.httpserver.HttpServer;

import org.junit.Assert;
import org.junit.Test;

public final class HttpConnectorTest extends ApplicationBaseTest {

    @Test
    public void testSimpleHttpRequest() throws MalformedURLException, IOException {
        // The version text is served by a local server on a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The handler sends a fixed length equal to the byte count; closing the body stream then
        // ends the exchange.
        server.createContext("/version.txt", exchange -> {
            // The trailing newline does no harm to the check below, because Float.parseFloat trims
            // surrounding whitespace.
            byte[] body = "9.9\n".getBytes("UTF-8");
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // The response body must parse as a float or the test throws.
            String versionString = HttpConnector.simpleHttpRequest(
                new URL("http://localhost:" + server.getAddress().getPort() + "/version.txt"));
            // For the served body, 9.9 is parsed, and 9.9 > 1.0 passes.
            float versionNumber = Float.parseFloat(versionString);
            Assert.assertTrue(versionNumber > 1.0);
        } finally {
            server.stop(0);
        }
    }
}
