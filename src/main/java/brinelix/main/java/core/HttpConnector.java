package brinelix.main.java.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Provides means of a simple communication over the HTTP protocol.
 * 
 */
public final class HttpConnector {

	// Request constants.
	private static final String HTTP_REQUEST_METHOD = "POST";
	/**
	 * Built once, when the class loads.
	 */
	private static final String HTTP_USER_AGENT = Utility.getApplicationNameAndVersion().concat(" Error Reporter");
	private static final String HTTP_CONTENT_TYPE = "multipart/form-data;";
	private static final String HTTP_FORM_DATA_BOUNDARY = "bound@ry_#";
	private static final String HTTP_FORM_DATA_BOUNDARY_MARKS = "--";
	private static final String HTTP_CONTENT_LINE_SEPARATOR = "\r\n";
	private static final String HTTP_CONTENT_DISPOSITION_PROPERTY = "Content-Disposition: form-data;";
	private static final String HTTP_DATA_TYPE_PROPERTY = "Content-Type: text/plain";

	/**
	 * Opens a connection to the URL specified and provides its contents.
	 * 
	 * @param url
	 *            the URL address
	 * @return the http response as string
	 * @throws IOException
	 */
	public static String simpleHttpRequest(URL url) throws IOException {
		InputStream dataStream = url.openStream();
		String content;

		try {
			// No charset is given, so the response is decoded with the platform default charset.
			BufferedReader reader = new BufferedReader(new InputStreamReader(dataStream));
			try {
				StringBuffer response = new StringBuffer();
				String line = reader.readLine();

				while (line != null) {
					response.append(line);

					line = reader.readLine();
					// Separators go only between lines, so the result has no trailing newline and
					// an empty response gives an empty string. The response's own line endings are
					// replaced by STRING_NEWLINE_SEPARATOR.
					if (line != null)
						response.append(Utility.STRING_NEWLINE_SEPARATOR);
				}

				content = response.toString();
			} finally {
				reader.close();
			}
		} finally {
			// Closing the reader already closes this stream; this close still runs if the reader
			// was never built.
			dataStream.close();
		}

		return content;
	}

	/**
	 * Sends a simple POST request to the specified URL address with the supplied error report data.
	 * 
	 * The error report consists of the variable name, value and other headers needed for the HTTP Post request.
	 * 
	 * @param url
	 *            the destination URL
	 * @param variableName
	 *            the name of the value to be sent
	 * @param value
	 *            the error report data
	 * @return the HTTP response code
	 * @throws IOException
	 */
	public static int simpleMultipartPostRequest(URL url, String variableName, String value) throws IOException {
		// The boundary is extended with an id that Utility.toRandomId makes from the value. The
		// value text must not contain the boundary line, or the part ends early.
		String formDataBoundary = HTTP_FORM_DATA_BOUNDARY.concat(Utility.toRandomId(value));
		StringBuilder contentTypeProperty = new StringBuilder(HTTP_CONTENT_TYPE);
		contentTypeProperty.append(" boundary=" + formDataBoundary);
		StringBuilder contentDispositionProperty = new StringBuilder(HTTP_CONTENT_DISPOSITION_PROPERTY);
		contentDispositionProperty.append(" name=\"" + variableName + "\";").append(" filename=\"")
				.append(Utility.toRandomId(value)).append("\"");

		// Open HTTP connection with the target URL.
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			// Set headers and parameters needed in HTTP POST request.
			connection.setRequestMethod(HTTP_REQUEST_METHOD);
			connection.setRequestProperty("User-Agent", HTTP_USER_AGENT);
			connection.setRequestProperty("Content-Type", contentTypeProperty.toString());
			connection.setUseCaches(false);
			// Output must be enabled before getOutputStream is called, otherwise that call fails.
			connection.setDoOutput(true);
			connection.setDoInput(true);

			// Assemble the post request stream.
			StringBuilder request = new StringBuilder();
			// First line: boundary strings.
			request.append(HTTP_FORM_DATA_BOUNDARY_MARKS + formDataBoundary).append(HTTP_CONTENT_LINE_SEPARATOR);
			// The between boundary headers with the data to be sent.
			request.append(contentDispositionProperty.toString()).append(HTTP_CONTENT_LINE_SEPARATOR);
			// The two separators leave the empty line that ends the part headers; the value
			// follows it.
			request.append(HTTP_DATA_TYPE_PROPERTY).append(HTTP_CONTENT_LINE_SEPARATOR).append(HTTP_CONTENT_LINE_SEPARATOR);
			request.append(value).append(HTTP_CONTENT_LINE_SEPARATOR);
			// Closing boundary.
			request.append(HTTP_FORM_DATA_BOUNDARY_MARKS + formDataBoundary + HTTP_FORM_DATA_BOUNDARY_MARKS).append(
					HTTP_CONTENT_LINE_SEPARATOR);

			// Send HTTP POST request.
			OutputStream outputStream = connection.getOutputStream();
			// getBytes uses the platform default charset.
			outputStream.write(request.toString().getBytes());
			outputStream.flush();
			outputStream.close();

			// Error statuses such as 404 come back as the returned code, not as an exception.
			return connection.getResponseCode();
		} finally {
			// Runs even if writing fails, so the connection is released on every path.
			connection.disconnect();
		}
	}
}
