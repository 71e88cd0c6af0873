/*
 * Lets the current user pick a Site for a set of dives and also add, edit and remove the user's
 * sites from the same dialog. ActionSelectorDialog gets its add, remove, select and edit listeners
 * from the four factory methods, each bound to the shared site list and user, and fills that list
 * through getSelectorListData. The add, edit and remove listeners reload the list from the user's
 * sites after a change. The select listener writes the selected site, or null, into every given
 * dive, saves each one and closes the dialog.
 */
package brinelix.main.java.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

import brinelix.main.java.core.Dive;
import brinelix.main.java.core.Site;
import brinelix.main.java.core.User;
import brinelix.main.java.core.Utility;
import brinelix.main.java.core.exceptions.FatalApplicationException;
import brinelix.main.java.core.exceptions.SqlException;

/**
 * <p>
 * Utility dialog for selecting a {@link Site}.
 * <p>
 * In addition to allowing a selection from a list of existing {@link Site} objects, the dialog is also equipped with functionality to create and edit
 * {@link Site}s.
 */
public class SiteSelectorDialog extends ActionSelectorDialog<Site>
{
   private static final long serialVersionUID = -5556590571494746993L;

   /**
    * <p>
    * Creates a new {@link SiteSelectorDialog} instance.
    *
    * @param parent        A parent component for this dialog. May be <code>null</code>.
    * @param currentUser   The currently logged in {@link User}.
    * @param selectedDives The {@link Dive}s associated with the {@link Site}s to be selected from the dialog.
    */
   public SiteSelectorDialog(final Component parent, final User currentUser, final List<Dive> selectedDives)
   {
      super(parent, ApplicationMessageHandler.getWindowTitleString("SiteSelectorDialog.0"), currentUser, selectedDives);
   }


   /**
    * Opens a SiteEditorDialog with null as the site and then reloads the list; the reload only
    * shows the new site if setVisible blocks until the editor closes, as a modal dialog does.
    */
   @Override
   protected ActionListener getAddAction(final ToggleSingleSelectionSearchableJList<Site> siteList, final User currentUser)
   {
      return new ActionListenerAdapter(super.getDialogParent())
      {
         @Override
         public void doAction(final ActionEvent event)
         {
            final SiteEditorDialog editor = new SiteEditorDialog(SiteSelectorDialog.this, currentUser, null);
            editor.setVisible(true);

            siteList.setListData(getSelectorListData(currentUser));
         }


         @Override
         public String toString()
         {
            return ApplicationMessageHandler.getStringText("SiteSelectorDialog.0");
         }
      };
   }


   @Override
   protected ActionListener getRemoveAction(final ToggleSingleSelectionSearchableJList<Site> siteList, final User currentUser)
   {
      return new ActionListenerAdapter(super.getDialogParent())
      {
         @Override
         public void doAction(final ActionEvent event) throws SqlException, FatalApplicationException
         {
            // With no selection getSelectedIndex is -1, so the action does nothing and no
            // confirmation is shown.
            if (siteList.getSelectedIndex() >= 0)
            {
               final int status =
                  ApplicationMessageHandler.displayUIConfirmDialog(SiteSelectorDialog.this, 13,
                                                                   new String[]{ApplicationMessageHandler.getStringText("SiteEditorDialog.8")},
                                                                   JOptionPane.YES_NO_OPTION);

               if (status == JOptionPane.YES_OPTION)
               {
                  final Site site = siteList.getSelectedValue();

                  try
                  {
                     // The site is replaced with null through the user; the finally block reloads
                     // the list and refreshes the main window even if this call throws, so neither
                     // shows data older than the store.
                     currentUser.replaceUserSite(site, null);
                  }
                  finally
                  {
                     siteList.setListData(getSelectorListData(currentUser));
                     Main.refreshWindow();
                  }
               }
            }
         }


         @Override
         public String toString()
         {
            return ApplicationMessageHandler.getStringText("SiteSelectorDialog.1");
         }
      };
   }


   @Override
   protected ActionListener getSelectAction(final ToggleSingleSelectionSearchableJList<Site> siteList, final User currentUser,
                                            final List<Dive> selectedDives)
   {
      return new ActionListenerAdapter(super.getDialogParent())
      {
         @Override
         public void doAction(final ActionEvent event) throws SqlException
         {
            try
            {
               // Every dive gets the same site, since the selection cannot change inside the loop;
               // with nothing selected each dive's site is set to null, so this action can also
               // clear a site. An empty dive list saves nothing but still closes the dialog.
               for (final Dive dive : selectedDives)
               {
                  if (siteList.getSelectedIndex() >= 0)
                  {
                     final Site site = siteList.getSelectedValue();

                     dive.setDiveSite(site);
                     currentUser.saveObject(dive);
                  }
                  else
                  {
                     dive.setDiveSite(null);
                     currentUser.saveObject(dive);
                  }
               }
            }
            finally
            {
               // Runs even if a save throws partway, so the dialog closes and the window
               // refreshes; dives saved before the failure keep their new site.
               dispose();
               Main.refreshWindow();
            }
         }


         @Override
         public String toString()
         {
            return ApplicationMessageHandler.getStringText("SiteSelectorDialog.2");
         }
      };
   }


   @Override
   protected ActionListener getEditAction(final ToggleSingleSelectionSearchableJList<Site> siteList, final User currentUser)
   {
      return new ActionListenerAdapter(super.getDialogParent())
      {
         @Override
         public void doAction(final ActionEvent event) throws SqlException, FatalApplicationException
         {
            // Editing needs a selected site; without one the editor is never opened.
            if (siteList.getSelectedIndex() >= 0)
            {
               final Site site = siteList.getSelectedValue();

               final SiteEditorDialog editor = new SiteEditorDialog(SiteSelectorDialog.this, currentUser, site);
               editor.setVisible(true);

               // The list and the main window are both refreshed once the editor returns, which
               // again relies on setVisible blocking until the editor closes.
               siteList.setListData(getSelectorListData(currentUser));
               Main.refreshWindow();
            }
         }


         @Override
         public String toString()
         {
            return ApplicationMessageHandler.getStringText("SiteSelectorDialog.3");
         }
      };
   }


   @Override
   protected Vector<Site> getSelectorListData(final User currentUser)
   {
      // Utility.appendNull gets a new Vector copied from viewSites, never the collection viewSites
      // returns. If the resulting list holds a null entry and it is selected, the select action
      // stores that null, the same result as having no selection.
      return Utility.appendNull(new Vector<Site>(currentUser.viewSites()));
   }
}
