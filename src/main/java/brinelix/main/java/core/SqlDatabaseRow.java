package brinelix.main.java.core;

/**
 * Represents a row of data that derives from a SQL database query.
 * 
 * <br><br>Use {@link #getField(int)} or {@link #getField(int, Class)}
 * to receive data from the object.
 * The field indexation (columnIndex) is taken from SQL directly,
 * which means that it starts at index 1.
 */
public final class SqlDatabaseRow {
	private static final char QUERY_FIELD_QUOTE = '\'';
	private static final char QUERY_FIELD_SEPARATOR = ',';
	private final Object[] row;
	
	/**
	 * Creates a new SqlDatabaseRow from the given row.
	 * The row is stored internally as instance of Object[].
	 * @param row a row of any objects. The array is stored internally
	 * in its original (array) form without any copy operation.
	 */
	public SqlDatabaseRow(final Object... row) {
		// The caller's array is shared, so changing it afterwards changes this row.
		this.row = row;
	}
	
	/**
	 * Returns the field of the given columnIndex cast to the given type.
	 * @param columnIndex the column to receive the field from.
	 * The indexation starts at 1! Column 0 yields an {@link ArrayIndexOutOfBoundsException}.
	 * @param type the class to cast the internal field to.
	 * @return the field casted to type
	 * @throws ClassCastException if the field cannot be cast to type
	 * @see SqlDatabaseRow#getField(int)
	 */
	public <T> T getField(final int columnIndex, final Class<T> type) {
		return type.cast(getField(columnIndex));
	}
	
	/**
	 * Returns the field at index columnIndex of the row.
	 * @param columnIndex the column to receive the field from.
	 * The indexation starts at 1! Column 0 yields an {@link ArrayIndexOutOfBoundsException}.
	 * @return the field that lies at the given column
	 * @see SqlDatabaseRow#getField(int, Class)
	 */
	public Object getField(int columnIndex) {
		// Converts the 1-based SQL column index to the 0-based array index.
		return row[columnIndex - 1];
	}
	
	/**
	 * Returns the number of stored fields in this object.
	 * @return the amount of fields
	 */
	public int getSize() {
		return row.length;
	}

	/**
	 * Returns a String-representation of the object that is
	 * formatted according to the string format used by SQLite queries.
	 * That means that every field will be enclosed into a pair of single-quotes
	 * and separated with a comma from each other.
	 */
	@Override
	public String toString() {
		StringBuilder value = new StringBuilder();
		for (Object column: row) {
			if (column == null) {
				value.append("null");
			} else {
				value.append(QUERY_FIELD_QUOTE).append(column).append(QUERY_FIELD_QUOTE);
			}
			value.append(QUERY_FIELD_SEPARATOR);
		}
		
		// Drops the trailing separator, e.g. 'a','b', becomes 'a','b'. An empty row throws,
		// because the length is zero and the end index becomes -1.
		return value.substring(0, value.length() - 1);
	}
}
