package brinelix.main.java.gui;

import java.awt.Component;

import javax.swing.JSplitPane;

/**
 * <p>
 * The {@code AutoSizeJSplitPane} is used to adjust the divider location to the
 * specified coordinates.
 * </p>
 * <p>
 * A typical use-case for this is to set and maintain the location for a
 * horizontal split pane. For a vertical split there is no internal distinction
 * between LEFT and RIGHT containing it is advised to adapt the
 * {@code AutoSizeJSplitPane} according to your need.
 * </p>
 */
public final class AutoSizeJSplitPane extends JSplitPane {

    private static final long serialVersionUID = -7563116087341721924L;

    /**
     * Creates a {@code <code>AutoSizeJSplitPane</code>} with the specified
     * push down ratio.
     * 
     * @param panelSizeRatio a ratio, between 0.0 and 1.0 inclusive, that
     *            specifies the location for the left panel
     * 
     * @exception IllegalArgumentException if {@code panelSizeRatio} is > 1 or
     *                &lt; 0
     */
    public AutoSizeJSplitPane(double panelSizeRatio) {
        super();
        // Before the pane is laid out it has no size, so this only checks the ratio: the location
        // is computed against a zero size, and the first layout follows the preferred sizes.
        setDividerLocation(panelSizeRatio);
        // A weight of zero gives all extra space to the right component, so the left panel keeps
        // its width when the window is resized.
        setResizeWeight(0);
    }

    // Keep the divider location when receiving new components
    @Override
    public void setRightComponent(Component component) {
        // Resetting the current location stops the new component's preferred size from moving the
        // divider.
        setDividerLocation(getDividerLocation());
        super.setRightComponent(component);
    }

    // Keep the divider location when receiving new components
    @Override
    public void setLeftComponent(Component component) {
        setDividerLocation(getDividerLocation());
        super.setLeftComponent(component);
    }

}
