/*
 * Builds a two-field form for a buddy's first and family names, and supplies the save action that
 * turns the typed names into a new Diver. When a diver is given, the constructor prefills both
 * fields from it and picks the edit title key. Otherwise the fields start empty and the add title
 * key is used. On save, the new Diver is offered to the user with addBuddy. Only when that returns
 * true is it saved, and in edit mode it then replaces the edited buddy. A rejected buddy or a
 * MalformedDataException shows a message, and the dialog stays open.
 */
package brinelix.main.java.gui;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import brinelix.main.java.core.Diver;
import brinelix.main.java.core.User;
import brinelix.main.java.core.Utility;
import brinelix.main.java.core.exceptions.FatalApplicationException;
import brinelix.main.java.core.exceptions.MalformedDataException;
import brinelix.main.java.core.exceptions.SqlException;

/**
 * <p>
 * A dialog to edit the buddy data. A BuddyEditorDialog shall be applied when
 * saving divers as buddies.
 * </p>
 * <p>
 * <code>NOT THREAD SAFE</code>
 * </p>
 */
public class BuddyEditorDialog extends EditorDialog<Diver> {
	
	private static final long serialVersionUID = -2244305684110335110L;
	
	private final JTextField valueFirstName;
	private final JTextField valueFamilyName;
	
	public BuddyEditorDialog(final Component parent, final User user,
			final Diver editedObject) {
		
		super(parent, ApplicationMessageHandler
				.getWindowTitleString(editedObject == null ? "BuddyEditorDialog.0"
						: "BuddyEditorDialog.1"), user, editedObject);
		
		JPanel mainPanel = getMainPanel();
		
		// The grid has three columns (label, gap, field) and three rows (first name, gap, family
		// name), so the "column, row" constraints below place content only in columns 1 and 3 and
		// rows 1 and 3.
		mainPanel.setLayout(new FormLayout(new ColumnSpec[] {
				FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC, },
				new RowSpec[] { FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC, }));
		
		JLabel lblFirstName = new JLabel(Utility
				.withColon(ApplicationMessageHandler.getStringText("BuddyEditorDialog.1")));
		mainPanel.add(lblFirstName, "1, 1, right, default");
		// A null edited diver gives null initial text, which leaves the field empty.
		valueFirstName = new JTextField(
				(editedObject != null ? editedObject.getFirstName() : null));
		lblFirstName.setLabelFor(valueFirstName);
		mainPanel.add(valueFirstName, "3, 1, fill, default");
		valueFirstName.setColumns(10);
		
		JLabel lblFamilyName = new JLabel(Utility
				.withColon(ApplicationMessageHandler.getStringText("BuddyEditorDialog.4")));
		mainPanel.add(lblFamilyName, "1, 3, right, default");
		valueFamilyName = new JTextField(
				(editedObject != null ? editedObject.getFamilyName() : null));
		lblFamilyName.setLabelFor(valueFamilyName);
		mainPanel.add(valueFamilyName, "3, 3, fill, default");
		valueFamilyName.setColumns(10);
		pack();
	}
	
	/*
	 * (non-Javadoc)
	 * @see brinelix.main.java.gui.EditorDialog#getSaveAction(brinelix.main.java.core.User,
	 * brinelix.main.java.core.Diver)
	 */
	@Override
	protected ActionListener getSaveAction(final User user,
			final Diver editedBuddy) {
		
		return new ActionListenerAdapter(getParent()) {
			
			@Override
			public void doAction(ActionEvent e) throws SqlException,
					FatalApplicationException {
				try {
					// A new Diver is built even when editing, and the edited buddy is later
					// swapped for it rather than changed in place.
					Diver buddy = new Diver(
							BuddyEditorDialog.this.valueFirstName.getText(),
							BuddyEditorDialog.this.valueFamilyName.getText());
					
					// When addBuddy returns false, nothing is saved and the dialog is not
					// disposed, so the user can correct the names.
					if (user.addBuddy(buddy)) {
						try {
							user.saveObject(buddy);
							if (editedBuddy != null) {
								// The replacement runs only after saveObject has returned, so an
								// exception while saving skips it.
								user.replaceUserBuddy(editedBuddy, buddy);
							}
						} finally {
							// The dialog closes whether or not saving
							// succeeded.
							BuddyEditorDialog.this.dispose();
						}
					} else {
						ApplicationMessageHandler.displayUIMessage(BuddyEditorDialog.this,
								4,
								new String[] { ApplicationMessageHandler.getStringText("BuddyEditorDialog.8") },
								JOptionPane.INFORMATION_MESSAGE);
					}
				} catch (MalformedDataException e1) {
					ApplicationMessageHandler.displayUIMessage(BuddyEditorDialog.this,
							3,
							null,
							JOptionPane.WARNING_MESSAGE);
				}
			}
		};
	}
}
