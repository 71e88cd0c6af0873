/*
 * Checks that a newly constructed Air prints as "Air".
 */
package brinelix.test.java.core;

import brinelix.main.java.core.Air;
import brinelix.main.java.core.exceptions.MalformedDataException;

import org.junit.Assert;
import org.junit.Test;

public final class AirTest extends ApplicationBaseTest
{
    @Test
    public void testToString() throws MalformedDataException
    {
        Assert.assertEquals("Air", new Air().toString());
    }
}
