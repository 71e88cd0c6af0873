package brinelix.main.java.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import brinelix.main.java.core.DiveLogExporter;
import brinelix.main.java.core.SuuntoDM3LogImporter;
import brinelix.main.java.core.User;
import brinelix.main.java.core.UserDataImporter;
import brinelix.main.java.core.Utility;
import brinelix.main.java.core.exceptions.DatabaseException;
import brinelix.main.java.core.exceptions.FatalApplicationException;

/**
 * A dialog showing help information for the application. Each help topic is
 * shown as an expandable panel with a heading, a short and a long description,
 * all looked up from the application's help messages and placed inside a
 * scroll pane next to a banner graphic.
 * 
 */
public final class HelpDialog extends ModalJDialog {

	/**
	 * Prevent compiler warnings.
	 */
	private static final long serialVersionUID = -1280263500658698764L;

	/**
	 * The graphical icon at the left of the help dialog.
	 */
	private static final ImageIcon BANNER_GRAPHICS = new ImageIcon(Utility.getApplicationResource(HelpDialog.class, "images/about.png"));

	/**
	 * Total size of the help dialog.
	 */
	private static final Dimension WINDOW_SIZE = new Dimension(2 * BANNER_GRAPHICS.getIconWidth(), BANNER_GRAPHICS.getIconHeight());

	/**
	 * Item key header for the help portion of the application.
	 */
	private static String ITEM_KEY_USER_HELP = "Help";

	/**
	 * Item key header to provide user data information.
	 */
	private static String ITEM_KEY_USER_DATA = "UserData";

	/**
	 * Item key header to provide information on dives.
	 */
	private static String ITEM_KEY_DIVES = "Dives";

	/**
	 * Item key header to describe how to print and export data.
	 */
	private static String ITEM_KEY_PRINT_AND_EXPORT = "PrintAndExport";

	/**
	 * Item key header to describe logbook templates.
	 */
	private static String ITEM_KEY_LOGBOOK_TEMPLATES = "LogbookTemplates";

	/**
	 * Item key header to describe how to use the the Gear menu.
	 */
	private static String ITEM_KEY_GEAR_MENU = "GearMenu";

	/**
	 * Item key header to describe how to change user settings.
	 */
	private static String ITEM_KEY_USER_SETTINGS = "UserSettings";

	/**
	 * Separator token for keys.
	 */
	private static final String ITEM_KEY_SUFFIX_SEPARATOR = ".";

	/**
	 * Item key suffix for extracting text representing the heading for a help
	 * topic.
	 */
	private static final String ITEM_KEY_SUFFIX_HEADING = "heading";

	/**
	 * Item key suffix for extracting text representing the short description for
	 * a help topic.
	 */
	private static final String ITEM_KEY_SUFFIX_SHORT = "short";

	/**
	 * Item key suffix for extracting text representing the long description for
	 * a help topic.
	 */
	private static final String ITEM_KEY_SUFFIX_LONG = "long";

	/**
	 * Root content pane; every other component of the dialog hangs off this panel's BorderLayout.
	 */
	private final JPanel contentPanel = new JPanel();

	/**
	 * Scroll pane used to hold all of the actual information about how to use
	 * the program.
	 */
	private final JScrollPane helpPanelScrollPane;

	/**
	 * Create the dialog, disable resizing it, and pack it with all the
	 * components.
	 * 
	 * @param parent
	 *            The parent component invoking this dialog.
	 * @param currentUser
	 *            The currently-selected user whose data is manipulated.
	 * @throws DatabaseException
	 *             Indicates a database error.
	 * @throws FatalApplicationException
	 *             Indicates a fatal application error.
	 */
	public HelpDialog(final Component parent, final User currentUser) throws DatabaseException, FatalApplicationException {
		// The title is looked up by key, so the message bundle must define "HelpDialog.0".
		super(parent, ApplicationMessageHandler.getWindowTitleString("HelpDialog.0"));
		// The dialog is not resizable because WINDOW_SIZE fixes the main panel to the banner's
		// height, and the scroll pane absorbs any overflow.
		setResizable(false);
		setContentPane(contentPanel);
		contentPanel.setLayout(new BorderLayout(0, 0));
		contentPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
		final JPanel bannerPanel = new JPanel();
		// A new JPanel defaults to FlowLayout, which makes this cast succeed; zeroing the gaps
		// keeps the banner flush against the dialog edges.
		final FlowLayout flowLayout = (FlowLayout) bannerPanel.getLayout();
		flowLayout.setVgap(0);
		flowLayout.setHgap(0);
		contentPanel.add(bannerPanel, BorderLayout.WEST);
		final JLabel lblBanner = new JLabel("", BANNER_GRAPHICS, SwingConstants.CENTER);
		bannerPanel.add(lblBanner);

		final JPanel mainPanel = new JPanel();
		// The width is twice the banner's width and the height equals the banner's, so a 200x300
		// banner gives a 400x300 help area.
		mainPanel.setPreferredSize(WINDOW_SIZE);
		contentPanel.add(mainPanel, BorderLayout.CENTER);
		mainPanel.setLayout(new BorderLayout(0, 0));

		final JPanel titlePanel = new JPanel();
		titlePanel.setBorder(new EmptyBorder(5, 10, 5, 5));
		mainPanel.add(titlePanel, BorderLayout.NORTH);

		// The application name is passed as the only format argument of the "Help.heading" text.
		final JLabel lblDialogTitle = new JLabel(getHeadingForItem(ITEM_KEY_USER_HELP, new String[] { Utility.getApplicationName() }));
		titlePanel.add(lblDialogTitle);
		lblDialogTitle.setFont(new Font("Tahoma", Font.BOLD, 23));

		final JPanel helpPanel = new JPanel();
		helpPanel.setBorder(new EmptyBorder(5, 10, 5, 5));
		mainPanel.add(helpPanel, BorderLayout.CENTER);
		helpPanel.setLayout(new BoxLayout(helpPanel, BoxLayout.Y_AXIS));

		final JPanel itemPanel = new JPanel();
		itemPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
		itemPanel.setLayout(new BoxLayout(itemPanel, BoxLayout.Y_AXIS));

		// These importers are built only to read their schema file extensions, so the help text
		// can quote the same extensions the import dialogs accept.
		final FileExtensionFilter userDataFileFilter = new UserDataImporter(this).getSchemaFileExtensionFilter();
		final FileExtensionFilter dm3FileFilter = new SuuntoDM3LogImporter(this).getSchemaFileExtensionFilter();

		// Each topic resolves three keys, "<topic>.heading", "<topic>.short" and "<topic>.long"; a
		// topic is added here only if all three exist in the help messages.
		itemPanel.add(new ExpandableInfoPanel(getHeadingForItem(ITEM_KEY_USER_DATA),
				getShortDescriptionForItem(ITEM_KEY_USER_DATA, new String[] { Utility.getApplicationDataDirectoryPath() }),
				getLongDescriptionForItem(ITEM_KEY_USER_DATA, new String[] { currentUser.getUserName(),
						userDataFileFilter.getFileExtension(),
						Utility.APP_DATA_HOME_PROPERTY, Utility.APP_DATA_DIR_PROPERTY })));
		itemPanel.add(new ExpandableInfoPanel(getHeadingForItem(ITEM_KEY_DIVES), getShortDescriptionForItem(ITEM_KEY_DIVES),
				getLongDescriptionForItem(ITEM_KEY_DIVES, new String[] { userDataFileFilter.getFileExtension(),
						dm3FileFilter.getFileExtension() })));
		itemPanel.add(new ExpandableInfoPanel(getHeadingForItem(ITEM_KEY_PRINT_AND_EXPORT), getShortDescriptionForItem(ITEM_KEY_PRINT_AND_EXPORT),
				getLongDescriptionForItem(ITEM_KEY_PRINT_AND_EXPORT)));
		// Both description arguments are passed as text: the absolute template directory and the
		// literal file name "Default.html".
		itemPanel.add(new ExpandableInfoPanel(getHeadingForItem(ITEM_KEY_LOGBOOK_TEMPLATES), getShortDescriptionForItem(ITEM_KEY_LOGBOOK_TEMPLATES,
				new String[] { DiveLogExporter.getTemplateDirectory().getAbsolutePath() }), getLongDescriptionForItem(ITEM_KEY_LOGBOOK_TEMPLATES,
				new String[] { DiveLogExporter.LOG_DEFAULT_TEMPLATE_FILE_NAME })));
		itemPanel.add(new ExpandableInfoPanel(getHeadingForItem(ITEM_KEY_GEAR_MENU), getShortDescriptionForItem(ITEM_KEY_GEAR_MENU),
				getLongDescriptionForItem(ITEM_KEY_GEAR_MENU)));
		itemPanel.add(new ExpandableInfoPanel(getHeadingForItem(ITEM_KEY_USER_SETTINGS), getShortDescriptionForItem(ITEM_KEY_USER_SETTINGS),
				getLongDescriptionForItem(ITEM_KEY_USER_SETTINGS)));

		// Finish up setting up the scroll pane
		helpPanelScrollPane = new JScrollPane(itemPanel);
		// The empty border removes the scroll pane's default frame, so the topics line up with the
		// title's inset.
		helpPanelScrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));

		helpPanel.add(helpPanelScrollPane);
		// pack() sizes the window from the preferred sizes, so every component must be added
		// before this call.
		pack();
	}

	/**
	 * Opening the dialog again always shows the first topic, whatever scroll position was left
	 * from the last showing.
	 */
	@Override
	public void setVisible(boolean b) {
		// Jump to the top of the help text when the dialog is made visible
		if (b) {
			// The reset is deferred until after showing, because a modal setVisible(true) blocks
			// the caller until the dialog closes.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					helpPanelScrollPane.getViewport().setViewPosition(new Point(0, 0));
				}
			});
		}
		// super.setVisible is always called, so hiding the dialog still goes through without
		// touching the scroll position.
		super.setVisible(b);
	}

	/**
	 * The no-argument overloads pass null, meaning the message text has no format arguments.
	 */
	private static String getHeadingForItem(final String itemKey) {
		return getHeadingForItem(itemKey, null);
	}

	private static String getShortDescriptionForItem(final String itemKey) {
		return getShortDescriptionForItem(itemKey, null);
	}

	private static String getLongDescriptionForItem(final String itemKey) {
		return getLongDescriptionForItem(itemKey, null);
	}

	private static String getHeadingForItem(final String itemKey, final Object[] stringFormatArguments) {
		return getHelpItemText(itemKey, ITEM_KEY_SUFFIX_HEADING, stringFormatArguments);
	}

	private static String getShortDescriptionForItem(final String itemKey, final Object[] stringFormatArguments) {
		return getHelpItemText(itemKey, ITEM_KEY_SUFFIX_SHORT, stringFormatArguments);
	}

	private static String getLongDescriptionForItem(final String itemKey, final Object[] stringFormatArguments) {
		return getHelpItemText(itemKey, ITEM_KEY_SUFFIX_LONG, stringFormatArguments);
	}

	/**
	 * Builds the full lookup key; for example "Dives" with suffix "long" gives "Dives.long".
	 */
	private static String getHelpItemText(final String itemKey, final String keySuffix, final Object[] stringFormatArguments) {
		return ApplicationMessageHandler.getHelpItemText(itemKey.concat(ITEM_KEY_SUFFIX_SEPARATOR).concat(keySuffix), stringFormatArguments);
	}

}
