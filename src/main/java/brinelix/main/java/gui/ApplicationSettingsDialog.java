/*
 * Builds a modal settings dialog with environment, units, print/export and miscellaneous tabs,
 * each control pre-filled from UserSettings, and writes the edited values back when the save
 * button is pressed. The constructor lays out every panel, then loads each GenericJComboBox with
 * its available choices and the stored selection. On save, the listener stores the language,
 * checks the date/time pattern by formatting a trial date, and only if that succeeds stores
 * template, page format, units and the two flags. It then resets the display units, reloads menu
 * and search hints only when the language changed, refreshes the main window and disposes the
 * dialog even if a refresh throws.
 */
package brinelix.main.java.gui;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import javax.measure.quantity.Duration;
import javax.measure.quantity.Length;
import javax.measure.quantity.Pressure;
import javax.measure.quantity.Temperature;
import javax.measure.quantity.Volume;
import javax.measure.unit.Unit;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import brinelix.main.java.core.DiveLogExporter;
import brinelix.main.java.core.DiveLogExporter.PageFormat;
import brinelix.main.java.core.Locales;
import brinelix.main.java.core.Units;
import brinelix.main.java.core.Utility;
import brinelix.main.java.core.exceptions.ApplicationException;
import brinelix.main.java.core.exceptions.ApplicationExceptionHandler;
import brinelix.main.java.gui.UserSettings.Key;

/**
 * The dialog implementation to change application settings.
 */
public class ApplicationSettingsDialog extends ModalJDialog
{
	private static final long serialVersionUID = -7855580312843745952L;

	/**
	 * Shared by the field tooltip and the invalid-format warning; it is built once at class load,
	 * so the sample outputs show the time the class was loaded, not the time the dialog opens.
	 */
	private final static StringBuilder DATE_TIME_FORMAT_EXAMPLES = new StringBuilder();

	static
	{
		// Each pattern is rendered against the same instant so the user can compare outputs side
		// by side.
		String[] sampleFormats = { "dd/MM/yyyy h:mm a", "HH:mm:ss dd.MM.yy", "EEE, d MMM yyyy HH:mm:ssZ" };
		Date sampleDate = new Date();

		for (String format : sampleFormats)
		{
			// Produces one line per pattern in the form "pattern => formatted sample", each ending
			// in the newline separator.
			DATE_TIME_FORMAT_EXAMPLES.append(format).append(" => ").append(Utility.dateToFormattedString(sampleDate, format))
					.append(Utility.STRING_NEWLINE_SEPARATOR);
		}
	}

	/**
	 * Becomes the dialog's content pane below; the tabs go in its center and the save button row
	 * in its south.
	 */
	private final JPanel contentPanel = new JPanel();

	public ApplicationSettingsDialog(Component parent)
	{
		super(parent, ApplicationMessageHandler.getWindowTitleString("SettingsDialog.0"));

		getContentPane().setLayout(new BorderLayout());

		// The unit sets are fetched up front but loaded into their combo boxes only after the
		// units tab has been laid out.
		Set<Unit<Duration>> durationUnits = Units.getAvailableUnits(Duration.class);
		Set<Unit<Length>> lengthUnits = Units.getAvailableUnits(Length.class);
		Set<Unit<Pressure>> pressureUnits = Units.getAvailableUnits(Pressure.class);
		Set<Unit<Volume>> volumeUnits = Units.getAvailableUnits(Volume.class);
		Set<Unit<Temperature>> temperatureUnits = Units.getAvailableUnits(Temperature.class);

		setContentPane(contentPanel);
		contentPanel.setLayout(new BorderLayout(0, 0));
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		contentPanel.add(tabbedPane, BorderLayout.CENTER);
		tabbedPane.setBorder(null);

		JPanel environmentPanel = new JPanel();
		tabbedPane.addTab(ApplicationMessageHandler.getStringText("ApplicationSettingsDialog.0"), environmentPanel);
		environmentPanel.setLayout(new BoxLayout(environmentPanel, BoxLayout.Y_AXIS));

		JPanel languagePanel = new JPanel();
		languagePanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				ApplicationMessageHandler.getStringText("ApplicationSettingsDialog.2"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		environmentPanel.add(languagePanel);

		// A single-cell grid: column weight 1.0 lets the combo box with its HORIZONTAL fill
		// stretch across the panel width, and the trailing Double.MIN_VALUE entries close the
		// weight arrays.
		GridBagLayout gbl_languagePanel = new GridBagLayout();
		gbl_languagePanel.columnWidths = new int[] { 31, 0 };
		gbl_languagePanel.rowHeights = new int[] { 22, 0 };
		gbl_languagePanel.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		gbl_languagePanel.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		languagePanel.setLayout(gbl_languagePanel);

		final GenericJComboBox<Locale> availableLanguages = new GenericJComboBox<Locale>();
		GridBagConstraints gbc_availableLanguages = new GridBagConstraints();
		gbc_availableLanguages.fill = GridBagConstraints.HORIZONTAL;
		gbc_availableLanguages.anchor = GridBagConstraints.NORTH;
		gbc_availableLanguages.gridx = 0;
		gbc_availableLanguages.gridy = 0;
		languagePanel.add(availableLanguages, gbc_availableLanguages);
		// Preselects the locale that matches the stored language name, so the box opens on the
		// current setting.
		GenericJComboBox.loadGenericComboBox(availableLanguages, Locales.getAvailableLocales(),
				Locales.getLocaleForName(UserSettings.get(Key.LOCALE_LANGUAGE)));

		JPanel dateFormatPanel = new JPanel();
		dateFormatPanel.setBorder(new TitledBorder(null, ApplicationMessageHandler.getStringText("ApplicationSettingsDialog.1"),
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		environmentPanel.add(dateFormatPanel);

		// Pre-filled with the stored pattern; its tooltip is the example list passed through
		// Utility.encodeAsHtml.
		final JTextField dateTimeFormatValue = new JTextField(UserSettings.get(Key.DATE_TIME_FORMAT_STRING));
		String dateTimeFormatTooltipText = DATE_TIME_FORMAT_EXAMPLES.toString();
		dateTimeFormatValue.setToolTipText(Utility.encodeAsHtml(dateTimeFormatTooltipText));
		dateTimeFormatValue.setHorizontalAlignment(SwingConstants.CENTER);
		dateFormatPanel.add(dateTimeFormatValue);
		dateTimeFormatValue.setColumns(15);

		JPanel unitsPanel = new JPanel();
		tabbedPane.addTab(ApplicationMessageHandler.getStringText("ApplicationSettingsDialog.10"), unitsPanel);
		// Three columns (label, gap, growing field) and nine rows alternating content and gap, so
		// the five label/combo pairs added below sit in columns 1 and 3 of rows 1, 3, 5, 7 and 9.
		unitsPanel.setLayout(new FormLayout(new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("default:grow"), }, new RowSpec[] {
				FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, }));

		JPanel printExportPanel = new JPanel();
		tabbedPane.addTab(ApplicationMessageHandler.getStringText("ApplicationSettingsDialog.35"), null, printExportPanel, null);
		printExportPanel.setLayout(new BoxLayout(printExportPanel, BoxLayout.Y_AXIS));

		JPanel templatePanel = new JPanel();
		printExportPanel.add(templatePanel);
		templatePanel.setBorder(new TitledBorder(null, ApplicationMessageHandler.getStringText("ApplicationSettingsDialog.7"),
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagLayout gbl_templatePanel = new GridBagLayout();
		gbl_templatePanel.columnWidths = new int[] { 31, 0 };
		gbl_templatePanel.rowHeights = new int[] { 22, 0 };
		gbl_templatePanel.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		gbl_templatePanel.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		templatePanel.setLayout(gbl_templatePanel);

		final GenericJComboBox<String> availableLogTemplates = new GenericJComboBox<String>();
		GridBagConstraints gbc_availableLogTemplates = new GridBagConstraints();
		gbc_availableLogTemplates.fill = GridBagConstraints.HORIZONTAL;
		gbc_availableLogTemplates.anchor = GridBagConstraints.NORTH;
		gbc_availableLogTemplates.gridx = 0;
		gbc_availableLogTemplates.gridy = 0;
		templatePanel.add(availableLogTemplates, gbc_availableLogTemplates);

		try
		{
			// Lists the exporter's templates and preselects the one stored in the settings.
			GenericJComboBox.loadGenericComboBox(availableLogTemplates, DiveLogExporter.getAvailableLogTemplates(),
					UserSettings.get(Key.LOG_HTML_TEMPLATE));
		}
		catch (ApplicationException e)
		{
			// Only exceptions whose severity ranks before ERROR reach the handler; ERROR or higher
			// is not shown here and the dialog still opens, with the template box as loading left
			// it.
			if (e.getSeverity().compareTo(ApplicationException.SeverityLevel.ERROR) < 0)
			{
				ApplicationExceptionHandler.handleException(this, e, false);
			}
		}

		JPanel pageFormatPanel = new JPanel();
		pageFormatPanel.setBorder(new TitledBorder(null, ApplicationMessageHandler.getStringText("ApplicationSettingsDialog.36"),
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		printExportPanel.add(pageFormatPanel);
		GridBagLayout gbl_pageFormatPanel = new GridBagLayout();
		gbl_pageFormatPanel.columnWidths = new int[] { 31, 0 };
		gbl_pageFormatPanel.rowHeights = new int[] { 22, 0 };
		gbl_pageFormatPanel.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		gbl_pageFormatPanel.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		pageFormatPanel.setLayout(gbl_pageFormatPanel);

		final GenericJComboBox<PageFormat> availablePageFormats = new GenericJComboBox<PageFormat>();
		GridBagConstraints gbc_availablePageFormats = new GridBagConstraints();
		gbc_availablePageFormats.fill = GridBagConstraints.HORIZONTAL;
		gbc_availablePageFormats.anchor = GridBagConstraints.NORTH;
		gbc_availablePageFormats.gridx = 0;
		gbc_availablePageFormats.gridy = 0;
		pageFormatPanel.add(availablePageFormats, gbc_availablePageFormats);
		// The stored page format string is turned back into a PageFormat with valueOf, so it must
		// match the toString form written on save.
		GenericJComboBox.loadGenericComboBox(availablePageFormats, PageFormat.getValues(),
				PageFormat.valueOf(UserSettings.get(Key.EXPORT_PAGE_FORMAT)));

		JPanel miscPanel = new JPanel();
		miscPanel.setLayout(new BoxLayout(miscPanel, BoxLayout.Y_AXIS));
		tabbedPane.addTab(ApplicationMessageHandler.getStringText("ApplicationSettingsDialog.12"), miscPanel);

		JLabel lblTime = new JLabel(Utility.withColon(ApplicationMessageHandler.getStringText("ApplicationSettingsDialog.13"))); //$NON-NLS-1$

		// Constraint string reads column 1, row 1, right-aligned, default height, placing the
		// label beside its combo box in column 3.
		unitsPanel.add(lblTime, "1, 1, right, default");

		// setLabelFor links each label to its combo box for accessibility and mnemonic focus.
		GenericJComboBox<Unit<Duration>> timeUnit = new GenericJComboBox<Unit<Duration>>();
		lblTime.setLabelFor(timeUnit);
		unitsPanel.add(timeUnit, "3, 1, fill, default");

		JLabel lblDepth = new JLabel(Utility.withColon(ApplicationMessageHandler.getStringText("ApplicationSettingsDialog.16"))); //$NON-NLS-1$
		unitsPanel.add(lblDepth, "1, 3, right, default");

		GenericJComboBox<Unit<Length>> depthUnit = new GenericJComboBox<Unit<Length>>();
		lblDepth.setLabelFor(depthUnit);
		unitsPanel.add(depthUnit, "3, 3, fill, default");

		JLabel lblPressure = new JLabel(
				Utility.withColon(ApplicationMessageHandler.getStringText("ApplicationSettingsDialog.19"))); //$NON-NLS-1$
		unitsPanel.add(lblPressure, "1, 5, right, default");

		GenericJComboBox<Unit<Pressure>> pressureUnit = new GenericJComboBox<Unit<Pressure>>();
		lblPressure.setLabelFor(pressureUnit);
		unitsPanel.add(pressureUnit, "3, 5, fill, default");

		JLabel lblVolume = new JLabel(Utility.withColon(ApplicationMessageHandler.getStringText("ApplicationSettingsDialog.22"))); //$NON-NLS-1$
		unitsPanel.add(lblVolume, "1, 7, right, default");

		GenericJComboBox<Unit<Volume>> volumeUnit = new GenericJComboBox<Unit<Volume>>();
		lblVolume.setLabelFor(volumeUnit);
		unitsPanel.add(volumeUnit, "3, 7, fill, default");

		JLabel lblTemperature = new JLabel(
				Utility.withColon(ApplicationMessageHandler.getStringText("ApplicationSettingsDialog.25"))); //$NON-NLS-1$
		unitsPanel.add(lblTemperature, "1, 9, right, default");

		GenericJComboBox<Unit<Temperature>> temperatureUnit = new GenericJComboBox<Unit<Temperature>>();
		lblTemperature.setLabelFor(temperatureUnit);
		unitsPanel.add(temperatureUnit, "3, 9, fill, default");

		// Unit.valueOf parses the stored unit text and asType narrows it to the quantity of the
		// box; asType throws ClassCastException if the parsed unit has a different dimension, for
		// example a length unit stored under the time key.
		GenericJComboBox.loadGenericComboBox(timeUnit, durationUnits,
				Unit.valueOf(UserSettings.get(Key.DISPLAY_TIME_UNIT)).asType(Duration.class));
		GenericJComboBox.loadGenericComboBox(depthUnit, lengthUnits,
				Unit.valueOf(UserSettings.get(Key.DISPLAY_DEPTH_UNIT)).asType(Length.class));
		GenericJComboBox.loadGenericComboBox(pressureUnit, pressureUnits,
				Unit.valueOf(UserSettings.get(Key.DISPLAY_PRESSURE_UNIT)).asType(Pressure.class));
		GenericJComboBox.loadGenericComboBox(volumeUnit, volumeUnits,
				Unit.valueOf(UserSettings.get(Key.DISPLAY_VOLUME_UNIT)).asType(Volume.class));
		GenericJComboBox.loadGenericComboBox(temperatureUnit, temperatureUnits,
				Unit.valueOf(UserSettings.get(Key.DISPLAY_TEMPERATURE_UNIT)).asType(Temperature.class));

		final JPanel automaticUpdates = new JPanel();
		automaticUpdates.setBorder(new TitledBorder(null, ApplicationMessageHandler.getStringText("ApplicationSettingsDialog.28"), //$NON-NLS-1$
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		miscPanel.add(automaticUpdates);
		automaticUpdates.setLayout(new BoxLayout(automaticUpdates, BoxLayout.Y_AXIS));

		final JLabel lblAutomaticUpdates = new JLabel(ApplicationMessageHandler.getStringText("ApplicationSettingsDialog.29"));
		automaticUpdates.add(lblAutomaticUpdates);

		// Starts checked or unchecked according to the stored boolean.
		JCheckBox chckbxAutomaticUpdates = new JCheckBox(
				ApplicationMessageHandler.getStringText("ApplicationSettingsDialog.30"), //$NON-NLS-1$
				UserSettings.getBoolean(Key.AUTO_UPDATE));
		lblAutomaticUpdates.setLabelFor(chckbxAutomaticUpdates);
		automaticUpdates.add(chckbxAutomaticUpdates);

		final JPanel errorReporting = new JPanel();
		errorReporting.setBorder(new TitledBorder(null, ApplicationMessageHandler.getStringText("ApplicationSettingsDialog.31"), //$NON-NLS-1$
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		miscPanel.add(errorReporting);
		errorReporting.setLayout(new BoxLayout(errorReporting, BoxLayout.Y_AXIS));

		final JLabel lblErrorReporting = new JLabel(ApplicationMessageHandler.getStringText("ApplicationSettingsDialog.32"));
		errorReporting.add(lblErrorReporting);

		final JCheckBox chckbxReportErrors = new JCheckBox(
				ApplicationMessageHandler.getStringText("ApplicationSettingsDialog.33"), //$NON-NLS-1$
				UserSettings.getBoolean(Key.ERROR_REPORTING));
		lblErrorReporting.setLabelFor(chckbxReportErrors);
		errorReporting.add(chckbxReportErrors);

		final JPanel buttonPane = new JPanel();
		contentPanel.add(buttonPane, BorderLayout.SOUTH);
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));

		JButton btnSave = new JButton(ApplicationMessageHandler.getStringText("ApplicationSettingsDialog.34"));
		// doAction runs when the save button is pressed and reads every control captured from the
		// constructor.
		btnSave.addActionListener(new ActionListenerAdapter(parent)
		{
			@Override
			public void doAction(ActionEvent event)
			{
				Locale selectedLanguage = availableLanguages.getSelectedItem();
				// Compared before the new value is stored, so the test sees the previous setting;
				// for example stored "en" and selected "de" gives true and later triggers the menu
				// reload.
				boolean requiresMenuReset = !selectedLanguage.toString().equals(UserSettings.get(Key.LOCALE_LANGUAGE));

				// Language is applied and stored before the pattern check, so if the pattern is
				// rejected the new language stays in effect while the dialog remains open.
				ApplicationMessageHandler.setLocale(selectedLanguage);
				UserSettings.put(Key.LOCALE_LANGUAGE, selectedLanguage.toString());

				String dateTimeFormat = dateTimeFormatValue.getText();
				try
				{
					// A trial format of the current date; the output is discarded and only whether
					// it throws IllegalArgumentException decides if the pattern is stored.
					Utility.dateToFormattedString(new Date(), dateTimeFormat);
					UserSettings.put(Key.DATE_TIME_FORMAT_STRING, dateTimeFormat);
				}
				catch (IllegalArgumentException e)
				{
					// Message 15 receives the rejected pattern and the example list as arguments;
					// the return below keeps the dialog open and skips every later setting.
					ApplicationMessageHandler.displayUIMessage(ApplicationSettingsDialog.this,
							15, new String[] { dateTimeFormat, DATE_TIME_FORMAT_EXAMPLES.toString() },
							JOptionPane.WARNING_MESSAGE);
					return;
				}

				// Stored exactly as shown in the box, which is also the form the constructor
				// preselects from.
				UserSettings.put(Key.LOG_HTML_TEMPLATE, availableLogTemplates.getSelectedItem());
				UserSettings.put(Key.EXPORT_PAGE_FORMAT, availablePageFormats.getSelectedItem().toString());

				// All five units are read before anything is stored so the in-memory reset and the
				// stored strings use the same selections.
				Unit<Duration> duration = timeUnit.getSelectedItem();
				Unit<Length> length = depthUnit.getSelectedItem();
				Unit<Pressure> pressure = pressureUnit.getSelectedItem();
				Unit<Volume> volume = volumeUnit.getSelectedItem();
				Unit<Temperature> temperature = temperatureUnit.getSelectedItem();

				// Applies the new units to the running program; the lines below persist them so
				// the constructor can rebuild them through Unit.valueOf next time.
				Units.resetDisplayUnits(duration, length, pressure, volume, temperature);

				// Stored with toString, which must parse back through Unit.valueOf when the dialog
				// next opens.
				UserSettings.put(Key.DISPLAY_TIME_UNIT, duration.toString());
				UserSettings.put(Key.DISPLAY_DEPTH_UNIT, length.toString());
				UserSettings.put(Key.DISPLAY_PRESSURE_UNIT, pressure.toString());
				UserSettings.put(Key.DISPLAY_VOLUME_UNIT, volume.toString());
				UserSettings.put(Key.DISPLAY_TEMPERATURE_UNIT, temperature.toString());

				// Check box states are stored as booleans, read back with getBoolean in the
				// constructor.
				UserSettings.putBoolean(Key.AUTO_UPDATE, chckbxAutomaticUpdates.isSelected());
				UserSettings.putBoolean(Key.ERROR_REPORTING, chckbxReportErrors.isSelected());

				try
				{
					// Menu text and search hints depend on the language, so they are rebuilt only
					// when the language actually changed.
					if (requiresMenuReset)
					{
						Main.reloadMainMenu();

						Main.refreshDiveSearchBoxHints();
					}

					// Runs on every successful save, whether or not the language changed.
					Main.refreshWindow();
				}
				finally
				{
					// In finally so the dialog closes even if a menu reload or window refresh
					// throws; the exception still propagates after disposal.
					ApplicationSettingsDialog.this.dispose();
				}
			}
		});
		buttonPane.add(btnSave);

		// Sizes the dialog to the preferred sizes of the tabbed pane and the button row.
		pack();
	}
}
