package brinelix.main.java.core;

import brinelix.main.java.core.exceptions.MalformedDataException;
import brinelix.main.java.gui.ApplicationMessageHandler;

/**
 * Class representing Nitrox gas mix.
 * 
 */
public final class Nitrox extends Gas {

	/**
	 * Initializes a Nitrox instance based on the molar percentage of oxygen.
	 * 
	 * @param oxygen
	 *            the oxygen molar percentage
	 * @throws MalformedDataException
	 *             when the supplied arguments are not valid
	 */
	public Nitrox(int oxygen) throws MalformedDataException {
		super(oxygen, 0);

		// Checked after super, which must come first. Oxygen at or below the air value is
		// rejected, so blendGas sends the exact air value to Air instead.
		if (oxygen <= Air.OXYGEN_IN_AIR_PERCENT) {
			throw new MalformedDataException();
		}
	}

	@Override
	public String toString() {
		return ApplicationMessageHandler.getStringText("Nitrox.0").concat(" ").concat(String.valueOf(oxygen));
	}

}
