package brinelix.main.java.core.exceptions;

import java.io.File;
import java.util.Arrays;

/**
 * A failure to read, write, copy or create the files given.
 */
public class FileIOException extends ApplicationException {

	private static final long serialVersionUID = 1L;
	private static final int MESSAGE_CODE = 8;

	public FileIOException(File[] files, SeverityLevel severity) {
		this(files, severity, null);
	}

	public FileIOException(File[] files, SeverityLevel severity, Throwable cause) {
		// The files are flattened into one string argument, e.g. "[a.txt, b.txt]", or "null" for a
		// null array.
		super(MESSAGE_CODE, new Object[] { Arrays.toString(files) }, severity, cause);
	}
}
