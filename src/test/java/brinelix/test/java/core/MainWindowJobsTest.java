package brinelix.test.java.core;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;

import javax.measure.unit.NonSI;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import brinelix.main.java.core.ApplicationProperties;
import brinelix.main.java.core.Device;
import brinelix.main.java.core.Dive;
import brinelix.main.java.core.Site;
import brinelix.main.java.core.Units;
import brinelix.main.java.core.User;
import brinelix.main.java.core.Utility;
import brinelix.main.java.gui.AboutDialog;
import brinelix.main.java.gui.ApplicationMessageHandler;
import brinelix.main.java.gui.ApplicationSettingsDialog;
import brinelix.main.java.gui.HelpDialog;
import brinelix.main.java.gui.Main;
import brinelix.main.java.gui.RatingPanel;
import brinelix.main.java.gui.SingleDiveInfoPanel;
import brinelix.main.java.gui.UserSettings;

import com.sun.net.httpserver.HttpServer;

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
	private final Units displayUnits = Units.DISPLAY;
	private User user;

	@Before
	public void setUp() throws Exception {
		User stored = new User("Karel", "Novotny", NAME);
		stored.initializeDataStorage();
		stored.saveObject(stored);
		Device device = new Device("Suunto", "Vytec", "123ABC");
		stored.saveObject(device);
		stored.saveUserDive(new Dive(device, "2012-12-24 16:30:30", 3600, 30, (Site) null, null, null, null, null));
		stored.closeDataStorage();
		UserSettings.setSettingsNode(NAME);
		UserSettings.putBoolean(UserSettings.Key.AUTO_UPDATE, false);
		logIn();
	}

	@After
	public void tearDown() throws Exception {
		disposeWindows();
		UserSettings.clear(NAME);
		Units.DISPLAY = displayUnits;
		user.dropDataStorage();
	}

	/** Logs the user in and selects the dive, so that the single-dive panel shows it. */
	private void logIn() throws Exception {
		user = User.getUserInstanceFromDatabase(NAME);
		Main.getApplication(user, false);
		EventQueue.invokeAndWait(() -> Main.setSelectedDivelogItems(new ArrayList<Dive>(user.viewDives())));
	}

	private static Integer storedRating() throws Exception {
		User loaded = User.getUserInstanceFromDatabase(NAME);
		loaded.initializeDataStorage();
		loaded.loadUserData();
		loaded.closeDataStorage();
		return loaded.viewDives().iterator().next().getDiveRating();
	}

	/** User > Export: the chosen directory gets a backup file that holds the user's rows. */
	@Test(timeout = 60000)
	public void testExportOwnLogbook() throws Exception {
		clickMenuItem("Main.7");
		choose(tmp.getRoot());
		EventQueue.invokeAndWait(() -> { });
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
		Assert.assertEquals(NonSI.FOOT, Units.DISPLAY.LENGTH);
	}

	/** A click on the second star stores rating 2; after a new login, a click on that lit star clears it. */
	@Test(timeout = 60000)
	public void testRatingStars() throws Exception {
		clickStar(2);
		Assert.assertEquals(Integer.valueOf(2), storedRating());
		user.closeDataStorage();
		logIn();
		clickStar(2);
		Assert.assertNull(storedRating());
	}

	private static void clickStar(int stars) throws Exception {
		EventQueue.invokeAndWait(() -> {
			Frame frame = mainFrame();
			Component star = find(RatingPanel.class, find(SingleDiveInfoPanel.class, frame, panel -> true), panel -> true).getComponent(stars - 1);
			star.dispatchEvent(new MouseEvent(star, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
			star.dispatchEvent(new MouseEvent(star, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		});
	}

	private static Frame mainFrame() {
		for (Frame frame : Frame.getFrames()) {
			if (frame.isShowing() && frame.getTitle().endsWith("Karel Novotny")) {
				return frame;
			}
		}
		throw new AssertionError("no main window");
	}

	/** Application > Help and About open with their texts; About shows the version from Application.properties. */
	@Test(timeout = 60000)
	public void testHelpAndAbout() throws Exception {
		clickMenuItem("Main.29");
		HelpDialog help = awaitWindow(HelpDialog.class, shown -> true);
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
		String[] served = {version + ".1"};
		URL url = new URL(ApplicationProperties.get(ApplicationProperties.Key.APPLICATION_VERSION_CHECK_URL));
		HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		server.createContext(url.getPath(), exchange -> {
			byte[] body = served[0].getBytes("US-ASCII");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			clickMenuItem("Main.25");
			answer(16, JOptionPane.NO_OPTION);
			served[0] = version;
			clickMenuItem("Main.25");
			answer(23, JOptionPane.OK_OPTION);
		} finally {
			server.stop(0);
		}
	}
}
