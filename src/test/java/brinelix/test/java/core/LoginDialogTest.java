package brinelix.test.java.core;

import java.awt.EventQueue;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import brinelix.main.java.core.User;
import brinelix.main.java.gui.Main;
import brinelix.main.java.gui.UserCreatorDialog;
import brinelix.main.java.gui.UserLoginDialog;
import brinelix.main.java.gui.UserSettings;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Users in the login dialog that the program opens: New user with the creator's Save, Restore
 * from a logbook file, and Remove.
 */
public final class LoginDialogTest extends ApplicationBaseTest {

	/**
	 * Holds the restore file outside the data directory; JUnit deletes it after the test.
	 */
	@Rule public final TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 120000)
	public void testCreateRestoreAndRemoveUsers() throws Exception {
		// Logbooks are stored here as user name plus ".db", which the renames and file checks
		// below rely on.
		File dataDirectory = new File(UserSettings.get(UserSettings.Key.USER_DATA_DIRECTORY));
		// A logbook file of another installation, to restore.
		User other = new User("Rita", "Horakova", "loginrestored");
		other.initializeDataStorage();
		other.saveObject(other);
		other.closeDataStorage();
		File backup = new File(tmp.getRoot(), "loginrestored.db");
		// Moving the file out of the data directory turns it into a file that only the Restore
		// step brings back.
		Assert.assertTrue(new File(dataDirectory, "loginrestored.db").renameTo(backup));

		// Clearing auto login and the first-login flag makes the program open the login dialog for
		// this test.
		UserSettings.setSettingsNode(null);
		UserSettings.remove(UserSettings.Key.AUTO_LOGIN);
		UserSettings.putBoolean(UserSettings.Key.IS_FIRST_LOGIN, false);
		Main.main(new String[0]);
		UserLoginDialog login = awaitWindow(UserLoginDialog.class, dialog -> true);
		JList<?> users = find(JList.class, login, list -> true);
		try {
			// New user: the fields typed in and Save.
			EventQueue.invokeLater(button(login, "UserLoginDialog.0")::doClick);
			UserCreatorDialog creator = awaitWindow(UserCreatorDialog.class, dialog -> true);
			EventQueue.invokeAndWait(() -> {
				((JTextField) labelled(creator, "UserCreatorDialog.1")).setText("loginjobs");
				((JTextField) labelled(creator, "UserCreatorDialog.4")).setText("Nora");
				((JTextField) labelled(creator, "UserCreatorDialog.7")).setText("Novakova");
				button(creator, "EditorDialog.0").doClick();
			});
			// An empty task queued behind the Save waits until the earlier event-thread work, such
			// as the list update, has run.
			EventQueue.invokeAndWait(() -> { });
			Assert.assertEquals("Nora Novakova", listed(users, "loginjobs").getFullName());

			// Restore: the file chosen and the question answered yes.
			EventQueue.invokeLater(button(login, "UserLoginDialog.5")::doClick);
			choose(backup);
			answer(2, JOptionPane.YES_OPTION);
			EventQueue.invokeAndWait(() -> { });
			Assert.assertEquals("Rita Horakova", listed(users, "loginrestored").getFullName());

			// Remove: the new user's logbook and settings go.
			UserSettings.setSettingsNode("loginjobs");
			UserSettings.putBoolean(UserSettings.Key.AUTO_UPDATE, false);
			EventQueue.invokeAndWait(() -> users.setSelectedValue(listed(users, "loginjobs"), false));
			EventQueue.invokeLater(button(login, "UserLoginDialog.3")::doClick);
			answer(1, JOptionPane.YES_OPTION);
			EventQueue.invokeAndWait(() -> { });
			Assert.assertNull(listed(users, "loginjobs"));
			Assert.assertFalse(new File(dataDirectory, "loginjobs.db").exists());
			Assert.assertEquals(0, Preferences.userRoot().node("loginjobs").keys().length);
		} finally {
			// Runs even when a step fails, so leftover windows, files and settings do not reach
			// other tests.
			UserSettings.setSettingsNode(null);
			disposeWindows();
			new File(dataDirectory, "loginjobs.db").delete();
			new File(dataDirectory, "loginrestored.db").delete();
		}
	}

	/** The user with the given user name in the login dialog's list, or null. */
	private static User listed(JList<?> users, String userName) {
		// Scans the list model in order; the first user with the given user name is returned.
		for (int i = 0; i < users.getModel().getSize(); i++) {
			User user = (User) users.getModel().getElementAt(i);
			if (user.getUserName().equals(userName)) {
				return user;
			}
		}
		return null;
	}
}
