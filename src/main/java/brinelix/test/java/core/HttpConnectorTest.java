package brinelix.test.java.core;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import brinelix.main.java.core.HttpConnector;

import org.junit.Assert;
import org.junit.Test;

public final class HttpConnectorTest extends ApplicationBaseTest {

    @Test
    public void testSimpleHttpRequest() throws MalformedURLException, IOException {
        // Needs network access to a live server; the response body must parse as a float or the
        // test throws.
        String versionString = HttpConnector.simpleHttpRequest(new URL("http://www.divelog.example/version.txt"));
        float versionNumber = Float.parseFloat(versionString);
        // Only checks the reported version is above 1.0, not an exact value.
        Assert.assertTrue(versionNumber > 1.0);
    }
}
