/*
 * Reads dive logs from a Suunto Dive Manager 4 or 5 SQLite database file and groups them into a
 * tree with one folder per device, which a dive selection dialog then shows. loadData runs on its
 * own thread and opens a progress dialog. Its SwingWorker connects to the file, runs three queries
 * (dives, gas mixtures, profile marks) and turns each dive row into a Dive with gas, cylinder,
 * used pressure and a sample profile. The Dive table's column count picks the DM4 or DM5
 * projection. Samples come from the per-channel DM4 blobs or, when those are all empty, from a
 * versioned DM5 sample blob. A volatile cancel flag, set from the dialog, is checked before each
 * query and each dive row.
 */
package brinelix.main.java.core;

import java.awt.Component;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.measure.quantity.Pressure;
import javax.measure.unit.NonSI;
import javax.measure.unit.SI;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.tree.DefaultMutableTreeNode;

import brinelix.main.java.core.exceptions.ApplicationException;
import brinelix.main.java.core.exceptions.ApplicationExceptionHandler;
import brinelix.main.java.core.exceptions.DatabaseException;
import brinelix.main.java.core.exceptions.FatalApplicationException;
import brinelix.main.java.core.exceptions.MalformedDataException;
import brinelix.main.java.gui.ApplicationMessageHandler;
import brinelix.main.java.gui.DiveImporterDialog;
import brinelix.main.java.gui.FileExtensionFilter;
import brinelix.main.java.gui.ProgressBarDialog;

import org.jscience.physics.amount.Amount;

/**
 * Class that takes care of importing data from the Suunto Dive Manager 4/5
 * databases.
 */
public final class SuuntoDM4LogImporter implements DataFileImporter {

    /**
     * The same extension feeds both the file chooser filter and the SQLiteDatabase created in the
     * constructor.
     */
    private final static String IMPORT_FILE_EXTENSION = "bak";
    private final static FileExtensionFilter FILE_FILTER = new FileExtensionFilter(IMPORT_FILE_EXTENSION, "Suunto Dive Manager 4/5");
    private final static String DM4_USER = "";
    private final static String DM4_PASSWORD = "";
    /**
     * Zero-length read-only buffer that getBlobField returns for a null blob column, so the
     * parsers simply read no samples.
     */
    private final static ByteBuffer EMPTY_BLOB = ByteBuffer.allocate(0).asReadOnlyBuffer();

    private final static String DEVICE_VENDOR = "Suunto";
    /**
     * Fallback device for rows with no Source model, built in the static block; every such dive
     * shares this one object and so lands in one folder.
     */
    private final static Device GENERIC_SUUNTO_DEVICE;

    /**
     * Column lists for the Dive query; the getField indexes used below follow the numbering beside
     * each entry in the static block, so reordering entries shifts every field read.
     */
    private final static List<String> DM4_DIVE_PROJ;
    private final static List<String> DM5_DIVE_PROJ;
    // dummy query used to count the number of columns
    private final static String ENUM_DIVE_COLUMNS = "SELECT * FROM Dive WHERE 1 = 0;";
    /**
     * Sorted by DiveId then DiveMixtureId, so getGas, which stops at a dive's first row, uses that
     * dive's lowest-numbered mixture.
     */
    private final static String GAS_MIX_LOAD_QUERY = "SELECT DiveId, StartPressure, EndPressure, Oxygen, Helium FROM DiveMixture ORDER BY DiveId ASC, DiveMixtureId ASC;";
    /**
     * Sorted by DiveId then MarkTime; getEvents keys marks by time, so when two marks of a dive
     * share a time the later row replaces the earlier.
     */
    private final static String PROFILE_MARK_LOAD_QUERY = "SELECT DiveId, MarkTime, Type, Heading FROM Mark ORDER BY DiveId ASC, MarkTime ASC;";

    // Parent GUI component so that we can modalize dialogs as needed
    private final Component parent;
    /**
     * One connection object serves every run; doInBackground connects it to the chosen file and
     * disconnects it in a finally block.
     */
    private final SQLiteDatabase dm4Connection;

    /**
     * Written by the progress dialog's cancel() and read by the background worker on another
     * thread, hence volatile.
     */
    private volatile boolean isCanceled = false;

    static {
        try {
            // Device's constructor declares MalformedDataException; wrapping it in
            // ExceptionInInitializerError makes a failure stop class loading instead of leaving
            // the constant unset.
            GENERIC_SUUNTO_DEVICE = new Device(DEVICE_VENDOR, "Unknown", "Unknown");
        } catch (final MalformedDataException e) {
            throw new ExceptionInInitializerError(e);
        }

        // Arrays.asList gives a fixed-size list, which is why the DM5 list is built from a copy.
        // In field 2, SQLite's datetime with the 'unixepoch' modifier reads the scaled and shifted
        // StartTime as seconds, so the date arrives as text.
        DM4_DIVE_PROJ = Arrays.asList(
                "DiveId", // 1
                "datetime(StartTime/10000000.0 - 62135596800.0, 'unixepoch')", // 2
                "Source", // 3
                "SourceSerialNumber",// 4
                "Duration",// 5
                "MaxDepth",// 6
                "BottomTemperature",// 7
                "StartPressure",// 8
                "EndPressure",// 9
                "CylinderVolume",// 10
                "CylinderWorkPressure",// 11
                "Note",// 12
                "SampleInterval",// 13
                "ProfileBlob",// 14
                "TemperatureBlob", // 15
                "PressureBlob"); // 16

        // DM5 tables also have a sample blob
        final List<String> v5Proj = new ArrayList<String>(DM4_DIVE_PROJ);
        v5Proj.add("SampleBlob"); // 17
        // Wrapped as unmodifiable so the shared static list cannot be changed through a returned
        // reference.
        DM5_DIVE_PROJ = Collections.unmodifiableList(v5Proj);
    }

    // ########################## PUBLIC CONSTRUCTORS #########################/
    /** Instantiates a new importer. */
    public SuuntoDM4LogImporter(final Component parent) throws FatalApplicationException {
        this.parent = parent;
        // Only creates the connection object; nothing is opened until a load runs.
        this.dm4Connection = new SQLiteDatabase(IMPORT_FILE_EXTENSION);
    }

    // ######################## PUBLIC METHODS ############################### //
    @Override
    public FileExtensionFilter getSchemaFileExtensionFilter() {
        return FILE_FILTER;
    }

    @Override
    public void loadData(final User user, final File dm4Database) {
        // Cleared on each call so a cancel from an earlier run does not abort this one.
        this.isCanceled = false;

        // A fresh single-thread executor runs the whole import so loadData returns at once;
        // shutdown() below lets its thread end after this one task.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {

            @Override
            public void run() {
                final ProgressBarDialog<DiveImporterDialog.Folder, Void> progressBar = new ProgressBarDialog<DiveImporterDialog.Folder, Void>(
                        SuuntoDM4LogImporter.this.parent,
                        new SwingWorker<DiveImporterDialog.Folder, Void>() {

                            @Override
                            protected DiveImporterDialog.Folder doInBackground() throws Exception {
                                try {
                                    // The database is reached through the file's parent directory
                                    // and then opened by its base name.
                                    SuuntoDM4LogImporter.this.dm4Connection.connect(dm4Database.getParent(), DM4_USER, DM4_PASSWORD);
                                    SuuntoDM4LogImporter.this.dm4Connection.open(Utility.getBaseName(dm4Database));
                                    // Returns null instead of a tree when the cancel flag stopped
                                    // the load.
                                    return getDives();
                                } finally {
                                    // Runs on success, cancel and error alike, so the connection
                                    // never stays open after the worker ends.
                                    SuuntoDM4LogImporter.this.dm4Connection.disconnect();
                                }
                            }
                        }, ApplicationMessageHandler.getStringText("SuuntoDM4LogImporter.0"), true, true) {

                    private static final long serialVersionUID = -6292433150992665458L;

                    @Override
                    protected void cancel() {
                        // Only raises the flag; the worker notices it at its next query or dive
                        // row and unwinds through InterruptedException.
                        SuuntoDM4LogImporter.this.isCanceled = true;
                    }
                };

                try {
                    progressBar.setVisible(true);
                    // The result is the folder tree built by doInBackground, or null after a
                    // cancel.
                    final DiveImporterDialog.Folder root = progressBar.execute();
                    progressBar.setVisible(false);

                    // The selector opens only when the progress dialog reports no cancel.
                    if (!progressBar.wasCanceled()) {
                        final DiveImporterDialog diveSelector = new DiveImporterDialog(SuuntoDM4LogImporter.this.parent, user, root, false, true);
                        diveSelector.setVisible(true);
                    }
                } catch (final ApplicationException e) {
                    ApplicationExceptionHandler.handleException(SuuntoDM4LogImporter.this.parent, e, false);
                } catch (final Exception e) {
                    ApplicationExceptionHandler.handleException(SuuntoDM4LogImporter.this.parent, e, false);
                } finally {
                    // Disposed on every path, including after an exception.
                    progressBar.dispose();
                }
            }
        });
        executor.shutdown();
    }

    /**
     * @return the list of dives read from the database
     */
    private DiveImporterDialog.Folder getDives() throws DatabaseException {
        // All three tables are loaded up front and then matched per dive in memory; each query
        // first checks the cancel flag.
        try {
            final SqlDatabaseTable dives = getDataFromDatabase(buildDiveLoadQuery());
            final SqlDatabaseTable gasMixes = getDataFromDatabase(GAS_MIX_LOAD_QUERY);
            final SqlDatabaseTable profileMarks = getDataFromDatabase(PROFILE_MARK_LOAD_QUERY);

            // Root folder with id -1; getDeviceFolder adds the device folders under it.
            final DiveImporterDialog.Folder root = new DiveImporterDialog.Folder(-1, "/");
            loadDivesIntoDirectoryStructure(dives, gasMixes, profileMarks, root);
            return root;
        } catch (final InterruptedException e) {
            // simply return null when canceled
            return null;
        }
    }

    /**
     * @return the query needed to load dives from the database
     */
    private String buildDiveLoadQuery() throws DatabaseException, InterruptedException {
        // Rows come back ordered by StartTime, so each folder receives its dives oldest first.
        return new StringBuilder("SELECT ").append(Utility.join(getDiveTableProjection(), ", ")).append(" FROM Dive ORDER BY StartTime ASC;").toString();
    }

    /**
     * @return the projection to use to select columns in the Dive table based
     *         on the DM version
     */
    private List<String> getDiveTableProjection() throws DatabaseException, InterruptedException {
        // The query matches no rows and serves only to learn how many columns Dive has.
        final SqlDatabaseTable diveTableColumns = getDataFromDatabase(ENUM_DIVE_COLUMNS);
        // Exactly 61 columns selects the projection that adds SampleBlob as field 17; any other
        // count falls back to the 16-field DM4 list.
        switch (diveTableColumns.getNumColumns()) {
        // DM5
        case 61:
            return DM5_DIVE_PROJ;
            // DM4
        default:
            return DM4_DIVE_PROJ;
        }
    }

    private SqlDatabaseTable getDataFromDatabase(final String query) throws InterruptedException, DatabaseException {
        // A cancel takes effect between queries; a query already running is left to finish.
        if (this.isCanceled) {
            throw new InterruptedException();
        }

        return this.dm4Connection.select(query);
    }

    private void loadDivesIntoDirectoryStructure(final SqlDatabaseTable dives, final SqlDatabaseTable gasMixes, final SqlDatabaseTable profileMarks,
            final DiveImporterDialog.Folder root) throws InterruptedException {
        // Rows are handled independently: a MalformedDataException for one row shows a warning
        // naming its DiveId, and the loop goes on with the next row.
        for (final SqlDatabaseRow item : dives) {
            if (this.isCanceled) {
                throw new InterruptedException();
            }

            // Field 1 is DiveId, the key used to find this dive's rows in the gas and mark tables.
            final Integer dm4DiveId = item.getField(1, Integer.class);

            try {
                final Device device = getDevice(item);
                final DiveImporterDialog.Folder folder = getDeviceFolder(device, root);

                final Gas gas = getGas(dm4DiveId, gasMixes);
                final Cylinder cylinder = getCylinder(item);
                final String dateTime = item.getField(2, String.class);
                // Duration and BottomTemperature are read as Integer and MaxDepth as any Number,
                // then all are widened to float.
                final float diveTime = item.getField(5, Integer.class).floatValue();
                final float maxDepth = item.getField(6, Number.class).floatValue();
                final Float usedPressure = getUsedPressure(item);
                final float bottomTemperature = item.getField(7, Integer.class).floatValue();
                final String notes = item.getField(12, String.class);
                // generate the dive with minimal information
                final Dive dive = new Dive(device, dateTime, diveTime, maxDepth, null, usedPressure, bottomTemperature, null, notes, null, gas, cylinder, null);

                // load profile data from either the DM4 native format or DM5
                // binary blob
                final List<Float> depths = new ArrayList<Float>();
                final List<Float> pressures = new ArrayList<Float>();
                final List<Float> temperatures = new ArrayList<Float>();
                final List<Integer> sampleNumbers = new ArrayList<Integer>();
                // The DM4 blobs are tried first for every row.
                parseDM4ProfileData(item, depths, pressures, temperatures);

                // The DM5 sample blob is read only when all three DM4 lists came out empty and the
                // query included field 17.
                if (depths.isEmpty() && pressures.isEmpty() && temperatures.isEmpty() && dives.getNumColumns() == DM5_DIVE_PROJ.size()) {
                    parseDM5ProfileData(item, depths, pressures, temperatures, sampleNumbers);
                }
                // DM4 blobs drop no samples, so sample i is the i-th one.
                while (sampleNumbers.size() < depths.size()) {
                    // Example: 5 DM4 depths and no sample numbers give 0, 1, 2, 3, 4; after a DM5
                    // parse the two lists are already the same length, so nothing is added.
                    sampleNumbers.add(sampleNumbers.size());
                }

                int profileLength = depths.size();
                // SampleInterval is field 13; a sample number times the interval gives the sample
                // time that keys the event series.
                final Integer sampleIntervalField = item.getField(13, Integer.class);
                // A dive logged by hand has neither samples nor a sample interval.
                final int sampleInterval = sampleIntervalField != null ? sampleIntervalField : 0;
                final SortedMap<Integer, Dive.Profile.Event> diveEvents = getEvents(dm4DiveId, profileMarks);
                // Example: interval 20 and sample numbers 0, 1, 3 give times 0.0, 20.0 and 60.0.
                final LinkedHashMap<Float, Integer> eventSeries = buildProfileEventSeries(sampleInterval, sampleNumbers, diveEvents);

                // check if there is a surface event that marks the end of dive,
                // but
                // no actual surface sample
                if (profileLength > 0) {
                    // End time is the last kept sample's number times the interval; interval 20
                    // and last sample number 9 give 180.
                    final Integer profileEndTime = (sampleInterval * sampleNumbers.get(profileLength - 1));
                    // tailMap keeps marks at or after the end time, and the earliest surface mark
                    // among them is taken.
                    final Map.Entry<Integer, Dive.Profile.Event> diveEndEvent = getFirstSurfaceEvent(diveEvents.tailMap(profileEndTime));

                    if (diveEndEvent != null) {
                        final Integer surfaceTime = diveEndEvent.getKey();
                        // Only a surface time that is not already a sample time adds a point: a
                        // mark at 200 appends time 200.0 with depth 0 and lengthens the profile by
                        // one, while a mark at 180 changes nothing.
                        if (!eventSeries.containsKey(surfaceTime.floatValue())) {
                            eventSeries.put(surfaceTime.floatValue(), Dive.Profile.Event.toInt(diveEndEvent.getValue()));
                            depths.add(0.f);
                            profileLength++;
                        }
                    }
                }

                // DM4 temperature and pressure blobs may hold fewer values than the depths, and an
                // added surface point has neither, so missing tail values become null up to the
                // profile length.
                padToSize(temperatures, null, profileLength);
                padToSize(pressures, null, profileLength);

                // Leaves the dive without a profile when there are no samples.
                setProfile(dive, eventSeries, depths, pressures, temperatures);
                // store the new dive
                folder.add(dive);

            } catch (final MalformedDataException e) {
                // The warning names the DiveId of the failed row before the exception itself is
                // handled.
                ApplicationMessageHandler.displayUIMessage(this.parent, 22, new Integer[] { dm4DiveId }, JOptionPane.WARNING_MESSAGE);
                ApplicationExceptionHandler.handleException(this.parent, e, true);
            }
        }

        // delete folders that were not populated due to bad entries in the DM4
        // database
        removeEmptyFolders(root);
    }

    /**
     * Depth is read as one little-endian float per sample, temperature as one signed byte and
     * pressure as one little-endian int; a null blob gives an empty list.
     */
    private void parseDM4ProfileData(final SqlDatabaseRow item, final List<Float> depths, final List<Float> pressures, final List<Float> temperatures) {
        depths.addAll(parseDepthProfile(item));
        temperatures.addAll(parseTemperatureProfile(item));
        pressures.addAll(parsePressureProfile(item));
    }

    private void parseDM5ProfileData(final SqlDatabaseRow item, final List<Float> depths, final List<Float> pressures, final List<Float> temperatures,
            final List<Integer> sampleNumbers) {
        // Field 17 exists only in the DM5 projection, which the caller checks before calling.
        final ByteBuffer sampleBlob = getBlobField(item, 17, ByteOrder.LITTLE_ENDIAN);
        final int dataLength = sampleBlob.remaining();

        // A null or empty blob yields no samples.
        if (dataLength <= 0) {
            return;
        }

        // The version byte at offset 0 falls within the first block's three skipped bytes, so it
        // is never read again as sample data.
        final int version = getBinVersion(sampleBlob);
        final int blockSize = getBlockSize(version);

        // Only whole blocks are read: a 40-byte blob with 16-byte blocks gives offsets 0 and 16,
        // and the trailing 8 bytes are ignored.
        for (int blockOffset = 0; blockOffset <= dataLength - blockSize; blockOffset += blockSize) {
            // skip the first 3 bytes of each block
            sampleBlob.position(blockOffset + 3);
            // After the skip, a block holds a 4-byte float depth, a 3-byte pressure, one unknown
            // byte and a temperature of 1 byte, or 4 bytes in version 4; setting the position from
            // the offset means unread bytes of a dropped block never shift the next one.
            final Float depthValue = readDepth(sampleBlob);

            // A sample with an error depth is dropped as a whole. This keeps depths, pressures and
            // temperatures the same length and in step, and each kept sample keeps its block number.
            if (depthValue != null) {
                // The sample number is the block index, so a dropped block leaves a gap: keeping
                // blocks 0, 1 and 3 gives times 0, one interval and three intervals.
                sampleNumbers.add(blockOffset / blockSize);
                depths.add(depthValue);
                pressures.add(readPressure(sampleBlob));
                // unknown, ignore 1 byte
                sampleBlob.get();
                temperatures.add(readTemperature(sampleBlob, version));
            }
        }
    }

    /**
     * The absolute get leaves the buffer position untouched; the byte is signed, so a stored value
     * of 128 or more comes out negative and takes the default block size.
     */
    private int getBinVersion(final ByteBuffer sampleBlob) {
        // the first byte should alway contain the version number
        return Byte.valueOf(sampleBlob.get(0)).intValue();
    }

    /**
     * Versions outside 2 to 4, including 1, use 16-byte blocks.
     */
    private int getBlockSize(final int version) {
        switch (version) {
        case 2:
            // V2
            return 19;
        case 3:
            // V3
            return 23;
        case 4:
            // V4
            return 26;
        default:
            // V1 and unknown versions
            return 16;
        }
    }

    private Float readDepth(final ByteBuffer sampleBlob) {
        // depth is stored as a float
        final float value = sampleBlob.getFloat();

        // NaN, positive infinity and Float.MAX_VALUE itself count as error readings and give null,
        // so the caller drops the whole block.
        if (Float.isNaN(value) || value >= Float.MAX_VALUE) {
            // we've hit an error value (Infinity or NaN)
            return null;
        }

        return Float.valueOf(value);
    }

    private Float readPressure(final ByteBuffer sampleBlob) {
        // pressure is stored as a 3 bytes little-endian value,
        // read into a 4 bytes int
        final byte[] bytes = new byte[4];
        // always read 3 bytes in the little-endian array
        sampleBlob.get(bytes, 0, 3);
        // The three bytes fill indexes 0 to 2 of a zeroed array, so the little-endian getInt sees
        // a zero high byte and yields an unsigned value from 0 to 16777215; bytes 01 02 00 give
        // 513. The value is returned as read, with no unit conversion.
        return (float) ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    private Float readTemperature(final ByteBuffer sampleBlob, final int version) {
        // Version 4 reads a 4-byte float and maps NaN to null; the other versions read a signed
        // byte, where only 127 is rejected and -128 to 126 pass through unchanged.
        if (version == 4) {
            // V4 missing temperature readings are NaN
            final float value = sampleBlob.getFloat();
            if (!Float.isNaN(value)) {
                return Float.valueOf(value);
            }
        } else {
            // valid temperature readings are below 127
            final byte value = sampleBlob.get();
            if (value < 127) {
                return Float.valueOf(value);
            }
        }
        return null;
    }

    private void setProfile(final Dive dive, final Map<Float, Integer> eventSeries, final List<Float> depths, final List<Float> pressures,
            final List<Float> temperatures) throws MalformedDataException {
        // Both must be non-empty. The arrays follow the LinkedHashMap's insertion order, so times
        // and event ids line up with depths by position.
        if (!eventSeries.isEmpty() && !depths.isEmpty()) {
            dive.setDiveProfile(eventSeries.keySet().toArray(new Float[0]), depths.toArray(new Float[0]), pressures.toArray(new Float[0]),
                    temperatures.toArray(new Float[0]), eventSeries.values().toArray(new Integer[0]));
        }
    }

    /**
     * Appends paddingValue until the list reaches size and leaves a longer list as it is; a 3-item
     * list padded to 5 gains two nulls. Returns the same list it was given.
     */
    private <T> List<T> padToSize(final List<T> values, final T paddingValue, final int size) {
        final int remaining = size - values.size();

        if (remaining > 0) {
            values.addAll(Collections.nCopies(remaining, paddingValue));
        }

        return values;
    }

    /**
     * @return the folder corresponding to the given device
     */
    private DiveImporterDialog.Folder getDeviceFolder(final Device device, final DiveImporterDialog.Folder root) {
        // search for an existing folder
        for (final Enumeration<DefaultMutableTreeNode> nodes = root.breadthFirstEnumeration(); nodes.hasMoreElements();) {
            final DefaultMutableTreeNode node = nodes.nextElement();
            if (node instanceof DiveImporterDialog.Folder) {
                final DiveImporterDialog.Folder folder = (DiveImporterDialog.Folder) node;
                // Folders are matched by device.hashCode(), so devices with equal hash codes share
                // a folder; the breadth-first walk also visits root.
                if (folder.getId() == device.hashCode()) {
                    return folder;
                }
            }
        }

        // if it's not found, create a new folder
        final DiveImporterDialog.Folder folder = new DiveImporterDialog.Folder(device.hashCode(), device.toString());
        root.add(folder);
        return folder;
    }

    private void removeEmptyFolders(final DiveImporterDialog.Folder root) {
        // remove folders that have no children, after the enumeration, so that none is skipped
        final List<DefaultMutableTreeNode> emptyFolders = new ArrayList<DefaultMutableTreeNode>();
        for (final Enumeration<DefaultMutableTreeNode> nodes = root.breadthFirstEnumeration(); nodes.hasMoreElements();) {
            final DefaultMutableTreeNode node = nodes.nextElement();
            // Root is a Folder too, so when no dive was added it is collected as well;
            // removeFromParent on a node with no parent does nothing.
            if (node instanceof DiveImporterDialog.Folder && node.isLeaf()) {
                emptyFolders.add(node);
            }
        }
        for (final DefaultMutableTreeNode node : emptyFolders) {
            node.removeFromParent();
        }
    }

    private Device getDevice(final SqlDatabaseRow item) throws MalformedDataException {
        // Source gives the model and SourceSerialNumber gives the serial.
        final String deviceModel = item.getField(3, String.class);
        final Integer deviceSerial = item.getField(4, Integer.class);

        // A null or empty model gives the shared generic device; overloading picks
        // isDefined(String) here because the argument's static type is String.
        if (!isDefined(deviceModel)) {
            return GENERIC_SUUNTO_DEVICE;
        }

        // A null serial is written as "0".
        return new Device(DEVICE_VENDOR, deviceModel, Integer.toString(checkUnknownValue(deviceSerial)));
    }

    private Gas getGas(final Integer dm4DiveId, final SqlDatabaseTable gasMixes) throws MalformedDataException {
        // find a match in the gas table
        for (final SqlDatabaseRow item : gasMixes) {
            // Every mixture row is scanned for each dive, until a row with a matching DiveId is
            // found.
            final Integer mixDiveId = item.getField(1, Integer.class);
            if (mixDiveId.equals(dm4DiveId)) {
                final Integer oxygen = item.getField(4, Integer.class);
                final Integer helium = item.getField(5, Integer.class);

                // A null oxygen value means the dive gets no gas, and later mixtures of that dive
                // are not examined; a null helium value counts as 0.
                if (!isDefined(oxygen)) {
                    return null;
                }

                return Gas.blendGas(oxygen, checkUnknownValue(helium));
            }
        }

        return null;
    }

    private SortedMap<Integer, Dive.Profile.Event> getEvents(final Integer dm4DiveId, final SqlDatabaseTable profileMarks) {
        // gather all event mark during the dive
        final SortedMap<Integer, Dive.Profile.Event> diveEvents = new TreeMap<Integer, Dive.Profile.Event>();
        for (final SqlDatabaseRow item : profileMarks) {
            final Integer markDiveId = item.getField(1, Integer.class);
            if (markDiveId.equals(dm4DiveId)) {
                final Integer time = item.getField(2, Integer.class);
                final Integer eventType = item.getField(3, Integer.class);
                final Number heading = item.getField(4, Number.class);

                // The heading affects only mark type 258; for all other types the event depends on
                // the type alone.
                diveEvents.put(time, dm4ToProfileEvent(eventType, heading != null ? heading.floatValue() : null));
            }
        }

        return diveEvents;
    }

    private Dive.Profile.Event dm4ToProfileEvent(final Integer dm4EventType, final Float heading) {
        // A mark without a type counts as no event.
        if (dm4EventType == null) {
            return Dive.Profile.Event.SAMPLE_EVENT_NONE;
        }

        // Several codes share an event, for example 4 and 17 both give an ascent; codes not listed
        // map to SAMPLE_EVENT_UNKNOWN.
        switch (dm4EventType) {
        case 1:
            return Dive.Profile.Event.SAMPLE_EVENT_SAFETYSTOP_MANDATORY;
        case 3:
            return Dive.Profile.Event.SAMPLE_EVENT_DECOSTOP;
        case 4:
            return Dive.Profile.Event.SAMPLE_EVENT_ASCENT;
        case 5:
            return Dive.Profile.Event.SAMPLE_EVENT_CEILING;
        case 6:
            return Dive.Profile.Event.SAMPLE_EVENT_CEILING_SAFETYSTOP;
        case 7:
            return Dive.Profile.Event.SAMPLE_EVENT_FLOOR;
        case 8:
            return Dive.Profile.Event.SAMPLE_EVENT_DIVETIME;
        case 9:
            return Dive.Profile.Event.SAMPLE_EVENT_MAXDEPTH;
        case 10:
        case 11:
            return Dive.Profile.Event.SAMPLE_EVENT_OLF;
        case 12:
            return Dive.Profile.Event.SAMPLE_EVENT_PO2;
        case 13:
            return Dive.Profile.Event.SAMPLE_EVENT_AIRTIME;
        case 17:
            return Dive.Profile.Event.SAMPLE_EVENT_ASCENT;
        case 18:
            return Dive.Profile.Event.SAMPLE_EVENT_CEILING;
        case 19:
            return Dive.Profile.Event.SAMPLE_EVENT_SURFACE;
        case 20:
            return Dive.Profile.Event.SAMPLE_EVENT_DECOSTOP;
        case 22:
            // same as 6
            return Dive.Profile.Event.SAMPLE_EVENT_CEILING_SAFETYSTOP;
        case 30:
            return Dive.Profile.Event.SAMPLE_EVENT_TISSUELEVEL;
        case 32:
            // same as 6
            return Dive.Profile.Event.SAMPLE_EVENT_CEILING_SAFETYSTOP;
        case 37:
            return Dive.Profile.Event.SAMPLE_EVENT_TANK_PRESSURE;
        case 257:
            return Dive.Profile.Event.SAMPLE_EVENT_SURFACE;
        case 258:
            // bookmark event unless a compass heading is present
            return heading != null ? Dive.Profile.Event.SAMPLE_EVENT_HEADING : Dive.Profile.Event.SAMPLE_EVENT_BOOKMARK;
        case 259:
        case 260:
            return Dive.Profile.Event.SAMPLE_EVENT_DEEPSTOP;
        case 266:
        case 267:
            return Dive.Profile.Event.SAMPLE_EVENT_SAFETYSTOP_MANDATORY;
        default:
            return Dive.Profile.Event.SAMPLE_EVENT_UNKNOWN;
        }
    }

    private Cylinder getCylinder(final SqlDatabaseRow item) throws MalformedDataException {
        final Number volume = item.getField(10, Number.class);
        final Integer workingPressure = item.getField(11, Integer.class);

        // Both values must be non-null and above zero, or the dive gets no cylinder; the working
        // pressure is treated as millibar and turned into a bar Amount, and the volume is taken in
        // Cylinder.DEFAULT_CYLINDER_VOLUME_UNIT.
        if (isStrictlyPositive(workingPressure) && isStrictlyPositive(volume)) {
            return new Cylinder(Amount.valueOf(volume.floatValue(), Cylinder.DEFAULT_CYLINDER_VOLUME_UNIT), milliBarToBar(workingPressure.floatValue()));
        }

        return null;
    }

    private Float getUsedPressure(final SqlDatabaseRow item) {
        final Integer startPressure = item.getField(8, Integer.class);
        final Integer endPressure = item.getField(9, Integer.class);

        if (isDefined(startPressure) && isDefined(endPressure)) {
            // The difference is read as millibar: 200000 − 50000 = 150000 mbar, which is 150 bar,
            // then converted to Units.INTERNAL.PRESSURE.
            final float usedPressure = getPressureValueInInternalUnits((float) (startPressure.intValue() - endPressure.intValue()));

            // only save meaningful values
            if (usedPressure > 0) {
                return Float.valueOf(usedPressure);
            } else {
                return null;
            }
        }

        return null;
    }

    private float getPressureValueInInternalUnits(final Float pressure) {
        // Goes through milliBarToBar, so the input is taken as millibar.
        return (float) milliBarToBar(pressure).to(Units.INTERNAL.PRESSURE).doubleValue(Units.INTERNAL.PRESSURE);
    }

    private Amount<Pressure> milliBarToBar(final Float pressure) {
        // Example: 2500 mbar becomes an Amount of 2.5 bar.
        return Amount.valueOf(pressure.floatValue(), SI.MILLI(NonSI.BAR)).to(NonSI.BAR);
    }

    private List<Float> parseDepthProfile(final SqlDatabaseRow item) {
        // asFloatBuffer keeps the little-endian order set on the byte buffer and drops any tail
        // shorter than 4 bytes.
        return asFloats(getBlobField(item, 14, ByteOrder.LITTLE_ENDIAN).asFloatBuffer());
    }

    private List<Float> parseTemperatureProfile(final SqlDatabaseRow item) {
        // One signed byte per sample, widened to a float.
        return asFloats(getBlobField(item, 15, ByteOrder.LITTLE_ENDIAN));
    }

    private List<Float> parsePressureProfile(final SqlDatabaseRow item) {
        // Little-endian 4-byte ints, kept as read and widened to floats.
        return asFloats(getBlobField(item, 16, ByteOrder.LITTLE_ENDIAN).asIntBuffer());
    }

    private LinkedHashMap<Float, Integer> buildProfileEventSeries(final int sampleInterval, final List<Integer> sampleNumbers, final SortedMap<Integer, Dive.Profile.Event> recordedEvents) {
        // one entry per sample time, with the event recorded at that time
        final LinkedHashMap<Float, Integer> series = new LinkedHashMap<Float, Integer>();

        // Walking the sample numbers in order keeps the series in profile order, and the
        // LinkedHashMap preserves that order for setProfile.
        for (final Integer i : sampleNumbers) {
            final Integer time = Integer.valueOf(i * sampleInterval);
            // Only an exact time match attaches a mark; a mark that falls between two sample times
            // is not placed on any sample here.
            Dive.Profile.Event event = recordedEvents.get(time);

            if (event == null) {
                event = Dive.Profile.Event.SAMPLE_EVENT_NONE;
            }
            final Integer eventId = Dive.Profile.Event.toInt(event);
            series.put(Float.valueOf(time.floatValue()), eventId);
        }

        return series;
    }

    private Map.Entry<Integer, Dive.Profile.Event> getFirstSurfaceEvent(final SortedMap<Integer, Dive.Profile.Event> events) {
        // The map is sorted by time, so the first match is the earliest surface mark.
        for (final Map.Entry<Integer, Dive.Profile.Event> item : events.entrySet()) {
            if (item.getValue() == Dive.Profile.Event.SAMPLE_EVENT_SURFACE) {
                return item;
            }
        }

        return null;
    }

    private List<Float> asFloats(final FloatBuffer fb) {
        final List<Float> data = new ArrayList<Float>(fb.remaining());
        while (fb.remaining() > 0) {
            data.add(Float.valueOf(fb.get()));
        }
        return data;
    }

    private List<Float> asFloats(final IntBuffer ib) {
        final List<Float> data = new ArrayList<Float>(ib.remaining());
        while (ib.remaining() > 0) {
            data.add(new Float(ib.get()));
        }
        return data;
    }

    private List<Float> asFloats(final ByteBuffer bb) {
        final List<Float> data = new ArrayList<Float>(bb.remaining());
        while (bb.remaining() > 0) {
            // Byte.intValue keeps the sign, so byte 0xFF becomes -1.0.
            data.add(new Float(Byte.valueOf(bb.get()).intValue()));
        }
        return data;
    }

    private ByteBuffer getBlobField(final SqlDatabaseRow item, final int fieldIndex, final ByteOrder order) {
        final Object data = item.getField(fieldIndex);
        // The field must hold a byte array; the read-only view wraps that array without copying
        // and has the requested byte order, while a null field gives EMPTY_BLOB with that order
        // set.
        return data != null ? ByteBuffer.wrap((byte[]) data).asReadOnlyBuffer().order(order) : EMPTY_BLOB.order(order);
    }

    private boolean isDefined(final String value) {
        // An empty string counts as undefined, unlike the Object overload below.
        return value != null && !value.isEmpty();
    }

    private Integer checkUnknownValue(final Integer value) {
        // Null becomes 0; any other value is returned as is.
        return isDefined(value) ? value : Integer.valueOf(0);
    }

    private boolean isStrictlyPositive(final Number value) {
        // False for null, zero and negatives; comparing as double lets any Number type go through
        // the same test.
        return isDefined(value) && value.doubleValue() > 0;
    }

    private boolean isDefined(final Object value) {
        // Only null counts as undefined; overloading routes Integer and Number arguments here.
        return value != null;
    }
}
