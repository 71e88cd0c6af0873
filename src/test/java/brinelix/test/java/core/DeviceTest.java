/*
 * Tests Device, built from vendor, model and serial number. Null or empty text for any of the
 * three is refused with MalformedDataException. In the cases shown, equality and ordering ignore
 * the model. The pinned hash code also appears as the first row field.
 */
package brinelix.test.java.core;

import brinelix.main.java.core.Device;
import brinelix.main.java.core.SqlDatabaseRow;
import brinelix.main.java.core.exceptions.MalformedDataException;

import org.junit.Assert;
import org.junit.Test;

public final class DeviceTest extends ApplicationBaseTest
{
    @Test
    public void testHashCode() throws MalformedDataException
    {
        // Pinned value; the same number is expected as row field 1 below.
        Assert.assertEquals(1047065766, new Device("Suunto", "Vytec", "123ABC").hashCode());
    }

    @Test
    public void testDevice() throws MalformedDataException
    {
        new Device("Suunto", "Vytec", "123ABC");

        new ExpectedExceptionTester()
        {
            @Override
            public void test() throws Exception
            {
                // The first three cases pass null for vendor, model and serial in turn.
                new Device(null, "Vytec", "123ABC");
            }
        }.assertException(MalformedDataException.class);

        new ExpectedExceptionTester()
        {
            @Override
            public void test() throws Exception
            {
                new Device("Suunto", null, "123ABC");
            }
        }.assertException(MalformedDataException.class);

        new ExpectedExceptionTester()
        {
            @Override
            public void test() throws Exception
            {
                new Device("Suunto", "Vytec", null);
            }
        }.assertException(MalformedDataException.class);

        new ExpectedExceptionTester()
        {
            @Override
            public void test() throws Exception
            {
                // The last three cases pass empty text for vendor, model and serial in turn.
                new Device("", "Vytec", "123ABC");
            }
        }.assertException(MalformedDataException.class);

        new ExpectedExceptionTester()
        {
            @Override
            public void test() throws Exception
            {
                new Device("Suunto", "", "123ABC");
            }
        }.assertException(MalformedDataException.class);

        new ExpectedExceptionTester()
        {
            @Override
            public void test() throws Exception
            {
                new Device("Suunto", "Vytec", "");
            }
        }.assertException(MalformedDataException.class);
    }

    @Test
    public void testGetVendorName() throws MalformedDataException
    {
        Assert.assertEquals("Suunto", new Device("Suunto", "Vytec", "123ABC").getVendorName());
    }

    @Test
    public void testGetSerialNumber() throws MalformedDataException
    {
        Assert.assertEquals("123ABC", new Device("Suunto", "Vytec", "123ABC").getSerialNumber());
    }

    @Test
    public void testEqualsObject() throws MalformedDataException
    {
        Assert.assertFalse(new Device("Suunto", "Vytec", "123ABC").equals(new Device("Suunto", "Vytec", "123ABCD")));
        Assert.assertFalse(new Device("Suunto", "Vytec", "123ABC").equals(new Device("Mares", "Vytec", "123ABC")));
        // Only the model differs, yet the devices are equal: these cases show equals going by
        // vendor and serial number.
        Assert.assertTrue(new Device("Suunto", "Vytec", "123ABC").equals(new Device("Suunto", "Matrix", "123ABC")));
    }

    @Test
    public void testCompareTo() throws MalformedDataException
    {
        // "123ABC" sorts before "123ABCD" even though the model differs too.
        Assert.assertTrue(new Device("Suunto", "Vytec", "123ABC").compareTo(new Device("Suunto", "Cobra", "123ABCD")) < 0);
        // "Suunto" sorts after "Mares" at equal model and serial.
        Assert.assertTrue(new Device("Suunto", "Vytec", "123ABC").compareTo(new Device("Mares", "Vytec", "123ABC")) > 0);
        // A different model alone compares as 0, matching equals.
        Assert.assertTrue(new Device("Suunto", "Vytec", "123ABC").compareTo(new Device("Suunto", "Cobra", "123ABC")) == 0);
    }

    @Test
    public void testToString() throws MalformedDataException
    {
        // Format is vendor, model, then the serial number in parentheses.
        Assert.assertEquals("Suunto Vytec (123ABC)", new Device("Suunto", "Vytec", "123ABC").toString());
    }

    @Test
    public void testToSqlDatabaseRow() throws MalformedDataException
    {
        final SqlDatabaseRow row = new Device("Suunto", "Vytec", "123ABC").toSqlDatabaseRow();
        // Row layout: field 1 is the hash code, then vendor, model and serial number.
        Assert.assertEquals(1047065766, row.getField(1, Integer.class).intValue());
        Assert.assertEquals("Suunto", row.getField(2, String.class));
        Assert.assertEquals("Vytec", row.getField(3, String.class));
        Assert.assertEquals("123ABC", row.getField(4, String.class));
    }
}
