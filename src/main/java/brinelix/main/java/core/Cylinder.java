package brinelix.main.java.core;

import javax.measure.Measurable;
import javax.measure.quantity.Duration;
import javax.measure.quantity.Length;
import javax.measure.quantity.Pressure;
import javax.measure.quantity.Quantity;
import javax.measure.quantity.Volume;
import javax.measure.unit.NonSI;
import javax.measure.unit.Unit;

import brinelix.main.java.core.exceptions.MalformedDataException;
import brinelix.main.java.core.exceptions.MalformedDataException.MalformedDataDescriptor;
import brinelix.main.java.gui.UserSettings;

import org.jscience.physics.amount.Amount;

/**
 * This immutable class represents a bottle.
 */
public final class Cylinder implements SqlObject, Comparable<Cylinder> {

  public static final javax.measure.unit.Unit<Volume>
  DEFAULT_CYLINDER_VOLUME_UNIT = NonSI.LITER;
  public static final javax.measure.unit.Unit<Volume>
  ALT_CYLINDER_VOLUME_UNIT = Units.CUBIC_FOOT;
  
  /** The table's name. */
  private static final String TABLE_NAME = "Cylinders";
  /** The table's create query. */
  public static final String TABLE_CREATE_QUERY =
      "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
      + "id INTEGER NOT NULL,"
      + " volume REAL NOT NULL,"
      + " volume_unit TEXT NOT NULL,"
      + " working_pressure REAL NOT NULL,"
      + " working_pressure_unit TEXT NOT NULL,"
      + " PRIMARY KEY (id)"
      + ");";
  /** The table's select query. */
  public static final String TABLE_SELECT_QUERY = 
      "SELECT volume, volume_unit, working_pressure, working_pressure_unit"
      + " FROM " + TABLE_NAME +";";

  /**
   * Zero pressure and zero depth are accepted, but dive time must be strictly positive because it
   * is used as a divisor.
   */
  private static boolean
  areValidDiveProperties(
    Amount<Pressure> usedPressure,
    Amount<Length> depth,
    Amount<Duration> diveTime) {
      if (
       (usedPressure == null)
     ||      (depth == null)
     ||    (diveTime == null)
     || Utility.isStrictlyNegative(usedPressure)
     || Utility.isStrictlyNegative(depth)
     || !Utility.isStrictlyPositive(diveTime)) {
      return false;
    }
    return true;
  }

  /**
   * Gets a Cylinder object from a SqlDatabaseRow object. */
  public static Cylinder
  fromSqlDatabaseRow(SqlDatabaseRow row) throws  MalformedDataException {
    if (row == null) throw new IllegalArgumentException();
    
    // The column indices start at 1 because index 0 holds the id written by toSqlDatabaseRow.
    final float volume = row.getField(1, Double.class).floatValue();
    @SuppressWarnings("unchecked")
    final javax.measure.unit.Unit<Volume> volumeUnit =
        (javax.measure.unit.Unit<Volume>) javax.measure.unit.Unit.valueOf(
            row.getField(2, String.class));
    
    final float workingPressure = row.getField(3, Double.class).floatValue();
    @SuppressWarnings("unchecked")
    final javax.measure.unit.Unit<Pressure> workingPressureUnit =
        (javax.measure.unit.Unit<Pressure>) javax.measure.unit.Unit.valueOf(
            row.getField(4, String.class));
    
    return new Cylinder(
        Amount.valueOf(volume, volumeUnit),
        Amount.valueOf(workingPressure, workingPressureUnit));
  }
  
  /** The bottle's volume. */
  private final Amount<Volume> volume;
  /** The bottle's working pressure. */
  private final Amount<Pressure> workingPressure;
  
  /**
   * Constructs the object from a bottle's volume and
   * working pressure.
   * @param literVolume The bottle's volume in liters
   * @param barWorkingPressure The bottle's working pressure in bars
   * @throws MalformedDataException */
  public
  Cylinder(float literVolume, float barWorkingPressure) throws MalformedDataException {
    this(
        Amount.valueOf(literVolume, Units.INTERNAL.VOLUME),
        Amount.valueOf(barWorkingPressure, Units.INTERNAL.PRESSURE));
  }
  
  /**
   * Constructs the object from a bottle's volume and
   * working pressure.
   * @param volume The bottle's volume (positive, not null)
   * @param workingPressure The bottle's working pressure (positive, not null)
   * @throws MalformedDataException */
  public
  Cylinder(Amount<Volume> volume, Amount<Pressure> workingPressure) throws MalformedDataException {
    // Null and non-positive amounts are rejected here, so every Cylinder holds positive volume and
    // working pressure.
    if (     !Utility.isStrictlyPositive(volume)
          || !Utility.isStrictlyPositive(workingPressure)) {
      throw new MalformedDataException().withDataDescriptor(
          new MalformedDataDescriptor(Cylinder.class)
          .append("volume", volume)
          .append("working pressure", workingPressure));
    }
    this.volume = volume;
    this.workingPressure = workingPressure;
  }
  
  /**
   * @brief Calculates the SAC rate for a dive with this cylinder. */
  public Amount<? extends Quantity>
  calculateSacRate(
    Amount<Pressure> usedPressure,
    Amount<Length> averageDepth,
    Amount<Duration> diveTime) throws MalformedDataException {
    if (!areValidDiveProperties(
        usedPressure, averageDepth, diveTime)) {
      MalformedDataDescriptor data = new MalformedDataDescriptor(Cylinder.class);
      data
        .append("used pressure", usedPressure)
        .append("avg. depth",    averageDepth)
        .append("dive time",     diveTime);
      throw new MalformedDataException().withDataDescriptor(data);
    }
    
    final javax.measure.unit.Unit<Volume> cylinderVolumeUnit = volume.getUnit(); 
    // A volume in the alternate unit is treated as free-gas volume and divided by working pressure
    // over one unit of that pressure, giving the water capacity; e.g. 80 units at 3000 per one
    // unit yields 80/3000 before conversion.
    final Amount<Volume> cylinderVolume = 
        (cylinderVolumeUnit.equals(ALT_CYLINDER_VOLUME_UNIT))
        ? volume
            .times(Amount.valueOf(1,workingPressure.getUnit()))
            .divide(workingPressure)
            .to(Units.INTERNAL.VOLUME)
        : volume.to(Units.INTERNAL.VOLUME);
    
    // SAC = capacity × used pressure / time / (depth/10 + 1); e.g. 12 l × 150 bar / 50 min / (20
    // m/10 + 1 = 3) = 12 l/min, assuming the internal units are litres, bar and metres.
    return cylinderVolume
      .times(usedPressure.doubleValue(Units.INTERNAL.PRESSURE))
      .divide(diveTime)
      .divide((averageDepth.doubleValue(Units.INTERNAL.LENGTH)/10 + 1));
  }
  
  /**
   * @brief Computes a hash value of this object.
   */
  @Override
  public int hashCode() {
    // Consistent with equals, which compares the same two fields; the hash doubles as the row id.
    final int prime = 31;
    int result = 1;
    result = prime * result + volume.hashCode();
    result = prime * result + workingPressure.hashCode();
    return result;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    
    if (obj == null) return false;
    if (!(obj instanceof Cylinder)) return false;
    
    Cylinder other = (Cylinder) obj;
    if (   !volume.equals(other.volume)
        || !workingPressure.equals(other.workingPressure)) return false;
    
    return true;
  }
  
  /** {@inheritDoc} */
  @Override
  public int
  compareTo(Cylinder other) {
    // Ordering follows the display string, which depends on the display-precision setting, so it
    // may disagree with equals and change when that setting changes.
    return this.toString().compareTo(other.toString());
  }
  
  /**
   * {@inheritDoc}
   * 
   * The format is "{@link #volume} ({@link #workingPressure})". */
  @Override
  public String toString() {
    final int numDecimals =
        UserSettings.getInt(UserSettings.Key.DISPLAY_PRECISION);
    
    final Measurable<Volume> roundedVolume =
        Utility.amountToMeasure(volume, numDecimals);
    final Measurable<Pressure> roundedWorkingPressure =
        Utility.amountToMeasure(workingPressure, numDecimals);
    
    return roundedVolume.toString() +
        " (" + roundedWorkingPressure.toString() + ")";
  }

  /**
   * {@inheritDoc}
   *
   * The table
   * <pre>
   * Cylinders
   *   id                       INTEGER NOT NULL
   *   volume                   REAL NOT NULL
   *   volume_unit              TEXT NOT NULL
   *   working_pressure         REAL NOT NULL
   *   working_pressure_unit    TEXT NOT NULL
   * </pre>
   */
  @Override
  public SqlDatabaseRow
  toSqlDatabaseRow() {
    Unit<Volume> volumeUnit = volume.getUnit();
    Unit<Pressure> workingPressureUnit = workingPressure.getUnit();
    // The hash code is stored as the primary key, so two equal cylinders map to the same row and a
    // hash collision between different cylinders would clash.
    return new SqlDatabaseRow(
        this.hashCode(), 
        volume.doubleValue(volumeUnit),
        volumeUnit.toString(),
        workingPressure.doubleValue(workingPressureUnit),
        workingPressureUnit.toString()
    );
  }

  /** {@inheritDoc} */
  @Override
  public String
  getSqlTableName() {
    return TABLE_NAME;
  }
  
  public Amount<Volume>
  getVolume() {
    return volume;
  }

  public Amount<Pressure>
  getWorkingPressure() {
    return workingPressure;
  }
}
