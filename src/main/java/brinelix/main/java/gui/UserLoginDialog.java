/*
 * Shows the available users in a single-selection list and lets the person log in as one, add a
 * user through UserCreatorDialog, drop a user's data storage, or import from a schema file. Button
 * and key listeners lead into removeUser and login. The add, remove and restore paths all end in
 * populateUserList, so the list matches User.getAvailableUsers. A selection listener keeps the
 * remove and login buttons enabled only while a user is selected, and logging in opens the main
 * application and records or clears the auto-login setting.
 */
package brinelix.main.java.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import brinelix.main.java.core.SqlDatabaseConnection;
import brinelix.main.java.core.User;
import brinelix.main.java.core.Utility;
import brinelix.main.java.core.exceptions.ApplicationException;
import brinelix.main.java.core.exceptions.ApplicationExceptionHandler;
import brinelix.main.java.core.exceptions.DatabaseException;
import brinelix.main.java.core.exceptions.FatalApplicationException;
import brinelix.main.java.core.exceptions.FileIOException;

/**
 * <p>
 * Modal dialog allowing a user login.
 */
public class UserLoginDialog extends SelectorDialog
{
   private static final long serialVersionUID = 6260177978459203317L;
   /**
    * Loaded once for the class and used as the banner of every login dialog.
    */
   private static final ImageIcon BANNER_GRAPHICS = new ImageIcon(Utility.getApplicationResource(UserLoginDialog.class, "images/login.png"));
   private final JPanel contentPane = new JPanel();
   private final ToggleSingleSelectionJList<User> userList = new ToggleSingleSelectionJList<>(new DefaultListModel<User>());
   private final JCheckBox chckbxRemember;
   private final JButton btnRemove;
   private final JButton btnLogin;


   /**
    * <p>
    * Creates a new {@link UserLoginDialog} instance.
    *
    * @param parent            A parent component for this dialog. May be <code>null</code>.
    * @param displayHelpDialog Whether the help dialog should be displayed.
    */
   public UserLoginDialog(final Component parent, final boolean displayHelpDialog)
   {
      // The title joins the application name and the localized window title with a dash.
      super(parent, new StringBuilder(String.valueOf(Utility.getApplicationName())).append(" - ").append(ApplicationMessageHandler.getWindowTitleString("UserLoginDialog.0")).toString(),
            BANNER_GRAPHICS);

      contentPane.add(new JScrollPane(userList), BorderLayout.CENTER);
      userList.addListSelectionListener(new ListSelectionListener()
      {
         @Override
         public void valueChanged(final ListSelectionEvent e)
         {
            // Runs on every selection change, including a cleared selection, so both buttons
            // follow the list.
            resetButtonStates();
         }
      });
      userList.addKeyListener(new KeyAdapter()
      {
         @Override
         public void keyPressed(final KeyEvent e)
         {
            final int keyCode = e.getKeyCode();

            try
            {
               // Delete and Enter on the list mirror the remove and login buttons; errors are
               // handled here because a key listener cannot throw checked exceptions.
               if (keyCode == KeyEvent.VK_DELETE) removeUser();
               else if (keyCode == KeyEvent.VK_ENTER) login(displayHelpDialog);
            }
            catch (final ApplicationException ex)
            {
               ApplicationExceptionHandler.handleException(UserLoginDialog.this, ex, false);
            }
         }
      });

      try
      {
         populateUserList();
      }
      catch (final ApplicationException e)
      {
         // If loading fails, the error is reported against the parent and construction goes on
         // with the initially empty list.
         ApplicationExceptionHandler.handleException(parent, e, false);
      }

      final JButton btnAdd = new JButton(ApplicationMessageHandler.getStringText("UserLoginDialog.0"));
      btnAdd.setToolTipText(ApplicationMessageHandler.getStringText("UserLoginDialog.1"));
      btnAdd.addActionListener(new ActionListenerAdapter(parent)
      {
         @Override
         public void doAction(final ActionEvent event) throws DatabaseException, FatalApplicationException
         {
            final UserCreatorDialog editor = new UserCreatorDialog(UserLoginDialog.this);
            editor.setVisible(true);

            // Reloads after the creator returns, so a newly created user appears without reopening
            // the login dialog.
            populateUserList();
         }
      });

      btnRemove = new JButton(ApplicationMessageHandler.getStringText("UserLoginDialog.3"));
      btnRemove.setToolTipText(ApplicationMessageHandler.getStringText("UserLoginDialog.4"));
      btnRemove.addActionListener(new ActionListenerAdapter(parent)
      {
         @Override
         public void doAction(final ActionEvent event) throws DatabaseException, FatalApplicationException
         {
            removeUser();
         }
      });

      final JButton btnRestore = new JButton(ApplicationMessageHandler.getStringText("UserLoginDialog.5"));
      btnRestore.setToolTipText(ApplicationMessageHandler.getStringText("UserLoginDialog.6"));
      btnRestore.addActionListener(new ActionListenerAdapter(parent)
      {
         @Override
         public void doAction(final ActionEvent event) throws DatabaseException, FatalApplicationException
         {
            final JFileChooser fileChooser = new JFileChooser();
            final SqlDatabaseConnection connection = Main.getDataStorageConnection();

            try
            {
               // The chooser offers the connection's schema filter, but Swing keeps its all-files
               // filter available, so the chosen file is checked against the filter again before
               // import.
               fileChooser.setFileFilter(connection.getSchemaFileExtensionFilter());

               if (fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
               {
                  final File chosenFile = fileChooser.getSelectedFile();

                  final int status =
                     ApplicationMessageHandler.displayUIConfirmDialog(UserLoginDialog.this, 2, null, JOptionPane.YES_NO_OPTION);
                  if (status == JOptionPane.YES_OPTION)
                  {
                     try
                     {
                        if (connection.getSchemaFileExtensionFilter().accept(chosenFile))
                        {
                           connection.importFromFile(Utility.getBaseName(chosenFile), chosenFile);
                        }
                        else ApplicationMessageHandler.displayUIMessage(UserLoginDialog.this, 19,
                                                                        new String[]{chosenFile.getAbsolutePath()}, JOptionPane.WARNING_MESSAGE);
                     }
                     catch (final FileIOException e)
                     {
                        ApplicationExceptionHandler.handleException(UserLoginDialog.this, e, false);
                     }
                     finally
                     {
                        // The list is reloaded whether the import succeeded, the file was rejected
                        // or an error occurred.
                        populateUserList();
                     }
                  }
               }
            }
            finally
            {
               // The connection from Main.getDataStorageConnection is disconnected on every path,
               // including a cancelled chooser or a declined confirmation.
               connection.disconnect();
            }
         }
      });

      final JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
      chckbxRemember = new JCheckBox(ApplicationMessageHandler.getStringText("UserLoginDialog.7"));
      buttonPanel.add(chckbxRemember);
      contentPane.add(buttonPanel, BorderLayout.SOUTH);

      btnLogin = new JButton(ApplicationMessageHandler.getStringText("UserLoginDialog.8"));
      btnLogin.addActionListener(new ActionListenerAdapter(parent)
      {
         @Override
         public void doAction(final ActionEvent event) throws ApplicationException
         {
            login(displayHelpDialog);
         }
      });
      buttonPanel.add(btnLogin);

      // Must come after btnRemove and btnLogin are assigned, because resetButtonStates
      // dereferences both; with nothing selected yet it disables them.
      resetButtonStates();

      setSelectorComponent(new JScrollPane(userList));
      addBottomLeftComponent(btnAdd);
      addBottomLeftComponent(btnRemove);
      addBottomLeftComponent(btnRestore);
      addBottomRightComponent(chckbxRemember);
      addBottomRightComponent(btnLogin);

      pack();
   }


   private void populateUserList() throws DatabaseException, FatalApplicationException
   {
      // Replaces the list model with a fresh Vector of the users, which also clears the current
      // selection.
      userList.setListData(new Vector<>(User.getAvailableUsers()));
   }


   private void removeUser() throws DatabaseException, FatalApplicationException
   {
      if (userList.getSelectedIndex() >= 0)
      {
         final User user = (User) userList.getSelectedValue();

         final int status = ApplicationMessageHandler.displayUIConfirmDialog(this, 1, new String[]{user.toString()},
                                                                             JOptionPane.YES_NO_OPTION);
         if (status == JOptionPane.YES_OPTION)
         {
            try
            {
               // Storage is initialized before it is dropped; any exception from these steps or
               // from clearing settings is reported, and the list is still reloaded.
               user.initializeDataStorage();
               user.dropDataStorage();
               UserSettings.clear(user.getUserName());
            }
            catch (final Exception e)
            {
               ApplicationExceptionHandler.handleException(this, e, false);
            }
            finally
            {
               populateUserList();
            }
         }
      }
   }


   private void login(final boolean displayHelpDialog) throws ApplicationException
   {
      if (userList.getSelectedIndex() >= 0)
      {
         final User selectedUser = (User) userList.getSelectedValue();
         // Storage is initialized before the auto-login setting is touched, so if this throws, the
         // setting stays unchanged and the dialog remains open.
         selectedUser.initializeDataStorage();

         // Unticking the box removes any previously remembered user, so the setting is rewritten
         // at every login.
         if (chckbxRemember.isSelected()) UserSettings.put(UserSettings.Key.AUTO_LOGIN, selectedUser.getUserName());
         else UserSettings.remove(UserSettings.Key.AUTO_LOGIN);

         Main.openApplication(selectedUser, displayHelpDialog);

         // Disposed only after openApplication returns; if it throws, the exception goes to the
         // caller and the login dialog stays.
         dispose();
      }
   }


   private void resetButtonStates()
   {
      // getSelectedIndex is -1 with no selection, so both buttons stay disabled until a user is
      // picked.
      final boolean buttonState = userList.getSelectedIndex() >= 0;

      btnRemove.setEnabled(buttonState);
      btnLogin.setEnabled(buttonState);
   }
}
