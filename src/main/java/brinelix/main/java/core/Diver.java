package brinelix.main.java.core;

import brinelix.main.java.core.exceptions.MalformedDataException;

/**
 * Represents a diver.
 */
public final class Diver implements Person, Comparable<Diver> {
  /** The table's name. */
  private static final String TABLE_NAME = "Buddies";
  /** The table's create query. */
  public static final String TABLE_CREATE_QUERY =
      "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
      + "id INTEGER NOT NULL,"
      + " first_name TEXT NOT NULL,"
      + " family_name TEXT NOT NULL,"
      + " PRIMARY KEY (id)"
      + ");";
  /** The table's select query. */
  public static final String TABLE_SELECT_QUERY = 
      "SELECT first_name, family_name"
      + " FROM " + TABLE_NAME +";";

  /**
   * Gets a Diver object from a SqlDatabaseRow object. */
  public static Diver
  fromSqlDatabaseRow(SqlDatabaseRow row) throws MalformedDataException {
    if (row == null) throw new IllegalArgumentException();
    
    String firstName  = row.getField(1, String.class);
    String familyName = row.getField(2, String.class);

    return new Diver(firstName, familyName);
  }

  /** The diver's first name. */
  private final String firstName;
  /** The diver's family name. */
  private final String familyName;
  
  /**
   * Constructs the object.
   * @param firstName  The diver's first name  (not null, not empty)
   * @param familyName The diver's family name (not null)
   * @throws MalformedDataException */
  public
  Diver (String firstName, String familyName) throws MalformedDataException {
    // The family name may be empty, but the first name may not.
    if (firstName == null || familyName == null || firstName.isEmpty()) {
      throw new MalformedDataException();
    }
    this.firstName  = firstName;
    this.familyName = familyName;
  }
  
  /** Getter. */ @Override
  public String
  getFirstName() {
    return firstName;
  }
  /** Getter. */ @Override
  public String
  getFamilyName() {
    return familyName;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Uses the same two fields as equals; the value is also the row id written by
    // toSqlDatabaseRow.
    result = prime * result + familyName.hashCode();
    result = prime * result + firstName.hashCode();
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    
    if (obj == null) return false;
    if (!(obj instanceof Diver)) return false;
    
    Diver other = (Diver) obj;
    if (   !firstName.equals(other.firstName)
        || !familyName.equals(other.familyName))
                                   return false;
    
    return true;
  }
  
  /** {@inheritDoc}
   * 
   * Comparison ranks:
   * 1. Family name
   * 2. First name
   */
  @Override
  public int
  compareTo(Diver other) {
    int result;
    // Sorted by family name first, then first name, e.g. "Ann Zed" sorts after "Zoe Adams".
    if ((result = familyName.compareTo(other.familyName)) != 0) {
      return result;
    }
    return firstName.compareTo(other.firstName);
  }
  
  /** {@inheritDoc}. */
  @Override public String
  toString() {
    // With an empty family name this ends with a trailing space.
    return firstName + " " + familyName;
  }
  
  /**
   * {@inheritDoc}
   *
   * The table
   * <pre>
   * Buddies
   *   id           INTEGER NOT NULL
   *   first_name   TEXT NOT NULL
   *   family_name  TEXT NOT NULL
   * </pre>
   */
  @Override public SqlDatabaseRow
  toSqlDatabaseRow() {
    // Stores the hash code as primary key, so equal divers map to one row and a collision between
    // different divers would clash.
    return new SqlDatabaseRow(this.hashCode(), firstName, familyName);
  }

  /** {@inheritDoc} */
  @Override
  public String
  getSqlTableName() {
    return TABLE_NAME;
  }
}
