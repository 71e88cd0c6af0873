package brinelix.main.java.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Custom {@link JPanel} for the display of information with varying length.
 * A short description is shown together with an expand {@link ActionLink}.
 * Clicking the link shows the long description.
 * 
 */
public final class ExpandableInfoPanel extends JPanel {

    /** Last serial UID value. */
    private static final long serialVersionUID = 5954824188897239813L;

    /** The {@link ActionLink} text color. */
    private static final Color ACTION_TEXT_COLOR = Color.RED;

    /** The down arrow symbol used to indicate expanded content. */
    private static final String DOWN_ARROW_SYMBOL = " \u25be";

    /** The right arrow symbol used to indicate collapsed content. */
    private static final String RIGHT_ARROW_SYMBOL = " \u25b6";

    /** The {@link Font} of the description {@link TextArea}. */
    private static final Font DESCRIPTION_FONT = new Font("Tahoma",
            Font.PLAIN, 10);

    /** The expand/collapse {@link ActionLink}. */
    private final ActionLink expandLink, collapseLink;

    /** The {@link JPanel} to which the expand/collapse links get assigned. */
    private final JPanel toggleLinkPanel = new JPanel();

    /**
     * The description {@link TextWrapArea} upon which the expand/collapse link
     * will act.
     */
    private final TextWrapArea descriptionTextArea;

    /**
     * The string that will be set when the description area is collapsed.
     */
    private final String shortDescription;

    /** The string that will be set when the description area is expanded. */
    private final String longDescription;

    /**
     * Creates a new {@link ExpandableInfoPanel} with the specified parameters.
     * 
     * @param heading
     *            the heading of the description {@link TextArea}
     * @param shortDescription
     *            the string that will be set when the description area is
     *            collapsed
     * @param longDescription
     *            the string that will be set when the description area is
     *            expanded
     */
    public ExpandableInfoPanel(String heading, String shortDescription,
            String longDescription) {
        setLayout(new BorderLayout(0, 0));

        // Both links are created once and swapped in and out of toggleLinkPanel. The right arrow
        // marks the collapsed state and the down arrow marks the expanded state.
        this.expandLink = new ActionLink(
                heading.concat(RIGHT_ARROW_SYMBOL),
                ApplicationMessageHandler
                        .getStringText("ExpandableInfoPanel.1"),
                ACTION_TEXT_COLOR) {
            /** Last serial UID. */
            private static final long serialVersionUID = -5236061475445438886L;

            /** {@inheritDoc} */
            @Override
            protected void doAction() {
                expand();
            }
        };
        this.collapseLink = new ActionLink(
                heading.concat(DOWN_ARROW_SYMBOL),
                ApplicationMessageHandler
                        .getStringText("ExpandableInfoPanel.3"),
                ACTION_TEXT_COLOR) {
            /** Last serial UID. */
            private static final long serialVersionUID = -7000252905448996238L;

            /** {@inheritDoc} */
            @Override
            protected void doAction() {
                collapse();
            }
        };

        this.shortDescription = shortDescription;
        this.longDescription = longDescription;

        FlowLayout fl_headerPanel = new FlowLayout(FlowLayout.LEFT);
        fl_headerPanel.setHgap(0);
        JPanel headerPanel = new JPanel(fl_headerPanel);
        headerPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
        headerPanel.add(toggleLinkPanel);
        JPanel detailsPanel = new JPanel();
        detailsPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
        GridBagLayout gbl_detailsPanel = new GridBagLayout();
        gbl_detailsPanel.columnWeights = new double[] { 1.0 };
        gbl_detailsPanel.rowWeights = new double[] { 1.0 };
        detailsPanel.setLayout(gbl_detailsPanel);
        this.add(headerPanel, BorderLayout.NORTH);
        this.add(detailsPanel, BorderLayout.CENTER);

        // The area is built with the long text and then set to the short text by collapse() below,
        // so the panel always starts collapsed.
        this.descriptionTextArea = new TextWrapArea(
                longDescription);
        descriptionTextArea.setFont(DESCRIPTION_FONT);
        descriptionTextArea.setEditable(false);
        descriptionTextArea.setBackground(UIManager
                .getColor("Panel.background"));
        GridBagConstraints gbc_descriptionTextArea = new GridBagConstraints();
        gbc_descriptionTextArea.gridwidth = 1;
        gbc_descriptionTextArea.fill = GridBagConstraints.BOTH;
        gbc_descriptionTextArea.insets = new Insets(0, 5, 0, 5);
        gbc_descriptionTextArea.gridx = 0;
        gbc_descriptionTextArea.gridy = 0;
        detailsPanel.add(descriptionTextArea, gbc_descriptionTextArea);

        // collapse() removes collapseLink, which is not present yet. The removal does nothing, and
        // expandLink is then added.
        this.collapse();
    }

    /**
     * Expands the description {@link TextArea} and the {@link ActionLink}.
     */
    private void expand() {
        // Removing before adding keeps exactly one link in the panel. The panel is not revalidated
        // here.
        this.toggleLinkPanel.remove(this.expandLink);
        this.toggleLinkPanel.add(this.collapseLink);
        this.descriptionTextArea.setText(this.longDescription);
    }

    /**
     * Collapses the description {@link TextArea} and the {@link ActionLink}.
     */
    private void collapse() {
        this.toggleLinkPanel.remove(this.collapseLink);
        this.toggleLinkPanel.add(this.expandLink);
        this.descriptionTextArea.setText(this.shortDescription);
    }

}
