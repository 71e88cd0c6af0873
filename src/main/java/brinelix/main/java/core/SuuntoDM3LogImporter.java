/*
 * Imports dives from a Suunto Dive Manager 3 Access database file into a folder tree for the dive
 * selection dialog. loadData runs the import on a background SwingWorker behind a cancellable
 * progress dialog. If the user did not cancel, it then opens DiveImporterDialog with the resulting
 * tree. The worker runs four SELECT queries, builds one folder subtree per DM3 user under a shared
 * root, and attaches each dive and its profile to its folder. It then removes folders left with no
 * children at all. A volatile cancel flag is polled between queries and per row; once set, reading
 * stops through InterruptedException and the worker returns null.
 */
package brinelix.main.java.core;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.measure.quantity.Pressure;
import javax.measure.quantity.Volume;
import javax.measure.unit.NonSI;
import javax.measure.unit.Unit;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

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

public final class SuuntoDM3LogImporter implements DataFileImporter {
	
	private static final FileExtensionFilter FILE_FILTER =
			new FileExtensionFilter("mdb", "Suunto Dive Manager 3");
	
	/**
	 * Credentials passed to connect when the database is opened.
	 */
	private static final String DM3_USER ="";
	private static final String DM3_PASSWORD = "koira";
	
	private static final String DEVICE_VENDOR = "Suunto";
	
	/**
	 * Localized text that stands in for a missing name, locality or site.
	 */
	private static final String UNKNOWN_VALUE =
			ApplicationMessageHandler.getStringText("SuuntoDM3LogImporter.1");
	/**
	 * Built once in the static block because the Device constructor throws a checked exception; a
	 * failure there aborts class loading through ExceptionInInitializerError. Dives with neither
	 * model nor serial share this instance.
	 */
	private static final Device GENERIC_SUUNTO_DEVICE;
	static {
		try {
			GENERIC_SUUNTO_DEVICE = new Device(DEVICE_VENDOR, "Unknown", "Unknown");
		} catch (MalformedDataException e) {
			throw new ExceptionInInitializerError(e);
		}
	}
	
	/**
	 * Top-level user items are Type 0 with Parent -1. getUsers reads the columns by position: id,
	 * user name, first name, family name.
	 */
	private static final String USER_LOAD_QUERY =
			"SELECT ItemID, Name, t_custom4, t_custom5 FROM Items WHERE (([Type] = 0) AND (Parent = -1));";
	
	/**
	 * Folder items are Type 3. buildDirectoryTree reads column 1 as id, 2 as parent id and 3 as
	 * name.
	 */
	private static final String DIRECTORY_LOAD_QUERY =
			"SELECT ItemID, Parent, Name FROM Items WHERE ([Type] = 3);";
				
	/**
	 * Gives one row per Type 33 dive, joined to its GasChanges row when there is one. addDives and
	 * its helpers read columns 1 to 21 by position, so reordering this list breaks them. Dir is
	 * the Parent of the item whose i_custom24 points at the dive, and it is matched against folder
	 * ids. Gas and cylinder columns prefer GasChanges values and fall back to the dive's own
	 * fields. Oxygen ends at 21 when both are missing, and the unit code ends at 0.
	 */
	private static final String DIVE_LOAD_QUERY =
			  "SELECT Dives.ItemID AS LogID,"
			+ " Dirs.Parent AS Dir,"
			+ " Dives.t_custom1 AS Device,"
			+ " Dives.t_custom5 AS DeviceSN,"
			+ " Dives.StartTime AS StartDateTime,"
			+ " Dives.EndTime AS EndDateTime,"
			+ " Dives.Distance AS DiveTime,"
			+ " Dives.t_custom3 AS Locality,"
			+ " Dives.t_custom4 AS Site,"
			+ " Dives.t_custom8 AS Buddy,"
			+ " Dives.d_custom9 AS MaxDepth,"
			+ " Dives.d_custom10 AS AvgDepth,"
			+ " Dives.i_custom14 AS BottomTemp,"
			+ " Dives.[memo] AS Notes,"
			+ " IIf(Not IsNull(Cylinder.Oxygenmix), Cylinder.Oxygenmix, IIf(Dives.i_custom8>0, Dives.i_custom8, 21)),"
			+ " Cylinder.Heliummix,"
			+ " IIf(Not IsNull(Cylinder.StartPressure), Cylinder.StartPressure, Dives.d_custom13),"
			+ " IIf(Not IsNull(Cylinder.EndPressure), Cylinder.EndPressure, Dives.d_custom14),"
			+ " IIf(Not IsNull(Cylinder.WorkPressure), Cylinder.WorkPressure, Dives.d_custom12),"
			+ " IIf(Not IsNull(Cylinder.cylindersize), Cylinder.cylindersize, Dives.d_custom11),"
			+ " IIf(Not IsNull(Cylinder.CylinderUnits), Cylinder.CylinderUnits, 0) "
			+ "FROM (Items AS Dives INNER JOIN Items AS Dirs ON (Dirs.i_custom24 = Dives.ItemID)) "
			+ "LEFT OUTER JOIN GasChanges AS Cylinder ON (Cylinder.LogID = Dives.ItemID) "
			+ "WHERE (Dives.[Type] = 33);";
			
	/**
	 * Left-joins every profile sample to a bookmark with the same dive id and sample time; a
	 * sample with no bookmark gets null EventId and EventName. addDiveProfile reads Altitude as
	 * depth and column 4 as a hectopascal pressure.
	 */
	private static final String PROFILE_LOAD_QUERY =
			  "SELECT Profile.LogID, "
			+ "Profile.SampleTime, "
			+ "Profile.Altitude, "
			+ "Profile.d_custom3, "
			+ "Profile.Temperature, "
			+ "Bookmarks.[Type] AS EventId, "
			+ "Bookmarks.Name AS EventName "
			+ "FROM TrackPoints AS Profile "
			+ "LEFT JOIN Bookmarks "
			+ "ON ((Profile.LogID = Bookmarks.LogID) AND (Profile.SampleTime = Bookmarks.SampleTime));";
		
	/**
	 * Owner component for the progress dialog, the selector dialog and every warning.
	 */
	private final Component parent;
	/**
	 * A single connection object serves every import; each worker run connects and disconnects it.
	 */
	private final MsAccessDatabase dm3Connection;
	/**
	 * Set by the progress dialog's cancel and read by the background loops; volatile makes the
	 * write visible to the worker thread.
	 */
	private volatile boolean isCanceled;

	public SuuntoDM3LogImporter(Component parent) throws FatalApplicationException {
		isCanceled = false;
		this.parent = parent;
		dm3Connection = new MsAccessDatabase();
	}
	
	@Override
	public FileExtensionFilter getSchemaFileExtensionFilter() {
		return FILE_FILTER;
	}
	
	@Override
	public void loadData(final User user, final File dm3Database) {
		// Cleared so the same instance can import again after a canceled run.
		isCanceled = false;
		// The whole import runs on this executor, so loadData returns at once; the shutdown below
		// lets the queued task finish and then ends the thread.
		ExecutorService executor = Executors.newSingleThreadExecutor();
	    executor.execute(new Runnable() {
	    	@Override
	    	public void run() {
	    		ProgressBarDialog<DiveImporterDialog.Folder, Void> progressBar =
						new ProgressBarDialog<DiveImporterDialog.Folder, Void>(
								parent,
								new SwingWorker<DiveImporterDialog.Folder, Void>() {
									@Override
									protected DiveImporterDialog.Folder doInBackground() throws Exception {
										try {
											// Connects to the file's directory and opens the
											// database by the file's base name; the finally block
											// disconnects on success, failure or cancel alike.
											dm3Connection.connect(dm3Database.getParent(), DM3_USER, DM3_PASSWORD);
											dm3Connection.open(Utility.getBaseName(dm3Database));
											return getDives();
										} finally {
											dm3Connection.disconnect();
										}
									}
								},
								ApplicationMessageHandler.getStringText("SuuntoDM3LogImporter.0"),
								true, true) {
							private static final long serialVersionUID = -4865899209542590482L;
							
							@Override
							protected void cancel() {
								// Only sets the flag; reading stops at the next check in
								// getDataFromDatabase or one of the row loops.
								isCanceled = true;		
							}
						};
						
						try {
							progressBar.setVisible(true);
								// Returns the folder built by the worker, which is null when a
								// cancel interrupted the reading.
								DiveImporterDialog.Folder root = progressBar.execute();
								progressBar.setVisible(false);
								// The selector dialog opens only for a run that was not canceled.
								if (!progressBar.wasCanceled()) {
									DiveImporterDialog diveSelector =
										new DiveImporterDialog(parent, user, root, false, true);
									diveSelector.setVisible(true);
								}
						} catch (ApplicationException e) {
							ApplicationExceptionHandler.handleException(parent, e, false);
						} catch (Exception e) {
							ApplicationExceptionHandler.handleException(parent, e, false);
						} finally {
							// Releases the progress dialog on every path, including exceptions.
							progressBar.dispose();
						}
	    	}
	     });
	    executor.shutdown();
	}
	
	/**
	 * Reads all four tables before building any structure, so a cancel between queries skips the
	 * remaining ones. An InterruptedException from any stage turns into a null result instead of
	 * an error.
	 */
	private DiveImporterDialog.Folder getDives() throws MalformedDataException,
			DatabaseException {
		try {
			// Read data from DM3 database.
			SqlDatabaseTable users = getDataFromDatabase(USER_LOAD_QUERY);
			SqlDatabaseTable folders = getDataFromDatabase(DIRECTORY_LOAD_QUERY);
			SqlDatabaseTable dives = getDataFromDatabase(DIVE_LOAD_QUERY);
			SqlDatabaseTable diveProfiles = getDataFromDatabase(PROFILE_LOAD_QUERY);
			
			// Create corresponding data structures.
			Map<Integer, User> dm3Users = getUsers(users);
			DiveImporterDialog.Folder root = getDirectoryTree(folders, dm3Users);
			loadDivesIntoDirectoryStructure(dives, diveProfiles, root);
			return root;
		} catch (InterruptedException e) {
			return null;
		}		
	}
	
	/**
	 * The flag is checked only before a query starts; a query already running completes.
	 */
	private SqlDatabaseTable getDataFromDatabase(String query) throws InterruptedException,
			DatabaseException {
		if (isCanceled) {
			throw new InterruptedException();
		}
		return dm3Connection.select(query);
	}
	
	/**
	 * Maps DM3 item id to User. A missing first or family name becomes UNKNOWN_VALUE, while the
	 * user name is kept as read. A repeated id overwrites the earlier entry.
	 */
	private Map<Integer, User> getUsers(SqlDatabaseTable users) throws InterruptedException,
			MalformedDataException {
		Map<Integer, User> dm3Users = new HashMap<Integer, User>(users.getNumRows());
		for (SqlDatabaseRow user : users) {
			if (isCanceled) {
				throw new InterruptedException();
			}
			Integer dm3Id = user.getField(1, Integer.class);
			String dm3userName = user.getField(2, String.class);
			String dm3firstName = user.getField(3, String.class);
			String dm3familyName = user.getField(4, String.class);		
			String firstName = checkUnknownValue(dm3firstName);
			String familyName = checkUnknownValue(dm3familyName);
			dm3Users.put(dm3Id, new User(firstName, familyName, dm3userName));		
		}
		return dm3Users;
	}
	
	/**
	 * The root has id -1 and name "/". User subtrees follow HashMap iteration order, not database
	 * order.
	 */
	private DiveImporterDialog.Folder getDirectoryTree(SqlDatabaseTable folders, Map<Integer, User> dm3Users)
			throws InterruptedException {
		DiveImporterDialog.Folder root = new DiveImporterDialog.Folder(-1, "/");
		for (Map.Entry<Integer, User> dm3User : dm3Users.entrySet()) {
			if (isCanceled) {
				throw new InterruptedException();
			}
			root.add(getUserDirectoryTree(folders, dm3User));
		}
		return root;
	}
	
	/**
	 * The user folder takes the user's DM3 item id, so folders whose Parent is that id become its
	 * children.
	 */
	private DiveImporterDialog.Folder getUserDirectoryTree(SqlDatabaseTable folders,
			Map.Entry<Integer, User> dm3User) {
		DiveImporterDialog.Folder userRoot = new DiveImporterDialog.Folder(
				dm3User.getKey(), dm3User.getValue().getUserName());
		buildDirectoryTree(folders, userRoot);
		return userRoot;
	}
		
	/**
	 * Recursively attaches every folder row whose parent column equals root's id, and each level
	 * rescans the whole table. Example: rows (5, parent 1) and (7, parent 5) under user 1 give 1 >
	 * 5 > 7.
	 */
	private void buildDirectoryTree(SqlDatabaseTable items, DiveImporterDialog.Folder root) {
		Integer dm3RootItemId = root.getId();
		for (SqlDatabaseRow item : items) {
			Integer parent = item.getField(2, Integer.class);
			if (parent.equals(dm3RootItemId)) {
				Integer dm3Id = item.getField(1, Integer.class);
				String dm3Name = item.getField(3, String.class);
				DiveImporterDialog.Folder folder = new DiveImporterDialog.Folder(dm3Id, dm3Name);
				buildDirectoryTree(items, folder);
				root.add(folder);
			}
		}
	}
	
	/**
	 * Visits every folder, including the root and the user folders, and gives each its dives.
	 * Folders still without any child are collected and detached only after the walk, so the tree
	 * does not change under the enumeration.
	 */
	private void loadDivesIntoDirectoryStructure(SqlDatabaseTable dives, SqlDatabaseTable diveProfiles,
			DiveImporterDialog.Folder root) throws InterruptedException {
		Enumeration<DiveImporterDialog.Folder> folders = root.depthFirstEnumeration();
		Set<DiveImporterDialog.Folder> removedFolders = new HashSet<DiveImporterDialog.Folder>();
		while (folders.hasMoreElements()) {
			DiveImporterDialog.Folder folder = folders.nextElement();
			addDives(dives, diveProfiles, folder);
			if (folder.isLeaf()) {
				removedFolders.add(folder);
			}
		}
		for (DiveImporterDialog.Folder folder : removedFolders) {
			folder.removeFromParent();
		}
	}
	
	/**
	 * Scans every dive row for each folder and keeps those whose Dir column equals the folder id.
	 * A dive that fails to build is reported with its DM3 id and skipped; the loop then continues
	 * with the next row.
	 */
	private void addDives(SqlDatabaseTable items, SqlDatabaseTable diveProfiles,
			DiveImporterDialog.Folder folder) throws InterruptedException {
		for (SqlDatabaseRow item : items) {
			if (isCanceled) {
				throw new InterruptedException();
			}		
			Integer dm3FolderId = item.getField(2, Integer.class);
			if (dm3FolderId.equals(folder.getId())) {
				Integer dm3DiveId = item.getField(1, Integer.class);
				try {
					Device device = getDevice(item);
					Site site = getSite(item);
					Person buddy = getBuddy(item);
					Gas gas = getGas(item);
					Cylinder cylinder = getCylinder(item);
					Date dateTime = item.getField(5, Date.class);
					// Dive time and the depths are read as Double and narrowed to float; bottom
					// temperature is read as Integer.
					float diveTime = item.getField(7, Double.class).floatValue();
					float maxDepth = item.getField(11, Double.class).floatValue();
					float avgDepth = item.getField(12, Double.class).floatValue();
					Float usedPressure = getUsedPressure(item);
					float bottomTemperature = item.getField(13, Integer.class).floatValue();
					String notes = item.getField(14, String.class);		
					Dive dive = new Dive(device, Utility.dateToTimestamp(dateTime),
							diveTime, maxDepth, Float.valueOf(avgDepth), usedPressure,
							Float.valueOf(bottomTemperature), site, notes, buddy, gas, cylinder,
							null);
					// The profile is attached before the dive joins the folder, so a failing
					// profile keeps the dive out.
					addDiveProfile(diveProfiles, dm3DiveId, dive);
					folder.add(dive);
				} catch (MalformedDataException e) {
					ApplicationMessageHandler.displayUIMessage(this.parent, 22, new Integer[] {dm3DiveId}, JOptionPane.WARNING_MESSAGE);
					ApplicationExceptionHandler.handleException(this.parent, e, true);
				}
			}
		}
	}
	
	/**
	 * A shared generic device is used only when both model and serial are missing. If just one is
	 * missing, the new Device gets that value null or empty as read.
	 */
	private Device getDevice(SqlDatabaseRow item) throws MalformedDataException {
		String deviceModel = item.getField(3, String.class);
		String deviceSerial = item.getField(4, String.class);
		if (!isDefined(deviceModel) && !isDefined(deviceSerial)) {
			return GENERIC_SUUNTO_DEVICE;
		}
		return new Device(DEVICE_VENDOR, deviceModel, deviceSerial);
	}
	
	/**
	 * Returns null when both parts are missing; otherwise a missing part becomes UNKNOWN_VALUE.
	 */
	private Site getSite(SqlDatabaseRow item) throws MalformedDataException {
		String locality = item.getField(8, String.class);
		String site = item.getField(9, String.class);		
		if (!isDefined(locality) && !isDefined(site)) {
			return null;
		}
		return new Site(checkUnknownValue(locality), checkUnknownValue(site));
	}
	
	private Person getBuddy(SqlDatabaseRow item) throws MalformedDataException {
		String fullName = item.getField(10, String.class);			
		if (!isDefined(fullName)) {
			return null;
		}
		// Splits on single spaces. "A B" gives first A and last B, and " B" gives UNKNOWN_VALUE
		// and B. "A" and "A C B" become the whole string as first name with an empty last name.
		String[] nameParts = fullName.split(" ");
		if (nameParts.length == 2) {
			return new Diver(checkUnknownValue(nameParts[0]), checkUnknownValue(nameParts[1]));
		} else { // one part, or more than two
			return new Diver(checkUnknownValue(fullName), "");
		}
	}
	
	/**
	 * A missing helium value becomes 0. Gas.blendGas builds the gas from the two percentages.
	 */
	private Gas getGas(SqlDatabaseRow item) throws MalformedDataException {
		Integer oxygen = item.getField(15, Integer.class);
		Integer helium = item.getField(16, Integer.class);
		if (!isDefined(oxygen)) {
			return null;
		}
		return Gas.blendGas(oxygen, checkUnknownValue(helium));
	}
	
	/**
	 * Needs a positive working pressure and volume and a non-null unit code, or returns null. Code
	 * 0 selects the default volume unit and any other value selects the alternative one. Working
	 * pressure is read as hectopascals: 232000 becomes 232 bar.
	 */
	private Cylinder getCylinder(SqlDatabaseRow item) throws MalformedDataException {
		Integer workingPressure = item.getField(19, Integer.class);
		Double volume = item.getField(20, Double.class);
		Integer units = item.getField(21, Integer.class);
		if (!isStrictlyPositive(workingPressure) || !isStrictlyPositive(volume)
				|| !isDefined(units)) {
			return null;
		}
		Unit<Volume> volumeUnit;
		if (units.intValue() != 0) {
			volumeUnit = Cylinder.ALT_CYLINDER_VOLUME_UNIT;
		} else {
			volumeUnit = Cylinder.DEFAULT_CYLINDER_VOLUME_UNIT;
		}
		return new Cylinder(Amount.valueOf(volume.doubleValue(), volumeUnit),
				hectoPascalToBar(Float.valueOf(workingPressure.floatValue())));
	}
	
	/**
	 * Subtracts the integer pressures in hectopascals before converting them. Start 200000 and end
	 * 50000 give 150000 hPa, which is 150 bar in internal units. A missing value or a difference
	 * of zero or less yields null.
	 */
	private Float getUsedPressure(SqlDatabaseRow item) {
		Integer startPressure = item.getField(17, Integer.class);
		Integer endPressure = item.getField(18, Integer.class);
		if (!isDefined(startPressure) || !isDefined(endPressure)) {
			return null;
		}
		float usedPressure = getPressureValueInInternalUnits(
				Float.valueOf(startPressure.intValue() - endPressure.intValue()));
		return (usedPressure > 0) ? Float.valueOf(usedPressure) : null;
	}
		
	/**
	 * Gathers parallel lists from the profile rows of one dive in row order, so index i of every
	 * list describes the same sample. The whole profile table is scanned for each dive, and a dive
	 * with no matching rows gets no profile.
	 */
	private void addDiveProfile(SqlDatabaseTable items, Integer dm3DiveId, Dive dive)
			throws MalformedDataException {
		List<Float> times = new ArrayList<Float>();
		List<Float> depths = new ArrayList<Float>();
		List<Float> pressures = new ArrayList<Float>();
		List<Float> temperatures = new ArrayList<Float>();
		List<Integer> eventIds = new ArrayList<Integer>();
		for (SqlDatabaseRow item : items) {
			Integer sampleDiveId = item.getField(1, Integer.class);
			if (sampleDiveId.equals(dm3DiveId)) {
				times.add(Float.valueOf(item.getField(2, Double.class).floatValue()));
				depths.add(Float.valueOf(item.getField(3, Double.class).floatValue()));
				pressures.add(Float.valueOf(getPressureValueInInternalUnits(
						Float.valueOf(item.getField(4, Double.class).floatValue()))));
				temperatures.add(Float.valueOf(item.getField(5, Integer.class).floatValue()));
				Integer dm3EventId = item.getField(6, Integer.class);
				String dm3EventName = item.getField(7, String.class);
				// Each sample stores the int code of its mapped event.
				eventIds.add(Integer.valueOf(Dive.Profile.Event.toInt(dm3ToProfileEvent(dm3EventId, dm3EventName))));
			}
		}
		if (!times.isEmpty() && !depths.isEmpty()) {
			dive.setDiveProfile(times.toArray(new Float[0]), depths.toArray(new Float[0]),
					pressures.toArray(new Float[0]), temperatures.toArray(new Float[0]),
					eventIds.toArray(new Integer[0]));
		}
	}
	
	/**
	 * A null id means no bookmark and gives NONE. Id 124 counts as a bookmark only when its name
	 * is non-empty, and any id not listed gives UNKNOWN.
	 */
	private Dive.Profile.Event dm3ToProfileEvent(Integer dm3EventId, String dm3EventName) {
		if (dm3EventId == null) {
			return Dive.Profile.Event.SAMPLE_EVENT_NONE;
		}
		switch (dm3EventId.intValue()) {
			case 120:
				return Dive.Profile.Event.SAMPLE_EVENT_ASCENT;
			case 123:
				return Dive.Profile.Event.SAMPLE_EVENT_VIOLATION;
			case 124:
				return !dm3EventName.isEmpty() ? Dive.Profile.Event.SAMPLE_EVENT_BOOKMARK
						: Dive.Profile.Event.SAMPLE_EVENT_NONE;
			case 125:
				return Dive.Profile.Event.SAMPLE_EVENT_SURFACE;
			case 126:
				return Dive.Profile.Event.SAMPLE_EVENT_DECOSTOP;
			case 127:
				return Dive.Profile.Event.SAMPLE_EVENT_CEILING;
			case 129:
				return Dive.Profile.Event.SAMPLE_EVENT_SAFETYSTOP;
			default:
				return Dive.Profile.Event.SAMPLE_EVENT_UNKNOWN;
		}
	}
	
	/**
	 * Null or empty text becomes UNKNOWN_VALUE.
	 */
	private String checkUnknownValue(String value) {
		if (isDefined(value)) {
			return value;
		} else {
			return UNKNOWN_VALUE;
		}
	}
	
	private boolean isDefined(String value) {
		if (value == null || value.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Null becomes 0; used for a missing helium percentage.
	 */
	private Integer checkUnknownValue(Integer value) {
		if (isDefined(value)) {
			return value;
		} else {
			return Integer.valueOf(0);
		}
	}
	
	/**
	 * Null counts as not positive, so null, 0 and -1 all give false.
	 */
	private boolean isStrictlyPositive(Number value) {
		if (isDefined(value) && value.doubleValue() > 0) {
			return true;
		}
		return false;
	}
	
	private boolean isDefined(Object value) {
		if (value != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Converts hectopascals to bar, then to the internal pressure unit, and narrows the result to
	 * float.
	 */
	private float getPressureValueInInternalUnits(Float pressure) {
		return (float) (hectoPascalToBar(pressure).to(Units.INTERNAL.PRESSURE)
				.doubleValue(Units.INTERNAL.PRESSURE));
	}
	
	/**
	 * Wraps a hectopascal value as a bar Amount: 1000 hPa gives 1 bar.
	 */
	private Amount<Pressure> hectoPascalToBar(Float pressure) {
		return Amount.valueOf(pressure.floatValue(), Units.HECTO_PASCAL).to(NonSI.BAR);
	}
	
}
