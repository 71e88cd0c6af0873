/*
 * Stores per-user settings in the java.util.prefs user tree, keyed by the Key enum, which pairs
 * each stored preference name with a default that is returned when nothing is stored. Every
 * accessor goes through one static Preferences node. That node starts as the global node named
 * after this class and is switched by setSettingsNode. clear selects a named node, empties it, and
 * then always returns to the global node. Typed getters cast the key's default to the requested
 * type, so each key must be read with the getter matching its default's type.
 */
package brinelix.main.java.gui;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.measure.unit.NonSI;
import javax.measure.unit.SI;

import brinelix.main.java.core.DiveLogExporter;
import brinelix.main.java.core.Locales;
import brinelix.main.java.core.Utility;
import brinelix.main.java.core.exceptions.ApplicationExceptionHandler;

public final class UserSettings
{
    /**
     * The stored name can differ from the constant's name, as AUTO_LOGIN is stored as
     * "AUTO_LOGIN_USERNAME". The default's runtime type decides the working getter: Boolean for
     * getBoolean, Integer for getInt, String for get.
     */
    public enum Key
    {
        IS_FIRST_LOGIN("IS_FIRST_LOGIN", true),
        /**
         * Enum constructor arguments are evaluated once, when the enum class initialises, so this
         * default keeps the path returned at that moment.
         */
        USER_DATA_DIRECTORY("USER_DATA_DIRECTORY", Utility.getApplicationDataDirectoryPath()),
        AUTO_LOGIN("AUTO_LOGIN_USERNAME", ""),
        AUTO_UPDATE("AUTO_UPDATE_ENABLED", true),
        ERROR_REPORTING("ERROR_REPORTING_ENABLED", true),
        LOCALE_LANGUAGE("LOCALE_LANGUAGE", Locales.getDefaultLocale().toString()),
        DISPLAY_TIME_UNIT("DISPLAY_TIME_UNIT", NonSI.MINUTE.toString()),
        DISPLAY_DEPTH_UNIT("DISPLAY_DEPTH_UNIT", SI.METER.toString()),
        DISPLAY_PRESSURE_UNIT("DISPLAY_PRESSURE_UNIT", NonSI.BAR.toString()),
        DISPLAY_VOLUME_UNIT("DISPLAY_VOLUME_UNIT", NonSI.LITER.toString()),
        DISPLAY_TEMPERATURE_UNIT("DISPLAY_TEMPERATURE_UNIT", SI.CELSIUS.toString()),
        /**
         * This default is an Integer, so reading this key with get(Key) throws ClassCastException
         * in getDefault; read it with getInt.
         */
        DISPLAY_PRECISION("DISPLAY_PRECISION", Integer.valueOf(1)),
        LOG_HTML_TEMPLATE("LOG_HTML_TEMPLATE", "Default"),
        EXPORT_PAGE_FORMAT("EXPORT_PAGE_FORMAT", DiveLogExporter.PageFormat.A5.toString()),
        DATE_TIME_FORMAT_STRING("DATE_TIME_FORMAT_STRING", "dd/MM/yyyy h:mm a");

        private final String key;
        private final Object def;

        Key(final String key, final Object def)
        {
            this.key = key;
            this.def = def;
        }

        private String getKey()
        {
            return this.key;
        }

        /**
         * No conversion is done: clazz.cast throws ClassCastException when the default is of
         * another type, for example getBoolean(LOCALE_LANGUAGE) with its String default.
         */
        private <T extends Object> T getDefault(final Class<T> clazz)
        {
            return clazz.cast(this.def);
        }

        @Override
        public String toString()
        {
            // Used by dumpCurrentSettings; for example, IS_FIRST_LOGIN gives "IS_FIRST_LOGIN
            // (default = true)".
            return key.concat(" (default = ").concat(String.valueOf(def)).concat(")");
        }
    }

    private UserSettings()
    {
    }

    private static final String GLOBAL_SETTINGS_NODE = UserSettings.class.getName();

    /**
     * Must stay below GLOBAL_SETTINGS_NODE. Static fields initialise in textual order, and that
     * name is not a compile-time constant, so placed earlier it would still be null here.
     */
    private static Preferences settings = UserSettings.getSettingsNodeForName(null);

    /**
     * Affects every later static call; null selects the global node.
     */
    public static void setSettingsNode(final String nodeName)
    {
        settings = UserSettings.getSettingsNodeForName(nodeName);
    }

    public static void remove(final Key key)
    {
        settings.remove(key.getKey());
    }

    public static void put(final Key key, final String value)
    {
        settings.put(key.getKey(), value);
    }

    public static String get(final Key key)
    {
        return settings.get(key.getKey(), key.getDefault(String.class));
    }

    public static void putBoolean(final Key key, final boolean value)
    {
        settings.putBoolean(key.getKey(), value);
    }

    public static boolean getBoolean(final Key key)
    {
        // Preferences.getBoolean also falls back to the default when the stored text is not "true"
        // or "false".
        return settings.getBoolean(key.getKey(), key.getDefault(Boolean.class));
    }

    public static void putInt(final Key key, final int value)
    {
        settings.putInt(key.getKey(), value);
    }

    public static int getInt(final Key key)
    {
        // A stored value that does not parse as an int also yields the default, for example 1 for
        // DISPLAY_PRECISION.
        return settings.getInt(key.getKey(), key.getDefault(Integer.class));
    }

    /**
     * A null name clears the global node. Because finally resets to the global node, a named node
     * chosen earlier with setSettingsNode is no longer current after this call, even on success.
     */
    public static void clear(final String nodeName)
    {
        try
        {
            UserSettings.setSettingsNode(nodeName);
            settings.clear();
        }
        catch (BackingStoreException e)
        {
            ApplicationExceptionHandler.handleException(null, e, true);
        }
        finally
        {
            // Always switch back to the global node
            UserSettings.setSettingsNode(null);
        }
    }

    public static String dumpCurrentSettings()
    {
        final StringBuilder dumpBuilder = new StringBuilder();

        if (settings != null)
        {
            for (final Key key : Key.values())
            {
                // Each line reads like "DISPLAY_PRECISION (default = 1): 2", using Key.toString
                // followed by the stored or default value.
                dumpBuilder.append(key).append(": ").append(UserSettings.getAsString(key)).append(Utility.STRING_NEWLINE_SEPARATOR);
            }
        }

        return dumpBuilder.toString();
    }

    private static Preferences getSettingsNodeForName(final String nodeName)
    {
        // Preferences.node creates the node when it does not exist yet.
        return Preferences.userRoot().node(nodeName != null ? nodeName : UserSettings.GLOBAL_SETTINGS_NODE);
    }

    private static String getAsString(final Key key)
    {
        // Unlike get, this works for every key: the default is taken as Object and turned into
        // text, so a Boolean default true becomes "true".
        return settings.get(key.getKey(), String.valueOf(key.getDefault(Object.class)));
    }
}
