package brinelix.main.java.core;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * Provides image rendering utilities.
 * 
 */
public final class ImageUtility {
	
	/**
	 * Returns a clone of the graphics context with default render settings.
	 * 
	 * @param graphics
	 *            the original Graphics instance.
	 * @return a Graphics instance with default rendering settings
	 */
	public static Graphics copyAndResetHints(Graphics graphics) {
		// Get a copy of the source Graphics instance.
		Graphics2D copy = (Graphics2D) graphics.create();

		// Reset the copy to the default rendering hints.
		return resetGraphicsHints(copy);
	}

	/**
	 * Resets default rendering settings for the supplied Graphics instance.
	 * 
	 * @param graphics
	 *            the Graphics instance to reset the rendering settings for
	 * @return the updated Graphics instance
	 */
	public static Graphics resetGraphicsHints(Graphics2D graphics) {
		// Reset Graphics renderer settings to default quality.
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		graphics.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		graphics.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		// GASP lets the font's own table decide text antialiasing for each size.
		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);

		// The same instance is changed and returned, not a copy.
		return graphics;
	}

	/**
	 * Returns an image displaying a supplied JComponent instance.
	 * 
	 * @param component
	 *            the JComponent to render as image
	 * @param width
	 *            the image width
	 * @param height
	 *            the image height
	 * @param objectsColor
	 *            the background color of the component and its sub-components, or null to keep their colors
	 * @param backgroundColor
	 *            the color of the image background
	 * @return an image with the JComponent rendered, with a transparent background if the background color is null
	 */
	public static BufferedImage getComponentImage(JComponent component, int width, int height, Color objectsColor,
			Color backgroundColor) {
		// Create a frame to lay out the component in.
		JFrame canvas = new JFrame();

		// Set external appearance.
		canvas.setUndecorated(true);
		canvas.setLayout(new BorderLayout());
		// The image below takes its size from the frame, so width and height fix the output size.
		canvas.setSize(width, height);

		// Set component size to the frame size.
		component.setPreferredSize(canvas.getSize());
		// Null leaves the component's own colors untouched.
		if (objectsColor != null) {
			component.setBackground(objectsColor);

			// Set background of sub-components to component color.
			for (Component child : component.getComponents()) {
				// Only direct children are recolored; more deeply nested components keep their
				// backgrounds.
				child.setBackground(objectsColor);
			}
		}

		// Add the component to the pane.
		canvas.add(component, BorderLayout.CENTER);

		// Create an image to render the component in.
		BufferedImage componentImage = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_ARGB);
		// The hints from resetGraphicsHints apply to everything painted into the image.
		Graphics componentGraphics = resetGraphicsHints(componentImage.createGraphics());

		// Set background color to the image.
		if (backgroundColor != null) {
			componentGraphics.setColor(backgroundColor);
		} else {
			((Graphics2D) componentGraphics).setComposite(AlphaComposite.Clear);
		}
		// With the Clear composite, this fill makes every pixel transparent instead of painting.
		// SrcOver is restored afterwards so the component paints normally over it.
		componentGraphics.fillRect(0, 0, width, height);
		((Graphics2D) componentGraphics).setComposite(AlphaComposite.SrcOver);

		// Disable the frame so that it does not take user input while shown.
		canvas.setEnabled(false);
		
		// Render the image with the component.
		canvas.setVisible(true);
		// Painting happens while the frame is visible, so the frame has been validated and the
		// component laid out at the frame size.
		component.paintAll(componentGraphics);
		componentGraphics.dispose();
		canvas.setVisible(false);
		// Disposing releases the frame's native resources; the rendered image stays usable.
		canvas.dispose();

		return componentImage;

	}

	/**
	 * Returns an integer that would display as the same size on the output device as a value of this from the native monitor.
	 * 
	 * To display component size on the output device in a non-native DPI, it is first necessary to translate it so that it is the same size
	 * as would appear on a native device with this DPI setting. This is done using the following formula:
	 * 
	 * value * (screen_DPI / output_DPI).
	 * 
	 * @param screenValue
	 *            the size on screen device to convert
	 * @param outputDpi
	 *            the output device dots per inch (DPI)
	 * @return the size equal to the one on the screen
	 */
	public static int scaleNativeToOutputDpi(float screenValue, int outputDpi) {
		int screenDpi = Toolkit.getDefaultToolkit().getScreenResolution();
		// Float division keeps fractions. Screen 96 with output 300 gives 0.32, so 100 becomes 32.
		// An output DPI of 0 gives infinity, and for a positive value Math.round then returns
		// Integer.MAX_VALUE.
		float scaleFactor = (float) screenDpi / outputDpi;

		return Math.round(scaleFactor * screenValue);
	}

}
