/*
 * Builds a read-only summary for a sorted set of dives: a vertical split pane whose top part is a
 * grid of label and value pairs and whose bottom part is a SAC plot image. Each value is computed
 * once in the constructor from static aggregate methods of Dive and turned into label text, so the
 * panel does not follow later changes to the set. Label captions come from the message handler by
 * key, with a colon added by Utility.withColon.
 */
package brinelix.main.java.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.SortedSet;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;

import brinelix.main.java.core.Dive;
import brinelix.main.java.core.User;
import brinelix.main.java.core.Utility;

/**
 * Displays aggregate information for a set of dives, together with a SAC
 * plot. The average SAC and average bottom temperature fields are left blank
 * when no value is available for them.
 * 
 */
public final class MultiDiveInfoPanel extends JPanel {

	/**
	 * Prevent compiler warnings from default serial id.
	 */
	private static final long serialVersionUID = 2142853705083363281L;

	/**
	 * Split ratio between the panel holding the numbers and the plot.
	 */
	private static final double PANEL_HEIGHT_RATIO = 0.1;

	/**
	 * Lays out three rows of captions and values in grid row order. Row 1 holds total dive time,
	 * average depth and maximum depth; row 2 holds average dive time, SAC and longest dive time;
	 * row 3 holds average bottom temperature and the dive count. Each caption sits in an even
	 * column with its value in the next odd column.
	 */
	public MultiDiveInfoPanel(final Component parent, final User user, final SortedSet<Dive> dives) {
		// The panel has one child, the split pane, so this box layout only stretches that child
		// across the panel.
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		// A zero minimum size lets an enclosing container shrink this panel below the preferred
		// size of its labels and plot.
		setMinimumSize(new Dimension(0, 0));

		// The numbers sit above the SAC plot, which gets the rest of the height.
		final JSplitPane splitPane = new AutoSizeJSplitPane(PANEL_HEIGHT_RATIO);
		splitPane.setAlignmentY(Component.CENTER_ALIGNMENT);
		splitPane.setAlignmentX(Component.CENTER_ALIGNMENT);
		// In a vertical split the left component is shown on top and the right component below.
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		add(splitPane);

		final JPanel divePanel = new JPanel();
		divePanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		splitPane.setLeftComponent(divePanel);
		final GridBagLayout gbl_divePanel = new GridBagLayout();
		// Six columns and seven rows. Every component starts at row 1, so row 0 stays empty and
		// keeps only its 14-pixel minimum height.
		gbl_divePanel.columnWidths = new int[] { 6, 6, 6, 6, 6, 6 };
		gbl_divePanel.rowHeights = new int[] { 14, 14, 14, 14, 14, 14, 14 };
		// Columns 0 to 4 share any extra width equally; column 5 has weight 0 and gets none of it.
		gbl_divePanel.columnWeights = new double[] { 1.0, 1.0, 1.0, 1.0, 1.0, 0.0 };
		// Only row 6 has weight, so extra height collects below the values. For example, rows 0 to
		// 5 ask for 14 pixels each, 84 in all, and any height beyond that and the insets goes to
		// the empty row 6, keeping the values at the top.
		gbl_divePanel.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0 };
		divePanel.setLayout(gbl_divePanel);

		final JLabel lblDiveTime = new JLabel(Utility.withColon(ApplicationMessageHandler.getStringText("MultiDiveInfoPanel.0")));
		final GridBagConstraints gbc_lblDiveTime = new GridBagConstraints();
		gbc_lblDiveTime.anchor = GridBagConstraints.NORTH;
		gbc_lblDiveTime.fill = GridBagConstraints.HORIZONTAL;
		// Insets leave 5 pixels below and to the right of each cell as a gap to the next row and
		// column.
		gbc_lblDiveTime.insets = new Insets(0, 0, 5, 5);
		gbc_lblDiveTime.gridx = 0;
		gbc_lblDiveTime.gridy = 1;
		divePanel.add(lblDiveTime, gbc_lblDiveTime);

		// Total time over every dive in the set, shown through its toString form.
		final JLabel valueDiveTime = new JLabel(Dive.getTotalDiveTime(dives).toString());
		final GridBagConstraints gbc_valueDiveTime = new GridBagConstraints();
		gbc_valueDiveTime.anchor = GridBagConstraints.NORTH;
		gbc_valueDiveTime.fill = GridBagConstraints.HORIZONTAL;
		gbc_valueDiveTime.insets = new Insets(0, 0, 5, 5);
		gbc_valueDiveTime.gridx = 1;
		gbc_valueDiveTime.gridy = 1;
		divePanel.add(valueDiveTime, gbc_valueDiveTime);

		final JLabel lblAvgDepth = new JLabel(Utility.withColon(ApplicationMessageHandler.getStringText("MultiDiveInfoPanel.1")));
		final GridBagConstraints gbc_lblAvgDepth = new GridBagConstraints();
		gbc_lblAvgDepth.anchor = GridBagConstraints.NORTH;
		gbc_lblAvgDepth.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblAvgDepth.insets = new Insets(0, 0, 5, 5);
		gbc_lblAvgDepth.gridx = 2;
		gbc_lblAvgDepth.gridy = 1;
		divePanel.add(lblAvgDepth, gbc_lblAvgDepth);

		final JLabel valueAvgDepth = new JLabel(Dive.getAverageDepth(dives).toString());
		final GridBagConstraints gbc_valueAvgDepth = new GridBagConstraints();
		gbc_valueAvgDepth.anchor = GridBagConstraints.NORTH;
		gbc_valueAvgDepth.fill = GridBagConstraints.HORIZONTAL;
		gbc_valueAvgDepth.insets = new Insets(0, 0, 5, 5);
		gbc_valueAvgDepth.gridx = 3;
		gbc_valueAvgDepth.gridy = 1;
		divePanel.add(valueAvgDepth, gbc_valueAvgDepth);
		final JLabel lblMaxDepth = new JLabel(Utility.withColon(ApplicationMessageHandler.getStringText("MultiDiveInfoPanel.2")));
		final GridBagConstraints gbc_lblMaxDepth = new GridBagConstraints();
		gbc_lblMaxDepth.anchor = GridBagConstraints.NORTH;
		gbc_lblMaxDepth.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblMaxDepth.insets = new Insets(0, 0, 5, 5);
		gbc_lblMaxDepth.gridx = 4;
		gbc_lblMaxDepth.gridy = 1;
		divePanel.add(lblMaxDepth, gbc_lblMaxDepth);

		// The deepest dive is looked up first and its maximum depth is then read from it. The
		// returned dive is used without a null check, unlike the SAC and temperature values below.
		final JLabel valueMaxDepth = new JLabel(Dive.getDeepestDive(dives).getMaxDepth().toString());
		final GridBagConstraints gbc_valueMaxDepth = new GridBagConstraints();
		gbc_valueMaxDepth.anchor = GridBagConstraints.NORTH;
		gbc_valueMaxDepth.fill = GridBagConstraints.HORIZONTAL;
		// This cell has no right inset because column 5 is the last column.
		gbc_valueMaxDepth.insets = new Insets(0, 0, 5, 0);
		gbc_valueMaxDepth.gridx = 5;
		gbc_valueMaxDepth.gridy = 1;
		divePanel.add(valueMaxDepth, gbc_valueMaxDepth);

		final JLabel lblAvgDiveTime = new JLabel(Utility.withColon(ApplicationMessageHandler.getStringText("MultiDiveInfoPanel.3")));
		final GridBagConstraints gbc_lblAvgDiveTime = new GridBagConstraints();
		gbc_lblAvgDiveTime.anchor = GridBagConstraints.NORTH;
		gbc_lblAvgDiveTime.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblAvgDiveTime.insets = new Insets(0, 0, 5, 5);
		gbc_lblAvgDiveTime.gridx = 0;
		gbc_lblAvgDiveTime.gridy = 2;
		divePanel.add(lblAvgDiveTime, gbc_lblAvgDiveTime);

		final JLabel valueAvgDiveTime = new JLabel(Dive.getAverageDiveTime(dives).toString());
		final GridBagConstraints gbc_valueAvgDiveTime = new GridBagConstraints();
		gbc_valueAvgDiveTime.anchor = GridBagConstraints.NORTH;
		gbc_valueAvgDiveTime.fill = GridBagConstraints.HORIZONTAL;
		gbc_valueAvgDiveTime.insets = new Insets(0, 0, 5, 5);
		gbc_valueAvgDiveTime.gridx = 1;
		gbc_valueAvgDiveTime.gridy = 2;
		divePanel.add(valueAvgDiveTime, gbc_valueAvgDiveTime);

		final JLabel lblSac = new JLabel(Utility.withColon(ApplicationMessageHandler.getStringText("MultiDiveInfoPanel.4")));
		final GridBagConstraints gbc_lblSac = new GridBagConstraints();
		gbc_lblSac.anchor = GridBagConstraints.NORTH;
		gbc_lblSac.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblSac.insets = new Insets(0, 0, 5, 5);
		gbc_lblSac.gridx = 2;
		gbc_lblSac.gridy = 2;
		divePanel.add(lblSac, gbc_lblSac);

		// Created with no text so that it stays blank if no average SAC is available.
		final JLabel valueSac = new JLabel();
		final GridBagConstraints gbc_valueSac = new GridBagConstraints();
		gbc_valueSac.anchor = GridBagConstraints.NORTH;
		gbc_valueSac.fill = GridBagConstraints.HORIZONTAL;
		gbc_valueSac.insets = new Insets(0, 0, 5, 5);
		gbc_valueSac.gridx = 3;
		gbc_valueSac.gridy = 2;
		divePanel.add(valueSac, gbc_valueSac);
		// The value is set after the label is added; only a non-null average replaces the blank
		// text.
		setFieldValueFromObject(valueSac, Dive.getAverageSac(dives));
		final JLabel lblMaxDiveTime = new JLabel(Utility.withColon(ApplicationMessageHandler.getStringText("MultiDiveInfoPanel.5")));
		final GridBagConstraints gbc_lblMaxDiveTime = new GridBagConstraints();
		gbc_lblMaxDiveTime.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblMaxDiveTime.anchor = GridBagConstraints.NORTH;
		gbc_lblMaxDiveTime.insets = new Insets(0, 0, 5, 5);
		gbc_lblMaxDiveTime.gridx = 4;
		gbc_lblMaxDiveTime.gridy = 2;
		divePanel.add(lblMaxDiveTime, gbc_lblMaxDiveTime);

		// Shows the dive time of the longest dive, read from the dive returned by getLongestDive.
		final JLabel valueMaxDiveTime = new JLabel(Dive.getLongestDive(dives).getDiveTime().toString());
		final GridBagConstraints gbc_valueMaxDiveTime = new GridBagConstraints();
		gbc_valueMaxDiveTime.fill = GridBagConstraints.HORIZONTAL;
		gbc_valueMaxDiveTime.anchor = GridBagConstraints.NORTH;
		gbc_valueMaxDiveTime.insets = new Insets(0, 0, 5, 5);
		gbc_valueMaxDiveTime.gridx = 5;
		gbc_valueMaxDiveTime.gridy = 2;
		divePanel.add(valueMaxDiveTime, gbc_valueMaxDiveTime);

		final JLabel lblBottomTemp = new JLabel(Utility.withColon(ApplicationMessageHandler.getStringText("MultiDiveInfoPanel.6")));
		final GridBagConstraints gbc_lblBottomTemp = new GridBagConstraints();
		gbc_lblBottomTemp.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblBottomTemp.anchor = GridBagConstraints.NORTH;
		gbc_lblBottomTemp.insets = new Insets(0, 0, 5, 5);
		gbc_lblBottomTemp.gridx = 0;
		gbc_lblBottomTemp.gridy = 3;
		divePanel.add(lblBottomTemp, gbc_lblBottomTemp);

		final JLabel valueBottomTemperature = new JLabel();
		final GridBagConstraints gbc_valueBottomTemperature = new GridBagConstraints();
		gbc_valueBottomTemperature.fill = GridBagConstraints.HORIZONTAL;
		gbc_valueBottomTemperature.anchor = GridBagConstraints.NORTH;
		gbc_valueBottomTemperature.insets = new Insets(0, 0, 5, 5);
		gbc_valueBottomTemperature.gridx = 1;
		gbc_valueBottomTemperature.gridy = 3;
		divePanel.add(valueBottomTemperature, gbc_valueBottomTemperature);
		// Same rule as the SAC field: the label keeps its empty text when the average bottom
		// temperature is null.
		setFieldValueFromObject(valueBottomTemperature, Dive.getAverageBottomTemp(dives));

		final JLabel lblNumOfDives = new JLabel(Utility.withColon(ApplicationMessageHandler.getStringText("MultiDiveInfoPanel.7")));
		final GridBagConstraints gbc_lblNumOfDives = new GridBagConstraints();
		gbc_lblNumOfDives.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblNumOfDives.anchor = GridBagConstraints.NORTH;
		gbc_lblNumOfDives.insets = new Insets(0, 0, 5, 5);
		gbc_lblNumOfDives.gridx = 2;
		gbc_lblNumOfDives.gridy = 3;
		divePanel.add(lblNumOfDives, gbc_lblNumOfDives);

		// Counts dives as the set's size, so a set of 3 dives shows "3".
		final JLabel valueNumOfDives = new JLabel(String.valueOf(dives.size()));
		final GridBagConstraints gbc_valueNumOfDives = new GridBagConstraints();
		gbc_valueNumOfDives.fill = GridBagConstraints.HORIZONTAL;
		gbc_valueNumOfDives.anchor = GridBagConstraints.NORTH;
		gbc_valueNumOfDives.insets = new Insets(0, 0, 5, 5);
		gbc_valueNumOfDives.gridx = 3;
		gbc_valueNumOfDives.gridy = 3;
		divePanel.add(valueNumOfDives, gbc_valueNumOfDives);

		final JPanel sacPanel = new JPanel();
		// The lower part of the split, which gets the height the top part does not use.
		splitPane.setRightComponent(sacPanel);
		sacPanel.setLayout(new BorderLayout(0, 0));

		final JPanel sacPlotPanel = new JPanel();
		// Added with no constraint, which BorderLayout treats as CENTER.
		sacPanel.add(sacPlotPanel);
		sacPlotPanel.setLayout(new GridLayout(0, 1, 0, 0));
		// The plot image is also placed at CENTER, so BorderLayout lays out this image in the
		// center region in place of the panel added above. The second argument is passed through
		// to SacPlotImage as it stands.
		sacPanel.add(SacPlotImage.getPlotImage(dives, true), BorderLayout.CENTER);
	}

	/**
	 * Set the value field of a label, so long as it is not {@code null}.
	 * 
	 * @param valueField
	 *            The field being updated.
	 * @param valueObject
	 *            The value to set for the label, if it is not {@code null}.
	 */
	private void setFieldValueFromObject(final JLabel valueField, final Object valueObject) {
		// Leaves the label's existing text untouched for null, so the field shows whatever it held
		// before, which is empty text for the two labels built with no text.
		if (valueObject != null) {
			// Uses the value's own toString form, the same formatting as the other value labels.
			valueField.setText(valueObject.toString());
		}
	}

}
