/*
 * Builds a Gas with 21 percent oxygen and zero for the Gas constructor's second value, and gets
 * its display name from the message handler.
 */
package brinelix.main.java.core;

import brinelix.main.java.core.exceptions.MalformedDataException;
import brinelix.main.java.gui.ApplicationMessageHandler;

/**
 * Defines the standard air mixture.
 */
public final class Air extends Gas {
  protected static final int OXYGEN_IN_AIR_PERCENT = 21;

  /** Constructs the object. */
  public
  Air() throws MalformedDataException {
    super(OXYGEN_IN_AIR_PERCENT, 0);
  }
  
  /**
   * {@inheritDoc}.
   */
  @Override
  public String
  toString() {
    // The name is looked up under the key Air.0, not written into the code.
    return ApplicationMessageHandler.getStringText("Air.0");
  }
}
