/*
 * Checks the static helpers in Utility: string hashing, conversion of a Measure to an Amount,
 * lookup of a collection element by hash, timestamp parsing and time-of-day reset, file copying,
 * extension tests on names and File objects, and range checks with open bounds. File-based tests
 * work inside a TemporaryFolder rule, which JUnit creates before each test and deletes afterwards,
 * so files do not carry over between tests.
 */
package brinelix.test.java.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import javax.measure.Measurable;
import javax.measure.Measure;
import javax.measure.quantity.Duration;

import brinelix.main.java.core.Units;
import brinelix.main.java.core.Utility;
import brinelix.main.java.core.exceptions.MalformedDataException;

import org.jscience.physics.amount.Amount;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Class for testing static utility methods.
 * 
 */
public final class UtilityTest
	extends ApplicationBaseTest
{
	//--------------------------------------------------------------------------
	//  Public fields
	//--------------------------------------------------------------------------

	/** Temporary folder for tests. */
	@Rule public TemporaryFolder temp = new TemporaryFolder();

	//--------------------------------------------------------------------------
	//  Public methods
	//--------------------------------------------------------------------------

	@Test public void testStringHash()
	{
		Assert.assertEquals(0, Utility.stringHash(""));
		// The expected value equals what String.hashCode gives for "String": folding 83, 116, 114,
		// 105, 110, 103 as h*31+c reaches 2486848561, which wraps in 32 bits to -1808118735.
		Assert.assertEquals(-1808118735, Utility.stringHash("String"));
	}

	@Test public void testMeasureToAmount()
	{
		// The amounts are compared with approximates rather than equals, which accepts the
		// converted amount when it matches within the error the Amount carries.
		Assert.assertTrue(Amount.valueOf(10, Units.INTERNAL.LENGTH).
			approximates(Utility.measureToAmount(Measure.valueOf(10, Units.INTERNAL.LENGTH))));
	}

	@Test public void testSearchCollectionByHash()
	{
		final Set<String> collection = new TreeSet<String>();
		collection.add("Karel Novotny");
		collection.add("Jiri Novotny");
		// The search key is the element's own hashCode, so the matching element is found.
		Assert.assertNotNull(Utility.searchCollectionByHash(collection, "Karel Novotny".hashCode()));
		// Neither string hashes to 0 or 1, so both lookups must return null instead of throwing.
		Assert.assertNull(Utility.searchCollectionByHash(collection, 0));
		Assert.assertNull(Utility.searchCollectionByHash(collection, 1));
	}

	/**
	 * The second check compares two parses made in the same default time zone, so it does not
	 * depend on the fixed epoch value the first check uses.
	 */
	@Test public void testTimestampToDate() throws MalformedDataException
	{
		// 1356384630000 ms is 2012-12-24 16:30:30 in New York, the time zone that the build sets
		// for tests, as the parse reads the timestamp in the default time zone.
		Assert.assertEquals(new Date(1356384630000l), Utility.timestampToDate("2012-12-24 16:30:30"));
		// Only the time of day is dropped: 16:30:30 becomes midnight of the same day.
		Assert.assertEquals(Utility.timestampToDate("2012-12-24 00:00:00"),
			Utility.resetTimeComponent(Utility.timestampToDate("2012-12-24 16:30:30")));
	}

	@Test public void testFileCopy() throws Exception
	{
		final File source = temp.newFile("source");
		final File destination = temp.newFile("destination");
		// Files.write replaces the empty source that newFile created with the four ASCII bytes.
		Files.write(source.toPath(), "dive".getBytes("US-ASCII"));
		// The destination already exists as an empty file, so the copy must succeed onto an
		// existing target.
		Utility.fileCopy(source, destination);
		Assert.assertEquals("dive", new String(Files.readAllBytes(destination.toPath()), "US-ASCII"));
	}

	@Test public void testHasFileTypeExtension() throws IOException
	{
		// Case is ignored on both sides, in the name and in the extension argument.
		Assert.assertTrue(Utility.hasFileTypeExtension("test.jpg", "jpg"));
		Assert.assertTrue(Utility.hasFileTypeExtension("test.JPG", "jpg"));
		Assert.assertTrue(Utility.hasFileTypeExtension("test.jpg", "JPG"));
		// An empty extension is accepted both for a name with no dot and for one ending in .jpg.
		Assert.assertTrue(Utility.hasFileTypeExtension("test", ""));
		Assert.assertTrue(Utility.hasFileTypeExtension("test.jpg", ""));
		Assert.assertFalse(Utility.hasFileTypeExtension("test", "jpg"));
		// A similar but different extension does not match.
		Assert.assertFalse(Utility.hasFileTypeExtension("test.jpg", "jpeg"));

		// newFile creates real, empty files in the temporary folder. The File overload must give
		// the same answers as the String overload for the same names.
		final File file1 = temp.newFile("test.jpg");
		final File file2 = temp.newFile("test2.JPG");
		final File file3 = temp.newFile("test3");
		Assert.assertTrue(Utility.hasFileTypeExtension(file1, "jpg"));
		Assert.assertTrue(Utility.hasFileTypeExtension(file2, "jpg"));
		Assert.assertTrue(Utility.hasFileTypeExtension(file1, "JPG"));
		Assert.assertTrue(Utility.hasFileTypeExtension(file3, ""));
		Assert.assertTrue(Utility.hasFileTypeExtension(file1, ""));
		Assert.assertFalse(Utility.hasFileTypeExtension(file3, "jpg"));
		Assert.assertFalse(Utility.hasFileTypeExtension(file1, "jpeg"));
	}

	@Test public void testIsInRange()
	{
		final Measurable<Duration> m0 = Measure.valueOf(0, Units.INTERNAL.DURATION);
		final Measurable<Duration> m1 = Measure.valueOf(1, Units.INTERNAL.DURATION);
		final Measurable<Duration> m2 = Measure.valueOf(2, Units.INTERNAL.DURATION);
		final Measurable<Duration> m3 = Measure.valueOf(3, Units.INTERNAL.DURATION);
		final Measurable<Duration> m4 = Measure.valueOf(4, Units.INTERNAL.DURATION);

		// Both bounds are inclusive: the value may equal the lower or the upper bound, and only 4,
		// above an upper bound of 3, fails.
		Assert.assertTrue(Utility.isInRange(m2, m1, m3));
		Assert.assertTrue(Utility.isInRange(m2, m2, m3));
		Assert.assertTrue(Utility.isInRange(m3, m1, m3));
		Assert.assertFalse(Utility.isInRange(m4, m1, m3));
		// A null bound leaves that side open, and with both bounds null any value passes.
		Assert.assertTrue(Utility.isInRange(m0, null, m3));
		Assert.assertTrue(Utility.isInRange(m4, m1, null));
		Assert.assertTrue(Utility.isInRange(m4, null, null));

		// The Date overload applies the same rules to instants 3600, 7200 and 10800 ms after the
		// epoch.
		Assert.assertTrue(Utility.isInRange(new Date(3600), new Date(0), new Date(7200)));
		Assert.assertTrue(Utility.isInRange(new Date(3600), new Date(3600), new Date(7200)));
		Assert.assertTrue(Utility.isInRange(new Date(7200), new Date(0), new Date(7200)));
		Assert.assertFalse(Utility.isInRange(new Date(10800), new Date(0), new Date(7200)));
		Assert.assertTrue(Utility.isInRange(new Date(3600), null, new Date(7200)));
		Assert.assertTrue(Utility.isInRange(new Date(3600), new Date(0), null));
		Assert.assertTrue(Utility.isInRange(new Date(10800), null, null));

		// Null bounds are passed here as well, so this overload must take reference types such as
		// Integer rather than primitives.
		Assert.assertTrue(Utility.isInRange(2, 1, 3));
		Assert.assertTrue(Utility.isInRange(2, 2, 3));
		Assert.assertTrue(Utility.isInRange(3, 1, 3));
		Assert.assertFalse(Utility.isInRange(4, 1, 3));
		Assert.assertTrue(Utility.isInRange(0, null, 3));
		Assert.assertTrue(Utility.isInRange(4, 1, null));
		Assert.assertTrue(Utility.isInRange(4, null, null));
	}
}
