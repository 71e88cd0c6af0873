/*
 * Builds a form for creating or editing one dive. It has a date chooser, a time-of-day spinner and
 * four text fields (dive time, maximum depth, bottom temperature, used pressure), each shown in
 * display units beside its unit label. When editing, the fields start with the dive's values
 * converted to display units. On save, getSaveAction's listener converts the fields back to
 * internal units and builds a fresh Dive that keeps the attributes the form does not show. It then
 * overwrites the stored dive, adds the new one or reports a duplicate, and each storing path ends
 * in onSuccess.
 */
package brinelix.main.java.gui;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.toedter.calendar.JDateChooser;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.measure.Measurable;
import javax.measure.Measure;
import javax.measure.quantity.Quantity;
import javax.measure.unit.Unit;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import brinelix.main.java.core.Cylinder;
import brinelix.main.java.core.Device;
import brinelix.main.java.core.Dive;
import brinelix.main.java.core.Gas;
import brinelix.main.java.core.Person;
import brinelix.main.java.core.Site;
import brinelix.main.java.core.Units;
import brinelix.main.java.core.User;
import brinelix.main.java.core.Utility;
import brinelix.main.java.core.exceptions.ApplicationException;
import brinelix.main.java.core.exceptions.MalformedDataException;

/**
 * Class which handles user interactions when adding or editing dives.
 *
 */
public class DiveEditorDialog extends EditorDialog<Dive> {

	/** serialVersionUID */
	private static final long serialVersionUID = -4941146747690508680L;
	
	/**
	 * The chooser holds only the calendar day and the time spinner only the time of day;
	 * parseDateTime joins the two when saving.
	 */
	private final JDateChooser date;
	private final JSpinner time;
	private final JTextField diveTime;
	private final JTextField maxDepth;
	private final JTextField bottomTemp;
	private final JTextField usedPressure;
	
	public DiveEditorDialog(Component parent, User user, Dive edited) {
		// A null dive means a new one is being added, and this picks the window title key.
		super(parent, ApplicationMessageHandler.getWindowTitleString(edited == null ?
				"DiveEditorDialog.0" : "DiveEditorDialog.1"), user, edited);
		
		final JPanel mainPanel = super.getMainPanel();
		
		// Labels, fields and unit labels sit in odd columns 1, 3, 5 for the left half and 7, 9, 11
		// for the right, on rows 1, 3 and 5; even columns and rows are gaps, and the wider gap in
		// column 6 separates the halves.
		mainPanel.setLayout(new FormLayout(new ColumnSpec[] {
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.UNRELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC},
			new RowSpec[] {
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC}));
		
		final JLabel lblDate = new JLabel(Utility.withColon(ApplicationMessageHandler
				.getStringText("DiveEditorDialog.1")));
		mainPanel.add(lblDate, "1, 1, right, default");
		
		final Date now = new Date();
		// The time of day is stripped here because the time spinner carries it separately.
		date = new JDateChooser(Utility.resetTimeComponent(edited != null ? edited.getDateTime() : now));
		date.setDateFormatString(Utility.getLocalizedDateFormatString(DateFormat.MEDIUM));
		lblDate.setLabelFor(date);
		mainPanel.add(date, "3, 1, fill, default");
		
		final JLabel lblTime = new JLabel(Utility.withColon(ApplicationMessageHandler
				.getStringText("DiveEditorDialog.2")));
		mainPanel.add(lblTime, "7, 1, right, default");
		
		time = new JSpinner(new SpinnerDateModel());
		time.setEditor(new JSpinner.DateEditor(time, Utility.getLocalizedTimeFormatString(DateFormat.SHORT)));
		
		// An edited dive shows its stored time as is, while a new dive starts at the current time
		// with its sub-minute part reset.
		if (edited != null) {
			time.setValue(edited.getDateTime());
			
		} else {
			time.setValue(Utility.resetSubMinuteComponent(now));
		}
		
		lblTime.setLabelFor(time);
		mainPanel.add(time, "9, 1, fill, default");
		
		final JLabel lblDiveTime = new JLabel(Utility.withColon(ApplicationMessageHandler
				.getStringText("DiveEditorDialog.3")));
		mainPanel.add(lblDiveTime, "1, 3, right, default");
		
		// A new dive starts with an empty field; an edited value is converted to display units and
		// printed, and a null value prints as an empty string through toString.
		diveTime = new JTextField(edited != null ? toString(getFloatFrom(edited.getDiveTime(),
				Units.DISPLAY.DURATION)) : null);
		lblDiveTime.setLabelFor(diveTime);
		mainPanel.add(diveTime, "3, 3, fill, default");
		diveTime.setColumns(10);
		
		final JLabel lblDiveTimeUnit = new JLabel(toString(Units.DISPLAY.DURATION));
		mainPanel.add(lblDiveTimeUnit, "5, 3, fill, default");
		
		final JLabel lblMaxDepth = new JLabel(Utility.withColon(ApplicationMessageHandler
				.getStringText("DiveEditorDialog.4")));
		mainPanel.add(lblMaxDepth, "7, 3, right, default");
		
		maxDepth = new JTextField(edited != null ? toString(getFloatFrom(edited.getMaxDepth(),
				Units.DISPLAY.LENGTH)) : null);
		lblMaxDepth.setLabelFor(maxDepth);
		mainPanel.add(maxDepth, "9, 3, fill, default");
		maxDepth.setColumns(10);
		
		final JLabel lblMaxDepthUnit = new JLabel(toString(Units.DISPLAY.LENGTH));
		mainPanel.add(lblMaxDepthUnit, "11, 3, fill, default");
		
		final JLabel lblBottomTemp = new JLabel(Utility.withColon(ApplicationMessageHandler
				.getStringText("DiveEditorDialog.5")));
		mainPanel.add(lblBottomTemp, "1, 5, right, default");
		
		// The short-circuit in the two editability checks below reads the profile's values only
		// when a profile exists.
		final boolean hasProfile = edited != null && edited.getDiveProfile() != null;
		
		bottomTemp = new JTextField(edited != null ? toString(getFloatFrom(edited.getBottomTemperature(),
				Units.DISPLAY.TEMPERATURE)) : null);
		lblBottomTemp.setLabelFor(bottomTemp);
		mainPanel.add(bottomTemp, "3, 5, fill, default");
		bottomTemp.setColumns(10);
		
		// Disable the bottom temperature field if this value is available from
		// the parsed dive profile
		bottomTemp.setEditable(!hasProfile || edited.getDiveProfile().getBottomTemperature() == null);
		
		final JLabel lblBottomTempUnit = new JLabel(toString(Units.DISPLAY.TEMPERATURE));
		mainPanel.add(lblBottomTempUnit, "5, 5, fill, default");
		
		final JLabel lblUsedPressure = new JLabel(Utility.withColon(ApplicationMessageHandler
				.getStringText("DiveEditorDialog.6")));
		mainPanel.add(lblUsedPressure, "7, 5, right, default");
		
		usedPressure = new JTextField(edited != null ? toString(getFloatFrom(edited.getUsedPressure(),
				Units.DISPLAY.PRESSURE)) : null);
		lblUsedPressure.setLabelFor(usedPressure);
		mainPanel.add(usedPressure, "9, 5, fill, default");
		usedPressure.setColumns(10);
		
		// As with the bottom temperature field, disable the pressure field if the
		// parsed dive profile contains the pressure used during the dive
		usedPressure.setEditable(!hasProfile || edited.getDiveProfile().getUsedPressure() == null);
		
		final JLabel lblUsedPressureUnit = new JLabel(toString(Units.DISPLAY.PRESSURE));
		mainPanel.add(lblUsedPressureUnit, "11, 5, fill, default");
		
		pack();
	}

	@Override
	protected ActionListener getSaveAction(final User user, final Dive edited) {
		// All fields are read and converted before anything is stored, so a bad number or date
		// stops the save with a warning.
		return new ActionListenerAdapter(getParent()) {

			@Override
			public void doAction(final ActionEvent event)
					throws ApplicationException {
				
				try {
					// Get field values
					final Device parentDevice = edited != null ?
							edited.getParentDevice() : Device.GENERIC_DEVICE;
					final Date diveDateTimeIn = parseDateTime();	
					// Dive time and max depth are required: with allowEmptyValue false, empty text
					// still reaches Float.parseFloat and throws NumberFormatException. Bottom
					// temperature and used pressure turn empty text into null.
					float diveTimeIn = parseFloat(diveTime.getText(), Units.DISPLAY.DURATION,
							Units.INTERNAL.DURATION, false);		
					// maxDepthIn is in internal units, and half of it becomes the average depth
					// when the depth changed: an internal max depth of 30 gives 15. The second
					// parse below stays in display units so it matches the edited depth converted
					// as when the field was filled, and unchanged text keeps the stored average.
					final Float maxDepthIn = parseFloat(maxDepth.getText(), Units.DISPLAY.LENGTH,
							Units.INTERNAL.LENGTH, false);		
					final Float bottomTempIn = parseFloat(bottomTemp.getText(), Units.DISPLAY.TEMPERATURE,
							Units.INTERNAL.TEMPERATURE, true);		
					final Float usedPressureIn = parseFloat(usedPressure.getText(), Units.DISPLAY.PRESSURE,
							Units.INTERNAL.PRESSURE, true);
					
					// Keep the edited dive's average depth unless a new dive is being added or the max depth
					// value has been altered, in which case half of the max depth is used
					final float avgDepth = edited != null && parseFloat(maxDepth.getText(), Units.DISPLAY.LENGTH, Units.DISPLAY.LENGTH,
							false).equals(getFloatFrom(edited.getMaxDepth(),
							Units.DISPLAY.LENGTH)) ? getFloatFrom(edited.getAverageDepth(), Units.INTERNAL.LENGTH) :
								maxDepthIn / 2.0F;
					
					// Get field values for the remaining attributes, which are not directly represented by the
					// dive edit form (taken from the edited instance, if any)
					Site site = null;
					String notes = null;
					Person buddy = null;
					Gas gas = null;
					Cylinder cylinder = null;
					Integer rating = null;
					
					if (edited != null) {
						site = edited.getDiveSite();
						notes = edited.getNotes();
						buddy = edited.getBuddy();
						gas = edited.getGas();
						cylinder = edited.getCylinder();
						rating = edited.getDiveRating();
					}
					
					// Store parsed field values into new dive instance
					Dive dive = new Dive(parentDevice, Utility.dateToTimestamp(diveDateTimeIn),
							diveTimeIn, maxDepthIn, avgDepth, usedPressureIn, bottomTempIn,
							site, notes, buddy, gas, cylinder, rating);
					
					// Import dive profile from edited dive and update
					if (edited != null) {
						// This runs before the hash lookup, so the lookup sees the dive after it
						// has taken over the edited dive's profile.
						dive.importDiveProfileAndUpdate(edited);
					}
					
					// See whether any identical dive instance is stored by the user already, choose action
					// accordingly
					
					final Dive anyIdenticalUserDive = Utility.searchCollectionByHash(user.viewDives(),
							dive.hashCode());
					
					// A hash match counts as an overwrite only when the stored dive equals the
					// edited one; any other match falls through to the duplicate message.
					if (anyIdenticalUserDive != null && anyIdenticalUserDive.equals(edited)) {
						
						// Overwrite matching dive
						try {
							user.saveObject(dive);
							
							// Update instance reference in user
							user.removeDive(dive);
							user.addDive(dive);
						} 
						finally {
							// Because onSuccess is in finally, the dialog closes and the log
							// reloads even when saving throws, and the exception still leaves
							// doAction.
							onSuccess();
						}
						
					} else if (anyIdenticalUserDive == null && user.addDive(dive)) {
						
						// Add updated dive to user
						
						// Also store the parent device if the user doesn't have it yet, and remove the
						// edited dive
						try {
							if (user.addDevice(parentDevice)) {
								user.saveObject(parentDevice);
							}
							
							user.saveUserDive(dive);
							
							// The old dive is removed only after the new one is saved, and
							// removeUserDive runs only when removeDive returns true.
							if (edited != null && user.removeDive(edited)) {
								user.removeUserDive(edited);
							}
						} 
						finally {
							onSuccess();
						}
						
					} else {
						// This is reached when a stored dive already has this hash or addDive
						// returns false.
						ApplicationMessageHandler.displayUIMessage(DiveEditorDialog.this,
								4, new String[] {ApplicationMessageHandler
								.getStringText("DiveEditorDialog.7")}, JOptionPane.INFORMATION_MESSAGE);
					}
					
				} catch (final NumberFormatException e) {
					// This exception is thrown when incorrect dive time, maximum depth, bottom temperature,
					// or used pressure values are read
					ApplicationMessageHandler.displayUIMessage(DiveEditorDialog.this,
							3, null, JOptionPane.WARNING_MESSAGE);
					
				} catch (final MalformedDataException e) {
					// This exception is thrown when improperly formatted date and time are read
					ApplicationMessageHandler.displayUIMessage(DiveEditorDialog.this,
							3, null, JOptionPane.WARNING_MESSAGE);
				}
			}
		};
	}
	
	/**
	 * The number is read in inputUnit and returned in internalUnit, and it is null only when
	 * allowEmptyValue is true and the text is empty or null.
	 */
	private static <T extends Quantity> Float parseFloat(final String input, final Unit<T> inputUnit,
			final Unit<T> internalUnit, final boolean allowEmptyValue) {
		return input != null && !input.isEmpty() || !allowEmptyValue ?
				getFloatFrom(Measure.valueOf(Float.parseFloat(input), inputUnit), internalUnit) :
					null;
	}
	
	/**
	 * A null measure gives null; otherwise the value converted to unit is narrowed from double to
	 * Float.
	 */
	private static <T extends Quantity> Float getFloatFrom(final Measurable<T> object, final Unit<T> unit) {
		return object != null ? new Float(object.doubleValue(unit)) : null;
	}
	
	/**
	 * Returns the empty string for null, so missing values show as blank fields.
	 */
	private static String toString(final Object object) {
		return object != null ? object.toString() : "";
	}
	
	/**
	 * The returned instant is dateCalendar after Utility.copyTimeComponent has been given both
	 * calendars, so the chooser supplies the day.
	 */
	private Date parseDateTime() {
		// Parse user-set date and time
		
		final Calendar dateCalendar = Calendar.getInstance();
		dateCalendar.setTime(date.getDate());
		
		final Calendar timeCalendar = Calendar.getInstance();
		timeCalendar.setTime((Date) time.getValue());
		
		Utility.copyTimeComponent(timeCalendar, dateCalendar);
		
		return dateCalendar.getTime();
	}
	
	/**
	 * The dialog is disposed first, then the dive log is reloaded and the main window refreshed so
	 * the saved dive shows there.
	 */
	private void onSuccess() {
		dispose();
		Main.reloadDivelog();
		Main.refreshWindow();
	}
}
