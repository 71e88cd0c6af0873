package brinelix.main.java.gui;

import java.util.Collection;
import java.util.Set;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * A {@link JComboBox} which provides generic substitutes of all the available
 * {@link JComboBox} methods.
 * 
 * @param <T>
 *            the {@link Class} of the {@link JComboBox} items
 */
public final class GenericJComboBox<T> extends JComboBox {

    /** Last serial version UID value. */
    private static final long serialVersionUID = 4861436233297525703L;

    /**
     * Builds and loads a {@link GenericJComboBox}.
     * 
     * @param box
     *            the {@link GenericJComboBox} to load
     * @param items
     *            the {@link JComboBox} items
     * @param selectedItem
     *            the {@link JComboBox} default selected item
     * @throws NullPointerException
     *             if the {@code box} or {@code items} parameters are
     *             {@code null}
     */
    public static <T> void loadGenericComboBox(GenericJComboBox<T> box,
            Set<T> items, T selectedItem) {
        // Items are appended to whatever the box already holds, so loading twice duplicates
        // entries. Set iteration order decides the display order.
        box.setComboBoxData(new Vector<T>(items));
        box.setSelected(selectedItem);
    }

    /**
     * Constructs a default {@code GenericJComboBox}.
     */
    public GenericJComboBox() {
        super();
    }

    /**
     * Constructs a {@link GenericJComboBox} that contains the elements in the
     * specified array.
     */
    public GenericJComboBox(Object[] items) {
        super(items);
    }

    /**
     * Constructs a {@link GenericJComboBox} that contains the elements in the
     * specified {@link Collection}.
     */
    public GenericJComboBox(Collection<? extends T> items) {
        // Copies the collection into a Vector, the form the JComboBox constructor expects.
        super(new Vector(items));
    }

    /**
     * Constructs a {@link GenericJComboBox} that uses the specified
     * {@link ComboBoxModel}.
     */
    public GenericJComboBox(ComboBoxModel model) {
        super.setModel(model);
    }

    /**
     * Returns the current selected item in the combo box.
     * <p>
     * If no items exist in the combo box data model or no item is selected,
     * returns {@code null}.
     * 
     * @return the current selected item in the combo box
     */
    @Override
    public T getSelectedItem() {
        // The cast is unchecked, because the raw constructors and setModel let items of any type
        // in. A wrong type surfaces as ClassCastException at the caller.
        return (T) super.getSelectedItem();
    }

    /**
     * Sets the selected item in the combo box.
     * <p>
     * The specified {@code item} is typically a combo box data model item, but
     * any {@link Object} can be passed to it.
     * 
     * @param item
     *            the item to select
     */
    public void setSelected(T item) {
        super.setSelectedItem(item);
    }

    /**
     * Adds the specified items to the {@link GenericJComboBox} data model.
     * 
     * @param items
     *            the items to add
     */
    public <T> void setComboBoxData(Vector<T> items) {
        for (T item : items) {
            // addItem on an empty default model selects the first item added.
            super.addItem(item);
        }
    }

}
