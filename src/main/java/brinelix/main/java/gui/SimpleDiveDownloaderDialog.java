package brinelix.main.java.gui;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import brinelix.main.java.core.Device;
import brinelix.main.java.core.DeviceConnector;
import brinelix.main.java.core.User;
import brinelix.main.java.core.Utility;

public class SimpleDiveDownloaderDialog extends DiveDownloaderDialog {

    private static final long serialVersionUID = 3513625292712214531L;

    /**
     * Controls whether the target component is enabled by testing the fields
     * internally maintained.
     */
    private static abstract class ComponentStateSetter<T extends GenericJComboBox<?>> implements ActionListener {

        /**
         * A LinkedHashSet ignores duplicates and keeps the check order equal to the order in which
         * fields were added.
         */
        protected final Set<T> checkedFields = new LinkedHashSet<T>();
        private final JComponent target;
        private ComponentStateSetter<?> child;

        /**
         * @param target component for which the state should be managed
         */
        protected ComponentStateSetter(JComponent target) {
            // A target is required because validate() always sets its enabled state.
            if (target == null) {
                throw new IllegalArgumentException();
            }
            this.target = target;
        }

        /**
         * Adds a field to the list of checked fields. Such a field will be checked for
         * input completeness but will not cause a refresh of the target component status.
         * 
         * @param field component to be checked
         */
        public void addCheckedField(T field) {
            // No listener is registered here. Such a field is re-checked only when another bound
            // field or a parent triggers validate().
            if (field != null) {
                checkedFields.add(field);
            }
        }

        /**
         * Like {@link #addCheckedField(GenericJComboBox)} but the target component will
         * be kept in synch with the contents of the field (will enable when input is
         * complete and disabled otherwise).
         * 
         * @param field component to be checked
         */
        public void bindCheckedField(T field) {
            if (field != null) {
                checkedFields.add(field);
                // One listener serves all bound fields, and any selection change revalidates the
                // whole chain.
                field.addActionListener(this);
            }
        }

        public void setChildValidator(ComponentStateSetter<?> child) {
            this.child = child;
        }

        /**
         * The child is validated first so the port box's enabled state is current before
         * isFormValid reads field.isEnabled().
         */
        public void validate() {
            if (child != null) {
                child.validate();
            }
            target.setEnabled(isFormValid());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            validate();
        }

        public abstract boolean isFormValid();

    }

    private static final class ImportButtonStateSetter extends ComponentStateSetter<GenericJComboBox<?>> {

        protected ImportButtonStateSetter(JButton target) {
            super(target);
        }

        @Override
        public boolean isFormValid() {
            for (GenericJComboBox<?> field : checkedFields) {
                // Disabled fields are skipped, so a port box disabled because the device needs no
                // open port does not block the download button.
                if (field.isEnabled() && field.getSelectedItem() == null) {
                    return false;
                }
            }
            return true;
        }
    }

    private static final class PortSelectorStateSetter extends ComponentStateSetter<GenericJComboBox<Device>> {

        protected PortSelectorStateSetter(GenericJComboBox<String> target) {
            super(target);
        }

        @Override
        public boolean isFormValid() {
            for (GenericJComboBox<Device> field : checkedFields) {
                // The port box is enabled only if every checked device requires an open port.
                if (!requiresOpenPort(field.getSelectedItem())) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Checks with the selected device whether its required to open the port.
         * <P>
         * No selected device needs no port. Throws {@link IllegalArgumentException}
         * if the device's communication interface is missing.
         */
        private static boolean requiresOpenPort(Device device) {
            if (device == null) {
                return false;
            } else {
                Device.Interface deviceInterface = device.getCommunicationInterface();
                if (deviceInterface != null) {
                    return deviceInterface.requiresOpenPort();
                }
            }
            // A device without an interface throws instead of returning false.
            throw new IllegalArgumentException();
        }
    }

    private static final ListCellRenderer DEVICE_ITEM_LIST_RENDERER = new ListCellRenderer() {

        private final DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean hasFocus) {
            // return text description of object
            JLabel renderer = (JLabel) defaultRenderer.getListCellRendererComponent(list, value, index, isSelected,
                    hasFocus);
            // The cast assumes the combo holds only Device items. A null vendor or model name is
            // shown as the text "null"; no selected device leaves the default renderer's text.
            Device device = (Device) value;
            if (device != null) {
                renderer.setText(new StringBuilder(String.valueOf(device.getVendorName())).append(" ")
                        .append(device.getModelName()).toString());
            }
            return renderer;
        }
    };

    /**
     * Ports and supported devices are read once, when the dialog is built.
     */
    private final GenericJComboBox<String> valueDevicePort = new GenericJComboBox<String>(
            DeviceConnector.getAvailableSerialComPorts());
    private final GenericJComboBox<Device> valueDeviceModel = new GenericJComboBox<Device>(
            DeviceConnector.getSupportedDevices());

    public SimpleDiveDownloaderDialog(Component parent, User user) {
        super(parent, user);
        valueDeviceModel.setRenderer(DEVICE_ITEM_LIST_RENDERER);

        // adjust layout
        JPanel mainPanel = super.getMainPanel();
        mainPanel.setLayout(new FormLayout(new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC,
                FormFactory.RELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC, },
                new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC, }));

        JLabel lblDevicePort = new JLabel(
                Utility.withColon(ApplicationMessageHandler.getStringText("DiveDownloaderDialog.0")));
        // FormLayout cells are "column, row". Labels go in column 1, fields in column 3, and
        // column 2 and row 2 are gaps.
        mainPanel.add(lblDevicePort, "1, 1, left, default");
        lblDevicePort.setLabelFor(valueDevicePort);
        mainPanel.add(valueDevicePort, "3, 1, fill, default");

        final JLabel lblDeviceModel = new JLabel(
                Utility.withColon(ApplicationMessageHandler.getStringText("DiveDownloaderDialog.4")));
        mainPanel.add(lblDeviceModel, "1, 3, left, default");
        lblDeviceModel.setLabelFor(valueDeviceModel);
        mainPanel.add(valueDeviceModel, "3, 3, fill, default");

        // change dialog link
        super.setDerivedDialogLink(new DialogSwitcherLink(
                ApplicationMessageHandler.getStringText("SimpleDiveDownloaderDialog.0"),
                ApplicationMessageHandler.getStringText("SimpleDiveDownloaderDialog.1")));

        // input validation
        setInputValidators();
    }

    @Override
    protected String getSelectedDevicePort() {
        return valueDevicePort.getSelectedItem();
    }

    @Override
    protected Device getSelectedDevice() {
        return valueDeviceModel.getSelectedItem();
    }

    @Override
    protected DiveDownloaderDialog buildDerivedDialog() {
        // The advanced dialog is opened for the same parent and user.
        return new AdvancedDiveDownloaderDialog(getParent(), getUser());
    }

    private void setInputValidators() {
        // The device combo only feeds the port check. Its changes reach the port validator through
        // the download button validator's child call.
        final PortSelectorStateSetter portValidator = new PortSelectorStateSetter(valueDevicePort);
        portValidator.addCheckedField(valueDeviceModel);
        final ImportButtonStateSetter formValidator = new ImportButtonStateSetter(getDownloadButton());
        formValidator.bindCheckedField(valueDevicePort);
        formValidator.bindCheckedField(valueDeviceModel);
        formValidator.setChildValidator(portValidator);
        // The initial call sets both enabled states before any user input.
        formValidator.validate();
    }
}
