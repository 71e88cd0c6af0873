/*
 * Exports two dives to PDF with the default template and checks the file. It must have two pages,
 * the user's full name as Author and each dive's toString on its own page in set order. No new
 * .gif files may remain in the temporary directory. The export runs on a worker, so the test polls
 * until the PDF has content and no ProgressBarDialog is still displayable.
 */
package brinelix.test.java.core;

import java.awt.Window;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.measure.unit.NonSI;

import brinelix.main.java.core.Cylinder;
import brinelix.main.java.core.Device;
import brinelix.main.java.core.Dive;
import brinelix.main.java.core.DiveLogExporter;
import brinelix.main.java.core.Diver;
import brinelix.main.java.core.Gas;
import brinelix.main.java.core.Site;
import brinelix.main.java.core.User;
import brinelix.main.java.gui.ProgressBarDialog;
import brinelix.main.java.gui.UserSettings;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.jscience.physics.amount.Amount;
import org.junit.Assert;
import org.junit.Test;

/**
 * Tests the PDF export of dives from the default template.
 */
public final class DiveLogExporterTest extends ApplicationBaseTest {
	
	private static final FilenameFilter IMAGES = (directory, name) -> name.endsWith(".gif");
	
	@Test public void testExportDiveLogsToPdf() throws Exception {
		// Deploy the current default template afresh.
		final File templates = DiveLogExporter.getTemplateDirectory();
		new File(templates, DiveLogExporter.LOG_DEFAULT_TEMPLATE_FILE_NAME).delete();
		// File.delete removes only an empty directory, which is why the template file is deleted
		// first.
		templates.delete();
		templates.getParentFile().mkdirs();
		DiveLogExporter.initializeTemplateDirectory();
		
		final User user = new User("Karel", "Novotny", "karnov");
		final Set<Dive> dives = new TreeSet<Dive>();
		for (int i = 1; i <= 2; i++) {
			// "2012-12-2" + i gives the dates 2012-12-21 and 2012-12-22.
			final Dive dive = new Dive(new Device("Suunto", "Vytec", "123ABC"), "2012-12-2" + i + " 10:00:00", 1800f, 20f, 10f, 50f, 18f,
				new Site("Cairns", "Reef " + i), "Notes " + i, new Diver("Jan", "Novak"), Gas.blendGas(32, 0),
				new Cylinder(Amount.valueOf(12.0d, NonSI.LITER), Amount.valueOf(232.0d, NonSI.BAR)), 3);
			// The two new Float[4] arrays hold only nulls.
			dive.setDiveProfile(new Float[] { 0f, 600f, 1200f, 1800f }, new Float[] { 0f, 20f, 10f, 0f },
				new Float[4], new Float[4], new Integer[] { 0, 0, 0, 0 });
			dives.add(dive);
		}
		final File pdf = new File(templates.getParentFile(), "dives.pdf");
		pdf.delete();
		final File tempDirectory = new File(System.getProperty("java.io.tmpdir"));
		// Snapshot of the .gif files that already exist, so that only files the export creates are
		// counted afterwards.
		final Set<String> tempImages = new TreeSet<String>(Arrays.asList(tempDirectory.list(IMAGES)));
		new DiveLogExporter(DiveLogExporter.PageFormat.valueOf(UserSettings.get(UserSettings.Key.EXPORT_PAGE_FORMAT)), "Default")
			.exportDiveLogsToPdf(null, UserSettings.getInt(UserSettings.Key.DISPLAY_PRECISION), user, dives, pdf, null);
		
		// The worker is done when the file is written and its progress dialog is gone.
		for (int t = 0; t < 600 && (pdf.length() == 0 || hasProgressDialog()); t++) {
			// Polls at most 600 times at 100 ms intervals, which is 60 s.
			Thread.sleep(100);
		}
		final PdfReader reader = new PdfReader(pdf.getPath());
		Assert.assertEquals(2, reader.getNumberOfPages());
		Assert.assertEquals(user.getFullName(), reader.getInfo().get("Author"));
		// The TreeSet's iteration order fixes which page each dive is expected on.
		int page = 1;
		for (final Dive dive : dives) {
			Assert.assertTrue(PdfTextExtractor.getTextFromPage(reader, page++).contains(dive.toString()));
		}
		reader.close();
		// The temporary images of the pages are gone once the export is done.
		final Set<String> left = new TreeSet<String>(Arrays.asList(tempDirectory.list(IMAGES)));
		left.removeAll(tempImages);
		Assert.assertEquals(new TreeSet<String>(), left);
	}
	
	private static boolean hasProgressDialog() {
		for (final Window window : Window.getWindows()) {
			// isDisplayable stays true until the dialog is disposed, even after it is hidden.
			if ((window instanceof ProgressBarDialog) && window.isDisplayable()) {
				return true;
			}
		}
		return false;
	}
}
