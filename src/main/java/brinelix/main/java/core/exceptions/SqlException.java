package brinelix.main.java.core.exceptions;

import java.net.URI;

/**
 * A failed SQL statement on a database, with the statement that failed.
 */
public class SqlException extends DatabaseException {

	private static final long serialVersionUID = 1L;
	private static final int MESSAGE_CODE = 21;

	public SqlException(URI database, String query, SeverityLevel severity, Throwable cause) {
		// Goes through the protected constructor so the failed query follows the database as the
		// second argument.
		super(MESSAGE_CODE, new Object[] { database, query }, severity, cause);
	}
}
