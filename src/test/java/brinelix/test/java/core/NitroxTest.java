/*
 * Checks the EAN label of Nitrox and that its constructor accepts 38 but rejects 10 and 110 with
 * MalformedDataException.
 */
package brinelix.test.java.core;

import brinelix.main.java.core.Nitrox;
import brinelix.main.java.core.exceptions.MalformedDataException;

import org.junit.Assert;
import org.junit.Test;

public final class NitroxTest extends ApplicationBaseTest {

    @Test
    public void testToString() throws MalformedDataException {
        // The label is "EAN", a space, then the number given.
        Assert.assertEquals("EAN 32", new Nitrox(32).toString());
    }

    @Test
    public void testNitrox() throws MalformedDataException {
        new Nitrox(38);

        // Rejected cases lie on both sides of the accepted value: one below (10), one above (110).
        new ExpectedExceptionTester() {
            @Override
            public void test() throws Exception { new Nitrox(10); }
        }.assertException(MalformedDataException.class);

        new ExpectedExceptionTester() {
            @Override
            public void test() throws Exception { new Nitrox(110); }
        }.assertException(MalformedDataException.class);
    }
}
