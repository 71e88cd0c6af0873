/*
 * Lists the user's devices and builds an action only for removal; the add, select and edit hooks
 * return null. After a yes answer, removal deletes the device from the user, then each dive whose
 * parent device it is, then the stored device object. The list, the dive log and the window are
 * reloaded whether or not those steps succeed.
 */
package brinelix.main.java.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JOptionPane;

import brinelix.main.java.core.Device;
import brinelix.main.java.core.Dive;
import brinelix.main.java.core.User;
import brinelix.main.java.core.exceptions.ApplicationException;
import brinelix.main.java.core.exceptions.FatalApplicationException;

/**
 * This dialog allows for the selection of a {@code Device}.
 * <p> 
 * For more information, please see {@link brinelix.main.java.gui.ActionSelectorDialog}.
 * <br><br> 
 *
 */
public class DeviceSelectorDialog extends ActionSelectorDialog<Device> {
	/**
	 * The serialization class ID.
	 */
	private static final long serialVersionUID = -3474270408972347776L;
	
	/**
	 * Create the dialog
	 * @param parent The parent window
	 * @param currentUser The current user object
	 */
	public DeviceSelectorDialog(final Component parent, final User currentUser) {
		// No dive list is passed, as no action here assigns a device to dives.
		super(parent, ApplicationMessageHandler.
				getWindowTitleString("DeviceSelectorDialog.0"),  //$NON-NLS-1$
				currentUser, null);
	}
	
	/**
	 * @see brinelix.main.java.gui.ActionSelectorDialog#getAddAction
	 * (brinelix.main.java.gui.ToggleSingleSelectionSearchableJList, brinelix.main.java.core.User)
	 */
	@Override
	protected ActionListener getAddAction(final ToggleSingleSelectionSearchableJList<Device> deviceList,
			final User currentUser) {
		return null;
	}
	
	/**
	 * @see brinelix.main.java.gui.ActionSelectorDialog#getRemoveAction
	 * (brinelix.main.java.gui.ToggleSingleSelectionSearchableJList, brinelix.main.java.core.User)
	 */
	@Override
	protected ActionListener getRemoveAction(final ToggleSingleSelectionSearchableJList<Device> deviceList,
			final User currentUser) {
		return new ActionListenerAdapter(super.getDialogParent()) {
			/**
			 * @see brinelix.main.java.gui.ActionListenerAdapter#doAction(java.awt.event.ActionEvent)
			 */
			@Override
			public void doAction(final ActionEvent event) throws ApplicationException {
				if ( deviceList.getSelectedIndex() >= 0 ) {
					// Confirmation message 14 takes no arguments, and only YES_OPTION goes on to
					// remove anything.
					int status = ApplicationMessageHandler.displayUIConfirmDialog(
							DeviceSelectorDialog.this, 14,
							null, JOptionPane.YES_NO_OPTION);
					if ( status == JOptionPane.YES_OPTION ) {	
						Device device = deviceList.getSelectedValue();
						try {
							// A false result aborts before any dive is touched; the finally block
							// still reloads the list and window.
							if ( !currentUser.removeDevice(device)) {
								throw new FatalApplicationException();
							}
							// Matching dives are gathered first and removed in a second loop, so
							// the collection from viewDives is not changed while it is being
							// iterated.
							Set<Dive> divesToBeRemoved = new HashSet<Dive>();
							for ( Dive dive : currentUser.viewDives() ) {
								// Dives with no parent device, or another device, are kept, since
								// equals is false for them.
								if ( device.equals(dive.getParentDevice())) {
									divesToBeRemoved.add(dive); 
								}
							}
							for ( Dive dive : divesToBeRemoved ) {
								// A failed removal throws at that dive, leaving the dives removed
								// before it gone and the device object still stored.
								if ( !currentUser.removeDive(dive) ) {
									throw new FatalApplicationException();
								}
								currentUser.removeUserDive(dive);
							}
							// The stored device is removed last, after all of its dives.
							currentUser.removeObject(device);							
						} finally {
							// Runs on success and on any exception, so the list and dive log show
							// whatever was removed before a failure.
							deviceList.setListData(getSelectorListData(currentUser));
							Main.reloadDivelog();
							Main.refreshWindow();
						}
					}
				}
			}
			
			@Override
			public String toString() {
				return ApplicationMessageHandler.getStringText("DeviceSelectorDialog.0");
			}
		};
	}
	
	/**
	 * @see brinelix.main.java.gui.ActionSelectorDialog#getSelectAction
	 * (brinelix.main.java.gui.ToggleSingleSelectionSearchableJList, 
	 * brinelix.main.java.core.User,java.util.List)
	 */
	@Override
	protected ActionListener getSelectAction(final ToggleSingleSelectionSearchableJList<Device> deviceList, 
			final User currentUser, final List<Dive> selectedDives) {
		return null;
	}
	
	/**
	 * @see brinelix.main.java.gui.ActionSelectorDialog#getEditAction
	 * (brinelix.main.java.gui.ToggleSingleSelectionSearchableJList, brinelix.main.java.core.User)
	 */
	@Override
	protected ActionListener getEditAction(final ToggleSingleSelectionSearchableJList<Device> deviceList,
			final User currentUser) {
		return null;
	}

	/**
	 * @see brinelix.main.java.gui.ActionSelectorDialog#
	 * getSelectorListData(brinelix.main.java.core.User)
	 */
	@Override
	protected Vector<Device> getSelectorListData(final User currentUser) {
		// No null entry is appended here, so every row in the list is a device.
		return new Vector<Device>(currentUser.viewDevices());
	}

}
