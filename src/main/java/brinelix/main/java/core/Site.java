/*
 * Site is an immutable value made of a non-empty locality name and a non-empty site name, stored
 * as one row of the Sites table. toSqlDatabaseRow writes the row as id, locality_name, site_name,
 * with hashCode() as the id. fromSqlDatabaseRow rebuilds a Site from the two columns that
 * TABLE_SELECT_QUERY returns. Equality, hashing and ordering all depend on the two names only.
 */
package brinelix.main.java.core;

import brinelix.main.java.core.exceptions.MalformedDataException;

public final class Site implements SqlObject, Comparable<Site> {
	private static final String TABLE_NAME = "Sites";
	
	/**
	 * The id column gets hashCode() from toSqlDatabaseRow, so two sites with equal names always
	 * map to the same primary key.
	 */
	public static final String TABLE_CREATE_QUERY = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
		.append(TABLE_NAME)
		.append(" (")
		.append("id INTEGER NOT NULL, locality_name TEXT NOT NULL, site_name TEXT NOT NULL, PRIMARY KEY (id)") 
		.append(");").toString();
	
	/**
	 * Only the two names are selected, not id, so column 1 is the locality and column 2 is the
	 * site, as fromSqlDatabaseRow expects.
	 */
	public static final String TABLE_SELECT_QUERY = new StringBuilder("SELECT locality_name, site_name FROM ")
		.append(TABLE_NAME)
		.append(";").toString();
	
	private final String localityName;
	private final String siteName;
	
	public static Site fromSqlDatabaseRow(SqlDatabaseRow row) throws MalformedDataException {
		if (row == null) {
			throw new IllegalArgumentException();
		}
		
		// A non-string field throws ClassCastException here. A null field passes the cast and is
		// then rejected by the constructor.
		String localityName = row.getField(1, String.class);
		String siteName = row.getField(2, String.class);
		
		return new Site(localityName, siteName); 
	}
	
	public Site(final String localityName, final String siteName) throws MalformedDataException {
		if (localityName == null || siteName == null || localityName.isEmpty() || siteName.isEmpty()) {
			throw new MalformedDataException();
		}
		
		this.localityName = localityName;
		this.siteName = siteName;
	}
	
	public String getLocalityName() {
		return localityName;
	}

	public String getSiteName() {
		return siteName;
	}

	@Override
	public int hashCode() {
		// Example: names "a" (97) and "b" (98) give 31*1+97=128, then 31*128+98=4066; int
		// arithmetic wraps silently on overflow.
		final int prime = 31;
		int result = 1;
		result = prime * result + localityName.hashCode();
		result = prime * result + siteName.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (!(obj instanceof Site)) {
			return false;
		}
		
		Site other = (Site) obj;
		if (!localityName.equals(other.localityName) || !siteName.equals(other.siteName)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public int compareTo(Site other) {
		// This orders by the combined "locality - site" text, so the locality decides first.
		return toString().compareTo(other.toString());
	}
	
	@Override
	public String toString() {
		return new StringBuilder()
			.append(localityName)
			.append(" - ")
			.append(siteName)
			.toString();
	}
	
	/* ***************************************************************** */
	/* ************************* SqlObject methods ********************* */
	/* ***************************************************************** */
	@Override
	public SqlDatabaseRow toSqlDatabaseRow() {
		// The field order must match the table's column order, because rows are inserted by
		// position.
		return new SqlDatabaseRow(
				hashCode(),
				localityName,
				siteName
				);
	}

	@Override
	public String getSqlTableName() {
		return TABLE_NAME;
	}
}
