package brinelix.main.java.core.exceptions;

import java.util.Arrays;

/**
 * The base of all checked application exceptions. Each carries a message code
 * into the message bundles (the code also selects the message dialog's title),
 * the arguments of that message and its severity.
 */
public class ApplicationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The severity of an exception, declared in rising order.
	 */
	public static enum SeverityLevel {
		NOTICE, WARNING, ERROR
	}

	private final int messageCode;
	private final Object[] messageArgs;
	private final SeverityLevel severity;

	public ApplicationException(int messageCode, SeverityLevel severity) {
		this(messageCode, null, severity, null);
	}

	public ApplicationException(int messageCode, SeverityLevel severity, Throwable cause) {
		this(messageCode, null, severity, cause);
	}

	public ApplicationException(int messageCode, Object[] messageArgs, SeverityLevel severity) {
		this(messageCode, messageArgs, severity, null);
	}

	protected ApplicationException(int messageCode, Object[] messageArgs, SeverityLevel severity, Throwable cause) {
		// The text Exception.getMessage returns, and so the log, reads e.g. "Message 7
		// [file:/x.db]", or "Message 5" without arguments.
		super("Message " + messageCode + (messageArgs != null ? " " + Arrays.toString(messageArgs) : ""), cause);
		this.messageCode = messageCode;
		// May be null. The getter returns this same array, so changes made through it show in the
		// displayed message.
		this.messageArgs = messageArgs;
		// A null severity makes the handler's switch throw NullPointerException when the exception
		// is shown.
		this.severity = severity;
	}

	public int getMessageCode() {
		return messageCode;
	}

	public Object[] getMessageArgs() {
		return messageArgs;
	}

	public SeverityLevel getSeverity() {
		return severity;
	}
}
