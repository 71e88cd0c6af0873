package brinelix.main.java.gui;

import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/**
 * <p>
 * Custom subclass of {@link SearchableJList} that supports toggle selection with a single entry.
 *
 * @param <T> The data type of the underlying list model.
 */
public final class ToggleSingleSelectionSearchableJList<T> extends SearchableJList<T>
{
   private static final long serialVersionUID = 1278191378989797354L;


   /**
    * <p>
    * Default constructor.
    *
    * @param model The underlying {@link ListModel}.
    */
   public ToggleSingleSelectionSearchableJList(final ListModel model)
   {
      // Single selection mode keeps getSelectedValue unambiguous for the selector dialogs that use
      // this list.
      super.setModel(model);
      super.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
   }
}
