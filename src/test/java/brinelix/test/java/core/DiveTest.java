/*
 * Unit tests for Dive, built from one set of static fixtures (device, timestamp, 3600 s dive time,
 * 25 m maximum depth, site, notes, buddy, air and cylinder) that nearly every test passes to the
 * nine-argument constructor. The tests cover constructor argument checks, accessors, equality,
 * ordering by date, the string and database-row forms, and the filter expressions
 * DiveMatcher.isMatch accepts. They also cover how setDiveProfileAndUpdate and
 * importDiveProfileAndUpdate rederive or keep average depth, used pressure and bottom temperature.
 * Each test builds its own Dive instances, so the static fixtures are all they share, and
 * assertProfile checks a stored profile point by point through its database-row form.
 */
package brinelix.test.java.core;

import java.util.Set;

import javax.measure.unit.NonSI;

import brinelix.main.java.core.Air;
import brinelix.main.java.core.Cylinder;
import brinelix.main.java.core.Device;
import brinelix.main.java.core.Dive;
import brinelix.main.java.core.Diver;
import brinelix.main.java.core.Gas;
import brinelix.main.java.core.Site;
import brinelix.main.java.core.SqlDatabaseRow;
import brinelix.main.java.core.Units;
import brinelix.main.java.core.Utility;
import brinelix.main.java.core.exceptions.ApplicationException;
import brinelix.main.java.core.exceptions.MalformedDataException;
import brinelix.main.java.gui.DiveMatcher;

import org.jscience.physics.amount.Amount;
import org.junit.Assert;
import org.junit.Test;

/**
 * Tests {@link Dive}.
 */
public final class DiveTest extends ApplicationBaseTest {
	
	/**
	 * The device used in the dive.
	 */
	private static final Device DEVICE;
	
	/**
	 * The date and time.
	 */
	private static final String DATE = "2012-12-24 16:30:30";
	
	/**
	 * The time under water.
	 * Value type is <code>float</code> because it is used to construct
	 * {@link Dive Dive}s.
	 */
	private static final float DIVE_TIME = 3600f;
	
	/**
	 * The maximum depth.
	 * Value type is <code>float</code> because it is used to construct
	 * {@link Dive Dive}s.
	 */
	private static final float MAX_DEPTH = 25.f;
	
	/**
	 * The dive site.
	 */
	private static final Site SITE;
	
	/**
	 * The notes about the dive.
	 */
	private static final String NOTES = "Notes";
	
	/**
	 * The dive buddy.
	 */
	private static final Diver BUDDY;
	
	/**
	 * The used cylinder in the dive.
	 */
	private static final Cylinder CYLINDER;
	
	/**
	 * The breathing gas used in the dive.
	 */
	private static final Gas GAS;
	
	static {
		// The fixture constructors declare ApplicationException, which a static initializer cannot
		// let escape. Rethrowing it as ExceptionInInitializerError makes loading the class fail,
		// so every test here fails, and it keeps each static final field definitely assigned on
		// the normal path.
		try {
			DEVICE = new Device("Suunto", "Vytec", "123ABC");
			SITE = new Site("Manjana", "Rybolovac");
			BUDDY = new Diver("Tomas", "Horak");
			// A cylinder of 12 litres with a 232 bar pressure amount, both given as JScience
			// amounts in non-SI units.
			CYLINDER = new Cylinder(Amount.valueOf(12.d, NonSI.LITER), Amount.valueOf(232.d, NonSI.BAR));
			GAS = new Air();
		} catch (ApplicationException e) {
			throw new ExceptionInInitializerError(e);
		}
	}
	
	/**
	 * The expected hash is one fixed value for a dive built from the shared fixtures.
	 * testToSqlDatabaseRow expects the same number as the row key, so changing how Dive hashes
	 * breaks both tests together.
	 */
	@Test
	public void testHashCode() throws MalformedDataException {
		Assert.assertEquals(798374819,
			new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY, GAS, CYLINDER).hashCode());
	}
	
	/**
	 * Constructor rules: site, notes, buddy, gas and cylinder may each be null. A null device, a
	 * null date, a negative dive time or a negative maximum depth must raise
	 * MalformedDataException.
	 */
	@Test
	public void testDive() throws MalformedDataException {
		/* Successful test cases. */
		// do the exhaustive tests of arguments, other tests then don't have to take it into account.
		new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY, GAS, CYLINDER);
		// Each call nulls exactly one optional argument, from cylinder back to site, so a failure
		// points at the one argument the constructor refused.
		new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY, GAS, null);
		new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY, null, CYLINDER);
		new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, SITE, NOTES, null, GAS, CYLINDER);
		new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, SITE, null, BUDDY, GAS, CYLINDER);
		new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, null, NOTES, BUDDY, GAS, CYLINDER);
		
		/* Unsuccessful test cases. */
		new ExpectedExceptionTester() {
			@Override
			public void test() throws Exception {
				// Each anonymous ExpectedExceptionTester wraps one constructor call whose
				// arguments are all valid but one, and assertException is given
				// MalformedDataException as the type that call must raise. Here the invalid
				// argument is the device.
				new Dive(null, DATE, DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY, GAS, CYLINDER);
			}
		}.assertException(MalformedDataException.class);
		
		new ExpectedExceptionTester() {
			@Override
			public void test() throws Exception {
				// The invalid argument is the date string.
				new Dive(DEVICE, null, DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY, GAS, CYLINDER);
			}
		}.assertException(MalformedDataException.class);
		
		new ExpectedExceptionTester() {
			@Override
			public void test() throws Exception {
				// A dive time of -10 is negative, unlike the fixture value 3600.
				new Dive(DEVICE, DATE, -10.f, MAX_DEPTH, SITE, NOTES, BUDDY, GAS, CYLINDER);
			}
		}.assertException(MalformedDataException.class);
		
		new ExpectedExceptionTester() {
			@Override
			public void test() throws Exception {
				// -25 is the fixture depth with its sign flipped.
				new Dive(DEVICE, DATE, DIVE_TIME, -25.f, SITE, NOTES, BUDDY, GAS, CYLINDER);
			}
		}.assertException(MalformedDataException.class);
	}
	
	/**
	 * getDiveProfile is null until a profile is set and non-null after setDiveProfile with three
	 * samples.
	 */
	@Test
	public void testGetDiveProfile() throws MalformedDataException {
		// The five columns are parallel arrays: position i of each array describes the sample
		// taken at times[i].
		Float[] times = {0.f, 1.f, 2.f};
		Float[] depths = {0.f, 5.f, 0.f};
		Float[] pressures = {200.f, 195.f, 190.f};
		Float[] temperatures = {26.5f, 27.f, 26.5f};
		Integer[] events = {0, 0, 0};
		final Dive dive = new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY, GAS, CYLINDER);
		Assert.assertNull(dive.getDiveProfile());
		dive.setDiveProfile(times, depths, pressures, temperatures, events);
		Assert.assertNotNull(dive.getDiveProfile());
	}
	
	/**
	 * Only checks that setDiveProfile accepts five parallel three-sample arrays without throwing;
	 * nothing is read back.
	 */
	@Test
	public void testSetDiveProfileFloatArrayFloatArrayFloatArrayFloatArrayIntArray()
	throws MalformedDataException {
		Float[] times = {0.f, 1.f, 2.f};
		Float[] depths = {0.f, 5.f, 0.f};
		Float[] pressures = {200.f, 195.f, 190.f};
		Float[] temperatures = {26.5f, 27.f, 26.5f};
		Integer[] events = {0, 0, 0};
		final Dive dive = new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY, GAS, CYLINDER);
		dive.setDiveProfile(times, depths, pressures, temperatures, events);
	}
	
	@Test
	public void testGetDiveSite() throws MalformedDataException {
		final Dive dive = new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY, GAS, CYLINDER);
		// Compared with equals, so an equal Site passes as well as the same instance.
		Assert.assertEquals(SITE, dive.getDiveSite());
	}
	
	@Test
	public void testSetDiveSite() throws MalformedDataException {
		// The site starts null so the setter runs on a dive that had none. Like the other setter
		// tests, this passes as long as nothing throws.
		final Dive dive = new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, null, NOTES, BUDDY, GAS, CYLINDER);
		dive.setDiveSite(SITE);
	}
	
	@Test
	public void testGetNotes() throws MalformedDataException {
		final Dive dive = new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY, GAS, CYLINDER);
		Assert.assertEquals(NOTES, dive.getNotes());
	}
	
	@Test
	public void testSetNotes() throws MalformedDataException {
		// Site and notes both start null.
		final Dive dive = new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, null, null, BUDDY, GAS, CYLINDER);
		dive.setNotes(NOTES);
	}
	
	@Test
	public void testGetBuddy() throws MalformedDataException {
		final Dive dive = new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY, GAS, CYLINDER);
		Assert.assertEquals(BUDDY, dive.getBuddy());
	}
	
	@Test
	public void testSetBuddy() throws MalformedDataException {
		// Buddy starts null.
		final Dive dive = new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, null, NOTES, null, GAS, CYLINDER);
		dive.setBuddy(BUDDY);
	}
	
	@Test
	public void testGetGas() throws MalformedDataException {
		final Dive dive = new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY, GAS, CYLINDER);
		Assert.assertEquals(GAS, dive.getGas());
	}
	
	@Test
	public void testSetGas() throws MalformedDataException {
		// Gas starts null.
		final Dive dive = new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, null, NOTES, BUDDY, null, CYLINDER);
		dive.setGas(GAS);
	}
	
	@Test
	public void testGetCylinder() throws MalformedDataException {
		final Dive dive = new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY, GAS, CYLINDER);
		Assert.assertEquals(CYLINDER, dive.getCylinder());
	}
	
	@Test
	public void testSetCylinder() throws MalformedDataException {
		// Cylinder starts null.
		final Dive dive = new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, null, NOTES, BUDDY, GAS, null);
		dive.setCylinder(CYLINDER);
	}
	
	@Test
	public void testGetRating() throws MalformedDataException {
		final Dive dive = new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY, GAS, CYLINDER);
		// A dive built without a rating reports null, not zero.
		Assert.assertNull(dive.getDiveRating());
	}
	
	@Test
	public void testSetRating() throws MalformedDataException {
		final Dive dive = new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY, GAS, CYLINDER);
		Assert.assertNull(dive.getDiveRating());
		final Integer rating = 3;
		dive.setDiveRating(rating);
		// The boxed 3 must come back equal from the getter.
		Assert.assertEquals(rating, dive.getDiveRating());
	}
	
	@Test
	public void testGetDateTime() throws MalformedDataException {
		final Dive dive = new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY, GAS, CYLINDER);
		// getDateTime must equal what Utility.timestampToDate parses from the same timestamp
		// string given to the constructor.
		Assert.assertEquals(Utility.timestampToDate(DATE), dive.getDateTime());
	}
	
	@Test
	public void testGetDiveTime() throws MalformedDataException {
		final Dive dive = new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY, GAS, CYLINDER);
		// This test and the next three only call a getter, so they fail only if it throws.
		dive.getDiveTime();
	}
	
	@Test
	public void testGetMaxDepth() throws MalformedDataException {
		final Dive dive = new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY, GAS, CYLINDER);
		dive.getMaxDepth();
	}
	
	@Test
	public void testGetAverageDepth() throws MalformedDataException {
		final Dive dive = new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY, GAS, CYLINDER);
		dive.getAverageDepth();
	}
	
	@Test
	public void testGetSacRate() throws MalformedDataException {
		final Dive dive = new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY, GAS, CYLINDER);
		dive.getSacRate();
	}
	
	@Test
	public void testGetBottomTemperature() throws MalformedDataException {
		final Dive dive1 = new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY, GAS, CYLINDER);
		// Bottom temperature stays null until a profile supplies one. The cases below pin how the
		// deepest sample and its neighbours decide the value.
		Assert.assertNull(dive1.getBottomTemperature());
		/* Normal case. */
		Float[] times = { 0f, 1f, 2f, 3f, 4f };
		// The deepest sample is index 2 at 4.5 m, so its 26.5 is expected.
		Float[] depths = { 0f, 4f, 4.5f, 3.8f, 0.1f };
		Float[] pressures = { 200f, 195f, 190f, 185f, 180f };
		Float[] temperatures = { 27.5f, 27f, 26.5f, 26f, 25.5f };
		Integer[] events = { 0, 0, 0, 0, 0 };
		dive1.setDiveProfileAndUpdate(times, depths, pressures, temperatures, events);
		// Read back in Units.INTERNAL.TEMPERATURE with a 0.1 tolerance.
		Assert.assertEquals(26.5, dive1.getBottomTemperature().doubleValue(Units.INTERNAL.TEMPERATURE), 0.1);
		// The deepest sample has no temperature. The expected 27.0 belongs to index 1 (4 m), the
		// deeper of its two neighbours, not index 3 (3.8 m, 26.0).
		temperatures = new Float[] { 27.5f, 27f, null, 26f, 25.5f };
		dive1.setDiveProfileAndUpdate(times, depths, pressures, temperatures, events);
		Assert.assertEquals(27.0, dive1.getBottomTemperature().doubleValue(Units.INTERNAL.TEMPERATURE), 0.1);
		// Index 1 is missing as well, so the expected 26.0 comes from index 3, the other
		// neighbour.
		temperatures = new Float[] { 27.5f, null, null, 26f, 25.5f };
		dive1.setDiveProfileAndUpdate(times, depths, pressures, temperatures, events);
		Assert.assertEquals(26.0, dive1.getBottomTemperature().doubleValue(Units.INTERNAL.TEMPERATURE), 0.1);
		// Neither neighbour of the deepest sample has a reading. The expected value is still 26.0,
		// the previous call's result, even though indexes 0 and 4 carry readings.
		temperatures = new Float[] { 27.5f, null, null, null, 25.5f };
		dive1.setDiveProfileAndUpdate(times, depths, pressures, temperatures, events);
		Assert.assertEquals(26.0, dive1.getBottomTemperature().doubleValue(Units.INTERNAL.TEMPERATURE), 0.1);
		/* Interpolation errors. */
		depths = new Float[] { 0f, 4f, 4.5f, 3.8f, 5f };
		// The last sample at 5 m is now the deepest, and its own 25.5 is expected.
		dive1.setDiveProfileAndUpdate(times, depths, pressures, temperatures, events);
		Assert.assertEquals(25.5, dive1.getBottomTemperature().doubleValue(Units.INTERNAL.TEMPERATURE), 0.1);
		temperatures = new Float[] { 27.5f, null, null, 26f, null };
		// The deepest sample lost its reading, so its only neighbour, index 3, gives 26.0.
		dive1.setDiveProfileAndUpdate(times, depths, pressures, temperatures, events);
		Assert.assertEquals(26.0, dive1.getBottomTemperature().doubleValue(Units.INTERNAL.TEMPERATURE), 0.1);
		temperatures = new Float[] { 27.5f, null, null, null, null };
		// With index 3 missing too, 26.0 carries over from the previous call.
		dive1.setDiveProfileAndUpdate(times, depths, pressures, temperatures, events);
		Assert.assertEquals(26.0, dive1.getBottomTemperature().doubleValue(Units.INTERNAL.TEMPERATURE), 0.1);
		depths = new Float[] { 6f, 4f, 4.5f, 3.8f, 5f };
		// A 6 m first sample becomes the deepest, and its 27.5 is expected.
		dive1.setDiveProfileAndUpdate(times, depths, pressures, temperatures, events);
		Assert.assertEquals(27.5, dive1.getBottomTemperature().doubleValue(Units.INTERNAL.TEMPERATURE), 0.1);
		temperatures = new Float[] { null, null, null, null, null };
		// With no readings at all, 27.5 carries over from the previous call on the same dive.
		dive1.setDiveProfileAndUpdate(times, depths, pressures, temperatures, events);
		Assert.assertEquals(27.5, dive1.getBottomTemperature().doubleValue(Units.INTERNAL.TEMPERATURE), 0.1);
		/* No temperature data at all. */
		final Dive dive2 = new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY, GAS, CYLINDER);
		// A fresh dive given the same all-null temperatures stays null, so a carried-over value
		// appears only after an earlier profile supplied one.
		Assert.assertNull(dive2.getBottomTemperature());
		temperatures = new Float[] { null, null, null, null, null };
		dive2.setDiveProfileAndUpdate(times, depths, pressures, temperatures, events);
		Assert.assertNull(dive2.getBottomTemperature());
	}
	
	/**
	 * Dives that differ only in the device (same third device argument) or only in the date are
	 * not equal, so both take part in equals.
	 */
	@Test
	public void testEqualsObject() throws MalformedDataException {
		/* Dive elements. */
		Assert.assertFalse(
			new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY, GAS, CYLINDER).equals(
				new Dive(new Device("Mares", "Matrix", "123ABC"), DATE, DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY,
						GAS, CYLINDER)
			)
		);
		Assert.assertFalse(
			new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY, GAS, CYLINDER).equals(
				new Dive(DEVICE, "2012-12-25 16:30:30", DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY,
						GAS, CYLINDER)
			)
		);
	}
	
	@Test
	public void testCompareTo() throws MalformedDataException {
		// compareTo orders by date when every other argument is the same: the 24th against the
		// 25th is negative and the 26th against the 25th is positive.
		Assert.assertTrue(
			(new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY, GAS, CYLINDER)).
			compareTo(new Dive(DEVICE, "2012-12-25 16:30:30", DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY,
					   GAS, CYLINDER)) < 0
		);
		Assert.assertTrue(
			(new Dive(DEVICE, "2012-12-26 16:30:30", DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY, GAS, CYLINDER)).
			compareTo(new Dive(DEVICE, "2012-12-25 16:30:30", DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY,
					   GAS, CYLINDER)) > 0
		);
	}
	
	@Test
	public void testToString() throws MalformedDataException {
		final Dive dive = new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY, GAS, CYLINDER);
		// "2012-12-24 16:30:30" renders as "24/12/2012 4:30 PM", followed by the site's two
		// constructor arguments joined by " - ".
		Assert.assertEquals("24/12/2012 4:30 PM Manjana - Rybolovac", dive.toString());
	}
	
	@Test
	public void testToSqlDatabaseRow() throws MalformedDataException {
		final Dive dive = new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY, GAS, CYLINDER);
		
		final SqlDatabaseRow row = dive.toSqlDatabaseRow();
		// Field indexes 1 to 14 lay out a dive row. The key is the same constant testHashCode
		// pins, and each foreign key is the hashCode of the related object.
		Assert.assertEquals(798374819, row.getField(1, Integer.class).intValue()); // key
		Assert.assertEquals(DEVICE.hashCode(), row.getField(2, Integer.class).intValue()); // Devices table FK
		Assert.assertEquals(DATE, row.getField(3, String.class)); // date and time
		// Dive time and depth come back as Double and are compared as float within 0.001.
		Assert.assertEquals(DIVE_TIME, row.getField(4, Double.class).floatValue(), 0.001f); // dive time
		Assert.assertEquals(MAX_DEPTH, row.getField(5, Double.class).floatValue(), 0.001f); // max depth
		// With no profile, the average depth is expected to be 12.5, half of the 25 m maximum,
		// rounded to three decimals through Utility.round.
		Assert.assertEquals(Utility.round(12.5d, 3),
			row.getField(6, Double.class).floatValue(), 0.001f); // average depth
		// SAC rate, bottom temperature and rating were never given, so their fields are null, not
		// zero.
		Assert.assertNull(row.getField(7, Double.class)); // SAC rate
		Assert.assertNull(row.getField(8, Double.class)); // bottom temperature
		Assert.assertEquals(SITE.hashCode(), row.getField(9, Integer.class).intValue()); // Sites table FK
		Assert.assertEquals(NOTES, row.getField(10, String.class)); // notes
		Assert.assertEquals(BUDDY.hashCode(), row.getField(11, Integer.class).intValue()); // Divers table FK
		Assert.assertEquals(GAS.hashCode(), row.getField(12, Integer.class).intValue()); // Gases table FK
		Assert.assertEquals(CYLINDER.hashCode(), row.getField(13, Integer.class).intValue()); // Cylinders table FK
		Assert.assertNull(row.getField(14, Integer.class)); // rating
	}
	
	@Test
	public void testImportProfile() throws MalformedDataException {
		/* Dive with empty profile. */
		final Dive dive1 = new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY, GAS, CYLINDER);
		/* Another dive with empty profile. */
		final Dive dive2 = new Dive(DEVICE, "2014-12-24 16:30:30", DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY, GAS, CYLINDER);
		/* Dive with empty profile, average depth, pressure used and temperature at bottom given. */
		final Dive dive3 = new Dive(DEVICE, "2014-12-24 16:30:30", DIVE_TIME, MAX_DEPTH,
			17.3f, 131.1f, 47.5f, GAS, CYLINDER);
		/* Dive without profile. */
		final Dive dive4 = new Dive(DEVICE, "2014-12-24 16:30:30", DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY, GAS, CYLINDER);
		
		// The same three samples are reused below: depth peaks at 5 m in the middle, and pressure
		// falls from 200 to 190.
		Float[] times = {0.f, 1.f, 2.f};
		Float[] depths = {0.f, 5.f, 0.f};
		Float[] pressures = {200.f, 195.f, 190.f};
		Float[] temperatures = {26.5f, 27.f, 26.5f};
		Integer[] events = {0, 0, 0};
		
		/* Initial check (dive 1). */
		Assert.assertEquals(12.5, dive1.getAverageDepth().doubleValue(Units.INTERNAL.LENGTH), 0.1);
		// Before any profile, average depth is 12.5 (half of 25), while used pressure and bottom
		// temperature are null.
		Assert.assertNull(dive1.getUsedPressure());
		Assert.assertNull(dive1.getBottomTemperature());
		
		/* Set a full profile. */
		dive1.setDiveProfileAndUpdate(times, depths, pressures, temperatures, events);
		// After setDiveProfileAndUpdate all three are derived from the samples. Used pressure is
		// 200 - 190 = 10 and bottom temperature is 27.0 at the 5 m sample. Average depth must lie
		// within 0.1 of 1.6, a band the plain mean 5/3 ≈ 1.67 falls inside.
		Assert.assertEquals(1.6f, dive1.getAverageDepth().doubleValue(Units.INTERNAL.LENGTH), 0.1);
		Assert.assertEquals(10.0f, dive1.getUsedPressure().doubleValue(Units.INTERNAL.PRESSURE), 0.1);
		Assert.assertEquals(27.0f, dive1.getBottomTemperature().doubleValue(Units.INTERNAL.TEMPERATURE), 0.1);
		/* Check profile of dive 1. */
		assertProfile(dive1.hashCode(), times, depths, pressures, temperatures, events, dive1.getDiveProfile());
		
		/* Initial check (dive 2). */
		Assert.assertNull(dive2.getDiveProfile());
		// dive2 starts as dive1 did: no profile, an average of 12.5 and nothing else.
		Assert.assertEquals(12.5, dive2.getAverageDepth().doubleValue(Units.INTERNAL.LENGTH), 0.1);
		Assert.assertNull(dive2.getUsedPressure());
		Assert.assertNull(dive2.getBottomTemperature());
		
		/* Set profile from dive 1. */
		dive2.importDiveProfileAndUpdate(dive1);
		/* Check profile import (from dive 1 to dive 2). */
		assertProfile(dive2.hashCode(), times, depths, pressures, temperatures, events, dive2.getDiveProfile());
		// After importing dive1's profile, dive2 keeps its average of 12.5 but gains used pressure
		// 10 and bottom temperature 27.0, so the import fills only the missing values.
		// assertProfile expects the copied points to carry dive2's hash, not dive1's.
		Assert.assertEquals(12.5, dive2.getAverageDepth().doubleValue(Units.INTERNAL.LENGTH), 0.1);
		Assert.assertEquals(10.0f, dive2.getUsedPressure().doubleValue(Units.INTERNAL.PRESSURE), 0.1);
		Assert.assertEquals(27.0f, dive2.getBottomTemperature().doubleValue(Units.INTERNAL.TEMPERATURE), 0.1);
		
		
		/* Initial check (dive 3). */
		Assert.assertNull(dive3.getDiveProfile());
		// dive3 gets explicit average depth 17.3, used pressure 131.1 and bottom temperature 47.5
		// through the overload taking three floats after maximum depth.
		Assert.assertEquals(17.3f, dive3.getAverageDepth().doubleValue(Units.INTERNAL.LENGTH), 0.1);
		Assert.assertEquals(131.1f, dive3.getUsedPressure().doubleValue(Units.INTERNAL.PRESSURE), 0.1);
		Assert.assertEquals(47.5f, dive3.getBottomTemperature().doubleValue(Units.INTERNAL.TEMPERATURE), 0.1);
		
		/* Import profile from dive 2. */
		dive3.importDiveProfileAndUpdate(dive2);
		/* Check profile import. */
		assertProfile(dive3.hashCode(), times, depths, pressures, temperatures, events, dive3.getDiveProfile());
		// Importing dive2's profile leaves all three explicit values untouched.
		Assert.assertEquals(17.3f, dive3.getAverageDepth().doubleValue(Units.INTERNAL.LENGTH), 0.1);
		Assert.assertEquals(131.1f, dive3.getUsedPressure().doubleValue(Units.INTERNAL.PRESSURE), 0.1);
		Assert.assertEquals(47.5f, dive3.getBottomTemperature().doubleValue(Units.INTERNAL.TEMPERATURE), 0.1);
		
		/* Set full profile. Overwrite imported one. */
		dive3.setDiveProfileAndUpdate(times, depths, pressures, temperatures, events);
		/* Check dive 3. */
		assertProfile(dive3.hashCode(), times, depths, pressures, temperatures, events, dive3.getDiveProfile());
		Assert.assertEquals(1.6f, dive3.getAverageDepth().doubleValue(Units.INTERNAL.LENGTH), 0.1);
		Assert.assertEquals(10f, dive3.getUsedPressure().doubleValue(Units.INTERNAL.PRESSURE), 0.1);
		Assert.assertEquals(27.0f, dive3.getBottomTemperature().doubleValue(Units.INTERNAL.TEMPERATURE), 0.1);
		
		/* Set profile without pressure nor temperature. */
		Float[] emptyData = new Float[] {null, null, null};
		// One null array serves as both the pressure and the temperature column. Used pressure 10
		// and bottom temperature 27.0 stay from the previous profile.
		dive3.setDiveProfileAndUpdate(times, depths, emptyData, emptyData, events);
		/* Check dive 3. */
		assertProfile(dive3.hashCode(), times, depths, emptyData, emptyData, events, dive3.getDiveProfile());
		Assert.assertEquals(1.6f, dive3.getAverageDepth().doubleValue(Units.INTERNAL.LENGTH), 0.1);
		Assert.assertEquals(10f, dive3.getUsedPressure().doubleValue(Units.INTERNAL.PRESSURE), 0.1);
		Assert.assertEquals(27.0f, dive3.getBottomTemperature().doubleValue(Units.INTERNAL.TEMPERATURE), 0.1);
		
		/* Import profile from dive without profile. The profile must be
		 * deleted, its derivatives stay. */
		dive3.importDiveProfileAndUpdate(dive4);
		/* Check dive 3. */
		Assert.assertNull(dive3.getDiveProfile());
		// Importing from dive4, which never got a profile, clears dive3's profile but leaves the
		// three derived values as they were.
		Assert.assertEquals(1.6f, dive3.getAverageDepth().doubleValue(Units.INTERNAL.LENGTH), 0.1);
		Assert.assertEquals(10f, dive3.getUsedPressure().doubleValue(Units.INTERNAL.PRESSURE), 0.1);
		Assert.assertEquals(27.0f, dive3.getBottomTemperature().doubleValue(Units.INTERNAL.TEMPERATURE), 0.1);
		
		/* Add some not-cleared-ranges data. */
		Float[] newDepths = {0.f, 25.f, 10.f};
		Float[] newPressures = {200.f, 185.f, 173.2f};
		Float[] newTemperatures = {-10.3f, null, -18.f};
		dive3.setDiveProfileAndUpdate(times, newDepths, newPressures, newTemperatures, events);
		Assert.assertEquals(11.6f, dive3.getAverageDepth().doubleValue(Units.INTERNAL.LENGTH), 0.1);
		Assert.assertEquals(26.8f, dive3.getUsedPressure().doubleValue(Units.INTERNAL.PRESSURE), 0.1);
		Assert.assertEquals(-18f, dive3.getBottomTemperature().doubleValue(Units.INTERNAL.TEMPERATURE), 0.1);
	}
	
	/**
	 * Asserts that the points of the given profile match the expected values.
	 */
	private void assertProfile(Integer expId, Float[] expTimes, Float[] expDepths, Float[] expPressures,
	                           Float[] expTemperatures, Integer[] expEvents, Dive.Profile actual) {
		// The points are matched to array positions in the set's iteration order, so this relies
		// on viewProfilePoints iterating in sample order.
		final Set<Dive.Profile.Point> actualPoints = actual.viewProfilePoints();
		Assert.assertEquals(expTimes.length, actualPoints.size());
		
		// Index into the expected arrays for the current point, advanced in the last assertion of
		// each pass.
		int rowCursor = 0;
		for (final Dive.Profile.Point p : actualPoints) {
			final SqlDatabaseRow asRow = p.toSqlDatabaseRow();
			// A point row's first field must equal the owning dive's hashCode. The Float and
			// Integer fields are compared with equals, so a null expectation matches a null field.
			Assert.assertEquals(expId, asRow.getField(1, Integer.class));
			Assert.assertEquals(expTimes[rowCursor], asRow.getField(2, Float.class));
			Assert.assertEquals(expDepths[rowCursor], asRow.getField(3, Float.class));
			Assert.assertEquals(expPressures[rowCursor], asRow.getField(4, Float.class));
			Assert.assertEquals(expTemperatures[rowCursor], asRow.getField(5, Float.class));
			Assert.assertEquals(expEvents[rowCursor++], asRow.getField(6, Integer.class));
		}
	}
	
	/**
	 * The expectations define the filter syntax. A bare word matches as text, a leading + means
	 * the dive's value is at least the quantity and - means at most, both inclusive, and one more
	 * sign may follow as the number's own sign. The unit chooses the property: m or ft for maximum
	 * depth, s, min or h for dive time, °C or °F for bottom temperature, * for rating, yyyy-MM for
	 * the date, and deco for deco stops.
	 */
	@Test
	public void testDiveMatcher() throws MalformedDataException {
		/* A matcher. */
		final DiveMatcher matcher = new DiveMatcher();
		
		/* Some dive with clear bottom temperature... */
		final Dive dive1 = new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, SITE, NOTES, BUDDY, GAS, CYLINDER);
		
		/* Some other with a bottom temperature and a rating set... */
		final Dive dive2 = new Dive(DEVICE, DATE, DIVE_TIME, MAX_DEPTH, null, null, 27.3f,
		                      SITE, NOTES, BUDDY, GAS, CYLINDER,/* rating */ 2);
		
		/* Test simple string matches. */
		Assert.assertTrue(matcher.isMatch(dive1, "Rybolov"));
		// The site names, "2012", " " and " -" match, and all of them occur in the toString form,
		// while "2013" and unrelated words do not.
		Assert.assertTrue(matcher.isMatch(dive1, "Manj"));
		Assert.assertTrue(matcher.isMatch(dive1, "2012"));
		Assert.assertTrue(matcher.isMatch(dive1,   " "));
		Assert.assertTrue(matcher.isMatch(dive1,   " -"));
		Assert.assertFalse(matcher.isMatch(dive1, "foobar"));
		Assert.assertFalse(matcher.isMatch(dive1, "2013"));
		/* Test malformed expressions. */
		Assert.assertFalse(matcher.isMatch(dive1, ""));
		// Empty or null input, a lone sign, or a sign followed by a space matches nothing.
		Assert.assertFalse(matcher.isMatch(dive1, "-"));
		Assert.assertFalse(matcher.isMatch(dive1, "+"));
		Assert.assertFalse(matcher.isMatch(dive1, "- "));
		Assert.assertFalse(matcher.isMatch(dive1, "+ "));
		Assert.assertFalse(matcher.isMatch(dive1, " + "));
		Assert.assertFalse(matcher.isMatch(dive1, null));
		/* No string matches for prefixed site/notes. */
		Assert.assertFalse(matcher.isMatch(dive1, "-Manjana"));
		// A sign before words that name no quantity matches nothing, including "deco" while the
		// dive has no profile.
		Assert.assertFalse(matcher.isMatch(dive1, "+Rybolovac"));
		Assert.assertFalse(matcher.isMatch(dive1, "--Manjana"));
		Assert.assertFalse(matcher.isMatch(dive1, "++Rybolovac"));
		Assert.assertFalse(matcher.isMatch(dive1, "-deco"));
		Assert.assertFalse(matcher.isMatch(dive1, "--deco"));
		/* Dive time. */
		Assert.assertTrue(matcher.isMatch(dive1, "-30m"));
		// Here m means metres, so "-30m" tests depth (25 ≤ 30). "-+30m" and "+-59min" treat the
		// second sign as the number's sign, while "--30m" asks for depth at most -30 and fails.
		// Unsigned quantities, trailing text and three signs fail.
		Assert.assertTrue(matcher.isMatch(dive1, "+59min"));
		Assert.assertTrue(matcher.isMatch(dive1, "-+30m"));
		Assert.assertTrue(matcher.isMatch(dive1, "+-59min"));
		Assert.assertFalse(matcher.isMatch(dive1, "--30m"));
		Assert.assertFalse(matcher.isMatch(dive1, "--59min"));
		Assert.assertFalse(matcher.isMatch(dive1, "- deco"));
		Assert.assertFalse(matcher.isMatch(dive1, "+deco"));
		Assert.assertFalse(matcher.isMatch(dive1, "+ deco"));
		Assert.assertFalse(matcher.isMatch(dive1, "+++59min"));
		Assert.assertFalse(matcher.isMatch(dive1, "---61min"));
		Assert.assertFalse(matcher.isMatch(dive1, "-+-61min"));
		Assert.assertFalse(matcher.isMatch(dive1, "+-+59min"));
		Assert.assertFalse(matcher.isMatch(dive1, "61min"));
		Assert.assertFalse(matcher.isMatch(dive1, "30min"));
		Assert.assertFalse(matcher.isMatch(dive1, "+30min-"));
		Assert.assertTrue(matcher.isMatch(dive1, "+59min"));
		Assert.assertTrue(matcher.isMatch(dive1, "+59.9min"));
		// The 3600 s dive lasts 60 min. "+60min" and "-60.0min" both hold, which shows the bounds
		// are inclusive, while "+60.1min" and "-59.9min" fail.
		Assert.assertTrue(matcher.isMatch(dive1, "+60min"));
		Assert.assertFalse(matcher.isMatch(dive1, "+61min"));
		Assert.assertFalse(matcher.isMatch(dive1, "+60.1min"));
		Assert.assertTrue(matcher.isMatch(dive1, "-60.1min"));
		Assert.assertTrue(matcher.isMatch(dive1, "-60.0min"));
		Assert.assertFalse(matcher.isMatch(dive1, "-59.9min"));
		/* Max depth. */
		Assert.assertTrue(matcher.isMatch(dive1, "+20m"));
		// At the 25 m depth, "+25.0m" and "-25.0m" hold, while "+25.1m" and "-20m" fail. A space
		// may sit between the number and the unit but not after the sign, and "+1*10m" is no valid
		// quantity.
		Assert.assertTrue(matcher.isMatch(dive1, "+25.0m"));
		Assert.assertFalse(matcher.isMatch(dive1, "+25.1m"));
		Assert.assertFalse(matcher.isMatch(dive1, "-20m"));
		Assert.assertTrue(matcher.isMatch(dive1, "-25.0m"));
		Assert.assertTrue(matcher.isMatch(dive1, "-25.1m"));
		Assert.assertTrue(matcher.isMatch(dive1, "-26m"));
		Assert.assertFalse(matcher.isMatch(dive1, "+1*10m"));
		Assert.assertTrue(matcher.isMatch(dive1, "+20m"));
		Assert.assertTrue(matcher.isMatch(dive1, "-61min"));
		Assert.assertFalse(matcher.isMatch(dive1, "+ 20m"));
		Assert.assertFalse(matcher.isMatch(dive1, "- 61min"));
		Assert.assertTrue(matcher.isMatch(dive1, "+20 m"));
		Assert.assertTrue(matcher.isMatch(dive1, "-61 min"));
		Assert.assertFalse(matcher.isMatch(dive1, "+ 20 m"));
		Assert.assertFalse(matcher.isMatch(dive1, "- 61 min"));
		/* Times. */
		Assert.assertTrue(matcher.isMatch(dive1, "+0.0h"));
		// Hours and seconds are compared with the same 3600 s. "+1.05h" is 3780 s and fails,
		// "+3599.9s" holds and "-3599.9s" fails, and "+3600s" and "-1.0h" hold at the boundary.
		Assert.assertTrue(matcher.isMatch(dive1, "-2.2h"));
		Assert.assertFalse(matcher.isMatch(dive1, "+1.05h"));
		Assert.assertFalse(matcher.isMatch(dive1, "-3599.9s"));
		Assert.assertTrue(matcher.isMatch(dive1, "+3599.9s"));
		Assert.assertTrue(matcher.isMatch(dive1, "-1.0h"));
		Assert.assertTrue(matcher.isMatch(dive1, "+3600s"));
		Assert.assertTrue(matcher.isMatch(dive1, "+1.0h"));
		Assert.assertTrue(matcher.isMatch(dive1, "-3600s"));
		/* Linear units. */
		Assert.assertTrue(matcher.isMatch(dive1, "+82ft"));
		// 25 m is about 82.02 ft, so "+82ft" and "-83ft" hold while "+83ft" and "-82ft" fail.
		Assert.assertFalse(matcher.isMatch(dive1, "+83ft"));
		Assert.assertTrue(matcher.isMatch(dive1, "-83ft"));
		Assert.assertFalse(matcher.isMatch(dive1, "-82ft"));
		/* Dates. */
		Assert.assertTrue(matcher.isMatch(dive1, "+2011-12"));
		// A signed year-month is compared with December 2012: both "+2012-12" and "-2012-12" hold,
		// and "+2013-01" and "-2012-11" fail. A month 13, no sign, trailing text, a bare year or a
		// full day match nothing.
		Assert.assertTrue(matcher.isMatch(dive1, "+2012-12"));
		Assert.assertTrue(matcher.isMatch(dive1, "-2012-12"));
		Assert.assertFalse(matcher.isMatch(dive1, "+2012-13"));
		Assert.assertFalse(matcher.isMatch(dive1, "+2013-01"));
		Assert.assertFalse(matcher.isMatch(dive1, "-2012-11"));
		Assert.assertFalse(matcher.isMatch(dive1, "2012-12"));
		Assert.assertFalse(matcher.isMatch(dive1, "-2012-12-"));
		Assert.assertFalse(matcher.isMatch(dive1, "-2012-12a"));
		Assert.assertFalse(matcher.isMatch(dive1, "+2012"));
		Assert.assertFalse(matcher.isMatch(dive1, "-2012"));
		Assert.assertFalse(matcher.isMatch(dive1, "+2011-12-24"));
		Assert.assertFalse(matcher.isMatch(dive1, "-2011-12-24"));
		/* Temperatures. */
		Assert.assertFalse(matcher.isMatch(dive1, "+20\u00b0F"));
		// dive1 has no bottom temperature, so temperature filters fail in both directions.
		Assert.assertFalse(matcher.isMatch(dive1, "-30\u00b0C"));
		
		/* Temperatures of a dive with bottom temperature set. */
		Assert.assertTrue(matcher.isMatch(dive2, "+27.3\u00b0C"));
		// dive2's 27.3 °C is 27.3 × 1.8 + 32 = 81.14 °F, so both bounds hold in either unit.
		// "+0°C" and "+0°F" hold, while "-0°C", "-27°C", "+28°C" and "+82°F" fail. Doubled or
		// misplaced degree signs, a missing number, a missing degree sign and three signs match
		// nothing.
		Assert.assertTrue(matcher.isMatch(dive2, "-27.3\u00b0C"));
		Assert.assertTrue(matcher.isMatch(dive2, "+25\u00b0C"));
		Assert.assertTrue(matcher.isMatch(dive2, "-28\u00b0C"));
		Assert.assertTrue(matcher.isMatch(dive2, "+81.14\u00b0F"));
		Assert.assertTrue(matcher.isMatch(dive2, "-81.14\u00b0F"));
		Assert.assertTrue(matcher.isMatch(dive2, "+0\u00b0C"));
		Assert.assertTrue(matcher.isMatch(dive2, "+0\u00b0F"));
		Assert.assertTrue(matcher.isMatch(dive2, "-+28\u00b0C"));
		Assert.assertTrue(matcher.isMatch(dive2, "+-10\u00b0C"));
		Assert.assertTrue(matcher.isMatch(dive2, "++10\u00b0C"));
		Assert.assertFalse(matcher.isMatch(dive2, "-0\u00b0C"));
		Assert.assertFalse(matcher.isMatch(dive2, "--10\u00b0C"));
		Assert.assertFalse(matcher.isMatch(dive2, "-27\u00b0C"));
		Assert.assertFalse(matcher.isMatch(dive2, "+28\u00b0C"));
		Assert.assertFalse(matcher.isMatch(dive2, "+82\u00b0F"));
		Assert.assertFalse(matcher.isMatch(dive2, "+++20\u00b0C"));
		Assert.assertFalse(matcher.isMatch(dive2, "+-+20\u00b0C"));
		Assert.assertFalse(matcher.isMatch(dive2, "+20\u00b0\u00b0C"));
		Assert.assertFalse(matcher.isMatch(dive2, "+2\u00b00C"));
		Assert.assertFalse(matcher.isMatch(dive2, "+2\u00b00\u00b0C"));
		Assert.assertFalse(matcher.isMatch(dive2, "+\u00b0C"));
		Assert.assertFalse(matcher.isMatch(dive2, "+20C"));
		
		/* Rating stars. */
		Assert.assertFalse(matcher.isMatch(dive1, "+1*"));
		// dive1 has no rating, yet "-3*", "-0*" and "+0*" hold while "+1*" fails, as if the
		// missing rating counted as zero.
		Assert.assertFalse(matcher.isMatch(dive1, "+2.3*"));
		Assert.assertTrue(matcher.isMatch(dive1, "-3*"));
		Assert.assertTrue(matcher.isMatch(dive1, "-0*"));
		Assert.assertTrue(matcher.isMatch(dive1, "+0*"));
		Assert.assertTrue(matcher.isMatch(dive2, "+0*"));
		// dive2 is rated 2, so "+2*", "-2*" and "+-1*" hold while "-1*" and "-0*" fail. Decimal
		// stars, even "2.0", stray stars and a star with no number fail.
		Assert.assertTrue(matcher.isMatch(dive2, "+1*"));
		Assert.assertTrue(matcher.isMatch(dive2, "+2*"));
		Assert.assertTrue(matcher.isMatch(dive2, "-2*"));
		Assert.assertTrue(matcher.isMatch(dive2, "-3*"));
		Assert.assertTrue(matcher.isMatch(dive2, "-+3*"));
		Assert.assertFalse(matcher.isMatch(dive2, "-1*"));
		Assert.assertFalse(matcher.isMatch(dive2, "-+1*"));
		Assert.assertFalse(matcher.isMatch(dive2, "-0*"));
		Assert.assertFalse(matcher.isMatch(dive2, "+2.3*"));
		Assert.assertFalse(matcher.isMatch(dive2, "-2.3*"));
		Assert.assertFalse(matcher.isMatch(dive2, "+2.0*"));
		Assert.assertTrue(matcher.isMatch(dive2, "++1*"));
		Assert.assertTrue(matcher.isMatch(dive2, "+-1*"));
		Assert.assertFalse(matcher.isMatch(dive2, "+++1*"));
		Assert.assertFalse(matcher.isMatch(dive2, "+-+1*"));
		Assert.assertFalse(matcher.isMatch(dive2, "--+3*"));
		Assert.assertFalse(matcher.isMatch(dive2, "++-1*"));
		Assert.assertFalse(matcher.isMatch(dive2, "+1**"));
		Assert.assertFalse(matcher.isMatch(dive2, "+*1*"));
		Assert.assertFalse(matcher.isMatch(dive2, "+*1"));
		Assert.assertFalse(matcher.isMatch(dive2, "+*"));
		Assert.assertFalse(matcher.isMatch(dive2, "-*"));
		
		/* Decompression stops, read from the profile events (1 is a deco stop). */
		final Float[] times = {0.f, 60.f};
		// The times array fills all four float columns, and only the events matter here. dive2's
		// second sample carries event 1, so "+deco" holds for it, and dive1, with only 0 events,
		// now matches "-deco", which failed for it without a profile.
		dive1.setDiveProfile(times, times, times, times, new Integer[] {0, 0});
		dive2.setDiveProfile(times, times, times, times, new Integer[] {0, 1});
		Assert.assertTrue(matcher.isMatch(dive1, "-deco"));
		Assert.assertFalse(matcher.isMatch(dive1, "+deco"));
		Assert.assertTrue(matcher.isMatch(dive2, "+deco"));
		Assert.assertFalse(matcher.isMatch(dive2, "-deco"));
	}
}
