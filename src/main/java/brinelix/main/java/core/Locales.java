package brinelix.main.java.core;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Provides means of locale handling.
 * 
 */
public final class Locales {

	// This application is available in two languages, English and Czech.
	private final static Locale CZECH = new Locale("cz");

	// Available locales.
	private final static List<Locale> SUPPORTED_LOCALES = Arrays.asList(Locale.ENGLISH, CZECH);

	// Default locale.
	private final static Locale DEFAULT_LOCALE = SUPPORTED_LOCALES.get(0);

	/**
	 * Returns a set of locales available for current application.
	 * 
	 * @return a sorted set of available locales
	 */
	public static Set<Locale> getAvailableLocales() {
		// Sorted by toString, so "cz" comes before "en" and Czech is listed first even though
		// English is the default.
		SortedSet<Locale> availableLocales = new TreeSet<>(new Comparator<Locale>() {
			@Override
			public int compare(Locale locale1, Locale locale2) {
				return locale1.toString().compareTo(locale2.toString());
			}
		});

		availableLocales.addAll(SUPPORTED_LOCALES);
		
		return availableLocales;
	}

	/**
	 * Returns the default application locale.
	 * 
	 * @return the default application locale
	 */
	public static Locale getDefaultLocale() {
		return DEFAULT_LOCALE;
	}

	/**
	 * Checks if a locale exists for the supplied language code and if so, returns the respective locale.
	 * 
	 * @param languageCode
	 *            the language code
	 * @return locale based on the supplied language string
	 */
	public static Locale getLocaleForName(String languageCode) {
		// Only a bare language code matches; a code with a country part such as en_US does not.
		// Any other code throws IllegalArgumentException, and null already fails in the Locale
		// constructor.
		Locale locale = new Locale(languageCode);
		if (SUPPORTED_LOCALES.contains(locale)) {
			return locale;
		} else {
			throw new IllegalArgumentException();
		}
	}
}
