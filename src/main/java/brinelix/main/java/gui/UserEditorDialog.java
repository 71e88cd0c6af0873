/*
 * Edits the first and family name of an existing User in a two-row form and saves the change
 * through the user itself. The same User is given to the base editor as both the original and the
 * edited object. The save listener writes the field values straight into that object, saves it,
 * closes the dialog and refreshes the main window title.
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

import brinelix.main.java.core.User;
import brinelix.main.java.core.Utility;
import brinelix.main.java.core.exceptions.MalformedDataException;
import brinelix.main.java.core.exceptions.SqlException;

/**
 * <p>
 * A modal dialog for editing a {@link User}.
 */
public class UserEditorDialog extends EditorDialog<User>
{
   private static final long serialVersionUID = 1378004121264315394L;
   private final JTextField valueFirstName;
   private final JTextField valueFamilyName;


   /**
    * <p>
    * Creates a new {@link UserEditorDialog} instance.
    *
    * @param parent A parent component for this dialog. May be <code>null</code>.
    * @param user   The {@link User} to edit.
    */
   public UserEditorDialog(final Component parent, final User user)
   {
      super(parent, ApplicationMessageHandler.getWindowTitleString("UserEditorDialog.0"), user, user);

      // A null user yields empty fields instead of a NullPointerException; saving then does
      // nothing.
      final String firstName = user != null ? user.getFirstName() : "";
      final String familyName = user != null ? user.getFamilyName() : "";

      final JPanel mainPanel = super.getMainPanel();
      // Unlike the creator form, the field column keeps its default width rather than growing, and
      // the fields start with the current names.
      mainPanel.setLayout(new FormLayout(new ColumnSpec[]{FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC},
                                         new RowSpec[]{FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC}));

      final JLabel lblFirstName = new JLabel(Utility.withColon(ApplicationMessageHandler.getStringText("UserEditorDialog.3")));
      mainPanel.add(lblFirstName, "1, 1, right, default");

      valueFirstName = new JTextField(firstName);
      mainPanel.add(valueFirstName, "3, 1, fill, default");
      valueFirstName.setColumns(10);

      final JLabel lblFamilyName = new JLabel(Utility.withColon(ApplicationMessageHandler.getStringText("UserEditorDialog.6")));
      mainPanel.add(lblFamilyName, "1, 3, right, default");

      valueFamilyName = new JTextField(familyName);
      mainPanel.add(valueFamilyName, "3, 3, fill, default");
      valueFamilyName.setColumns(10);

      pack();
   }


   @Override
   protected ActionListener getSaveAction(final User user, final User edited)
   {
      return new ActionListenerAdapter(this.getParent())
      {
         @Override
         public void doAction(final ActionEvent event) throws SqlException
         {
            // Without a user there is nothing to write to, and the dialog stays open.
            if (user != null)
            {
               try
               {
                  // The setters change the user object in place, so if the family name is rejected
                  // the new first name is already applied in memory even though nothing was saved.
                  user.setFirstName(valueFirstName.getText());
                  user.setFamilyName(valueFamilyName.getText());

                  try
                  {
                     user.saveObject(user);
                  }
                  finally
                  {
                     // The dialog closes and the window title is refreshed even if saving throws;
                     // a MalformedDataException from the setters skips this block and shows a
                     // warning with the dialog still open.
                     dispose();
                     Main.refreshWindowTitle();
                  }
               }
               catch (final MalformedDataException e)
               {
                  ApplicationMessageHandler.displayUIMessage(UserEditorDialog.this, 3, null,
                                                             JOptionPane.WARNING_MESSAGE);
               }
            }
         }
      };
   }
}
