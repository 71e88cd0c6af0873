package brinelix.main.java.core;

import java.util.Collections;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import brinelix.main.java.core.exceptions.ApplicationException;
import brinelix.main.java.core.exceptions.ApplicationExceptionHandler;
import brinelix.main.java.core.exceptions.DatabaseException;
import brinelix.main.java.core.exceptions.FatalApplicationException;
import brinelix.main.java.core.exceptions.MalformedDataException;
import brinelix.main.java.core.exceptions.SqlException;
import brinelix.main.java.gui.Main;

/**
 * An instance of the class User represents the application user, and it is identified with an application user name and the diver first and family names.
 * It is also the object responsible of the management of the user data, from the database initialization to loading diver information.
 *
 */
public final class User implements Person, Comparable<User> {
    
    /**
     * User table name
     */
    private static final String TABLE_NAME = "User";
    
    /**
     * User table creation query
     */
    public static final String TABLE_CREATE_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id INTEGER NOT NULL, first_name TEXT NOT NULL, family_name TEXT NOT NULL, PRIMARY KEY (id));";
    
    /**
     * Query that selects all the information of the application user
     */
    public static final String TABLE_SELECT_QUERY = "SELECT first_name, family_name FROM " + TABLE_NAME + ";";
    
    /**
     * User data storage connection
     */
    private SqlDatabaseConnection userDataStorage;
    
    /**
     * First name of the application user
     */
    private String firstName;
    
    /**
     * Family name of the application user
     */
    private String familyName;
    
    /**
     * Application user name (database name)
     */
    private final String userName;
    
    /**
     * Devices owned by the application user
     */
    private final SortedSet<Device> devices;
    
    /**
     * Sites visited by the application user
     */
    private final SortedSet<Site> sites;
    
    /**
     * Cylinders used by the application user
     */
    private final SortedSet<Cylinder> cylinders;
    
    /**
     * Gases used by the application user
     */
    private final SortedSet<Gas> gases;
    
    /**
     * Application user's buddies (other divers)
     */
    private final SortedSet<Person> buddies;
    
    /**
     * Application user's logbook
     */
    private final SortedSet<Dive> logbook;
    
    /**
     * Loads all SCUBA diary database files into instances of User and returns all the loaded users into a sorted set.
     * 
     * @return All users stored in this application
     * @throws FatalApplicationException User list could not be loaded due to an unrecoverable application related reason
     * @throws DatabaseException User list could not be loaded due to an unrecoverable database related reason
     */
    public static SortedSet<User> getAvailableUsers()
                                        throws DatabaseException, FatalApplicationException {
        // Reads the list of databases through a temporary connection, which the finally block
        // always closes.
        SqlDatabaseConnection connection = Main.getDataStorageConnection();
        try {
            Set<String> availableUserDatabases = connection.showDatabases();
            SortedSet<User> availableUserList = new TreeSet<>();
            for (String userDatabase : availableUserDatabases) {
                // A database that cannot be read is reported and skipped, so one unreadable
                // database does not stop the other users from loading.
                try {
                    availableUserList.add(getUserInstanceFromDatabase(userDatabase));
                } catch (DatabaseException e) {
                    // Incorrect database files can be deleted at the user's discretion
                    ApplicationExceptionHandler.handleException(null, e, true);
                } catch (MalformedDataException e) {
                    // Incorrect database files can be deleted at the user's discretion
                    ApplicationExceptionHandler.handleException(null, e, true);
                }
            }
            // Users are ordered by family name, then first name, then user name (see compareTo).
            return availableUserList;
        } finally {
            connection.disconnect();
        }
    }
    
    /**
     * Returns an user object from a database.
     * 
     * @param userName User name (also database name) to be retrieved 
     * @return User instance containing information read on the user data storage
     * @throws DatabaseException User retrieval unexpectedly failed due to a database related reason
     * @throws MalformedDataException The user database cannot be converted to a valid user instance
     * @throws FatalApplicationException User retrieval failed due to a non recoverable application related reason
     */
    public static User getUserInstanceFromDatabase(String userName)
                                                   throws DatabaseException, MalformedDataException, FatalApplicationException {
        // The connection is closed whatever the outcome, so the returned User holds no open
        // storage. initializeDataStorage must be called before using it.
        SqlDatabaseConnection connection = Main.getDataStorageConnection();
        User user;
        try {
            connection.open(userName);
            SqlDatabaseTable userTable = connection.select(TABLE_SELECT_QUERY);
            int numUsersInDatabase = userTable.getNumRows();
            // A user database must hold exactly one User row. Zero rows, or two or more, make the
            // whole database count as malformed.
            if (numUsersInDatabase == 1) {
                user = User.fromSqlDatabaseRow(userTable.iterator().next(), userName);
            } else {
                // Incorrect database files can be deleted at the user's discretion
                throw new MalformedDataException();
            }
        } finally {
            connection.disconnect();
        }
        return user;
    }
    
    /**
     * Creates the application user database.
     * If the database already exists, nothing is done.
     * 
     * @throws DatabaseException User data storage initialization failed unexpectedly due to a database related reason
     * @throws FatalApplicationException User data storage initialization failed unexpectedly due to an unrecoverable application related reason
     */
    public void initializeDataStorage()
                                      throws DatabaseException, FatalApplicationException {
        // A previously opened user data storage connection is closed
        if (userDataStorage != null) {
            // Disconnects the earlier connection before the field is overwritten, so that
            // connection is not leaked.
            closeDataStorage();
        }
        // This connection stays open for the lifetime of the object, until closeDataStorage or
        // dropDataStorage is called.
        userDataStorage = Main.getDataStorageConnection();
        // User data storage is created
        userDataStorage.create(userName);
        // create is called for every initialization, so it must accept a database that already
        // exists.
        userDataStorage.open(userName);
        // Tables are only created if they do not exist yet
        userDataStorage.update(TABLE_CREATE_QUERY);
        // Every table is created with IF NOT EXISTS, so running this on an existing database
        // leaves its data untouched.
        userDataStorage.update("CREATE TABLE IF NOT EXISTS Devices (id INTEGER NOT NULL, vendor_name TEXT NOT NULL, model_name TEXT NOT NULL, serial_number TEXT NOT NULL, PRIMARY KEY (id));");
        userDataStorage.update("CREATE TABLE IF NOT EXISTS Sites (id INTEGER NOT NULL, locality_name TEXT NOT NULL, site_name TEXT NOT NULL, PRIMARY KEY (id));");
        userDataStorage.update("CREATE TABLE IF NOT EXISTS Cylinders (id INTEGER NOT NULL, volume REAL NOT NULL, volume_unit TEXT NOT NULL, working_pressure REAL NOT NULL, working_pressure_unit TEXT NOT NULL, PRIMARY KEY (id));");
        userDataStorage.update("CREATE TABLE IF NOT EXISTS Gases (id INTEGER NOT NULL, oxygen INTEGER NOT NULL, helium INTEGER NOT NULL, PRIMARY KEY (id));");
        userDataStorage.update("CREATE TABLE IF NOT EXISTS Buddies (id INTEGER NOT NULL, first_name TEXT NOT NULL, family_name TEXT NOT NULL, PRIMARY KEY (id));");
        // Only id, device, date_time, dive_time and max_depth are required. The other columns may
        // be null when a dive lacks that data.
        userDataStorage.update("CREATE TABLE IF NOT EXISTS Dives (id INTEGER NOT NULL, device INTEGER NOT NULL, date_time TIMESTAMP NOT NULL, dive_time REAL NOT NULL, max_depth REAL NOT NULL, avg_depth REAL, used_pressure REAL, bottom_temperature REAL, site INTEGER, notes TEXT, buddy INTEGER, gas INTEGER, cylinder INTEGER, rating INTEGER, PRIMARY KEY (id));");
        // The primary key covers the whole point, so several points may share the same id. Note
        // that nullable pressure and temperature columns are part of this key.
        userDataStorage.update("CREATE TABLE IF NOT EXISTS Profiles (id INTEGER NOT NULL, time REAL NOT NULL, depth REAL NOT NULL, pressure REAL, temperature REAL, event INTEGER NOT NULL, PRIMARY KEY (id, time, depth, pressure, temperature, event));");
    }
    
    /**
     * Closes the user data storage database.
     */
    public void closeDataStorage() {
        // Valid only after initializeDataStorage has been called.
        assert userDataStorage != null;
        userDataStorage.disconnect();
    }
    
    /**
     * Deletes the user database and removes the file accessor.
     * 
     * @throws DatabaseException Database files are locked
     */
    public void dropDataStorage() throws DatabaseException {
        assert userDataStorage != null;
        // Deletes the whole user database. Clearing the field afterwards means any later storage
        // call fails its assertion until the storage is initialized again.
        userDataStorage.drop();
        userDataStorage = null;
    }
    
    /**
     * Loads all data stored in the user data storage into this User object.
     * 
     * @throws DatabaseException User data could not be retrieved due to a database related reason
     * @throws MalformedDataException Retrieved database structure is malformed and no data can be safely loaded
     */
    public void loadUserData() throws DatabaseException, MalformedDataException {
        // User data storage is assumed to be well formed and thus unchecked
        assert userDataStorage != null;
        // Diving equipment is added first since dives use them as variables
        SqlDatabaseTable deviceTable = userDataStorage.select("SELECT vendor_name, model_name, serial_number FROM Devices;");
        // All tables are read before any object is built, so a failing select adds nothing to this
        // user.
        SqlDatabaseTable siteTable = userDataStorage.select("SELECT locality_name, site_name FROM Sites;");
        SqlDatabaseTable cylinderTable = userDataStorage.select("SELECT volume, volume_unit, working_pressure, working_pressure_unit FROM Cylinders;");
        SqlDatabaseTable gasTable = userDataStorage.select("SELECT oxygen, helium FROM Gases;");
        SqlDatabaseTable buddyTable = userDataStorage.select("SELECT first_name, family_name FROM Buddies;");
        // Equipment is added before dives are loaded, because the dives look these objects up.
        for (SqlDatabaseRow deviceRow : deviceTable) {
            addDevice(Device.fromSqlDatabaseRow(deviceRow));
        }
        for (SqlDatabaseRow siteRow : siteTable) {
            addSite(Site.fromSqlDatabaseRow(siteRow));
        }
        for (SqlDatabaseRow cylinderRow : cylinderTable) {
            addCylinder(Cylinder.fromSqlDatabaseRow(cylinderRow));
        }
        for (SqlDatabaseRow gasRow : gasTable) {
            addGas(Gas.fromSqlDatabaseRow(gasRow));
        }
        for (SqlDatabaseRow buddyRow : buddyTable) {
            addBuddy(Diver.fromSqlDatabaseRow(buddyRow));
        }
        // Must come last, because the dives refer to the devices, sites, cylinders, gases and
        // buddies added above.
        Dive.loadUserDivesFromDatabase(userDataStorage, this);
    }
    
    /**
     * Returns an instance of the class User built from the data contained in a database row.
     * 
     * @param row Database data row in the schema used to represent User objects.
     * @param userName Application user name
     * @return User instance formed from the data contained in the database row
     * @throws MalformedDataException The data contained in the database row cannot be converted to a User object
     */
    public static User fromSqlDatabaseRow(SqlDatabaseRow row, String userName) throws MalformedDataException {
        // A null row is a caller error, not bad data, so it is reported as
        // IllegalArgumentException rather than MalformedDataException.
        if (row == null) {
            throw new IllegalArgumentException();
        }
        // Fields are read by position as first_name and family_name, matching the column order of
        // TABLE_SELECT_QUERY.
        String firstName = row.getField(1, String.class);
        String familyName = row.getField(2, String.class);
        return new User(firstName, familyName, userName);
    }
    
    /**
     * Creates an instance of the class User from the specified person name data.
     * 
     * @param firstName First name of the user
     * @param familyName Family name of the user
     * @param userName Application user name
     * @throws MalformedDataException The user data contains illegal values
     */
    public User(String firstName, String familyName, String userName) throws MalformedDataException {
        // The family name may be empty, but the first name and the user name may not. No field may
        // be null.
        if ((firstName == null)
            || (familyName == null)
            || (userName == null)
            || (firstName.isEmpty())
            || (userName.isEmpty())) {
            throw new MalformedDataException();
        }
        this.firstName = firstName;
        this.familyName = familyName;
        this.userName = userName;
        // The collections are TreeSets, so element ordering and duplicate detection follow each
        // element type's compareTo.
        this.devices = new TreeSet<>();
        this.sites = new TreeSet<>();
        this.cylinders = new TreeSet<>();
        this.gases = new TreeSet<>();
        this.buddies = new TreeSet<>();
        this.logbook = new TreeSet<>();
    }
    
    @Override
    public String getFirstName() {
        return firstName;
    }
    
    @Override
    public String getFamilyName() {
        return familyName;
    }
    
    /**
     * Returns the full name.
     * 
     * @return Full name of this user
     */
    public String getFullName() {
        // With an empty family name the result ends with a trailing space.
        return firstName + " " + familyName;
    }
    
    /**
     * Returns the application user name.
     * Does not checks for validity since there is no access for such values.
     * 
     * @return Application user name
     */
    public String getUserName() {
        return userName;
    }
    
    /**
     * Changes the content of the first name field.
     * 
     * @param firstName New first name
     * @throws MalformedDataException The parameter is null or empty
     */
    public void setFirstName(String firstName) throws MalformedDataException {
        if ((firstName == null) || (firstName.isEmpty())) {
            throw new MalformedDataException();
        }
        this.firstName = firstName;
    }
    
    /**
     * Changes the content of the family name field.
     * 
     * @param familyName New family name
     * @throws MalformedDataException The current first name is null or empty
     */
    public void setFamilyName(String familyName) throws MalformedDataException {
        // Only the current first name is checked here; the new family name is not.
        if ((firstName == null) || (firstName.isEmpty())) {
            throw new MalformedDataException();
        }
        this.familyName = familyName;
    }
    
    /**
     * Saves an object into the user data storage, even if the object exists in it.
     * 
     * @param object SQL stored object
     * @throws SqlException Object could not be saved due to a database related reason
     */
    public void saveObject(SqlObject object) throws SqlException {
        assert userDataStorage != null;
        // Saves into the connection's open database even when the object already exists there.
        userDataStorage.saveIntoDatabase(object);
    }
    
    /**
     * Removes an object from the user data storage, identified by its id number.
     * If this object does not exist on the user data storage, nothing is done.
     * 
     * @param object SQL stored object
     * @throws SqlException Object could not be removed due to a database related reason
     */
    public void removeObject(SqlObject object) throws SqlException {
        assert userDataStorage != null;
        userDataStorage.deleteFromDatabase(object);
    }
    
    /**
     * Saves the specified dive on the user data storage.
     * If this objects already exists in the logbook, the old data is replaced with the new.
     * Dive profiles are automatically updated.
     * 
     * @param dive Dive to save into the user data storage
     * @throws ApplicationException Dive objects could not be saved
     */
    public void saveUserDive(Dive dive) throws ApplicationException {
        assert userDataStorage != null;
        Dive.Profile profile = dive.getDiveProfile();
        // Dive profile and dive content must be changed simultaneously
        userDataStorage.beginTransaction();
        try {
            if (profile != null) {
                saveSqlObjects(profile.viewProfilePoints());
            }
            saveObject(dive);
        } catch (ApplicationException t) {
            // Rolls back before rethrowing, so the transaction is not left open.
            userDataStorage.rollbackTransaction();
            throw t;
        } catch (Throwable t) {
            // Unexpected exceptions still have to be caught to avoid committing partially written data to the database and rollback data correctly.
            userDataStorage.rollbackTransaction();
            // Any other throwable, including runtime errors, is rolled back and wrapped, so the
            // method only ever throws ApplicationException subtypes.
            throw new FatalApplicationException(t);
        }
        // Reached only when every write succeeded.
        userDataStorage.commitTransaction();
    }
    
    /**
     * Removes the specified dive from the user data storage, identified by its id number.
     * If this object does not exist on the user data storage, nothing is done.
     * Dive profiles are automatically removed as well.
     * 
     * @param dive Dive to remove from the user data storage
     * @throws ApplicationException Dive objects could not be removed
     */
    public void removeUserDive(Dive dive) throws ApplicationException {
        assert userDataStorage != null;
        Dive.Profile profile = dive.getDiveProfile();
        // Removes the profile points and the dive row together, so that no profile point is left
        // without its dive.
        userDataStorage.beginTransaction();
        try {
            if (profile != null) {
                // Profile points are stored under the dive's id, not under their own hash codes.
                userDataStorage.update("DELETE FROM Profiles WHERE id = ?;", dive.hashCode());
            }
            removeObject(dive);
        } catch (ApplicationException e) {
            userDataStorage.rollbackTransaction();
            throw e;
        } catch (Throwable t) {
            // Unexpected exceptions still have to be caught to avoid committing partially written data to the database and rollback data correctly.
            userDataStorage.rollbackTransaction();
            throw new FatalApplicationException(t);
        }
        userDataStorage.commitTransaction();
    }
    
    /**
     * Deletes a gas mixture stored in this User object and in the user data storage. All the references to the old gas are replaced with the new one.
     * The gas to replace must be stored in this User object.
     * 
     * @param replaced Gas to replace
     * @param replacement Gas mixture to replace the old one
     * @throws SqlException Gas mixture could not be replaced due to a database related reason
     * @throws FatalApplicationException Gas could not be replaced due to an unrecoverable application related reason
     */
    public void replaceUserGas(Gas replaced, Gas replacement) throws SqlException, FatalApplicationException {
        // The gas is first removed from this user's in-memory set. The removal returns false when
        // the gas is not stored, which is treated as a fatal error.
        if (removeGas(replaced)) {
            // Each dive that refers to the old gas is updated and saved on its own. This runs
            // outside a transaction, so a failure part way leaves the earlier dives already saved.
            for (Dive dive : viewDives()) {
                if (replaced.equals(dive.getGas())) {
                    dive.setGas(replacement);
                    saveObject(dive);
                }
            }
            // The old gas row is deleted only after every dive that referred to it has been
            // updated.
            removeObject(replaced);
        } else {
            // The gas to replace is not stored in this user
            throw new FatalApplicationException();
        }
    }
    
    /**
     * Deletes a diver's buddy stored in this User object and in the user data storage. All the references to the old buddy are replaced with the new one.
     * The buddy to replace must be stored in this User object.
     * 
     * @param replaced Diver to replace
     * @param replacement Diver to replace the old one
     * @throws SqlException Diver could not be replaced due to a database related reason
     * @throws FatalApplicationException Diver could not be replaced due to an unrecoverable application related reason
     */
    public void replaceUserBuddy(Diver replaced, Diver replacement) throws SqlException, FatalApplicationException {
        // Same sequence as replaceUserGas: remove in memory, repoint and save the dives, then
        // delete the old row.
        if (removeBuddy(replaced)) {
            for (Dive dive : viewDives()) {
                if (replaced.equals(dive.getBuddy())) {
                    dive.setBuddy(replacement);
                    saveObject(dive);
                }
            }
            removeObject(replaced);
        } else {
            // The buddy to replace is not stored in this user
            throw new FatalApplicationException();
        }
    }
    
    /**
     * Deletes a cylinder stored in this User object and in the user data storage. All the references to the old cylinder are replaced with the new one.
     * The cylinder to replace must be stored in this User object.
     * 
     * @param replaced Cylinder to replace
     * @param replacement Cylinder to replace the old one
     * @throws SqlException Cylinder could not be replaced due to a database related reason
     * @throws MalformedDataException Old dive data could not be changed due to malformed cylinder data
     * @throws FatalApplicationException Cylinder could not be replaced due to an unrecoverable application related reason
     */
    public void replaceUserCylinder(Cylinder replaced, Cylinder replacement) throws SqlException, MalformedDataException, FatalApplicationException {
        // Same sequence as replaceUserGas, applied to cylinders.
        if (removeCylinder(replaced)) {
            for (Dive dive : viewDives()) {
                if (replaced.equals(dive.getCylinder())) {
                    dive.setCylinder(replacement);
                    saveObject(dive);
                }
            }
            removeObject(replaced);
        } else {
            // The cylinder to replace is not stored in this user
            throw new FatalApplicationException();
        }
    }
    
    /**
     * Deletes a site stored in this User object and in the user data storage. All the references to the old site are replaced with the new one.
     * The site to replace must be stored in this User object.
     * 
     * @param replaced Site to replace
     * @param replacement Site to replace the old one
     * @throws SqlException Site could not be replaced due to a database related reason
     * @throws FatalApplicationException Site could not be replaced due to an unrecoverable application related reason
     */
    public void replaceUserSite(Site replaced, Site replacement) throws SqlException, FatalApplicationException {
        // Same sequence as replaceUserGas, applied to dive sites.
        if (removeSite(replaced)) {
            for (Dive dive : viewDives()) {
                if (replaced.equals(dive.getDiveSite())) {
                    dive.setDiveSite(replacement);
                    saveObject(dive);
                }
            }
            removeObject(replaced);
        } else {
            // The site to replace is not stored in this user
            throw new FatalApplicationException();
        }
    }
    
    /**
     * Adds a new device to the application user devices.
     * 
     * @param device Device to add
     * @return true if device was added, false if device is already stored
     */
    public boolean addDevice(Device device) {
        if (device == null) {
            throw new IllegalArgumentException();
        }
        // Returns false when an element that compares as equal is already stored; the stored
        // element is kept.
        return devices.add(device);
    }
    
    /**
     * Adds a new site to the application user sites.
     * 
     * @param site Site to add
     * @return true if site was added, false if site is already stored
     */
    public boolean addSite(Site site) {
        if (site == null) {
            throw new IllegalArgumentException();
        }
        return sites.add(site);
    }
    
    /**
     * Adds a new cylinder to the application user cylinders.
     * 
     * @param cylinder Cylinder to add
     * @return true if cylinder was added, false if cylinder is already stored
     */
    public boolean addCylinder(Cylinder cylinder) {
        if (cylinder == null) {
            throw new IllegalArgumentException();
        }
        return cylinders.add(cylinder);
    }
    
    /**
     * Adds a new gas to the application user gases.
     * 
     * @param gas Gas to add
     * @return true if gas was added, false if gas is already stored
     */
    public boolean addGas(Gas gas) {
        if (gas == null) {
            throw new IllegalArgumentException();
        }
        return gases.add(gas);
    }
    
    /**
     * Adds a new diver to the application user buddies.
     * 
     * @param buddy Diver to add
     * @return true if diver was added, false if diver is already stored
     */
    public boolean addBuddy(Diver buddy) {
        if (buddy == null) {
            throw new IllegalArgumentException();
        }
        return buddies.add(buddy);
    }
    
    /**
     * Adds a new dive to the application user logbook.
     * 
     * @param dive Dive to add
     * @return true if dive was added, false if dive is already stored
     */
    public boolean addDive(Dive dive) {
        if (dive == null) {
            throw new IllegalArgumentException();
        }
        return logbook.add(dive);
    }
    
    /**
     * Removes a device from the application user devices.
     * 
     * @param device Device to remove
     * @return true if device was removed, false if device was not stored 
     */
    public boolean removeDevice(Device device) {
        if (device == null) {
            throw new IllegalArgumentException();
        }
        return devices.remove(device);
    }
    
    /**
     * Removes a site from the application user sites.
     * 
     * @param site Site to remove
     * @return true if site was removed, false if site was not stored 
     */
    public boolean removeSite(Site site) {
        if (site == null) {
            throw new IllegalArgumentException();
        }
        return sites.remove(site);
    }
    
    /**
     * Removes a cylinder from the application user cylinders.
     * 
     * @param cylinder Cylinder to remove
     * @return true if cylinder was removed, false if cylinder was not stored 
     */
    public boolean removeCylinder(Cylinder cylinder) {
        if (cylinder == null) {
            throw new IllegalArgumentException();
        }
        return cylinders.remove(cylinder);
    }
    
    /**
     * Removes a gas from the application user gases.
     * 
     * @param gas Gas to remove
     * @return true if gas was removed, false if gas was not stored 
     */
    public boolean removeGas(Gas gas) {
        if (gas == null) {
            throw new IllegalArgumentException();
        }
        return gases.remove(gas);
    }
    
    /**
     * Removes a diver from the application user buddies.
     * 
     * @param buddy Diver to remove
     * @return true if diver was removed, false if diver was not stored 
     */
    public boolean removeBuddy(Diver buddy) {
        if (buddy == null) {
            throw new IllegalArgumentException();
        }
        return buddies.remove(buddy);
    }
    
    /**
     * Removes a dive from the application user logbook.
     * 
     * @param dive Dive to remove
     * @return true if dive was removed, false if dive was not stored 
     */
    public boolean removeDive(Dive dive) {
        if (dive == null) {
            throw new IllegalArgumentException();
        }
        return logbook.remove(dive);
    }
    
    /**
     * Returns the devices of the application user.
     * 
     * @return Devices owned by the application user
     */
    public SortedSet<Device> viewDevices() {
        // Read-only view backed by the live set, so later additions and removals show up in it.
        return Collections.unmodifiableSortedSet(devices);
    }
    
    /**
     * Returns the sites visited by the application user.
     * 
     * @return Sites visited by the application user
     */
    public SortedSet<Site> viewSites() {
        return Collections.unmodifiableSortedSet(sites);
    }
    
    /**
     * Returns the cylinders of the application user.
     * 
     * @return Cylinders used by the application user
     */
    public SortedSet<Cylinder> viewCylinders() {
        return Collections.unmodifiableSortedSet(cylinders);
    }
    
    /**
     * Returns the usual gases used by the application user.
     * 
     * @return Usual gases used by the application user
     */
    public SortedSet<Gas> viewGases() {
        return Collections.unmodifiableSortedSet(gases);
    }
    
    /**
     * Returns the application user's buddies.
     * 
     * @return Diving partners of the application user
     */
    public SortedSet<Person> viewBuddies() {
        return Collections.unmodifiableSortedSet(buddies);
    }
    
    /**
     * Returns the application user's logbook.
     * 
     * @return Dives stored in the application user's logbook in chronological order
     */
    public SortedSet<Dive> viewDives() {
        return Collections.unmodifiableSortedSet(logbook);
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The user name is unique to each user object and thus it is used as the hash code
        result = prime * result + userName.hashCode();
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof User)) {
            return false;
        }
        User other = (User) obj;
        // Two users are equal exactly when their user names are equal; the personal names are
        // ignored.
        return userName.equals(other.userName);
    }
    
    @Override
    public int compareTo(User other) {
        // For users that are not equal, order by family name and then first name. The user name
        // decides ties, so compareTo returns 0 only when the user names match, which keeps it
        // consistent with equals.
        if (!this.equals(other)) {
            int result = familyName.compareTo(other.familyName);
            if (result != 0) {
                return result;
            }
            result = firstName.compareTo(other.firstName);
            if (result != 0) {
                return result;
            }
        }
        // Names are equal, users may be different
        return userName.compareTo(other.userName);
    }
    
    /**
     * Formats the user data into a string in the format <i>first_name family_name (user_name)</i>.
     * 
     * @return Formatted user data
     */
    @Override
    public String toString() {
        return firstName + " " + familyName + " (" + userName + ")";
    }
    
    /**
     * Creates a new row object representing this User instance.
     * The returned data is ready to model a row in the User table if it is added to a SqlDatabaseConnection object.
     * The hash code of the object is used as the row id number.
     * 
     * @return A new database table row representing the User object
     */
    @Override
    public SqlDatabaseRow toSqlDatabaseRow() {
        // The hash code of the user name serves as the id, so the same user always maps to the
        // same row. Saving again overwrites that row.
        return new SqlDatabaseRow(hashCode(),
                                  firstName,
                                  familyName);
    }
    
    @Override
    public String getSqlTableName() {
        return TABLE_NAME;
    }
    
    /**
     * Saves all the objects into the user data storage.
     * If there are objects that exist in the logbook, the old data is replaced with the new.
     * 
     * @param objects Objects to save into the user data storage
     * @throws SqlException Objects could not be saved due to a database related reason
     */
    private void saveSqlObjects(Set<? extends SqlObject> objects) throws SqlException {
        // Stops at the first failure. The objects already saved stay written unless the caller
        // rolls back.
        for (SqlObject object : objects) {
            saveObject(object);
        }
    }
}
