package brinelix.main.java.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import brinelix.main.java.core.Dive;
import brinelix.main.java.core.User;
import brinelix.main.java.core.Utility;

/**
 * The {@code ActionSelectorDialog} class is a specialized {@code SelectorDialog} which allows users to
 * choose an element among a given list of values and then perform a given action.
 *
 */
public abstract class ActionSelectorDialog<T>
    extends SelectorDialog{

    private static final long serialVersionUID = -5217988011323768869L;

    private static final ImageIcon BANNER_GRAPHICS = new ImageIcon(Utility.getApplicationResource(ActionSelectorDialog.class, "images/repository.png"));

    /** The selection list displayed by this dialog. ** */
    private final ToggleSingleSelectionSearchableJList<T> selectionList;
    /**
     * The {@code ListCellRenderer} used by this class to render its selection list; items with a {@code null} value are
     * displayed with a proper message.
     */
    private static final ListCellRenderer NULL_ITEM_LIST_RENDERER = new ListCellRenderer(){

        private final DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus){
            // The default renderer does the colouring and selection look; only the text is
            // replaced for null items.
            JLabel renderer = (JLabel) defaultRenderer.getListCellRendererComponent(list, value, index, isSelected, hasFocus);
            // If no associated value is available, use a default message.
            if (value==null){
                renderer.setText(ApplicationMessageHandler.getStringText("ActionSelectorDialog.0"));
            }
            return renderer;
        }

    };

    private final JButton btnAdd = new JButton(ApplicationMessageHandler.getStringText("SelectorDialog.0"));
    private final JButton btnRemove = new JButton(ApplicationMessageHandler.getStringText("SelectorDialog.1"));
    private final JButton btnSelect = new JButton(ApplicationMessageHandler.getStringText("SelectorDialog.2"));
    private final JButton btnEdit = new JButton(ApplicationMessageHandler.getStringText("SelectorDialog.3"));

    /**
     * Creates and builds this dialog's visual components.
     *
     * @param parent the parent of this dialog (may be {@code null});
     * @param windowTitle the window title for this dialog (must not be {@code null});
     * @param user the current user of the application (must not be {@code null});
     * @param list the dive list used in some configurations of this class to act some store data in it (may be {@code null});
     */
    public ActionSelectorDialog(Component parent, String windowTitle, User user, List<Dive> list){
        super(parent, windowTitle, BANNER_GRAPHICS);
        selectionList = new ToggleSingleSelectionSearchableJList<T>(new DefaultListModel<T>());
        selectionList.addListSelectionListener(new ListSelectionListener(){

            @Override
            public void valueChanged(ListSelectionEvent event){
                // Reads the constructor's dive list, so the select button stays tied to the dives
                // passed in when the dialog was built.
                resetButtonStates(list);
            }
        });
        selectionList.setCellRenderer(NULL_ITEM_LIST_RENDERER);
        // List data must be loaded after the renderer is set so the first paint already shows the
        // null-item message.
        selectionList.setListData(getSelectorListData(user));
        // Supported actions.
        final ActionListener addAction = getAddAction(selectionList, user);
        final ActionListener removeAction = getRemoveAction(selectionList, user);
        final ActionListener selectAction = getSelectAction(selectionList, user, list);
        final ActionListener editAction = getEditAction(selectionList, user);
        // Use as hot-keys the components actions.
        selectionList.addKeyListener(new KeyAdapter(){

            @Override
            public void keyPressed(KeyEvent e){
                int keyCode = e.getKeyCode();
                // The key event is repackaged so the same listeners serve both buttons and hot
                // keys.
                ActionEvent event = new ActionEvent(e.getSource(), e.getID(), e.toString());
                // Delete removes and Enter selects; the null checks matter because an action may
                // be missing.
                if (keyCode==KeyEvent.VK_DELETE){
                    if (removeAction!=null){
                        removeAction.actionPerformed(event);
                    }
                }else if (keyCode==KeyEvent.VK_ENTER){
                    if (selectAction!=null){
                        selectAction.actionPerformed(event);
                    }
                }

            }

        });
        JPanel selectorPanel = new JPanel(new BorderLayout(0, 1));
        selectorPanel.add(new JScrollPane(selectionList), BorderLayout.CENTER);
        selectorPanel.add(selectionList.getSearchBox(), BorderLayout.SOUTH);
        selectionList.getSearchBox().setHintText(ApplicationMessageHandler.getStringText("ActionSelectorDialog.1"));
        super.setSelectorComponent(selectorPanel);
        // Initialize all of the buttons actions.
        if (addAction!=null){
            // The tooltip is the listener's toString, so subclasses give a readable description
            // through it.
            btnAdd.setToolTipText(addAction.toString());
            btnAdd.addActionListener(addAction);
            super.addBottomLeftComponent(btnAdd);
        }
        if (editAction!=null){
            btnEdit.setToolTipText(editAction.toString());
            btnEdit.addActionListener(editAction);
            super.addBottomLeftComponent(btnEdit);
        }
        if (removeAction!=null){
            btnRemove.setToolTipText(removeAction.toString());
            btnRemove.addActionListener(removeAction);
            super.addBottomLeftComponent(btnRemove);
        }
        if (selectAction!=null){
            btnSelect.setToolTipText(selectAction.toString());
            btnSelect.addActionListener(selectAction);
            super.addBottomRightComponent(btnSelect);
        }
        // Sets the initial button states, since no selection event has fired yet.
        resetButtonStates(list);
        super.pack();
    }

    /**
     * Called to reset the state of all of the available buttons owned by this class, according to the current selection and configuration
     * of the last interactions.
     *
     * @param selectedDives the list of dives considered on this selection (may be {@code null});
     */
    private void resetButtonStates(List<Dive> selectedDives){
        // A selected row may hold a null value; it can be selected but not edited or removed.
        boolean hasItemSelected = (selectionList.getSelectedIndex()>=0);
        boolean hasEditableItemSelected = (hasItemSelected)&&(selectionList.getSelectedValue()!=null);
        btnRemove.setEnabled(hasEditableItemSelected);
        btnEdit.setEnabled(hasEditableItemSelected);
        // Selecting needs both a chosen row and a non-empty dive list, so with a null or empty
        // list it stays disabled.
        btnSelect.setEnabled(hasValues(selectedDives)&&(hasItemSelected));
    }

    /**
     * Called to check whether a given list contains some values or not.
     *
     * @param list the list to check;
     *
     * @return a boolean indicating whether a given list contains some values or not;
     */
    private boolean hasValues(List<?> list){
        // Null and empty lists are both treated as having no values.
        if ((list==null)||(list.isEmpty())){
            return false;
        }
        return true;
    }

    /**
     * Provides the dialog's 'add' action.
     *
     * @param list the list where to add further items (must not be {@code null});
     * @param user the current user of the application (must not be {@code null});
     *
     * @return the dialog's 'add' action;
     */
    protected abstract ActionListener getAddAction(ToggleSingleSelectionSearchableJList<T> list, User user);

    /**
     * Provides the dialog's 'remove' action.
     *
     * @param list the list where to remove existing items (must not be {@code null});
     * @param user the current user of the application (must not be {@code null});
     *
     * @return the dialog's 'remove' action;
     */
    protected abstract ActionListener getRemoveAction(ToggleSingleSelectionSearchableJList<T> list, User user);

    /**
     * Provides the dialog's 'select' action.
     *
     * @param list the list where to select existing items from (must not be {@code null});
     * @param user the current user of the application (must not be {@code null});
     * @param dives the list of selected dives (may be {@code null});
     *
     * @return the dialog's 'select' action;
     */
    protected abstract ActionListener getSelectAction(ToggleSingleSelectionSearchableJList<T> list, User user, List<Dive> dives);

    /**
     * Provides the dialog's 'edit' action.
     *
     * @param list the list where to edit items (must not be {@code null});
     * @param user the current user of the application (must not be {@code null});
     *
     * @return the dialog's 'edit' action;
     */
    protected abstract ActionListener getEditAction(ToggleSingleSelectionSearchableJList<T> list, User user);

    /**
     * Called to build the selection list for this dialog window.
     *
     * @param user the current user of the application (must not be {@code null});
     *
     * @return a {@code Vector} containing all of the items to be selected;
     */
    protected abstract Vector<T> getSelectorListData(User user);

}
