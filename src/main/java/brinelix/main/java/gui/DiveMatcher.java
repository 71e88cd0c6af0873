package brinelix.main.java.gui;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import javax.measure.Measurable;
import javax.measure.quantity.Duration;
import javax.measure.quantity.Length;
import javax.measure.quantity.Quantity;
import javax.measure.quantity.Temperature;
import javax.measure.unit.Unit;

import brinelix.main.java.core.Dive;
import brinelix.main.java.core.Units;
import brinelix.main.java.core.Utility;

import org.jscience.physics.amount.Amount;

/**
 * Extends {@link SearchableJList.ItemTextMatcher} to support customize search
 * with numerical criteria.
 * 
 */
public class DiveMatcher extends SearchableJList.ItemTextMatcher<Dive> {

    /** Format String used to convert {@link Date}s to {@link String}s. */
    public static final String DATE_FORMAT_STRING = "yyyy-MM";

    /** The symbol used to indicate a dive rating. */
    public static final String RATING_SYMBOL = "*";

    /** The {@link Pattern} for matching a {@link Dive} rating. */
    private static final Pattern RATING_REGEXP;

    static {
        // A rating term is a single digit followed by the asterisk, for example "3*". The optional
        // sign lets convertToRating accept a tag whether or not its sign was already stripped.
        RATING_REGEXP = Pattern.compile("(\\+|-)?[0-9]\\*");
    }

    /** {@inheritDoc} */
    @Override
    @SuppressWarnings("unchecked")
    public boolean isMatch(Dive item, String expression) {
        // A null expression falls through and never matches.
        if (expression != null) {
            // Only a leading '+' or '-' selects the numeric criteria. Any other expression,
            // including an empty one, goes to the plain text matching of the superclass.
            if (!expression.startsWith("+") && !expression.startsWith("-")) {
                return super.isMatch(item, expression);
            }
            // '+' means "at least" and '-' means "at most". The rest of the expression is the tag,
            // tried in turn as "deco", an amount, a date and a rating.
            char sign = expression.charAt(0);
            String tag = expression.substring(1);
            // "+deco" matches dives whose profile has a decompression stop event, and "-deco"
            // matches dives without one.
            if (tag.equals("deco")) {
                // Search by decompression stops.
                Dive.Profile diveProfile = item.getDiveProfile();
                if (diveProfile != null) {
                    if ((sign == '+' && diveProfile
                            .hasEvent(Dive.Profile.Event.SAMPLE_EVENT_DECOSTOP))
                            || (sign == '-' && !diveProfile
                                    .hasEvent(Dive.Profile.Event.SAMPLE_EVENT_DECOSTOP))) {
                        return true;
                    }
                    return false;
                }
                // A dive with no profile never matches, whether the sign is '+' or '-'.
                return false;
            } else {
                // Search by time, depth or temperature.
                Amount<?> expressionValue = this.convertToAmount(tag);
                if (expressionValue != null) {
                    boolean reverse = sign == '-';
                    Unit<?> valueUnit = expressionValue.getUnit();
                    // The unit of the parsed amount picks the quantity: duration compares dive
                    // time, length compares maximum depth and temperature compares bottom
                    // temperature.
                    if (valueUnit.isCompatible(Units.INTERNAL.DURATION)) {
                        // Search by time.
                        Measurable<Duration> diveTime = item.getDiveTime();
                        // The search value is converted to the internal unit, at twice the display
                        // precision, before it is compared with the dive value.
                        Measurable<Duration> value = Utility
                                .amountToMeasure(
                                        expressionValue
                                                .to(Units.INTERNAL.DURATION),
                                        2 * UserSettings
                                                .getInt(UserSettings.Key.DISPLAY_PRECISION));
                        return this.compare(diveTime, value, reverse);
                    } else if (valueUnit.isCompatible(Units.INTERNAL.LENGTH)) {
                        // Search by depth.
                        Measurable<Length> maxDepth = item.getMaxDepth();
                        Measurable<Length> value = Utility
                                .amountToMeasure(
                                        expressionValue
                                                .to(Units.INTERNAL.LENGTH),
                                        2 * UserSettings
                                                .getInt(UserSettings.Key.DISPLAY_PRECISION));
                        return this.compare(maxDepth, value, reverse);
                    } else if (valueUnit.isCompatible(Units.INTERNAL.TEMPERATURE)) {
                        // Search by temperature.
                        Measurable<Temperature> bottomTemperature = item
                                .getBottomTemperature();
                        // A dive without a bottom temperature is not compared. It falls through to
                        // the date and rating checks, which a temperature tag will not satisfy.
                        if (bottomTemperature != null) {
                            Measurable<Temperature> value = Utility
                                    .amountToMeasure(
                                            expressionValue
                                                    .to(Units.INTERNAL.TEMPERATURE),
                                            2 * UserSettings
                                                    .getInt(UserSettings.Key.DISPLAY_PRECISION));
                            return this.compare(bottomTemperature, value, reverse);
                        }
                    }
                }
                // Search by date.
                Date expressionDate = this.convertToDate(tag);
                if (expressionDate != null) {
                    // Both dates are moved to the first day of their month at noon, so only year
                    // and month are compared. "+2010-06" therefore matches any dive from June 2010
                    // onward.
                    expressionDate = this.resetIgnoredComponents(expressionDate);
                    Date dateTime = resetIgnoredComponents(item
                            .getDateTime());
                    boolean reverse = sign == '-';
                    return reverse ? Utility.isInRange(dateTime, null,
                            expressionDate) : Utility.isInRange(dateTime,
                            expressionDate, null);
                }
                // Search by rating.
                Integer expressionRating = this.convertToRating(tag);
                if (expressionRating != null) {
                    Integer diveRating = item.getDiveRating();
                    // An unrated dive counts as rating 0, so "-2*" matches it and "+1*" does not.
                    if (diveRating == null) {
                        // Dive has no rating.
                        diveRating = 0;
                    }
                    boolean reverse = sign == '-';
                    return reverse ? Utility.isInRange(diveRating, null,
                            expressionRating) : Utility.isInRange(diveRating,
                            expressionRating, null);
                }
            }
        }
        // Reached for a null expression or for a signed tag that no criterion understands.
        return false;
    }

    /**
     * Converts the specified {@link String} to a {@link Amount}.
     * 
     * @param expression
     *            the expression to convert
     * @return the resulting {@link Amount} or {@code null} if the
     *         {@code expression} parameter is an invalid number.
     */
    private Amount<?> convertToAmount(String expression) {
        try {
            // Any parse failure is swallowed and reported as null, so the caller can try the next
            // interpretation.
            return Amount.valueOf(expression);
        } catch (Exception e) {
            // Resume.
        }
        return null;
    }

    /**
     * Matches two instances of {@link Measurable} of same quantity. If the
     * {@code reverse} parameter is {@code false} the method will return {@code
     * true} when the {@code measurable} parameter is equal or higher than the
     * {@code value} parameter. If the {@code reverse} parameter is {@code true}
     * the method will return {@code true} when the {@code measurable} parameter
     * is equal or lower than the {@code value} parameter.
     * 
     * @param measurable
     *            the left-hand expression
     * @param value
     *            the right-hand expression
     * @param reverse
     *            indicates whether the comparison will be reverted
     * @return whether the expressions match
     * @throws NullPointerException
     *             if any parameter is {@code null}
     */
    private <T extends Quantity> boolean compare(Measurable<T> measurable,
            Measurable<T> value, boolean reverse) {
        // A null bound is open: '+' checks value <= measurable and '-' checks measurable <= value,
        // both inclusive.
        return reverse ? Utility.isInRange(measurable, null, value)
                : Utility.isInRange(measurable, value, null);
    }

    /**
     * Converts the specified {@link String} to a {@link Date}. The
     * {@link String} must match the pattern specified by
     * {@link #DATE_FORMAT_STRING}.
     * 
     * @param expression
     *            the expression to convert
     * @return the resulting {@link Date} or {@code null} if the
     *         {@code expression} parameter is an invalid date.
     */
    private Date convertToDate(String expression) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_STRING);
            // SimpleDateFormat is lenient by default, so the formatted result is compared back
            // with the input. This rejects inputs like "2010-13" that would roll over to another
            // date.
            Date date = sdf.parse(expression);
            // Check if the date string match the format pattern exactly.
            if (sdf.format(date).equals(expression)) {
                return date;
            }
        } catch (Exception e) {
            // Resume.
        }
        return null;
    }

    /**
     * Resets the day component of the given {@link Date} to 1 and its time
     * components to noon.
     * 
     * @param date
     *            the {@link Date} to reset
     * @return the resulting {@link Date}
     */
    private Date resetIgnoredComponents(Date date) {
        // Uses the default time zone, the same one the parser uses, so both sides are shifted the
        // same way.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Converts the specified {@link String} to a {@link Dive} rating
     * {@link Integer}. The {@link Integer} must be succeeded by the symbol
     * specified by {@link #RATING_SYMBOL}.
     * 
     * @param expression
     *            the expression to convert
     * @return the resulting Rating {@link Integer} or {@code null} if the
     *         {@code expression} parameter is an invalid value.
     */
    private Integer convertToRating(String expression) {
        try {
            if (RATING_REGEXP.matcher(expression).matches()) {
                try {
                    // A leading '+' is skipped. A '-' is kept, so "-3*" parses to -3. The trailing
                    // asterisk is always dropped.
                    int startIndex = expression.startsWith("+")?1:0;
                    return Integer.valueOf(expression
                            .substring(startIndex, expression.length() - 1));
                } catch (NumberFormatException e) {
                    // Resume.
                }
            }
        } catch (Exception e) {
            // Resume.
        }
        return null;
    }

}
