package brinelix.main.java.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;

import javax.measure.Measurable;
import javax.measure.quantity.Quantity;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;

import brinelix.main.java.core.Dive;
import brinelix.main.java.core.ImageUtility;
import brinelix.main.java.core.Units;
import brinelix.main.java.core.Utility;

/**
 * Builds and displays a SAC plot image and plot grid pane in the divelog.
 */
public final class SacPlotImage extends Plot
{
	private static final ImageIcon LOG_ICON;

	private static final Color LINE_COLOR;

	/**
	 * Maps a dive to X axis indexes for displaying dive markers sequentially (ignoring time intervals between dives, if
	 * any).
	 */
	private final SortedMap<Dive, Integer> dives;

	/**
	 * Returns a layered pane containing the SAC plot image and SAC plot grid, if selected.
	 * 
	 * @param dives the sorted set of the divelog to plot
	 * @param showGrid whether or not to show the grid panel
	 * @return the layered pane containing both image and grid, if enabled
	 */
	public static JComponent getPlotImage(SortedSet<Dive> dives, boolean showGrid)
	{
		// Only dives with a SAC rate get an X index, so dives without one leave no gap; indices
		// run 0, 1, 2 over the plotted dives.
		SortedMap<Dive, Integer> divesWithSac = new TreeMap<>();
		List<Double> sacRates = new ArrayList<>();
		List<Map.Entry<Double, Object>> xAxisTicks = new ArrayList<>();
		int diveIndex = 0;
		for (Dive dive : dives)
		{
			Measurable<? extends Quantity> sacRate = dive.getSacRate();
			if (sacRate != null)
			{
				divesWithSac.put(dive, diveIndex);
				sacRates.add(sacRate.doubleValue(Units.DISPLAY.SAC_RATE));
				// Pre-increment makes the tick label one-based: index 0 is labelled 1.
				xAxisTicks.add(new AbstractMap.SimpleImmutableEntry<Double, Object>((double) diveIndex,
						Integer.valueOf(++diveIndex)));
			}
		}

		int numDivesWithSac = divesWithSac.size();

		JLayeredPane plotPane = new AdaptiveLayeredPane();
		// At least two points are needed for a nonzero X span; with zero or one dive an empty pane
		// is returned.
		if (numDivesWithSac > 1)
		{
			double xOrigin = numDivesWithSac > 0 ? 0 : 0;
			// The Y origin is the largest SAC and the Y size the smallest, so the plot's Y axis
			// runs from high at top to low at bottom.
			double yOrigin = numDivesWithSac > 0 ? Collections.max(sacRates) : 0;
			double xSize = numDivesWithSac > 0 ? numDivesWithSac - 1 : 0;
			double ySize = numDivesWithSac > 0 ? Collections.min(sacRates) : 0;

			// define plot image size by the data:
			double[] physicalOrigin = new double[] {xOrigin, yOrigin};
			double[] physicalSize = new double[] {xSize, ySize};

			Plot sacPlotImage = new SacPlotImage(divesWithSac, physicalOrigin, physicalSize);
			plotPane.add(sacPlotImage);

			if (showGrid)
			{
				String xAxisLabel = ApplicationMessageHandler.getStringText("SacPlotImage.0");
				String yAxisLabel = new StringBuilder("SAC (").append(Units.DISPLAY.SAC_RATE).append(")").toString();
				plotPane.add(sacPlotImage.new ProfilePlotGrid(xAxisTicks, 10, xAxisLabel, yAxisLabel));
			}
		}
		return plotPane;
	}

	/**
	 * @param dives the set of dives to plot, in chronological order
	 * @param origin the plot's origin, with the X dimension the dive index and the Y dimension the SAC rate
	 * @param size the size of the SAC map
	 */
	private SacPlotImage(SortedMap<Dive, Integer> dives, double[] origin, double[] size)
	{
		super(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(PADDING_THICKNESS, PADDING_THICKNESS, PADDING_THICKNESS, PADDING_THICKNESS),
				BorderFactory.createLineBorder(null, INNER_BORDER_THICKNESS)), origin, size);
		this.dives = dives;
	}

	/**
	 * Draws the SAC image plot.
	 */
	@Override
	public void paintComponent(Graphics g)
	{
		Graphics myGraphics = ImageUtility.copyAndResetHints(g);
		super.paintComponent(myGraphics);
		// Log icons are child labels added during painting, so old ones are removed each repaint
		// to avoid duplicates.
		removeAll(); // delete all previous log icons

		Plot.DisplayUnitConverter unitConverter = getUnitConverter();

		if (dives.size() > 0)
		{
			Iterator<Map.Entry<Dive, Integer>> diveIterator = dives.entrySet().iterator();

			// The first dive gets only an icon; each later dive draws a segment from the previous
			// point and then its own icon, so icons are added after lines are drawn.
			Map.Entry<Dive, Integer> lastDive = diveIterator.next();
			drawLogIcon(lastDive, unitConverter);

			myGraphics.setColor(LINE_COLOR);
			while (diveIterator.hasNext())
			{
				Map.Entry<Dive, Integer> dive = diveIterator.next();
				drawSacSegment((Graphics2D) myGraphics, lastDive, dive, unitConverter);
				drawLogIcon(dive, unitConverter);
				lastDive = dive;
			}

			myGraphics.setColor(DEFAULT_COLOR);
		}
	}

	private void drawSacSegment(Graphics2D g, Map.Entry<Dive, Integer> previous, Map.Entry<Dive, Integer> current,
			Plot.DisplayUnitConverter unitConverter)
	{
		int x1 = unitConverter.xToDisplay(previous.getValue());
		int y1 = unitConverter.yToDisplay(previous.getKey().getSacRate().doubleValue(Units.DISPLAY.SAC_RATE));
		int x2 = unitConverter.xToDisplay(current.getValue());
		int y2 = unitConverter.yToDisplay(current.getKey().getSacRate().doubleValue(Units.DISPLAY.SAC_RATE));
		g.drawLine(shiftX(x1), shiftY(y1), shiftX(x2), shiftY(y2));
	}

	private void drawLogIcon(Map.Entry<Dive, Integer> dive, Plot.DisplayUnitConverter unitConverter)
	{
		// center the icon on the data point:
		int x = unitConverter.xToDisplay(dive.getValue()) - LOG_ICON.getIconWidth() / 2;
		int y = unitConverter.yToDisplay(dive.getKey().getSacRate().doubleValue(Units.DISPLAY.SAC_RATE)) - LOG_ICON.getIconHeight() / 2;

		JLabel iconLabel = new JLabel(LOG_ICON);
		iconLabel.setSize(LOG_ICON.getIconWidth(), LOG_ICON.getIconHeight());
		iconLabel.setLocation(shiftX(x), shiftY(y));
		iconLabel.setToolTipText(Utility.dateToFormattedString(dive.getKey().getDateTime(),
				UserSettings.get(UserSettings.Key.DATE_TIME_FORMAT_STRING)));
		iconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		iconLabel.addMouseListener(new MouseListener()
		{
			@Override
			public void mouseClicked(MouseEvent event)
			{

			}

			@Override
			public void mouseEntered(MouseEvent event)
			{

			}

			@Override
			public void mouseExited(MouseEvent event)
			{

			}

			@Override
			public void mousePressed(MouseEvent event)
			{
				// select the one dive in the divelog frame:
				Main.setSelectedDivelogItems(Arrays.asList(dive.getKey()));
			}

			@Override
			public void mouseReleased(MouseEvent event)
			{

			}
		});
		add(iconLabel);
	}

	private static final long serialVersionUID = 4453839274588320891L;

	static
	{
		LOG_ICON = new ImageIcon(Utility.getApplicationResource(SacPlotImage.class, "images/log_page.png"));
		LINE_COLOR = Color.BLUE;
	}
}
