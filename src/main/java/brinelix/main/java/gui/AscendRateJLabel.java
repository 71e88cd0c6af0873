package brinelix.main.java.gui;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.Arrays;
import java.util.Collections;
import java.util.Formatter;
import java.util.List;

import javax.measure.Measurable;
import javax.measure.Measure;
import javax.measure.quantity.Velocity;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import brinelix.main.java.core.Units;
import brinelix.main.java.core.Utility;

/**
 * <p>
 * A class to represent an ascend rate as a graphic.
 * </p>
 * 
 * <p>
 * <code>NOT (a VALUE MODELING CLASS)</code>
 * </p>
 */
public final class AscendRateJLabel extends JPanel{
	
	private static final long serialVersionUID = 7591749903563329076L;
	
	/** A reference to compute and cache the number display precision */
	private static final int NUMBER_DISPLAY_PRECISION = UserSettings.getInt(UserSettings.Key.DISPLAY_PRECISION);
	
	/** Ascend rate interval in internal standard units for speed. */
	private final static AscendRateJLabel ASCEND_RATE_INTERVAL_1 = new AscendRateJLabel(Color.YELLOW, 0.15f, 0.2f);
	
	/** Ascend rate interval in internal standard units for speed. */
	private final static AscendRateJLabel ASCEND_RATE_INTERVAL_2 = new AscendRateJLabel(Color.ORANGE, 0.2f, 0.25f);
	
	/** Ascend rate interval in internal standard units for speed. */
	private final static AscendRateJLabel ASCEND_RATE_INTERVAL_3 = new AscendRateJLabel(Color.PINK, 0.25f, 0.3f);
	
	/** Open ascend rate interval in internal standard units for speed. */
	private final static AscendRateJLabel ASCEND_RATE_INTERVAL_4 = new AscendRateJLabel(Color.RED, 0.3f);
	
	/** All supported ascend rate intervals. */
	private final static List<AscendRateJLabel> INTERVALS = Arrays
			.asList(new AscendRateJLabel[] { ASCEND_RATE_INTERVAL_1, ASCEND_RATE_INTERVAL_2,
					ASCEND_RATE_INTERVAL_3, ASCEND_RATE_INTERVAL_4 });
	
	/**
	 * Obtains an unmodifiable copy of {@code INTERVALS}
	 */
	public static List<AscendRateJLabel> asList() {
		// The interval list has a fixed size, and this wrapper also blocks set, so callers cannot
		// replace entries.
		return Collections.unmodifiableList(AscendRateJLabel.INTERVALS);
	}
	
	/**
	 * A method to obtain a legend component for the supported ascend rate
	 * intervals.
	 */
	public static JComponent getLegendComponent() {
		JPanel profileLegendPanel = new JPanel();
		profileLegendPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		JLabel lblAscendRate = new JLabel(Utility.withColon(ApplicationMessageHandler.getStringText("SingleDiveInfoPanel.15")
				.concat(" (").concat(Units.DISPLAY.SPEED.toString()).concat(")"))
				.concat(" "));
		lblAscendRate.setFont(Plot.DEFAULT_PLOT_FONT);
		profileLegendPanel.add(lblAscendRate);
		// Each legend entry is a fresh panel copied from a shared interval, because a Swing
		// component can have only one parent.
		profileLegendPanel.add(new AscendRateJLabel(ASCEND_RATE_INTERVAL_1));
		profileLegendPanel.add(new AscendRateJLabel(ASCEND_RATE_INTERVAL_2));
		profileLegendPanel.add(new AscendRateJLabel(ASCEND_RATE_INTERVAL_3));
		profileLegendPanel.add(new AscendRateJLabel(ASCEND_RATE_INTERVAL_4));
		
		return profileLegendPanel;
	}
	
	/**
	 * Compares this ascend rate with the given speed value.
	 */
	public int compareTo(final float value) {
		// The value is read in internal speed units, the same units as the bounds, so no
		// conversion is needed before comparing.
		Measurable<Velocity> inputVelocity = Measure.valueOf(value,
				Units.INTERNAL.SPEED);
		int result = -1;
		// Below the lower bound gives -1, at or above the upper bound gives 1, and anything
		// between gives 0, so 0.2 against the 0.15 to 0.2 interval yields 1.
		if (inputVelocity.compareTo(lowerBoundSpeed) < 0) result = -1;
		else if (upperBoundSpeed != null && inputVelocity.compareTo(this.upperBoundSpeed) >= 0) result = 1;
		else result = 0;
		
		return result;
	}
	
	/**
	 * Compares this ascend rate value with the given speed value.
	 * 
	 * <p>
	 * Returns true, if this ascend rate value contains the given speed value.
	 * False otherwise.
	 * </p>
	 */
	public boolean contains(final float value) {
		Measurable<Velocity> inputVelocity = Measure.valueOf(value,
				Units.INTERNAL.SPEED);
		// The interval includes its lower bound and excludes its upper one, so each value falls
		// into at most one of the four intervals; a missing upper bound leaves the interval open
		// above.
		return inputVelocity.compareTo(lowerBoundSpeed) >= 0
				&& (this.upperBoundSpeed == null || inputVelocity.compareTo(this.upperBoundSpeed) < 0);
	}
	
	/** The color that shall be used to display the label */
	private final Color legendColor;
	
	/** Represents the lower bound speed value */
	private final Measure<? extends Number, Velocity>  lowerBoundSpeed;
	
	/** Represents the upper bound speed value */
	private final Measure<? extends Number, Velocity>  upperBoundSpeed;
	
	/**
	 * Returns the color in this interval.
	 */
	public Color getLegendColor() {
		return legendColor;
	}
	
	/**
	 * Creates a clone of an {@code AscendRateJLabel}.
	 */
	private AscendRateJLabel(final AscendRateJLabel other) {
		// The bounds and color are shared with the source, not rebuilt; the new panel gets its own
		// child components.
		this.legendColor = other.legendColor;
		this.lowerBoundSpeed = other.lowerBoundSpeed;
		this.upperBoundSpeed = other.upperBoundSpeed;
		
		initializePanel();
	}
	
	/**
	 * Creates a labeled ascend rate interval of the form ">= lowerBoundSpeed
	 * [m/s]"
	 * 
	 * @param lowerBoundSpeed the lower speed bound of the interval
	 * @param legendColor the color that shall be used to display the label
	 */
	private AscendRateJLabel(final Color legendColor, final Float lowerBoundSpeed) {
		this(legendColor, lowerBoundSpeed, null);
	}
	
	/**
	 * Creates a labeled ascend rate interval of the form "lowerBoundSpeed
	 * [m/s] to upperBoundSpeed [m/s]"
	 * 
	 * @param lowerBoundSpeed the lower speed bound of the interval
	 * @param upperBoundSpeed the upper speed bound of the interval
	 * @param legendColor the color that shall be used to display the label
	 */
	private AscendRateJLabel(final Color legendColor,
			final Float lowerBoundSpeed, final Float upperBoundSpeed) {
		super();
		// The lower bound must be set; only the upper bound may be null, which marks the open top
		// interval.
		assert (lowerBoundSpeed != null);
		this.legendColor = legendColor;
		this.lowerBoundSpeed = Measure.valueOf(
				lowerBoundSpeed.floatValue(), Units.INTERNAL.SPEED);
		this.upperBoundSpeed = (upperBoundSpeed == null) ? null : Measure.valueOf(
				upperBoundSpeed.floatValue(), Units.INTERNAL.SPEED);
		
		initializePanel();
	}
	
	/**
	 * Returns a textual representation of the speed interval as HTML formatted
	 * text.
	 */
	public String getLegendText() {
		StringBuilder legendText = new StringBuilder();
		
		// The bounds are converted to display units and rounded to the user's precision, so the
		// text can differ from the internal values.
		legendText.append(String.format("\u2265 %s",
				Utility.round(lowerBoundSpeed.doubleValue(Units.DISPLAY.SPEED),
						NUMBER_DISPLAY_PRECISION)));
		
		if (upperBoundSpeed != null) {
			// The lower bound is inclusive and the upper bound exclusive, as in contains.
			legendText.append(String.format(" < %s",
					Utility.round(upperBoundSpeed.doubleValue(Units.DISPLAY.SPEED),
							NUMBER_DISPLAY_PRECISION)));
		}
		
		// The text is HTML-encoded so the less-than sign shows as text inside the JLabel.
		return Utility.encodeAsHtml(legendText.toString());
	}
	
	/**
	 * Returns the hexadecimal color representation of the ascend rate
	 * interval.
	 */
	@Override
	public String toString() {
		// Each channel is written as two hex digits, so red gives "#ff0000".
		StringBuilder hexColor = new StringBuilder("#");
		Formatter formatter = new Formatter(hexColor);
		
		try{
			formatter.format("%02x", legendColor.getRed());
			formatter.format("%02x", legendColor.getGreen());
			formatter.format("%02x", legendColor.getBlue());
			
			return hexColor.toString();
		} finally{
			// The formatter is closed even if formatting throws.
			formatter.close();
		}
	}
	
	/**
	 * Initializes the JPanel representations and adds the panels to the
	 * {@code AscendRateJLabel}
	 */
	private void initializePanel() {
		// This runs from the constructors after the fields are set, because getLegendText reads
		// both bounds.
		JPanel ascendRateLegendColor = new JPanel();
		ascendRateLegendColor.setBackground(legendColor);
		JLabel ascendRateLegendText = new JLabel(getLegendText());
		ascendRateLegendText.setFont(Plot.DEFAULT_PLOT_FONT);
		
		this.add(ascendRateLegendColor);
		this.add(ascendRateLegendText);
	}
	
}
