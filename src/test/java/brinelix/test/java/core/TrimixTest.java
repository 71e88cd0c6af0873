/*
 * Checks Trimix: the constructor accepts the pair 17, 18 and must throw MalformedDataException for
 * the pairs 25, 70 and 10, 95. toString renders an accepted pair as "Trimix" followed by the two
 * numbers joined by a bar.
 */
package brinelix.test.java.core;

import brinelix.main.java.core.Trimix;
import brinelix.main.java.core.exceptions.MalformedDataException;

import org.junit.Assert;
import org.junit.Test;

/**
 * Class for testing Trimix.
 */
public final class TrimixTest
    extends ApplicationBaseTest
{
    //--------------------------------------------------------------------------
    //  Public methods
    //--------------------------------------------------------------------------

    @Test public void testToString() throws MalformedDataException
    {
        Assert.assertEquals("Trimix 17|18", new Trimix(17, 18).toString());
    }

    @Test public void testTrimix() throws MalformedDataException
    {
        // This construction must complete without throwing; a MalformedDataException here would
        // escape through the declared throws clause and fail the test.
        new Trimix(17, 18);
        new ExpectedExceptionTester()
        {
            public void test() throws Exception
            {
                new Trimix(25, 70);
            }
        }.assertException(MalformedDataException.class);
        new ExpectedExceptionTester()
        {
            public void test() throws Exception
            {
                new Trimix(10, 95);
            }
        }.assertException(MalformedDataException.class);
    }
}
