/*
 * Tests ApplicationUpdater.versionCompare on dotted version strings. It checks only the sign of
 * each result, and checks every pair in both orders. The cases pin numeric rather than textual
 * comparison of each part, and equality when the longer version only adds zero parts.
 */
package brinelix.test.java.core;

import brinelix.main.java.core.ApplicationUpdater;

import org.junit.Assert;
import org.junit.Test;

public class ApplicationUpdaterTest extends ApplicationBaseTest
{
    @Test
    public void testVersionCompareStringString()
    {
        this.assertVersionComparison("1.0", "1.0", 0);
        this.assertVersionComparison("10", "10", 0);
        this.assertVersionComparison("0", "0", 0);
        this.assertVersionComparison("0.1", "0.1", 0);
        this.assertVersionComparison("0.0.0", "0.0.0", 0);
        this.assertVersionComparison("0.0.1", "0.0.1", 0);

        this.assertVersionComparison("0.2", "1.1", -1);
        this.assertVersionComparison("0.2", "0.1", 1);
        this.assertVersionComparison("1.0", "1.2", -1);
        this.assertVersionComparison("1.2", "1.7", -1);
        // Expects 9 < 10 numerically, where plain string order would put "1.10" before "1.9".
        this.assertVersionComparison("1.9", "1.10", -1);
        this.assertVersionComparison("1.10", "1.11", -1);
        this.assertVersionComparison("1.10", "1.9", 1);
        this.assertVersionComparison("1.10", "1.1", 1);
        this.assertVersionComparison("2.11", "1.11", 1);
        this.assertVersionComparison("11", "31", -1);
        this.assertVersionComparison("0", "10", -1);
        this.assertVersionComparison("1", "1.11", -1);
        this.assertVersionComparison("2", "1.11", 1);
        this.assertVersionComparison("1.1.0", "1.1.1", -1);
        // A missing trailing part is expected to compare as 0, so "1.1.0" equals "1.1".
        this.assertVersionComparison("1.1.0", "1.1", 0);
        this.assertVersionComparison("1.1.1", "1.1", 1);
        this.assertVersionComparison("1.1.1", "1.1.0", 1);
        // The third parts, 1 against 0, decide the result before the fourth part "10" is reached.
        this.assertVersionComparison("1.1.1", "1.1.0.10", 1);
        this.assertVersionComparison("1.1.1", "1.1.1.0", 0);
        this.assertVersionComparison("1.1.1", "1.1.1.1", -1);
    }

    /**
     * Math.signum maps any magnitude to -1, 0 or 1, so versionCompare may return any int of the
     * right sign.
     */
    private void assertVersionComparison(final String v1, final String v2, final int expectedResult)
    {
        // Test the correct result for both directions
        Assert.assertEquals(expectedResult, (int)Math.signum(ApplicationUpdater.versionCompare(v1, v2)));
        // The swapped call must give the negated sign; for an expected 0 this checks 0 again.
        Assert.assertEquals(-1 * expectedResult, (int)Math.signum(ApplicationUpdater.versionCompare(v2, v1)));
    }
}
