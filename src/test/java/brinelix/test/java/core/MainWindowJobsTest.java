/*
 * Drives the main window of a logged-in user through its menus, dialogs and panels, then checks
 * what reached the user database, the user's settings or the shared Swing state. setUp stores a
 * user with one fully equipped dive that has a profile, then logIn opens the window and selects
 * that dive; tearDown closes windows, clears the settings node, restores the display units and
 * drops the database. Results are read back through a second User instance from storedDive, so
 * they reflect what was written rather than the logged-in instance's memory.
 */
package brinelix.test.java.core;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;

import javax.measure.unit.NonSI;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;

import brinelix.main.java.core.ApplicationProperties;
import brinelix.main.java.core.Cylinder;
import brinelix.main.java.core.Device;
import brinelix.main.java.core.Dive;
import brinelix.main.java.core.Diver;
import brinelix.main.java.core.Gas;
import brinelix.main.java.core.Site;
import brinelix.main.java.core.SqlObject;
import brinelix.main.java.core.Units;
import brinelix.main.java.core.User;
import brinelix.main.java.core.Utility;
import brinelix.main.java.gui.AboutDialog;
import brinelix.main.java.gui.ActionSelectorDialog;
import brinelix.main.java.gui.ApplicationMessageHandler;
import brinelix.main.java.gui.ApplicationSettingsDialog;
import brinelix.main.java.gui.HelpDialog;
import brinelix.main.java.gui.Main;
import brinelix.main.java.gui.ProfilePlotImage;
import brinelix.main.java.gui.RatingPanel;
import brinelix.main.java.gui.SearchDialog;
import brinelix.main.java.gui.SearchableJList;
import brinelix.main.java.gui.SingleDiveInfoPanel;
import brinelix.main.java.gui.UserSettings;

import com.sun.net.httpserver.HttpServer;
import com.toedter.components.JSpinField;

import org.jscience.physics.amount.Amount;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs of the main window, run through its own menus and panels for a user with one dive who is
 * logged in as the login dialog does it.
 */
public final class MainWindowJobsTest extends ApplicationBaseTest {

	private static final String NAME = "mainwindowtest";

	@Rule public final TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Kept so tearDown can put back the shared Units.DISPLAY, which testSettingsSave switches to
	 * feet.
	 */
	private final Units displayUnits = Units.DISPLAY;
	private User user;

	@Before
	public void setUp() throws Exception {
		User stored = new User("Karel", "Novotny", NAME);
		stored.initializeDataStorage();
		stored.saveObject(stored);
		Device device = new Device("Suunto", "Vytec", "123ABC");
		Site site = new Site("Krk", "Glavotok");
		Diver buddy = new Diver("Jane", "Smith");
		Gas gas = Gas.blendGas(32, 0);
		Cylinder cylinder = new Cylinder(Amount.valueOf(12.0d, NonSI.LITER), Amount.valueOf(232.0d, NonSI.BAR));
		// Each gear item is saved before the dive that refers to it is stored.
		for (SqlObject gear : new SqlObject[] {device, site, buddy, gas, cylinder}) {
			stored.saveObject(gear);
		}
		// Gear and a profile, which the single-dive panel plots.
		Dive dive = new Dive(device, "2012-12-24 16:30:30", 3600, 30, site, null, buddy, gas, cylinder);
		// Four samples over the dive's 3600 seconds; the three unmeasured arrays are length four
		// with null elements, so every array matches the sample count.
		dive.setDiveProfile(new Float[] {0f, 1200f, 2400f, 3600f}, new Float[] {0f, 30f, 10f, 0f}, new Float[4], new Float[4], new Integer[4]);
		stored.saveUserDive(dive);
		stored.closeDataStorage();
		// Settings are written under a node named after the user, so tearDown can remove them with
		// clear(NAME).
		UserSettings.setSettingsNode(NAME);
		UserSettings.putBoolean(UserSettings.Key.AUTO_UPDATE, false);
		// Runs last, because logIn reads the user from the database that the steps above have just
		// filled and closed.
		logIn();
	}

	@After
	public void tearDown() throws Exception {
		// Windows are closed before the database is dropped, so no open dialog still works on it.
		disposeWindows();
		UserSettings.clear(NAME);
		Units.DISPLAY = displayUnits;
		user.dropDataStorage();
	}

	/** Logs the user in and selects the dive, so that the single-dive panel shows it. */
	private void logIn() throws Exception {
		// A fresh instance is loaded from the database, not the one built in setUp.
		user = User.getUserInstanceFromDatabase(NAME);
		Main.openApplication(user, false);
		// Selection changes Swing state, so it runs on the event thread; the single stored dive
		// becomes the selection shown in the single-dive panel.
		EventQueue.invokeAndWait(() -> Main.setSelectedDivelogItems(new ArrayList<Dive>(user.viewDives())));
	}

	/**
	 * Returns the first dive of a newly loaded user; setUp stores exactly one dive, so that is the
	 * test dive as last written.
	 */
	private static Dive storedDive() throws Exception {
		User loaded = User.getUserInstanceFromDatabase(NAME);
		loaded.initializeDataStorage();
		loaded.loadUserData();
		loaded.closeDataStorage();
		return loaded.viewDives().iterator().next();
	}

	/** User > Export: the chosen directory gets a backup file that holds the user's rows. */
	@Test(timeout = 60000)
	public void testExportOwnLogbook() throws Exception {
		clickMenuItem("Main.7");
		// The chosen directory is the temporary folder, so the export lands at NAME + ".db" there
		// and is removed with the rule.
		choose(tmp.getRoot());
		// An empty task on the event thread waits for work the export queued there before the file
		// is opened.
		EventQueue.invokeAndWait(() -> { });
		// The exported file is opened as an ordinary SQLite database, independent of the program's
		// own connection.
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + new File(tmp.getRoot(), NAME + ".db"));
				Statement statement = connection.createStatement()) {
			Assert.assertEquals("Novotny", statement.executeQuery("SELECT family_name FROM User;").getString(1));
			Assert.assertEquals(1, statement.executeQuery("SELECT COUNT(*) FROM Dives;").getInt(1));
		}
	}

	/** Application > Settings: Save stores the chosen depth unit and date format, and the display units follow. */
	@Test(timeout = 60000)
	public void testSettingsSave() throws Exception {
		clickMenuItem("Main.24");
		ApplicationSettingsDialog dialog = awaitWindow(ApplicationSettingsDialog.class, shown -> true);
		EventQueue.invokeAndWait(() -> {
			((JComboBox<?>) labelled(dialog, "ApplicationSettingsDialog.16")).setSelectedItem(NonSI.FOOT);
			find(JTextField.class, dialog, field -> true).setText("yyyy-MM-dd HH:mm");
			button(dialog, "ApplicationSettingsDialog.34").doClick();
		});
		Assert.assertEquals(NonSI.FOOT.toString(), UserSettings.get(UserSettings.Key.DISPLAY_DEPTH_UNIT));
		Assert.assertEquals("yyyy-MM-dd HH:mm", UserSettings.get(UserSettings.Key.DATE_TIME_FORMAT_STRING));
		// Besides the stored strings, the live display unit must already be feet, which the unit
		// check in tearDown undoes.
		Assert.assertEquals(NonSI.FOOT, Units.DISPLAY.LENGTH);
	}

	/** A click on the second star stores rating 2; after a new login, a click on that lit star clears it. */
	@Test(timeout = 60000)
	public void testRatingStars() throws Exception {
		clickStar(2);
		Assert.assertEquals(Integer.valueOf(2), storedDive().getDiveRating());
		// The storage is closed before logIn, which loads a new instance and opens the window
		// again, so the second click acts on a star lit from the stored rating.
		user.closeDataStorage();
		logIn();
		clickStar(2);
		// A second click on the already lit second star leaves no rating, so the stored value is
		// null, not 0.
		Assert.assertNull(storedDive().getDiveRating());
	}

	/** Gear > Buddies, Cylinders, Gases and Sites: Enter with no row selected clears the dive's item, and the cleared dive is stored. */
	@Test(timeout = 60000)
	public void testClearGear() throws Exception {
		// Each of the four menus opens an ActionSelectorDialog; the dive loses one item per pass,
		// and all four are checked together after the loop.
		for (String menu : new String[] {"Main.9", "Main.11", "Main.15", "Main.17"}) {
			clickMenuItem(menu);
			JList<?> list = find(JList.class, awaitWindow(ActionSelectorDialog.class, shown -> true), shown -> true);
			EventQueue.invokeAndWait(() -> {
				// With no row selected, Enter means clear rather than choose.
				list.clearSelection();
				KeyEvent enter = new KeyEvent(list, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
				// The key event is handed straight to the list's key listeners on the event
				// thread, so no focus or keyboard input is needed.
				for (KeyListener listener : list.getKeyListeners()) {
					listener.keyPressed(enter);
				}
			});
		}
		Dive stored = storedDive();
		Assert.assertNull(stored.getBuddy());
		Assert.assertNull(stored.getCylinder());
		Assert.assertNull(stored.getGas());
		Assert.assertNull(stored.getDiveSite());
	}

	/** Logbook search: a term typed after a space keeps the dive; a bad number in the search dialog is put back. */
	@Test(timeout = 60000)
	public void testSearch() throws Exception {
		JList<?> logbook = find(SearchableJList.class, mainFrame(), shown -> true);
		JTextField searchBox = find(JTextField.class, mainFrame(), box -> box.getClass().getSimpleName().equals("SearchBox"));
		// The leading space in " krk" must not stop the match with the dive's site, so the list
		// keeps its one dive.
		EventQueue.invokeAndWait(() -> searchBox.setText(" krk"));
		Assert.assertEquals(1, logbook.getModel().getSize());
		clickMenuItem("Main.20");
		JSpinField diveTime = find(JSpinField.class, awaitWindow(SearchDialog.class, shown -> true), shown -> true);
		// The text field inside the JSpinField is the one the user types into.
		JTextField text = find(JTextField.class, diveTime, shown -> true);
		EventQueue.invokeAndWait(() -> {
			text.setText("abc");
			text.postActionEvent();
		});
		// After the action event the field shows the spin field's value again instead of "abc".
		Assert.assertEquals(String.valueOf(diveTime.getValue()), text.getText());
	}

	/** Moving the mouse over the profile plot's border leaves tool tips on for the rest of the program. */
	@Test(timeout = 60000)
	public void testPlotToolTip() throws Exception {
		EventQueue.invokeAndWait(() -> {
			ProfilePlotImage plot = find(ProfilePlotImage.class, mainFrame(), shown -> true);
			// A move at (1, 1) falls on the plot's border rather than inside the plotted area.
			plot.dispatchEvent(new MouseEvent(plot, MouseEvent.MOUSE_MOVED, 0, 0, 1, 1, 0, false));
		});
		// The tool tip manager is shared by the whole program, so the check is global and not tied
		// to the plot.
		Assert.assertTrue(ToolTipManager.sharedInstance().isEnabled());
	}

	private static void clickStar(int stars) throws Exception {
		EventQueue.invokeAndWait(() -> {
			Frame frame = mainFrame();
			// Star n is child n - 1 of the RatingPanel, found inside the single-dive panel;
			// clickStar(2) presses child 1.
			Component star = find(RatingPanel.class, find(SingleDiveInfoPanel.class, frame, panel -> true), panel -> true).getComponent(stars - 1);
			// A press with the left-button mask followed by a release at the same point (5, 5)
			// counts as one click on the star.
			star.dispatchEvent(new MouseEvent(star, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
			star.dispatchEvent(new MouseEvent(star, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		});
	}

	private static Frame mainFrame() {
		for (Frame frame : Frame.getFrames()) {
			// The main window is told apart by its title ending in the user's full name, as set in
			// setUp.
			if (frame.isShowing() && frame.getTitle().endsWith("Karel Novotny")) {
				return frame;
			}
		}
		// An AssertionError fails the calling test at once instead of leaving a null component.
		throw new AssertionError("no main window");
	}

	/** Application > Help and About open with their texts; About shows the version from Application.properties. */
	@Test(timeout = 60000)
	public void testHelpAndAbout() throws Exception {
		clickMenuItem("Main.29");
		HelpDialog help = awaitWindow(HelpDialog.class, shown -> true);
		// The expected heading is built from the same help text with the application name, so the
		// check follows the text resources.
		String heading = ApplicationMessageHandler.getHelpItemText("Help.heading", new String[] {Utility.getApplicationName()});
		Assert.assertNotNull(find(JLabel.class, help, label -> heading.equals(label.getText())));
		EventQueue.invokeAndWait(help::dispose);
		clickMenuItem("Main.26");
		AboutDialog about = awaitWindow(AboutDialog.class, shown -> true);
		String version = ApplicationProperties.get(ApplicationProperties.Key.APPLICATION_VERSION);
		Assert.assertNotNull(find(JLabel.class, about, label -> version.equals(label.getText())));
	}

	/** Application > Check for updates against a local version server: a newer version asks 16, the same version tells 23. */
	@Test(timeout = 60000)
	public void testCheckForUpdates() throws Exception {
		String version = ApplicationProperties.get(ApplicationProperties.Key.APPLICATION_VERSION);
		// One element in an array, so the handler lambda sees the change made between the two
		// checks; a version 2.3 is first served as 2.3.1.
		String[] served = {version + ".1"};
		URL url = new URL(ApplicationProperties.get(ApplicationProperties.Key.APPLICATION_VERSION_CHECK_URL));
		// The server binds the host, port and path of the configured check URL, so the program
		// reaches it without any change to its settings.
		HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		server.createContext(url.getPath(), exchange -> {
			byte[] body = served[0].getBytes("US-ASCII");
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			clickMenuItem("Main.25");
			answer(16, JOptionPane.NO_OPTION);
			// Serving the program's own version makes the second check find no newer one.
			served[0] = version;
			clickMenuItem("Main.25");
			answer(23, JOptionPane.OK_OPTION);
		} finally {
			// Stopping in finally frees the port even when an expected message never comes.
			server.stop(0);
		}
	}
}
