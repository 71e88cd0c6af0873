/*
 * Builds a Swing dialog that disposes itself when closed, carries the application icons, and
 * centres itself on its parent component each time it is sized or packed.
 */
package brinelix.main.java.gui;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

public class ApplicationJDialog extends JDialog {

	private static final long serialVersionUID = 710902622214810074L;

	private final Component parent;

	public ApplicationJDialog(final Component parent, final String windowTitle) {
		this(parent, windowTitle, false);
	}

	public ApplicationJDialog(final Component parent, final String windowTitle, final boolean isResizable) {
		super();
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setIconImages(Main.getApplicationIcons());
		setTitle(windowTitle);
		setResizable(isResizable);
		this.parent = parent;
	}

	@Override
	public void setSize(final int width, final int height) {
		super.setSize(width, height);
		// Stores the size as preferred, so a later pack() keeps it.
		super.setPreferredSize(getSize());
		// A null parent centres the dialog on the screen.
		super.setLocationRelativeTo(parent);
	}

	@Override
	public void setSize(final Dimension dimensions) {
		// Calls the int version, so Dimension sizes are also stored as preferred and centred.
		setSize(dimensions.width, dimensions.height);
	}

	@Override
	public void pack() {
		super.pack();
		super.setLocationRelativeTo(parent);
	}

	protected Component getDialogParent() {
		return parent;
	}

}
