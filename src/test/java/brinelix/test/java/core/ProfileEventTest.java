/*
 * Checks the mapping between integer event codes and Dive.Profile.Event constants in both
 * directions.
 */
package brinelix.test.java.core;

import brinelix.main.java.core.Dive;

import org.junit.Assert;
import org.junit.Test;

public class ProfileEventTest extends ApplicationBaseTest {

    @Test
    public void testValueOf() {
        // Codes with no matching constant, both negative and large, fall back to
        // SAMPLE_EVENT_UNKNOWN instead of throwing.
        Assert.assertEquals(Dive.Profile.Event.SAMPLE_EVENT_UNKNOWN, Dive.Profile.Event.valueOf(-1));
        Assert.assertEquals(Dive.Profile.Event.SAMPLE_EVENT_UNKNOWN, Dive.Profile.Event.valueOf(1000));
        Assert.assertEquals(Dive.Profile.Event.SAMPLE_EVENT_FLOOR, Dive.Profile.Event.valueOf(16));
    }
    
    @Test
    public void testToInt() {
        // UNKNOWN maps back to -1, so valueOf(-1) and toInt round-trip for it; a null event is
        // rejected with IllegalArgumentException rather than given a default.
        Assert.assertEquals(Dive.Profile.Event.toInt(Dive.Profile.Event.SAMPLE_EVENT_UNKNOWN), -1);
        Assert.assertEquals(Dive.Profile.Event.toInt(Dive.Profile.Event.SAMPLE_EVENT_FLOOR), 16);

        new ExpectedExceptionTester() {
            @Override
            public void test() throws Exception { Dive.Profile.Event.toInt(null); }
        }.assertException(IllegalArgumentException.class);
    }
}
