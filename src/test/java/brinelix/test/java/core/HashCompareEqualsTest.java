/*
 * Checks that the core value types keep the equals, hashCode and compareTo contracts. Each test
 * builds two separate instances from identical arguments and passes them to contractsHold. That
 * helper runs three checks in turn and stops at the first one that breaks. Each test asserts only
 * the combined result, so a failure does not say which contract broke.
 */
package brinelix.test.java.core;

import javax.measure.unit.NonSI;

import brinelix.main.java.core.Air;
import brinelix.main.java.core.Cylinder;
import brinelix.main.java.core.Device;
import brinelix.main.java.core.Dive;
import brinelix.main.java.core.Diver;
import brinelix.main.java.core.Site;
import brinelix.main.java.core.User;
import brinelix.main.java.core.exceptions.MalformedDataException;

import org.jscience.physics.amount.Amount;
import org.junit.Assert;
import org.junit.Test;

public final class HashCompareEqualsTest extends ApplicationBaseTest {

    /**
     * Requires equals to reject null, to be reflexive and to be symmetric for the pair; o1 must
     * not be null, or the first call throws.
     */
    private boolean testEquals(Object o1, Object o2) {
        if (    o1.equals(null)
            || ! o1.equals(o1)
            || ! o1.equals(o2)
            || ! o2.equals(o1)) {
            return false;
        }
        return true;
    }

    /**
     * The hash must be stable across two calls and, because the pair is also required to be equal,
     * identical for both objects.
     */
    private boolean testHash(Object o1, Object o2) {
        if (    o1.hashCode() != o1.hashCode()
            || ! o1.equals(o2)
            || o1.hashCode() != o2.hashCode()) {
            return false;
        }
        return true;
    }

    /**
     * Raw Comparable lets any core type fit; comparing an object to itself and to its equal twin
     * must both give 0.
     */
    private boolean testCompareTo(Comparable o1, Comparable o2) {
        if (    o1.compareTo(o1) != 0
            || ! o1.equals(o2)
            || o1.compareTo(o2) != 0) {
            return false;
        }
        return true;
    }

    /**
     * Short-circuits in the order equals, hash, compareTo, so later checks run only when earlier
     * ones pass.
     */
    private boolean contractsHold(Comparable o1, Comparable o2) {
        if (    ! testEquals(o1, o2)
            ||  ! testHash(o1, o2)
            ||  ! testCompareTo(o1, o2)) {
            return false;
        }
        return true;
    }

    @Test
    public void testGas() throws MalformedDataException {
        Assert.assertTrue(contractsHold(new Air(), new Air()));
    }

    @Test
    public void testCylinder() throws MalformedDataException {
        Assert.assertTrue(contractsHold(new Cylinder(Amount.valueOf(12.0, NonSI.LITER), Amount.valueOf(232.0, NonSI.BAR)),
                           new Cylinder(Amount.valueOf(12.0, NonSI.LITER), Amount.valueOf(232.0, NonSI.BAR))));
    }

    @Test
    public void testDevice() throws MalformedDataException {
        Assert.assertTrue(contractsHold(new Device("Suunto", "Vytec", "123ABC"),
                           new Device("Suunto", "Vytec", "123ABC")));
    }

    @Test
    public void testDiver() throws MalformedDataException {
        Assert.assertTrue(contractsHold(new Diver("Jan", "Novak"), new Diver("Jan", "Novak")));
    }

    @Test
    public void testSite() throws MalformedDataException {
        Assert.assertTrue(contractsHold(new Site("Manjana", "Rybolovac"), new Site("Manjana", "Rybolovac")));
    }

    @Test
    public void testUser() throws MalformedDataException {
        Assert.assertTrue(contractsHold(new User("Jan", "Novak", "jannov"),
                           new User("Jan", "Novak", "jannov")));
    }

    /**
     * The two dives are built from separate but equal nested objects, so the test expects Dive
     * equality to compare its parts by value rather than by reference.
     */
    @Test
    public void testDive() throws MalformedDataException {
        Assert.assertTrue(contractsHold(new Dive(new Device("Suunto", "Vytec", "123ABC"), "2012-12-24 16:30:30", 3600.0f, 25.0f, new Site("Manjana", "Rybolovac"), "Notes", new Diver("Jan", "Novak"), new Air(), new Cylinder(Amount.valueOf(12.0, NonSI.LITER), Amount.valueOf(232.0, NonSI.BAR))),
                           new Dive(new Device("Suunto", "Vytec", "123ABC"), "2012-12-24 16:30:30", 3600.0f, 25.0f, new Site("Manjana", "Rybolovac"), "Notes", new Diver("Jan", "Novak"), new Air(), new Cylinder(Amount.valueOf(12.0, NonSI.LITER), Amount.valueOf(232.0, NonSI.BAR)))));
    }
}
