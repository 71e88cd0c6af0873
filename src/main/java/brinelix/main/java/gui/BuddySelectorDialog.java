/*
 * Fills the generic selector dialog with the user's buddies and supplies four actions: add,
 * remove, edit, and assign to the dives passed in. The list data comes from getSelectorListData,
 * which copies the user's buddies into a Vector and passes it through Utility.appendNull. The add,
 * edit and remove actions reload that list afterwards. Add and edit open a BuddyEditorDialog, and
 * remove asks for confirmation first. Select writes the chosen buddy, or none, into every given
 * dive and then closes the dialog.
 */
package brinelix.main.java.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

import brinelix.main.java.core.Dive;
import brinelix.main.java.core.Diver;
import brinelix.main.java.core.Person;
import brinelix.main.java.core.User;
import brinelix.main.java.core.Utility;
import brinelix.main.java.core.exceptions.FatalApplicationException;
import brinelix.main.java.core.exceptions.SqlException;

/**
 * <p>
 * A dialog that displays listed available buddy data and allows the user to
 * handle the data.
 * </p>
 * <p>
 * <code>NOT THREAD SAFE</code>
 * </p>
 */
public class BuddySelectorDialog extends ActionSelectorDialog<Person> {
	
	private static final long serialVersionUID = -5594924938165991657L;
	
	public BuddySelectorDialog(final Component parent, final User currentUser,
			final List<Dive> selectedDives) {

		super(parent, ApplicationMessageHandler.getWindowTitleString("BuddySelectorDialog.0"),
				currentUser, selectedDives);
	}
	
	/*
	 * (non-Javadoc)
	 * @see brinelix.main.java.gui.ActionSelectorDialog#getAddAction(brinelix.main.java.gui.ToggleSingleSelectionSearchableJList,
	 * brinelix.main.java.core.User)
	 */
	@Override
	protected ActionListener getAddAction(final ToggleSingleSelectionSearchableJList<Person> buddyList,
			final User currentUser) {
		return new ActionListenerAdapter(super.getDialogParent()) {
			@Override
			public void doAction(ActionEvent e) {
				// The editor gets a null diver, so it opens empty with the add title, and the list
				// is reloaded once setVisible returns.
				BuddyEditorDialog editor = new BuddyEditorDialog(BuddySelectorDialog.this,
						currentUser, null);
				editor.setVisible(true);
				buddyList.setListData(getSelectorListData(currentUser));
			}
			
			@Override
			public String toString() {
				return ApplicationMessageHandler.getStringText("BuddySelectorDialog.0");
			}
			
		};
	}
	
	/*
	 * (non-Javadoc)
	 * @see brinelix.main.java.gui.ActionSelectorDialog#getRemoveAction(brinelix.main.java.gui.ToggleSingleSelectionSearchableJList,
	 * brinelix.main.java.core.User)
	 */
	@Override
	protected ActionListener getRemoveAction(final ToggleSingleSelectionSearchableJList<Person> buddyList,
			final User currentUser) {
		
		return new ActionListenerAdapter(super.getDialogParent()) {
			
			@Override
			public void doAction(ActionEvent e) throws SqlException,
					FatalApplicationException {
				// With nothing selected (index -1), the action does nothing and shows no dialog.
				if (buddyList.getSelectedIndex() >= 0) {
					int status = ApplicationMessageHandler.displayUIConfirmDialog(BuddySelectorDialog.this,
							13,
							new String[] { ApplicationMessageHandler
									.getStringText("BuddyEditorDialog.8") },
							JOptionPane.YES_NO_OPTION);
					
					// Only YES_OPTION from the confirm dialog removes the buddy.
					if (status == JOptionPane.YES_OPTION) {
						// The selected value is cast to Diver. If the list holds a null entry and
						// that entry is selected, buddy is null here.
						Diver buddy = (Diver) buddyList.getSelectedValue();
						try {
							currentUser.replaceUserBuddy(buddy, null);
						} finally {
							// The list reload and the window refresh run even if replaceUserBuddy
							// throws, so the view is rebuilt from whatever state the user is left
							// in.
							buddyList
									.setListData(getSelectorListData(currentUser));
							Main.refreshWindow();
						}
					}
				}
			}
			
			@Override
			public String toString() {
				return ApplicationMessageHandler.getStringText("BuddySelectorDialog.1");
			}
		};
	}
	
	/*
	 * (non-Javadoc)
	 * @see brinelix.main.java.gui.ActionSelectorDialog#getSelectAction(brinelix.main.java.gui.ToggleSingleSelectionSearchableJList,
	 * brinelix.main.java.core.User, java.util.List)
	 */
	@Override
	protected ActionListener getSelectAction(final ToggleSingleSelectionSearchableJList<Person> buddyList,
			final User currentUser, final List<Dive> selectedDives) {
		
		return new ActionListenerAdapter(super.getDialogParent()) {
			
			@Override
			public void doAction(ActionEvent e) throws SqlException {
				try {
					// Dives are saved one at a time. If an exception is thrown part-way, earlier
					// dives have already gone through saveObject and later ones are untouched,
					// while the finally still closes and refreshes.
					for (Dive dive : selectedDives) {
						
						// With no selection every chosen dive's buddy is cleared; either way the
						// dive is saved.
						if (buddyList.getSelectedIndex() >= 0) {
							// A selected null entry, if the list holds one, gives a null buddy
							// here, which has the same effect as the else branch.
							Diver buddy = (Diver) buddyList.getSelectedValue();
							dive.setBuddy(buddy);
							currentUser.saveObject(dive);
						} else {
							dive.setBuddy(null);
							currentUser.saveObject(dive);
						}
					}
				} finally {
					BuddySelectorDialog.this.dispose();
					Main.refreshWindow();
				}
			}
			
			@Override
			public String toString() {
				return ApplicationMessageHandler.getStringText("BuddySelectorDialog.2");
			}
		};
	}
	
	/*
	 * (non-Javadoc)
	 * @see brinelix.main.java.gui.ActionSelectorDialog#getEditAction(brinelix.main.java.gui.ToggleSingleSelectionSearchableJList,
	 * brinelix.main.java.core.User)
	 */
	@Override
	protected ActionListener getEditAction(final ToggleSingleSelectionSearchableJList<Person> buddyList,
			final User currentUser) {
		
		return new ActionListenerAdapter(super.getDialogParent()) {
			
			@Override
			public void doAction(ActionEvent e) throws SqlException,
					FatalApplicationException {
				
				// With a buddy selected, the editor opens prefilled and in edit mode. A selected
				// null entry, if present, would instead open it empty, as the add action does.
				if (buddyList.getSelectedIndex() >= 0) {
					Diver buddy = (Diver) buddyList.getSelectedValue();
					BuddyEditorDialog editor = new BuddyEditorDialog(BuddySelectorDialog.this,
							currentUser, buddy);
					editor.setVisible(true);
					buddyList.setListData(getSelectorListData(currentUser));
					Main.refreshWindow();
				}
			}
			
			@Override
			public String toString() {
				return ApplicationMessageHandler.getStringText("BuddySelectorDialog.3");
			}
		};
	}
	
	/*
	 * (non-Javadoc)
	 * @see
	 * brinelix.main.java.gui.ActionSelectorDialog#getSelectorListData(brinelix.main.java.core.User)
	 */
	@Override
	protected Vector<Person> getSelectorListData(final User user) {
		// The user's buddies are copied into a new Vector before appendNull works on it, so the
		// returned vector is separate from the collection viewBuddies returns.
		return Utility.appendNull(new Vector<Person>(user.viewBuddies()));
	}
	
}
