package brinelix.main.java.core;

import java.util.HashMap;
import java.util.Map;

import brinelix.main.java.core.exceptions.MalformedDataException;
import brinelix.main.java.core.exceptions.MalformedDataException.MalformedDataDescriptor;

/**
 * Represents a device.
 */
public final class Device implements SqlObject, Comparable<Device> {
  /** The table's name. */
  private static final String TABLE_NAME = "Devices";
  /** The table's create query. */
  public static final String TABLE_CREATE_QUERY =
      "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
      + "id INTEGER NOT NULL,"
      + " vendor_name TEXT NOT NULL,"
      + " model_name TEXT NOT NULL,"
      + " serial_number TEXT NOT NULL,"
      + " PRIMARY KEY (id)"
      + ");";
  /** The table's select query. */
  public static final String TABLE_SELECT_QUERY = 
      "SELECT vendor_name, model_name, serial_number"
      + " FROM " + TABLE_NAME +";";

  /**
   * @brief Enum representing the known device interface types. */
  public static enum
  Interface {
    /**
     * The flag marks interfaces that require an open port before communicating; only SERIAL and
     * BLUETOOTH set it.
     */
    NONE      (false),
    SERIAL    ( true),
    USB       (false),
    USBHID    (false),
    IRDA      (false),
    BLUETOOTH ( true);
    
    private static final Map<Integer, Interface>
    INT_TO_INTERFACE_TRANSLATION_TABLE =
        new HashMap<Integer, Interface>();
    
    public static Interface
    valueOf(int key) {
      // Unknown codes throw instead of returning null, so only 0 to 5 are accepted.
      if (!INT_TO_INTERFACE_TRANSLATION_TABLE.containsKey(key))
        throw new IllegalArgumentException();
      return INT_TO_INTERFACE_TRANSLATION_TABLE.get(key);
    }
    
    static {
      // These integer codes are fixed by this table, not by declaration order; reordering the
      // constants leaves the mapping unchanged.
      INT_TO_INTERFACE_TRANSLATION_TABLE.put(0, NONE);
      INT_TO_INTERFACE_TRANSLATION_TABLE.put(1, SERIAL);
      INT_TO_INTERFACE_TRANSLATION_TABLE.put(2, USB);
      INT_TO_INTERFACE_TRANSLATION_TABLE.put(3, USBHID);
      INT_TO_INTERFACE_TRANSLATION_TABLE.put(4, IRDA);
      INT_TO_INTERFACE_TRANSLATION_TABLE.put(5, BLUETOOTH);
    }
    
    private final boolean requiresPort;
    
    private
    Interface(boolean requiresPort) {
      this.requiresPort = requiresPort;
    }
    
    public boolean
    requiresOpenPort() {
      return requiresPort;
    }
  };
  /**
   * Represents a "no device" device. */
  public static final Device GENERIC_DEVICE;
  static {
    try {
      // The placeholder values are non-empty, so the constructor check passes; the catch exists
      // only because the exception is checked.
      GENERIC_DEVICE = new Device("Unknown", "Unknown", "Unknown");
    } catch (final MalformedDataException mde) {
      throw new ExceptionInInitializerError(mde);
    }
  }
  
  /**
   * Gets a Device object from a SqlDatabaseRow object. */
  public static Device
  fromSqlDatabaseRow(SqlDatabaseRow row) throws MalformedDataException {
    if (row == null) throw new IllegalArgumentException();
    
    // Columns follow TABLE_SELECT_QUERY, which selects no id; row fields are numbered from 1.
    String vendorName   = row.getField(1, String.class);
    String modelName    = row.getField(2, String.class);
    String serialNumber = row.getField(3, String.class);
    
    return new Device(vendorName, modelName, serialNumber);
  }

  /** The manufacturers name. */
  private final String vendorName;
  /** The model's name */
  private final String modelName;
  /** The device's serial number. */
  private final String serialNumber;
  
  /** The device's communication interface. */
  private final Interface communicationInterface;
  
  /** The object's hash code. */
  private final int hash;
  
  /**
   * Constructs a new Device object.
   * @param vendorName   The vendor's name (not null, not empty)
   * @param modelName    The model's name (not null, not empty)
   * @param serialNumber The serial number (not null, not empty)
   * @throws MalformedDataException */
  public
  Device(String vendorName, String modelName, String serialNumber)
      throws MalformedDataException {
    // A null interface is allowed and is stored unchanged.
    this(vendorName, modelName, serialNumber, null);
  }
  
  /**
   * Constructs a new Device object.
   * @param vendorName   The vendor's name (not null, not empty)
   * @param modelName    The model's name (not null, not empty)
   * @param serialNumber The serial number (not null, not empty)
   * @param communicationInterface The device's communication interface
   * @throws MalformedDataException */
  public
  Device(
      String vendorName,
      String modelName,
      String serialNumber,
      Interface communicationInterface) throws MalformedDataException {
    // All three strings must be non-null and non-empty; the check passes before any field is set.
    if (vendorName    == null
      || modelName    == null
      || serialNumber == null
      || vendorName   .isEmpty()
      || modelName    .isEmpty()
      || serialNumber .isEmpty()) {
      final MalformedDataDescriptor data =
          new MalformedDataDescriptor(Device.class);
      data
        .append("vendor",      vendorName)
        .append("model",       modelName)
        .append("serial no.",  serialNumber);
      
      throw new MalformedDataException().withDataDescriptor(data);
    }
    this.vendorName    = vendorName;
    this.modelName     = modelName;
    this.serialNumber  = serialNumber;
    
    this.communicationInterface = communicationInterface;
    
    // Computed once from vendor and serial only, matching equals and compareTo, which ignore model
    // name and interface.
    hash = Utility.stringHash(vendorName + serialNumber);
  }
  
  /** Getter. */ public String
  getVendorName() {
    return vendorName;
  }
  /** Getter. */ public String
  getModelName() {
    return modelName;
  }
  /** Getter. */ public String
  getSerialNumber() {
    return serialNumber;
  }
  /** Getter. */ public Interface
  getCommunicationInterface() {
    return communicationInterface;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode() {
    return hash;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object obj) {
    // Performance boost
    if (this == obj) return true;
    
    if (obj == null) return false;
    if (!(obj instanceof Device)) return false;
    
    Device other = (Device) obj;
    // Model name and interface are ignored, so one vendor's device with the same serial is one
    // device regardless of model.
    if (   !vendorName.equals   (other.vendorName)
        || !serialNumber.equals (other.serialNumber)) return false;
    
    return true;
  }
  
  /** {@inheritDoc}
   * 
   * Comparison ranks:
   * 1. Vendor name
   * 2. Serial number
   */
  @Override
  public int
  compareTo(Device other) {
    int result;
    if ((result = vendorName.compareTo(other.vendorName)) != 0) {
      return result;
    }
    return serialNumber.compareTo(other.serialNumber);
  }
  
  /**
   * {@inheritDoc}
   * 
   * The format is "{@link #vendorName} {@link #modelName} ({@link #serialNumber})". */
  @Override
  public String toString() {
    return vendorName + " " + modelName +
        " (" + serialNumber + ")";
  }


  /**
   * {@inheritDoc}
   *
   * The table
   * <pre>
   * Devices
   *    id             INTEGER NOT NULL
   *    vendor_name    TEXT NOT NULL
   *    model_name     TEXT NOT NULL
   *    serial_number  TEXT NOT NULL
   * </pre>
   */
  @Override
  public SqlDatabaseRow
  toSqlDatabaseRow() {
    // The hash code serves as primary key, so devices equal by vendor and serial share a row.
    return new SqlDatabaseRow(this.hashCode(), vendorName, modelName, serialNumber);
  }

  
  /** {@inheritDoc} */
  @Override
  public String
  getSqlTableName() {
    return TABLE_NAME;
  }
}
