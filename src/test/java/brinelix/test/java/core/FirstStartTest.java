package brinelix.test.java.core;

import java.awt.EventQueue;
import java.awt.Window;
import java.util.SortedSet;

import brinelix.main.java.core.Dive;
import brinelix.main.java.core.SqlDatabaseConnection;
import brinelix.main.java.core.User;
import brinelix.main.java.gui.Main;
import brinelix.main.java.gui.UserLoginDialog;
import brinelix.main.java.gui.UserSettings;

import org.junit.Assert;
import org.junit.Test;

/**
 * The first start deploys the example user, whose logbook loads with its dive profiles.
 */
public final class FirstStartTest
{
	/**
	 * Drops every user database and resets settings, so any test that expects stored users cannot
	 * share this state.
	 */
	@Test(timeout = 60000) public void testFirstStartDeploysExampleUser() throws Exception
	{
		// A first start: no user databases and the first-login flag set.
		SqlDatabaseConnection connection = Main.getDataStorageConnection();
		// Drops every database the storage connection lists, not only ones made by tests.
		for (String name : connection.showDatabases())
		{
			connection.open(name);
			connection.drop();
		}
		connection.disconnect();
		UserSettings.setSettingsNode(null);
		UserSettings.putBoolean(UserSettings.Key.IS_FIRST_LOGIN, true);

		// The program deploys the example user and then shows the modal login dialog; close it.
		Main.main(new String[0]);
		Window login = null;
		// Polls until the dialog shows; if it never appears, the timeout ends the test.
		while (login == null)
		{
			Thread.sleep(100);
			for (Window window : Window.getWindows())
			{
				if (window instanceof UserLoginDialog && window.isShowing())
				{
					login = window;
				}
			}
		}
		final Window dialog = login;
		// Disposal runs on the event thread, where Swing window changes belong.
		EventQueue.invokeAndWait(new Runnable()
		{
			public void run()
			{
				dialog.dispose();
			}
		});

		SortedSet<User> users = User.getAvailableUsers();
		Assert.assertEquals(1, users.size());
		User exampleUser = users.first();
		Assert.assertEquals("john_doe", exampleUser.getUserName());
		// The logbook is read between initializeDataStorage and closeDataStorage, and viewDives is
		// checked after closing.
		exampleUser.initializeDataStorage();
		exampleUser.loadUserData();
		exampleUser.closeDataStorage();
		Assert.assertFalse(exampleUser.viewDives().isEmpty());
		for (Dive dive : exampleUser.viewDives())
		{
			Assert.assertNotNull(dive.getDiveProfile());
		}
	}
}
