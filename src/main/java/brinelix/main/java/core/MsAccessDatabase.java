/*
 * Runs SQL against Microsoft Access files through the UCanAccess JDBC driver. The constructor
 * loads the driver, connect stores credentials and a directory, and open joins that directory with
 * a database name to open one JDBC connection. The select, update, save and delete methods all use
 * that connection, so connect and open must come first. The fields server, database and connection
 * carry this state between calls, and close and drop release it. Listing, creating, dumping and
 * importing databases throw UnsupportedOperationException.
 */
package brinelix.main.java.core;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Set;

import brinelix.main.java.core.exceptions.ApplicationException.SeverityLevel;
import brinelix.main.java.core.exceptions.ApplicationExceptionHandler;
import brinelix.main.java.core.exceptions.DatabaseException;
import brinelix.main.java.core.exceptions.FatalApplicationException;
import brinelix.main.java.core.exceptions.SqlException;
import brinelix.main.java.gui.FileExtensionFilter;

/**
 * Handles database connections and database operations with an Access database schema using the <i>UCanAccess</i> library.
 * 
 * The Microsoft Access database must exist, its structure is not defined in the code.
 * 
 */
public final class MsAccessDatabase extends SqlDatabaseConnection {

	/**
	 * open appends this extension to the database name, and the filter below matches files that
	 * have it.
	 */
	public static final String SCHEMA_FILE_EXTENSION = "mdb";

	private static final FileExtensionFilter DATABASE_SCHEMA_EXTENSION_FILTER = new FileExtensionFilter(SCHEMA_FILE_EXTENSION);

	/**
	 * Loads the Access JDBC driver and initializes an instance of this class.
	 * 
	 * @throws FatalApplicationException
	 *             when the JDBC driver cannot be loaded
	 */
	public MsAccessDatabase() throws FatalApplicationException {
		try {
			// Loading the driver class lets DriverManager find it for the jdbc:ucanaccess URL in
			// open; if the class is missing, the failure is treated as fatal.
			Class.forName("net.ucanaccess.jdbc.UcanaccessDriver");
		} catch (ClassNotFoundException e) {
			throw new FatalApplicationException(e);
		}
	}

	@Override
	public void connect(String server, String username, String password) throws DatabaseException {
		// No database is contacted here; the values are only kept for later calls to open.
		user = username;
		this.password = password;
		this.server = new File(server);
		// File.mkdir creates only the last directory level, so a path whose parent does not exist
		// makes connect throw.
		if (!this.server.exists()) {
			// Create a directory for the databases if it does not exist.
			if (!this.server.mkdir() || !this.server.canWrite()) {
				throw new DatabaseException(this.server.toURI(), SeverityLevel.ERROR);
			}
		}
	}

	@Override
	public void disconnect() {
		close();

		server = null;
	}

	@Override
	public Set<String> showDatabases() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void create(String databaseName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void open(String databaseName) throws DatabaseException {
		// close any open connection
		close();
		// The file is looked up inside the directory given to connect; it must already exist,
		// because this class cannot create a database.
		database = new File(server, Utility.appendFileExtensionToName(databaseName, SCHEMA_FILE_EXTENSION));
		if (!database.exists()) {
			throw new DatabaseException(database.toURI(), SeverityLevel.ERROR);
		}

		// Open a database connection.
		try {
			// getCanonicalPath can throw IOException, which is wrapped in the same
			// DatabaseException as a driver failure.
			connection = DriverManager.getConnection((new StringBuilder("jdbc:ucanaccess://"))
					.append(database.getCanonicalPath()).toString(), user, password);
		} catch (SQLException e) {
			throw new DatabaseException(database.toURI(), SeverityLevel.ERROR, e);
		} catch (IOException e) {
			throw new DatabaseException(database.toURI(), SeverityLevel.ERROR, e);
		}
	}

	@Override
	public void close() {
		// Close the database connection if not already closed.
		if (connection != null) {
			try {
				connection.close();
				// The field is set to null only after a successful close; a failed close goes to
				// the handler instead of being thrown.
				connection = null;
			} catch (SQLException e) {
				ApplicationExceptionHandler.handleException(null, e, true);
			}
		}
	}

	@Override
	public void drop() throws DatabaseException {
		if (connection != null) {
			close();
		}

		if (database != null) {
			try {
				// database is set to null only after the file is deleted, so if deletion fails it
				// still points at the file.
				if (!database.delete()) {
					throw new DatabaseException(database.toURI(), SeverityLevel.ERROR);
				}
				database = null;
			} catch (SecurityException e) {
				throw new DatabaseException(database.toURI(), SeverityLevel.ERROR, e);
			}
		}
	}

	@Override
	public void dumpToFile(String databaseName, File file) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void importFromFile(String databaseName, File file) {
		throw new UnsupportedOperationException();
	}

	@Override
	public SqlDatabaseTable select(String selectQuery) throws DatabaseException {
		try {
			return new SqlDatabaseTable(executeQuery(selectQuery));
		} catch (SQLException e) {
			throw new DatabaseException(database.toURI(), SeverityLevel.ERROR, e);
		}
	}

	@Override
	public void update(String updateQuery) throws SqlException {
		executeUpdateQuery(updateQuery);
	}

	@Override
	public void update(String updateQuery, Object... values) throws SqlException {
		// The statement is closed by try-with-resources. Parameters are numbered from 1, so
		// values[0] binds to the first placeholder.
		try (PreparedStatement statement = connection.prepareStatement(updateQuery)) {
			for (int index = 1; index <= values.length; index++) {
				statement.setObject(index, values[index - 1]);
			}
			statement.executeUpdate();
		} catch (SQLException e) {
			throw new SqlException(database.toURI(), updateQuery, SeverityLevel.ERROR, e);
		}
	}

	@Override
	public void saveIntoDatabase(SqlObject databaseObject) throws SqlException {
		if (databaseObject == null) {
			throw new IllegalArgumentException();
		}

		// For a Gas the row is (hashCode, oxygen, helium), which goes into the table's id, oxygen
		// and helium columns.
		executeInsert(databaseObject.getSqlTableName(), databaseObject.toSqlDatabaseRow());
	}

	@Override
	public void deleteFromDatabase(SqlObject databaseObject) throws SqlException {
		if (databaseObject == null) {
			throw new IllegalArgumentException();
		}

		// The object's hashCode is matched against the id column, so a row is deleted only if it
		// was stored with its hash code as id, as Gas rows are.
		executeDelete(databaseObject.getSqlTableName(), databaseObject.hashCode());
	}

	// Inserts or replaces row into the database. The fields are bound as parameters.
	private void executeInsert(String tableName, SqlDatabaseRow values) throws SqlException {
		// Row fields are read from 1 up to getSize; for a three-field row the query ends in VALUES
		// (?,?,?).
		Object[] fields = new Object[values.getSize()];
		for (int index = 1; index <= fields.length; index++) {
			fields[index - 1] = values.getField(index);
		}
		update(new StringBuilder("INSERT OR REPLACE INTO ").append(tableName).append(" VALUES (")
				.append(Utility.join(Collections.nCopies(fields.length, "?"), ",")).append(");").toString(), fields);
	}

	// Deletes a row from a supplied table.
	private void executeDelete(String tableName, int id) throws SqlException {
		// id is an int, so it is written straight into the SQL text with no parameter binding.
		executeUpdateQuery(new StringBuilder("DELETE FROM ").append(tableName).append(" WHERE id = ").append(id)
				.append(";").toString());
	}

	// Executes a select query and retrieves the results.
	private ResultSet executeQuery(String query) throws SqlException {
		try {
			Statement queryStatement = connection.createStatement();

			return queryStatement.executeQuery(query);
		} catch (SQLException e) {
			throw new SqlException(database.toURI(), query, SeverityLevel.ERROR, e);
		}
	}

	// Executes an update query.
	private void executeUpdateQuery(String query) throws SqlException {
		try (Statement queryStatement = connection.createStatement()) {
			queryStatement.executeUpdate(query);
		} catch (SQLException e) {
			throw new SqlException(database.toURI(), query, SeverityLevel.ERROR, e);
		}
	}

	@Override
	public FileExtensionFilter getSchemaFileExtensionFilter() {
		return DATABASE_SCHEMA_EXTENSION_FILTER;
	}

	/**
	 * Stored by connect and passed again on each open.
	 */
	private String user;
	private String password;
	private Connection connection;

	/**
	 * server is the directory set by connect; database is the file last opened, which error
	 * reports and drop use.
	 */
	private File server;
	private File database;

}
