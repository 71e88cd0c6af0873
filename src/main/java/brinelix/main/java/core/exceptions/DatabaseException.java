package brinelix.main.java.core.exceptions;

import java.net.URI;

/**
 * A failure to connect to, open, create or use a database, named by its location.
 */
public class DatabaseException extends ApplicationException {

	private static final long serialVersionUID = 1L;
	private static final int MESSAGE_CODE = 7;

	public DatabaseException(URI database, SeverityLevel severity) {
		this(database, severity, null);
	}

	public DatabaseException(URI database, SeverityLevel severity, Throwable cause) {
		// The database location is the single message argument.
		this(MESSAGE_CODE, new Object[] { database }, severity, cause);
	}

	/**
	 * Lets subclasses such as SqlException pass their own code and arguments.
	 */
	protected DatabaseException(int messageCode, Object[] messageArgs, SeverityLevel severity, Throwable cause) {
		super(messageCode, messageArgs, severity, cause);
	}
}
