package brinelix.main.java.core;

import brinelix.main.java.core.exceptions.MalformedDataException;
import brinelix.main.java.gui.ApplicationMessageHandler;

/**
 * Class representing Heliox gas mix.
 *
 */
public final class Heliox extends Gas {

	/**
	 * Initializes a Heliox instance based on the molar percentage of oxygen.
	 * 
	 * Every non-oxygen gas constituent is considered to be Helium.
	 * 
	 * @param oxygen
	 *            the oxygen molar percentage
	 * @throws MalformedDataException
	 *             when the supplied arguments are not valid
	 */
	public Heliox(int oxygen) throws MalformedDataException {
		// Helium is the remainder to 100, so oxygen 21 yields helium 79. Oxygen above 100 gives
		// negative helium, which Gas rejects.
		super(oxygen, 100 - oxygen);
	}

	@Override
	public String toString() {
		return ApplicationMessageHandler.getStringText("Heliox.0").concat(" ").concat(String.valueOf(oxygen));
	}

}
