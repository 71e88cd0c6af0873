package brinelix.main.java.gui;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.ToolTipManager;

import brinelix.main.java.core.Utility;

/**
 * Class for generating a tool tip text for a plot component. Plot
 * tool tip returns, when hovering the component, the position of the
 * mouse pointer in plot's units.
 * @see Plot
 * @see MouseMotionListener
 */
class PlotToolTipListener implements MouseMotionListener {

    /**
     * Read once when the class loads; later changes to the setting do not affect tooltips already
     * running.
     */
    private static final int NUMBER_DISPLAY_PRECISION = 
    		UserSettings.getInt(UserSettings.Key.DISPLAY_PRECISION); 
    /**
     * The manager is shared across the whole application, so these delay settings apply to every
     * component's tooltips, not only to plots.
     */
    private static final ToolTipManager TOOL_TIP_MANAGER = ToolTipManager.sharedInstance();

    private final Plot plot;

    /**
     * Initializes an instance of <code>PlotToolTipListener</code> by
     * registering it as a listener of the <code>Plot</code> component
     * and setting tool tip manager properties.
     * @param plot Plot component that generates tool tip events.
     * @see ToolTipManager
     * @see Plot
     */
    public PlotToolTipListener(Plot plot) {
        // Enables the ToolTip manager for the component
        TOOL_TIP_MANAGER.registerComponent(plot);
        TOOL_TIP_MANAGER.setInitialDelay(0);
        // Tooltips disappear after 2 seconds and show again with no delay.
        TOOL_TIP_MANAGER.setDismissDelay(2000);
        TOOL_TIP_MANAGER.setReshowDelay(0);
        
        this.plot = plot;
    }

    @Override
    public void mouseDragged(MouseEvent mouseEvent) {
        setComponentTooltip(mouseEvent);
    }

    @Override
    public void mouseMoved(MouseEvent mouseEvent) {
        setComponentTooltip(mouseEvent);
    }

    /**
     * Sets plot component tool tip.
     * Tool tip is set only if the mouse pointer hovers the active
     * plot area.
     * @param mouseEvent Mouse event to consider.
     * @see Plot#getActivePlotArea()
     */
    private void setComponentTooltip(MouseEvent mouseEvent) {
    	// Get plot unit converter for display/physical conversion operations
        Plot.DisplayUnitConverter unitConverter = plot.getUnitConverter();
        // Gets plot active area
        Rectangle activeToolTipArea = plot.getActivePlotArea();
        // Gets plot-relative pointer position and set plot tool tip
        Point relativePointerPosition = mouseEvent.getPoint();
        // getPoint is in component coordinates, the same space as the active area rectangle, so
        // border and padding are excluded here.
        if(activeToolTipArea.contains(relativePointerPosition)) {
            // Reset plot tool-tip manager
            TOOL_TIP_MANAGER.setEnabled(false);
            // Turning the manager off and on again makes the tooltip refresh on every move inside
            // the area instead of staying stuck on the old text.
            TOOL_TIP_MANAGER.setEnabled(true);
            // Convert display data in physical plot data
            String xValue = String.valueOf(Utility.round(unitConverter.xToPhysical(
            		relativePointerPosition.getX() - activeToolTipArea.getX()), NUMBER_DISPLAY_PRECISION));
            // The offset from the top edge goes through yToPhysical, which adds no origin back;
            // this matches the plot only while its physical origin is 0.
            String yValue = String.valueOf(Utility.round(unitConverter.yToPhysical(
            		relativePointerPosition.getY() - activeToolTipArea.getY()), NUMBER_DISPLAY_PRECISION));
            // Set tool tip text
            plot.setToolTipText(new StringBuilder(xValue).append(", ").append(yValue).toString());
        } else {
            // Hides the plot's tool tip and drops its text; the shared manager stays enabled for
            // the tool tips of all other components.
            TOOL_TIP_MANAGER.setEnabled(false);
            TOOL_TIP_MANAGER.setEnabled(true);
            plot.setToolTipText(null);
        }
    }
}
