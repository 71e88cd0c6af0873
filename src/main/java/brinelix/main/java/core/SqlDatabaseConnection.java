package brinelix.main.java.core;

import java.io.File;
import java.util.Set;

import brinelix.main.java.core.exceptions.DatabaseException;
import brinelix.main.java.core.exceptions.FileIOException;
import brinelix.main.java.core.exceptions.SqlException;
import brinelix.main.java.gui.FileExtensionFilter;

/**
 * Defines the necessary interface for a class that
 * wants to provide data management on a SQL-database
 * server like MSSQL, MySQL, etc. or a simple SQL
 * database management application like SQLite or
 * Microsoft Access.
 */
public abstract class SqlDatabaseConnection {
	/**
	 * Connects the class to a DBMS using the specified host, user and password.
	 * @param host the id of the DBMS (host) to connect to
	 * @param user the user name to use for authentication
	 * @param password the password to use for authentication
	 * @throws DatabaseException if a connection error occurs
	 */
	public abstract void connect(String host, String user, String password) throws DatabaseException;
	
	/**
	 * Disconnects from the DBMS.
	 */
	public abstract void disconnect();
	
	/**
	 * Returns a set with the names of all database schemas
	 * contained in the DBMS where the class is connected at.
	 * @return a set of Strings with the names of all schemas.
	 * @throws DatabaseException if any exception occurs.
	 */
	public abstract Set<String> showDatabases() throws DatabaseException;
	
	/**
	 * Creates a new database schema.
	 * @param databaseName the name of the new database
	 * @throws DatabaseException if a database error occurs
	 */
	public abstract void create(String databaseName) throws DatabaseException;
	
	/**
	 * Opens the specified database schema and sets it
	 * as active database for all upcoming interactions.
	 * @param databaseName the name of the database to open.
	 * @throws DatabaseException if an error occurs while opening the database.
	 */
	public abstract void open(String databaseName) throws DatabaseException;
	
	/**
	 * Closes the currently opened database.
	 */
	public abstract void close();

	/**
	 * Drops the currently opened database.
	 * It should also close it.
	 * @throws DatabaseException if a database error occurs.
	 */
	public abstract void drop() throws DatabaseException;
	
	/**
	 * Dumps the database with the given databaseName into
	 * an arbitrary file.
	 * @param databaseName the identifier of the database to dump.
	 * @param file the file to dump the database into.
	 * @throws DatabaseException if a database error occurs.
	 * @throws FileIOException if the file cannot be 
	 * accessed or written.
	 */
	public abstract void dumpToFile(String databaseName, File file) throws DatabaseException, FileIOException;
	
	/**
	 * Loads the given importFile into
	 * the database with the given destinationDatabase name.
	 * @param destinationDatabase the identifier in the SQL server
	 * where the new database should be created.
	 * @param importFile the file to import as database.
	 * @throws DatabaseException if a database error occurs.
	 * @throws FileIOException if importFile cannot be 
	 * accessed or read.
	 */
	public abstract void importFromFile(String destinationDatabase, File importFile) throws DatabaseException, FileIOException;
	
	/**
	 * Returns the result of any select-query that
	 * returns data (as table) from the specified database.
	 * @param query the SQL query to execute.
	 * @return a table containing all returned rows.
	 * @throws DatabaseException if a query error occurs.
	 */
	public abstract SqlDatabaseTable select(String query) throws DatabaseException;
	
	/**
	 * Executes the given update query.
	 * @param query the SQL query to execute.
	 * @throws SqlException if any SQL errors occur
	 */
	public abstract void update(String query) throws SqlException;
	
	/**
	 * Executes the given update query with its '?' placeholders bound to the given values.
	 * @param query the SQL query to execute.
	 * @param values the placeholder values, in order.
	 * @throws SqlException if any SQL errors occur
	 */
	public abstract void update(String query, Object... values) throws SqlException;
	
	/**
	 * Converts the given object to SQL data and
	 * stores it into the currently opened database.
	 * @param sqlObject the object to store into the database.
	 * @throws SqlException if any error occurs while storing the data.
	 */
	public abstract void saveIntoDatabase(SqlObject sqlObject) throws SqlException;
	
	/**
	 * Converts the given object to SQL data and
	 * removes the data from the currently opened database.
	 * @param sqlObject the object to remove from the database
	 * @throws SqlException if any error occurs while data
	 * removal.
	 */
	public abstract void deleteFromDatabase(SqlObject sqlObject) throws SqlException;

	/**
	 * Returns a {@link FileExtensionFilter} implementation that
	 * contains all file extensions which are supported by the implementation
	 * as database schema files.
	 * The description of the file extension filter should be short and explanatory.
	 * @return a FileExtensionFilter object like expected.
	 */
	public abstract FileExtensionFilter getSchemaFileExtensionFilter();
	
	/**
	 * Signalizes the database that the application wants to perform
	 * a larger amount of inserts/updates which can only bring a
	 * consistent result if they are all applied correctly.
	 * @throws DatabaseException if beginning the Transaction fails.
	 */
	public void beginTransaction() throws DatabaseException {
		// default implementation: just do nothing
	}
	
	/**
	 * Signalizes the database that all inserts/updates that were made after
	 * calling beginTransaction() can be applied to the database
	 * permanently.
	 * @throws DatabaseException if committing the Transaction fails.
	 */
	public void commitTransaction() throws DatabaseException {
		// default implementation: just do nothing
	}
	
	/**
	 * Signalizes the database that the inserts/updates that were executed after
	 * calling beginTransaction() should be rolled back.
	 * All errors are ignored.
	 */
	public void rollbackTransaction() {
		// default implementation: just do nothing
	}
}
