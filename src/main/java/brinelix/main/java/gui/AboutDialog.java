/*
 * Builds a non-resizable dialog that shows a banner image on the left and, on the right, the
 * application name, a grid of label/value pairs (author, version, license and home page) and a
 * column of credit links. Static fields load the banner and the home page address once, when the
 * class is loaded, and derive the main panel size from the banner's dimensions. The constructor
 * nests BorderLayout panels with two JGoodies FormLayout grids. It packs last, so the final window
 * size comes from the preferred sizes set along the way.
 */
package brinelix.main.java.gui;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import brinelix.main.java.core.ApplicationProperties;
import brinelix.main.java.core.Utility;

/**
 * The {@code AboutDialog} class is the visualization resource used by this application to display information
 * about it and its purpose.
 *
 */
public final class AboutDialog
    extends ModalJDialog{

    private static final long serialVersionUID = -4882559566276767938L;

    /**
     * Read once from the application properties and used as both the text and the target of the
     * home page link.
     */
    private static final String APPLICATION_HOME_WWW_URL = ApplicationProperties.get(ApplicationProperties.Key.APPLICATION_DOWNLOAD_SITE_URL);
    private static final ImageIcon BANNER_GRAPHICS = new ImageIcon(Utility.getApplicationResource(AboutDialog.class, "images/about.png"));
    /**
     * The main panel is twice as wide as the banner and just as tall: a 200x300 banner gives a
     * 400x300 main panel, so the packed window is about 600 pixels wide.
     */
    private static final Dimension WINDOW_SIZE = new Dimension(2*BANNER_GRAPHICS.getIconWidth(), BANNER_GRAPHICS.getIconHeight());

    /**
     * Installed as the content pane, so every other panel hangs from it.
     */
    private final JPanel contentPanel = new JPanel();

    /**
     * Creates and builds this dialog's visual components.
     *
     * @param parent the parent of this dialog (may be {@code null});
     */
    public AboutDialog(Component parent){
        super(parent, ApplicationMessageHandler.getWindowTitleString("AboutDialog.0"));
        setResizable(false);
        setContentPane(contentPanel);
        contentPanel.setLayout(new BorderLayout(0, 0));
        contentPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
        JPanel bannerPanel = new JPanel();
        // The cast holds because a new JPanel defaults to FlowLayout. Zero gaps keep the banner
        // flush with the window edge, so its panel is exactly as wide as the image.
        FlowLayout flowLayout = (FlowLayout) bannerPanel.getLayout();
        flowLayout.setVgap(0);
        flowLayout.setHgap(0);
        contentPanel.add(bannerPanel, BorderLayout.WEST);
        JLabel lblBanner = new JLabel("", BANNER_GRAPHICS, SwingConstants.CENTER);
        bannerPanel.add(lblBanner);
        JPanel mainPanel = new JPanel();
        // The preferred size set here fixes the right-hand area; pack uses it to size the window.
        mainPanel.setPreferredSize(WINDOW_SIZE);
        contentPanel.add(mainPanel, BorderLayout.CENTER);
        mainPanel.setLayout(new BorderLayout(0, 0));
        JPanel titlePanel = new JPanel();
        titlePanel.setBorder(new EmptyBorder(5, 10, 5, 5));
        mainPanel.add(titlePanel, BorderLayout.NORTH);
        JLabel lblAppName = new JLabel(Utility.getApplicationName());
        titlePanel.add(lblAppName);
        lblAppName.setFont(new Font("Tahoma", Font.BOLD, 23));
        JPanel aboutPanel = new JPanel();
        aboutPanel.setBorder(new EmptyBorder(5, 10, 5, 5));
        mainPanel.add(aboutPanel, BorderLayout.WEST);
        aboutPanel.setLayout(new BorderLayout(0, 0));
        JPanel infoPanel = new JPanel();
        aboutPanel.add(infoPanel, BorderLayout.NORTH);
        infoPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
        // Column 1 holds labels, column 2 is a gap and column 3 holds values. The pairs sit on
        // rows 2, 4, 6 and 8, with gap rows between and around them. The "column, row" constraint
        // strings below point at these indices, so adding a pair means inserting specs and
        // renumbering.
        infoPanel.setLayout(new FormLayout(new ColumnSpec[] {
                FormFactory.DEFAULT_COLSPEC,
                FormFactory.RELATED_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC,},
            new RowSpec[] {
                FormFactory.UNRELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.UNRELATED_GAP_ROWSPEC,}));
        JLabel lblAuthor = new JLabel(Utility.withColon(ApplicationMessageHandler.getStringText("AboutDialog.0")));
        infoPanel.add(lblAuthor, "1, 2, fill, default");
        JLabel valueAuthor = new JLabel(Utility.getApplicationAuthorName());
        // Binds the caption to its value label for accessibility and mnemonic focus.
        lblAuthor.setLabelFor(valueAuthor);
        infoPanel.add(valueAuthor, "3, 2, fill, default");
        JLabel lblVersion = new JLabel(Utility.withColon(ApplicationMessageHandler.getStringText("AboutDialog.1")));
        infoPanel.add(lblVersion, "1, 4, fill, default");
        JLabel valueVersion = new JLabel(Utility.getApplicationVersion());
        lblVersion.setLabelFor(valueVersion);
        infoPanel.add(valueVersion, "3, 4, fill, default");
        JLabel lblLicense = new JLabel(Utility.withColon(ApplicationMessageHandler.getStringText("AboutDialog.2")));
        lblLicense.setEnabled(true);
        infoPanel.add(lblLicense, "1, 6");
        // The license name and target are fixed here rather than read from the application
        // properties.
        JLabel valueLicense = new Hyperlink("MPL 2", "http://www.mozilla.org/MPL/2.0/");
        lblLicense.setLabelFor(valueLicense);
        infoPanel.add(valueLicense, "3, 6");
        JLabel lblHomePage = new JLabel(Utility.withColon(ApplicationMessageHandler.getStringText("AboutDialog.3")));
        lblHomePage.setEnabled(true);
        infoPanel.add(lblHomePage, "1, 8");
        // The home page link shows its own address as its text.
        JLabel valueHomePage = new Hyperlink(APPLICATION_HOME_WWW_URL, APPLICATION_HOME_WWW_URL);
        lblHomePage.setLabelFor(valueHomePage);
        infoPanel.add(valueHomePage, "3, 8");
        JPanel thirdPartyPanel = new JPanel();
        aboutPanel.add(thirdPartyPanel, BorderLayout.CENTER);
        thirdPartyPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
        // There is one column. Row 1 holds the thanks line and row 2 is a line gap. Rows 3 to 12
        // hold one credit link each, so a new credit needs one more row spec added here before its
        // constraint can name row 13.
        thirdPartyPanel.setLayout(new FormLayout(
                new ColumnSpec[] {
                    FormFactory.DEFAULT_COLSPEC,},
                new RowSpec[] {
                    RowSpec.decode("fill:default"),
                    FormFactory.LINE_GAP_ROWSPEC,
                    RowSpec.decode("fill:default"),
                    RowSpec.decode("fill:default"),
                    RowSpec.decode("fill:default"),
                    RowSpec.decode("fill:default"),
                    RowSpec.decode("fill:default"), RowSpec.decode("fill:default"),
                    RowSpec.decode("fill:default"),
                    RowSpec.decode("fill:default"),
                    RowSpec.decode("fill:default"),
                    RowSpec.decode("fill:default"),}));
        // "left, top" aligns each entry to the cell's left and top instead of stretching it to the
        // fill row.
        thirdPartyPanel.add(new JLabel("Thanks to all the people who made this application possible."), "1, 1, left, top");
        thirdPartyPanel.add(new Hyperlink("libdivecomputer", "http://www.libdivecomputer.org/"), "1, 3, left, top");
        thirdPartyPanel.add(new Hyperlink("SQLite", "http://www.sqlite.org/"), "1, 4, left, top");
        thirdPartyPanel.add(new Hyperlink("SQLite JDBC", "https://bitbucket.org/xerial/sqlite-jdbc/"), "1, 5, left, top");
        thirdPartyPanel.add(new Hyperlink("JScience", "http://www.jscience.org/"), "1, 6, left, top");
        thirdPartyPanel.add(new Hyperlink("JCalendar", "http://www.toedter.com/en/jcalendar/"), "1, 7, left, top");
        thirdPartyPanel.add(new Hyperlink("Neuron Robotics Java Serial Library", "http://code.google.com/p/nrjavaserial/"), "1, 8, left, top");
        thirdPartyPanel.add(new Hyperlink("iText", "http://sourceforge.net/projects/itext/"), "1, 9, left, top");
        thirdPartyPanel.add(new Hyperlink("UCanAccess", "http://ucanaccess.sourceforge.net/site.html"), "1, 10, left, top");
        thirdPartyPanel.add(new Hyperlink("Silk icons", "http://www.famfamfam.com/lab/icons/silk/"), "1, 11, left, top");
        thirdPartyPanel.add(new Hyperlink("Human O2 iconset", "http://schollidesign.deviantart.com/art/Human-O2-Iconset-105344123/"), "1, 12, left, top");
        // Must come after all components are added, because pack computes the window size from
        // their preferred sizes.
        super.pack();
    }

}
