/*
 * Dialog for creating or editing a gas blend given as two whole percentages, oxygen and helium.
 * The constructor lays out labelled text fields on the main panel supplied by EditorDialog and
 * fills them from the edited gas when there is one. getSaveAction supplies the listener that the
 * superclass attaches to its Save button. On save the fields are parsed and a new gas is blended
 * and added to the user, then stored and, when editing, put in place of the old gas.
 */
package brinelix.main.java.gui;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import brinelix.main.java.core.Gas;
import brinelix.main.java.core.User;
import brinelix.main.java.core.Utility;
import brinelix.main.java.core.exceptions.FatalApplicationException;
import brinelix.main.java.core.exceptions.MalformedDataException;
import brinelix.main.java.core.exceptions.SqlException;

/**
 * Graphical representation of a {@link Gas} editor {@link ModalJDialog},
 * extends {@link EditorDialog}.
 * 
 */
public class GasEditorDialog extends EditorDialog<Gas> {

    /** Last serial version UID value. */
    private static final long serialVersionUID = -2398185376979532412L;

    /** The oxygen content {@link JTextField}. */
    private final JTextField valueOxygen;

    /** The helium content {@link JTextField}. */
    private final JTextField valueHelium;

    /**
     * Creates a new {@link GasEditorDialog}.
     * 
     * @param parent
     *            the parent {@link Component} of this {@link Dialog}
     * @param user
     *            the associated {@link User}
     * @param edited
     *            the edited {@link Gas}
     */
    public GasEditorDialog(Component parent, User user, Gas edited) {
        // A null edited gas selects the creation title key and any other value selects the editing
        // title key; the same null test below decides whether the fields start empty or filled in.
        super(parent, ApplicationMessageHandler
                .getWindowTitleString(edited == null ? "GasEditorDialog.0"
                        : "GasEditorDialog.1"), user, edited);

        JPanel mainPanel = super.getMainPanel();
        // Five columns hold the label, a gap, the text field, a gap and the percent sign; three
        // rows hold oxygen, a gap and helium, so the constraint strings below use columns 1, 3 and
        // 5 and rows 1 and 3.
        mainPanel.setLayout(new FormLayout(new ColumnSpec[] {
                FormFactory.DEFAULT_COLSPEC,
                FormFactory.RELATED_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC,
                FormFactory.RELATED_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC, }, new RowSpec[] {
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC, }));

        JLabel lblOxygen = new JLabel(Utility.withColon(ApplicationMessageHandler.getStringText("GasEditorDialog.1")));
        mainPanel.add(lblOxygen, "1, 1, right, default");

        // When editing, the field shows the current oxygen percentage as text, for example 32;
        // when creating, null is passed and the field starts empty.
        valueOxygen = new JTextField(edited != null ? Integer.toString(edited.getOxygen()) : null);
        lblOxygen.setLabelFor(valueOxygen);
        mainPanel.add(valueOxygen, "3, 1, fill, default");
        valueOxygen.setColumns(10);

        JLabel lblOxygenUnit = new JLabel("%");
        mainPanel.add(lblOxygenUnit, "5, 1");

        JLabel lblHelium = new JLabel(Utility.withColon(ApplicationMessageHandler.getStringText("GasEditorDialog.6")));
        mainPanel.add(lblHelium, "1, 3, right, default");

        valueHelium = new JTextField(edited != null ? Integer.toString(edited.getHelium()) : null);
        lblHelium.setLabelFor(valueHelium);
        mainPanel.add(valueHelium, "3, 3, fill, default");
        valueHelium.setColumns(10);

        JLabel lblHeliumUnit = new JLabel("%");
        mainPanel.add(lblHeliumUnit, "5, 3");

        // Sizes the dialog to fit its components, so it must stay after every add.
        this.pack();
    }

    /** {@inheritDoc} */
    @Override
    protected ActionListener getSaveAction(User user, Gas edited) {
        /**
         * Action invoked when the Save button of the dialog is pressed.
         */
        return new ActionListenerAdapter(this.getParent()) {

            // The listener reads the text fields only when it runs. This matters because the
            // superclass constructor calls getSaveAction before this class assigns valueOxygen and
            // valueHelium.
            @Override
            public void doAction(ActionEvent event) throws SqlException,
                    FatalApplicationException {
                // Catch any invalid number format values that may be in the
                // text fields.
                try {
                    // An empty or non-numeric field throws NumberFormatException here, and
                    // blendGas may throw MalformedDataException; both show the same warning and
                    // leave the dialog open for correction.
                    int oxygen = Integer.parseInt(valueOxygen.getText());
                    int helium = Integer.parseInt(valueHelium.getText());
                    Gas gas = Gas.blendGas(oxygen, helium);
                    // When addGas returns false, nothing is saved and an information message is
                    // shown instead of closing the dialog.
                    if (user.addGas(gas)) {
                        try {
                            user.saveObject(gas);
                            // Editing never changes the old gas in place: the new blend is saved
                            // and then passed, together with the old one, to replaceUserGas.
                            if (edited != null) {
                                user.replaceUserGas(edited, gas);
                            }
                        } finally {
                            // Disposing in finally closes the dialog even when saving or replacing
                            // throws, and the exception still reaches the adapter.
                            GasEditorDialog.this.dispose();
                        }
                    } else {
                        ApplicationMessageHandler.displayUIMessage(
                                GasEditorDialog.this,
                                4,
                                new String[] { ApplicationMessageHandler
                                        .getStringText("GasEditorDialog.12") },
                                JOptionPane.INFORMATION_MESSAGE);
                    }
                } catch (NumberFormatException e) {
                    ApplicationMessageHandler.displayUIMessage(
                            GasEditorDialog.this, 3,
                            null, JOptionPane.WARNING_MESSAGE);
                } catch (MalformedDataException e) {
                    ApplicationMessageHandler.displayUIMessage(
                            GasEditorDialog.this, 3,
                            null, JOptionPane.WARNING_MESSAGE);
                }
            }
        };
    }
}
