package brinelix.main.java.core;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import brinelix.main.java.core.exceptions.ApplicationException;
import brinelix.main.java.core.exceptions.ApplicationExceptionHandler;
import brinelix.main.java.core.exceptions.DatabaseException;
import brinelix.main.java.core.exceptions.FatalApplicationException;
import brinelix.main.java.core.exceptions.FileIOException;
import brinelix.main.java.core.exceptions.SqlException;
import brinelix.main.java.gui.FileExtensionFilter;

/**
 * Provides SQL data management on SQLite databases stored in database files.
 * The SQLite database engine is embedded into the program.
 * 
 * <br><br>To be able to communicate with SQLite through SQL, the SQLite JDBC driver
 * is supplied with the program.
 */
public final class SQLiteDatabase extends SqlDatabaseConnection {
	/**
	 * The file extension that is used by default for SQLite .db files.
	 */
	public static final String SCHEMA_FILE_EXTENSION = "db";
	
	private final String dbFileExtension;
	private File server;
	private File database;
	private Connection connection;
	
	/**
	 * Creates a new SQLite Management class
	 * which uses {@link SQLiteDatabase#SCHEMA_FILE_EXTENSION}
	 * as default file extension for any database file.
	 * <br>The class is not connected to any database yet.
	 * @throws FatalApplicationException if it wasn't possible to
	 * load the SQLite JDBC driver
	 */
	public SQLiteDatabase() throws FatalApplicationException {
		this(SCHEMA_FILE_EXTENSION);
	}
	
	/**
	 * Creates a new SQLite Management class
	 * which uses the given dbFileExtension
	 * as default file extension for any database file.
	 * <br>The class is not connected to any database yet.
	 * @throws FatalApplicationException if it wasn't possible to
	 * load the SQLite JDBC driver
	 */
	public SQLiteDatabase(String dbFileExtension) throws FatalApplicationException {
		this.dbFileExtension = dbFileExtension;
		
		try {
			// Loading the driver class registers it with DriverManager, so a later "jdbc:sqlite:"
			// URL in open() can be resolved.
			Class.forName("org.sqlite.JDBC");
		} catch (ClassNotFoundException e) {
			throw new FatalApplicationException(e);
		}
	}
	
	/* ***************************************************************** */
	/* ************************* Dbms methods ************************** */
	/* ***************************************************************** */
	@Override
	public void connect(String host, String user, String password) throws DatabaseException {
		// For SQLite the host is a directory holding one file per database; user and password are
		// ignored.
		server = new File(host);
		// Fails only if the directory is missing and cannot be created, or was created but is not
		// writable; an existing but unwritable directory passes.
		if (!server.exists() && !(server.mkdir() && server.canWrite())) {
				throw new DatabaseException(server.toURI(), ApplicationException.SeverityLevel.ERROR);
		}
	}
	
	@Override
	public void disconnect() {
		// The open connection is closed before the directory is forgotten; the database file
		// reference is kept.
		close();
		server = null;
	}
	
	@Override
	public Set<String> showDatabases() throws DatabaseException {
		// Requires connect() first, since server is null until then.
		if (!server.canRead()) {
			throw new DatabaseException(server.toURI(), ApplicationException.SeverityLevel.ERROR);
		}
		// Every file with the configured extension counts as a database; its name without the
		// extension becomes the database name.
		File[] databaseFiles = server.listFiles(getSchemaFileExtensionFilter());
		
		Set<String> databaseNames = new HashSet<>(databaseFiles.length);
		for (File databaseFile : databaseFiles) {
			databaseNames.add(Utility.getBaseName(databaseFile));
		}
		return databaseNames;
	}

	@Override
	public void create(String databaseName) throws DatabaseException {
		File databaseFile = getDatabaseFile(databaseName);
		try {
			// An existing file is left untouched, so creating a database that already exists
			// succeeds without error.
			databaseFile.createNewFile();
		} catch (IOException e) {
			throw new DatabaseException(databaseFile.toURI(), ApplicationException.SeverityLevel.ERROR, e);
		}
	}
	
	@Override
	public void open(String databaseName) throws DatabaseException {
		// close any open connection
		close();
		File databaseFile = getDatabaseFile(databaseName);
		
		if (!databaseFile.exists()) {
			throw new DatabaseException(databaseFile.toURI(), ApplicationException.SeverityLevel.ERROR);
		}
		
		// open the new database
		try {
			// The canonical path keeps the URL independent of the working directory.
			connection = DriverManager.getConnection(
					new StringBuilder("jdbc:sqlite:").append(databaseFile.getCanonicalPath()).toString());
			// Set only after the connection succeeds, so a failed open leaves database pointing at
			// the previous file.
			database = databaseFile;
		} catch (SQLException e) {
			throw new DatabaseException(databaseFile.toURI(), ApplicationException.SeverityLevel.ERROR, e);
		} catch (IOException e) {
			throw new DatabaseException(databaseFile.toURI(), ApplicationException.SeverityLevel.ERROR, e);
		}
	}

	@Override
	public void close() {
		if (connection != null) {
			try {
				connection.close();
				// On a failed close the reference is kept and the error is reported rather than
				// thrown, so close() never throws.
				connection = null;
			} catch (SQLException e) {
				ApplicationExceptionHandler.handleException(null, e, true);
			}
		}
	}
	
	@Override
	public void drop() throws DatabaseException {
		close();
		
		if (database != null) {
			try {
				// The connection must already be closed, or the file may still be locked and the
				// delete fails.
				if (!database.delete()) {
					throw new DatabaseException(database.toURI(), ApplicationException.SeverityLevel.ERROR);
				}
				database = null;
			} catch (SecurityException e) {
				throw new DatabaseException(database.toURI(), ApplicationException.SeverityLevel.ERROR, e);
			}
		}
	}

	@Override
	public void dumpToFile(String databaseName, File destination) throws FileIOException {
		// Copies the raw file; a database that is still open may be copied mid-write.
		Utility.fileCopy(getDatabaseFile(databaseName), destination);
	}

	@Override
	public void importFromFile(String databaseName, File source) throws FileIOException {
		Utility.fileCopy(source, getDatabaseFile(databaseName));
	}
	
	@Override
	public SqlDatabaseTable select(String selectQuery) throws DatabaseException {
		try {
			return new SqlDatabaseTable(executeQuery(selectQuery));
		} catch (SQLException e) {
			throw new DatabaseException(database.toURI(), ApplicationException.SeverityLevel.ERROR, e);
		}
	}

	@Override
	public void update(String updateQuery) throws SqlException {
		executeUpdateQuery(updateQuery);
	}

	@Override
	public void update(String updateQuery, Object... values) throws SqlException {
		try (PreparedStatement statement = connection.prepareStatement(updateQuery)) {
			for (int index = 1; index <= values.length; index++) {
				statement.setObject(index, values[index - 1]);
			}
			statement.executeUpdate();
		} catch (SQLException e) {
			throw new SqlException(database.toURI(), updateQuery, ApplicationException.SeverityLevel.ERROR, e);
		}
	}

	@Override
	public void saveIntoDatabase(SqlObject object) throws SqlException {
		if (object == null) {
			throw new IllegalArgumentException();
		}
		executeInsert(object.getSqlTableName(), object.toSqlDatabaseRow());
	}

	@Override
	public void deleteFromDatabase(SqlObject object) throws SqlException {
		if (object == null) {
			throw new IllegalArgumentException();
		}
		
		// The id used for deletion is the object's hash code, which must match the id written as
		// the first column on save.
		executeDelete(object.getSqlTableName(), object.hashCode());
	}
	
	/* ***************************************************************** */
	/* *************************** Queries ***************************** */
	/* ***************************************************************** */
	private void executeInsert(String table, SqlDatabaseRow row) throws SqlException {
		int rowLength = row.getSize();
		// INSERT OR REPLACE turns a save with an existing primary key into an overwrite, so saving
		// the same object twice keeps one row. One placeholder is added per field, e.g. three
		// fields give "VALUES (?,?,?);".
		String query = new StringBuilder("INSERT OR REPLACE INTO ")
		.append(table)
		.append(" VALUES (")
		.append(Utility.join(Collections.nCopies(rowLength, "?"), ","))
		.append(");")
		.toString();
		
		try (PreparedStatement statement = connection.prepareStatement(query)) {
			// JDBC parameter and row field indexes both start at 1, so the same index serves both.
			for (int columnIndex = 1; columnIndex <= rowLength; columnIndex++) {
				Object value = row.getField(columnIndex);
				if (value == null) {
					statement.setNull(columnIndex, Types.VARCHAR);
				} else {
					// Every value is bound as text; SQLite's column affinity converts it, e.g. the
					// integer id column.
					statement.setString(columnIndex, value.toString());
				}
			}
			statement.executeUpdate();
		} catch (SQLException e) {
			throw new SqlException(database.toURI(), query, ApplicationException.SeverityLevel.ERROR, e);
		}
	}
	
	private void executeDelete(String table, int recordId) throws SqlException {
		executeUpdateQuery(
				new StringBuilder("DELETE FROM ")
				.append(table)
				.append(" WHERE id = ")
				.append(recordId)
				.append(";").toString()
				);
	}
	
	private ResultSet executeQuery(String query) throws SqlException {
		try {
			Statement statement = connection.createStatement();
			return statement.executeQuery(query);
		} catch (SQLException e) {
			throw new SqlException(database.toURI(), query, ApplicationException.SeverityLevel.ERROR, e);
		}
	}
	
	private void executeUpdateQuery(String query) throws SqlException {
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate(query);
		} catch (SQLException e) {
			throw new SqlException(database.toURI(), query, ApplicationException.SeverityLevel.ERROR, e);
		}
	}
	
	/**
	 * Returns a filter for the file extension used by SQLite database files.
	 * That is {@link SQLiteDatabase#SCHEMA_FILE_EXTENSION} by default,
	 * but can be set otherwise.
	 * @return a filter for the file extension that SQLite database files use.
	 */
	@Override
	public FileExtensionFilter getSchemaFileExtensionFilter() {
		return new FileExtensionFilter(dbFileExtension);
	}
	
	private File getDatabaseFile(String databaseName) {
		return new File(server, Utility.appendFileExtensionToName(databaseName, dbFileExtension));
	}
	
	@Override
	public void beginTransaction() throws SqlException {
		// Until END TRANSACTION, each statement on this connection belongs to the same
		// transaction.
		executeUpdateQuery("BEGIN TRANSACTION;");
	}
	
	@Override
	public void commitTransaction() throws SqlException {
		executeUpdateQuery("END TRANSACTION;");
	}
	
	@Override
	public void rollbackTransaction() {
		try {
			executeUpdateQuery("ROLLBACK TRANSACTION;");
		} catch (SqlException e) {
			// A rollback failure is reported but swallowed, so a caller can roll back in an error
			// path without a second exception.
			ApplicationExceptionHandler.handleException(null, e, true);
		}
	}
}
