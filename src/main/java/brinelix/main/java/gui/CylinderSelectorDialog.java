package brinelix.main.java.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

import brinelix.main.java.core.Cylinder;
import brinelix.main.java.core.Dive;
import brinelix.main.java.core.User;
import brinelix.main.java.core.Utility;
import brinelix.main.java.core.exceptions.FatalApplicationException;
import brinelix.main.java.core.exceptions.MalformedDataException;
import brinelix.main.java.core.exceptions.SqlException;

/**
 * This dialog allows for the selection of a {@code Cylinder}.
 * <p> 
 * For more information, please see {@link brinelix.main.java.gui.ActionSelectorDialog}.
 * <br><br> 
 *
 */
public class CylinderSelectorDialog extends ActionSelectorDialog<Cylinder> {
	/**
	 * The serialization class ID.
	 */
	private static final long serialVersionUID = -5817404240998201639L;
	
	/**
	 * Create the dialog.
	 * @param parent The parent window
	 * @param currentUser The current user object
	 * @param selectedDives The dive(s) to assign the cylinder type to
	 */
	public CylinderSelectorDialog(final Component parent, final User currentUser,
			final List<Dive> selectedDives) {
		// The dialog title and the add action's label both come from the key
		// "CylinderSelectorDialog.0".
		super(parent, ApplicationMessageHandler.
				getWindowTitleString("CylinderSelectorDialog.0"), 
				currentUser, selectedDives);
	}
	
	/**
	 * @see brinelix.main.java.gui.ActionSelectorDialog#getAddAction
	 * (brinelix.main.java.gui.ToggleSingleSelectionSearchableJList, brinelix.main.java.core.User)
	 */
	@Override
	protected ActionListener getAddAction(final ToggleSingleSelectionSearchableJList<Cylinder> cylinderList,
			final User currentUser) {
		return new ActionListenerAdapter(super.getDialogParent()) {
			/**
			 * @see brinelix.main.java.gui.ActionListenerAdapter#doAction
			 * (java.awt.event.ActionEvent)
			 */
			@Override
			public void doAction(final ActionEvent event) {
				// Passing null as the cylinder opens the editor for a new cylinder instead of an
				// existing one.
				CylinderEditorDialog editor = new CylinderEditorDialog(
						CylinderSelectorDialog.this, currentUser, null);
				// The list is refreshed only after setVisible returns, so any cylinder created in
				// the editor shows up right away.
				editor.setVisible(true);
				cylinderList.setListData(CylinderSelectorDialog.this.getSelectorListData(currentUser));
			}
			
			@Override
			public String toString() {
				return ApplicationMessageHandler.getStringText("CylinderSelectorDialog.0");
			}
		};
	}
	
	/**
	 * @see brinelix.main.java.gui.ActionSelectorDialog#getRemoveAction
	 * (brinelix.main.java.gui.ToggleSingleSelectionSearchableJList, brinelix.main.java.core.User)
	 */
	@Override
	protected ActionListener getRemoveAction(final ToggleSingleSelectionSearchableJList<Cylinder> cylinderList,
			final User currentUser) {
		return new ActionListenerAdapter(super.getDialogParent()) {
			/**
			 * @see brinelix.main.java.gui.ActionListenerAdapter#doAction
			 * (java.awt.event.ActionEvent)
			 */
			@Override
			public void doAction(final ActionEvent event) throws SqlException, MalformedDataException,
					FatalApplicationException {
				// Nothing happens without a selection, and no confirmation dialog is shown either.
				if ( cylinderList.getSelectedIndex() >= 0 ) {
					int status = ApplicationMessageHandler.displayUIConfirmDialog(
							CylinderSelectorDialog.this, 13,
							new String[] { ApplicationMessageHandler.
							getStringText("CylinderEditorDialog.12") }, JOptionPane.YES_NO_OPTION);
					// Only YES_OPTION from the confirm dialog goes on to remove the cylinder;
					// any other answer leaves it in place.
					if ( status == JOptionPane.YES_OPTION ) {
						Cylinder cylinder = cylinderList.getSelectedValue();
						try {
							// Replacing the user's cylinder with null is how it gets removed.
							currentUser.replaceUserCylinder(cylinder, null);				
						} finally {
							// The list and main window are rebuilt even when the removal throws,
							// so the display follows whatever state the user object ended up in.
							cylinderList.setListData(getSelectorListData(currentUser));
							Main.refreshWindow();
						}
					}
				}
			}
			
			@Override
			public String toString() {
				return ApplicationMessageHandler.getStringText("CylinderSelectorDialog.1");
			}
		};
	}
	
	/**
	 * @see brinelix.main.java.gui.ActionSelectorDialog#getSelectAction
	 * (brinelix.main.java.gui.ToggleSingleSelectionSearchableJList, brinelix.main.java.core.User,
	 * java.util.List<brinelix.main.java.core.Dive>)
	 */
	@Override
	protected ActionListener getSelectAction(final ToggleSingleSelectionSearchableJList<Cylinder> cylinderList,
			final User currentUser, final List<Dive> selectedDives) {
		return new ActionListenerAdapter(super.getDialogParent()) {
			/**
			 * @see brinelix.main.java.gui.ActionListenerAdapter#doAction
			 * (java.awt.event.ActionEvent)
			 */
			@Override
			public void doAction(final ActionEvent event) throws SqlException,
			MalformedDataException {
				try {
					// The selection is checked for each dive, so every selected dive gets the same
					// cylinder or every one gets none.
					for ( Dive dive : selectedDives ) {
						if ( cylinderList.getSelectedIndex() >= 0 ) {
							Cylinder cylinder = cylinderList.getSelectedValue();
							dive.setCylinder(cylinder);
							currentUser.saveObject(dive);
						} else {
							// With nothing selected, the cylinder on each dive is cleared instead
							// of being left as it was, and the cleared dive is saved too.
							dive.setCylinder(null);
							currentUser.saveObject(dive);
						}
					}
					// The dialog closes only if every dive was handled without an exception; on a
					// failure it stays open while the window is still refreshed.
					CylinderSelectorDialog.this.dispose();
				} finally {
					//To avoid needless repetition, we embed the code inside this finally
					//block, so the window is refreshed even if saving a dive fails
					Main.refreshWindow();
				}
			}
			
			@Override
			public String toString() {
				return ApplicationMessageHandler.getStringText("CylinderSelectorDialog.2");
			}
		};
	}
	
	/**
	 * @see brinelix.main.java.gui.ActionSelectorDialog#getEditAction
	 * (brinelix.main.java.gui.ToggleSingleSelectionSearchableJList, brinelix.main.java.core.User)
	 */
	@Override
	protected ActionListener getEditAction(final ToggleSingleSelectionSearchableJList<Cylinder> cylinderList,
			final User currentUser) {
		return new ActionListenerAdapter(super.getDialogParent()) {
			/**
			 * @see brinelix.main.java.gui.ActionListenerAdapter#doAction
			 * (java.awt.event.ActionEvent)
			 */
			@Override
			public void doAction(final ActionEvent event) throws SqlException, FatalApplicationException {
				if ( cylinderList.getSelectedIndex() >= 0 ) {
					Cylinder cylinder = cylinderList.getSelectedValue();
					CylinderEditorDialog editor = new CylinderEditorDialog(
							CylinderSelectorDialog.this, currentUser, cylinder);
					editor.setVisible(true); 
					// The list is reloaded after the modal editor closes, so renamed or changed
					// cylinders show up.
					cylinderList.setListData(getSelectorListData(currentUser));
					Main.refreshWindow();		
				}
			}
			
			@Override
			public String toString() {
				return ApplicationMessageHandler.getStringText("CylinderSelectorDialog.3");
			}
		};
	}

	/**
	 * @see brinelix.main.java.gui.ActionSelectorDialog#
	 * getSelectorListData(brinelix.main.java.core.User)
	 */
	@Override
	protected Vector<Cylinder> getSelectorListData(final User currentUser) {
		// A trailing null entry is appended so the list offers a blank choice; with that choice
		// selected the select action clears the cylinder.
		return Utility.appendNull(new Vector<Cylinder>(currentUser.viewCylinders()));
	}

}
