package brinelix.main.java.core.exceptions;

import java.awt.Component;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import javax.swing.JOptionPane;

import brinelix.main.java.core.Utility;
import brinelix.main.java.gui.ApplicationMessageHandler;

/**
 * Handles the exceptions the application catches: each one is written with its
 * stack trace to the log file in the user data directory and, unless silent,
 * shown to the user by its message code.
 */
public final class ApplicationExceptionHandler {

	/**
	 * The message code shown for a throwable that is no {@link ApplicationException}.
	 */
	private static final int GENERAL_ERROR_MESSAGE_CODE = 0;
	private static final String LOG_FILE_NAME = "error.log";

	private ApplicationExceptionHandler() {
	}

	public static void handleException(Component parent, Throwable throwable, boolean silent) {
		logException(throwable);

		if (!silent) {
			if (throwable instanceof ApplicationException) {
				ApplicationException e = (ApplicationException) throwable;
				ApplicationMessageHandler.displayUIMessage(parent, e.getMessageCode(), e.getMessageArgs(),
						toMessageType(e.getSeverity()));
			} else {
				ApplicationMessageHandler.displayUIMessage(parent, GENERAL_ERROR_MESSAGE_CODE, null,
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * @return the paths of the files the handled exceptions are written to
	 */
	public static String[] getPathsToCurrentLogFiles() {
		return new String[] { getLogFile().getAbsolutePath() };
	}

	private static File getLogFile() {
		return new File(Utility.getApplicationDataDirectoryPath(), LOG_FILE_NAME);
	}

	private static synchronized void logException(Throwable throwable) {
		File logFile = getLogFile();
		logFile.getParentFile().mkdirs();
		try (PrintWriter writer = new PrintWriter(new FileWriter(logFile, true))) {
			writer.println(new Date() + " " + Utility.getApplicationNameAndVersion());
			if (throwable != null) {
				throwable.printStackTrace(writer);
			} else {
				writer.println("Unknown error (no throwable)");
			}
		} catch (IOException e) {
			// The log is the last resort: a failure to write it goes to the console only.
			e.printStackTrace();
		}
	}

	private static int toMessageType(ApplicationException.SeverityLevel severity) {
		switch (severity) {
		case NOTICE:
			return JOptionPane.INFORMATION_MESSAGE;
		case WARNING:
			return JOptionPane.WARNING_MESSAGE;
		default:
			return JOptionPane.ERROR_MESSAGE;
		}
	}
}
