/*
 * Checks the text that MalformedDataDescriptor builds. It holds the class name in quotes, then
 * each appended name and value as "name = value;" inside brackets, in append order.
 */
package brinelix.test.java.core;

import brinelix.main.java.core.Air;
import brinelix.main.java.core.exceptions.MalformedDataException;

import org.junit.Assert;
import org.junit.Test;

public class MalformedDataDescriptorTest extends ApplicationBaseTest {

    @Test
    public void testToString() throws MalformedDataException {
        // append returns the descriptor, so calls chain; values print through their own toString,
        // as Air prints "Air".
        MalformedDataException.MalformedDataDescriptor descriptor = new MalformedDataException.MalformedDataDescriptor(MalformedDataDescriptorTest.class).append("int 1", 1).append("String s", "s").append("Air", new Air());
        Assert.assertEquals("Invalid data in type 'brinelix.test.java.core.MalformedDataDescriptorTest': [ int 1 = 1; String s = s; Air = Air; ]", descriptor.toString());
        // A null type prints as 'unknown', and with no entries the brackets hold only a space.
        Assert.assertEquals("Invalid data in type 'unknown': [ ]",
            new MalformedDataException.MalformedDataDescriptor(null).toString());
    }
}
