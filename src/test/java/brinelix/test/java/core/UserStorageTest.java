/*
 * Runs logbook and gear jobs on a user database through User, some of them through the program's
 * dialogs, then checks the result on a new User loaded from the same database. setUp gives each
 * test a user with one saved device; tearDown drops that user's database. Tests close the working
 * instance's storage before reload replaces it, and rows counts table rows over a separate
 * connection, so assertions see only what was written.
 */
package brinelix.test.java.core;

import java.awt.EventQueue;

import javax.measure.unit.NonSI;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import brinelix.main.java.core.Air;
import brinelix.main.java.core.Cylinder;
import brinelix.main.java.core.Device;
import brinelix.main.java.core.Dive;
import brinelix.main.java.core.Diver;
import brinelix.main.java.core.Nitrox;
import brinelix.main.java.core.Site;
import brinelix.main.java.core.SqlDatabaseConnection;
import brinelix.main.java.core.SqlObject;
import brinelix.main.java.core.Units;
import brinelix.main.java.core.User;
import brinelix.main.java.gui.DeviceSelectorDialog;
import brinelix.main.java.gui.DiveEditorDialog;
import brinelix.main.java.gui.Main;
import brinelix.main.java.gui.UserSettings;

import org.jscience.physics.amount.Amount;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Logbook and gear jobs of the main window, run through {@link User} on a user database in
 * app.data.home, and checked on a new User instance loaded as at login.
 */
public final class UserStorageTest extends ApplicationBaseTest {

	private static final String NAME = "storagetest";
	private Device device;
	private User user;

	@Before
	public void setUp() throws Exception {
		device = new Device("Suunto", "Vytec", "123ABC");
		// Storage must be open before the device is saved; reload leaves it open.
		user = reload();
		// The device is added to the in-memory user and also saved, so it survives a reload.
		user.addDevice(device);
		user.saveObject(device);
	}

	@After
	public void tearDown() throws Exception {
		user.dropDataStorage();
	}

	private static User reload() throws Exception {
		// Same user name as every other instance here, so each reload opens the same database that
		// earlier steps wrote.
		User loaded = new User("Karel", "Novotny", NAME);
		loaded.initializeDataStorage();
		loaded.loadUserData();
		return loaded;
	}

	private static int rows(String table) throws Exception {
		SqlDatabaseConnection connection = Main.getDataStorageConnection();
		try {
			connection.open(NAME);
			// Counts the rows of a table by their id column; callers pass only fixed table names.
			return connection.select("SELECT id FROM " + table + ";").getNumRows();
		} finally {
			// Disconnects in finally, so the count does not hold the database open even when the
			// query fails.
			connection.disconnect();
		}
	}

	private Dive addDive(Device parent, String date) throws Exception {
		Dive dive = new Dive(parent, date, 3600, 25, (Site) null, null, null, null, null);
		// Adding to the user's collection and saving the dive are separate steps; both are needed
		// for the dive to show in memory and after a reload.
		user.addDive(dive);
		user.saveUserDive(dive);
		return dive;
	}

	/** Delete key in the dive list on a dive with a profile. */
	@Test
	public void testRemoveUserDiveRemovesProfile() throws Exception {
		Dive dive = new Dive(device, "2012-12-24 16:30:30", 3600, 25, (Site) null, null, null, null, null);
		// Two samples, one per array, a minute apart; the profile is stored in its own table,
		// which the final count covers.
		dive.setDiveProfile(new Float[] {0.f, 60.f}, new Float[] {0.f, 25.f}, new Float[] {200.f, 190.f},
				new Float[] {26.f, 25.f}, new Integer[] {0, 0});
		user.addDive(dive);
		user.saveUserDive(dive);
		user.closeDataStorage();
		user = reload();
		Dive stored = user.viewDives().iterator().next();
		// Both calls are needed: one drops the dive from memory, the other deletes its rows.
		user.removeDive(stored);
		user.removeUserDive(stored);
		// The sum is zero only when both the dive row and its profile rows are gone.
		Assert.assertEquals(0, rows("Dives") + rows("Profiles"));
	}

	/** Gear editors: an edited buddy, site, gas or cylinder replaces the old one in the dives. */
	@Test
	public void testReplaceGearInDives() throws Exception {
		Site site = new Site("Manjana", "Rybolovac");
		Diver buddy = new Diver("Jan", "Novak");
		Cylinder cylinder = new Cylinder(Amount.valueOf(12.0, NonSI.LITER), Amount.valueOf(232.0, NonSI.BAR));
		Dive dive = new Dive(device, "2012-12-24 16:30:30", 3600, 25, site, null, buddy, new Air(), cylinder);
		user.addSite(site);
		user.addBuddy(buddy);
		user.addGas(new Air());
		user.addCylinder(cylinder);
		user.addDive(dive);
		user.saveUserDive(dive);
		Site site2 = new Site("Egypt", "Blue Hole");
		Diver buddy2 = new Diver("Lexa", "Doig");
		Cylinder cylinder2 = new Cylinder(Amount.valueOf(15.0, NonSI.LITER), Amount.valueOf(300.0, NonSI.BAR));
		// Gases are new instances here and below, so saving, replacing and the final assertEquals
		// rely on Air and Nitrox comparing by value.
		for (SqlObject object : new SqlObject[] {site, buddy, new Air(), cylinder, site2, buddy2, new Nitrox(32), cylinder2}) {
			user.saveObject(object);
		}
		user.addSite(site2);
		user.addBuddy(buddy2);
		user.addGas(new Nitrox(32));
		user.addCylinder(cylinder2);
		user.replaceUserSite(site, site2);
		user.replaceUserBuddy(buddy, buddy2);
		user.replaceUserGas(new Air(), new Nitrox(32));
		user.replaceUserCylinder(cylinder, cylinder2);
		user.closeDataStorage();
		user = reload();
		Dive stored = user.viewDives().iterator().next();
		Assert.assertEquals(site2, stored.getDiveSite());
		Assert.assertEquals(buddy2, stored.getBuddy());
		Assert.assertEquals(new Nitrox(32), stored.getGas());
		Assert.assertEquals(cylinder2, stored.getCylinder());
	}

	/** Gear > Devices > Remove through the dialog's own Remove button, answered yes. */
	@Test
	public void testRemoveDeviceRemovesItsDives() throws Exception {
		Device other = new Device("Mares", "Matrix", "123456");
		user.addDevice(other);
		user.saveObject(other);
		addDive(device, "2012-12-24 16:30:30");
		addDive(device, "2012-12-25 16:30:30");
		// Only this dive belongs to the device that stays, so it is the one dive expected after
		// the removal.
		Dive kept = addDive(other, "2012-12-26 16:30:30");
		UserSettings.setSettingsNode(NAME);
		UserSettings.putBoolean(UserSettings.Key.AUTO_UPDATE, false);
		try {
			Main.openApplication(user, false);
			DeviceSelectorDialog dialog = new DeviceSelectorDialog(null, user);
			EventQueue.invokeAndWait(() -> find(JList.class, dialog, list -> true).setSelectedValue(device, false));
			EventQueue.invokeLater(() -> button(dialog, "SelectorDialog.1").doClick());
			// The Remove click runs later on the event thread, so the confirmation can be answered
			// from this thread.
			answer(14, JOptionPane.YES_OPTION);
			EventQueue.invokeAndWait(() -> dialog.dispose());
		} finally {
			UserSettings.clear(NAME);
			disposeWindows();
		}
		user.closeDataStorage();
		user = reload();
		// The removed device and both of its dives are gone after reload; only the other device
		// and its dive remain.
		Assert.assertArrayEquals(new Object[] {other}, user.viewDevices().toArray());
		Assert.assertArrayEquals(new Object[] {kept}, user.viewDives().toArray());
	}

	/** Logbook > Edit dive with depth shown in feet, saved unchanged through the editor's own Save. */
	@Test
	public void testEditDiveInFeetKeepsAverageDepth() throws Exception {
		// An average depth of 12 is given in internal units.
		Dive dive = new Dive(device, "2012-12-24 16:30:30", 3600, 30, 12.f, null, null, null, null);
		user.addDive(dive);
		user.saveUserDive(dive);
		Units displayUnits = Units.DISPLAY;
		UserSettings.setSettingsNode(NAME);
		// With depth shown in feet, the editor converts the depth to feet on open and back on
		// Save.
		UserSettings.put(UserSettings.Key.DISPLAY_DEPTH_UNIT, NonSI.FOOT.toString());
		UserSettings.putBoolean(UserSettings.Key.AUTO_UPDATE, false);
		try {
			Main.openApplication(user, false);
			DiveEditorDialog editor = new DiveEditorDialog(null, user, dive);
			JPanel buttons = (JPanel) editor.getContentPane().getComponent(1);
			((JButton) buttons.getComponent(0)).doClick();
		} finally {
			UserSettings.clear(NAME);
			Units.DISPLAY = displayUnits;
			disposeWindows();
		}
		// Saving unchanged must give back 12 within 0.05, which allows for rounding in the round
		// trip through feet.
		Assert.assertEquals(12, user.viewDives().iterator().next().getAverageDepth().doubleValue(Units.INTERNAL.LENGTH), 0.05);
	}
}
