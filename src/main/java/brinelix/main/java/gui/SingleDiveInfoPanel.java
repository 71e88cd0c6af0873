/*
 * Builds a read-only view of one dive, except for the editable notes. A vertical split pane holds
 * a GridBagLayout grid of caption/value labels with a notes area on top, and the dive's profile
 * plot with an ascent-rate legend below. Values that may be null go through
 * setFieldValueFromObject, which leaves their label empty instead of showing "null". The notes
 * area calls saveDiveNotes each time it loses focus, and that method writes only when the text
 * differs from the dive's stored notes. An SqlException from that save is passed to
 * ApplicationExceptionHandler together with the parent component.
 */
package brinelix.main.java.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import brinelix.main.java.core.Dive;
import brinelix.main.java.core.User;
import brinelix.main.java.core.Utility;
import brinelix.main.java.core.exceptions.ApplicationExceptionHandler;
import brinelix.main.java.core.exceptions.SqlException;

/**
 * a type of JPanel, contains JComponents that convey dive info, and a profile plot.
 */
public final class SingleDiveInfoPanel extends JPanel {
	private static final long serialVersionUID = 9085908274975293095L;
	
	// panel size values
	private static final int SPACER_HEIGHT                     = 10;
	private static final double PANEL_HEIGHT_RATIO             = 0.1;
	private static final int NOTES_ROW_NUMBER                  = 4;	// number of rows for the dive notes scroll pane
	
	/**
	 * Handed to the rating panel, and to ApplicationExceptionHandler when saving the notes from
	 * the focus listener fails.
	 */
	private final Component parent;
	/**
	 * Persists edits: saveDiveNotes calls user.saveObject(dive), and the rating panel factory also
	 * receives this user.
	 */
	private final User user;
	/**
	 * Source of every displayed value; saveDiveNotes changes its notes in place before saving it.
	 */
	private final Dive dive;
	/**
	 * Kept as a field so saveDiveNotes can read the edited text after construction.
	 */
	private final JTextArea notesPane;
	
	/**
	 * Everything is built eagerly here; getDiveTime, getAverageDepth and getMaxDepth are
	 * dereferenced with toString directly, so a null from any of them makes construction throw
	 * NullPointerException.
	 */
	public SingleDiveInfoPanel (final Component parent, final User user, final Dive dive) {
		this.parent = parent;
		this.user   = user;
		this.dive   = dive;

		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		// A zero minimum size lets layout managers that honour minimum sizes shrink this panel
		// completely.
		this.setMinimumSize(new Dimension(0, 0));
		
		// The split pane places the dive data above the profile plot; PANEL_HEIGHT_RATIO of 0.1 is
		// handed to AutoSizeJSplitPane, and the divider follows the dive data's preferred height.
		final JSplitPane splitPane = new AutoSizeJSplitPane(PANEL_HEIGHT_RATIO);
		splitPane.setAlignmentY(Component.CENTER_ALIGNMENT);
		splitPane.setAlignmentX(Component.CENTER_ALIGNMENT);
		// With a vertical split the "left" component is placed on top and the "right" component
		// below, so divePanel is the top half and profilePanel the bottom half.
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		this.add(splitPane);
		
		final JPanel divePanel = new JPanel();
		divePanel.setBorder(new EmptyBorder(SPACER_HEIGHT, SPACER_HEIGHT, SPACER_HEIGHT, SPACER_HEIGHT));
		splitPane.setLeftComponent(divePanel);
		// The grid has six columns and seven rows, and the widths and heights given here are only
		// minimums. The first five columns share extra width equally while the last stays at its
		// preferred width. Only row 6, the notes, has vertical weight, so rows 0 to 5 keep their
		// preferred height and the notes take all spare height.
		GridBagLayout gbl_divePanel = new GridBagLayout();
		gbl_divePanel.columnWidths = new int[]{6, 6, 6, 6, 6, 6};
		gbl_divePanel.rowHeights = new int[]{14, 14, 14, 14, 14, 14, 14};
		gbl_divePanel.columnWeights = new double[]{1.0, 1.0, 1.0, 1.0, 1.0, 0.0};
		gbl_divePanel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0};
		divePanel.setLayout(gbl_divePanel);
		
		final JLabel valueDiveName = new JLabel("");
		GridBagConstraints gbc_valueDiveName = new GridBagConstraints();
		// Spans all six columns so the dive's toString text, set below, can use the full width.
		gbc_valueDiveName.gridwidth = 6;
		gbc_valueDiveName.fill = GridBagConstraints.BOTH;
		// A 5 px bottom and right inset is used on nearly every cell to keep neighbouring labels
		// apart.
		gbc_valueDiveName.insets = new Insets(0, 0, 5, 5);
		gbc_valueDiveName.gridx = 0;
		gbc_valueDiveName.gridy = 0;
		divePanel.add(valueDiveName, gbc_valueDiveName);
		setFieldValueFromObject(valueDiveName, dive);
		
		GridBagConstraints gbc_verticalStrut = new GridBagConstraints();
		gbc_verticalStrut.gridwidth = 6;
		gbc_verticalStrut.gridx = 0;
		gbc_verticalStrut.gridy = 1;
		// A SPACER_HEIGHT (10 px) gap separates the title row from the data rows.
		divePanel.add(Box.createVerticalStrut(SPACER_HEIGHT), gbc_verticalStrut);
		
		// Rows 2 to 4 each hold three caption/value pairs: captions in columns 0, 2 and 4, values
		// in columns 1, 3 and 5. Captions are resource texts passed through Utility.withColon.
		final JLabel lblDiveTime = new JLabel(
				Utility.withColon(
						ApplicationMessageHandler.getStringText("SingleDiveInfoPanel.1")));
		GridBagConstraints gbc_lblDiveTime = new GridBagConstraints();
		// NORTH anchoring with horizontal fill keeps each cell pinned to the top of its row if the
		// row ever gets more height than it needs.
		gbc_lblDiveTime.anchor = GridBagConstraints.NORTH;
		gbc_lblDiveTime.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblDiveTime.insets = new Insets(0, 0, 5, 5);
		gbc_lblDiveTime.gridx = 0;
		gbc_lblDiveTime.gridy = 2;
		divePanel.add(lblDiveTime, gbc_lblDiveTime);
		
		final JLabel valueDiveTime = new JLabel(dive.getDiveTime().toString());
		GridBagConstraints gbc_valueDiveTime = new GridBagConstraints();
		gbc_valueDiveTime.anchor = GridBagConstraints.NORTH;
		gbc_valueDiveTime.fill = GridBagConstraints.HORIZONTAL;
		gbc_valueDiveTime.insets = new Insets(0, 0, 5, 5);
		gbc_valueDiveTime.gridx = 1;
		gbc_valueDiveTime.gridy = 2;
		divePanel.add(valueDiveTime, gbc_valueDiveTime);
		
		final JLabel lblAvgDepth = new JLabel(
				Utility.withColon(
						ApplicationMessageHandler.getStringText("SingleDiveInfoPanel.2")));
		GridBagConstraints gbc_lblAvgDepth = new GridBagConstraints();
		gbc_lblAvgDepth.anchor = GridBagConstraints.NORTH;
		gbc_lblAvgDepth.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblAvgDepth.insets = new Insets(0, 0, 5, 5);
		gbc_lblAvgDepth.gridx = 2;
		gbc_lblAvgDepth.gridy = 2;
		divePanel.add(lblAvgDepth, gbc_lblAvgDepth);
		
		final JLabel valueAvgDepth = new JLabel(dive.getAverageDepth().toString());
		GridBagConstraints gbc_valueAvgDepth = new GridBagConstraints();
		gbc_valueAvgDepth.anchor = GridBagConstraints.NORTH;
		gbc_valueAvgDepth.fill = GridBagConstraints.HORIZONTAL;
		gbc_valueAvgDepth.insets = new Insets(0, 0, 5, 5);
		gbc_valueAvgDepth.gridx = 3;
		gbc_valueAvgDepth.gridy = 2;
		divePanel.add(valueAvgDepth, gbc_valueAvgDepth);
		
		final JLabel lblMaxDepth = new JLabel(
				Utility.withColon(
						ApplicationMessageHandler.getStringText("SingleDiveInfoPanel.3")));
		GridBagConstraints gbc_lblMaxDepth = new GridBagConstraints();
		gbc_lblMaxDepth.anchor = GridBagConstraints.NORTH;
		gbc_lblMaxDepth.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblMaxDepth.insets = new Insets(0, 0, 5, 5);
		gbc_lblMaxDepth.gridx = 4;
		gbc_lblMaxDepth.gridy = 2;
		divePanel.add(lblMaxDepth, gbc_lblMaxDepth);
		
		final JLabel valueMaxDepth = new JLabel(dive.getMaxDepth().toString());
		GridBagConstraints gbc_valueMaxDepth = new GridBagConstraints();
		gbc_valueMaxDepth.anchor = GridBagConstraints.NORTH;
		gbc_valueMaxDepth.fill = GridBagConstraints.HORIZONTAL;
		gbc_valueMaxDepth.insets = new Insets(0, 0, 5, 5);
		gbc_valueMaxDepth.gridx = 5;
		gbc_valueMaxDepth.gridy = 2;
		divePanel.add(valueMaxDepth, gbc_valueMaxDepth);
		
		final JLabel lblGas = new JLabel(
				Utility.withColon(
						ApplicationMessageHandler.getStringText("SingleDiveInfoPanel.4")));
		GridBagConstraints gbc_lblGas = new GridBagConstraints();
		gbc_lblGas.anchor = GridBagConstraints.NORTH;
		gbc_lblGas.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblGas.insets = new Insets(0, 0, 5, 5);
		gbc_lblGas.gridx = 0;
		gbc_lblGas.gridy = 3;
		divePanel.add(lblGas, gbc_lblGas);
		
		// Created empty and filled only when getGas returns a non-null value, the same pattern
		// used for SAC, cylinder, temperature and buddy.
		final JLabel valueGas = new JLabel("");
		GridBagConstraints gbc_valueGas = new GridBagConstraints();
		gbc_valueGas.anchor = GridBagConstraints.NORTH;
		gbc_valueGas.fill = GridBagConstraints.HORIZONTAL;
		gbc_valueGas.insets = new Insets(0, 0, 5, 5);
		gbc_valueGas.gridx = 1;
		gbc_valueGas.gridy = 3;
		divePanel.add(valueGas, gbc_valueGas);
		setFieldValueFromObject(valueGas, dive.getGas());
		
		final JLabel lblSac = new JLabel(
				Utility.withColon(
						ApplicationMessageHandler.getStringText("SingleDiveInfoPanel.6")));
		GridBagConstraints gbc_lblSac = new GridBagConstraints();
		gbc_lblSac.anchor = GridBagConstraints.NORTH;
		gbc_lblSac.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblSac.insets = new Insets(0, 0, 5, 5);
		gbc_lblSac.gridx = 2;
		gbc_lblSac.gridy = 3;
		divePanel.add(lblSac, gbc_lblSac);
		
		final JLabel valueSac = new JLabel("");
		GridBagConstraints gbc_valueSac = new GridBagConstraints();
		gbc_valueSac.anchor = GridBagConstraints.NORTH;
		gbc_valueSac.fill = GridBagConstraints.HORIZONTAL;
		gbc_valueSac.insets = new Insets(0, 0, 5, 5);
		gbc_valueSac.gridx = 3;
		gbc_valueSac.gridy = 3;
		divePanel.add(valueSac, gbc_valueSac);
		setFieldValueFromObject(valueSac, dive.getSacRate());
		
		final JLabel lblCylinder = new JLabel(
				Utility.withColon(
						ApplicationMessageHandler.getStringText("SingleDiveInfoPanel.8")));
		GridBagConstraints gbc_lblCylinder = new GridBagConstraints();
		gbc_lblCylinder.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblCylinder.anchor = GridBagConstraints.NORTH;
		gbc_lblCylinder.insets = new Insets(0, 0, 5, 5);
		gbc_lblCylinder.gridx = 4;
		gbc_lblCylinder.gridy = 3;
		divePanel.add(lblCylinder, gbc_lblCylinder);
		
		final JLabel valueCylinder = new JLabel("");
		GridBagConstraints gbc_valueCylinder = new GridBagConstraints();
		gbc_valueCylinder.anchor = GridBagConstraints.NORTH;
		gbc_valueCylinder.fill = GridBagConstraints.HORIZONTAL;
		gbc_valueCylinder.insets = new Insets(0, 0, 5, 5);
		gbc_valueCylinder.gridx = 5;
		gbc_valueCylinder.gridy = 3;
		divePanel.add(valueCylinder, gbc_valueCylinder);
		setFieldValueFromObject(valueCylinder, dive.getCylinder());
		
		final JLabel lblBottomTemp = new JLabel(
				Utility.withColon(
						ApplicationMessageHandler.getStringText("SingleDiveInfoPanel.10")));
		GridBagConstraints gbc_lblBottomTemp = new GridBagConstraints();
		gbc_lblBottomTemp.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblBottomTemp.anchor = GridBagConstraints.NORTH;
		gbc_lblBottomTemp.insets = new Insets(0, 0, 5, 5);
		gbc_lblBottomTemp.gridx = 0;
		gbc_lblBottomTemp.gridy = 4;
		divePanel.add(lblBottomTemp, gbc_lblBottomTemp);
		
		final JLabel valueBottomTemperature = new JLabel("");
		GridBagConstraints gbc_valueBottomTemperature = new GridBagConstraints();
		gbc_valueBottomTemperature.fill = GridBagConstraints.HORIZONTAL;
		gbc_valueBottomTemperature.anchor = GridBagConstraints.NORTH;
		gbc_valueBottomTemperature.insets = new Insets(0, 0, 5, 5);
		gbc_valueBottomTemperature.gridx = 1;
		gbc_valueBottomTemperature.gridy = 4;
		divePanel.add(valueBottomTemperature, gbc_valueBottomTemperature);
		setFieldValueFromObject(valueBottomTemperature, dive.getBottomTemperature());
		
		final JLabel lblBuddy = new JLabel(
				Utility.withColon(
						ApplicationMessageHandler.getStringText("SingleDiveInfoPanel.12")));
		GridBagConstraints gbc_lblBuddy = new GridBagConstraints();
		gbc_lblBuddy.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblBuddy.anchor = GridBagConstraints.NORTH;
		gbc_lblBuddy.insets = new Insets(0, 0, 5, 5);
		gbc_lblBuddy.gridx = 2;
		gbc_lblBuddy.gridy = 4;
		divePanel.add(lblBuddy, gbc_lblBuddy);
		
		final JLabel valueBuddy = new JLabel("");
		GridBagConstraints gbc_valueBuddy = new GridBagConstraints();
		gbc_valueBuddy.fill = GridBagConstraints.HORIZONTAL;
		gbc_valueBuddy.anchor = GridBagConstraints.NORTH;
		gbc_valueBuddy.insets = new Insets(0, 0, 5, 5);
		gbc_valueBuddy.gridx = 3;
		gbc_valueBuddy.gridy = 4;
		divePanel.add(valueBuddy, gbc_valueBuddy);
		setFieldValueFromObject(valueBuddy, dive.getBuddy());
		
		/*
		 * component for displaying/setting the dive rating
		 */
		final RatingPanel valueRating = (RatingPanel) RatingPanel.getRatingPanelComponent(user, dive);
		valueRating.setParent(parent);
		GridBagConstraints gbc_valueRating = new GridBagConstraints();
		gbc_valueRating.fill = GridBagConstraints.HORIZONTAL;
		gbc_valueRating.anchor = GridBagConstraints.NORTH;
		gbc_valueRating.insets = new Insets(0, 0, 5, 5);
		gbc_valueRating.gridx = 5;
		gbc_valueRating.gridy = 4;
		divePanel.add(valueRating, gbc_valueRating);
		
		/*
		 * set space between the dive data and the area displaying the notes
		 */
		GridBagConstraints gbc_verticalStrut2 = new GridBagConstraints();
		gbc_verticalStrut2.gridwidth = 6;
		gbc_verticalStrut2.gridx = 4;
		gbc_verticalStrut2.gridy = 5;
		divePanel.add(Box.createVerticalStrut(SPACER_HEIGHT), gbc_verticalStrut2);
		
		JScrollPane scrollPane = new JScrollPane();
		GridBagConstraints gbc_scrollPane = new GridBagConstraints();
		gbc_scrollPane.insets = new Insets(0, 0, 0, 5);
		gbc_scrollPane.fill = GridBagConstraints.BOTH;
		gbc_scrollPane.gridwidth = 6;
		gbc_scrollPane.gridx = 0;
		gbc_scrollPane.gridy = 6;
		// Placed in row 6, the only row with vertical weight, and spanning all six columns, so the
		// notes grow with the panel in both directions.
		divePanel.add(scrollPane, gbc_scrollPane);

		notesPane = new TextWrapArea();
		// Four rows set the text area's preferred height, which becomes the scroll pane's
		// preferred height and so the top half's preferred height.
		notesPane.setRows(NOTES_ROW_NUMBER);
		scrollPane.setViewportView(notesPane);
		// Saving on focus loss means edits are written without an explicit save button; a failure
		// here is reported rather than thrown out of the event handler.
		notesPane.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				try {
					saveDiveNotes();
				} catch (final SqlException ex) {
					ApplicationExceptionHandler.handleException(parent, ex, false);
				}
			}
		});
		// Uses the look-and-feel's panel background so the notes blend with the surrounding panel.
		notesPane.setBackground(UIManager.getColor("Panel.background"));
		// The text is set after the listener is attached, which does not trigger a save because
		// setText fires no focus event. If getNotes returns null the area is empty, so the first
		// focus loss compares "" with null and saves an empty note.
		notesPane.setText(dive.getNotes());
		
		JPanel profilePanel = new JPanel();
		splitPane.setRightComponent(profilePanel);
		profilePanel.setLayout(new BorderLayout(0, 0));
		
		final JPanel profilePlotPanel = new JPanel();
		profilePanel.add(profilePlotPanel);
		profilePlotPanel.setLayout(new GridLayout(0, 1, 0, 0));
		
		// The plot fills the CENTER of the BorderLayout and takes whatever space the split pane
		// gives the bottom half.
		profilePanel.add(ProfilePlotImage.getPlotComponent(dive, true), BorderLayout.CENTER);

		final JComponent profileLegendPanel = AscendRateJLabel.getLegendComponent();
		profileLegendPanel.setSize(profilePanel.getWidth(), 16);
		// In SOUTH the legend keeps its preferred height and is stretched to the full width.
		profilePanel.add(profileLegendPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * write the contents of the dive notes text area to persistent storage (if
	 * it has been changed).
	 *
	 * @throws SqlException
	 */
	public void saveDiveNotes() throws SqlException {
		// Comparing against the dive's current notes means an unchanged text, such as after a
		// focus loss without edits, causes no database write.
		final String notesPaneText = notesPane.getText();
		if (notesPaneText != null && !notesPaneText.equals(dive.getNotes())) {
			// The dive is updated before saveObject so the saved object carries the new text; if
			// saveObject throws, the in-memory dive already holds the new notes.
			dive.setNotes(notesPaneText);
			user.saveObject(dive);
		}
	}
	
	/**
	 * A null value leaves the label's existing text untouched, which here is the empty string each
	 * value label is created with.
	 */
	private void setFieldValueFromObject(final JLabel valueField, final Object valueObject) {
		if (valueObject != null) {
			valueField.setText(valueObject.toString());
		}
	}
}
