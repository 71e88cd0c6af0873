/*
 * Exercises User through its constructor checks, name getters, the add and remove methods for
 * devices, sites, cylinders, gases, buddies and dives, the read-only views, equality, ordering,
 * toString and the database row. Each test builds a fresh User, so no state carries between tests.
 * Rejected input is checked through anonymous ExpectedExceptionTester subclasses whose test body
 * must throw the named exception. The add checks pass a second, separately built but equal object,
 * so duplicate detection must rest on equals rather than identity.
 */
package brinelix.test.java.core;

import java.util.Set;

import javax.measure.unit.NonSI;

import brinelix.main.java.core.Cylinder;
import brinelix.main.java.core.Device;
import brinelix.main.java.core.Dive;
import brinelix.main.java.core.Diver;
import brinelix.main.java.core.Gas;
import brinelix.main.java.core.Nitrox;
import brinelix.main.java.core.Site;
import brinelix.main.java.core.SqlDatabaseRow;
import brinelix.main.java.core.User;
import brinelix.main.java.core.exceptions.MalformedDataException;

import org.jscience.physics.amount.Amount;
import org.junit.Assert;
import org.junit.Test;

/**
 * Class for testing user.
 * 
 */
public final class UserTest
	extends ApplicationBaseTest
{
	//--------------------------------------------------------------------------
	//  Private methods
	//--------------------------------------------------------------------------

	/**
	 * Tests given view.
	 * @param view Collection view.
	 * @param member Element in the collection that should exist.
	 * @return Value returned by view contains method.
	 */
	private boolean testView(final Set<?> view, final Object member)
	{
        // Refusing clear shows that the view is read-only. If clear went through, assertException
        // would fail the test before the membership check could run on an emptied set.
        new ExpectedExceptionTester()
        {
            public void test() throws Exception
            {
                view.clear();
            }
        }.assertException(UnsupportedOperationException.class);
        // Callers pass a newly built object equal to the one they added, so this is true only when
        // the view's contains compares by equals.
        return view.contains(member);
	}

	//--------------------------------------------------------------------------
	//  Public methods
	//--------------------------------------------------------------------------

	@Test public void testHashCode() throws MalformedDataException
	{
        // The expected hash is fixed for these inputs, and testToSqlDatabaseRow expects the same
        // number in the row's first field, so the two assertions must change together.
        Assert.assertEquals(-1138561128, (new User("Karel", "Novotny", "karnov")).hashCode());
    }

	@Test public void testUser() throws MalformedDataException
	{
        // Valid first name, family name and user name must build without an exception.
        new User("Karel", "Novotny", "karnov");
        // A null first name, family name or user name must each be rejected, as must an empty
        // first name or an empty user name.
        new ExpectedExceptionTester()
        {
            public void test() throws Exception
            {
                new User(null, "Novotny", "karnov");
            }
        }.assertException(MalformedDataException.class);
        new ExpectedExceptionTester()
        {
            public void test() throws Exception
            {
                new User("Karel", null, "karnov");
            }
        }.assertException(MalformedDataException.class);
        new ExpectedExceptionTester()
        {
            public void test() throws Exception
            {
                new User("Karel", "Novotny", null);
            }
        }.assertException(MalformedDataException.class);
        new ExpectedExceptionTester()
        {
            public void test() throws Exception
            {
                new User("", "Novotny", "karnov");
            }
        }.assertException(MalformedDataException.class);
        new ExpectedExceptionTester()
        {
            public void test() throws Exception
            {
                new User("Karel", "Novotny", "");
            }
        }.assertException(MalformedDataException.class);
	}

    /**
     * Each getter must return its constructor argument unchanged.
     */
    @Test public void testGetFirstName() throws MalformedDataException
    {
        Assert.assertEquals("Karel", (new User("Karel", "Novotny", "karnov")).getFirstName());
    }

    @Test public void testGetFamilyName() throws MalformedDataException
    {
        Assert.assertEquals("Novotny", (new User("Karel", "Novotny", "karnov")).getFamilyName());
    }

    @Test public void testGetUserName() throws MalformedDataException
    {
        Assert.assertEquals("karnov", (new User("Karel", "Novotny", "karnov")).getUserName());
    }

	@Test public void testAddDevice() throws MalformedDataException
	{
        final User user = new User("Karel", "Novotny", "karnov");
        new ExpectedExceptionTester()
        {
            public void test() throws Exception
            {
                // A null argument is refused with IllegalArgumentException, not with the
                // MalformedDataException the constructor throws.
                user.addDevice(null);
            }
        }.assertException(IllegalArgumentException.class);
        // The first add returns true and a second, equal Device returns false. Because &&
        // short-circuits, a false first add fails the assertion without trying the second.
        Assert.assertTrue(user.addDevice(new Device("Suunto", "Vytec", "123ABC")) &&
            !user.addDevice(new Device("Suunto", "Vytec", "123ABC")));
	}

    @Test public void testAddSite() throws MalformedDataException
	{
        final User user = new User("Karel", "Novotny", "karnov");
        new ExpectedExceptionTester()
        {
            public void test() throws Exception
            {
                user.addSite(null);
            }
        }.assertException(IllegalArgumentException.class);
        // Two sites built from the same pair of names must be equal for the second add to be
        // refused.
        Assert.assertTrue(user.addSite(new Site("Manjana", "Rybolovac")) &&
            !user.addSite(new Site("Manjana", "Rybolovac")));
	}

    @Test public void testAddCylinder() throws MalformedDataException
	{
        final User user = new User("Karel", "Novotny", "karnov");
        new ExpectedExceptionTester()
        {
            public void test() throws Exception
            {
                user.addCylinder(null);
            }
        }.assertException(IllegalArgumentException.class);
        // Two cylinders built from the same 12 litre volume and 232 bar pressure amounts must
        // count as equal for the duplicate to be refused.
        Assert.assertTrue(user.addCylinder(new Cylinder(
            Amount.valueOf(12.0, NonSI.LITER), Amount.valueOf(232.0, NonSI.BAR))) &&
            !user.addCylinder(new Cylinder(Amount.valueOf(12.0, NonSI.LITER),
            Amount.valueOf(232.0, NonSI.BAR))));
	}

    @Test public void testAddGas() throws MalformedDataException
	{
        final User user = new User("Karel", "Novotny", "karnov");
        new ExpectedExceptionTester()
        {
            public void test() throws Exception
            {
                user.addGas(null);
            }
        }.assertException(IllegalArgumentException.class);
        // Two separate Nitrox(32) instances must be equal for the second add to return false.
        Assert.assertTrue(user.addGas(new Nitrox(32)) && !user.addGas(new Nitrox(32)));
	}

    @Test public void testAddBuddy() throws MalformedDataException
	{
        final User user = new User("Karel", "Novotny", "karnov");
        new ExpectedExceptionTester()
        {
            public void test() throws Exception
            {
                user.addBuddy(null);
            }
        }.assertException(IllegalArgumentException.class);
        // The buddy shares both names with the user itself, and it is still added on the first
        // call.
        Assert.assertTrue(user.addBuddy(new Diver("Karel", "Novotny")) &&
            !user.addBuddy(new Diver("Karel", "Novotny")));
	}
    
    @Test public void testAddDive() throws MalformedDataException
	{
        final User user = new User("Karel", "Novotny", "karnov");
        new ExpectedExceptionTester()
        {
            public void test() throws Exception
            {
                user.addDive(null);
            }
        }.assertException(IllegalArgumentException.class);
        // Both Dive objects use the same device, timestamp string and numbers, with every other
        // argument null. The cast on the first null fixes the parameter type the constructor call
        // is resolved against.
        Assert.assertTrue(user.addDive(new Dive(new Device("Suunto", "Vytec", "123ABC"), "2012-12-24 16:30:30", 3600, 25,
            (Site) null, null, null, null, null)) && !user.addDive(new Dive(new Device("Suunto", "Vytec", "123ABC"),
            "2012-12-24 16:30:30", 3600, 25, (Site) null, null, null, null, null)));
	}   

    @Test public void testRemoveDevice() throws MalformedDataException
	{
        final User user = new User("Karel", "Novotny", "karnov");
        final Device device = new Device("Suunto", "Vytec", "123ABC");
        user.addDevice(device);
        // remove returns true while the object is present and false once it has been taken out, so
        // the second call sees an empty collection.
        Assert.assertTrue(user.removeDevice(device) && !user.removeDevice(device));
	}

    @Test public void testRemoveSite() throws MalformedDataException
	{
        final User user = new User("Karel", "Novotny", "karnov");
        final Site site = new Site("Manjana", "Rybolovac");
        user.addSite(site);
        Assert.assertTrue(user.removeSite(site) && !user.removeSite(site));
	}

    @Test public void testRemoveCylinder() throws MalformedDataException
	{
        final User user = new User("Karel", "Novotny", "karnov");
        final Cylinder cylinder = new Cylinder(Amount.valueOf(12.0, NonSI.LITER), Amount.valueOf(232.0, NonSI.BAR));
        user.addCylinder(cylinder);
        // The same cylinder instance is removed twice, so this depends only on presence, not on
        // equality between separate objects.
        Assert.assertTrue(user.removeCylinder(cylinder) && !user.removeCylinder(cylinder));
	}

    @Test public void testRemoveGas() throws MalformedDataException
	{
        final User user = new User("Karel", "Novotny", "karnov");
        final Gas gas = new Nitrox(32);
        user.addGas(gas);
        Assert.assertTrue(user.removeGas(gas) && !user.removeGas(gas));
	}

    @Test public void testRemoveBuddy() throws MalformedDataException
	{
        final User user = new User("Karel", "Novotny", "karnov");
        final Diver diver = new Diver("Karel", "Novotny");
        user.addBuddy(diver);
        Assert.assertTrue(user.removeBuddy(diver) && !user.removeBuddy(diver));
	}

    @Test public void testRemoveDive() throws MalformedDataException
	{
        final User user = new User("Karel", "Novotny", "karnov");
        final Dive dive = new Dive(new Device("Suunto", "Vytec", "123ABC"), "2012-12-24 16:30:30", 3600, 25,
            (Site) null, null, null, null, null);
        user.addDive(dive);
        // Dive removal follows the same true-then-false pattern as the other collections.
        Assert.assertTrue(user.removeDive(dive) && !user.removeDive(dive));
	}
    
    @Test public void testViewDevices() throws MalformedDataException
	{
        final User user = new User("Karel", "Novotny", "karnov");
        user.addDevice(new Device("Suunto", "Vytec", "123ABC"));
        // The view is read after the add. The probe is a fresh, equal Device, not the instance
        // that was added.
        Assert.assertTrue(testView(user.viewDevices(), new Device("Suunto", "Vytec", "123ABC")));
	}

    @Test public void testViewSites() throws MalformedDataException
	{
        final User user = new User("Karel", "Novotny", "karnov");
        user.addSite(new Site("Manjana", "Rybolovac"));
        Assert.assertTrue(testView(user.viewSites(), new Site("Manjana", "Rybolovac")));
	}

    @Test public void testViewCylinders() throws MalformedDataException
	{
        final User user = new User("Karel", "Novotny", "karnov");
        user.addCylinder(new Cylinder(Amount.valueOf(12.0, NonSI.LITER), Amount.valueOf(232.0, NonSI.BAR)));
        // The probe cylinder is built anew from the same amounts as the added one.
        Assert.assertTrue(testView(user.viewCylinders(), new Cylinder(
            Amount.valueOf(12.0, NonSI.LITER), Amount.valueOf(232.0, NonSI.BAR))));
	}

    @Test public void testViewGases() throws MalformedDataException
	{
        final User user = new User("Karel", "Novotny", "karnov");
        user.addGas(new Nitrox(32));
        // The probe gas is another Nitrox(32), equal to the one added.
        Assert.assertTrue(testView(user.viewGases(), new Nitrox(32)));
	}

    @Test public void testViewBuddies() throws MalformedDataException
	{
        final User user = new User("Karel", "Novotny", "karnov");
        user.addBuddy(new Diver("Karel", "Novotny"));
        Assert.assertTrue(testView(user.viewBuddies(), new Diver("Karel", "Novotny")));
	}

    @Test public void testEqualsObject() throws MalformedDataException
	{
		// Equality rests only on the user name: changing the first name or the family name keeps
		// the users equal, while changing karnov to kary does not.
		Assert.assertTrue((new User("Karel", "Novotny", "karnov")).equals(new User("Jiri", "Novotny", "karnov")));
	    Assert.assertTrue((new User("Karel", "Novotny", "karnov")).equals(new User("Karel", "Dvorak", "karnov")));
        Assert.assertFalse((new User("Karel", "Novotny", "karnov")).equals(new User("Karel", "Novotny", "kary")));
	}

    @Test public void testCompareTo() throws MalformedDataException
	{
		// compareTo agrees with equals and returns zero when only the first or family names
		// differ.
		Assert.assertTrue((new User("Karel", "Novotny", "karnov")).compareTo(new User("Jiri", "Novotny", "karnov")) == 0);
	    Assert.assertTrue((new User("Karel", "Novotny", "karnov")).compareTo(new User("Karel", "Dvorak", "karnov")) == 0);
        // Ordering follows user names: karnov and kary first differ at the fourth letter, n before
        // y, so the result is negative.
        Assert.assertTrue((new User("Karel", "Novotny", "karnov")).compareTo(new User("Karel", "Novotny", "kary")) < 0);
        // karnov against jirnov differs at k versus j, and against kardvo below at n versus d, so
        // both results are positive.
        Assert.assertTrue((new User("Karel", "Novotny", "karnov")).compareTo(new User("Jiri", "Novotny", "jirnov")) > 0);
        Assert.assertTrue((new User("Karel", "Novotny", "karnov")).compareTo(new User("Karel", "Dvorak", "kardvo")) > 0);
	}

    @Test public void testToString() throws MalformedDataException
	{
		// The format is the first name, a space, the family name, then the user name in
		// parentheses.
		Assert.assertEquals("Karel Novotny (karnov)", (new User("Karel", "Novotny", "karnov")).toString());
	}

    @Test public void testToSqlDatabaseRow() throws MalformedDataException
	{
        final SqlDatabaseRow row = (new User("Karel", "Novotny", "karnov")).toSqlDatabaseRow();
		// Field 1 carries the same value hashCode returned in testHashCode, field 2 the first name
		// and field 3 the family name.
		Assert.assertEquals(-1138561128, row.getField(1, Integer.class).intValue());
        Assert.assertEquals("Karel", row.getField(2, String.class));
        Assert.assertEquals("Novotny", row.getField(3, String.class));
	}
}
