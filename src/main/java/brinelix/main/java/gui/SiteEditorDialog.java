/*
 * Dialog for entering a locality name and a site name, laid out in a two-row FormLayout inside the
 * main panel supplied by EditorDialog. When an existing site is given, the title key and the
 * initial field values come from it. The save action builds a brand-new Site from the fields, adds
 * it to the user and persists it, then, when editing, swaps the old site for the new one. A false
 * result from addSite or a MalformedDataException shows a message and leaves the dialog open.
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

import brinelix.main.java.core.Site;
import brinelix.main.java.core.User;
import brinelix.main.java.core.Utility;
import brinelix.main.java.core.exceptions.FatalApplicationException;
import brinelix.main.java.core.exceptions.MalformedDataException;
import brinelix.main.java.core.exceptions.SqlException;

/**
 * represents a JDialog used to create/edit Site objects
 */
public class SiteEditorDialog extends EditorDialog<Site> {
	private static final long serialVersionUID = -3573316108498190011L;

	private final JTextField valueLocalityName;
	private final JTextField valueSiteName;
	
	/**
	 * A null edited site means a new one is being created: title key SiteEditorDialog.0 is used
	 * and both fields start empty.
	 */
	public SiteEditorDialog(final Component parent, final User user, final Site edited) {
		super(parent, 
			  ApplicationMessageHandler.getWindowTitleString(
					  edited == null ? "SiteEditorDialog.0" : "SiteEditorDialog.1"), user, edited);
		
		final JPanel mainPanel = super.getMainPanel();
		// Three columns (label, gap, field) and three rows (locality, gap, site); strings such as
		// "3, 1, fill, default" give the column, the row and the horizontal and vertical
		// alignment.
		mainPanel.setLayout(new FormLayout(new ColumnSpec[] {
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,},
			new RowSpec[] {
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,}));
		
		final JLabel lblLocalityName = new JLabel(
				Utility.withColon(
						ApplicationMessageHandler.getStringText("SiteEditorDialog.1")));
		mainPanel.add(lblLocalityName, "1, 1, right, default");
		
		valueLocalityName = new JTextField(edited != null ? edited.getLocalityName() : null);
		lblLocalityName.setLabelFor(valueLocalityName);
		mainPanel.add(valueLocalityName, "3, 1, fill, default");
		valueLocalityName.setColumns(10);
		
		final JLabel lblSiteName = new JLabel(
				Utility.withColon(
						ApplicationMessageHandler.getStringText("SiteEditorDialog.4")));
		mainPanel.add(lblSiteName, "1, 3, right, default");
		
		valueSiteName = new JTextField(edited != null ? edited.getSiteName() : null);
		lblSiteName.setLabelFor(valueSiteName);
		mainPanel.add(valueSiteName, "3, 3, fill, default");
		valueSiteName.setColumns(10);
		
		// Sizes the dialog to the preferred size of the components added above.
		pack();
	}
	
	/**
	 * get an anonymous inner ActionListener defined within this method for
	 * saving a new Site object
	 * 
	 * @param user
	 * a User object
	 * 
	 * @return
	 * an ActionListener for persisting the new Site
	 */
	@Override
	protected ActionListener getSaveAction(final User user, final Site edited) {
		// The edited Site is never changed; a new object is built, and the old one is exchanged
		// for it through replaceUserSite.
		return new ActionListenerAdapter(getParent()) {
			@Override
			public void doAction(final ActionEvent event) throws SqlException, FatalApplicationException {
				try {
					final Site site = new Site(valueLocalityName.getText(), valueSiteName.getText());
					
					// When addSite returns false nothing is saved and an information message is
					// shown instead of closing.
					if (user.addSite(site)) {
						try {
							user.saveObject(site);
							
							/*
							 * replace the edited site with the new one in the user's sites
							 */
							if (edited != null) {
								// Runs only after saveObject returns normally. If saveObject
								// throws, the finally block still disposes the dialog and the
								// exception leaves doAction.
								user.replaceUserSite(edited, site);
							}
						} finally {
							dispose();
						}
					} else {
						ApplicationMessageHandler.displayUIMessage(SiteEditorDialog.this,
								4, 
								new String[] {ApplicationMessageHandler.getStringText("SiteEditorDialog.8")}, JOptionPane.INFORMATION_MESSAGE);
					}
					
				} catch (final MalformedDataException e) {
					// Covers the whole try block; a warning is shown and, unless the failure came
					// after addSite succeeded, the dialog stays open for correction.
					ApplicationMessageHandler.displayUIMessage(SiteEditorDialog.this, 3, null, JOptionPane.WARNING_MESSAGE);
				}
			}
		};
	}
}
