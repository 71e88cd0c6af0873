package brinelix.main.java.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Base class for a dialog with a selector element.
 * <p>
 * This class provides specific action buttons at the bottom (left and right)
 * and manages the placement of a specific selector UI component using a dual
 * pane window.
 * 
 */
public abstract class SelectorDialog extends ModalJDialog {

    private static final long serialVersionUID = -4764361163539808478L;

    private final JPanel contentPane = new JPanel();

    private final JPanel selectorPane;
    private final JPanel left;
    private final JPanel right;

    /**
     * Create the dialog.
     * 
     * @param parent parent component.
     * @param windowTitle window's title.
     * @param bannerGraphics the banner.
     */
    public SelectorDialog(final Component parent, final String windowTitle, final ImageIcon bannerGraphics) {
        super(parent, windowTitle);

        setContentPane(contentPane);
        contentPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        contentPane.setLayout(new BorderLayout(0, 0));

        JPanel bannerPanel = new JPanel();
        bannerPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
        // The cast holds because a new JPanel uses FlowLayout. Zero gaps keep the banner flush
        // with the edges.
        FlowLayout flowLayout = (FlowLayout) bannerPanel.getLayout();
        flowLayout.setVgap(0);
        flowLayout.setHgap(0);
        contentPane.add(bannerPanel, BorderLayout.WEST);

        JLabel lblGraphics = new JLabel("", bannerGraphics, SwingConstants.CENTER);
        bannerPanel.add(lblGraphics);

        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(new EmptyBorder(5, 5, 0, 5));
        // The main panel is twice the banner's width, and the banner sits to its west. A 200x300
        // banner gives a 400x300 main panel and content about 600 wide.
        mainPanel.setPreferredSize(computeWindowSize(bannerGraphics));

        contentPane.add(mainPanel, BorderLayout.CENTER);
        mainPanel.setLayout(new BorderLayout(0, 0));

        selectorPane = new JPanel(new BorderLayout(0, 0));
        selectorPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        mainPanel.add(selectorPane, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
        buttonPanel.setLayout(new BorderLayout(0, 0));
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        // button panels with dynamic size depending on text
        left = new JPanel();
        left.setBorder(new EmptyBorder(0, 0, 0, 0));
        // hgap 0 lets buttons in one group sit edge to edge, while vgap 5 pads the button row
        // vertically.
        FlowLayout fl_left = new FlowLayout();
        fl_left.setVgap(5);
        fl_left.setHgap(0);
        left.setLayout(fl_left);
        right = new JPanel();
        right.setBorder(new EmptyBorder(0, 0, 0, 0));
        FlowLayout fl_right = new FlowLayout();
        fl_right.setVgap(5);
        fl_right.setHgap(0);
        right.setLayout(fl_right);

        // Each group is only as wide as its buttons and hugs its own side.
        buttonPanel.add(left, BorderLayout.WEST);
        buttonPanel.add(right, BorderLayout.EAST);
    }

    protected void setSelectorComponent(final Component component) {
        // With no constraint, BorderLayout places the component in CENTER, so only the last one
        // added is laid out there.
        selectorPane.add(component);
    }

    protected void addBottomLeftComponent(final JComponent component) {
        left.add(component);
    }

    protected void addBottomRightComponent(final JComponent component) {
        right.add(component);
    }

    /**
     * Computes the preferred size of the window, based on the graphical banner
     * provided as parameter.
     * 
     * @param bannerGraphics the banner.
     * @return twice the banner's width and the banner's height.
     */
    private Dimension computeWindowSize(ImageIcon bannerGraphics) {
        // bannerGraphics must not be null here.
        return new Dimension(2 * bannerGraphics.getIconWidth(), bannerGraphics.getIconHeight());
    }
}
