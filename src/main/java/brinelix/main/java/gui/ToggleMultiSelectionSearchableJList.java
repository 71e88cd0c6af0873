package brinelix.main.java.gui;

import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/**
 * <p>
 * Custom subclass of {@link SearchableJList} that supports toggle selection with multiple entries.
 *
 * @param <T> The data type of the underlying list model.
 */
public final class ToggleMultiSelectionSearchableJList<T> extends SearchableJList<T>
{
   private static final long serialVersionUID = 2149646551362055246L;


   /**
    * <p>
    * Default constructor.
    *
    * @param model The underlying {@link ListModel}.
    */
   public ToggleMultiSelectionSearchableJList(final ListModel model)
   {
      // Selection mode is multiple interval, so several separate entries can be selected at once.
      super.setModel(model);
      super.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
   }
}
