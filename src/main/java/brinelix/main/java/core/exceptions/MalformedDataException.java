package brinelix.main.java.core.exceptions;

/**
 * Data that breaks the rules of its type, optionally described by a {@link MalformedDataDescriptor}.
 */
public class MalformedDataException extends ApplicationException {

	private static final long serialVersionUID = 1L;
	private static final int MESSAGE_CODE = 10;

	/**
	 * Not final: it is set after construction, may stay null, and can be replaced by a later call.
	 */
	private MalformedDataDescriptor dataDescriptor;

	public MalformedDataException() {
		super(MESSAGE_CODE, SeverityLevel.ERROR);
	}

	public MalformedDataException(SeverityLevel severity, Throwable cause) {
		super(MESSAGE_CODE, severity, cause);
	}

	/**
	 * Attaches the description of the invalid data.
	 * 
	 * @return this exception, so that it can be thrown in one expression
	 */
	public MalformedDataException withDataDescriptor(MalformedDataDescriptor dataDescriptor) {
		this.dataDescriptor = dataDescriptor;
		return this;
	}

	@Override
	public String getMessage() {
		// With a descriptor, gives e.g. "Message 10: Invalid data in type 'x.Dive': [ depth = -1;
		// ]".
		return dataDescriptor == null ? super.getMessage() : super.getMessage() + ": " + dataDescriptor;
	}

	/**
	 * The type whose data is invalid and the names and values of that data.
	 */
	public static class MalformedDataDescriptor {

		private final Class<?> type;
		private final StringBuilder values = new StringBuilder();

		public MalformedDataDescriptor(Class<?> type) {
			this.type = type;
		}

		public MalformedDataDescriptor append(String name, Object value) {
			// Every pair ends in "; ", so one pair prints "[ a = 1; ]" and none prints "[ ]". Null
			// names and values print "null".
			values.append(name).append(" = ").append(value).append("; ");
			return this;
		}

		@Override
		public String toString() {
			return "Invalid data in type '" + (type == null ? "unknown" : type.getName()) + "': [ " + values + "]";
		}
	}
}
