package brinelix.main.java.gui;

import com.toedter.calendar.JDateChooser;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import brinelix.main.java.core.Utility;

/**
 * A {@code Panel} class to facilitate date range selection.
 * <br><br>
 * For more details, please see {@link brinelix.main.java.gui.RangeSelector}.
 * <br><br>
 * 
 * Note that legal start and end dates are computed based on the parameters
 * passed into the class's constructor in relation of the currently set start both end
 * dates currently displayed on the GUI.  A begin date can never occur later than
 * the currently set end date, and an end date can never occur before the
 * currently set begin date.  Furthermore, begin dates can never occur before
 * <code>min</code>, and end dates can never occur after <code>max</code>, respectively.
 * <br><br>  
 *
 */
public class DateRangeSelector extends RangeSelector<JDateChooser> {
	/**
	 * The serialization class ID.
	 */
	private static final long serialVersionUID = 4954707164926933048L;
	
	/**
	 * The earliest possible start date for the range selector
	 */
	private final Date min;
	
	/**
	 * The latest possible end date for the range selector
	 */
	private final Date max;
	
	/**
	 * Constructor; creates a new date range selection object.
	 * <br><br>
	 * This initializes the two date fields with the dates
	 * passed into the <code>min</code>
	 * and <code>max</code> parameters respectively and sets the various
	 * date formats.  The minimum field size is then calculated.
	 * <br><br>
	 * @param min The earliest possible start date for the range selector
	 * @param max The latest possible end date for the range selector
	 */
	public DateRangeSelector(final Date min, final Date max) {
		// Both choosers are handed to the superclass first, because the start and end fields used
		// below are set up by it.
		super(new JDateChooser(), new JDateChooser());
		this.min = min;
		this.max = max;
		String dateTimeFormatString = Utility.getLocalizedDateFormatString(DateFormat.MEDIUM);
		start.setDateFormatString(dateTimeFormatString);
		end.setDateFormatString(dateTimeFormatString);
		// The initial display covers the full allowed range, from min to max.
		start.setDate(min);
		end.setDate(max);
		// The minimum width is worked out after the dates and formats are set, because the width
		// depends on the formatted text.
		this.setMinimumFieldSize(computeMinimumFieldSize());
	}
	
	/**
	 * @see brinelix.main.java.gui.RangeSelector#getStart()
	 */
	@Override
	public Date getStart() {
		return start.getDate();
	}
	
	/**
	 * @see brinelix.main.java.gui.RangeSelector#getEnd()
	 */
	@Override
	public Date getEnd() {
		Date date = end.getDate();
		if ( date != null ) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// The end date is pushed to 23:59:59.999 on its day, so a range ending on a given date
			// takes in every time during that day.
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			calendar.set(Calendar.MILLISECOND, 999);
			return calendar.getTime();
		}
		// This returns null when no end date is set.
		return date;
	}
	
	/**
	 * @see brinelix.main.java.gui.RangeSelector#validate()
	 */
	@Override
	public void validate() {
		// Each chooser is bounded by the other's current value, so the start can never pass the
		// end and the end can never come before the start.
		start.setSelectableDateRange(min, getEnd());
		end.setSelectableDateRange(getStart(), max);
	}
	
	/**
	 * @see brinelix.main.java.gui.RangeSelector#computeMaximumContentsWidth()
	 */
	@Override
	public int computeMaximumContentsWidth() {
		int maxStartWidth = computeContentsWidthForField(start);
		int maxEndWidth = computeContentsWidthForField(end);
		return Math.max(maxStartWidth, maxEndWidth);
	}
	
	/**
	 * Utility method used to determine the pixel width of a date field.
	 * @param field The field to compute
	 * @return The number of pixels corresponding to the width of the date field
	 * passed into the <code>field</code> parameter
	 */
	private int computeContentsWidthForField(final JDateChooser field) {
		// The width is the formatted date text plus the calendar button's preferred width.
		int fieldWidth = computeMaximumTextWidthOfInput(
				Utility.dateToFormattedString(
						field.getDate(),
						field.getDateFormatString()))+field.getCalendarButton().getPreferredSize().width;
		// A margin of 15% is added; for example, 100 pixels of content gives 115.
		return Math.round(FIELD_WIDTH_FACTOR*fieldWidth);
	}
}
