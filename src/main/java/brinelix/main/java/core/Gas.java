package brinelix.main.java.core;

import brinelix.main.java.core.exceptions.MalformedDataException;

/**
 * Represents the different breathing gas mixtures based on the gas molar percentage.
 * 
 */
public abstract class Gas implements SqlObject, Comparable<Gas> {

	// Database table settings.
	private static final String TABLE_NAME = "Gases";
	public static final String TABLE_CREATE_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " (id INTEGER NOT NULL, oxygen INTEGER NOT NULL, helium INTEGER NOT NULL, PRIMARY KEY (id));";
	public static final String TABLE_SELECT_QUERY = "SELECT oxygen, helium FROM " + TABLE_NAME + ";";

	/**
	 * Returns an instance of a valid gas type object based on the supplied row from an SQL database.
	 * 
	 * Returns an object matching the supplied oxygen and helium molar percentage gas data. The order of checking follows: Heliox, Trimix,
	 * TriOx for helium percentages above 0 and Air, Nitrox for a helium percentage of 0.
	 * 
	 * @param row
	 *            the row retrieved from the database
	 * @return a valid gas instance
	 * @throws MalformedDataException
	 *             when data are not valid
	 */
	public static Gas fromSqlDatabaseRow(SqlDatabaseRow row) throws MalformedDataException {
		if (row == null) {
			throw new IllegalArgumentException();
		}

		// Fields are read by position, starting at 1, so the row must follow the column order of
		// TABLE_SELECT_QUERY (oxygen, helium). A row from toSqlDatabaseRow starts with the id
		// instead.
		int oxygen = (int) row.getField(1, Integer.class);
		int helium = (int) row.getField(2, Integer.class);

		return blendGas(oxygen, helium);
	}

	/**
	 * Returns a gas instance of a type determined by the parameter values.
	 * 
	 * @param oxygen
	 *            the oxygen molar percentage value
	 * @param helium
	 *            the helium molar percentage value
	 * @return a valid gas instance
	 * @throws MalformedDataException
	 *             when the data are not valid
	 */
	public static Gas blendGas(int oxygen, int helium) throws MalformedDataException {
		if (helium == 0) { // Air or Nitrox.
			if (oxygen == Air.OXYGEN_IN_AIR_PERCENT) {
				return new Air();
			} else {
				return new Nitrox(oxygen);
			}
		} else { // Heliox, Trimix or TriOx.
			// This is tested before the oxygen range, so a mix whose parts add to 100 is always
			// Heliox. For example, 21/79 never becomes Trimix.
			if (oxygen + helium == 100) { // Heliox.
				return new Heliox(oxygen);
			} else if (oxygen <= Air.OXYGEN_IN_AIR_PERCENT) {
				return new Trimix(oxygen, helium);
			} else { // TriOx.
				return new TriOx(oxygen, helium);
			}
		}
	}

	/**
	 * Creates a valid gas mixture with the supplied parameters.
	 * 
	 * @param oxygen
	 *            the oxygen molar percentage
	 * @param helium
	 *            the helium molar percentage
	 * @throws MalformedDataException
	 *             when the data are not consistent
	 */
	protected Gas(int oxygen, int helium) throws MalformedDataException {
		// Helium is already non-negative, so the sum can fall below oxygen only by int overflow.
		// For example, oxygen 50 with helium Integer.MAX_VALUE wraps negative.
		if (oxygen <= 0 || helium < 0 || oxygen + helium < oxygen || oxygen + helium > 100) {
			throw new MalformedDataException().withDataDescriptor(new MalformedDataException.MalformedDataDescriptor(Gas.class)
					.append("oxygen", oxygen).append("helium", helium));
		}

		this.oxygen = oxygen;
		this.helium = helium;
	}

	@Override
	public final int hashCode() {
		// This value is also the row id written by toSqlDatabaseRow and used to delete rows, so
		// changing the formula detaches stored rows. Oxygen 32 with helium 0 gives 31 * 31 + 32 =
		// 993.
		final int prime = 31;
		int result = 1;
		result = prime * result + helium;
		result = prime * result + oxygen;
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (obj == null)
			return false;

		if (!(obj instanceof Gas))
			return false;

		Gas other = (Gas) obj;
		if (helium != other.helium || oxygen != other.oxygen) {
			return false;
		}

		return true;
	}

	@Override
	public final int compareTo(Gas other) {
		// Orders by the localized display text, so the order follows the language and compares
		// digits as characters. For example, "Nitrox 100" sorts before "Nitrox 32".
		return this.toString().compareTo(other.toString());
	}

	@Override
	public abstract String toString();

	@Override
	public final SqlDatabaseRow toSqlDatabaseRow() {
		// The order id, oxygen, helium must match TABLE_CREATE_QUERY, since inserts bind values by
		// position.
		return new SqlDatabaseRow(hashCode(), oxygen, helium);
	}

	@Override
	public final String getSqlTableName() {
		return TABLE_NAME;
	}

	protected final int oxygen;
	protected final int helium;

	public final int getOxygen() {
		return oxygen;
	}

	public final int getHelium() {
		return helium;
	}

}
