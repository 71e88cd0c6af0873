/*
 * A JList that keeps the full item vector in data and displays only the items that match
 * whitespace-separated tokens typed into a companion SearchBox. setListData stores the full vector
 * and re-applies the current search text. The box's document listener rebuilds the matching
 * subset, and setFilteredListData or resetListData swaps the displayed data while keeping the
 * selection and notifying an optional ListDataListenerAdapter. When empty and unfocused the box
 * shows a grey italic hint, and those swaps mute the listener so hint text is never filtered on.
 */
package brinelix.main.java.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Provides support for a search-box to filter list items.
 * 
 */
public class SearchableJList<T> extends JList {

    private static final long serialVersionUID = -7846012681199894665L;

    /**
     * Decides whether one item matches a single search token; SearchBox requires every token to
     * match.
     */
    public static interface ItemMatcher<T> {

        public boolean isMatch(T item, String searchExpression);

    }

    public static class ItemTextMatcher<T> implements ItemMatcher<T> {

        @Override
        public boolean isMatch(T item, String searchExpression) {
            // A null or empty token never matches, so an empty token rejects every item.
            if (searchExpression != null && !searchExpression.isEmpty()) {
                // Case-insensitive substring test on the item's string form, e.g. item "Blue Reef"
                // with token "REEF" matches.
                if (containsIgnoreCase(String.valueOf(item), searchExpression)) {
                    return true;
                }
            }
            return false;
        }

        private boolean containsIgnoreCase(String target, String substring) {
            return target.toLowerCase().contains(substring.toLowerCase());
        }

    }

    protected final class SearchBox extends JTextField {

        private static final long serialVersionUID = -7102744350951617204L;

        private final class DynamicSearchListener implements DocumentListener {

            /**
             * Cleared by updateHint while hint text is swapped in or out, so those setText calls
             * do not refilter the list.
             */
            private boolean enabled = true;

            @Override
            public void insertUpdate(DocumentEvent e) {
                filterList();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                filterList();
            }

            /**
             * Plain text documents fire this only for attribute changes, which never alter the
             * search text.
             */
            @Override
            public void changedUpdate(DocumentEvent e) {
                // not interested
            }

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }

            /**
             * Non-empty text filters the list, and empty text restores the full data.
             */
            private void filterList() {
                if (enabled) {
                    if (hasText()) {
                        setFilteredListData(findAllMatches(getText()));
                    } else {
                        resetListData();
                    }
                }
            }

            /**
             * Reads data, so setListData must have been called before text is entered. Null items
             * are skipped and never shown while filtering.
             */
            private Vector<T> findAllMatches(String searchExpression) {
                Vector<T> matches = new Vector<T>(data.size());
                // Tokens are split on runs of whitespace, so " reef  deep" gives two tokens, "reef"
                // and "deep".
                String[] searchTokens = searchExpression.trim().split("\\s+");
                for (T item : data) {
                    if (item != null) {
                        if (isMatch(item, searchTokens)) {
                            matches.add(item);
                        }
                    }
                }
                return matches;
            }

            /**
             * All tokens must match. For example, "reef deep" keeps "Deep Reef Wall" but drops
             * "Reef Flats", and stops at the first failing token.
             */
            protected boolean isMatch(T item, String[] searchTokens) {
                for (String expression : searchTokens) {
                    if (!matcher.isMatch(item, expression)) {
                        return false;
                    }
                }
                return true;
            }
        }

        /**
         * Captured at construction, so hideHint restores the style and colour the field started
         * with.
         */
        private final Font defaultFont = getFont();
        private final Color defaultTextColor = getForeground();
        private final DynamicSearchListener exprChangeListener = new DynamicSearchListener();

        private String hintText;
        private boolean isShowingHintText = false;

        protected SearchBox() {
            // Enter and the arrow keys return focus to the previous component in the focus cycle,
            // normally the list.
            addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_UP
                            || e.getKeyCode() == KeyEvent.VK_DOWN) {
                        transferFocusBackward();
                    }
                }
            });
            getDocument().addDocumentListener(exprChangeListener);
            addFocusListener(new FocusListener() {
                @Override
                public void focusLost(FocusEvent e) {
                    // Shows the hint again only when the user left the field empty.
                    if (!hasText()) {
                        displayHint();
                    }
                }

                @Override
                public void focusGained(FocusEvent e) {
                    // Clears the hint before typing, so user input never mixes with hint text.
                    if (isShowingHintText) {
                        hideHint();
                    }
                }
            });
        }

        /**
         * While the hint is shown, getText returns the hint, so this also returns true in that
         * state.
         */
        protected boolean hasText() {
            String searchExpression = getText();
            if (searchExpression != null && !searchExpression.isEmpty()) {
                return true;
            }
            return false;
        }

        /**
         * @return <code>true</code> if this text-field is displaying a hint
         *         rather than user input (the {@link #getText()} method will
         *         in this case return the hint text, therefore care should be
         *         taken!)
         */
        public boolean isShowingHint() {
            return isShowingHintText;
        }

        public void setHintText(String hintText) {
            this.hintText = hintText;
            // show the hint only if field is empty and not focused
            // or if we are currently showing the hint
            if ((!hasText() && !hasFocus()) || isShowingHintText) {
                displayHint();
            }
        }

        public void displayHint() {
            updateHint(hintText);
        }

        public void hideHint() {
            updateHint(null);
        }

        /**
         * Swaps the text with the other (hint <-> user) preserving all the
         * styles.
         * 
         * @param text if <code>null</code> or empty, we assume to hide the hint text.
         */
        private void updateHint(String text) {
            // The finally block re-enables filtering even if a setter throws. A null or empty text
            // always hides the hint. The font is derived from the current font, changing only its
            // style.
            try {
                exprChangeListener.setEnabled(false);
                isShowingHintText = (text != null && !text.isEmpty());
                setText(isShowingHintText ? text : "");
                setFont(getFont().deriveFont(isShowingHintText ? Font.ITALIC : defaultFont.getStyle()));
                setForeground(isShowingHintText ? Color.LIGHT_GRAY : defaultTextColor);
            } finally {
                exprChangeListener.setEnabled(true);
            }
        }
    }

    /**
     * Leaves contentsChanged abstract, the only event fireListDataChangeEvent sends.
     */
    public static abstract class ListDataListenerAdapter implements ListDataListener {

        @Override
        public void intervalAdded(ListDataEvent e) {
            // no implementation
        }

        @Override
        public void intervalRemoved(ListDataEvent e) {
            // no implementation
        }

    }

    /**
     * Exposed through getSearchBox so callers can place it in their own layout.
     */
    protected final SearchBox searchBox = new SearchBox();
    protected ItemMatcher<T> matcher;
    /**
     * The full unfiltered items. The list model may show only a subset of them.
     */
    protected Vector<T> data;

    private ListDataListenerAdapter dataChangeListener;

    public SearchableJList() {
        // The default matcher compares each item's string form.
        this(new ItemTextMatcher<T>());
    }

    public SearchableJList(ItemMatcher<T> matcher) {
        this.matcher = matcher;
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Ctrl+F jumps from the list to the search box.
                if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_F) {
                    searchBox.requestFocusInWindow();
                }
            }
        });
    }

    public SearchBox getSearchBox() {
        return searchBox;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T getSelectedValue() {
        return (T) super.getSelectedValue();
    }

    @Override
    public void setListData(@SuppressWarnings("rawtypes") Vector listData) {
        // Stores the full data before showing it, so a later cleared search restores this vector.
        data = (Vector<T>) listData;
        super.setListData(listData);
        applyFilter();
    }

    protected void setFilteredListData(Vector<?> listData) {
        // The selection is read before the model is replaced, then reapplied by equality. Selected
        // items that were filtered out lose their selection.
        List<T> selected = getSelectedValuesList();
        super.setListData(listData);
        setSelectedValues(selected);
        // The count lets listeners see the visible size, for example 3 after filtering 10 items to
        // 3.
        fireListDataChangeEvent(listData.size());
    }

    protected void resetListData() {
        List<T> selected = getSelectedValuesList();
        // Shows the full vector again, including any null items that filtering skipped.
        super.setListData(data);
        setSelectedValues(selected);
        fireListDataChangeEvent(data.size());
    }

    public void setMatcher(ItemMatcher<T> matcher) {
        this.matcher = matcher;
    }

    private void applyFilter() {
        if (!searchBox.isShowingHint()) {
            // Resetting the same text fires document events that rerun the filter on the new data.
            // It is skipped while the hint is shown, so the hint is never used as a search.
            searchBox.setText(searchBox.getText());
        }
    }

    protected void fireListDataChangeEvent(int newItemCount) {
        if (dataChangeListener != null) {
            // Reports the interval 0 to count-1, which is -1 when no items are visible.
            dataChangeListener.contentsChanged(new ListDataEvent(this, 0, 0, newItemCount - 1));
        }
    }

    public void setListDataChangeListener(ListDataListenerAdapter listener) {
        this.dataChangeListener = listener;
    }

    @Override
    public List<T> getSelectedValuesList() {
        Object[] selectedValues = super.getSelectedValues();
        // Copies the raw selection into a typed list, in ascending index order.
        List<T> selectedValuesList = new ArrayList<T>(selectedValues.length);
        for (Object value : selectedValues) {
            selectedValuesList.add((T) value);
        }
        return selectedValuesList;
    }

    public int getSelectionSize() {
        return getSelectedIndices().length;
    }

    public void setSelectedValues(List<T> values) {
        // Clearing first means only the given values end up selected. Values absent from the
        // current model are skipped.
        clearSelection();
        final ListModel model = getModel();
        for (final T value : values) {
            final int index = getIndex(model, value);
            if (index >= 0) {
                addSelectionInterval(index, index);
            }
        }
    }

    private int getIndex(final ListModel model, final T value) {
        if (value != null) {
            // The models that JList.setListData installs are not DefaultListModel, so they use the
            // loop below.
            if (model instanceof DefaultListModel) { // optimize indexOf
                return ((DefaultListModel) model).indexOf(value);
            } else {
                // Linear equals scan that returns the first equal item's index, or -1 for null or
                // absent values.
                for (int i = 0; i < model.getSize(); i++) {
                    if (value.equals(model.getElementAt(i))) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }
}
