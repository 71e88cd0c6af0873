package brinelix.main.java.gui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import brinelix.main.java.core.Device;
import brinelix.main.java.core.User;
import brinelix.main.java.core.Utility;
import brinelix.main.java.core.exceptions.ApplicationException;
import brinelix.main.java.core.exceptions.MalformedDataException;

/**
 * Download dialog where the user types the port, vendor and model by hand.
 */
public class AdvancedDiveDownloaderDialog
    extends DiveDownloaderDialog{

    private static final long serialVersionUID = 6872390771779177956L;

    /** The number of columns for this dialog's user-input text fields. ** */
    private static final int NUM_TEXT_FIELD_COLUMNS = 10;

    /** Used to specify the name of the target port, if any. ** */
    private final JTextField valueDevicePort = new JTextField(NUM_TEXT_FIELD_COLUMNS*2);

    /** Used as value target for the vendor name of the target device. ** */
    private final JTextField valueDeviceVendor = new JTextField(NUM_TEXT_FIELD_COLUMNS);

    /** Used as value target for the model name of the target device. ** */
    private final JTextField valueDeviceModel = new JTextField(NUM_TEXT_FIELD_COLUMNS);

    /**
     * Creates a new {@code AdvancedDiveDownloaderDialog} for a given user.
     *
     * @param parent the parent component of this dialog (may be {@code null});
     * @param user the current user of the application;
     */
    public AdvancedDiveDownloaderDialog(Component parent, User user){
        super(parent, user);
        JPanel mainPanel = super.getMainPanel();
        GridBagLayout gbl_mainPanel = new GridBagLayout();
        gbl_mainPanel.columnWidths = new int[]{0, 0, 0, 0, 0, 0};
        gbl_mainPanel.rowHeights = new int[]{0, 0};
        // The trailing Double.MIN_VALUE entry is the usual GridBagLayout filler for the column
        // past the last used one.
        gbl_mainPanel.columnWeights = new double[]{1.0, 1.0, 1.0, 1.0, 1.0, Double.MIN_VALUE};
        gbl_mainPanel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
        mainPanel.setLayout(gbl_mainPanel);
        JLabel lblDevicePort = new JLabel(Utility.withColon(ApplicationMessageHandler.getStringText("DiveDownloaderDialog.0")));
        lblDevicePort.setLabelFor(valueDevicePort);
        GridBagConstraints gbc_lblDevicePort = new GridBagConstraints();
        gbc_lblDevicePort.fill = GridBagConstraints.HORIZONTAL;
        gbc_lblDevicePort.anchor = GridBagConstraints.NORTH;
        gbc_lblDevicePort.insets = new Insets(0, 0, 5, 5);
        gbc_lblDevicePort.gridx = 0;
        gbc_lblDevicePort.gridy = 0;
        mainPanel.add(lblDevicePort, gbc_lblDevicePort);
        GridBagConstraints gbc_valueDevicePort = new GridBagConstraints();
        gbc_valueDevicePort.fill = GridBagConstraints.HORIZONTAL;
        gbc_valueDevicePort.anchor = GridBagConstraints.NORTH;
        gbc_valueDevicePort.insets = new Insets(0, 0, 5, 0);
        gbc_valueDevicePort.gridx = 2;
        gbc_valueDevicePort.gridy = 0;
        // REMAINDER makes the port field span every remaining column of its row.
        gbc_valueDevicePort.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(valueDevicePort, gbc_valueDevicePort);
        JLabel lblDeviceVendor = new JLabel(Utility.withColon(ApplicationMessageHandler.getStringText("DiveDownloaderDialog.3")));
        lblDeviceVendor.setLabelFor(valueDeviceVendor);
        GridBagConstraints gbc_lblDeviceVendor = new GridBagConstraints();
        gbc_lblDeviceVendor.fill = GridBagConstraints.HORIZONTAL;
        gbc_lblDeviceVendor.anchor = GridBagConstraints.NORTH;
        gbc_lblDeviceVendor.insets = new Insets(0, 0, 0, 5);
        gbc_lblDeviceVendor.gridx = 0;
        gbc_lblDeviceVendor.gridy = 1;
        mainPanel.add(lblDeviceVendor, gbc_lblDeviceVendor);
        GridBagConstraints gbc_valueDeviceVendor = new GridBagConstraints();
        gbc_valueDeviceVendor.fill = GridBagConstraints.HORIZONTAL;
        gbc_valueDeviceVendor.anchor = GridBagConstraints.NORTH;
        // A wider right inset separates the vendor field from the model label on the same row.
        gbc_valueDeviceVendor.insets = new Insets(0, 0, 0, 10);
        gbc_valueDeviceVendor.gridx = 2;
        gbc_valueDeviceVendor.gridy = 1;
        mainPanel.add(valueDeviceVendor, gbc_valueDeviceVendor);
        JLabel lblDeviceModel = new JLabel(Utility.withColon(ApplicationMessageHandler.getStringText("DiveDownloaderDialog.4")));
        lblDeviceModel.setLabelFor(valueDeviceModel);
        GridBagConstraints gbc_lblDeviceModel = new GridBagConstraints();
        gbc_lblDeviceModel.fill = GridBagConstraints.HORIZONTAL;
        gbc_lblDeviceModel.anchor = GridBagConstraints.NORTH;
        gbc_lblDeviceModel.insets = new Insets(0, 0, 0, 5);
        gbc_lblDeviceModel.gridx = 4;
        gbc_lblDeviceModel.gridy = 1;
        mainPanel.add(lblDeviceModel, gbc_lblDeviceModel);
        GridBagConstraints gbc_valueDeviceModel = new GridBagConstraints();
        gbc_valueDeviceModel.fill = GridBagConstraints.HORIZONTAL;
        gbc_valueDeviceModel.anchor = GridBagConstraints.NORTH;
        // Column 6 is past the declared column widths; GridBagLayout adds the extra column on its
        // own.
        gbc_valueDeviceModel.gridx = 6;
        gbc_valueDeviceModel.gridy = 1;
        mainPanel.add(valueDeviceModel, gbc_valueDeviceModel);
        // The link switches to the dialog built by buildDerivedDialog.
        super.setDerivedDialogLink(new DialogSwitcherLink(ApplicationMessageHandler.getStringText("AdvancedDiveDownloaderDialog.0"), ApplicationMessageHandler.getStringText("AdvancedDiveDownloaderDialog.1")));
    }

    /**
     * Provides the user-input name of the current port used to communicate with the target device.
     *
     * @return the user-input name of the current port used to communicate with the target device (may be {@code null});
     */
    @Override
    protected String getSelectedDevicePort(){
        String portValue = valueDevicePort.getText();
        // An empty field gives null, meaning no port was given.
        return ((!portValue.isEmpty())?portValue:null);
    }

    /**
     * Provides the user-input feature of the current target device.
     * <p>{@code ApplicationException} may be thrown.</p>
     *
     * @return the user-input feature of the current target device;
     *
     * @throws ApplicationException if the user-input feature for the current target device are insufficient or invalid;
     */
    @Override
    protected Device getSelectedDevice()
        throws ApplicationException{
        String vendorValue = valueDeviceVendor.getText();
        String modelValue = valueDeviceModel.getText();
        try{
            // The model text is passed for both the second and third Device arguments.
            return new Device(vendorValue, modelValue, modelValue);
        }catch (MalformedDataException e){
            // Any bad vendor or model input is reported as a warning with code 3; the original
            // cause is not kept.
            throw new ApplicationException(3, ApplicationException.SeverityLevel.WARNING);
        }
    }

    /**
     * Provides the derived dialog used by this dialog to connect with another type of dive importing layout.
     *
     * @return the derived dialog used by this dialog to connect with another type of dive importing layout;
     */
    @Override
    protected DiveDownloaderDialog buildDerivedDialog(){
        // Uses the same parent and user so switching keeps the dialog's context.
        return new SimpleDiveDownloaderDialog(getParent(), super.getUser());
    }

}
