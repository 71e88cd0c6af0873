/*
 * Gas whose oxygen must exceed Air.OXYGEN_IN_AIR_PERCENT, checked after Gas's own constructor.
 * toString prints a localized label followed by oxygen|helium.
 */
package brinelix.main.java.core;

import brinelix.main.java.core.exceptions.MalformedDataException;
import brinelix.main.java.gui.ApplicationMessageHandler;

public final class TriOx extends Gas {

	public TriOx(int oxygen, int helium) throws MalformedDataException {
		super(oxygen, helium);
		if (oxygen <= Air.OXYGEN_IN_AIR_PERCENT) {
			throw new MalformedDataException();
		}
	}
	
	@Override
	public String toString() {
		return ApplicationMessageHandler.getStringText("TriOx.0").concat(" ")
				.concat(String.valueOf(oxygen)).concat("|").concat(String.valueOf(helium));
	}
	
}
