package brinelix.main.java.core.exceptions;

import java.awt.Component;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import javax.swing.JOptionPane;

import brinelix.main.java.core.ApplicationProperties;
import brinelix.main.java.core.HttpConnector;
import brinelix.main.java.core.Utility;
import brinelix.main.java.gui.ApplicationMessageHandler;
import brinelix.main.java.gui.UserSettings;

/**
 * Handles the exceptions the application catches: each one is written with its
 * stack trace to the log file in the user data directory, reported to the
 * application's web site when the user allows error reporting (silent ones too)
 * and, unless silent, shown to the user by its message code.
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
		// Logging comes first because the report is built from the exact text written to the log.
		String logText = logException(throwable);
		// The setting is read on every call, so switching reporting on or off applies to the next
		// exception handled.
		if (UserSettings.getBoolean(UserSettings.Key.ERROR_REPORTING)) {
			sendErrorReport(logText);
		}

		if (!silent) {
			if (throwable instanceof ApplicationException) {
				ApplicationException e = (ApplicationException) throwable;
				ApplicationMessageHandler.displayUIMessage(parent, e.getMessageCode(), e.getMessageArgs(),
						toMessageType(e.getSeverity()));
			} else {
				// Any other throwable shows message code 0 with no arguments, always as an error.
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

	/**
	 * Sends the report on its own thread, so a slow or unreachable server does not
	 * block the caller (often the event dispatch thread). A failed send is only
	 * written to the log file: it is neither shown nor reported again.
	 */
	private static void sendErrorReport(String logText) {
		// Built on the calling thread, so the settings dump reflects the moment of the exception,
		// not of the send.
		final String report = Utility.getApplicationNameAndVersion() + Utility.STRING_NEWLINE_SEPARATOR
				+ Utility.getEnvironmentNameAndVersion() + Utility.STRING_NEWLINE_SEPARATOR
				+ Utility.getSystemPropertyNameAndValue(Utility.JAVA_LIBRARY_PATH_PROPERTY) + Utility.STRING_NEWLINE_SEPARATOR
				+ Utility.getSystemPropertyNameAndValue(Utility.JAVA_USER_DIR_PROPERTY) + Utility.STRING_NEWLINE_SEPARATOR
				+ UserSettings.dumpCurrentSettings() + logText;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int responseCode = HttpConnector.simpleMultipartPostRequest(new URL(ApplicationProperties
							.get(ApplicationProperties.Key.APPLICATION_ERROR_REPORT_URL)), "error_report", report);
					// Only 200 counts as success; any other 2xx code is logged as a failure too.
					if (responseCode != HttpURLConnection.HTTP_OK) {
						throw new IOException("Error report refused with HTTP response code " + responseCode);
					}
				} catch (Exception e) {
					// Only logged, never reported, so a failing report cannot start another
					// report.
					logException(e);
				}
			}
		}).start();
	}

	/**
	 * @return the text written to the log file: a time stamp, the application name and
	 *         version and the stack trace
	 */
	private static synchronized String logException(Throwable throwable) {
		StringWriter logText = new StringWriter();
		PrintWriter logTextWriter = new PrintWriter(logText);
		logTextWriter.println(new Date() + " " + Utility.getApplicationNameAndVersion());
		if (throwable != null) {
			throwable.printStackTrace(logTextWriter);
		} else {
			logTextWriter.println("Unknown error (no throwable)");
		}
		File logFile = getLogFile();
		// Creates the data directory on first use. Its result is ignored; a failure surfaces as
		// the IOException below.
		logFile.getParentFile().mkdirs();
		// The second argument appends, so earlier entries are kept.
		try (PrintWriter writer = new PrintWriter(new FileWriter(logFile, true))) {
			writer.print(logText);
		} catch (IOException e) {
			// The log is the last resort: a failure to write it goes to the console only.
			e.printStackTrace();
		}
		return logText.toString();
	}

	private static int toMessageType(ApplicationException.SeverityLevel severity) {
		switch (severity) {
		case NOTICE:
			return JOptionPane.INFORMATION_MESSAGE;
		case WARNING:
			return JOptionPane.WARNING_MESSAGE;
		// ERROR and any level added later both fall here.
		default:
			return JOptionPane.ERROR_MESSAGE;
		}
	}
}
