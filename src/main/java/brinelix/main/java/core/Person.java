package brinelix.main.java.core;

/**
 * Provides the basic properties of a person.
 * 
 */
public interface Person extends SqlObject {

	/**
	 * Returns the firstname of this person.
	 * 
	 * @return the firstname
	 */
	public String getFirstName();

	/**
	 * Returns the family name of this person.
	 * 
	 * @return the family name
	 */
	public String getFamilyName();

}
