/*
 * Tests the importers for Suunto DM4/DM5 SQLite files, Suunto DM3 Access files and the
 * application's own logbooks. Each case builds a small file in a temporary folder, calls loadData,
 * waits for the modal DiveImporterDialog, disposes it and inspects the Folder and Dive tree held
 * by its JTree. The failure cases wait for a message dialog instead and then check that the data
 * directory is unchanged. One case drives the whole import through the GUI across a time zone
 * change and reloads the stored dives. Another checks that a canceled ProgressBarDialog returns
 * null.
 */
package brinelix.test.java.core;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.FilenameFilter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import javax.measure.unit.SI;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingWorker;

import brinelix.main.java.core.DataFileImporter;
import brinelix.main.java.core.Device;
import brinelix.main.java.core.Dive;
import brinelix.main.java.core.SuuntoDM3LogImporter;
import brinelix.main.java.core.SuuntoDM4LogImporter;
import brinelix.main.java.core.User;
import brinelix.main.java.core.UserDataImporter;
import brinelix.main.java.gui.DiveImporterDialog;
import brinelix.main.java.gui.DiveImporterDialog.Folder;
import brinelix.main.java.gui.Main;
import brinelix.main.java.gui.ProgressBarDialog;
import brinelix.main.java.gui.UserSettings;

import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.Table;
import com.healthmarketscience.jackcess.TableBuilder;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs each importer's loadData on a small file built in a temporary folder and reads the tree
 * that the modal dive selection dialog shows.
 */
public final class DataFileImporterTest extends ApplicationBaseTest {

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so files built by
     * different tests never collide.
     */
    @Rule public final TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Sixteen DM4 Dive columns. The DM5 test appends SampleBlob and c18 to c61 to this list to
     * reach 61 columns.
     */
    private static final String DM4_DIVE_COLUMNS = "DiveId, StartTime, Source, SourceSerialNumber, Duration, MaxDepth, BottomTemperature, StartPressure, "
            + "EndPressure, CylinderVolume, CylinderWorkPressure, Note, SampleInterval, ProfileBlob, TemperatureBlob, PressureBlob";
    /**
     * Only files ending in ".db" are compared in the data directory listings, so unrelated files
     * there do not affect the check.
     */
    private static final FilenameFilter LOGBOOKS = (directory, name) -> name.endsWith(".db");
    /** 2012-05-03 10:00:00 in .NET ticks. */
    private static final long TICKS = 634716360000000000L;

    /**
     * Dives 2 and 3 start 864000000000 ticks apart, which is 86400 s at ten million ticks per
     * second. All three share Source D4 and serial 1234, so they land in one device folder.
     */
    @Test public void testDM4() throws Exception {
        // Dive 1's ProfileBlob holds four floats (0, 20.5, 5, 0), which give the four points.
        // SampleInterval 20 puts the second point at 20 s, where the Mark row (MarkTime 20, Type
        // 37) sits. DiveMixture gives that dive Oxygen 32.
        final Folder root = importTree(new SuuntoDM4LogImporter(null), dm4("dm4", DM4_DIVE_COLUMNS,
                "INSERT INTO Dive VALUES (1, " + TICKS + ", 'D4', 1234, 60, 20.5, 18, 200000, 50000, 12, 232000, 'n', 20, "
                        + blob(0f, 20.5f, 5f, 0f) + ", X'14121210', NULL)",
                "INSERT INTO Dive VALUES (2, " + (TICKS + 864000000000L) + ", 'D4', 1234, 600, 8, 22, NULL, NULL, NULL, NULL, NULL, 10, NULL, NULL, NULL)",
                // A dive logged by hand: no samples and no sample interval.
                "INSERT INTO Dive VALUES (3, " + (TICKS + 2 * 864000000000L) + ", 'D4', 1234, 900, 9, 21, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL)",
                "INSERT INTO DiveMixture VALUES (1, 1, 200000, 50000, 32, NULL)",
                "INSERT INTO Mark VALUES (1, 1, 20, 37, NULL)"));
        Assert.assertEquals(1, root.getChildCount());
        final Folder device = (Folder) root.getChildAt(0);
        Assert.assertEquals("Suunto D4 (1234)", device.toString());
        Assert.assertEquals(3, device.getChildCount());
        // Child 0 is dive 1, whose gas and profile the rows above define.
        final Dive dive = (Dive) device.getChildAt(0);
        Assert.assertEquals("2012-05-03 10:00", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(dive.getDateTime()));
        Assert.assertEquals(32, dive.getGas().getOxygen());
        final Dive.Profile.Point[] points = dive.getDiveProfile().viewProfilePoints().toArray(new Dive.Profile.Point[0]);
        Assert.assertEquals(4, points.length);
        Assert.assertEquals(20.5f, points[1].getY(SI.METER), 0.001f);
        // The event comes from the Mark row, not from the blob, because the blob carries only
        // depths.
        Assert.assertEquals(Dive.Profile.Event.SAMPLE_EVENT_TANK_PRESSURE, points[1].getEvent());
    }

    @Test public void testDM4EmptyDeviceFolders() throws Exception {
        // Two dives with a negative duration leave their device folders empty.
        final Folder root = importTree(new SuuntoDM4LogImporter(null), dm4("empty", DM4_DIVE_COLUMNS,
                "INSERT INTO Dive (DiveId, StartTime, Source, SourceSerialNumber, Duration, MaxDepth, BottomTemperature, SampleInterval) VALUES "
                        + "(1, " + TICKS + ", 'A', 1, -1, 5, 20, 10), (2, " + (TICKS + 1) + ", 'B', 2, -1, 5, 20, 10), (3, " + (TICKS + 2)
                        + ", 'C', 3, 60, 5, 20, 10)"));
        // The root lists only C's folder, so device folders left without dives are not placed in
        // the tree.
        Assert.assertEquals(1, root.getChildCount());
        Assert.assertEquals("Suunto C (3)", root.getChildAt(0).toString());
    }

    @Test public void testDM5SampleBlob() throws Exception {
        // DM5 has exactly 61 Dive columns; the samples are in blocks of 16 bytes after the version.
        final StringBuilder columns = new StringBuilder(DM4_DIVE_COLUMNS).append(", SampleBlob");
        // The list already has 16 columns plus SampleBlob, which makes 17. The names c18 to c61
        // add 44 more, for 61 in all.
        for (int i = 18; i <= 61; i++) {
            columns.append(", c").append(i);
        }
        // The buffer is little-endian like blob(float...). Byte 0 holds the version 1. The depth
        // floats sit 16 bytes apart at offsets 3, 19 and 35, and the middle one is NaN.
        final ByteBuffer samples = ByteBuffer.allocate(48).order(ByteOrder.LITTLE_ENDIAN);
        samples.put(0, (byte) 1).putFloat(3, 3f).putFloat(19, Float.NaN).putFloat(35, 12.5f).put(11, (byte) 20);
        // SampleInterval 10 gives the three blocks the times 0, 10 and 20 s, so the Mark at 20 s
        // falls on the third block.
        final Folder root = importTree(new SuuntoDM4LogImporter(null), dm4("dm5", columns.toString(),
                "INSERT INTO Dive (DiveId, StartTime, Source, Duration, MaxDepth, BottomTemperature, SampleInterval, SampleBlob) VALUES (1, "
                        + TICKS + ", 'D5', 60, 12.5, 20, 10, " + blob(samples.array()) + ")",
                "INSERT INTO Mark VALUES (1, 1, 20, 37, NULL)"));
        final Dive dive = (Dive) root.getChildAt(0).getChildAt(0);
        // Each point is rendered as "x s y m event", so the whole profile is compared in one
        // assertEquals.
        final List<String> samplesRead = new ArrayList<String>();
        for (final Dive.Profile.Point point : dive.getDiveProfile().viewProfilePoints()) {
            samplesRead.add(point.getX(SI.SECOND) + " s " + point.getY(SI.METER) + " m " + point.getEvent());
        }
        // The error sample (block 1) is dropped; the next keeps its own time and the mark on it.
        Assert.assertEquals(Arrays.asList("0.0 s 3.0 m " + Dive.Profile.Event.SAMPLE_EVENT_NONE,
                "20.0 s 12.5 m " + Dive.Profile.Event.SAMPLE_EVENT_TANK_PRESSURE), samplesRead);
    }

    @Test public void testDM3() throws Exception {
        // newFile only reserves the name inside the temporary folder. The empty file is deleted so
        // that DatabaseBuilder.create writes the database at a free path.
        final File file = tmp.newFile("dm3.mdb");
        file.delete();
        final Database db = DatabaseBuilder.create(Database.FileFormat.V2000, file);
        // Parsed in the default time zone.
        final java.util.Date start = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2012-05-03 10:00");
        // Item 1 is user "anna" (parent -1, type 0). Item 2 is the folder "Reef" under it (type
        // 3). Items 10 and 11 are type 33 logs, and only log 10 has "Wall" in t_custom4. The two
        // type 5 rows under item 2 carry 10 and 11 in i_custom24, matching the two dives the Reef
        // folder is expected to hold.
        table(db, "Items", "ItemID LONG Parent LONG Type LONG Name TEXT t_custom4 TEXT t_custom5 TEXT i_custom24 LONG StartTime SHORT_DATE_TIME "
                + "Distance DOUBLE d_custom9 DOUBLE d_custom10 DOUBLE i_custom14 LONG t_custom1 TEXT t_custom3 TEXT t_custom8 TEXT "
                + "EndTime SHORT_DATE_TIME d_custom11 DOUBLE d_custom12 DOUBLE d_custom13 DOUBLE d_custom14 DOUBLE memo MEMO i_custom8 LONG",
                new Object[] { 1, -1, 0, "anna", "Anna", "Berg" }, new Object[] { 2, 1, 3, "Reef" },
                new Object[] { 10, 0, 33, null, "Wall", "99", null, start, 120.0, 25.0, 12.0, 16, "Vyper" },
                new Object[] { 11, 0, 33, null, null, "99", null, new java.util.Date(start.getTime() + 86400000L), 900.0, 10.0, 5.0, 20, "Vyper" },
                new Object[] { 20, 2, 5, null, null, null, 10 }, new Object[] { 21, 2, 5, null, null, null, 11 });
        // Only the columns of this table are defined; it has no rows.
        table(db, "GasChanges", "LogID LONG Oxygenmix LONG Heliummix LONG StartPressure LONG EndPressure LONG WorkPressure LONG CylinderUnits LONG cylindersize DOUBLE");
        // Log 10 has samples at 0, 60 and 120 s. Their Altitude values 0, 25 and 0 are what the
        // test later reads back as depths in meters.
        table(db, "TrackPoints", "LogID LONG SampleTime DOUBLE Altitude DOUBLE d_custom3 DOUBLE Temperature LONG",
                new Object[] { 10, 0.0, 0.0, 200000.0, 20 }, new Object[] { 10, 60.0, 25.0, 190000.0, 16 }, new Object[] { 10, 120.0, 0.0, 180000.0, 18 });
        // The bookmark at 60 s on log 10 falls on the second sample, which is why points[1]
        // carries SAMPLE_EVENT_BOOKMARK.
        table(db, "Bookmarks", "LogID LONG SampleTime DOUBLE Type LONG Name TEXT", new Object[] { 10, 60.0, 124, "turn" });
        // Closing writes everything out before the importer opens the file.
        db.close();

        // The root's first child is the user folder, and the user's first child is the Reef
        // folder.
        final Folder user = (Folder) importTree(new SuuntoDM3LogImporter(null), file).getChildAt(0);
        Assert.assertEquals("anna", user.toString());
        final Folder reef = (Folder) user.getChildAt(0);
        Assert.assertEquals("Reef", reef.toString());
        Assert.assertEquals(2, reef.getChildCount());
        final Dive dive = (Dive) reef.getChildAt(0);
        Assert.assertEquals("Wall", dive.getDiveSite().getSiteName());
        final Dive.Profile.Point[] points = dive.getDiveProfile().viewProfilePoints().toArray(new Dive.Profile.Point[0]);
        Assert.assertEquals(3, points.length);
        Assert.assertEquals(25f, points[1].getY(SI.METER), 0.001f);
        Assert.assertEquals(Dive.Profile.Event.SAMPLE_EVENT_BOOKMARK, points[1].getEvent());
    }

    /**
     * Builds a real logbook with one dive through User, then moves its file out of the data
     * directory so that the import reads it from elsewhere.
     */
    @Test public void testOwnLogbook() throws Exception {
        final User other = new User("Eva", "Kral", "evakral");
        other.initializeDataStorage();
        other.saveObject(other);
        final Device device = new Device("Suunto", "D4", "77");
        other.saveObject(device);
        other.saveUserDive(new Dive(device, "2012-05-03 10:00:00", 1800, 20, (Float) null, null, null, null, null));
        // The store is closed before its file is renamed below.
        other.closeDataStorage();
        final File dataDirectory = new File(UserSettings.get(UserSettings.Key.USER_DATA_DIRECTORY));
        final File file = new File(tmp.getRoot(), "evakral.db");
        Assert.assertTrue(new File(dataDirectory, "evakral.db").renameTo(file));
        // This snapshot and the assertion at the end show that the import neither adds nor removes
        // a file in the data directory.
        final Set<String> before = new HashSet<String>(Arrays.asList(dataDirectory.list()));

        final Folder root = importTree(new UserDataImporter(null), file);
        // The root is named after the full name of the logbook's owner.
        Assert.assertEquals("Eva Kral", root.toString());
        Assert.assertEquals(1, root.getChildCount());
        Assert.assertEquals("Suunto", ((Dive) root.getChildAt(0)).getParentDevice().getVendorName());
        Assert.assertEquals(before, new HashSet<String>(Arrays.asList(dataDirectory.list())));
    }

    /** A text file and an SQLite file with no User table give the database error and leave no copy behind. */
    @Test public void testBrokenOwnLogbookLeavesNoCopy() throws Exception {
        // One file is plain text under a .db name. The other is an SQLite database holding only a
        // Dives table.
        final File text = tmp.newFile("broken.db");
        Files.write(text.toPath(), "no logbook".getBytes("US-ASCII"));
        final File noUser = new File(tmp.getRoot(), "nouser.db");
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + noUser); Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE Dives (id INTEGER)");
        }
        final File dataDirectory = new File(UserSettings.get(UserSettings.Key.USER_DATA_DIRECTORY));
        final Set<String> before = new HashSet<String>(Arrays.asList(dataDirectory.list(LOGBOOKS)));
        for (final File file : new File[] { text, noUser }) {
            // Passing true for untilMessage makes a null result mean that a message appeared
            // before any selection dialog. The listing is checked again after each file.
            Assert.assertNull(openImporter(new UserDataImporter(null), new User("Test", "Diver", "tester"), file, true));
            Assert.assertEquals(before, new HashSet<String>(Arrays.asList(dataDirectory.list(LOGBOOKS))));
        }
    }

    /** Dive ids depend on the time zone: a logbook written in UTC keeps its profiles once imported in New York and reloaded. */
    @Test(timeout = 60000) public void testOwnLogbookFromOtherTimeZone() throws Exception {
        // The previous default zone is restored in finally, so the import below and any later
        // tests run in it again.
        final TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            final User other = new User("Eva", "Kral", "zonesource");
            other.initializeDataStorage();
            other.saveObject(other);
            final Device device = new Device("Suunto", "D4", "77");
            other.saveObject(device);
            final Dive dive = new Dive(device, "2012-05-03 10:00:00", 120, 20, (Float) null, null, null, null, null);
            // Three samples at 0, 60 and 120 s, so the reloaded dive must show three profile
            // points.
            dive.setDiveProfile(new Float[] { 0f, 60f, 120f }, new Float[] { 0f, 20f, 0f }, new Float[] { 200f, 190f, 180f },
                    new Float[] { 20f, 18f, 19f }, new Integer[] { 0, 0, 0 });
            other.saveUserDive(dive);
            other.closeDataStorage();
        } finally {
            TimeZone.setDefault(zone);
        }
        final File dataDirectory = new File(UserSettings.get(UserSettings.Key.USER_DATA_DIRECTORY));
        final File file = new File(tmp.getRoot(), "zonesource.db");
        Assert.assertTrue(new File(dataDirectory, "zonesource.db").renameTo(file));

        User user = new User("Petr", "Maly", "zonetarget");
        user.initializeDataStorage();
        user.saveObject(user);
        // The settings node is switched to the target user and AUTO_UPDATE is turned off for that
        // node. The finally block clears the node.
        UserSettings.setSettingsNode("zonetarget");
        UserSettings.putBoolean(UserSettings.Key.AUTO_UPDATE, false);
        try {
            Main.openApplication(user, false);
            // User > Import: select the whole tree and press Import.
            final DiveImporterDialog dialog = openImporter(new UserDataImporter(null), user, file, false);
            // The tree and the button are used on the event dispatch thread. invokeAndWait returns
            // once the click has been handled.
            EventQueue.invokeAndWait(() -> {
                find(JTree.class, dialog).setSelectionRow(0);
                button(dialog, "DiveImporterDialog.0").doClick();
            });
            // The dive is added before it is stored, and the progress dialog closes after.
            while (user.viewDives().isEmpty() || Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && w instanceof ProgressBarDialog)) {
                Thread.sleep(50);
            }
            // A new User object is opened on the same store, so the asserted dives come from
            // storage and not from memory.
            user.closeDataStorage();
            user = new User("Petr", "Maly", "zonetarget");
            user.initializeDataStorage();
            user.loadUserData();
            Assert.assertEquals(1, user.viewDives().size());
            Assert.assertEquals(3, user.viewDives().iterator().next().getDiveProfile().viewProfilePoints().size());
        } finally {
            // Clears the settings node, disposes all windows and drops the target logbook even if
            // an assertion failed. The source file goes with the temporary folder.
            UserSettings.clear("zonetarget");
            disposeWindows();
            user.dropDataStorage();
        }
    }

    @Test public void testCancelEndsQuietly() throws Exception {
        // A one-element array lets the worker's lambda reach the button, which is found only after
        // the dialog is built. doInBackground runs only after execute starts, and by then the slot
        // is filled.
        final JButton[] cancel = new JButton[1];
        final ProgressBarDialog<String, Void> dialog = new ProgressBarDialog<String, Void>(null, new SwingWorker<String, Void>() {
            @Override protected String doInBackground() throws Exception {
                // The click is queued on the event dispatch thread while the worker is still
                // sleeping for 3 s, so the cancel arrives before "done".
                EventQueue.invokeLater(() -> cancel[0].doClick());
                Thread.sleep(3000);
                return "done";
            }
        }, "test", true, true) {
            private static final long serialVersionUID = 1L;
            // Overridden with an empty body. The assertions check only what execute and
            // wasCanceled report after the click.
            @Override protected void cancel() {
            }
        };
        cancel[0] = find(JButton.class, dialog);
        // The result is null instead of the worker's "done".
        Assert.assertNull(dialog.execute());
        Assert.assertTrue(dialog.wasCanceled());
        EventQueue.invokeAndWait(dialog::dispose);
    }

    /** Runs loadData as the Import menu does, closes the selection dialog, and returns the tree it showed. */
    private static Folder importTree(final DataFileImporter importer, final File file) throws Exception {
        // The tree is built for a new User object named "tester".
        final DiveImporterDialog dialog = openImporter(importer, new User("Test", "Diver", "tester"), file, false);
        EventQueue.invokeAndWait(() -> dialog.dispose());
        // The dialog has already been disposed, but its JTree and model are still read here.
        return (Folder) find(JTree.class, dialog).getModel().getRoot();
    }

    /** Runs loadData as the Import menu does and closes each message; returns the selection dialog, or null after a message if untilMessage. */
    private static DiveImporterDialog openImporter(final DataFileImporter importer, final User user, final File file, final boolean untilMessage)
            throws Exception {
        // loadData returns before the dialog appears, so the loop below polls for it.
        importer.loadData(user, file);
        // Polls 400 times at 50 ms intervals, which is 20 s, before failing with AssertionError.
        for (int i = 0; i < 400; i++) {
            Thread.sleep(50);
            for (final Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof DiveImporterDialog) {
                    return (DiveImporterDialog) window;
                }
                // A window holding a JOptionPane is treated as a message and disposed so it does
                // not block. Without untilMessage, polling then continues for the selection
                // dialog.
                if (window.isShowing() && find(JOptionPane.class, window) != null) {
                    EventQueue.invokeAndWait(() -> window.dispose());
                    if (untilMessage) {
                        return null;
                    }
                }
            }
        }
        throw new AssertionError("no dive selection dialog");
    }

    private static <T> T find(final Class<T> type, final Container container) {
        // The predicate accepts every component, so only the type decides.
        return find(type, container, component -> true);
    }

    /** Builds a Suunto DM4/5 file (SQLite) with the given Dive columns and rows. */
    private File dm4(final String name, final String diveColumns, final String... inserts) throws Exception {
        // The file gets a .bak name. The test passes it straight to SuuntoDM4LogImporter.loadData.
        final File file = new File(tmp.getRoot(), name + ".bak");
        // try-with-resources closes the statement and the connection, so the file is complete
        // before it is returned.
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + file); Statement statement = connection.createStatement()) {
            // The columns carry no types, which SQLite accepts, so each insert stores its values
            // as written.
            statement.execute("CREATE TABLE Dive (" + diveColumns + ")");
            statement.execute("CREATE TABLE DiveMixture (DiveMixtureId, DiveId, StartPressure, EndPressure, Oxygen, Helium)");
            statement.execute("CREATE TABLE Mark (MarkId, DiveId, MarkTime, Type, Heading)");
            for (final String insert : inserts) {
                statement.execute(insert);
            }
        }
        return file;
    }

    /**
     * Builds 4 bytes per float in little-endian order. For example, blob(0f, 20.5f, 5f, 0f) gives
     * 16 bytes, which become 32 hex digits.
     */
    private static String blob(final float... values) {
        final ByteBuffer buffer = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for (final float value : values) {
            buffer.putFloat(value);
        }
        return blob(buffer.array());
    }

    private static String blob(final byte[] bytes) {
        final StringBuilder hex = new StringBuilder("X'");
        for (final byte b : bytes) {
            // Formatter adds 256 to a negative byte, so (byte) -1 becomes "FF". Every byte
            // therefore gives exactly two digits.
            hex.append(String.format("%02X", b));
        }
        return hex.append("'").toString();
    }

    /** Builds an Access table from "name TYPE" pairs and rows given in column order. */
    private static void table(final Database db, final String name, final String columns, final Object[]... rows) throws Exception {
        final TableBuilder builder = new TableBuilder(name);
        // The parts alternate between a name and a DataType constant name such as LONG or TEXT. An
        // odd number of parts would make parts[i + 1] overrun.
        final String[] parts = columns.split(" ");
        for (int i = 0; i < parts.length; i += 2) {
            builder.addColumn(new ColumnBuilder(parts[i], DataType.valueOf(parts[i + 1])));
        }
        final Table table = builder.toTable(db);
        for (final Object[] row : rows) {
            // copyOf pads short rows with nulls. For example, the DM3 user row of 6 values fills
            // out to the 22 Items columns.
            table.addRow(Arrays.copyOf(row, parts.length / 2));
        }
    }
}
