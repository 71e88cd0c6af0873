/*
 * Tests DeviceConnector. It checks that the supported-device list is non-empty, that dives load
 * from a device whose memory is a text file, and that an empty vendor name is refused. The
 * TemporaryFolder rule gives each test a fresh directory that is deleted afterwards.
 */
package brinelix.test.java.core;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import brinelix.main.java.core.DeviceConnector;
import brinelix.main.java.core.Dive;
import brinelix.main.java.core.SqlDatabaseRow;
import brinelix.main.java.core.Utility;
import brinelix.main.java.core.exceptions.MalformedDataException;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public final class DeviceConnectorTest extends ApplicationBaseTest
{
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void testGetSupportedDevices()
    {
        Assert.assertFalse(DeviceConnector.getSupportedDevices().isEmpty());
    }

    @Test
    public void testLoadUserDivesFromDevice() throws Exception
    {
        // The stand-in's serial model reads its memory from the file given as port.
        final File memory = folder.newFile("memory.txt");
        // Each "dive" line starts a dive with its timestamp, and the following lines are
        // five-field profile points; "-" marks fields with no reading.
        Files.write(memory.toPath(), ("dive 2012-05-03 10:00:00\n0 0 200 20 0\n60 12.5 190 18 9\n"
                + "dive 2012-05-04 11:30:00\n0 0 - - 0\n120 30 - 15 0\n240 0 - - 0\n").getBytes("US-ASCII"));
        final SortedSet<Dive> dives = new TreeSet<Dive>();
        // The port argument is the memory file's path; the returned device is expected to carry
        // the model name passed in.
        Assert.assertEquals("Serial", DeviceConnector.checkedLoadUserDivesFromDevice(
                memory.getPath(), "Stand-in", "Serial", dives).getModelName());

        // Dives go into the caller's TreeSet, so their order comes from Dive's own ordering; the
        // test expects date order.
        Assert.assertEquals(2, dives.size());
        final Iterator<Dive> it = dives.iterator();
        final Dive first = it.next(), second = it.next();
        Assert.assertEquals(Utility.timestampToDate("2012-05-03 10:00:00"), first.getDateTime());
        Assert.assertEquals(Utility.timestampToDate("2012-05-04 11:30:00"), second.getDateTime());
        final Dive.Profile.Point[] firstPoints = first.getDiveProfile().viewProfilePoints().toArray(new Dive.Profile.Point[0]);
        Assert.assertEquals(2, firstPoints.length);
        // The point "60 12.5 190 18 9" is expected as a row starting with its dive's hash code,
        // followed by those five values; rows are compared via toString.
        Assert.assertEquals(new SqlDatabaseRow(first.hashCode(), 60f, 12.5f, 190f, 18f, 9).toString(),
                firstPoints[1].toSqlDatabaseRow().toString());
        // The second dive keeps all three points, including those with "-" fields.
        Assert.assertEquals(3, second.getDiveProfile().viewProfilePoints().size());
    }

    @Test
    public void testEmptyVendorIsRefused()
    {
        new ExpectedExceptionTester()
        {
            @Override
            public void test() throws Exception
            {
                // The port is null and the vendor empty; a MalformedDataException is expected.
                DeviceConnector.checkedLoadUserDivesFromDevice(null, "", "Serial", new TreeSet<Dive>());
            }
        }.assertException(MalformedDataException.class);
    }
}
