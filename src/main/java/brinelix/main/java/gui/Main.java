/*
 * Builds and runs the single main window of the dive log application and holds the static entry
 * points other GUI code calls to refresh it. The main method schedules startup on the Swing event
 * thread. Startup either auto-logs in the user named in the settings or shows the login dialog,
 * and openApplication then builds the window and shows it. The one static window field is shared
 * state: the static refresh, cursor and menu methods all act on it and assert that it is set, so
 * they are valid only after openApplication succeeds. Selecting dives in the list rebuilds the
 * right-hand panel through refreshWindow, and changes to the list data re-run resetMenuStates.
 */
package brinelix.main.java.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.measure.quantity.Duration;
import javax.measure.quantity.Length;
import javax.measure.quantity.Pressure;
import javax.measure.quantity.Temperature;
import javax.measure.quantity.Volume;
import javax.measure.unit.Unit;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

import brinelix.main.java.core.ApplicationUpdater;
import brinelix.main.java.core.DataFileImporter;
import brinelix.main.java.core.Dive;
import brinelix.main.java.core.DiveLogExporter;
import brinelix.main.java.core.Locales;
import brinelix.main.java.core.SQLiteDatabase;
import brinelix.main.java.core.SqlDatabaseConnection;
import brinelix.main.java.core.SuuntoDM3LogImporter;
import brinelix.main.java.core.SuuntoDM4LogImporter;
import brinelix.main.java.core.Units;
import brinelix.main.java.core.User;
import brinelix.main.java.core.UserDataImporter;
import brinelix.main.java.core.Utility;
import brinelix.main.java.core.exceptions.ApplicationException;
import brinelix.main.java.core.exceptions.ApplicationExceptionHandler;
import brinelix.main.java.core.exceptions.DatabaseException;
import brinelix.main.java.core.exceptions.FatalApplicationException;
import brinelix.main.java.core.exceptions.FileIOException;
import brinelix.main.java.core.exceptions.SqlException;

/**
 * The main <code>MSD</code> application window.
 */
public class Main {

	/**
	 * Built once when the class initializes and shared by every frame through initialize and
	 * getApplicationIcons. Four sizes are given so the window system can choose the one that best
	 * fits each place it draws an icon.
	 */
	private static final List<Image> APPLICATION_ICONS_LIST;
	static {
		// Local array used only to fill APPLICATION_ICONS_LIST below.
		URL[] APPLICATION_ICONS = new URL[]{
				Utility.getApplicationResource(Main.class, "icons/16x16.png"),
				Utility.getApplicationResource(Main.class, "icons/32x32.png"),
				Utility.getApplicationResource(Main.class, "icons/48x48.png"),
				Utility.getApplicationResource(Main.class, "icons/128x128.png")
		};
		APPLICATION_ICONS_LIST = new ArrayList<Image>();
		for (URL icon : APPLICATION_ICONS) {
			APPLICATION_ICONS_LIST.add(new ImageIcon(icon).getImage());
		}
	}

	/**
	 * Fraction of the split pane given to the left dive list panel, passed to AutoSizeJSplitPane
	 * in initialize.
	 */
	private static final double PANEL_WIDTH_RATIO = 0.25;
	/**
	 * Fraction of each screen dimension the main frame takes; on a 1920x1080 screen
	 * getWindowDimensions rounds this to 1536x864.
	 */
	private static final float WINDOW_TO_SCREEN_SIZE_RATIO = 0.8f;

	/**
	 * Bundled database dump that displayUserLoginDialog deploys on first login when no user
	 * databases exist yet.
	 */
	private static String EXAMPLE_USER_RESOURCE_PATH = "example/john_doe.db";
	/**
	 * Database name the example dump is imported under; it is also the base for the temporary dump
	 * file name.
	 */
	private static String EXAMPLE_USER_LOGIN_NAME = "john_doe";

	/**
	 * The only open application window. openApplication disposes any earlier frame before
	 * replacing this reference, and the static methods below act on whichever instance it holds.
	 */
	private static Main window;

	/**
	 * Launches the application.
	 */
	public static void main(String[] args) {
		// All startup work is queued on the event dispatch thread, because Swing components must
		// be created and shown there.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					// Diagnostics are printed before any login attempt, so they appear even when
					// login later fails.
					printTroubleshootingInfo();
					// An empty value means no auto-login user is configured, so the login dialog
					// is shown instead.
					String userName = UserSettings.get(UserSettings.Key.AUTO_LOGIN);
					if (userName.isEmpty()) {
						displayUserLoginDialog();
					} else {
						try {
							User user = User.getUserInstanceFromDatabase(userName);
							openApplication(user, false);
						} catch (ApplicationException e) {
							ApplicationExceptionHandler.handleException(null, e, false);
							displayUserLoginDialog();
						}						
					}
				} catch(Exception e) {
					ApplicationExceptionHandler.handleException(null, e, false);
					displayUserLoginDialog();
				} catch(ExceptionInInitializerError e) {
					ApplicationExceptionHandler.handleException(null, e.getCause(), false);
					displayUserLoginDialog();
				}
			}
		});
	}

	/**
	 * Writes the application name and version, the user data directory, the native library path
	 * and the current log file paths to standard output. Each line gets a localized label.
	 */
	private static void printTroubleshootingInfo() {
		String appNameAndVer = Utility.getApplicationNameAndVersion();
		String dataDirectory = UserSettings.get(UserSettings.Key.USER_DATA_DIRECTORY);
		String libDirectory = System.getProperty(Utility.JAVA_LIBRARY_PATH_PROPERTY);
		String[] logFiles = ApplicationExceptionHandler.getPathsToCurrentLogFiles();
		System.out.println();
		System.out.println(appNameAndVer);
		System.out.println(Utility.withColon(ApplicationMessageHandler.getStringText("Main.30")).concat(" ").concat(dataDirectory));
		System.out.println(Utility.withColon(ApplicationMessageHandler.getStringText("Main.31")).concat(" ").concat(libDirectory));
		// Every log file gets its own label, and entries are joined with the path separator. Two
		// files give "label: a", the separator, then "label: b". With no log files an empty line
		// is printed.
		int numLogFiles = logFiles.length;
		StringBuilder logPaths = new StringBuilder();
		for (int i = 0; i < numLogFiles; i++) {
			logPaths.append(Utility.withColon(ApplicationMessageHandler.getStringText("Main.32"))).append(" ").append(logFiles[i]);
			// The separator goes only between entries, so the last path has none after it.
			if (i < (numLogFiles - 1)) {
				logPaths.append(Utility.PATH_SEPARATOR);
			}
		}
		System.out.println(logPaths.toString());
		System.out.println();
	}

	/**
	 * Provides application users with local database backend access to their data.
	 * 
	 * @return the common data storage database connection
	 * @throws DatabaseException
	 *             if a local database connection fails
	 */
	public static SqlDatabaseConnection getDataStorageConnection() throws DatabaseException, FatalApplicationException {
		// Each call opens a new connection that the caller owns and must disconnect.
		// displayUserLoginDialog and the export action both do this in a finally block.
		SqlDatabaseConnection dataStorageDatabase = new SQLiteDatabase();
		// Connects to the data directory from the settings; the two remaining arguments are passed
		// as null.
		dataStorageDatabase.connect(UserSettings.get(UserSettings.Key.USER_DATA_DIRECTORY), null, null);
		return dataStorageDatabase;
	}

	/**
	 * Initializes the application state and settings, as well as the GUI.
	 * 
	 * @param user
	 *            the logged in user
	 * @param displayHelpDialog
	 *            should the help screen be displayed after the application is launched
	 */
	public static void openApplication(User user, boolean displayHelpDialog) throws ApplicationException {
		// Disposing the earlier frame first keeps only one main window on screen when a user is
		// opened again.
		if (window != null) {
			window.frame.dispose();
		}
		
		// persist user information
		UserSettings.setSettingsNode(user.getUserName());

		// update localization info
		ApplicationMessageHandler.setLocale(Locales.getLocaleForName(UserSettings.get(UserSettings.Key.LOCALE_LANGUAGE)));

		// The field is assigned only once the constructor has finished, so reloadDivelog below
		// sees the fully built instance. The locale was set just before, so every menu and label
		// text built in the constructor uses the new locale.
		window = new Main(user);
		// Fills the dive list before the frame becomes visible, so the first paint already shows
		// the logbook.
		reloadDivelog();
		window.frame.setVisible(true);

		// display help dialog
		if (displayHelpDialog) {
			window.displayHelpDialog();
		}

		// A check at startup is silent (true), unlike the menu action, which passes false.
		if (UserSettings.getBoolean(UserSettings.Key.AUTO_UPDATE)) {
			checkForUpdates(true);
		}
	}

	/**
	 * Logs out the current user and displays the login dialog.
	 */
	public static void logoutCurrentUser() {
		// The null check allows a logout before any window exists. The user's data storage is
		// closed before the frame is disposed.
		if (window != null) {
			window.currentUser.closeDataStorage();
			window.frame.dispose();
		}
		displayUserLoginDialog();
	}

	/**
	 * Redraws the GUI after changes to the logbook.
	 */
	public static void refreshWindow() {
		// Every static refresh method needs a constructed window; they are only valid after
		// openApplication has run.
		assert window != null;
		// The wait cursor is always cleared in the finally block, even when building a panel
		// throws.
		try {
			showWaitCursor(true);

			// update main display panels
			if (window.logbookList.getSelectedIndex() >= 0) {
				List<Dive> selection = window.logbookList.getSelectedValuesList();
				if (selection.size() == 1) {
					Dive dive = selection.get(0);
					window.mainSplitPane.setRightComponent(new SingleDiveInfoPanel(window.frame, window.currentUser, dive));
				} else {
					// The TreeSet orders the selected dives by Dive's natural ordering, whatever
					// order they were selected in. Dives that compare as equal collapse into one
					// entry.
					SortedSet<Dive> dives = new TreeSet<Dive>();
					dives.addAll(selection);
					window.mainSplitPane.setRightComponent(new MultiDiveInfoPanel(window.frame, window.currentUser, dives));
				}

			} else {
				window.mainSplitPane.setRightComponent(new JPanel());
			}

			// update the menubar
			resetMenuStates();

			// refresh frame components
			window.frame.validate();
			window.frame.repaint();
		} finally {
			showWaitCursor(false);
		}
	}

	/**
	 * Updates the dive search hints after changes to user preferences.
	 */
	public static void refreshDiveSearchBoxHints() {
		assert window != null;
		// Re-applies the hint and tooltip so they pick up changed units or formats without
		// rebuilding the window.
		setDiveSearchBoxHints(window.logbookList.getSearchBox());
	}

	/**
	 * Used both when the list is built in initialize and by refreshDiveSearchBoxHints. The tooltip
	 * arguments are filled into the "Main.34" text by position, so their order must stay in step
	 * with that text.
	 */
	protected static void setDiveSearchBoxHints(SearchableJList.SearchBox searchBox) {
		searchBox.setHintText(ApplicationMessageHandler.getStringText("Main.33"));
		// show dive log search tips
		searchBox.setToolTipText(
				ApplicationMessageHandler.getStringText(
						"Main.34",
						new String[]{
							String.valueOf(Units.DISPLAY.LENGTH),
							String.valueOf(Units.DISPLAY.DURATION),
							DiveMatcher.DATE_FORMAT_STRING.toLowerCase(),
							String.valueOf(Units.DISPLAY.TEMPERATURE),
							DiveMatcher.RATING_SYMBOL.toLowerCase()
						}
				)
		);
	}

	/**
	 * Replaces the currently displayed menubar with a new one.
	 */
	public static void reloadMainMenu() {
		assert window != null;
		// The old AWT menu bar is cleared before the new Swing bar is installed. The mntm fields
		// now refer to the new items, and their enabled states are set again only by the next
		// resetMenuStates call.
		window.frame.setMenuBar(null);
		window.frame.setJMenuBar(window.buildMainMenu());
	}

	/**
	 * Reloads the dive log list.
	 */
	public static void reloadDivelog() {
		assert window != null;
		// The current selection is saved before the list data is replaced and then re-applied to
		// the new data. Because the menu states depend on both the contents and the selection,
		// they are reset afterwards.
		List<Dive> selected = window.logbookList.getSelectedValuesList();
		// A fresh Vector copy of the user's dives becomes the list data on every reload.
		window.logbookList.setListData(new Vector<Dive>(window.currentUser.viewDives()));
		window.logbookList.setSelectedValues(selected);
		resetMenuStates();
	}

	/**
	 * Sets the selected values of the dive list.
	 * 
	 * @param dives
	 *            the newly selected dive list values
	 */
	public static void setSelectedDivelogItems(List<Dive> dives) {
		assert window != null;
		// Setting the selection fires the selection listener added in the constructor, which
		// refreshes the right pane.
		window.logbookList.setSelectedValues(dives);
	}

	/**
	 * Sets the application window title.
	 */
	public static void refreshWindowTitle() {
		assert window != null;
		setWindowTitle(window.frame, window.currentUser);
	}

	/**
	 * Sets the cursor of the application main form to wait cursor or default value.
	 */
	public static void showWaitCursor(boolean show) {
		// Callers set true before a long action and false in a finally block, so the frame never
		// keeps the wait cursor after an error.
		if (show) {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		} else {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Sets the cursor of the application main form to a given value.
	 */
	public static void setCursor(Cursor cursor) {
		// Needs an open window; it applies to the main frame only, not to any dialogs.
		assert window != null;
		window.frame.setCursor(cursor);
	}

	/**
	 * The title has the form "<application name> - <user full name>".
	 */
	private static void setWindowTitle(JFrame windowFrame, User owner) {
		windowFrame.setTitle(new StringBuilder(String.valueOf(Utility.getApplicationName()))
		.append(" - ").append(owner.getFullName()).toString());
	}

	/**
	 * Uses window.frame as the parent, so it may run only after openApplication has built the
	 * window. The cursor is restored in the finally block.
	 */
	private static void checkForUpdates(boolean silent) {
		try {
			showWaitCursor(true);
			ApplicationUpdater updater = new ApplicationUpdater(window.frame);
			updater.checkForUpdates(silent);
		} finally {
			showWaitCursor(false);
		}
	}

	/**
	 * Returns a set of parameters that set the application graphical interface size to a ratio of current desktop resolution.
	 * 
	 * @param sizeRatio
	 *            the size by which the application main window should occupy the screen relative to the screen resolution height and width
	 * @return a set of window size dimensions
	 */
	public static Dimension getWindowDimensions(float sizeRatio) {
		// Uses the same ratio for width and height.
		return getWindowDimensions(sizeRatio, sizeRatio);
	}

	/**
	 * Returns a set of parameters that set the application graphical interface size to a ratio of current desktop resolution.
	 * 
	 * @param widthRatio
	 *            the size by which the application main window should occupy the screen relative to the screen resolution width
	 * @param heightRatio
	 *            the size by which the application main window should occupy the screen relative to the screen resolution height
	 * @return a set of window size dimensions
	 */
	public static Dimension getWindowDimensions(float widthRatio, float heightRatio) {
		Dimension screenResolution = getScreenResolution();
		// Math.round turns the scaled size into whole pixels: a ratio of 0.25 on a width of 1366
		// gives 341.5, which rounds to 342.
		int width = Math.round(widthRatio * screenResolution.width);
		int height = Math.round(heightRatio * screenResolution.height);
		return new Dimension(width, height);
	}

	/**
	 * Returns the application icons that represent the application branding.
	 */
	public static List<Image> getApplicationIcons() {
		return APPLICATION_ICONS_LIST;
	}

	private static Dimension getScreenResolution() {
		// Uses the default toolkit's screen size for all window sizing.
		return Toolkit.getDefaultToolkit().getScreenSize();
	}

	/**
	 * Search and Invert need at least one dive in the list, Edit needs exactly one selected dive,
	 * and Print and PDF export need at least one selected dive. For example, with three dives and
	 * two of them selected, every item is enabled except Edit.
	 */
	private static void resetMenuStates() {
		assert window != null;
		boolean hasItems = (window.logbookList.getModel().getSize() > 0);
		window.mntmSearch.setEnabled(hasItems);
		window.mntmInvert.setEnabled(hasItems);
		window.mntmEditDive.setEnabled(window.logbookList.getSelectionSize() == 1);
		boolean hasSelectedItems = !window.logbookList.isSelectionEmpty();
		window.mntmPrint.setEnabled(hasSelectedItems);
		window.mntmExportToPdf.setEnabled(hasSelectedItems);
	}
	
	/**
	 * Parses each unit setting with Unit.valueOf and uses asType to match it to its quantity, then
	 * passes all five units to Units.resetDisplayUnits.
	 */
	private static void refreshUnits() {
		Unit<Duration> timeUnit = Unit.valueOf(UserSettings.get(UserSettings.Key.DISPLAY_TIME_UNIT)).asType(Duration.class);
		Unit<Length> lengthUnit = Unit.valueOf(UserSettings.get(UserSettings.Key.DISPLAY_DEPTH_UNIT)).asType(Length.class);
		Unit<Pressure> pressureUnit = Unit.valueOf(UserSettings.get(UserSettings.Key.DISPLAY_PRESSURE_UNIT)).asType(Pressure.class);
		Unit<Volume> volumeUnit = Unit.valueOf(UserSettings.get(UserSettings.Key.DISPLAY_VOLUME_UNIT)).asType(Volume.class);
		Unit<Temperature> temperatureUnit = Unit.valueOf(UserSettings.get(UserSettings.Key.DISPLAY_TEMPERATURE_UNIT)).asType(Temperature.class);

		// update units for dive unit converters
		Units.resetDisplayUnits(timeUnit, lengthUnit, pressureUnit, volumeUnit, temperatureUnit);
	}

	/**
	 * Set once in the constructor and used by every menu action and dialog this window opens.
	 */
	private final User currentUser;
	private JFrame frame;

	/**
	 * Created in initialize; its selection drives refreshWindow and its contents drive
	 * resetMenuStates.
	 */
	private ToggleMultiSelectionSearchableJList<Dive> logbookList;
	private JSplitPane mainSplitPane;

	/**
	 * These items are kept as fields because resetMenuStates toggles them. buildMainMenu assigns
	 * new instances each time it runs.
	 */
	private JMenuItem mntmEditDive;
	private JMenuItem mntmPrint;
	private JMenuItem mntmExportToPdf;
	private JMenuItem mntmSearch;
	private JMenuItem mntmInvert;

	/**
	 * Initializes the application and prepares the application GUI.
	 * 
	 * @param user
	 *            the currently logged in user
	 * @throws ApplicationException
	 *             if unable to access necessary MSD directory structure or to connect to the backend
	 */
	private Main(User user) throws ApplicationException {
		// initialize the backend
		user.initializeDataStorage();

		// initialize supporting MSD directory structure
		DiveLogExporter.initializeTemplateDirectory();

		// load user data
		user.loadUserData();
		currentUser = user;

		// update units for dive unit converters
		refreshUnits();

		// build the GUI
		initialize();

		// Listeners are attached only after initialize, which is where logbookList is created.
		// Events with getValueIsAdjusting set are skipped, so a drag selection rebuilds the right
		// pane once, when it ends.
		logbookList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent event) {
				if (!event.getValueIsAdjusting()) {
					refreshWindow();
				}
			}
		});
		// Any change to the list contents re-evaluates which menu items are enabled.
		logbookList.setListDataChangeListener(new SearchableJList.ListDataListenerAdapter() {
			@Override
			public void contentsChanged(ListDataEvent e) {
				resetMenuStates();
			}
		});
	}

	private static void displayUserLoginDialog() {
		// A null node moves the settings off any user's node before the login dialog reads them.
		UserSettings.setSettingsNode(null);
		// The flag is read before it may be cleared below, and the dialog is told whether this is
		// the first login.
		boolean isFirstLogin = UserSettings.getBoolean(UserSettings.Key.IS_FIRST_LOGIN);

		if (isFirstLogin) {
			try {
				SqlDatabaseConnection connection = getDataStorageConnection();
				try {
					// Lists the existing user databases; the example profile is deployed only when
					// this set is empty.
					Set<String> availableDatabases = connection.showDatabases();

					// deploy the example user profile if no user profiles exist yet
					if (availableDatabases.isEmpty()) {
						// The temporary dump name is derived from the example login name through
						// toRandomId, then given the schema's file extension.
						String exampleUserDbDumpBaseName = Utility.toRandomId(EXAMPLE_USER_LOGIN_NAME);
						String exampleUserDbDumpFileName = Utility.appendFileExtensionToName(
								exampleUserDbDumpBaseName,
								connection.getSchemaFileExtensionFilter().getFileExtension()
						);
						File exampleUserDbDump = Utility.createTempFile(exampleUserDbDumpFileName);
						// The bundled resource is copied into the temp file's parent directory
						// under the same file name, so exampleUserDbDump points at the copied
						// dump.
						Utility.deployLocalResource(EXAMPLE_USER_RESOURCE_PATH, exampleUserDbDump.getParentFile(), exampleUserDbDumpFileName);
						connection.importFromFile(EXAMPLE_USER_LOGIN_NAME, exampleUserDbDump);
					}
					// This runs only if the listing and any import succeed. After a failure the
					// flag stays true, and the next login dialog tries again.
					UserSettings.putBoolean(UserSettings.Key.IS_FIRST_LOGIN, false);
				} finally {
					// The connection from getDataStorageConnection is closed whether or not the
					// import succeeded.
					connection.disconnect();
				}
			} catch (ApplicationException e) {
				// Errors are reported, and the login dialog is still shown afterwards.
				ApplicationExceptionHandler.handleException(null, e, true);
			}
		}

		UserLoginDialog login = new UserLoginDialog(null, isFirstLogin);
		login.setVisible(true);
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		// initialize the main application frame
		frame = new JFrame();
		setWindowTitle(frame, currentUser);
		// The frame is sized to WINDOW_TO_SCREEN_SIZE_RATIO of the screen, and a null relative
		// component centers it on the screen.
		frame.setSize(Main.getWindowDimensions(WINDOW_TO_SCREEN_SIZE_RATIO));
		frame.setLocationRelativeTo(null);
		frame.setIconImages(APPLICATION_ICONS_LIST);
		frame.getContentPane().setBackground(Color.WHITE);
		frame.getContentPane().setLayout(new BoxLayout(frame.getContentPane(), BoxLayout.Y_AXIS));

		// split the app-level JFrame in two panels with adjustable width
		mainSplitPane = new AutoSizeJSplitPane(Main.PANEL_WIDTH_RATIO);
		mainSplitPane.setAlignmentY(Component.CENTER_ALIGNMENT);
		mainSplitPane.setAlignmentX(Component.CENTER_ALIGNMENT);
		frame.getContentPane().add(mainSplitPane);

		// initialize and add the divelog list to the left JSplitPane panel
		logbookList = new ToggleMultiSelectionSearchableJList<Dive>(new DefaultListModel<Dive>());
		// Pressing Delete with at least one dive selected asks for confirmation, then removes each
		// selected dive through both removeDive and removeUserDive.
		logbookList.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					if (logbookList.getSelectedIndex() >= 0) {
						int status = ApplicationMessageHandler.displayUIConfirmDialog(frame, 12, null, JOptionPane.YES_NO_OPTION);
						if (status == JOptionPane.YES_OPTION) {
							try {
								showWaitCursor(true);
								// delete selected dives
								List<Dive> divesToBeRemoved = logbookList.getSelectedValuesList();
								for (Dive dive : divesToBeRemoved) {
									if (!currentUser.removeDive(dive)) {
										// A removeDive that returns false ends the loop with an
										// exception, and the remaining selected dives are not
										// removed.
										throw new FatalApplicationException();
									}
									currentUser.removeUserDive(dive);
								}
							} catch (ApplicationException ex) {
								ApplicationExceptionHandler.handleException(frame, ex, false);
							} finally {
								// The list and right pane are reloaded in the finally block, so
								// they show every dive removed before any error.
								reloadDivelog();
								refreshWindow();
							}
						}
					}
				}
			}
		});
		// Search box input is matched against dives by DiveMatcher.
		logbookList.setMatcher(new DiveMatcher());
		JPanel diveListPanel = new JPanel(new BorderLayout(0, 1));
		diveListPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
		diveListPanel.add(new JScrollPane(logbookList), BorderLayout.CENTER);
		// The search box sits below the scrolling dive list.
		diveListPanel.add(logbookList.getSearchBox(), BorderLayout.SOUTH);
		setDiveSearchBoxHints(logbookList.getSearchBox());
		mainSplitPane.setLeftComponent(diveListPanel);
		mainSplitPane.setRightComponent(new JPanel());

		// Listeners receive windowClosing before the default close operation runs, so the notes
		// below are saved before the application exits.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				Component rightPanel = mainSplitPane.getRightComponent();
				// Only a single-dive panel holds editable notes; multi-dive and empty panels have
				// nothing to save.
				if (rightPanel instanceof SingleDiveInfoPanel) {
					// store the modified notes
					try {
						((SingleDiveInfoPanel) rightPanel).saveDiveNotes();
					} catch (SqlException ex) {
						ApplicationExceptionHandler.handleException(frame, ex, false);
					}
				}
			}
		});

		// build the main menu
		frame.setJMenuBar(buildMainMenu());
	}

	/**
	 * Builds four menus in order: user, gear, logbook and application. Items are created in a
	 * different order than they are added, for example change user is created first but added
	 * last, after a separator. Also called by reloadMainMenu to rebuild the bar with the current
	 * locale.
	 */
	private JMenuBar buildMainMenu() {
		JMenuBar menuBar = new JMenuBar();

		JMenu mnUser = new JMenu(ApplicationMessageHandler.getStringText("Main.2"));
		menuBar.add(mnUser);

		JMenuItem mntmChangeUser = new JMenuItem(ApplicationMessageHandler.getStringText("Main.3"));
		mntmChangeUser.addActionListener(new ActionListenerAdapter(frame) {

			@Override
			public void doAction(ActionEvent e) {
				Main.logoutCurrentUser();
			}
		});

		JMenuItem mntmEditDetails = new JMenuItem(ApplicationMessageHandler.getStringText("Main.4"));
		mntmEditDetails.addActionListener(new ActionListenerAdapter(frame) {
			@Override
			public void doAction(ActionEvent e) {
				UserEditorDialog editor = new UserEditorDialog(frame, currentUser);
				editor.setVisible(true);
			}
		});

		JMenuItem mntmDownloadDives = new JMenuItem(ApplicationMessageHandler.getStringText("Main.5"));
		mntmDownloadDives.addActionListener(new ActionListenerAdapter(frame) {

			@Override
			public void doAction(ActionEvent e) {
				SimpleDiveDownloaderDialog diveDownloader = new SimpleDiveDownloaderDialog(frame, currentUser);
				diveDownloader.setVisible(true);
			}
		});
		mnUser.add(mntmDownloadDives);

		JMenuItem mntmImport = new JMenuItem(ApplicationMessageHandler.getStringText("Main.6"));
		mntmImport.addActionListener(new ActionListenerAdapter(frame) {

			@Override
			public void doAction(ActionEvent e) throws FatalApplicationException, DatabaseException {
				JFileChooser fileChooser = new JFileChooser();

				// One importer per supported file type; each supplies its own extension filter for
				// the chooser.
				DataFileImporter userDataImporter = new UserDataImporter(frame);
				DataFileImporter dm3Importer = new SuuntoDM3LogImporter(frame);
				DataFileImporter dm4Importer = new SuuntoDM4LogImporter(frame);

				fileChooser.addChoosableFileFilter(userDataImporter.getSchemaFileExtensionFilter());
				fileChooser.addChoosableFileFilter(dm3Importer.getSchemaFileExtensionFilter());
				// The DM4 filter is selected by default; the other two are added as choices.
				fileChooser.setFileFilter(dm4Importer.getSchemaFileExtensionFilter());

				if (fileChooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
					File chosenFile = fileChooser.getSelectedFile();
					FileFilter chosenFilter = fileChooser.getFileFilter();
					try {
						// display wait cursor
						showWaitCursor(true);

						loadData(chosenFile, chosenFilter, userDataImporter, dm3Importer, dm4Importer);
					} finally {
						// The logbook is reloaded even when importing throws, so any data already
						// loaded is shown.
						reloadDivelog();
						refreshWindow();
						showWaitCursor(false);
					}
				}
			}

			// The first importer whose filter both accepts the file and is the filter chosen in
			// the dialog does the import. If none matches, for example when another filter is
			// chosen or the extension does not fit the chosen type, a warning naming the file is
			// shown.
			private void loadData(File chosenFile, FileFilter chosenFileType, DataFileImporter... supportedImporters)
					throws DatabaseException, FatalApplicationException {
				for (DataFileImporter importer : supportedImporters) {
					FileExtensionFilter filter = importer.getSchemaFileExtensionFilter();
					if (filter.accept(chosenFile) && filter.equals(chosenFileType)) {
						importer.loadData(currentUser, chosenFile);
						return;
					}
				}
				// if no match
				ApplicationMessageHandler.displayUIMessage(frame, 19, new String[]{chosenFile.getAbsolutePath()}, JOptionPane.WARNING_MESSAGE);
			}
		});
		mnUser.add(mntmImport);

		JMenuItem mntmExport = new JMenuItem(ApplicationMessageHandler.getStringText("Main.7"));
		mntmExport.addActionListener(new ActionListenerAdapter(frame) {

			@Override
			public void doAction(ActionEvent e) throws DatabaseException, FatalApplicationException {
				JFileChooser fileChooser = new JFileChooser();
				// The connection is opened before the chooser appears and disconnected in the
				// finally block, even if the user cancels.
				SqlDatabaseConnection connection = getDataStorageConnection();

				try {
					FileExtensionFilter databaseFileNameFilter = connection.getSchemaFileExtensionFilter();
					fileChooser.setFileFilter(databaseFileNameFilter);
					// The user picks a directory only; the file name is built from the user name
					// and the schema's extension.
					fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

					if (fileChooser.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION) {
						File chosenDirectory = fileChooser.getSelectedFile();
						try {
							showWaitCursor(true);
							try {
								// create a valid dump file name, e.g. "dump.db"
								String currentUserName = currentUser.getUserName();
								String dumpFileName = Utility.appendFileExtensionToName(
										currentUserName,
										connection.getSchemaFileExtensionFilter().getFileExtension()
								);
								File dumpFile = new File(chosenDirectory, dumpFileName);
								connection.dumpToFile(currentUserName, dumpFile);
							} catch (DatabaseException ex) {
								// Database errors are reported inside, with the flag set to true.
								// FileIOException is handled by the outer catch with false.
								ApplicationExceptionHandler.handleException(frame, ex, true);
							}
						} catch (FileIOException ex) {
							ApplicationExceptionHandler.handleException(frame, ex, false);
						} finally {
							showWaitCursor(false);
						}
					}
				} finally {
					connection.disconnect();
				}
			}
		});
		mnUser.add(mntmExport);

		mnUser.add(mntmEditDetails);
		mnUser.addSeparator();
		mnUser.add(mntmChangeUser);

		JMenu mnGear = new JMenu(ApplicationMessageHandler.getStringText("Main.8"));
		menuBar.add(mnGear);

		JMenuItem mntmBuddies = new JMenuItem(ApplicationMessageHandler.getStringText("Main.9"));
		mntmBuddies.addActionListener(new ActionListenerAdapter(frame) {
			@Override
			public void doAction(ActionEvent e) {
				// Each of the gear selector dialogs except devices receives the dive list's
				// current selection.
				BuddySelectorDialog selector = new BuddySelectorDialog(frame, currentUser, logbookList.getSelectedValuesList());
				selector.setVisible(true);
			}
		});
		mnGear.add(mntmBuddies);

		JMenuItem mntmCylinders = new JMenuItem(ApplicationMessageHandler.getStringText("Main.11"));
		mntmCylinders.addActionListener(new ActionListenerAdapter(frame) {
			@Override
			public void doAction(ActionEvent e) {
				CylinderSelectorDialog selector = new CylinderSelectorDialog(frame, currentUser, logbookList.getSelectedValuesList());
				selector.setVisible(true);
			}
		});
		mnGear.add(mntmCylinders);

		JMenuItem mntmDevices = new JMenuItem(ApplicationMessageHandler.getStringText("Main.13"));
		mntmDevices.addActionListener(new ActionListenerAdapter(frame) {
			@Override
			public void doAction(ActionEvent e) {
				DeviceSelectorDialog selector = new DeviceSelectorDialog(frame, currentUser);
				selector.setVisible(true);
			}
		});
		mnGear.add(mntmDevices);

		JMenuItem mntmGases = new JMenuItem(ApplicationMessageHandler.getStringText("Main.15"));
		mntmGases.addActionListener(new ActionListenerAdapter(frame) {
			@Override
			public void doAction(ActionEvent e) {
				GasSelectorDialog selector = new GasSelectorDialog(frame, currentUser, logbookList.getSelectedValuesList());
				selector.setVisible(true);
			}
		});
		mnGear.add(mntmGases);

		JMenuItem mntmSites = new JMenuItem(ApplicationMessageHandler.getStringText("Main.17"));
		mntmSites.addActionListener(new ActionListenerAdapter(frame) {
			@Override
			public void doAction(ActionEvent e) {
				SiteSelectorDialog selector = new SiteSelectorDialog(frame, currentUser, logbookList.getSelectedValuesList());
				selector.setVisible(true);
			}
		});
		mnGear.add(mntmSites);

		JMenu mnLogbook = new JMenu(ApplicationMessageHandler.getStringText("Main.19"));
		menuBar.add(mnLogbook);

		mntmSearch = new JMenuItem(ApplicationMessageHandler.getStringText("Main.20"));
		mntmSearch.addActionListener(new ActionListenerAdapter(frame) {
			@Override
			public void doAction(ActionEvent e) {
				// The search dialog receives the list itself rather than a copy of its selection.
				SearchDialog search = new SearchDialog(frame, currentUser, logbookList);
				search.setVisible(true);
			}
		});
		mnLogbook.add(mntmSearch);

		mntmInvert = new JMenuItem(ApplicationMessageHandler.getStringText("Main.18"));
		mntmInvert.addActionListener(new ActionListenerAdapter(frame) {
			@Override
			public void doAction(ActionEvent e) {
				invertLogbookDiveSelection();
			}
		});
		mnLogbook.add(mntmInvert);

		mnLogbook.addSeparator();

		JMenuItem mntmNewDive = new JMenuItem(ApplicationMessageHandler.getStringText("Main.27"));
		mntmNewDive.addActionListener(new ActionListenerAdapter(frame) {
			@Override
			public void doAction(ActionEvent e) {
				// A null dive is passed to the editor when a new dive is created.
				DiveEditorDialog diveEditor = new DiveEditorDialog(frame, currentUser, null);
				diveEditor.setVisible(true);
			}
		});
		mnLogbook.add(mntmNewDive);

		mntmEditDive = new JMenuItem(ApplicationMessageHandler.getStringText("Main.28"));
		mntmEditDive.addActionListener(new ActionListenerAdapter(frame) {
			@Override
			public void doAction(ActionEvent e) {
				List<Dive> edited = logbookList.getSelectedValuesList();
				// Editing needs exactly one selected dive; any other count shows a warning.
				if (edited.size() == 1) {
					DiveEditorDialog diveEditor = new DiveEditorDialog(frame, currentUser, edited.get(0));
					diveEditor.setVisible(true);
				} else {
					ApplicationMessageHandler.displayUIMessage(
							frame, 18, new String[]{ApplicationMessageHandler.getStringText("DiveEditorDialog.7")},
							JOptionPane.WARNING_MESSAGE
					);
				}
			}
		});
		mnLogbook.add(mntmEditDive);

		mnLogbook.addSeparator();

		mntmExportToPdf = new JMenuItem(ApplicationMessageHandler.getStringText("Main.21"));
		mntmExportToPdf.addActionListener(new ActionListenerAdapter(frame) {
			@Override
			public void doAction(ActionEvent e) throws FileIOException {
				DiveLogExporter.hasAvailableTemplates();
				JFileChooser fileChooser = new JFileChooser();
				FileExtensionFilter pdfFileExtensionFilter = DiveLogExporter.getPdfFileExtensionFilter();
				fileChooser.setFileFilter(pdfFileExtensionFilter);
				if (fileChooser.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION) {
					// The PDF extension is appended to the chosen file, and OPEN shows the result
					// when the export completes.
					File chosenFile = Utility.appendFileExtensionToFile(fileChooser.getSelectedFile(), pdfFileExtensionFilter.getFileExtension());
					exportDiveLogsToPdfFile(chosenFile, Desktop.Action.OPEN);
				}
			}
		});
		mnLogbook.add(mntmExportToPdf);

		mntmPrint = new JMenuItem(ApplicationMessageHandler.getStringText("Main.22"));
		mntmPrint.addActionListener(new ActionListenerAdapter(frame) {
			@Override
			public void doAction(ActionEvent e) throws FileIOException {
				DiveLogExporter.hasAvailableTemplates();
				// create a temporary log file, e.g. "dump.pdf"
				String tempLogFileName = Utility.toRandomId(currentUser.getUserName());
				FileExtensionFilter pdfFileExtensionFilter = DiveLogExporter.getPdfFileExtensionFilter();
				File tempLogFile = Utility.createTempFile(Utility.appendFileExtensionToName(tempLogFileName, pdfFileExtensionFilter.getFileExtension()));
				exportDiveLogsToPdfFile(tempLogFile, Desktop.Action.PRINT);
			}
		});
		mnLogbook.add(mntmPrint);

		JMenu mnApplication = new JMenu(ApplicationMessageHandler.getStringText("Main.23"));
		menuBar.add(mnApplication);

		JMenuItem mntmSettings = new JMenuItem(ApplicationMessageHandler.getStringText("Main.24"));
		mntmSettings.addActionListener(new ActionListenerAdapter(frame) {
			@Override
			public void doAction(ActionEvent e) {
				ApplicationSettingsDialog settings = new ApplicationSettingsDialog(frame);
				settings.setVisible(true);
			}
		});
		mnApplication.add(mntmSettings);

		JMenuItem mntmUpdates = new JMenuItem(ApplicationMessageHandler.getStringText("Main.25"));
		mntmUpdates.addActionListener(new ActionListenerAdapter(frame) {
			@Override
			public void doAction(ActionEvent e) {
				// A manual check passes false, unlike the silent check at startup.
				checkForUpdates(false);
			}
		});
		mnApplication.add(mntmUpdates);

		JMenuItem mntmHelp = new JMenuItem(ApplicationMessageHandler.getStringText("Main.29"));
		mntmHelp.addActionListener(new ActionListenerAdapter(frame) {
			@Override
			public void doAction(ActionEvent e) throws DatabaseException, FatalApplicationException {
				displayHelpDialog();
			}
		});
		mnApplication.add(mntmHelp);

		JMenuItem mntmAbout = new JMenuItem(ApplicationMessageHandler.getStringText("Main.26"));
		mntmAbout.addActionListener(new ActionListenerAdapter(frame) {
			@Override
			public void doAction(ActionEvent e) {
				AboutDialog about = new AboutDialog(frame);
				about.setVisible(true);
			}
		});
		mnApplication.add(mntmAbout);

		return menuBar;
	}

	/**
	 * Toggles every index. With four dives where 0 and 2 are selected, 1 and 3 end up selected.
	 * Each toggle fires a non-adjusting selection event, so the constructor's listener refreshes
	 * the right pane for each index.
	 */
	private void invertLogbookDiveSelection() {
		int length = logbookList.getModel().getSize();
		for (int i = 0; i < length; i++) {
			if (logbookList.isSelectedIndex(i)) {
				// invert selection
				logbookList.removeSelectionInterval(i, i);
			} else {
				// invert selection
				logbookList.addSelectionInterval(i, i);
			}
		}
	}

	/**
	 * Page format and template come from the user settings, and the display precision is passed
	 * through to the exporter. Selected dives go into a TreeSet so they are exported in Dive's
	 * natural order, and any ApplicationException is reported against this frame.
	 */
	private void exportDiveLogsToPdfFile(File file, Desktop.Action actionOnCompletion) {
		try {
			DiveLogExporter exporter = new DiveLogExporter(
					DiveLogExporter.PageFormat.valueOf(UserSettings.get(UserSettings.Key.EXPORT_PAGE_FORMAT)),
					UserSettings.get(UserSettings.Key.LOG_HTML_TEMPLATE)
			);
			Set<Dive> dives = new TreeSet<Dive>();
			dives.addAll(logbookList.getSelectedValuesList());
			exporter.exportDiveLogsToPdf(frame, UserSettings.getInt(UserSettings.Key.DISPLAY_PRECISION), currentUser, dives, file, actionOnCompletion);
		} catch (ApplicationException e) {
			ApplicationExceptionHandler.handleException(frame, e, false);
		}
	}

	/**
	 * Called from openApplication when the help screen is requested at launch, and from the help
	 * menu item.
	 */
	private void displayHelpDialog() throws DatabaseException, FatalApplicationException {
		HelpDialog help = new HelpDialog(frame, currentUser);
		help.setVisible(true);
	}
}
