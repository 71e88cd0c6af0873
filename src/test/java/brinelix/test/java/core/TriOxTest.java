/*
 * Checks the label TriOx prints and that its constructor accepts 25 and 70 but rejects the pairs
 * 18, 25 and 50, 60 with MalformedDataException.
 */
package brinelix.test.java.core;

import brinelix.main.java.core.TriOx;
import brinelix.main.java.core.exceptions.MalformedDataException;

import org.junit.Assert;
import org.junit.Test;

public final class TriOxTest extends ApplicationBaseTest {

    @Test
    public void testToString() throws MalformedDataException {
        // The label is "TriOx", a space, then the two arguments in order joined by a bar, so (25,
        // 70) gives "TriOx 25|70".
        Assert.assertEquals("TriOx 25|70", new TriOx(25, 70).toString());
    }

    @Test
    public void testTriOx() throws MalformedDataException {
        new TriOx(25, 70);

        new ExpectedExceptionTester() {
            @Override
            public void test() throws Exception { new TriOx(18, 25); }
        }.assertException(MalformedDataException.class);

        new ExpectedExceptionTester() {
            @Override
            public void test() throws Exception { new TriOx(50, 60); }
        }.assertException(MalformedDataException.class);
    }
}
