/*
 * Selector dialog over the user's gases that gives ActionSelectorDialog four listeners and the
 * list data they share. Add and edit open GasEditorDialog. Remove asks for confirmation before
 * calling replaceUserGas with null. Select writes the chosen gas onto each given dive and saves
 * it. After add, remove and edit the list is rebuilt from getSelectorListData, and every action
 * except add also calls Main.refreshWindow so the main window shows the change.
 */
package brinelix.main.java.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

import brinelix.main.java.core.Dive;
import brinelix.main.java.core.Gas;
import brinelix.main.java.core.User;
import brinelix.main.java.core.Utility;
import brinelix.main.java.core.exceptions.FatalApplicationException;
import brinelix.main.java.core.exceptions.SqlException;

/**
 * Graphical representation of the {@link Gas} selector {@link ModalJDialog}.
 * Shows a {@link Vector} of {@link Gas}s, selecting one will add the
 * {@link Gas} to every selected {@link Dive}.
 * 
 */
public class GasSelectorDialog extends ActionSelectorDialog<Gas> {

    /** Last serial version UID value. */
    private static final long serialVersionUID = -8838552180696162707L;

    /**
     * Creates a new {@link GasSelectorDialog}.
     * 
     * @param parent
     *            the parent {@link Component} of this {@link Dialog}
     * @param currentUser
     *            the associated {@link User}
     * @param selectedDives
     *            the list of selected {@link Dive}s
     */
    public GasSelectorDialog(Component parent, User currentUser,
            List<Dive> selectedDives) {
        // The title comes from the message bundle by key; the user and the selected dives are
        // passed up and come back as arguments to the action factories below.
        super(parent, ApplicationMessageHandler.getWindowTitleString("GasSelectorDialog.0"),
                currentUser, selectedDives);
    }

    /** {@inheritDoc} */
    @Override
    protected ActionListener getAddAction(
            final ToggleSingleSelectionSearchableJList<Gas> gasList, final User currentUser) {
        return new ActionListenerAdapter(super.getDialogParent()) {

            /** {@inheritDoc} */
            @Override
            public void doAction(ActionEvent event) {
                // Passing null makes the editor start in creation mode; the list is reloaded once
                // setVisible returns, so a newly saved gas appears in it.
                GasEditorDialog editor = new GasEditorDialog(
                        GasSelectorDialog.this, currentUser, null);
                editor.setVisible(true);
                gasList.setListData(getSelectorListData(currentUser));
            }

            /** {@inheritDoc} */
            @Override
            public String toString() {
                // Gives the localized label for this action, looked up in the message bundle by
                // key.
                return ApplicationMessageHandler.getStringText("GasSelectorDialog.0");
            }

        };
    }

    /** {@inheritDoc} */
    @Override
    protected ActionListener getRemoveAction(
            final ToggleSingleSelectionSearchableJList<Gas> gasList, final User currentUser) {
        return new ActionListenerAdapter(getDialogParent()) {

            @Override
            public void doAction(ActionEvent event) throws SqlException,
                    FatalApplicationException {
                // Does nothing when no row is selected, which is index -1.
                if (gasList.getSelectedIndex() >= 0) {
                    // The gas is removed only when the confirmation dialog returns YES_OPTION.
                    int status = ApplicationMessageHandler.displayUIConfirmDialog(
                            GasSelectorDialog.this,
                            13,
                            new String[] { ApplicationMessageHandler
                                    .getStringText("GasEditorDialog.12") },
                            JOptionPane.YES_NO_OPTION);
                    // Any answer other than yes leaves the gas in place.
                    if (status == JOptionPane.YES_OPTION) {
                        Gas gas = gasList.getSelectedValue();
                        try {
                            // The null replacement is what sets removal apart from the edit path,
                            // where GasEditorDialog passes both the old and the new gas.
                            currentUser.replaceUserGas(gas, null);
                        } finally {
                            // Because this runs in finally, the list and the main window are
                            // rebuilt even if the removal throws, so the display matches what the
                            // user holds afterwards.
                            gasList.setListData(getSelectorListData(currentUser));
                            Main.refreshWindow();
                        }
                    }
                }
            }

            /** {@inheritDoc} */
            @Override
            public String toString() {
                return ApplicationMessageHandler.getStringText("GasSelectorDialog.1");
            }

        };
    }

    /** {@inheritDoc} */
    @Override
    protected ActionListener getSelectAction(
            final ToggleSingleSelectionSearchableJList<Gas> gasList, final User currentUser,
            final List<Dive> selectedDives) {
        /**
         * Action that handles {@link Dive}s {@link Gas} assignment.
         */
        return new ActionListenerAdapter(getDialogParent()) {

            @Override
            public void doAction(ActionEvent event) throws SqlException {
                // If saveObject throws partway through, dives already handled stay saved and later
                // ones are not touched, while the finally block still closes the dialog and
                // refreshes the window.
                try {
                    // The selection is checked for each dive. A cleared gas is saved like an
                    // assigned one.
                    for (Dive dive : selectedDives) {
                        // The selection cannot change inside the loop, so every dive gets the same
                        // gas. An empty dive list skips the loop and only closes the dialog.
                        if (gasList.getSelectedIndex() >= 0) {
                            Gas gas = gasList.getSelectedValue();
                            dive.setGas(gas);
                            currentUser.saveObject(dive);
                        } else { // dive gas mix value removal.
                            dive.setGas(null);
                            currentUser.saveObject(dive);
                        }
                    }
                } finally {
                    GasSelectorDialog.this.dispose();
                    Main.refreshWindow();
                }
            }

            @Override
            public String toString() {
                return ApplicationMessageHandler.getStringText("GasSelectorDialog.2");
            }

        };
    }

    /** {@inheritDoc} */
    @Override
    protected ActionListener getEditAction(
            final ToggleSingleSelectionSearchableJList<Gas> gasList, final User currentUser) {
        return new ActionListenerAdapter(getDialogParent()) {

            @Override
            public void doAction(ActionEvent event) throws SqlException,
                    FatalApplicationException {
                // Editing needs a selection; the chosen gas is handed to the editor, which puts
                // its replacement in place through the user when saved.
                if (gasList.getSelectedIndex() >= 0) {
                    Gas gas = gasList.getSelectedValue();
                    GasEditorDialog editor = new GasEditorDialog(
                            GasSelectorDialog.this, currentUser, gas);
                    editor.setVisible(true);
                    // The list is reloaded after the editor returns because saving there blends a
                    // new gas object rather than changing the selected one.
                    gasList.setListData(getSelectorListData(currentUser));
                    Main.refreshWindow();
                }
            }

            @Override
            public String toString() {
                return ApplicationMessageHandler.getStringText("GasSelectorDialog.3");
            }

        };
    }

    /** {@inheritDoc} */
    @Override
    protected Vector<Gas> getSelectorListData(User currentUser) {
        // The new Vector copies the gases returned by viewGases, so the list works on this copy,
        // passed through Utility.appendNull, and not on the collection itself.
        return Utility.appendNull(new Vector<Gas>(
                currentUser.viewGases()));
    }

}
