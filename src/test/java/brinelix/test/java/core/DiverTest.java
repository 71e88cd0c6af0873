/*
 * Tests Diver, built from a first and a family name. A null for either name, or an empty first
 * name, is refused with MalformedDataException. It also covers equals, compareTo, toString and the
 * row layout, with the hash code pinned and repeated as row field 1.
 */
package brinelix.test.java.core;

import brinelix.main.java.core.Diver;
import brinelix.main.java.core.SqlDatabaseRow;
import brinelix.main.java.core.exceptions.MalformedDataException;

import org.junit.Assert;
import org.junit.Test;

public final class DiverTest extends ApplicationBaseTest
{
    @Test
    public void testHashCode() throws MalformedDataException
    {
        // Pinned value; the same number is expected as row field 1 in testToSqlDatabaseRow.
        Assert.assertEquals(-1874779418, new Diver("Tomas", "Novak").hashCode());
    }

    @Test
    public void testDiver() throws MalformedDataException
    {
        new Diver("Tomas", "Novak");

        new ExpectedExceptionTester()
        {
            @Override
            public void test() throws Exception
            {
                new Diver(null, "Novak");
            }
        }.assertException(MalformedDataException.class);

        new ExpectedExceptionTester()
        {
            @Override
            public void test() throws Exception
            {
                new Diver("Tomas", null);
            }
        }.assertException(MalformedDataException.class);

        new ExpectedExceptionTester()
        {
            @Override
            public void test() throws Exception
            {
                new Diver("", "Novak");
            }
        }.assertException(MalformedDataException.class);
    }

    @Test
    public void testGetFirstName() throws MalformedDataException
    {
        Assert.assertEquals("Tomas", new Diver("Tomas", "Novak").getFirstName());
    }

    @Test
    public void testGetFamilyName() throws MalformedDataException
    {
        Assert.assertEquals("Novak", new Diver("Tomas", "Novak").getFamilyName());
    }

    @Test
    public void testEqualsObject() throws MalformedDataException
    {
        // The same first name with a different family name is not equal.
        Assert.assertFalse(new Diver("Tomas", "Novak").equals(new Diver("Tomas", "Tomas")));
        // A different first name with the same family name is not equal.
        Assert.assertFalse(new Diver("Tomas", "Novak").equals(new Diver("Karel", "Novak")));
    }

    @Test
    public void testCompareTo() throws MalformedDataException
    {
        // With the same family name, "Karel" sorts before "Tomas".
        Assert.assertTrue(new Diver("Karel", "Novak").compareTo(new Diver("Tomas", "Novak")) < 0);
        // With the same first name, "Novak" sorts after "Dvorak".
        Assert.assertTrue(new Diver("Tomas", "Novak").compareTo(new Diver("Tomas", "Dvorak")) > 0);
    }

    @Test
    public void testToString() throws MalformedDataException
    {
        // Format is the first name, a space, then the family name.
        Assert.assertEquals("Tomas Novak", new Diver("Tomas", "Novak").toString());
    }

    @Test
    public void testToSqlDatabaseRow() throws MalformedDataException
    {
        final SqlDatabaseRow row = new Diver("Tomas", "Novak").toSqlDatabaseRow();
        // Row layout: field 1 is the hash code, 2 the first name, 3 the family name.
        Assert.assertEquals(-1874779418, row.getField(1, Integer.class).intValue());
        Assert.assertEquals("Tomas", row.getField(2, String.class));
        Assert.assertEquals("Novak", row.getField(3, String.class));
    }
}
