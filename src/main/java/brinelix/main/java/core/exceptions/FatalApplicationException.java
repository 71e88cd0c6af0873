package brinelix.main.java.core.exceptions;

/**
 * An error the application cannot recover from, such as a missing driver or resource.
 */
public class FatalApplicationException extends ApplicationException {

	private static final long serialVersionUID = 1L;
	private static final int MESSAGE_CODE = 5;

	public FatalApplicationException() {
		// Severity is fixed at ERROR; no constructor accepts another level.
		super(MESSAGE_CODE, SeverityLevel.ERROR);
	}

	public FatalApplicationException(Throwable cause) {
		super(MESSAGE_CODE, SeverityLevel.ERROR, cause);
	}
}
