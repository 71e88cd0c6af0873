package brinelix.main.java.gui;

import com.toedter.components.JSpinField;

import java.awt.event.ActionEvent;

/**
 * Simple selection of a range of numbers. This widget displays two spinner
 * fields that indicate the start and the end of the range.
 */
public class NumberRangeSelector extends RangeSelector<NumberRangeSelector.FixedIntervalJSpinField> {

	/**
	 * Eliminate compiler warning.
	 */
	private static final long serialVersionUID = 4096484186460874335L;

	/**
	 * Maintain mininum and maximum values here.
	 */
	private final Integer min, max;

	/**
	 * Extension to {@link JSpinField} to deal with fixed-interval values only.
	 * 
	 */
	protected static class FixedIntervalJSpinField extends JSpinField {

		/**
		 * Eliminate compiler warning.
		 */
		private static final long serialVersionUID = 5758117744356406871L;

		/**
		 * Create the widget with the provided minimum and maximum values.
		 * 
		 * @param min
		 *            Minimum acceptable value.
		 * @param max
		 *            Maximum acceptable value.
		 */
		protected FixedIntervalJSpinField(final int min, final int max) {
			super(min, max);
		}

		/**
		 * Pressing Enter re-parses the text through getIntValue, so subclasses decide how
		 * fractional input is rounded.
		 */
		@Override
		public void actionPerformed(final ActionEvent e) {
			// Text that is not a number puts the current value back into the field.
			try {
				super.setValue(getIntValue());
			} catch (final NumberFormatException nfe) {
				super.setValue(getValue());
			}
		}

		/**
		 * Parse the text of the field and round it to an integer.
		 * 
		 * @return The integer value of the field text.
		 */
		protected int getIntValue() {
			// Float.parseFloat throws NumberFormatException on empty or non-numeric text. Values
			// round to the nearest integer, so 2.5 becomes 3.
			return Math.round(Float.parseFloat(super.textField.getText()));
		}
	}

	/**
	 * Construct the range selectors to set a range for integers between a
	 * minimum and maximum allowed value. The start field rounds typed values
	 * down, the end field rounds them up.
	 * 
	 * @param min
	 *            Minimum acceptable value.
	 * @param max
	 *            Maximum acceptable value.
	 */
	public NumberRangeSelector(final int min, final int max) {
		// Each spinner starts with its minimum and maximum both set to its own bound; validate()
		// widens these limits later. The start field rounds down, so 3.7 becomes 3.
		super(new FixedIntervalJSpinField(min, min) {

			/**
			 * Eliminate compiler warning.
			 */
			private static final long serialVersionUID = -2933597499897646746L;

			@Override
			protected int getIntValue() {
				return (int) Math.floor(Float.parseFloat(super.textField.getText()));
			}
		}, new FixedIntervalJSpinField(max, max) {
			/**
			 * Eliminate compiler warning.
			 */
			private static final long serialVersionUID = 3942347140829804735L;

			// The end field rounds up, so 3.2 becomes 4, which keeps a typed fraction inside the
			// chosen range.
			@Override
			protected int getIntValue() {
				return (int) Math.ceil(Float.parseFloat(super.textField.getText()));
			}
		});
		this.min = min;
		this.max = max;
		// min and max must be assigned before this call, because sizing may trigger validate(),
		// which reads them.
		setMinimumFieldSize(computeMinimumFieldSize());
	}

	@Override
	public Integer getStart() {
		return start.getValue();
	}

	@Override
	public Integer getEnd() {
		return end.getValue();
	}

	/**
	 * Each field is limited by the other's current value, so the start can never pass the end; for
	 * example, with end at 40 the start is limited to min..40.
	 */
	@Override
	public void validate() {
		start.setMinimum(min);
		start.setMaximum(end.getValue());
		end.setMinimum(start.getValue());
		end.setMaximum(max);
	}

	@Override
	public int computeMaximumContentsWidth() {
		final int maxStartWidth = computeContentsWidthForField(start);
		final int maxEndWidth = computeContentsWidthForField(end);
		return Math.max(maxStartWidth, maxEndWidth);
	}

	/**
	 * Compute the minimum contents width that is displayable on the field so as
	 * not to require any scrolling of the text field.
	 * 
	 * @param field
	 *            A {@link JSpinField} to compute the contents for.
	 * @return The width, in pixels, of the minimum contents of the field.
	 */
	private int computeContentsWidthForField(final JSpinField field) {
		final int fieldWidth = computeMaximumTextWidthOfInput(String.valueOf(field.getValue())) + field.getSpinner().getPreferredSize().width;
		// The 15% margin over text plus spinner width avoids scrolling; for example, 60 pixels of
		// contents becomes a width of 69.
		return Math.round(FIELD_WIDTH_FACTOR * fieldWidth);
	}
}
