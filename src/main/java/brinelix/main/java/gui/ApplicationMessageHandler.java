package brinelix.main.java.gui;

import java.awt.Component;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import brinelix.main.java.core.Locales;
import brinelix.main.java.core.Utility;

/**
 * This class contains class functions usable by other classes for displaying
 * messages and other GUI elements.
 */
public class ApplicationMessageHandler {

	/**
	 * The charset used in the property files to encode UTF-8 encoded national
	 * characters as ISO-8859-1.
	 */
	private static final Charset SRC_CHARSET = Charset.forName("ISO-8859-1");

	/**
	 * The charset used to display the message in the GUI.
	 */
	private static final Charset DISPLAY_CHARSET = Charset.forName("UTF-8");

	/**
	 * The package from which to load resource bundles (used as a prefix for
	 * resource bundle names).
	 */
	private static final String LOCALE_PACKAGE = "brinelix.main.resources.locale";

	/**
	 * The base name of the application window titles bundle, appended to the
	 * locale package.
	 */
	private static final String MESSAGE_TITLE_BUNDLE_NAME = "WindowTitleBundle";

	/**
	 * The base name of the application message bundle, appended to the locale
	 * package.
	 */
	private static final String MESSAGE_BUNDLE_NAME = "MessageBundle";

	/**
	 * The base name of the application string item bundle, appended to the
	 * locale package.
	 */
	private static final String STRING_BUNDLE_NAME = "StringBundle";

	/**
	 * The base name of the help item bundle, appended to the locale package.
	 */
	private static final String HELP_BUNDLE_NAME = "HelpBundle";

	/**
	 * The string used to denote line newlines in message strings.
	 */
	private static final String MESSAGE_NEWLINE_SEPARATOR = "%n";

	/**
	 * The default locale to use for message formatting.
	 */
	private static final Locale DEFAULT_LOCALE = Locales
			.getLocaleForName(UserSettings.get(UserSettings.Key.LOCALE_LANGUAGE));

	/**
	 * The messageFormatter instance to use in formatting locale based messages.
	 */
	private static final MessageFormat MESSAGE_FORMATTER = new MessageFormat("", DEFAULT_LOCALE);

	/**
	 * The resource bundle for UI window titles.
	 */
	static private ResourceBundle windowTitles = getResourceBundle(MESSAGE_TITLE_BUNDLE_NAME, DEFAULT_LOCALE);

	/**
	 * The resource bundle for the message strings of the application.
	 */
	static private ResourceBundle messages = getResourceBundle(MESSAGE_BUNDLE_NAME, DEFAULT_LOCALE);

	/**
	 * The resource bundle for the string items of the application.
	 */
	static private ResourceBundle strings = getResourceBundle(STRING_BUNDLE_NAME, DEFAULT_LOCALE);

	/**
	 * The resource bundle for the help item strings of the application.
	 */
	static private ResourceBundle helpItems = getResourceBundle(HELP_BUNDLE_NAME, DEFAULT_LOCALE);

	/**
	 * Set the locale used to display internationalized messages.
	 * 
	 * @param locale
	 *            The locale to be used.
	 */
	public static void setLocale(final Locale locale) {
		// The formatter locale changes before the bundles are reloaded; if a bundle is missing,
		// getBundle throws and the handler keeps the new locale with the old texts.
		MESSAGE_FORMATTER.setLocale(locale);
		windowTitles = getResourceBundle(MESSAGE_TITLE_BUNDLE_NAME, locale);
		messages = getResourceBundle(MESSAGE_BUNDLE_NAME, locale);
		strings = getResourceBundle(STRING_BUNDLE_NAME, locale);
		helpItems = getResourceBundle(HELP_BUNDLE_NAME, locale);
	}

	private static ResourceBundle getResourceBundle(final String baseName, final Locale locale) {
		return ResourceBundle.getBundle(LOCALE_PACKAGE.concat(".").concat(baseName), locale);
	}

	/**
	 * Protected class constructor. Use of this class is constrained to methods
	 * provided.
	 */
	protected ApplicationMessageHandler() {
	}

	public static int displayUIConfirmDialog(final Component parent, final int messageCode,
			final Object[] messageFormatArguments, final int answerOptions) {
		return JOptionPane.showConfirmDialog(parent, getMessageText(messageCode, messageFormatArguments),
				getWindowTitleString(messageCode), answerOptions);
	}

	public static void displayUIMessage(final Component parent, final int messageCode,
			final Object[] messageFormatArguments, final int messageType) {
		JOptionPane.showMessageDialog(parent, getMessageText(messageCode, messageFormatArguments),
				getWindowTitleString(messageCode), messageType);
	}

	public static String getStringText(final String stringKey) {
		// This text is returned without formatting, so MessageFormat quoting and placeholders stay
		// as written.
		return getStringForKey(strings, stringKey);
	}

	public static String getStringText(final String stringKey, final Object[] stringFormatArguments) {
		final String stringFormatString = getStringForKey(strings, stringKey);
		// The shared formatter is applied and then used in two steps, so concurrent calls from
		// other threads can swap patterns between them.
		MESSAGE_FORMATTER.applyPattern(stringFormatString);
		return MESSAGE_FORMATTER.format(stringFormatArguments);
	}

	public static String getHelpItemText(final String itemKey, final Object[] stringFormatArguments) {
		// The "%n" marker is replaced before the pattern is parsed, so it never reaches
		// MessageFormat. Apostrophes in the text still act as quoting characters.
		final String stringFormatString = getStringForKey(helpItems, itemKey)
				.replace(MESSAGE_NEWLINE_SEPARATOR, Utility.STRING_NEWLINE_SEPARATOR);
		MESSAGE_FORMATTER.applyPattern(stringFormatString);
		return MESSAGE_FORMATTER.format(stringFormatArguments);
	}

	public static String getWindowTitleString(final String stringKey) {
		return getStringForKey(windowTitles, stringKey);
	}

	/**
	 * A message dialog's title comes from the window title bundle under the same numeric code as
	 * its text, so both bundles need that key.
	 */
	private static String getWindowTitleString(final int messageCode) {
		return getStringForCode(windowTitles, messageCode);
	}

	private static String getMessageText(final int messageCode, final Object[] messageFormatArguments) {
		final String messageFormatString = getStringForCode(messages, messageCode).replace(MESSAGE_NEWLINE_SEPARATOR,
				Utility.STRING_NEWLINE_SEPARATOR);
		MESSAGE_FORMATTER.applyPattern(messageFormatString);
		return MESSAGE_FORMATTER.format(messageFormatArguments);
	}

	/**
	 * Message codes are looked up as decimal strings, so code 12 reads key "12" from the bundle.
	 */
	private static String getStringForCode(final ResourceBundle bundle, final int messageCode) {
		return getStringForKey(bundle, String.valueOf(messageCode));
	}

	private static String getStringForKey(final ResourceBundle bundle, final String stringKey) {
		// A missing key throws MissingResourceException rather than returning null.
		return convertToUtf8(bundle.getString(stringKey));
	}

	/**
	 * Properties files are read as ISO-8859-1, so UTF-8 bytes in them arrive as one char per byte;
	 * re-encoding to those bytes and decoding as UTF-8 restores the characters. A file already
	 * read as UTF-8 would be garbled by this step.
	 */
	private static String convertToUtf8(final String value) {
		return new String(value.getBytes(SRC_CHARSET), DISPLAY_CHARSET);
	}

}
