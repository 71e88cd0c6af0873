package brinelix.main.java.core;

import gnu.io.CommPortIdentifier;

import java.util.Enumeration;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import brinelix.main.java.core.exceptions.MalformedDataException;

/**
 * This static class allows Java to communicate (JNI) with the native Libdivecomputer library.
 */
public final class DeviceConnector {
  /**
   * Used when the reported data model is not a positive integer, e.g. null or empty.
   */
  private static final String FALLBACK_ARCH_DATA_MODEL = "32"; /* use 32bit in doubt */
  private static final String LIBDIVECOMPUTER_NAME     = "divecomputer";
  private static final String LIBDIVECOMPUTER_JNI_NAME = "jnidivecomputer";
  
  static {
    try {
      final String runtimeDataModel = getRuntimeDataModel();
      // The native library is loaded before the JNI bindings that depend on it; names get the data
      // model appended, e.g. "divecomputer64".
      System.loadLibrary(LIBDIVECOMPUTER_NAME + runtimeDataModel); // libdivecomputer
      System.loadLibrary(LIBDIVECOMPUTER_JNI_NAME + runtimeDataModel); // divecmputer Java bindings
    } catch (UnsatisfiedLinkError ule) {
      // Rethrown so a missing native library makes the class unusable from its first use.
      throw new ExceptionInInitializerError(ule);
    }
  }
  
  private static String
  getRuntimeDataModel() {
    final String runtimeDataModel = Utility.getArchitectureDataModel();
    if (Utility.isStrictlyPositiveInteger(runtimeDataModel)) {
      return runtimeDataModel;
    } else {
      return FALLBACK_ARCH_DATA_MODEL;
    }
  }
  
  public static Set<String>
  getAvailableSerialComPorts() {
    final Enumeration<CommPortIdentifier> en = CommPortIdentifier.getPortIdentifiers();
    // A TreeSet returns the port names sorted and without duplicates.
    final Set<String> availablePortNames = new TreeSet<String>(); // treeset sorts collection
    while (en.hasMoreElements()) {
      CommPortIdentifier portId = en.nextElement();
      if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
        availablePortNames.add(portId.getName());
      }
    }
    return availablePortNames;
  }
  
  public static native SortedSet<Device>
  getSupportedDevices();
  
  /**
   * Allows a user to interrupt a running device download.
   */
  public static native void
  interruptDeviceDownload();


  /**
   * Loads data from a device. The dives of the operation will be written into the forthcoming argument.
   * @param devicePort The port descriptor
   * @param deviceVendor The device's vendor name
   * @param deviceModel The device's model name
   * @param container The container the used dives shall be written in
   * @return The unique descriptor of the device (if there was one)
   * @throws MalformedDataException 
   */
  public static Device
  checkedLoadUserDivesFromDevice(
      String devicePort,
      String deviceVendor, String deviceModel,
      SortedSet<Dive> container) throws MalformedDataException {
    // The port is not checked here and may be null, unlike vendor, model and container.
    if (deviceVendor == null
     || deviceModel  == null
     || container    == null
     || deviceVendor.isEmpty()
     || deviceModel .isEmpty()
    ) {
      throw new MalformedDataException();
    }
    return loadUserDivesFromDevice(
        devicePort,
        deviceVendor, deviceModel,
        container);
  }
  
  private static native Device
  loadUserDivesFromDevice(
      String devicePort,
      String deviceVendor, String deviceModel,
      SortedSet<Dive> container);
  
}
