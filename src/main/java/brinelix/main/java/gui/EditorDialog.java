package brinelix.main.java.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import brinelix.main.java.core.SqlObject;
import brinelix.main.java.core.User;

/**
 * Superclass for the graphical representation of a {@link SqlObject} editor
 * {@link ModalJDialog}. Defines a {@link #getMainPanel() main panel} where
 * subclasses can arrange the dialog's main GUI and a default {@code Save}
 * {@link JButton}.
 * 
 * @param <T>
 *            a {@link SqlObject}
 */
public abstract class EditorDialog<T extends SqlObject> extends ModalJDialog {

    /** Last serial version UID value. */
    private static final long serialVersionUID = -7989383747218346872L;

    /** The content pane of this dialog. */
    private final JPanel contentPane = new JPanel();

    /**
     * The {@link JPanel} to which main components can be added, passed to
     * subclasses.
     */
    private final JPanel mainPanel = new JPanel();

    /** The {@code Save} button. */
    private final JButton btnSave = new JButton(
            ApplicationMessageHandler.getStringText("EditorDialog.0"));

    /**
     * Creates a new {@link EditorDialog}.
     * 
     * @param parent
     *            the parent {@link Component} of this {@link Dialog}
     * @param windowTitle
     *            the title of this {@link Dialog}
     * @param currentUser
     *            the associated {@link User}
     * @param edited
     *            the edited {@link SqlObject}
     */
    public EditorDialog(Component parent, String windowTitle, User currentUser,
            T edited) {
        // The content pane and Save button are built here, so subclasses add their fields to
        // getMainPanel only after this constructor returns.
        super(parent, windowTitle);
        this.setContentPane(contentPane);
        contentPane.setLayout(new BorderLayout(0, 0));
        contentPane.setBorder(new EmptyBorder(5, 5, 0, 5));
        mainPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
        contentPane.add(mainPanel, BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 5));
        // Retrieve the Save button action supplied by a subclass and add
        // it to the button component.
        btnSave.addActionListener(this.getSaveAction(currentUser, edited));
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        // The button panel is right-aligned, with 5 px vertical gaps, below the main panel.
        buttonPanel.add(btnSave);
    }

    /**
     * Returns the {@link JPanel} to which components can be added.
     * 
     * @return the {@link JPanel} to which components can be added
     */
    protected JPanel getMainPanel() {
        return this.mainPanel;
    }

    /**
     * Returns the {@link ActionListener} triggered by the clicking of the
     * {@code Save} button.
     * 
     * @param currentUser
     *            the associated {@link User}
     * @param edited
     *            the edited {@link SqlObject}
     * 
     * @return the {@code Save} button {@link ActionListener}
     */
    protected abstract ActionListener getSaveAction(User currentUser,
            T edited);

}
