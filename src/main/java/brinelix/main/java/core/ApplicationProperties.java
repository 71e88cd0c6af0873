package brinelix.main.java.core;

import java.io.IOException;
import java.util.Properties;

import brinelix.main.java.core.exceptions.FatalApplicationException;

/**
 * @brief Holds the read-only application properties.
 * 
 */
public final class ApplicationProperties {
  /** The properties file. */
  private static final String
  APPLICATION_PROPERTIES_FILE =
      "/brinelix/main/config/Application.properties";
  
  /**
   * @brief The keys to access the read-only application properties.
   */
  public enum
  Key {
    /**
     * Each constant wraps the literal key used in the properties file, so renaming a constant is
     * safe but changing its string breaks lookup.
     */
    APPLICATION_NAME("application_name"),
    APPLICATION_VERSION("application_version"),
    APPLICATION_AUTHOR_NAME("application_author_name"),
    APPLICATION_VERSION_CHECK_URL("application_version_check_url"),
    APPLICATION_DOWNLOAD_SITE_URL("application_download_site_url"),
    APPLICATION_ERROR_REPORT_URL("application_error_report_url");

    /** The used reference to the key. */
    private final String key;
    
    /** Constructs an Key for a certain String. */
    Key(String key) {
      this.key = key;
    }
    
    /** Getter. */
    private String
    getKey() {
      return key;
    }
    
    /** {@inheritDoc} */
    @Override
    public String
    toString() {
      return key;
    }
  };

  /** The loaded read-only application properties. */
  private static final Properties
  APPLICATION_PROPERTIES = loadApplicationProperties();
  
  /**
   * Does not need to be instantiated. Therefore nobody from outside
   * can call the constructor. */
  private
  ApplicationProperties() { /* Disabled constructor */ }
  
  /**
   * @brief Gets an application property.
   * @param key The property's key
   * @return The property's value
   */
  public static String
  get(Key key) {
    // Returns null when the file lacks the key; callers such as ApplicationUpdater receive that
    // null unchanged.
    return APPLICATION_PROPERTIES.getProperty(key.getKey());
  }

  /**
   * @brief Loads the application properties from file.
   * 
   * When the properties file cannot be read, an ExceptionInInitializerError
   * is thrown, since this method is only called during static initialization.
   * @return A Properties object of the application properties.
   * @throws ExceptionInInitializerError */
  private static Properties
  loadApplicationProperties() throws ExceptionInInitializerError {
    final Properties properties = new Properties();
    try {
      // getResourceAsStream returns null when the resource is absent, and Properties.load then
      // fails with a NullPointerException, which this catch does not handle.
      properties.load(
          ApplicationProperties.class.getResourceAsStream(
              APPLICATION_PROPERTIES_FILE));
    } catch (final IOException ioe) {
      // Wrapping in ExceptionInInitializerError lets the failure escape a static initializer,
      // which may not throw checked exceptions.
      throw new ExceptionInInitializerError(
          new FatalApplicationException(ioe));
    }
    return properties;
  }
}
