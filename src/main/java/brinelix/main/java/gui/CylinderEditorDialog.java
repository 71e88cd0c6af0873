/*
 * Builds a form for a cylinder's volume and working pressure, each as a number field paired with a
 * unit combo box, and supplies the save action that turns them into a new Cylinder. With an
 * existing cylinder, both fields and both units are prefilled from its amounts. Otherwise the
 * fields start empty, volume defaults to liters and pressure to the display pressure unit. On
 * save, the two texts are parsed as floats, paired with the selected units and offered to the user
 * with addCylinder. Only when that returns true is the cylinder saved, and in edit mode it then
 * replaces the edited one.
 */
package brinelix.main.java.gui;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashSet;

import javax.measure.quantity.Pressure;
import javax.measure.quantity.Quantity;
import javax.measure.quantity.Volume;
import javax.measure.unit.NonSI;
import javax.measure.unit.Unit;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import brinelix.main.java.core.Cylinder;
import brinelix.main.java.core.Units;
import brinelix.main.java.core.User;
import brinelix.main.java.core.Utility;
import brinelix.main.java.core.exceptions.FatalApplicationException;
import brinelix.main.java.core.exceptions.MalformedDataException;
import brinelix.main.java.core.exceptions.SqlException;

import org.jscience.physics.amount.Amount;

/**
 * <p>
 * A dialog to edit the cylinder data. A CylinderEditorDialog shall be applied
 * when saving cylinders.
 * </p>
 * <p>
 * <code>NOT THREAD SAFE</code>
 * </p>
 */
public class CylinderEditorDialog extends EditorDialog<Cylinder> {
	
	private static final long serialVersionUID = -5959540530118054927L;
	
	/**
	 * Computes a valid String representation of {@code amount}.
	 */
	private static <T extends Quantity> String valueToString(
			final Amount<T> amount) {
		return (new Float(amount.doubleValue(amount.getUnit())).toString());
	}
	
	private final JTextField valueVolume;
	private final JTextField valueWorkingPressure;
	private final GenericJComboBox<Unit<Volume>> valueVolumeUnit;
	private final GenericJComboBox<Unit<Pressure>> valueWorkingPressureUnit;
	
	public CylinderEditorDialog(final Component parent, final User user,
			final Cylinder editedObject) {
		
		super(parent, ApplicationMessageHandler
				.getWindowTitleString(editedObject == null ? "CylinderEditorDialog.0"
						: "CylinderEditorDialog.1"), user, editedObject);
		
		JPanel mainPanel = getMainPanel();
		// The grid has five columns (label, gap, value, gap, unit) and three rows, so text fields
		// sit in column 3 and unit combos in column 5.
		mainPanel.setLayout(new FormLayout(new ColumnSpec[] {
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC, },
				new RowSpec[] { FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC, }));
		
		JLabel lblVolume = new JLabel(Utility.withColon(ApplicationMessageHandler.getStringText("CylinderEditorDialog.1")));
		mainPanel.add(lblVolume, "1, 1, right, default");
		valueVolume = new JTextField(editedObject != null ? valueToString(editedObject
				.getVolume()) : null);
		lblVolume.setLabelFor(valueVolume);
		mainPanel.add(valueVolume, "3, 1, fill, default");
		valueVolume.setColumns(10);
		
		valueVolumeUnit = new GenericJComboBox<Unit<Volume>>();
		// A HashSet holds the two volume units, so if both constants are the same unit there is
		// one entry, and the set itself gives no order. The edited cylinder's own unit is
		// preselected, otherwise liters.
		GenericJComboBox.loadGenericComboBox(
				valueVolumeUnit,
				new HashSet<>(Arrays
						.asList(new Unit[] {
								Cylinder.DEFAULT_CYLINDER_VOLUME_UNIT,
								Cylinder.ALT_CYLINDER_VOLUME_UNIT })),
				editedObject != null ? editedObject.getVolume().getUnit()
						: NonSI.LITER);
		mainPanel.add(valueVolumeUnit, "5, 1");
		
		JLabel lblWorkingPressure = new JLabel(Utility.withColon(ApplicationMessageHandler
				.getStringText("CylinderEditorDialog.6")));
		mainPanel.add(lblWorkingPressure, "1, 3, right, default");
		valueWorkingPressure = new JTextField(
				editedObject != null ? valueToString(editedObject
						.getWorkingPressure()) : null);
		lblWorkingPressure.setLabelFor(valueWorkingPressure);
		mainPanel.add(valueWorkingPressure, "3, 3, fill, default");
		valueWorkingPressure.setColumns(10);
		
		// Unlike volume, pressure offers every unit that Units.getAvailableUnits returns for
		// Pressure.
		valueWorkingPressureUnit = new GenericJComboBox<Unit<Pressure>>(
				new DefaultComboBoxModel());
		GenericJComboBox.loadGenericComboBox(
				valueWorkingPressureUnit,
				Units.getAvailableUnits(Pressure.class),
				editedObject != null ? editedObject.getWorkingPressure()
						.getUnit() : Units.DISPLAY.PRESSURE);
		mainPanel.add(valueWorkingPressureUnit, "5, 3");
		pack();
	}
	
	/*
	 * (non-Javadoc)
	 * @see brinelix.main.java.gui.EditorDialog#getSaveAction(brinelix.main.java.core.User,
	 * brinelix.main.java.core.Cylinder)
	 */
	@Override
	protected ActionListener getSaveAction(final User user,
			final Cylinder editedCylinder) {
		
		return new ActionListenerAdapter(getParent()) {
			
			@Override
			public void doAction(ActionEvent e) throws SqlException,
					FatalApplicationException {
				try {
					
					// Float.parseFloat needs a dot as the decimal separator. Empty text or "12,5"
					// throws NumberFormatException, which lands in the first catch below.
					float volume = Float
							.parseFloat(CylinderEditorDialog.this.valueVolume
									.getText());
					// The number is taken in the selected unit with no conversion, so 200 with bar
					// selected becomes an amount of 200 bar.
					Unit<Volume> volumeUnit = CylinderEditorDialog.this.valueVolumeUnit
							.getSelectedItem();
					
					float workingPressure = Float
							.parseFloat(CylinderEditorDialog.this.valueWorkingPressure
									.getText());
					Unit<Pressure> workingPressureUnit = CylinderEditorDialog.this.valueWorkingPressureUnit
							.getSelectedItem();
					
					// A new Cylinder is built even when editing, and the edited cylinder is later
					// swapped for it rather than changed in place.
					Cylinder cylinder = new Cylinder(Amount.valueOf(volume,
							volumeUnit), Amount.valueOf(workingPressure,
							workingPressureUnit));
					
					// When addCylinder returns false, nothing is saved and the dialog is not
					// disposed, so the user can change the values.
					if (user.addCylinder(cylinder)) {
						try {
							user.saveObject(cylinder);
							if (editedCylinder != null) {
								// The replacement runs only after saveObject has returned, so an
								// exception while saving skips it.
								user.replaceUserCylinder(editedCylinder,
										cylinder);
							}
						} finally {
							// The dialog closes whether or not saving
							// succeeded.
							CylinderEditorDialog.this.dispose();
						}
					} else {
						ApplicationMessageHandler.displayUIMessage(CylinderEditorDialog.this,
								4,
								new String[] { ApplicationMessageHandler
										.getStringText("CylinderEditorDialog.12") },
								JOptionPane.INFORMATION_MESSAGE);
					}
				} catch (NumberFormatException e1) {
					// A parse failure and a MalformedDataException show the same warning, and
					// neither one disposes the dialog.
					ApplicationMessageHandler.displayUIMessage(CylinderEditorDialog.this,
							3,
							null,
							JOptionPane.WARNING_MESSAGE);
				} catch (MalformedDataException e1) {
					ApplicationMessageHandler.displayUIMessage(CylinderEditorDialog.this,
							3,
							null,
							JOptionPane.WARNING_MESSAGE);
				}
			}
		};
	}
}
