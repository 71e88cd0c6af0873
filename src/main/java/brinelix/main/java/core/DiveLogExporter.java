package brinelix.main.java.core;

import com.itextpdf.text.Document;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.html.HtmlEncoder;
import com.itextpdf.text.pdf.ICC_Profile;
import com.itextpdf.text.pdf.PdfAConformanceLevel;
import com.itextpdf.text.pdf.PdfAWriter;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.tool.xml.XMLWorkerHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.color.ColorSpace;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.SwingWorker;

import brinelix.main.java.core.exceptions.ApplicationException;
import brinelix.main.java.core.exceptions.ApplicationException.SeverityLevel;
import brinelix.main.java.core.exceptions.ApplicationExceptionHandler;
import brinelix.main.java.core.exceptions.FatalApplicationException;
import brinelix.main.java.core.exceptions.FileIOException;
import brinelix.main.java.gui.ApplicationMessageHandler;
import brinelix.main.java.gui.AscendRateJLabel;
import brinelix.main.java.gui.FileExtensionFilter;
import brinelix.main.java.gui.ProfilePlotImage;
import brinelix.main.java.gui.ProgressBarDialog;
import brinelix.main.java.gui.RatingPanel;
import brinelix.main.java.gui.UserSettings;
import brinelix.main.java.gui.UserSettings.Key;

/**
 * Core functionality for PDF dive log export.
 */
public final class DiveLogExporter {
	
	/**
	 * White is used both as the background and as the fill for every rendered image, so images
	 * blend with the page.
	 */
	private static Color PAPER_COLOR = Color.WHITE;
	
	/** PDF page formats. */
	public enum PageFormat {
		A4		(PageSize.A4,		"A4"),
		LETTER	(PageSize.LETTER,	"LETTER"),
		A5		(PageSize.A5,		"A5");
		
		/** Need to provide manually the device output resolution when dealing with embedded graphics. */
		public static final int DEFAULT_OUTPUT_DPI = 72;
		
		private Rectangle format;
		private String formatName;
		
		private PageFormat(final Rectangle format, final String formatName) {
			this.format = format;
			this.formatName = formatName;
		}
		
		/**
		 * Gets the set of all available PageFormat values, sorted in declaration order.
		 *
		 * @return the set of all available PageFormat values, sorted in declaration order.
		 */
		public static Set<PageFormat> getValues() {
			// A TreeSet of enum constants orders by ordinal, which gives declaration order: A4,
			// LETTER, A5.
			final SortedSet<PageFormat> formats = new TreeSet<PageFormat>();
			formats.addAll(Arrays.asList(PageFormat.values()));
			return formats;
		}
		
		/**
		 * Gets the PageFormat name.
		 *
		 * @return the PageFormat name.
		 */
		@Override
		public String toString() {
			return formatName;
		}
		
		private Rectangle getPageRectangle() {
			return format;
		}
		
		private Dimension getPageDimensions() {
			// Page sizes are in points and are floored to whole pixels. A4 at 595 x 842 points
			// gives a Dimension of 595 x 842.
			return new Dimension((int) Math.floor(format.getWidth()), (int) Math.floor(format.getHeight()));
		}
	}
	
	/**
	 * Name of the default log template file that is deployed to the template directory.
	 */
	public static final String LOG_DEFAULT_TEMPLATE_FILE_NAME = "Default.html";
	
	private static final String LOG_TEMPLATE_DATA_DIR				= "templates";
	private static final String LOG_TEMPLATE_FILE_EXTENSION			= "html";
	private static final String LOG_DEFAULT_TEMPLATE_RESOURCE_PATH	= "templates/Default.html";
	private static final String PDF_FILE_EXTENSION		= "pdf";
	private static final String IMAGE_FILE_EXTENSION	= "gif";
	
	private static final FileExtensionFilter LOG_TEMPLATE_FILE_EXTENSION_FILTER = new FileExtensionFilter(LOG_TEMPLATE_FILE_EXTENSION);
	private static final FileExtensionFilter PDF_FILE_EXTENSION_FILTER			= new FileExtensionFilter(PDF_FILE_EXTENSION);
	
	/**
	 * Fraction of the page height used for the profile plot.
	 */
	private static final float PROFILE_IMAGE_REL_HEIGHT	= 0.5f;
	
	private static final String PDF_SUBJECT_DIVE_SEPARATOR	= ", ";
	/**
	 * Leading in points that the writer uses before any text sets its own.
	 */
	private static final float PDF_DEFAULT_LEADING_VALUE	= 16;
	
	private final PageFormat pageFormat;
	private final String htmlLogTemplate;
	
	/**
	 * Checks if there are is at least one available log template.
	 * 
	 * @return true if there is at least one available log template.
	 * @throws FileIOException if an I/O error occurs.
	 */
	public static boolean hasAvailableTemplates() throws FileIOException {
		return !getAvailableLogTemplates().isEmpty();
	}
	
	/**
	 * Gets the set of all available log templates users may choose from. Results are sorted alphabetically.
	 * 
	 * @return the set of all available log templates users may choose from, sorted alphabetically.
	 * @throws FileIOException if an I/O error occurs.
	 */
	public static Set<String> getAvailableLogTemplates() throws FileIOException {
		final File templateDataDirectory = getTemplateDirectory();
		final File[] templateFiles = templateDataDirectory.listFiles(new FileExtensionFilter(LOG_TEMPLATE_FILE_EXTENSION));
		// listFiles returns null when the path is not a directory or cannot be read. That case is
		// reported as a warning rather than as an empty set.
		if (templateFiles == null) {
			// Either not a directory or I/O error.
			throw new FileIOException(new File[] { templateDataDirectory }, SeverityLevel.WARNING);
		}
		
		// The TreeSet sorts names alphabetically and merges duplicate base names into one entry.
		final Set<String> templateNames = new TreeSet<String>(); // alphabetical order.
		for (final File templateFile : templateFiles) {
			templateNames.add(Utility.getBaseName(templateFile));
		}
		return templateNames;
	}
	
	/**
	 * Gets the directory in which default template files are located.
	 * 
	 * @return The directory in which default template files are located.
	 */
	public static File getTemplateDirectory() {
		// Templates always live in a fixed subdirectory of the user data directory from the
		// settings.
		return new File(UserSettings.get(Key.USER_DATA_DIRECTORY), LOG_TEMPLATE_DATA_DIR);
	}
	
	/**
	 * Initializes the template directory if necessary. This consists of creating the template directory and deploying
	 * the default template, if they do not exist already.
	 * 
	 * @throws FileIOException if an I/O error occurs.
	 * @throws FatalApplicationException if a fatal application error occurs.
	 */
	public static void initializeTemplateDirectory() throws FileIOException, FatalApplicationException {
		final File templateDataDirectory = new File(UserSettings.get(Key.USER_DATA_DIRECTORY), LOG_TEMPLATE_DATA_DIR);
		// Setup happens only when the directory is missing. An existing directory is left as is,
		// even if the default template has since been removed from it.
		if (!templateDataDirectory.exists()) {
			// Create the template directory and make sure we can write to it.
			if (!templateDataDirectory.mkdir() || !templateDataDirectory.canWrite()) {
				throw new FileIOException(new File[] { templateDataDirectory }, SeverityLevel.WARNING);
			}
			// Deploy the default PDF template file into the template directory.
			Utility.deployLocalResource(LOG_DEFAULT_TEMPLATE_RESOURCE_PATH, templateDataDirectory, LOG_DEFAULT_TEMPLATE_FILE_NAME);
		}
	}
	
	/**
	 * Performs lightweight initialization of the exporter. This may later be followed by one or more calls to
	 * {@link #exportDiveLogsToPdf} to carry out the actual dive export to PDF.
	 * 
	 * @param pageFormat			the PDF page format.
	 * @param htmlLogTemplateName	the name of the HTML log template used to generate PDF pages.
	 * @throws FileIOException if an I/O error occurs.
	 */
	public DiveLogExporter(final PageFormat pageFormat, final String htmlLogTemplateName) throws FileIOException {
		// Cache lightweight objects as fields.
		this.pageFormat = pageFormat;
		
		// Read the HTML log template as a string cache for the exporter.
		final String templateFullFileName = Utility.appendFileExtensionToName(htmlLogTemplateName, LOG_TEMPLATE_FILE_EXTENSION);
		// The template is read once here, so edits to the file after construction do not affect
		// this exporter. A missing or unreadable template fails construction.
		this.htmlLogTemplate = Utility.readFileToString(new File(getTemplateDirectory(), templateFullFileName));
	}
	
	/**
	 * Exports the given dive logs to PDF. The export is carried out in a background thread.
	 * 
	 * @param parent				the parent component.
	 * @param numDisplayPrecision	the number of decimal digits to use when reporting export progress.
	 * @param user					the user whose dives should be exported.
	 * @param dives					the dive logs to export.
	 * @param outputPdf				the output PDF file.
	 * @param actionOnCompletion	the file action to perform after PDF output generation has completed or null if no
	 * 								action should be performed.
	 * @precondition parent != null
	 * @precondition user != null
	 * @precondition dives != null
	 * @precondition outputPdf != null
	 */
	public void exportDiveLogsToPdf(final Component parent, final int numDisplayPrecision, final User user, final Set<Dive> dives,
	                                final File outputPdf, final Desktop.Action actionOnCompletion) {
		final int numDivesExported = dives.size();
		final StringBuilder pdfSubject = new StringBuilder();	// A list of dives that are part of this PDF as a subject.
		final List<String> htmlPages = new ArrayList<String>(numDivesExported);	// A collection of HTML pages comprising this PDF.
		// Sized for up to three temporary images per dive: rating, profile plot and legend.
		final Set<File> imageCache = Collections.synchronizedSet(new HashSet<File>(3 * numDivesExported)); // Temporary image files to delete afterwards.
		
		// An empty set returns before any dialog, thread or file is created. In that case no
		// output PDF is written and no completion action runs.
		if (dives.isEmpty()) { // Nothing to export.
			return;			   // No need to create a progress indicator and background thread if the dive set is empty.
		}
		/*
		 * Execute the export in a single-thread executor using a progress dialog with progress report.
		 */
		final ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Initialize the background worker.
				final ProgressBarDialog<Void, Void> progressBar = new ProgressBarDialog<Void, Void>(
					parent, new SwingWorker<Void, Void>() {
						@Override
						protected Void doInBackground() throws Exception {
							/*
							 * Emit an HTML page for each given dive. PDF pages are generated from dive logs that are
							 * serialized as HTML and dive-specific resources, e.g. images, which are stored in temporary
							 * files. These are added to the image cache so temporary files can be cleaned up.
							 */
							int progressCounter = 1;
							for (final Dive dive: dives) {
								// Cancellation is checked between dives and between the major
								// steps, so a dive page that has already started is always
								// finished.
								if (isCancelled()) {
									return null;
								}
								// Emit another page for the HTML file.
								emitSingleDiveLogPage(dive, pdfSubject, htmlPages, imageCache);
								// Update progress.
								setProgress((int) Utility.round(((float) progressCounter++) / numDivesExported * 100.0, numDisplayPrecision));
							}
							if (isCancelled()) {
								return null;
							}
							// Generate a PDF file from the collection of HTML pages.
							htmlToPdf(buildPdfTitle(dives), pdfSubject.toString(), user.getFullName(), htmlPages, outputPdf);
							if (isCancelled()) {
								return null;
							}
							// Finally, perform the requested action on the output PDF file.
							performActionOnFile(actionOnCompletion, outputPdf);
							return null;
						}
					},
					ApplicationMessageHandler.getStringText("DiveLogExporter.0"),
					false,
					true
				) {
					// Anonymous dialog subclass, so it needs its own serial version id.
					private static final long serialVersionUID = 32096800057880896L;
					
					/*
					 * Cancelling is deliberately a no-op.
					 */
					@Override
					protected void cancel() {
					}
				};
				
				// Set processing method of the progress dialog.
				try {
					progressBar.setVisible(true);
					try {
						progressBar.execute();
					} catch (CancellationException e) {
						// A cancel by the user returns from execute() instead, so any
						// cancellation that reaches here is reported as an error.
						if (!progressBar.wasCanceled()) {
							throw new ApplicationException(6, ApplicationException.SeverityLevel.ERROR, e);
						}
					} finally {
						progressBar.setVisible(false); // Closing dialog.
					}
				} catch (ApplicationException e) { // Any exception other than cancellation is handled directly.
					ApplicationExceptionHandler.handleException(parent, e, false);
				} catch (Exception e) {
					ApplicationExceptionHandler.handleException(parent, e, false);
				} finally {
					// Clean up any temporary images (rating, plot, ...), generated for individual dives, once
					// the worker is done with them. A worker that is still finishing a canceled page waits
					// for the loop, and the images it adds later are deleted at exit.
					try {
						// Each file is deleted independently. The result of delete() is ignored, so a file
						// that cannot be deleted does not stop the loop.
						synchronized (imageCache) {
							for (final File image : imageCache) {
								image.delete();
							}
						}
					} catch (Exception e) {
						ApplicationExceptionHandler.handleException(parent, e, true);
					}
					progressBar.dispose();
				}
			}
		});
		// Shutting down lets the one submitted task run to completion while accepting no
		// further tasks. The thread then ends when that task finishes.
		executor.shutdown();
	}
	
	private void emitSingleDiveLogPage(final Dive dive, final StringBuilder pdfSubject, final List<String> htmlPages, final Set<File> imageCache) throws FileIOException {
		// Add dive rating to dive log page.
		final Dive.Profile diveProfile = dive.getDiveProfile();
		// A rating image is always produced, which satisfies the non-null rating path that
		// generateLogPageFromDive requires.
		final File diveRatingImage = getTempRatingImage(dive);
		// Add profile plot to dive log if a profile was recorded.
		final File profilePlotImage = (diveProfile != null ? getTempProfilePlotImage(dive) : null);
		final File legendImage = (diveProfile != null ? getTempLegendImage() : null);
		// Temp files will be later deleted from FS.
		cacheFile(diveRatingImage, imageCache);
		cacheFile(profilePlotImage, imageCache);
		cacheFile(legendImage, imageCache);
		// Update PDF subject accordingly.
		if (pdfSubject.length() > 0) {
			pdfSubject.append(PDF_SUBJECT_DIVE_SEPARATOR);
		}
		pdfSubject.append(dive.toString());
		// Generate an HTML dive log page from the template with replaced placeholders and collect it.
		htmlPages.add(generateLogPageFromDive(this.htmlLogTemplate, dive,
			diveRatingImage.getAbsolutePath(),
			(profilePlotImage != null ? profilePlotImage.getAbsolutePath() : null),
			(legendImage != null ? legendImage.getAbsolutePath() : null)));
	}
	
	private static void performActionOnFile(final Desktop.Action action, final File file) throws ApplicationException {
		if (action != null) {
			if (Desktop.isDesktopSupported()) {
				final Desktop desktop = Desktop.getDesktop();
				if (desktop.isSupported(action)) {
					try {
						switch (action) {
							case OPEN:
								desktop.open(file);
								return;
								
							case PRINT:
								desktop.print(file);
								return;
								
							default:
								break;
						}
					} catch (IOException e) {
						// Intentionally left blank.
					}
				}
			}
			// This is reached whenever a non-null action could not be carried out: the desktop is
			// unsupported, the action is unsupported, the action is neither OPEN nor PRINT, or
			// opening or printing threw an IOException. A null action does nothing.
			throw new ApplicationException(9, null, ApplicationException.SeverityLevel.WARNING);
		}
	}
	
	public static FileExtensionFilter getLogTemplateFileExtensionFilter() {
		return LOG_TEMPLATE_FILE_EXTENSION_FILTER;
	}
	
	public static FileExtensionFilter getPdfFileExtensionFilter() {
		return PDF_FILE_EXTENSION_FILTER;
	}
	
	private void htmlToPdf(final String pdfTitle, final String pdfSubject, final String pdfAuthor, final List<String> htmlPages, final File pdfOutput) throws FileIOException {
		// Initialize output streams.
		FileOutputStream pdfOutputStream = null;
		Document document = null;
		try {
			// This flag is a static, library-wide setting, so it affects every later iText
			// document in the process, not just this one. PDF/A does not allow unembedded fonts,
			// so fonts must be embedded for the writer created below to produce a conforming file.
			FontFactory.defaultEmbedding = true;	// Required for PDF/A.
			pdfOutputStream = new FileOutputStream(pdfOutput);
			document = new Document();
			document.setPageSize(pageFormat.getPageRectangle());
			
			// Create a writer that listens to the document.
			final PdfWriter pdfWriter = PdfAWriter.getInstance(document, pdfOutputStream, PdfAConformanceLevel.PDF_A_1B);
			pdfWriter.setInitialLeading(PDF_DEFAULT_LEADING_VALUE);
			
			// Add metadata.
			document.addTitle(pdfTitle);
			// A subject is added only when at least one dive name was collected.
			if ((pdfSubject != null) && !pdfSubject.isEmpty()) {
				document.addSubject(pdfSubject);
			}
			document.addAuthor(pdfAuthor);
			document.addCreator(Utility.getApplicationNameAndVersion());
			document.addLanguage(UserSettings.get(Key.LOCALE_LANGUAGE));
			document.addCreationDate();
			// PDF/A needs XMP metadata and, for the RGB images, an sRGB output intent.
			pdfWriter.createXmpMetadata();
			
			// Open the PDF document.
			document.open();
			pdfWriter.setOutputIntents("Custom", "", "http://www.color.org", "sRGB IEC61966-2.1",
				ICC_Profile.getInstance(java.awt.color.ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData()));
			// Parsing pages requires an open document.
			assert(document.isOpen());
			
			// Add each HTML page to the PDF document as a new page.
			final XMLWorkerHelper xmlParser = XMLWorkerHelper.getInstance();
			for (final String page : htmlPages) {
				// Every dive starts on a fresh page, so each HTML page in the list maps to at
				// least one PDF page, in the iteration order of the given set.
				document.newPage();
				// Each page is parsed as XHTML, so the template must be well-formed enough for the
				// XML worker after its placeholders are replaced.
				xmlParser.parseXHtml(pdfWriter, document, new StringReader(page));
			}
		} catch (Exception e) {
			throw new FileIOException(new File[] { pdfOutput }, SeverityLevel.ERROR, e);
		} finally {
			// Close the document and the output streams.
			if (document != null) {
				// The document is closed before the stream so that iText can flush and finish the
				// file on a stream that is still open.
				document.close();
			}
			if (pdfOutputStream != null) {
				try {
					// A failure to close the stream is only reported. It does not replace an
					// exception already thrown from the try block.
					pdfOutputStream.close();
				} catch (Exception e) {
					// Report the failure without aborting.
					ApplicationExceptionHandler.handleException(null, e, true);
				}
			}
		}
	}
	
	private String buildPdfTitle(final Set<Dive> dives) {
		// If there is only one dive, that dive is used as PDF title.
		final Dive firstDive = Dive.getFirstDive(dives);
		// Called only with a non-empty set. With exactly one dive, its string form is the title.
		if (dives.size() < 2) {
			return firstDive.toString();
		}
		// If there is more than one dive, the first and last dives form the PDF title.
		final String lastDive = Dive.getLastDive(dives).toString();
		// For several dives the title is "first - last", for example "Dive 1 - Dive 7".
		return firstDive + " - " + lastDive;
	}
	
	private void cacheFile(final File file, final Set<File> cache) {
		if (file != null) {
			cache.add(file);
		}
	}
	
	/**
	 * Replaces all dive related template placeholders with actual data from the passed dive.
	 * @precondition diveRatingImagePath != null
	 */
	private String generateLogPageFromDive(final String htmlTemplate, final Dive dive, final String diveRatingImagePath, final String profileImagePath, final String legendImagePath) {
		String template = htmlTemplate;
		// Every placeholder is visited for every page. Placeholders that are missing from the
		// template are left unchanged by String.replace, so a template may use any subset of them.
		for (final TemplatePlaceholder placeholder : TemplatePlaceholder.values()) {
			switch (placeholder) {
				// Labels:
				case DIVE_TIME_LABEL:
					template = replaceTemplatePlaceholder(template, placeholder, ApplicationMessageHandler.getStringText("SingleDiveInfoPanel.1"));
					break;
				case DIVE_AVG_DEPTH_LABEL:
					template = replaceTemplatePlaceholder(template, placeholder, ApplicationMessageHandler.getStringText("SingleDiveInfoPanel.2"));
					break;
				case DIVE_MAX_DEPTH_LABEL:
					template = replaceTemplatePlaceholder(template, placeholder, ApplicationMessageHandler.getStringText("SingleDiveInfoPanel.3"));
					break;
				case DIVE_GAS_LABEL:
					template = replaceTemplatePlaceholder(template, placeholder, ApplicationMessageHandler.getStringText("SingleDiveInfoPanel.4"));
					break;
				case DIVE_SAC_LABEL:
					template = replaceTemplatePlaceholder(template, placeholder, ApplicationMessageHandler.getStringText("SingleDiveInfoPanel.6"));
					break;
				case DIVE_CYLINDER_LABEL:
					template = replaceTemplatePlaceholder(template, placeholder, ApplicationMessageHandler.getStringText("SingleDiveInfoPanel.8"));
					break;
				case DIVE_BOTTOM_TEMP_LABEL:
					template = replaceTemplatePlaceholder(template, placeholder, ApplicationMessageHandler.getStringText("SingleDiveInfoPanel.10"));
					break;
				case DIVE_BUDDY_LABEL:
					template = replaceTemplatePlaceholder(template, placeholder, ApplicationMessageHandler.getStringText("SingleDiveInfoPanel.12"));
					break;
				
				// Values:
				case DIVE_TITLE:
					template = replaceTemplatePlaceholder(template, placeholder, dive.toString());
					break;
				case DIVE_TIME:
					template = replaceTemplatePlaceholder(template, placeholder, dive.getDiveTime());
					break;
				case DIVE_AVG_DEPTH:
					template = replaceTemplatePlaceholder(template, placeholder, dive.getAverageDepth());
					break;
				case DIVE_MAX_DEPTH:
					template = replaceTemplatePlaceholder(template, placeholder, dive.getMaxDepth());
					break;
				case DIVE_GAS:
					template = replaceTemplatePlaceholder(template, placeholder, dive.getGas());
					break;
				case DIVE_SAC:
					template = replaceTemplatePlaceholder(template, placeholder, dive.getSacRate());
					break;
				case DIVE_CYLINDER:
					template = replaceTemplatePlaceholder(template, placeholder, dive.getCylinder());
					break;
				case DIVE_BOTTOM_TEMP:
					template = replaceTemplatePlaceholder(template, placeholder, dive.getBottomTemperature());
					break;
				case DIVE_BUDDY:
					template = replaceTemplatePlaceholder(template, placeholder, dive.getBuddy());
					break;
				case DIVE_NOTES:
					template = replaceTemplatePlaceholder(template, placeholder, dive.getNotes());
					break;
				case DIVE_RATING:
					template = replaceTemplatePlaceholder(template, placeholder, diveRatingImagePath);
					break;
				case PROFILE_PLOT:
					template = replaceTemplatePlaceholder(template, placeholder, profileImagePath);
					break;
				case PROFILE_LEGEND:
					template = replaceTemplatePlaceholder(template, placeholder, legendImagePath);
					break;
			}
		}
		return template;
	}
	
	/**
	 * Renders the rating of the given dive into a temporary file for subsequent post-processing in the
	 * PDF creation process.
	 */
	private File getTempRatingImage(final Dive dive) throws FileIOException {
		// Produce an image of the rating of the given dive at 72 dpi.
		final RenderedImage ratingImage = ImageUtility.getComponentImage(RatingPanel.getRatingPanelComponent(null, dive),
		                                                                 ImageUtility.scaleNativeToOutputDpi(RatingPanel.PANEL_DIMENSIONS.width, PageFormat.DEFAULT_OUTPUT_DPI),
		                                                                 ImageUtility.scaleNativeToOutputDpi(RatingPanel.PANEL_DIMENSIONS.height, PageFormat.DEFAULT_OUTPUT_DPI),
		                                                                 PAPER_COLOR, PAPER_COLOR);
		return getImageTempFile(ratingImage);
	}
	
	/**
	 * Renders the profile plot of the given dive into a temporary file for subsequent post-processing in the
	 * PDF creation process.
	 */
	private File getTempProfilePlotImage(final Dive dive) throws FileIOException {
		// Produce an image of the profile plot with the width of the given page (at 72 dpi) and half its height.
		final Dimension pageSize = pageFormat.getPageDimensions();
		final RenderedImage profilePlotImage = ImageUtility.getComponentImage(ProfilePlotImage.getPlotComponent(dive, true),
		                                                                      ImageUtility.scaleNativeToOutputDpi(pageSize.width, PageFormat.DEFAULT_OUTPUT_DPI),
		                                                                      ImageUtility.scaleNativeToOutputDpi((float) Math.ceil(PROFILE_IMAGE_REL_HEIGHT * pageSize.height), PageFormat.DEFAULT_OUTPUT_DPI),
		                                                                      PAPER_COLOR, PAPER_COLOR);
		return getImageTempFile(profilePlotImage);
	}
	
	/**
	 * Renders the legend of the profile plot into a temporary file for subsequent post-processing in the PDF creation
	 * process.
	 */
	private File getTempLegendImage() throws FileIOException {
		// Produce an image of the legend with the width of the given page (at 72 dpi) and a height equal to a single line of text.
		final Dimension pageSize = pageFormat.getPageDimensions();
		final JComponent component = AscendRateJLabel.getLegendComponent();
		// The legend is one text line high, measured from the component's current font, so
		// changing that font changes the image height.
		final int lineHeight = component.getFontMetrics(component.getFont()).getHeight();
		final RenderedImage legendImage = ImageUtility.getComponentImage(component,
		                                                                      ImageUtility.scaleNativeToOutputDpi(pageSize.width, PageFormat.DEFAULT_OUTPUT_DPI),
		                                                                      ImageUtility.scaleNativeToOutputDpi(lineHeight, PageFormat.DEFAULT_OUTPUT_DPI),
		                                                                      PAPER_COLOR, PAPER_COLOR);
		return getImageTempFile(legendImage);
	}
	
	private File getImageTempFile(final RenderedImage image) throws FileIOException {
		// Store the image in a temporary file named by a random id.
		final String tempImageFileName = Utility.toRandomId(image);
		final File tempImageFile = Utility.createTempFile(Utility.appendFileExtensionToName(tempImageFileName, IMAGE_FILE_EXTENSION));
		// The image is written as GIF. The paths of these files are what the HTML pages reference
		// as image sources.
		saveImageToFile(image, IMAGE_FILE_EXTENSION, tempImageFile);
		return tempImageFile;
	}
	
	/**
	 * Updates the value of the HTML template placeholder with the String-representation of the given object. Placeholders
	 * that are not passed as argument to this method are left untouched.
	 * 
	 * @param template		the HTML log template used to replace the given placeholder.
	 * @param placeholder	placeholders contained in the given HTML template that should be replaced.
	 * @param valueObject	the object to represent by the placeholder. valueObject being null means the
	 *                      placeholder should be deleted (replaced by the empty string).
	 * @return the updated HTML template where the given placeholders are replaced by their String-representation.
	 */
	private String replaceTemplatePlaceholder(final String template, final TemplatePlaceholder placeholder, final Object valueObject) {
		if (valueObject != null) {
			// The value is HTML-escaped.
			return template.replace(placeholder.getPlaceholder(), HtmlEncoder.encode(valueObject.toString()));
		} else {
			// If value is null, we replace the placeholder with an empty String.
			return template.replace(placeholder.getPlaceholder(),"");
		}
	}
	
	/**
	 * Saves the given image to the given file in the given image format.
	 * 
	 * @param image			the image to save.
	 * @param imageFormat	the image format.
	 * @param imageFile		the file to which to save the image.
	 * @throws FileIOException if an I/O error occurs.
	 */
	private void saveImageToFile(final RenderedImage image, final String imageFormat, final File imageFile) throws FileIOException {
		try {
			ImageIO.write(image, imageFormat, imageFile);
		} catch (IOException e) {
			throw new FileIOException(new File[] { imageFile }, SeverityLevel.ERROR, e);
		}
	}
	
	/**
	 * HTML log template placeholders. Each placeholder will be replaced with dive-specific data in order to generate
	 * a customized dive log from the HTML log template.
	 * 
	 * @see #getLogTemplateFileExtensionFilter().
	 */
	private enum TemplatePlaceholder {
		/** Dive time label, e.g., "Dive time:". */
		DIVE_TIME_LABEL			("__DIVE_TIME_LABEL__"),
		/** Dive average depth label, e.g., "Avg. depth:". */
		DIVE_AVG_DEPTH_LABEL	("__DIVE_AVG_DEPTH_LABEL__"),
		/** Dive maximum depth label, e.g., "Max. depth:". */
		DIVE_MAX_DEPTH_LABEL	("__DIVE_MAX_DEPTH_LABEL__"),
		/** Dive gas label, e.g., "Gas:". */
		DIVE_GAS_LABEL			("__DIVE_GAS_LABEL__"),
		/** Dive SAC label, e.g., "SAC rate:". */
		DIVE_SAC_LABEL			("__DIVE_SAC_LABEL__"),
		/** Dive cylinder label, e.g., "Cylinder type:". */
		DIVE_CYLINDER_LABEL		("__DIVE_CYLINDER_LABEL__"),
		/** Dive bottom temperature label, e.g., "Water temp.:". */
		DIVE_BOTTOM_TEMP_LABEL	("__DIVE_BOTTOM_TEMP_LABEL__"),
		/** Dive buddy label, e.g., "Dive buddy:". */
		DIVE_BUDDY_LABEL		("__DIVE_BUDDY_LABEL__"),
		/** Dive title. */
		DIVE_TITLE				("__DIVE_TITLE__"),
		/** Dive time, e.g., "40.1 min". */
		DIVE_TIME				("__DIVE_TIME__"),
		/** Dive average depth, e.g., "12.8 m". */
		DIVE_AVG_DEPTH			("__DIVE_AVG_DEPTH__"),
		/** Dive maximum depth, e.g., "15.2 m". */
		DIVE_MAX_DEPTH			("__DIVE_MAX_DEPTH__"),
		/** Dive gas, e.g., "EAN40". */
		DIVE_GAS				("__DIVE_GAS__"),
		/** Dive SAC rate, e.g., "15 l/min". */
		DIVE_SAC				("__DIVE_SAC__"),
		/** Dive cylinder, e.g., "10L/300bar". */
		DIVE_CYLINDER			("__DIVE_CYLINDER__"),
		/** Dive bottom temperature, e.g., "18.5 C". */
		DIVE_BOTTOM_TEMP		("__DIVE_BOTTOM_TEMP__"),
		/** Dive buddy. */
		DIVE_BUDDY				("__DIVE_BUDDY__"),
		/** Dive notes. Notes are HTML-escaped. */
		DIVE_NOTES				("__DIVE_NOTES__"),
		/** Dive rating image source path. */
		DIVE_RATING				("__DIVE_RATING_IMG_SRC__"),
		/** Dive profile plot image source path. */
		PROFILE_PLOT			("__PROFILE_PLOT_IMG_SRC__"),
		/** Dive profile plot legend image source path. */
		PROFILE_LEGEND			("__PROFILE_LEGEND_IMG_SRC__");
		
		/** The HTML log template placeholder. */
		private final String placeholder;
		
		private TemplatePlaceholder(final String placeholder) {
			this.placeholder = placeholder;
		}
		
		public String getPlaceholder() {
			return placeholder;
		}
	}
}
