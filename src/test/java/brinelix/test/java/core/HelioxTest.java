/*
 * Checks the label Heliox prints and that its constructor accepts 25 but rejects 110 with
 * MalformedDataException.
 */
package brinelix.test.java.core;

import brinelix.main.java.core.Heliox;
import brinelix.main.java.core.exceptions.MalformedDataException;

import org.junit.Assert;
import org.junit.Test;

public final class HelioxTest extends ApplicationBaseTest {

    @Test
    public void testToString() throws MalformedDataException {
        // The label is the word Heliox, a space, then the number given, so 50 gives "Heliox 50".
        Assert.assertEquals("Heliox 50", new Heliox(50).toString());
    }

    @Test
    public void testHeliox() throws MalformedDataException {
        new Heliox(25);

        new ExpectedExceptionTester() {
            @Override
            public void test() throws Exception { new Heliox(110); }
        }.assertException(MalformedDataException.class);
    }
}
