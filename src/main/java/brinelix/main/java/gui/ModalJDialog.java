package brinelix.main.java.gui;

import java.awt.Component;

/**
 * Enforces a modal JDialog, which is basically a dialog that must be resolved
 * before the user can return to the main window. The {@code setModal} method
 * is called inside the constructor for the class.
 * 
 * @see ApplicationJDialog
 * 
 */
public class ModalJDialog extends ApplicationJDialog {

	/**
	 * Prevent compiler warning.
	 */
	private static final long serialVersionUID = -1386625328368218022L;

	/**
	 * Constructor to create a modal dialog window.
	 * 
	 * @param parent
	 *            The dialog owner.
	 * @param windowTitle
	 *            The title of the modal dialog.
	 */
	public ModalJDialog(final Component parent, final String windowTitle) {
		// The owner and title go to ApplicationJDialog; modality is set afterwards, so it applies
		// to every subclass before that subclass adds anything.
		super(parent, windowTitle);
		setModal(true);
	}

}
