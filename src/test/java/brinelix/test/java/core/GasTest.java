/*
 * Tests the Gas types. It pins the hash codes of Air and Nitrox, the row layout of Nitrox, and the
 * inequality and ordering between Air and Nitrox. It also checks the oxygen and helium parts of
 * Air and of a blended gas.
 */
package brinelix.test.java.core;

import brinelix.main.java.core.Air;
import brinelix.main.java.core.Gas;
import brinelix.main.java.core.Nitrox;
import brinelix.main.java.core.SqlDatabaseRow;
import brinelix.main.java.core.exceptions.MalformedDataException;

import org.junit.Assert;
import org.junit.Test;

public final class GasTest extends ApplicationBaseTest
{
    @Test
    public void testHashCode() throws MalformedDataException
    {
        // Pinned value; the int hash widens to long for this assertEquals.
        Assert.assertEquals(982L, new Air().hashCode());
    }

    @Test
    public void testToSqlDatabaseRow() throws MalformedDataException
    {
        final SqlDatabaseRow row = new Nitrox(32).toSqlDatabaseRow();
        // Field 1 is the hash code, 2 the oxygen part, 3 the helium part.
        Assert.assertEquals(993L, row.getField(1, Integer.class).intValue());
        Assert.assertEquals(32L, row.getField(2, Integer.class).intValue());
        Assert.assertEquals(0L, row.getField(3, Integer.class).intValue());
    }

    @Test
    public void testEqualsObject() throws MalformedDataException
    {
        Assert.assertFalse(new Air().equals(new Nitrox(32)));
    }

    @Test
    public void testCompareTo() throws MalformedDataException
    {
        // Air is expected to sort before Nitrox 32.
        Assert.assertTrue(new Air().compareTo(new Nitrox(32)) < 0);
    }

    @Test
    public void testGetOxygen() throws MalformedDataException
    {
        Assert.assertEquals(21L, new Air().getOxygen());
        // blendGas takes oxygen first, then helium, as this line and the helium check below show.
        Assert.assertEquals(32L, Gas.blendGas(32, 18).getOxygen());
    }

    @Test
    public void testGetHelium() throws MalformedDataException
    {
        Assert.assertEquals(0L, new Air().getHelium());
        Assert.assertEquals(18L, Gas.blendGas(32, 18).getHelium());
    }
}
