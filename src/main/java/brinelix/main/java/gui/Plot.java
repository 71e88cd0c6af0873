package brinelix.main.java.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.Border;

import brinelix.main.java.core.ImageUtility;
import brinelix.main.java.core.Utility;

/**
 * Abstract class that offers basic functionalities for a XY plot. In addition to
 * the basic drawing capabilities provided by a JLabel, Plot implements the
 * following features:
 * <ul>
 * <li>Inner computation of plot's active area;</li>
 * <li>Conversion of physical units into display units and vice versa.</li>
 * </ul>
 */
public abstract class Plot extends JLabel {

    /**
     * Version ID for the serializable class.
     */
	private static final long serialVersionUID = -2202668717003283042L;
	
    /**
     * Default color to paint plot's lines.
     */
    protected static final Color DEFAULT_COLOR = Color.BLACK;

    /**
     * Default usable font for plot's components.
     */
    public static final Font DEFAULT_PLOT_FONT = new Font("Tahoma", Font.PLAIN, 10);

    /**
     * Converter that allows to convert display units into physical units and vice
     * versa. It is also possible to get the correct display units for a given
     * physical unit.
     */
    protected final class DisplayUnitConverter {

        /**
         * Physical units per display pixel on each axis, fixed when the converter is built; a
         * converter must be rebuilt after the component is resized.
         */
        private final double xFactor;
        private final double yFactor;

        /**
         * Constructs a unit-converter for the current plot area. 
         */
        public DisplayUnitConverter() {
        	double[] physicalSize = getPhysicalDimensions();
            Dimension activeDimensions = getActiveDimensions();
            // Example: an x range of 0 to 50 over an active width of 500 pixels gives 0.1 units
            // per pixel. With a zero width the factor becomes infinite, and with equal size and
            // origin it becomes zero.
            xFactor = (physicalSize[0] - physicalOrigin[0]) / activeDimensions.getWidth();
            yFactor = (physicalSize[1] - physicalOrigin[1]) / activeDimensions.getHeight();
        }

        /**
         * Converts a given x-axis display unit to a physical unit of capacity for
         * the current plot size.
         * 
         * @param x The display unit to convert.
         * @return A physical quantity of capacity for the specified display unit.
         */
        public double xToPhysical(double x) {
            // Only scales and does not add the physical origin back, so it treats x as a pixel
            // offset from the active area's left edge and returns a span rather than an absolute
            // position.
            return x * xFactor;
        }

        /**
         * Converts a given y-axis display unit to a physical unit of capacity for
         * the current plot size.
         * 
         * @param y The display unit to convert.
         * @return A physical quantity of capacity for the specified display unit.
         */
        public double yToPhysical(double y) {
            return y * yFactor;
        }

        /**
         * Converts a given x-axis physical unit to a display unit for the current
         * plot size.
         * 
         * @param x A quantity of capacity to convert.
         * @return The correspondent display units for the specified capacity.
         */
        public int xToDisplay(double x) {
        	// Inverse of the factor with the origin subtracted first. With a 0.1 factor and origin
        	// 0, an x of 12.34 gives round(123.4) = 123 pixels from the active area's left edge,
        	// before shiftX is applied.
        	return (int)Math.round((x - physicalOrigin[0]) / xFactor);
        }

        /**
         * Converts a given y-axis capacity to a display unit for the current
         * plot size.
         * 
         * @param y A quantity of capacity to convert.
         * @return The correspondent display units for the specified capacity.
         */
        public int yToDisplay(double y) {
        	// The y axis is not flipped: a larger physical y maps further down from the active
        	// area's top edge, so depth grows downwards.
        	return (int)Math.round((y - physicalOrigin[1]) / yFactor);
        }
    }

    /** 
     * Number of digits after the floating point.
     */
    protected static final int NUMBER_DISPLAY_PRECISION = UserSettings.getInt(UserSettings.Key.DISPLAY_PRECISION);

    /**
     * Border thickness that constitutes border padding for plot's data.
     */
    protected static final int PADDING_THICKNESS = 25;

    /**
     * Thickness of plot's inner border.
     */
    protected static final int INNER_BORDER_THICKNESS = 1;

    /**
     * Captured once in the constructor, so setting a border with different insets later leaves
     * shiftX, shiftY and the active area using the old values.
     */
    private final Insets borderInsets;
    /**
     * Stored by reference, without a copy, and returned as is by the getters; any change made to
     * the array by a caller moves the plot mapping.
     */
    private final double[] physicalOrigin;
    private final double[] physicalSize;

    /**
     * Initializes an instance of <code>Plot</code> by setting plot's border.
     * @param border Plot border.
     * @param physicalOrigin Origin of the plot border in physical a 2D-space (x1, x2).
     * @param physicalSize Size of the plot border in physical a 2D-space (x1, x2).
     */
    public Plot(Border border, double[] physicalOrigin, double[] physicalSize) {
    	// The insets are read before setBorder; for the compound empty or line borders used by the
    	// subclasses they depend only on the thicknesses, not on the component.
    	this.borderInsets = border.getBorderInsets(this);
    	this.physicalOrigin = physicalOrigin;
    	this.physicalSize = physicalSize;
        setBorder(border);
        setFont(DEFAULT_PLOT_FONT);
    }
    
    /**
     * Returns the active area of the plot component. This area excludes
     * borders and any other accessory container of the plot.
     * @return Plot's active area.
     */
    public Rectangle getActivePlotArea() {
        // Origin is returned as a Dimension whose width and height hold the left and top insets.
        Dimension origin = getActiveOrigin();
        Dimension dimensions = getActiveDimensions();
        return new Rectangle(origin.width, origin.height, dimensions.width, dimensions.height);
    }
    
    /**
     * Returns the origin of the plot border in physical a 2D-space (x1, x2).
     * @return Plot border's origin.
     */
    public double[] getPhysicalOrigin() {
    	return physicalOrigin;
    }
    
    /**
     * Returns the size of the plot border in physical a 2D-space (x1, x2).
     * @return Plot border's size.
     */
    public double[] getPhysicalDimensions() {
    	return physicalSize;
    }

    /**
     * Returns the unit converter for any display-physical unit operation.
     * @return Unit converter for the plot.
     */
    public DisplayUnitConverter getUnitConverter() {
        // A fresh converter is built on every call, so it reflects the component's current size;
        // callers should fetch it once per paint or event and not cache it across resizes.
        return new DisplayUnitConverter();
    }

    /**
     * Shifts an integer x-axis display unit to the current plot origin.
     * @param x An x-axis display units value.
     * @return The x-axis display units from the plot offset.
     */
    protected int shiftX(int x) {
        // Turns a coordinate relative to the active area into a component coordinate by adding the
        // left inset.
        return x + borderInsets.left;
    }

    /**
     * Shifts an integer y-axis display unit to the current plot origin.
     * @param y A y-axis display units value.
     * @return The y-axis display units from the plot offset.
     */
    protected int shiftY(int y) {
        return y + borderInsets.top;
    }

    /**
     * Returns the size of the active area of component.
     * @return Plot's active area dimensions.
     */
    protected Dimension getActiveDimensions() {
        // Negative until the component has been laid out and is larger than its insets.
        return new Dimension(getWidth() - (borderInsets.left + borderInsets.right),
                             getHeight() - (borderInsets.top + borderInsets.bottom));
    }

    /**
     * Returns the origin of the active area of component.
     * @return Origin of the active area of plot's component.
     */
    private Dimension getActiveOrigin() {
        return new Dimension(borderInsets.left, borderInsets.top);
    }
    
    /**
     * Class for the graphics decoration of the plot.
     */
    public final class ProfilePlotGrid extends Plot {

        /**
         * Version ID for the serializable class.
         */
    	private static final long serialVersionUID = -485330972937174076L;
    	
        /**
         * Black at 25% alpha, so the grid lines stay faint behind the profile.
         */
        private final Color gridLineColor = new Color(0f, 0f, 0f, 0.25f);
        private final List<Map.Entry<Double, Object>> xAxisTicks;
        private final List<Map.Entry<Double, Object>> yAxisTicks;
        private final String xAxisLabel;
        private final String yAxisLabel;
        
        /**
         * Creates a plot grid to be added to a <code>ProfilePlotImage</code> with vertical grid lines.
         * @param xAxisTicks Vertical lines displayed along the x-axis as associations of physical position
         * and labels to display in correspondence of each of them.
         * @param yAxisTicks Horizontal lines displayed along the y-axis as associations of physical position
         * and labels to display in correspondence of each of them.
         * @param xAxisLabel Label to display for the x-axis.
         * @param yAxisLabel Label to display for the y-axis.
         */
        public ProfilePlotGrid(List<Map.Entry<Double, Object>> xAxisTicks, List<Map.Entry<Double, Object>> yAxisTicks, String xAxisLabel, String yAxisLabel) {
            // The argument list uses the enclosing plot's physicalOrigin and physicalSize, so the
            // grid shares the enclosing plot's physical mapping and must be created as an inner
            // instance of an existing plot.
            super(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(PADDING_THICKNESS, PADDING_THICKNESS,
                                                                                     PADDING_THICKNESS, PADDING_THICKNESS),
                                                     BorderFactory.createEmptyBorder(INNER_BORDER_THICKNESS, INNER_BORDER_THICKNESS, 
        			                                                                 INNER_BORDER_THICKNESS, INNER_BORDER_THICKNESS)), physicalOrigin, physicalSize);
            // The given tick lists are stored by reference, not copied.
            this.xAxisTicks = xAxisTicks;
            this.yAxisTicks = yAxisTicks;
            this.xAxisLabel = xAxisLabel;
            this.yAxisLabel = yAxisLabel;
        }
        
        /**
         * Creates a plot grid to be added to a <code>ProfilePlotImage</code> with uniformly-distributed vertical grid lines.
         * @param numXAxisTicks Number of vertical lines displayed along the x-axis.
         * @param yAxisTicks Horizontal lines displayed along the y-axis as associations of physical position
         * and labels to display in correspondence of each of them.
         * @param xAxisLabel Label to display for the x-axis.
         * @param yAxisLabel Label to display for the y-axis.
         */
        public ProfilePlotGrid(int numXAxisTicks, List<Map.Entry<Double, Object>> yAxisTicks, String xAxisLabel, String yAxisLabel) {
            super(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(PADDING_THICKNESS, PADDING_THICKNESS,
                                                                                     PADDING_THICKNESS, PADDING_THICKNESS),
                                                     BorderFactory.createEmptyBorder(INNER_BORDER_THICKNESS, INNER_BORDER_THICKNESS, 
			                                                                         INNER_BORDER_THICKNESS, INNER_BORDER_THICKNESS)), physicalOrigin, physicalSize);
            // The tick step divides the physical span into equal parts; with numXAxisTicks of 0
            // this gives an infinite or NaN step.
            double xTickSize = (physicalSize[0] - physicalOrigin[0]) / numXAxisTicks;
            this.xAxisTicks = getAxisTicks(numXAxisTicks, physicalOrigin[0], xTickSize);
            this.yAxisTicks = yAxisTicks;
            this.xAxisLabel = xAxisLabel;
            this.yAxisLabel = yAxisLabel;
        }
        
        /**
         * Creates a plot grid to be added to a <code>ProfilePlotImage</code> with uniformly-distributed horizontal grid lines.
         * @param xAxisTicks Vertical lines displayed along the x-axis as associations of physical position
         * and labels to display in correspondence of each of them.
         * @param numYAxisTicks Number of horizontal lines displayed along the y-axis.
         * @param xAxisLabel Label to display for the x-axis.
         * @param yAxisLabel Label to display for the y-axis.
         */
        public ProfilePlotGrid(List<Map.Entry<Double, Object>> xAxisTicks, int numYAxisTicks, String xAxisLabel, String yAxisLabel) {
            super(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(PADDING_THICKNESS, PADDING_THICKNESS,
                                                                                     PADDING_THICKNESS, PADDING_THICKNESS),
                                                     BorderFactory.createEmptyBorder(INNER_BORDER_THICKNESS, INNER_BORDER_THICKNESS, 
	                                                                                 INNER_BORDER_THICKNESS, INNER_BORDER_THICKNESS)), physicalOrigin, physicalSize);
            // Same equal split as the x axis, taken over the y span.
            double yTickSize = (physicalSize[1] - physicalOrigin[1]) / numYAxisTicks;
            this.xAxisTicks = xAxisTicks;
            this.yAxisTicks = getAxisTicks(numYAxisTicks, physicalOrigin[1], yTickSize);
            this.xAxisLabel = xAxisLabel;
            this.yAxisLabel = yAxisLabel;
        }
        
        /**
         * Creates a plot grid to be added to a <code>ProfilePlotImage</code> with uniformly-distributed grid lines.
         * @param numXAxisTicks Number of vertical lines displayed along the x-axis.
         * @param numYAxisTicks Number of horizontal lines displayed along the y-axis.
         * @param xAxisLabel Label to display for the x-axis.
         * @param yAxisLabel Label to display for the y-axis.
         */
        public ProfilePlotGrid(int numXAxisTicks, int numYAxisTicks, String xAxisLabel, String yAxisLabel) {
            super(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(PADDING_THICKNESS, PADDING_THICKNESS,
                                                                                     PADDING_THICKNESS, PADDING_THICKNESS),
                                                     BorderFactory.createEmptyBorder(INNER_BORDER_THICKNESS, INNER_BORDER_THICKNESS,
			                                                                         INNER_BORDER_THICKNESS, INNER_BORDER_THICKNESS)), physicalOrigin, physicalSize);
            // Example: a span of 0 to 40 with 10 ticks gives a step of 4, so 11 lines are drawn at
            // 0, 4, ..., 40.
            double xTickSize = (physicalSize[0] - physicalOrigin[0]) / numXAxisTicks;
            double yTickSize = (physicalSize[1] - physicalOrigin[1]) / numYAxisTicks;
            this.xAxisTicks = getAxisTicks(numXAxisTicks, physicalOrigin[0], xTickSize);
            this.yAxisTicks = getAxisTicks(numYAxisTicks, physicalOrigin[1], yTickSize);
            this.xAxisLabel = xAxisLabel;
            this.yAxisLabel = yAxisLabel;
        }
        
        /**
         * Constructs a map of associations between physical coordinates of ticks and corresponding labels.
         * Once obtained the number of ticks and the physical size of each tick, this method constructs an interval
         * of equally-spaced ticks starting from a given physical origin. Tick labels are obtained by rounding the
         * tick position to some fixed displayed standard.
         * @param numTicks The number of ticks to display along the tick axis.
         * @param physicalOrigin The initial physical position from where to start display ticks.
         * @param tickSize The physical size of the tick.
         * @return A map of labeled-ticks.
         * @see UserSettings#getInt(UserSettings.Key)
         * @see Utility#round(double, int)
         */
        private List<Map.Entry<Double, Object>> getAxisTicks(int numTicks, double physicalOrigin, double tickSize) {
            List<Map.Entry<Double, Object>> axisTicks = new ArrayList<Map.Entry<Double, Object>>();
            // The loop is inclusive, so numTicks + 1 entries are produced and both ends of the
            // range get a line.
            for(int i = 0; i <= numTicks; i++) {
                double tickPosition = tickSize * i + physicalOrigin;
                // The label is the rounded position, while the key keeps the exact position, so
                // lines are placed exactly even when labels repeat after rounding.
                String tickValue = String.valueOf(Utility.round(tickPosition, NUMBER_DISPLAY_PRECISION));
                axisTicks.add(new AbstractMap.SimpleImmutableEntry<Double, Object>(tickPosition, tickValue));
            }
            return axisTicks;
        }

        /**
         * Draws plot grid, i.e. a set of colored lines parallel to axis arrows that correspond to
         * actual axis values.
         * @param g Graphics object.
         */
        @Override
        public void paintComponent(Graphics g) {
        	// Resets hints and creates the graphics object on which the plot grid will be decorated
        	final Graphics myGraphics = ImageUtility.copyAndResetHints(g);
            // super draws onto the copied graphics, so the hint reset applies to the JLabel
            // painting as well.
            super.paintComponent(myGraphics);
            // Gets unit converter for display operations and then adds axis labels and plot ticks
        	DisplayUnitConverter unitConverter = getUnitConverter();
        	// Saves default line stroke and sets line stroke for grid drawing purpose
            Stroke defaultLineStroke = ((Graphics2D)myGraphics).getStroke();
            // Dashed pattern of 5 pixels on and 5 off; the default stroke is saved first so it can
            // be restored at the end.
            Stroke lineStroke =
            		new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, new float[]{5.0f, 5.0f}, 0.0f);
            ((Graphics2D)myGraphics).setStroke(lineStroke);
            // Set useful dimensions
            FontMetrics fontMetrics = myGraphics.getFontMetrics(myGraphics.getFont());
            // Read at each paint so the grid follows resizes.
            Dimension activeDimensions = getActiveDimensions();
            // Draw grid's axis labels
            myGraphics.setFont(myGraphics.getFont().
            		deriveFont(AffineTransform.getRotateInstance(Math.toRadians(-90.0))));
            // Drawn while the font is rotated by -90 degrees, so the x label reads upward just to
            // the right of the active area's bottom-right corner.
            myGraphics.drawString(xAxisLabel,
            		              shiftX(activeDimensions.width + fontMetrics.getHeight()),
            		              shiftY(activeDimensions.height));
            // Rotation is set back to 0 before the y label; without this the y label and all tick
            // labels would also be rotated.
            myGraphics.setFont(myGraphics.getFont().
            		deriveFont(AffineTransform.getRotateInstance(Math.toRadians(0.0))));
            // The y label sits half a text height above the active area's top-left corner.
            myGraphics.drawString(yAxisLabel,
            		              shiftX(0),
            		              shiftY(-fontMetrics.getHeight() / 2));
            // Draw grid lines
            for(Map.Entry<Double, Object> axisTick : xAxisTicks)
                drawVerticalGridLine((Graphics2D)myGraphics, axisTick, gridLineColor, fontMetrics, activeDimensions, unitConverter);
            // Vertical lines are drawn first, then horizontal ones, and both share the dashed
            // stroke.
            for(Map.Entry<Double, Object> axisTick : yAxisTicks)
                drawHorizontalGridLine((Graphics2D)myGraphics, axisTick, gridLineColor, fontMetrics, activeDimensions, unitConverter);
            // Reset plot default line stroke and color
            ((Graphics2D)myGraphics).setStroke(defaultLineStroke);
            // The color is reset to the class default rather than the color held before painting.
            myGraphics.setColor(DEFAULT_COLOR);
        }

        /**
         * The line is drawn in the grid color, but the label is drawn in the color the graphics
         * had on entry, centered under the line and one text height below the active area.
         */
        private void drawVerticalGridLine(Graphics2D g, Map.Entry<Double, Object> axisTick, Color lineColor, FontMetrics fontMetrics, Dimension activeDimensions, DisplayUnitConverter unitConverter) {
        	Color defaultColor = g.getColor();
        	g.setColor(lineColor);
            int x = shiftX(unitConverter.xToDisplay(axisTick.getKey()));
            g.drawLine(x, shiftY(0), x, shiftY(activeDimensions.height));
            String xValue = String.valueOf(axisTick.getValue());
            g.setColor(defaultColor);
            g.drawString(xValue, x - fontMetrics.stringWidth(xValue) / 2,
                         shiftY(activeDimensions.height + fontMetrics.getHeight()));
        }

        /**
         * The label is right-aligned a quarter text height to the left of the active area and
         * lowered by a quarter height to sit roughly centered on the line.
         */
        private void drawHorizontalGridLine(Graphics2D g, Map.Entry<Double, Object> axisTick, Color lineColor, FontMetrics fontMetrics, Dimension activeDimensions, DisplayUnitConverter unitConverter) {
        	Color defaultColor = g.getColor();
        	g.setColor(lineColor);
            int y = shiftY(unitConverter.yToDisplay(axisTick.getKey()));
            g.drawLine(shiftX(0), y,
                       shiftX(activeDimensions.width), y);
            String yValue = String.valueOf(axisTick.getValue());
            g.setColor(defaultColor);
            g.drawString(yValue,
                         shiftX(-(fontMetrics.stringWidth(yValue) + fontMetrics.getHeight() / 4)),
                         y + fontMetrics.getHeight() / 4);
        }
    }
}
