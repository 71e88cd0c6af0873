/*
 * Reads a JDBC ResultSet to its end when constructed and keeps every row in memory as a
 * SqlDatabaseRow. The column count is taken from the result metadata. Callers can then count the
 * rows and columns or iterate the rows after the ResultSet is gone.
 */
package brinelix.main.java.core;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a table of data that derives from a SQL database query.
 */
public final class SqlDatabaseTable implements Iterable<SqlDatabaseRow> {
	private final List<SqlDatabaseRow> table;
	private final int columnCount;
	
	public SqlDatabaseTable(ResultSet resultSet) throws SQLException {
		if (resultSet == null) {
			throw new IllegalArgumentException();
		}
		
		table = new ArrayList<SqlDatabaseRow>();
		columnCount = resultSet.getMetaData().getColumnCount();

		// JDBC columns start at 1, so array slot 0 holds column 1; this matches
		// SqlDatabaseRow.getField, which subtracts 1.
		while (resultSet.next()) {
			Object[] data = new Object[columnCount];
			
			for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
				data[columnIndex] = resultSet.getObject(columnIndex + 1);
			}
			
			table.add(new SqlDatabaseRow(data));
		}
	}
	
	public int getNumRows() {
		return table.size();
	}
	
	public int getNumColumns() {
		return columnCount;
	}

	@Override
	public Iterator<SqlDatabaseRow> iterator() {
		return table.iterator();
	}
	
	@Override
	public String toString() {
		// For example, 3 rows of 2 columns print as "SQL table [3, 2]".
		return new StringBuilder("SQL table [")
		.append(table.size())
		.append(", ")
		.append(columnCount)
		.append("]").toString();
	}
}
