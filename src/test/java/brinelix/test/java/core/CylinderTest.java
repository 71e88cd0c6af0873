/*
 * Tests Cylinder, a volume with a working pressure built from JScience Amounts. It covers
 * rejection of negative values with MalformedDataException, the SAC rate calculation, equals,
 * compareTo, toString, getters and the database row layout. The pinned hash code reappears as the
 * first field of the row.
 */
package brinelix.test.java.core;

import javax.measure.Measure;
import javax.measure.quantity.Quantity;
import javax.measure.unit.NonSI;

import brinelix.main.java.core.Cylinder;
import brinelix.main.java.core.SqlDatabaseRow;
import brinelix.main.java.core.Units;
import brinelix.main.java.core.Utility;
import brinelix.main.java.core.exceptions.MalformedDataException;

import org.jscience.physics.amount.Amount;
import org.junit.Assert;
import org.junit.Test;

public final class CylinderTest extends ApplicationBaseTest
{
    @Test
    public void testHashCode() throws MalformedDataException
    {
        // Pinned value; any change to hashCode also changes field 1 expected in
        // testToSqlDatabaseRow.
        Assert.assertEquals(2078690061, new Cylinder(Amount.valueOf(12.0d, NonSI.LITER), Amount.valueOf(232.0d, NonSI.BAR)).hashCode());
    }

    @Test
    public void testCylinder() throws MalformedDataException
    {
        new Cylinder(Amount.valueOf(12.0d, NonSI.LITER), Amount.valueOf(232.0d, NonSI.BAR));

        new ExpectedExceptionTester()
        {
            @Override
            public void test() throws Exception
            {
                // A negative volume alone is enough to be refused.
                new Cylinder(Amount.valueOf(-12.0d, NonSI.LITER), Amount.valueOf(232.0d, NonSI.BAR));
            }
        }.assertException(MalformedDataException.class);

        new ExpectedExceptionTester()
        {
            @Override
            public void test() throws Exception
            {
                // A negative pressure alone is enough to be refused.
                new Cylinder(Amount.valueOf(12.0d, NonSI.LITER), Amount.valueOf(-232.0d, NonSI.BAR));
            }
        }.assertException(MalformedDataException.class);
    }

    @Test
    public void testCalculateSacRate() throws MalformedDataException
    {
        // With 10 L at 100 bar, 100 pressure used, 10 length and 20 duration, all in internal
        // units, the test expects 25 internal volume per internal duration.
        final Amount<? extends Quantity> expected = Utility.measureToAmount(Measure.valueOf(25.0d, Units.INTERNAL.VOLUME.divide(Units.INTERNAL.DURATION)));
        final Amount<? extends Quantity> result = new Cylinder(Amount.valueOf(10.0d, NonSI.LITER), Amount.valueOf(100.0d, NonSI.BAR)).calculateSacRate(
            Utility.measureToAmount(Measure.valueOf(100.0d, Units.INTERNAL.PRESSURE)), Utility.measureToAmount(Measure.valueOf(10.0d, Units.INTERNAL.LENGTH)),
            Utility.measureToAmount(Measure.valueOf(20.0d, Units.INTERNAL.DURATION)));
        // approximates rather than equals tolerates rounding from the unit conversions.
        Assert.assertTrue(result.approximates(expected));

        new ExpectedExceptionTester()
        {
            @Override
            public void test() throws Exception
            {
                // The tester only checks the exception type, so the MalformedDataException here
                // may come from either the constructor or calculateSacRate.
                new Cylinder(Amount.valueOf(0.0d, NonSI.LITER), Amount.valueOf(0.0d, NonSI.BAR)).calculateSacRate(
                    Utility.measureToAmount(Measure.valueOf(100.0d, Units.INTERNAL.PRESSURE)), Utility.measureToAmount(Measure.valueOf(10.0d, Units.INTERNAL.LENGTH)),
                    Utility.measureToAmount(Measure.valueOf(20.0d, Units.INTERNAL.DURATION)));
            }
        }.assertException(MalformedDataException.class);
    }

    @Test
    public void testEqualsObject() throws MalformedDataException
    {
        // Cylinders that differ only in volume are not equal.
        Assert.assertFalse(new Cylinder(Amount.valueOf(12.0d, NonSI.LITER), Amount.valueOf(232.0d, NonSI.BAR)).equals(
            new Cylinder(Amount.valueOf(15.0d, NonSI.LITER), Amount.valueOf(232.0d, NonSI.BAR))));
        // Cylinders that differ only in pressure are not equal.
        Assert.assertFalse(new Cylinder(Amount.valueOf(12.0d, NonSI.LITER), Amount.valueOf(232.0d, NonSI.BAR)).equals(
            new Cylinder(Amount.valueOf(12.0d, NonSI.LITER), Amount.valueOf(200.0d, NonSI.BAR))));
    }

    @Test
    public void testCompareTo() throws MalformedDataException
    {
        // At equal pressure, the smaller volume sorts first.
        Assert.assertTrue(new Cylinder(Amount.valueOf(12.0d, NonSI.LITER), Amount.valueOf(232.0d, NonSI.BAR)).compareTo(
            new Cylinder(Amount.valueOf(15.0d, NonSI.LITER), Amount.valueOf(232.0d, NonSI.BAR))) < 0);
        // At equal volume, the higher pressure sorts after the lower one.
        Assert.assertTrue(new Cylinder(Amount.valueOf(12.0d, NonSI.LITER), Amount.valueOf(232.0d, NonSI.BAR)).compareTo(
            new Cylinder(Amount.valueOf(12.0d, NonSI.LITER), Amount.valueOf(200.0d, NonSI.BAR))) > 0);
    }

    @Test
    public void testToString() throws MalformedDataException
    {
        // Format is the volume with its unit, then the working pressure with its unit in
        // parentheses.
        Assert.assertEquals("12.0 L (232.0 bar)", new Cylinder(Amount.valueOf(12.0d, NonSI.LITER), Amount.valueOf(232.0d, NonSI.BAR)).toString());
    }

    @Test
    public void testgetVolume() throws MalformedDataException
    {
        Assert.assertEquals(Amount.valueOf(12.0d, NonSI.LITER), new Cylinder(Amount.valueOf(12.0d, NonSI.LITER), Amount.valueOf(232.0d, NonSI.BAR)).getVolume());
    }

    @Test
    public void testgetWorkingPressure() throws MalformedDataException
    {
        // Uses atmospheres so that the test shows the pressure comes back in the unit given, not
        // converted to bar.
        Assert.assertEquals(Amount.valueOf(232.0d, NonSI.ATMOSPHERE), new Cylinder(Amount.valueOf(12.0d, NonSI.LITER), Amount.valueOf(232.0d, NonSI.ATMOSPHERE))
            .getWorkingPressure());
    }

    @Test
    public void testToSqlDatabaseRow() throws MalformedDataException
    {
        // Row layout: field 1 is the hash code, 2 and 3 are the volume's value and unit symbol, 4
        // and 5 are the pressure's value and unit symbol; doubles are compared within 0.001.
        final SqlDatabaseRow row = new Cylinder(Amount.valueOf(12.0d, NonSI.LITER), Amount.valueOf(232.0d, NonSI.BAR)).toSqlDatabaseRow();
        Assert.assertEquals(2078690061, row.getField(1, Integer.class).intValue());
        Assert.assertEquals(12.0d, row.getField(2, Double.class).doubleValue(), 0.001d);
        Assert.assertEquals("L", row.getField(3, String.class));
        Assert.assertEquals(232.0d, row.getField(4, Double.class).doubleValue(), 0.001d);
        Assert.assertEquals("bar", row.getField(5, String.class));
    }
}
