/*
 * Collects a user name, first name and family name in a three-row form and, on save, creates the
 * user only if no equal user already exists. The save listener builds a User from the text fields
 * and checks it against User.getAvailableUsers. It then initializes the new user's data storage,
 * saves the user and clears the stored settings for that user name, and finally closes storage and
 * the dialog.
 */
package brinelix.main.java.gui;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import brinelix.main.java.core.User;
import brinelix.main.java.core.Utility;
import brinelix.main.java.core.exceptions.DatabaseException;
import brinelix.main.java.core.exceptions.FatalApplicationException;
import brinelix.main.java.core.exceptions.MalformedDataException;

/**
 * <p>
 * A modal dialog for creating a new user.
 */
public class UserCreatorDialog extends EditorDialog<User>
{
   private static final long serialVersionUID = 1208435803525285095L;
   private final JTextField valueFirstName;
   private final JTextField valueFamilyName;
   private final JTextField valueUserName;


   /**
    * <p>
    * Creates a new {@link UserCreatorDialog} instance.
    *
    * @param parent A parent component for this dialog. May be <code>null</code>.
    */
   public UserCreatorDialog(final Component parent)
   {
      // No existing user is passed to the base editor, since the save action reads only from the
      // text fields and ignores its parameters.
      super(parent, ApplicationMessageHandler.getWindowTitleString("UserCreatorDialog.0"), null, null);

      final JPanel mainPanel = super.getMainPanel();
      // Three columns (label, small gap, growing field) and five rows in which the even rows are
      // gaps, so the fields sit at cells 3,1, 3,3 and 3,5 and widen with the dialog.
      mainPanel.setLayout(new FormLayout(new ColumnSpec[]{FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow")},
                                         new RowSpec[]{FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC}));

      final JLabel lblUsername = new JLabel(Utility.withColon(ApplicationMessageHandler.getStringText("UserCreatorDialog.1")));
      mainPanel.add(lblUsername, "1, 1, right, default");

      valueUserName = new JTextField();
      lblUsername.setLabelFor(valueUserName);
      mainPanel.add(valueUserName, "3, 1, fill, default");
      valueUserName.setColumns(10);

      final JLabel lblFirstName = new JLabel(Utility.withColon(ApplicationMessageHandler.getStringText("UserCreatorDialog.4")));
      mainPanel.add(lblFirstName, "1, 3, right, default");

      valueFirstName = new JTextField();
      lblFirstName.setLabelFor(valueFirstName);
      mainPanel.add(valueFirstName, "3, 3, fill, default");
      valueFirstName.setColumns(10);

      final JLabel lblFamilyName = new JLabel(Utility.withColon(ApplicationMessageHandler.getStringText("UserCreatorDialog.7")));
      mainPanel.add(lblFamilyName, "1, 5, right, default");

      valueFamilyName = new JTextField();
      lblFamilyName.setLabelFor(valueFamilyName);
      mainPanel.add(valueFamilyName, "3, 5, fill, default");
      valueFamilyName.setColumns(10);

      pack();
   }


   @Override
   protected ActionListener getSaveAction(final User user, final User edited)
   {
      return new ActionListenerAdapter(this.getParent())
      {
         @Override
         public void doAction(final ActionEvent event) throws DatabaseException, FatalApplicationException
         {
            try
            {
               // If the constructor rejects the input with MalformedDataException, no storage is
               // touched and the outer catch shows a warning with the dialog still open for
               // correction.
               final User newUser = new User(valueFirstName.getText(), valueFamilyName.getText(), valueUserName.getText());

               final Set<User> existingUsers = new HashSet<>(User.getAvailableUsers());

               // The duplicate test goes through HashSet.contains, so it depends on User's equals
               // and hashCode; an equal user gets an informational message and the dialog stays
               // open.
               if (!existingUsers.contains(newUser))
               {
                  try
                  {
                     // Storage is initialized before saveObject is called; clearing the settings
                     // for this user name discards any entries left under that name.
                     newUser.initializeDataStorage();
                     newUser.saveObject(newUser);
                     UserSettings.clear(newUser.getUserName());
                  }
                  catch (final IllegalArgumentException e)
                  {
                     // An IllegalArgumentException here is rethrown as FatalApplicationException
                     // rather than shown as an input warning.
                     throw new FatalApplicationException(e);
                  }
                  finally
                  {
                     // Storage is closed and the dialog disposed even when setup or saving fails,
                     // so a failed creation still ends the dialog.
                     newUser.closeDataStorage();
                     dispose();
                  }
               }
               else ApplicationMessageHandler.displayUIMessage(UserCreatorDialog.this, 20, null,
                                                               JOptionPane.INFORMATION_MESSAGE);
            }
            catch (final MalformedDataException e)
            {
               ApplicationMessageHandler.displayUIMessage(UserCreatorDialog.this, 3, null,
                                                          JOptionPane.WARNING_MESSAGE);
            }
         }
      };
   }
}
