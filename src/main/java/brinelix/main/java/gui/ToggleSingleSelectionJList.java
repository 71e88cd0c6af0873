package brinelix.main.java.gui;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/**
 * <p>
 * Custom subclass of {@link JList} that supports toggle selection with a single entry.
 *
 * @param <T> The data type of the underlying list model.
 */
public final class ToggleSingleSelectionJList<T> extends JList
{
   private static final long serialVersionUID = 1278191378989797354L;


   /**
    * <p>
    * Default constructor.
    *
    * @param model The underlying {@link ListModel}.
    */
   public ToggleSingleSelectionJList(final ListModel model)
   {
      // Single selection mode ensures at most one entry is selected, so getSelectedIndex
      // identifies the one choice.
      super.setModel(model);
      super.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
   }
}
