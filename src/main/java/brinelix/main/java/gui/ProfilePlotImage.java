package brinelix.main.java.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.Iterator;
import java.util.Set;

import javax.measure.quantity.Duration;
import javax.measure.quantity.Length;
import javax.measure.unit.Unit;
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
 * Class for associating plot-image of a dive profile to a <code>Dive</code>.
 * As for plot components, <code>ProfilePlotImage</code> contains inner graphic
 * computations to display on screen plotted data itself.
 */
public final class ProfilePlotImage extends Plot {

    /**
     * Version ID for the serializable class.
     */
	private static final long serialVersionUID = -7159986352117071999L;
	
	private static final ImageIcon NOTICE_ICON =
			new ImageIcon(Utility.getApplicationResource(ProfilePlotImage.class, "images/notice.png"));
	private static final ImageIcon WARNING_ICON =
			new ImageIcon(Utility.getApplicationResource(ProfilePlotImage.class, "images/warning.png"));
	private static final ImageIcon ALERT_ICON =
			new ImageIcon(Utility.getApplicationResource(ProfilePlotImage.class, "images/alert.png"));
    private static final Color LINE_COLOR = Color.BLACK;
    private static final Color FILLING_COLOR = Color.CYAN;
    
    private final Dive.Profile profile;

    /**
     * Creates a plot component for the profile of the given dive.
     * @param dive Dive associated to the plot image of its profile.
     * @param physicalSize Size of the plot border in physical a 2D-space (x1, x2).
     */
    private ProfilePlotImage(Dive dive, double[] physicalSize) {
        // The physical origin is always (0, 0) here. The line border gets a null color, which
        // Swing treats as a border whose color comes from the component's foreground.
        super(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(PADDING_THICKNESS, PADDING_THICKNESS,
                                                                                 PADDING_THICKNESS, PADDING_THICKNESS),
                                                 BorderFactory.createLineBorder(null, INNER_BORDER_THICKNESS)), new double[]{0.0, 0.0}, physicalSize);
        // Creates profile plot-image for the given dive
        this.profile = dive.getDiveProfile();
        // Add a listener to create a tool tip text when hovering plot component
        addMouseMotionListener(new PlotToolTipListener(this));
    }
    
    /**
     * Returns the Swing component to display as-is in any parent
     * Swing component. The returned JComponent is built
     * as an instance of <code>JLayeredPane</code> in
     * which the last added component is the plot image. This
     * allows for grid to be displayed underneath the plot and
     * leaves extensibility for displaying other components
     * on top of the plot itself.
     * @param dive Dive whose profile is rendered as an image.
     * @param showGrid If <code>true</code>, draws a grid under plotted
     * data, otherwise not.
     * @return Instance of <code>JComponent</code> to be displayed
     * as the dive profile image. 
     */
    public static JComponent getPlotComponent(Dive dive, boolean showGrid) {
        // Gets units to be used for each axis
        Unit<Duration> xAxisUnit = Units.DISPLAY.DURATION;
        Unit<Length> yAxisUnit = Units.DISPLAY.LENGTH;
        // Check if the dive has a profile associated
        Dive.Profile diveProfile = dive.getDiveProfile();
        // Gets layered pane that will display plot components (profile-image and grid)
        JLayeredPane plotPane = new AdaptiveLayeredPane();
        // Without a profile, an empty pane is returned.
        if (diveProfile != null) {
            // Creates plot for the current dive profile-image
            double[] physicalSize = 
            		new double[]{dive.getDiveProfile().getDiveTime().doubleValue(xAxisUnit),
                                 dive.getDiveProfile().getMaxDepth().doubleValue(yAxisUnit)};
            // physicalSize maps total dive time to the full width and maximum depth to the full
            // height.
            Plot profilePlotImage = new ProfilePlotImage(dive, physicalSize);
            // If required, adds plot grid to better visualize data
            if (showGrid) {
                // Creates grid decoration and adds it to plot content pane.
                String xAxisLabel = new StringBuilder(ApplicationMessageHandler.getStringText("ProfilePlotImage.0")).append(" (").append(xAxisUnit).append(")").toString();
                String yAxisLabel = new StringBuilder(ApplicationMessageHandler.getStringText("ProfilePlotImage.1")).append(" (").append(yAxisUnit).append(")").toString();
                // The grid is added before the image so it stays underneath, since the pane's last
                // added component is the plot image.
                plotPane.add(profilePlotImage.new ProfilePlotGrid(10, 10,
                		                                          xAxisLabel, yAxisLabel));
            }
            // Adds plot-image to layered pane
            plotPane.add(profilePlotImage);
        }
        return plotPane;
    }
    
    @Override
    protected void paintComponent(Graphics g) {
    	// Resets hints and creates the graphics object onto which every element will be added
    	final Graphics myGraphics = ImageUtility.copyAndResetHints(g);
        // Child icon labels are removed and added again on each paint so event icons follow the
        // current size and do not build up.
        super.paintComponent(myGraphics);
        // Cleans up any previous plot event
        removeAll();
        // Gets unit converter for display/capacity transformations
        DisplayUnitConverter unitConverter = getUnitConverter();
        // Adds every sample point as series of line segments linking points
        Set<Dive.Profile.Point> profilePoints = profile.viewProfilePoints();
        // With fewer than two points nothing is drawn, not even a single event icon.
        if (profilePoints.size() > 1) {
        	// Initialize reference points
            Iterator<Dive.Profile.Point> profileIterator = profilePoints.iterator();
            // Segments are drawn between consecutive points in the set's iteration order, which
            // must follow time for the profile to read correctly.
            Dive.Profile.Point lastPoint = profileIterator.next();
            // Draws first event point with icon if defined
            drawEventIcon(lastPoint, unitConverter);
            while(profileIterator.hasNext()) {
                // The line color is set back each time because a previous segment may have changed
                // it to an ascend-rate color.
                myGraphics.setColor(LINE_COLOR);
                Dive.Profile.Point point = profileIterator.next();
                // Link the two graphics points with a line
                drawProfileSegment((Graphics2D)myGraphics, lastPoint, point, unitConverter);
                // Draws event icon if defined, then updates last profile point
                drawEventIcon(point, unitConverter);
                lastPoint = point;
            }
            // Reset graphics color
            myGraphics.setColor(DEFAULT_COLOR);
        }
        
    }

    /**
     * Points are converted in display units, while the ascend rate is computed in internal units.
     */
    private void drawProfileSegment(Graphics2D g, Dive.Profile.Point startPoint, Dive.Profile.Point endPoint,
    		                        DisplayUnitConverter unitConverter) {
    	// Construct line
    	int x1 = unitConverter.xToDisplay(startPoint.
    			getX(Units.DISPLAY.DURATION)), y1 = unitConverter.yToDisplay(startPoint.
    					                                     getY(Units.DISPLAY.LENGTH));
        int x2 = unitConverter.xToDisplay(endPoint.
        		getX(Units.DISPLAY.DURATION)), y2 = unitConverter.yToDisplay(endPoint.
        				                                         getY(Units.DISPLAY.LENGTH));
        // Get line-segment's ascend-rate
        float ascendRate = calculateAscendRate(startPoint, endPoint);
        // Set profile graphic features
        float profileLineWidth = 1.0f;
        // A new stroke is set on each segment and is not restored afterwards.
        g.setStroke(new BasicStroke(profileLineWidth));
        // Color the line according to ascend-rate interval displayed color (if defined) or keep default line color
        for(AscendRateJLabel ascendRateInterval : AscendRateJLabel.asList())
        	if(ascendRateInterval.contains(ascendRate)) {
        		// Only the first matching interval is used; if none matches, the current color is
        		// kept.
        		g.setColor(ascendRateInterval.getLegendColor());
        		break;
        	}
        // Draw profile line
        g.drawLine(shiftX(x1), shiftY(y1), shiftX(x2), shiftY(y2));
        // Draw plot filling area
        drawPlotFillingArea(g,
        		            shiftX(x1), shiftY(y1), shiftX(x2), shiftY(y2),
        		            FILLING_COLOR, (int) profileLineWidth);
    }
    
    private float calculateAscendRate(Dive.Profile.Point startPoint, Dive.Profile.Point endPoint) {
    	float dy = endPoint.getY(Units.INTERNAL.LENGTH) - startPoint.getY(Units.INTERNAL.LENGTH);
    	float dt = endPoint.getX(Units.INTERNAL.DURATION) - startPoint.getX(Units.INTERNAL.DURATION);
    	// Depth grows downwards, so the sign is flipped to make ascent positive. If two points
    	// share a time, dt is 0 and the result is infinite or NaN.
    	return -(dy / dt);
    }
    
    private void drawPlotFillingArea(Graphics2D g, int x1, int y1, int x2, int y2,
    		                         Color fillingColor, int profileLineWidth) {
    	Color defaultColor = g.getColor();
        // Draw plot filling area:
        // First, set filling area color
        g.setColor(fillingColor);
        // Then, fill the drawing path of the polygon
        GeneralPath area = new GeneralPath();
        // The top edge sits one line-width above the profile, so the fill painted after the line
        // covers it by that amount.
        area.moveTo(x1, y1 - profileLineWidth);
        // The polygon closes toward the active area's top edge at y = 0, the surface line, so the
        // area between the surface and the profile gets filled.
        area.lineTo(x1, shiftY(0));
        area.lineTo(x2, shiftY(0));
        area.lineTo(x2, y2 - profileLineWidth);
        area.closePath();
        g.fill(area);
        // Reset graphics default color
        g.setColor(defaultColor);
    }
    
    private void drawEventIcon(Dive.Profile.Point point, DisplayUnitConverter unitConverter) {
        // Checked profile event to display the correct icon if defined
        Dive.Profile.Event event = point.getEvent();
        // Points carrying no event get no icon.
        if(event != Dive.Profile.Event.SAMPLE_EVENT_NONE) {
            ImageIcon eventIcon;
            switch(event.getSeverity()) {
                case NOTICE:
                    eventIcon = NOTICE_ICON;
                    break;
                case WARNING:
                    eventIcon = WARNING_ICON;
                    break;
                case ALERT:
                    eventIcon = ALERT_ICON;
                    break;
                default:
                	// Any other severity falls back to the notice icon.
                	eventIcon = NOTICE_ICON;
            }
            // Set icon size
            int x = unitConverter.xToDisplay(
            		point.getX(Units.DISPLAY.DURATION)) - eventIcon.getIconWidth() / 2,
                y = unitConverter.yToDisplay(
                		point.getY(Units.DISPLAY.LENGTH)) - eventIcon.getIconHeight() / 2;
            JLabel iconLabel = new JLabel(eventIcon);
            iconLabel.setSize(eventIcon.getIconWidth(), eventIcon.getIconHeight());
            // Placed in component coordinates so the icon is centered on the point; this relies on
            // no layout manager moving the label.
            iconLabel.setLocation(shiftX(x), shiftY(y));
            iconLabel.setToolTipText(event.toString());
            iconLabel.setOpaque(false);
            add(iconLabel);
        }
    }
}
