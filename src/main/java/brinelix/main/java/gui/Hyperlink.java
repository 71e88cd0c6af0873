package brinelix.main.java.gui;

import java.awt.Color;
import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import brinelix.main.java.core.exceptions.ApplicationException;

/**
 * Extension of {@link ActionLink} for links that point to web sites. The text
 * and URI are supplied in different fields. If the URI cannot be opened for
 * some reason, an {@link ApplicationException} with a severity of
 * {@link ApplicationException.SeverityLevel#NOTICE} is thrown.
 */
public class Hyperlink extends ActionLink {

	/**
	 * Keep the compiler from complaining..
	 */
	private static final long serialVersionUID = -772266146080993057L;

	/**
	 * Every hyperlink uses this colour, which sets it apart from plain action links.
	 */
	private static final Color HYPERLINK_COLOR = Color.BLUE;

	/**
	 * Parsed once in the constructor, so every instance holds a syntactically valid URI.
	 */
	private final URI location;

	/**
	 * Open a hyperlink in the web browser.
	 * 
	 * @param link
	 *            The hyperlink to open in the default browser, if any.
	 * @throws ApplicationException
	 *             Thrown as a notice if the hyperlink could not be opened in
	 *             the browser for some reason.
	 */
	public static void goTo(final Hyperlink link) throws ApplicationException {
		// The browser is tried only when both the desktop and the BROWSE action are supported;
		// otherwise the method falls through to the notice.
		if (Desktop.isDesktopSupported()) {
			final Desktop desktop = Desktop.getDesktop();
			if (desktop.isSupported(Desktop.Action.BROWSE)) {
				try {
					desktop.browse(link.getHref());
					// A successful browse returns here; every other path ends in the exception
					// below.
					return;
				}
				catch (final IOException e) {
					// Fall through to exception at end
				}
			}
		}
		// Error 17 carries the link text and URI as its message arguments, and its NOTICE severity
		// reports the failure without treating it as fatal.
		throw new ApplicationException(17, new Object[] { link.getText(), link.getHref() },
				ApplicationException.SeverityLevel.NOTICE);
	}

	/**
	 * Create a blue-colored action link as a hyperlink.
	 * 
	 * @param text
	 *            Text describing the hyperlink.
	 * @param uri
	 *            Location of the hyperlink to e.g.,
	 *            {@code http://www.site.example/xyz.html}
	 * @throws IllegalArgumentException
	 *             Thrown if a {@code URISyntaxException} is encountered.
	 */
	public Hyperlink(final String text, final String uri) {
		// The raw string goes to the superclass before it is parsed, because super() must be the
		// first statement in a constructor.
		super(text, uri, HYPERLINK_COLOR);
		try {
			location = new URI(uri);
		}
		catch (final URISyntaxException e) {
			// A malformed URI fails construction with an unchecked exception, so a Hyperlink can
			// never be created without a valid location.
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Get the location, stored as a URI.
	 * 
	 * @return The {@link URI} that this hyperlink points to.
	 */
	public URI getHref() {
		return location;
	}

	@Override
	protected void doAction() throws ApplicationException {
		goTo(this);
	}

}
