package brinelix.main.java.core;

import com.itextpdf.text.html.HtmlEncoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.measure.Measurable;
import javax.measure.Measure;
import javax.measure.quantity.Quantity;

import brinelix.main.java.core.exceptions.ApplicationException;
import brinelix.main.java.core.exceptions.ApplicationExceptionHandler;
import brinelix.main.java.core.exceptions.FatalApplicationException;
import brinelix.main.java.core.exceptions.FileIOException;
import brinelix.main.java.core.exceptions.MalformedDataException;

import org.jscience.physics.amount.Amount;

/**
 * Utility class that provides convenience functions.
 */
public final class Utility
{
	public static final String EMPTY_STRING = "";
	public static final String SPACE = " ";
	public static final String DASH_SEPARATOR = " - ";
	public static final String FILE_EXTENSION_SEPARATOR = ".";
	/**
	 * The platform line separator, for example "\n" or "\r\n".
	 */
	public static final String STRING_NEWLINE_SEPARATOR = System.getProperty("line.separator");
	public static final String PATH_SEPARATOR = System.getProperty("path.separator");
	public static final String JAVA_LIBRARY_PATH_PROPERTY = "java.library.path";
	public static final String JAVA_USER_DIR_PROPERTY = "user.dir";
	public static final String APP_DATA_HOME_PROPERTY = "app.data.home";
	public static final String APP_DATA_DIR_PROPERTY = "app.data.dir";
	private static final String SYS_TMP_DIR_PROPERTY = "java.io.tmpdir";
	private static final String SYS_USER_HOME_DIR_PROPERTY = "user.home";
	private static final String SQL_TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String MAIN_RESOURCE_DIRECTORY_PATH = "/brinelix/main/resources/";
	/**
	 * The buffer size dataCopy uses for each read.
	 */
	private static final int COPY_DATA_BLOCK_SIZE = 4096; 			// In bytes
	
	// Properties of the software and hardware environment running the application
	private static final String JAVA_VENDOR = System.getProperty("java.vendor");
	private static final String JAVA_VERSION = System.getProperty("java.version");
	private static final String OS_NAME = System.getProperty("os.name");
	private static final String OS_VERSION = System.getProperty("os.version");
	private static final String OS_ARCH = System.getProperty("os.arch");
	private static final String ARCH_DATA_MODEL = System.getProperty("sun.arch.data.model");
	
	/**
	 * Private constructor for non instantiability.
	 */
	private Utility() {}
	
	/** Returns a hash-table based hash code for this string. The purpose of
	 * this method is to guarantee that a specific hash code is returned given
	 * some method-independent input.
	 * 
	 * @param input The string for which to compute the hash code. Must not be <code>null</code>.
	 * @return A hash code value for the given <code>input</code>.
	 *
	 * @see String#hashCode()
	 */
	public static int stringHash(String input)
	{
		if(input == null)
			throw new IllegalArgumentException();
		
		int inputLength = input.length();
		int result = 0;
					
		// An empty string yields 0, the same value the loop below would give for it, so this early
		// return does not change the result.
		if (inputLength == 0) // According to current String class implementation
			return result;
		
		// Polynomial hash over the characters, matching the String.hashCode scheme: for "ab" it
		// gives 97 * 31 + 98 = 3105. Int overflow wraps silently, so long inputs can give negative
		// results, just as String.hashCode does.
		for (int i = 0; i < inputLength; i++)
			result = 31 * result + input.charAt(i);
			
		return result;
	}
	
	/**
	 * Converts a <code>Measure</code> object to its <code>Amount</code>
	 * representation.
	 * 
	 * @param measure A <code>Measure</code> object to convert. Must not be <code>null</code>.
	 * @return An equivalent <code>Amount</code> representation of the given measure.
	 * 
	 * @see Amount
	 * @see Measure
	 */
	public static <T extends Quantity> Amount<T> measureToAmount(Measure<? extends Number, T> measure)
	{
		if(measure == null)
			throw new IllegalArgumentException();
		
		// The value is read in the measure's own unit, so no unit conversion takes place.
		return Amount.valueOf(measure.doubleValue(measure.getUnit()), measure.getUnit());
	}
	
	/**
	 * Converts an <code>Amount</code> object to its <code>Measure</code>
	 * representation.
	 * 
	 * @param amount An <code>Amount</code> object to convert. Must not be <code>null</code>.
	 * @param numDecimals A non negative integer that specifies the number of desired top-level
	 * decimals.
	 * @return An equivalent <code>Measure</code> representation of the given amount.
	 * 
	 * @see Amount
	 * @see Measure
	 */
	public static <T extends Quantity> Measurable<T> amountToMeasure(Amount<T> amount, int numDecimals)
	{
		if(amount == null)
			throw new IllegalArgumentException();
		
		// Rounding happens in the amount's own unit. A numDecimals of 2 on 3.14159 m gives 3.14 m.
		return Measure.valueOf(round(amount.doubleValue(amount.getUnit()), numDecimals), amount.getUnit());
	}
	
	/**
	 * Tells if a given amount is strictly negative.
	 * 
	 * @param amount An <code>Amount</code> object to check. Must not be <code>null</code>.
	 * @return <code>true</code> iff <code>amount</code> is strictly negative.
	 * 
	 * @see Amount
	 */
	public static <T extends Quantity> boolean isStrictlyNegative(Amount<T> amount)
	{
		if(amount == null)
			throw new IllegalArgumentException();
		
		// Zero is built in the same unit so that the comparison needs no conversion. An amount
		// equal to zero gives false.
		return amount.isLessThan(Amount.valueOf(0L, amount.getUnit()));
	}
	
	/**
	 * Tells if a given amount is strictly positive.
	 * 
	 * @param amount An <code>Amount</code> object to check. Must not be <code>null</code>.
	 * @return <code>true</code> iff <code>amount</code> is strictly positive.
	 * 
	 * @see Amount
	 */
	public static <T extends Quantity> boolean isStrictlyPositive(Amount<T> amount)
	{
		if(amount == null)
			throw new IllegalArgumentException();
		
		// An amount equal to zero gives false.
		return amount.isGreaterThan(Amount.valueOf(0L, amount.getUnit()));
	}
	
	/**
	 * Searches a collection for an object that matches a specific
	 * hash code value.
	 * 
	 * @param collection Any <code>Collection</code> object.
	 * @param hash An <code>Integer</code> object representing an hash code
	 * value of an object to be found in <code>collection</code>.
	 * @return An <code>Object</code> instance that is contained in <code>collection</code>
	 * whose hash code is an exact match for <code>hash</code>.
	 */
	public static <T> T searchCollectionByHash(Collection<T> collection, Integer hash)
	{
		// A null hash returns null without touching the collection, so a null collection is only
		// dereferenced when a hash is given.
		if(hash != null)
		{
			Iterator<T> iterator = collection.iterator();
			
			while(iterator.hasNext())
			{
				T element = iterator.next();
				
				// The first element in iteration order whose hash code matches is returned.
				// Different objects can share a hash code, so for unordered collections the pick
				// among colliding elements is not fixed. A null element in the collection throws
				// NullPointerException here.
				if(element.hashCode() == hash.intValue())
					return element;
			}
		}
		
		return null;
	}
	
	/**
	 * Converts a timestamp string representation in <code>Date</code> object.
	 * 
	 * @param timestamp A string representation of the timestamp.
	 * @return A corresponding <code>Date</code> object.
	 * @throws MalformedDataException If <code>timestamp</code> cannot be parsed.
	 */
	public static Date timestampToDate(String timestamp) throws MalformedDataException
	{
		try
		{
			// A new formatter is built on each call, so no formatter state is shared between
			// callers. Parsing uses the default time zone and lenient mode. A null timestamp fails
			// with NullPointerException rather than ParseException, so it is not turned into
			// MalformedDataException.
			return new SimpleDateFormat(SQL_TIMESTAMP_FORMAT).parse(timestamp);
		}
		catch (ParseException e)
		{
			// Only parse failures are wrapped here, with ERROR severity.
			throw new MalformedDataException(ApplicationException.SeverityLevel.ERROR, e);
		}
	}
	
	/**
	 * Converts a <code>Date</code> object to a specific SQL timestamp
	 * string representation.
	 * 
	 * @param date The <code>Date</code> object to convert. Must not
	 * be <code>null</code>.
	 * @return The string representation of the given <code>date</code>.
	 */
	public static String dateToTimestamp(Date date)
	{		
		return dateToFormattedString(date, SQL_TIMESTAMP_FORMAT);
	}
	
	/**
	 * Converts a <code>Date</code> object to a string representation.
	 * @param date The <code>Date</code> object to convert. Must not
	 * be <code>null</code>.
	 * @param format A string valid format pattern. Must not be
	 * <code>null</code>.
	 * 
	 * @throws NullPointerException If any of the method arguments
	 * is <code>null</code>. 
	 * @return The string representation of the given <code>date</code>.
	 */
	public static String dateToFormattedString(Date date, String format)
	{
		// Formats in the default time zone and locale. A malformed pattern makes the constructor
		// throw IllegalArgumentException.
		return new SimpleDateFormat(format).format(date);
	}
	
	/**
	 * Copies the contents of the specified source file to
	 * the specified destination file.
	 * @param source A <code>java.io.File</code> object that must not be <code>null</code>.
	 * @param destination A <code>java.io.File</code> object that must not <code>null</code>.
	 * @throws FileIOException If any problems occurs during the copy operation.
	 */
	public static void fileCopy(File source, File destination) throws FileIOException
	{
		FileChannel input = null;
		FileChannel output = null;
		
		try
		{
			// If opening the destination fails, input is already non-null and is still closed in
			// the finally block.
			input = new FileInputStream(source).getChannel();
			output = new FileOutputStream(destination).getChannel();
			
			// The copy starts at position 0 and covers the source size as measured at this point.
			input.transferTo(0, input.size(), output); // Convenience function

		}
		catch(Exception e)
		{
			throw new FileIOException(new File[]{source, destination},
					ApplicationException.SeverityLevel.ERROR, e);
		}
		finally
		{
			// Close failures are reported through the handler instead of being thrown, so they
			// cannot replace an exception already raised by the copy. The output is closed before
			// the input.
			if(output != null)
			{
				try
				{
					output.close();
				}
				catch(Exception e)
				{
					ApplicationExceptionHandler.handleException(null, e, true);
				}
			}
			
			if(input != null)
			{
				try
				{
					input.close();
				}
				catch(Exception e)
				{
					ApplicationExceptionHandler.handleException(null, e, true);
				}
			}
		}	
	}
	
	/**
	 * Deploys a local application sub-resource to a given destination.
	 * 
	 * @param localResourcePath The relative path between the input resource
	 * deployment directory and the resource itself. 
	 * @param targetDirectory A <code>File</code> object representing the destination 
	 * directory of the resource itself.
	 * @param targetResourceName The filename of the resource once deployed to the
	 * target directory.
	 * 
	 * @throws FileIOException If any IO problems occur while deploying the resource.
	 * @throws FatalApplicationException If the specified <code>localResourcePath</code>
	 * does not lead to a valid input stream.
	 */
	public static void deployLocalResource(String localResourcePath, File targetDirectory, String targetResourceName)
		throws FileIOException, FatalApplicationException
	{
		// This is checked only when assertions are enabled. Otherwise a bad directory shows up
		// later as a FileIOException.
		assert targetDirectory.isDirectory() && targetDirectory.canWrite();
		
		// The resource is looked up relative to the DiveLogExporter class, under
		// MAIN_RESOURCE_DIRECTORY_PATH. A null stream means the resource is not there.
		InputStream source = getApplicationResourceAsStream(DiveLogExporter.class, localResourcePath);
		
		if(source != null)
		{
			OutputStream target = null;
					
			try
			{
				File outputFile = new File(targetDirectory, targetResourceName);
				
				// An existing file is left untouched and no error is raised, yet the source stream
				// is still closed in the finally block.
				if(!outputFile.exists()) // Do not overwrite existing
				{
					target = new FileOutputStream(outputFile);
					dataCopy(source, target);
				}
			}
			catch(Exception e)
			{
				// Deployment failures carry WARNING severity, whereas fileCopy and
				// readFileToString use ERROR.
				throw new FileIOException(new File[]{targetDirectory},
						ApplicationException.SeverityLevel.WARNING, e);
			}
			finally
			{
				if(target != null)
				{
					try
					{
						target.close();
					}
					catch(Exception e)
					{
						ApplicationExceptionHandler.handleException(null, e, true);
					}
				}
				
				try
				{
					// The source is always closed here because it is known to be non-null in this
					// branch.
					source.close();
				}
				catch(Exception e)
				{
					ApplicationExceptionHandler.handleException(null, e, true);
				}
			}
		}
		else
		{
			// A missing bundled resource is treated as fatal, not as an IO problem.
			throw new FatalApplicationException();
		}
	}
	
	/**
	 * Reads from a given input stream and writes into
	 * a given output stream. A downstream <code>flush</code>
	 * operation is not performed, so it is implicitly the 
	 * client's responsibility to flush the output stream after
	 * execution.
	 * 
	 * @param source An <code>InputStream</code> object to read from.
	 * must not be <code>null</code>.
	 * @param output An <code>OutputStream</code> object to write to.
	 * must not be <code>null</code>.
	 * 
	 * @throws IOException If any IO problems occur.
	 */
	public static void dataCopy(InputStream source, OutputStream output) throws IOException
	{
		// The 4096-byte buffer is reused for every read, and only the filled part is written.
		byte[] readBuffer = new byte[COPY_DATA_BLOCK_SIZE];
		int numRead = -1;
		
		// read returns -1 only at end of stream. A read of 0 bytes writes nothing and the loop
		// goes on. Neither stream is flushed or closed here.
		while((numRead = source.read(readBuffer)) > -1)
			output.write(readBuffer, 0, numRead);	
	}
	
	/**
	 * Test whether or not a given file has that extension requested file extension.
	 * @param file A <code>File</code> object.
	 * @param fileExtension A string representing the requested file extension to match.
	 * @return <code>true</code> if the extension of <code>file</code> matches <code>fileExtension</code>,
	 * otherwise <code>false</code>. 
	 */
	public static boolean hasFileTypeExtension(File file, String fileExtension)
	{
		return hasSuffix(file.getName(), fileExtension);
	}
	
	/**
	 * Test whether or not a filename is suffixed by a requested file extension.
	 * @param fileName A valid filename string.
	 * @param fileExtension A string representing the requested file extension to match.
	 * @return <code>true</code> if the extension of <code>fileName</code> matches <code>fileExtension</code>,
	 * otherwise <code>false</code>. 
	 */
	public static boolean hasFileTypeExtension(String fileName, String fileExtension)
	{
		return hasSuffix(fileName, fileExtension);
	}
	
	/**
	 * Check if a given date instance is found within another date range.
	 * 
	 * @param value A <code>Date</code> object to test. Cannot be <code>null</code>.
	 * @param low A <code>Date</code> object, lower boundary for the test (optional).
	 * If not specified, the lower checking is skipped.
	 * @param up A <code>Date</code> object, upper boundary for the test (optional).
	 * If not specified, the upper checking is skipped.
	 * @return <code>true</code> if <code>value</code> falls within <code>low</code> and
	 * <code>up</code>, inclusive. If both <code>low</code> and <code>up</code> are not specified,
	 * then <code>value</code> is always checked true.
	 */
	public static boolean isInRange(Date value, Date low, Date up)
	{
		// Only value is required. A null bound makes that side of the range open.
		if (value == null)
			throw new IllegalArgumentException();
		
		if (low == null && up == null)
			return true;
		else if (low == null)
		{
			// The upper bound is inclusive: a value equal to up passes.
			if (!value.after(up))
				return true;
			else
				return false;
		}
		else if (up == null)
		{
			// The lower bound is inclusive: a value equal to low passes.
			if (!value.before(low))
				return true;
			else
				return false;
		}
		else if (isInRange(value, low, null) && isInRange(value, null, up))
			return true;
		else
			return false;
	}
	
	/**
	 * Check if a given quantity is found within a measure range.
	 * 
	 * @param value A <code>Measure</code> object to test. Cannot be <code>null</code>. 
	 * @param low A <code>Measure</code> object, lower boundary for the test (optional).
	 * If not specified, the lower checking is skipped.
	 * @param up A <code>Measure</code> object, upper boundary for the test (optional).
	 * If not specified, the upper checking is skipped.
	 * @return <code>true</code> if <code>value</code> falls within <code>low</code> and
	 * <code>up</code>, inclusive. If both <code>low</code> and <code>up</code> are not specified,
	 * then <code>value</code> is always checked true.
	 */
	public static <T extends Quantity> boolean isInRange(Measurable<T> value, Measurable<T> low, Measurable<T> up)
	{
		if (value == null)
			throw new IllegalArgumentException();
		
		if (low == null && up == null)
			return true;
		else if (low == null)
		{
			// Uses compareTo, which takes the measure's units into account, and treats the bound
			// as inclusive.
			if (value.compareTo(up) <= 0)
				return true;
			else
				return false;
		}
		else if (up == null)
		{
			if (value.compareTo(low) >= 0)
				return true;
			else
				return false;
		}
		else if (isInRange(value, low, null) && isInRange(value, null, up))
			return true;
		else
			return false;
	}
	
	/**
	 * Check if a given <code>int</code> instance is found within an integer range.
	 * 
	 * @param value A <code>Integer</code> object to test. Cannot be <code>null</code>.
	 * @param low A <code>Integer</code> object, lower boundary for the test (optional).
	 * If not specified, the lower checking is skipped.
	 * @param up A <code>Integer</code> object, upper boundary for the test (optional).
	 * If not specified, the upper checking is skipped.
	 * @return <code>true</code> if <code>value</code> falls within <code>low</code> and
	 * <code>up</code>, inclusive. If both <code>low</code> and <code>up</code> are not specified,
	 * then <code>value</code> is always checked true.
	 */
	public static boolean isInRange(Integer value, Integer low, Integer up)
	{
		if (value == null)
			throw new IllegalArgumentException();
		
		if (low == null && up == null)
			return true;
		else if (low == null)
		{
			// Inclusive bounds compared by value. A value equal to either bound passes.
			if (value.compareTo(up) <= 0)
				return true;
			else
				return false;
		}
		else if (up == null)
		{
			if (value.compareTo(low) >= 0)
				return true;
			else
				return false;
		}
		else if (isInRange(value, low, null) && isInRange(value, null, up))
			return true;
		else
			return false;
	}
	
	/**
	 * Test whether or not a string ends with a given value, ignoring case.
	 * 
	 * @param value The string to be checked.
	 * @param suffix The suffix to check for.
	 * @return <code>true</code> if <code>value</code> ends with <code>suffix</code>,
	 * otherwise <code>false</code>. 
	 */
	private static boolean hasSuffix(String value, String suffix)
	{
		// Both sides are lower-cased with the default locale. An empty suffix matches any value.
		return value.toLowerCase().endsWith(suffix.toLowerCase());
	}
	
	/**
	 * Round a double value to a specified precision, using
	 * the half up rounding method.
	 * @param value A <code>double</code> value.
	 * @param numDecimals A non negative integer representing
	 * the number of desired top-level decimals required to
	 * precision <code>value</code>.<p>
	 * @return A <code>double</code> thas is rounded according
	 * to the requested precision.
	 */
	public static double round(double value, int numDecimals)
	{
		// Scales, rounds to a whole number, then scales back. For example, numDecimals 2 gives a
		// factor of 100, and 2.346 becomes 234.6, then 235, then 2.35. Math.round returns a long,
		// so scaled values beyond the long range are clamped. A numDecimals of 0 gives a factor of
		// 1, which means plain rounding to a whole number.
		double factor = Math.pow(10.0, numDecimals);
		
		// Rounds the scaled value to the nearest long, then divides
		// by the factor as a double value.
		return (double)Math.round(value * factor) / factor;
	}
	
	/**
	 * Round a measure to a specified precision, using
	 * the half up rounding method.
	 * 
	 * @param measure A <code>Measure</code> object.
	 * @param numDecimals A non negative integer representing
	 * the number of desired top-level decimals required to
	 * precision <code>measure</code>.
	 * @return A rounded <code>Measure</code> object that is
	 * correspondent to <code>measure</code>. 
	 */
	public static <T extends Quantity> Measurable<T> round(Measure<? extends Number, T> measure, int numDecimals)
	{
		if(measure == null)
			throw new IllegalArgumentException();
		
		// The measure goes through Amount and back, keeping its unit, and only the numeric value
		// is rounded.
		return amountToMeasure(measureToAmount(measure), numDecimals);
	}
	
	/**
	 * Appends a string representation of a file type extension to a given base name.
	 * @param fileName A <code>String</code> representing a valid file name, must not be <code>null</code>.
	 * @param fileExtension A <code>String</code> representing a valid file extension, must not be <code>null</code>. 
	 * @return A <code>String</code> composed of <code>fileName</code> and <code>fileExtension</code>.
	 */
	public static String appendFileExtensionToName(String fileName, String fileExtension)
	{
		return fileName.concat(FILE_EXTENSION_SEPARATOR).concat(fileExtension);
	}
	
	/**
	 * Appends a valid file extension to a given <code>java.io.File</code>.
	 * @param file A <code>File</code> representing a valid file name, must not be <code>null</code>.
	 * @param fileExtension A <code>String</code> representing a valid file extension, must not be <code>null</code>. 
	 * @return A valid <code>File</code> instance to the requested file. If <code>file</code> already has
	 * a file extension that matches <code>fileExtension</code>, <code>file</code> is returned unchanged,
	 * otherwise a new <code>File</code> instance with the suffixed file extension is returned.
	 */
	public static File appendFileExtensionToFile(File file, String fileExtension)
	{
		String fileName = file.getName();

		// This match is case-sensitive and includes the separator. For example, "log.PDF" with
		// "pdf" gets a new file "log.PDF.pdf".
		if(fileName.endsWith(FILE_EXTENSION_SEPARATOR.concat(fileExtension)))
			return file;
		else
			return new File(file.getAbsolutePath().concat(FILE_EXTENSION_SEPARATOR).concat(fileExtension));
	}
	
	/**
	 * Returns the base name of a given file. If the file is a directory, the given
	 * name is always returned. If the file has a file extension (e.g., test.txt),
	 * the name (excluding the '.') is returned (e.g., test.txt --> test).
	 * 
	 * @param file A <code>File</code> object that must not be <code>null</code>.
	 * @return A <code>String</code> reference that indicates the base name of
	 * <code>file</code>.
	 */
	public static String getBaseName(File file)
	{
		String fileName = file.getName();
		int extensionStartIndex = fileName.lastIndexOf(Utility.FILE_EXTENSION_SEPARATOR);
		
		// isFile is false for directories and for files that do not exist, so those names keep any
		// dot part. An index greater than 0 keeps names such as ".profile" whole. Only the last
		// dot counts, so "a.tar.gz" becomes "a.tar".
		if(file.isFile() && extensionStartIndex > 0) // Existing file that has an extension
			return fileName.substring(0, extensionStartIndex);
		else
			return fileName;
	}
	
	/**
	 * Appends a collection of string to form a new
	 * string, adding a given separator between each
	 * element. Null and empty elements are formatted too.
	 * 
	 * @param collection A <code>Collection<String></code>
	 * object.
	 * @param delimiter A string to place between each
	 * element. Must not be <code>null</code>.
	 * @return A string that is composed of all the elements
	 * in <code>collection</code> and divided by <code>delimiter</code>.
	 */
	public static String join(Collection<String> collection, String delimiter)
	{
		StringBuilder result = new StringBuilder();
		
		for(String value: collection)
			result.append(value).append(delimiter);
		
		// With an empty collection nothing was appended, and the substring below would get a
		// negative end index whenever the delimiter is non-empty.
		if(result.length() == 0)
			return EMPTY_STRING;
		
		// Every element, including the last, was followed by the delimiter, so the trailing one is
		// cut off. For ["a", "b"] with ", " the builder holds "a, b, " (length 6), and cutting 2
		// characters gives "a, b". Null elements appear as "null", and empty elements still get
		// their delimiters.
		return result.substring(0, result.length() - delimiter.length());
	}
	
	/**
	 * Appends the colon character to a given string.
	 * @param value A <code>String</code> object. Must not be
	 * <code>null</code>.
	 * @return <code>value</code> followed by a colon.
	 */
	public static String withColon(String value)
	{
		return value.concat(":");
	}
	
	/**
	 * Takes a file object in input and returns
	 * its content as <code>String</code> object.
	 * 
	 * @param file A <code>File</code> object that
	 * must not be <code>null</code>.
	 * @return A string that contains the lines of
	 * the requested file, without line separators.
	 */
	public static String readFileToString(File file) throws FileIOException
	{
		BufferedReader fileReader = null;
		
		try
		{
			fileReader = new BufferedReader(new FileReader(file));
			StringBuilder fileContents = new StringBuilder();
			String line;
			
			// readLine strips line terminators, so lines are joined directly: "a\nb" is read as
			// "ab".
			while((line = fileReader.readLine()) != null)
			{
				fileContents.append(line);
			}
			
			return fileContents.toString();		
		}
		catch(Exception e)
		{
			// Any failure, including a missing file, is wrapped with the file for reporting.
			throw new FileIOException(new File[]{file}, ApplicationException.SeverityLevel.ERROR, e);
		}
		finally
		{
			if(fileReader != null)
			{
				try
				{
					fileReader.close();
				}
				catch(Exception e)
				{
					ApplicationExceptionHandler.handleException(null, e, true);
				}
			}
		}
	}
	
	/**
	 * Generates a temp <code>File</code> with the
	 * specified name in the system-defined temporary
	 * directory.
	 * 
	 * @param fileName A non empty string that defines the name
	 * of the temp file to create.
	 * @return A <code>File</code> instance whose base name is
	 * <code>fileName</code> in the system temp directory.
	 * @throws FileIOException If a file with the same name already exists.
	 */
	public static File createTempFile(String fileName) throws FileIOException
	{
		// Only a path is built. The file is not created, so another process may create it before
		// the caller does.
		File tempFile = new File(System.getProperty(SYS_TMP_DIR_PROPERTY), fileName);
		
		if(!tempFile.exists())
		{
			// Deletion is registered for normal JVM exit and applies only if the file exists at
			// that point.
			tempFile.deleteOnExit();
			return tempFile;
		}
		else
		{
			// An existing file is never reused or overwritten.
			throw new FileIOException(new File[]{tempFile},ApplicationException.SeverityLevel.ERROR);
		}
	}
	
	/**
	 * Returns the application name resource.
	 * @return The application name.
	 */
	public static String getApplicationName()
	{
		return ApplicationProperties.get(ApplicationProperties.Key.APPLICATION_NAME);
	}
	
	/**
	 * Returns the application author's name.
	 * @return The application author's name.
	 */
	public static String getApplicationAuthorName()
	{
		return ApplicationProperties.get(ApplicationProperties.Key.APPLICATION_AUTHOR_NAME);
	}
	
	/**
	 * Returns the current application version.
	 * @return The <code>String</code> representation
	 * of the current application version.
	 */
	public static String getApplicationVersion()
	{
		return ApplicationProperties.get(ApplicationProperties.Key.APPLICATION_VERSION);
	}
	
	/**
	 * Returns a <code>String</code> value composed
	 * of the application name and version.
	 * 
	 * @return The current application name and version,
	 * using a space as delimiter.
	 */
	public static String getApplicationNameAndVersion()
	{
		return getApplicationName().concat(SPACE).concat(getApplicationVersion());
	}
	
	/**
	 * Returns a display-nameable string representation of the host
	 * environment where the application is running
	 * 
	 * @return A single-line description of the java vendor and version,
	 * operating system short name its version and CPU architecture
	 */
	public static String getEnvironmentNameAndVersion()
	{
		StringBuilder valueBuilder = new StringBuilder();
		
		valueBuilder.append(JAVA_VENDOR).append(SPACE).append("v").append(JAVA_VERSION).append(SPACE).append("(")
			.append(ARCH_DATA_MODEL).append(")").append(SPACE).append("on").append(SPACE).append(OS_NAME)
			.append(SPACE).append("v").append(OS_VERSION).append(SPACE).append("(").append(OS_ARCH).append(")");
		
		return valueBuilder.toString();
	}
	
	/**
	 * Formats a system property name and its value,
	 * using the traditional property-file format.
	 * 
	 * @param key A system property name. Must not be <code>null</code>.
	 * @return A <code>String</code> composed of <code>key</code> and its
	 * correspondent system property value.
	 * 
	 * @throws NullPointerException if the value of <code>key</code> is <code>null</code>.
	 */
	public static String getSystemPropertyNameAndValue(String key)
	{
		// A property that is not set gives a null value, and concat then throws
		// NullPointerException.
		return key.concat(": ").concat(System.getProperty(key));
	}
	
	/**
	 * Generates an identifier value for a given object,
	 * combining its hash code with a time-based hash code.
	 * 
	 * @return A numeric hash code value.
	 * 
	 * @see Object#hashCode()
	 */
	public static String toRandomId(Object object)
	{
		// Two decimal strings are concatenated. Either one may start with a minus sign, and the
		// total length varies.
		String objectHash = String.valueOf(object.hashCode());
		String salt = getRandomHashCode();

		return objectHash.concat(salt);
	}
	
	/**
	 * Returns a numeric string  (<code>String</code>),
	 * computed with the current time and <code>Long</code>
	 * object conversion. 
	 * @return A hashcode based on time
	 * and <code>java.lang.Long</code> class conversion.
	 */
	public static String getRandomHashCode()
	{
		// The result comes from millisecond time alone, so calls within the same millisecond give
		// the same value. Long.hashCode folds the high and low 32 bits together with XOR.
		return String.valueOf(Long.valueOf(System.currentTimeMillis()).hashCode());
	}
	
	/**
	 * Returns the user-specific application data directory.
	 * This is, by default, the home directory of the current
	 * user and a <code>File</code> object that uses the name
	 * of the application as name. The user can define
	 * user-specific data home and data dir paths/names using
	 * JVM properties defined in {@link Utility#APP_DATA_HOME_PROPERTY}
	 * and {@link Utility#APP_DATA_DIR_PROPERTY}.
	 *
	 * @return A valid <code>String</code> representing the per-user application
	 * data directory, as long as the returned <code>File</code> object is
	 * valid for this purpose.
	 * 
	 * @see #APP_DATA_HOME_PROPERTY
	 * @see #APP_DATA_DIR_PROPERTY
	 * @see #getApplicationName()
	 */
	public static String getApplicationDataDirectoryPath()
	{
		String appDataHome = getApplicationDataHomeDirectoryPath();
		String appDataDir = getApplicationDataDirectoryName();
		
		// A relative home property resolves against the working directory when made absolute.
		File dataDirectory = new File(appDataHome, appDataDir);
		
		return dataDirectory.getAbsolutePath();
	}
	
	/**
	 * Determines the per-user application data home directory. This is, by
	 * default, the home directory of the current user. The user can define
	 * a user-specific data home path using JVM property and defined in {@link
	 * Utility#APP_DATA_HOME_PROPERTY}.
	 *
	 * @return A valid <code>String</code> object with the home directory of the
	 * current user, by default the user.home directory, or the alternative if specified.
	 * 
	 * @see #APP_DATA_HOME_PROPERTY
	 */
	public static String getApplicationDataHomeDirectoryPath()
	{
		String userDefinedPath = System.getProperty(Utility.APP_DATA_HOME_PROPERTY);
		
		// The JVM property, when set, fully replaces user.home.
		if(userDefinedPath != null)
			return userDefinedPath;
		else
			return System.getProperty(Utility.SYS_USER_HOME_DIR_PROPERTY);
	}
	
	/**
	 * Returns the per-user application data directory name. This is, by
	 * default, the application name as defined in <code>ApplicationProperties</code>. The user can define
	 * a user-specific data home directory name using JVM property and defined
	 * in {@link Utility#APP_DATA_DIR_PROPERTY}.
	 * 
	 * @return The user defined data home dir name as specified by {@link Utility#APP_DATA_DIR_PROPERTY}
	 * property, if specified, otherwise the calling name of the application.
	 * 
	 * @see #getApplicationName()
	 * @see #APP_DATA_DIR_PROPERTY
	 */
	public static String getApplicationDataDirectoryName()
	{
		String userDefinedName = System.getProperty(Utility.APP_DATA_DIR_PROPERTY);
		
		// When set, the JVM property replaces the application name as the directory name.
		if(userDefinedName != null)
			return userDefinedName;
		else
			return ApplicationProperties.get(ApplicationProperties.Key.APPLICATION_NAME);
	}
	
	/**
	 * Fetches a resource in the application resource directory.
	 * 
	 * @param context A <code>Class</code> object, used as
	 * border class context.
	 * @param resourceRelativePath A path, relative to the application resource deployment folder.
	 * @return An <code>InputStream</code> object that represents the requested
	 * resource, or <code>null</code> if there is no such resource.
	 * 
	 * @see Class#getResourceAsStream(String) {@link Class}
	 */
	public static InputStream getApplicationResourceAsStream(Class<?> context, String resourceRelativePath)
	{
		// The path is absolute under the resource root, so the context class's package does not
		// affect the lookup, only its class loader does.
		return context.getResourceAsStream(Utility.MAIN_RESOURCE_DIRECTORY_PATH.concat(resourceRelativePath));
	}
	
	/**
	 * Returns the URL of an application resource in the application resource
	 * directory.
	 * 
	 * @param context A <code>Class</code> object, used as
	 * border class context.
	 * @param resourceRelativePath A path, relative to the application resource deployment folder.
	 * @return A <code>URL</code> object for the requested
	 * resource, or <code>null</code> if there is no such resource.
	 * 
	 * @see Class#getResource {@link Class}
	 */
	public static URL getApplicationResource(Class<?> context, String resourceRelativePath)
	{
		return context.getResource(MAIN_RESOURCE_DIRECTORY_PATH.concat(resourceRelativePath));
	}
	
	/**
	 * Resets the sub-minute component of a given <code>Date</code> object.
	 * Keeps the minute, hour, day, month, year and any other
	 * value that is coarser than a second intact.
	 * 
	 * @param date A <code>Date</code> object. Must not be <code>null</code>.
	 * @return A <code>Date</code> object without the sub-minute component.
	 */
	public static Date resetSubMinuteComponent(Date date)
	{	
		// Works in the default time zone and locale.
		Calendar calendar = Calendar.getInstance();

		calendar.setTime(date);
		// Cleared fields count as zero when the time is recomputed. For example, 10:42:37.500
		// becomes 10:42:00.000.
		calendar.clear(Calendar.SECOND);
		calendar.clear(Calendar.MILLISECOND);

		return calendar.getTime();
	}
	
	/**
	 * Resets the time component of a given <code>Date</code> object.
	 * Keeps the month, year and any other value that is coarser than a day
	 * intact.
	 * 
	 * @param date A <code>Date</code> object. Must not be <code>null</code>.
	 * @return A <code>Date</code> object without the time component.
	 */
	public static Date resetTimeComponent(Date date)
	{	
		Calendar calendar = Calendar.getInstance();

		calendar.setTime(date);
		// Setting the hour of day and clearing the rest gives midnight of the same day in the default
		// time zone. Clearing HOUR_OF_DAY alone would leave HOUR and AM_PM, which keep the hour.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.clear(Calendar.MINUTE);
		calendar.clear(Calendar.SECOND);
		calendar.clear(Calendar.MILLISECOND);

		return calendar.getTime();
	}
	
	/**
	 * Copies the time fields components from a given calendar
	 * object to another object.
	 * @param source A <code>Calendar</code> object whose time
	 * value must be copied to <code>destination</code>.
	 * @param destination A third party <code>Calendar</code>
	 * object that needs its time value override.
	 */
	public static void copyTimeComponent(Calendar source, Calendar destination)
	{
		// Only time-of-day fields are copied, so the destination keeps its own date. The set calls
		// are resolved the next time the destination computes its time.
		destination.set(Calendar.HOUR_OF_DAY, source.get(Calendar.HOUR_OF_DAY));
		destination.set(Calendar.MINUTE, source.get(Calendar.MINUTE));
		destination.set(Calendar.SECOND, source.get(Calendar.SECOND));
		destination.set(Calendar.MILLISECOND, source.get(Calendar.MILLISECOND));
		
	}
	
	/**
	 * Returns a locale-dependent date format string for a given
	 * formatter style.
	 * @param style The formatting style of the date format,
	 * expressed as a <code>DateFormat</code> constant. Must be {@link java.text.DateFormat#SHORT},
	 * {@link java.text.DateFormat#MEDIUM}, {@link java.text.DateFormat#LONG}, or
	 * {@link DateFormat#FULL}
	 * @return A locale-aware string pattern that describes the requested date
	 * format.
	 */
	public static String getLocalizedDateFormatString(int style)
	{
		// The cast assumes that the default-locale DateFormat is a SimpleDateFormat. Otherwise a
		// ClassCastException is thrown.
		SimpleDateFormat dateFormatter = (SimpleDateFormat)DateFormat.getDateInstance(style);
		
		// The pattern uses localized pattern characters, not the standard ones.
		return dateFormatter.toLocalizedPattern();
	}
	
	/**
	 * Returns a locale-dependent time format string for a given
	 * formatter style.
	 * @param style The formatting style of the time format,
	 * expressed as a <code>DateFormat</code> constant. Must be {@link java.text.DateFormat#SHORT},
	 * {@link java.text.DateFormat#MEDIUM}, {@link java.text.DateFormat#LONG}, or
	 * {@link DateFormat#FULL}
	 * @return A locale-aware string pattern that describes the requested time
	 * format.
	 */
	public static String getLocalizedTimeFormatString(int style)
	{		
		// This relies on the same SimpleDateFormat cast as the date variant.
		SimpleDateFormat timeFormatter = (SimpleDateFormat)DateFormat.getTimeInstance(style);
		
		return timeFormatter.toLocalizedPattern();
	}
	
	/**
	 * Appends a null value at the end of a given vector.
	 * @param container A non null <code>Vector</code> object.
	 * @return The same <code>Vector</code> instance, that now contains the null
	 * element as last element.
	 */
	public static <T> Vector<T> appendNull(Vector<T> container)
	{
		// The vector is changed in place and also returned for chaining.
		container.add(null);
		return container;
	}
	
	/**
	 * Encodes a given string argument to make it valid HTML,
	 * wrapped in <code>html</code> tags.
	 * 
	 * @param value A string that must not be <code>null</code>.
	 * @return The encoded <code>String</code> representation of
	 * <code>value</code>.
	 * 
	 * @see HtmlEncoder {@link HtmlEncoder}
	 */
	public static String encodeAsHtml(String value)
	{
		// The value is escaped before it is wrapped, so markup inside it is shown as text within
		// the html tags.
		StringBuilder htmlBuilder = new StringBuilder();
		
		// Wraps the iText API for HTML text encoding
		htmlBuilder.append("<html>").append(HtmlEncoder.encode(value)).append("</html>");
		
		return htmlBuilder.toString();
	}
	
	/**
	 * Converts a <code>Double</code> value to a corresponding <code>Float</code> value.
	 * @param value A <code>Double</code> value, or <code>null</code>.
	 * @return If <code>value</code> is not <code>null</code>, the corresponding <code>Float</code>
	 * representation of <code>value</code>, otherwise <code>null</code>. 
	 */
	public static Float toFloat(Double value)
	{
			
		// Narrowing to float loses precision, and magnitudes beyond the float range become
		// infinity.
		return value != null ? new Float(value.doubleValue()) : null;
	}
	
	/**
	 * Returns the Java process architecture data model.
	 * @return The value of the JVM's <code>sun.arch.data.model</code> property.
	 */
	public static String getArchitectureDataModel()
	{
		return ARCH_DATA_MODEL;
	}
	
	/**
	 * Check if a string argument contains a valid, positive and parsable
	 * integer value.
	 * @param value The <code>String</code> object to be checked.
	 * @return <code>true</code> if the <code>value</code> argument is a strictly
	 * positive integer, <code>false</code> otherwise.
	 */
	public static boolean isStrictlyPositiveInteger(String value)
	{
		try
		{
			// A null or non-numeric string, or one outside the int range, throws
			// NumberFormatException, which leads to false. A leading "+" is accepted.
			int intValue = Integer.parseInt(value);
			
			if(intValue > 0)
				return true;
			else
				return false;
		}
		catch(NumberFormatException e)
		{
			return false;
		}
	}
}
