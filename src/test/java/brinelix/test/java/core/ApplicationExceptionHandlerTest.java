/*
 * Checks that a handled exception is reported over HTTP only while error reporting is on. A local
 * HttpServer on the port and path of the configured report URL queues every request body it
 * receives. The test handles one exception with reporting off and one with it on, both silent so
 * no dialog opens, and expects exactly one report, the second. The finally block stops the server
 * and removes the setting so later tests start clean.
 */
package brinelix.test.java.core;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import brinelix.main.java.core.ApplicationProperties;
import brinelix.main.java.core.Utility;
import brinelix.main.java.core.exceptions.ApplicationExceptionHandler;
import brinelix.main.java.gui.UserSettings;

import com.sun.net.httpserver.HttpServer;

import org.junit.Assert;
import org.junit.Test;

public final class ApplicationExceptionHandlerTest extends ApplicationBaseTest {

    @Test
    public void testErrorReportSentOnlyWhenEnabled() throws Exception {
        URL reportUrl = new URL(ApplicationProperties.get(ApplicationProperties.Key.APPLICATION_ERROR_REPORT_URL));
        BlockingQueue<String> reports = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", reportUrl.getPort()), 0);
        server.createContext(reportUrl.getPath(), exchange -> {
            // The "\\A" delimiter makes next() return the whole request body as one token.
            reports.add(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            // Answering 200 with no body (-1) keeps sendErrorReport from turning the reply into a
            // logged failure.
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, -1);
            exchange.close();
        });
        server.start();
        try {
            // The report is sent on its own thread, so the test waits for it at the server.
            UserSettings.putBoolean(UserSettings.Key.ERROR_REPORTING, false);
            ApplicationExceptionHandler.handleException(null, new IllegalStateException(), true);
            UserSettings.putBoolean(UserSettings.Key.ERROR_REPORTING, true);
            ApplicationExceptionHandler.handleException(null, new UnsupportedOperationException(), true);
            String report = reports.poll(10, TimeUnit.SECONDS);
            Assert.assertTrue(report.contains(UnsupportedOperationException.class.getName()));
            Assert.assertTrue(report.contains(Utility.getApplicationNameAndVersion()));
            // The one-second poll must find nothing, because a report from the first, disabled
            // call would have arrived by now.
            Assert.assertNull(reports.poll(1, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
            UserSettings.remove(UserSettings.Key.ERROR_REPORTING);
        }
    }
}
