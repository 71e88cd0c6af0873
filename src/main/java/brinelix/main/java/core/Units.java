package brinelix.main.java.core;

import java.util.Comparator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.measure.quantity.Duration;
import javax.measure.quantity.Length;
import javax.measure.quantity.Pressure;
import javax.measure.quantity.Quantity;
import javax.measure.quantity.Temperature;
import javax.measure.quantity.Velocity;
import javax.measure.quantity.Volume;
import javax.measure.unit.NonSI;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;
import javax.measure.unit.UnitFormat;

/**
 * Represents measurement units for internal and display purposes.
 *
 */
public final class Units {
    // SI units used internally by the program to keep consistency in measurement systems.
    public static final Units INTERNAL;
    /**
     * Per-instance unit set; each field is fixed at construction, so changing units means building
     * a new instance.
     */
    public final Unit<Duration> DURATION;
    public final Unit<Length> LENGTH;
    public final Unit<Pressure> PRESSURE;
    public final Unit<Volume> VOLUME;
    public final Unit<Temperature> TEMPERATURE;
    /**
     * Raw type because a volume-per-time unit has no matching quantity class; it is derived in the
     * constructor as VOLUME / DURATION, for example litre per minute for the default display
     * units.
     */
    public final Unit SAC_RATE;
    /**
     * Derived as LENGTH / DURATION, for example metre per minute for the default display units.
     */
    public final Unit<Velocity> SPEED;
    
    //Constants that are missing from the standard definition
    public static final Unit<Volume> CUBIC_FOOT = NonSI.FOOT.pow(3).asType(Volume.class);
    /**
     * Assigned in a static block that sits above UNITS, so it is already set when the UNITS array
     * below refers to it.
     */
    public static final Unit<Pressure> HECTO_PASCAL;
    //Degree Celsius character
    private static final String DEGREE_CELSIUS = "\u00B0C";
    
    static {
        HECTO_PASCAL = SI.HECTO(SI.PASCAL);
    }
    
    /**
     * Units offered for selection in the user interface. Static initializers run in source order,
     * so every constant used here must be initialized above this array.
     */
    private static Unit<?>[] UNITS = {
            SI.SECOND, NonSI.MINUTE, NonSI.HOUR,
            SI.METER, NonSI.FOOT,
            SI.PASCAL, HECTO_PASCAL, NonSI.ATMOSPHERE, NonSI.BAR, NonSI.MILLIMETER_OF_MERCURY,
            NonSI.LITRE, SI.CUBIC_METRE, CUBIC_FOOT,
            SI.CELSIUS, NonSI.FAHRENHEIT
    };
    
    static {
        // Internal values are stored in seconds, metres, bar, litres and degrees Celsius.
        // Converting to DISPLAY units must start from these units.
        INTERNAL = new Units(SI.SECOND, SI.METER, NonSI.BAR, NonSI.LITER, SI.CELSIUS);
    }
    
    // Set default unit values
    public static Units DISPLAY = new Units(NonSI.MINUTE, SI.METER, NonSI.BAR, NonSI.LITER, SI.CELSIUS);
    
    /**
     * Replaces the display unit values with the specified ones.
     * 
     * @param timeUnit Time unit used for measurements
     * @param lengthUnit Depth unit used for measurements
     * @param pressureUnit Pressure unit used for measurements
     * @param volumeUnit Volume unit used for measurements
     * @param temperatureUnit  Temperature unit used for measurements
     */
    public static void resetDisplayUnits(Unit<Duration> timeUnit,
                                         Unit<Length> lengthUnit,
                                         Unit<Pressure> pressureUnit,
                                         Unit<Volume> volumeUnit,
                                         Unit<Temperature> temperatureUnit) {
        // The whole DISPLAY instance is swapped rather than edited in place, because its fields
        // are final. Code that kept the old reference still sees the old units.
        DISPLAY = new Units(timeUnit,
                            lengthUnit,
                            pressureUnit,
                            volumeUnit,
                            temperatureUnit);
    }
    
    /**
     * Returns the units of a specific quantity class available to choose in the user interface
     * 
     * @param quantityType Quantity type contained in available measurement units
     * @return Units of the specified quantity class available to choose in the user interface
     */
    public static <T extends Quantity> Set<Unit<T>> getAvailableUnits(Class<T> quantityType) {
        // The measurement units are displayed in a lexicographically ordered set
        SortedSet<Unit<T>> availableUnits = new TreeSet<>(new Comparator<Unit<T>>() {

            // Units are ordered by their formatted names. Two distinct units with the same printed
            // name count as equal here, so only one of them would be kept.
            @Override
            public int compare(Unit<T> first, Unit<T> second) {
                // Sort units by ascending lexicographic order using unit names
                return first.toString().compareTo(second.toString());
            }
        });
        // Each unit is checked against the requested quantity. asType throws ClassCastException
        // for units of another dimension, and those units are left out.
        for (Unit<?> unit : UNITS) {
            try {
                availableUnits.add(unit.asType(quantityType));
            } catch (ClassCastException e) {
                // Unit does not contain the specified quantity type
            }
        }
        // An empty set is returned when no listed unit matches the quantity type.
        return availableUnits;
    }
    
    /**
     * Constructs a Units object containing the measurements units of the diver.
     * 
     * @param timeUnit Time unit used for measurements
     * @param lengthUnit Depth unit used for measurements
     * @param pressureUnit Pressure unit used for measurements
     * @param volumeUnit Volume unit used for measurements
     * @param temperatureUnit  Temperature unit used for measurements
     */
    private Units(Unit<Duration> timeUnit,
                  Unit<Length> lengthUnit,
                  Unit<Pressure> pressureUnit,
                  Unit<Volume> volumeUnit,
                  Unit<Temperature> temperatureUnit) {
        // Registers the degree symbol as the label for SI.CELSIUS in the shared UnitFormat
        // instance. This runs again for every new instance and changes formatting across the whole
        // program.
        UnitFormat.getInstance().label(SI.CELSIUS, DEGREE_CELSIUS);
        DURATION = timeUnit;
        LENGTH = lengthUnit;
        PRESSURE = pressureUnit;
        VOLUME = volumeUnit;
        TEMPERATURE = temperatureUnit;
        // Depends on VOLUME and DURATION being assigned first.
        SAC_RATE = VOLUME.divide(DURATION);
        SPEED = LENGTH.divide(DURATION).asType(Velocity.class);
    }
}
