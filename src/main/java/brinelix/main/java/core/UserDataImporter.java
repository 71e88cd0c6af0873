package brinelix.main.java.core;

import java.awt.Component;
import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.SwingWorker;

import brinelix.main.java.core.exceptions.ApplicationException;
import brinelix.main.java.core.exceptions.ApplicationExceptionHandler;
import brinelix.main.java.core.exceptions.DatabaseException;
import brinelix.main.java.core.exceptions.FatalApplicationException;
import brinelix.main.java.gui.ApplicationMessageHandler;
import brinelix.main.java.gui.DiveImporterDialog;
import brinelix.main.java.gui.FileExtensionFilter;
import brinelix.main.java.gui.Main;
import brinelix.main.java.gui.ProgressBarDialog;

/**
 * Imports user data dialog invoker used to import user data from other files.
 * 
 * @see DataFileImporter
 *
 */
public class UserDataImporter implements DataFileImporter {
    
    private final Component parent;
    
    /**
     * Creates a new importer whose dialogs are shown over the specified component.
     * 
     * @param parent Parent component of the import dialogs
     */
    public UserDataImporter(Component parent) {
        this.parent = parent;
    }
    
    @Override
    public FileExtensionFilter getSchemaFileExtensionFilter() throws DatabaseException, FatalApplicationException {
        SqlDatabaseConnection storageConnection = Main.getDataStorageConnection();
        try {
            // Only the file extension comes from storage; the filter description is the
            // application name and version.
            String fileExtension = storageConnection.getSchemaFileExtensionFilter().getFileExtension();
            return new FileExtensionFilter(fileExtension, Utility.getApplicationNameAndVersion());
        } finally {
            storageConnection.disconnect();
        }
    }
    
    @Override
    public void loadData(final User user,
                         final File sourceDatabase) {
        // The dialogs are shown from a separate thread
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            
            @Override
            public void run() {
                // Progress bar is created showing the progress
                final ProgressBarDialog<DiveImporterDialog.Folder, Void> progressBar = new ProgressBarDialog<DiveImporterDialog.Folder, Void>(parent, new SwingWorker<DiveImporterDialog.Folder, Void>() {
                    
                    @Override
                    protected DiveImporterDialog.Folder doInBackground() throws Exception {
                        User sourceUser = null;
                        SqlDatabaseConnection storageConnection = Main.getDataStorageConnection();
                        String temporaryName = null;
                        try {
                            // Builds a temporary database name from the hash of the existing names
                            // joined with a random hash, so the import is unlikely to overwrite an
                            // existing user database.
                            temporaryName = String.valueOf(Utility.join(storageConnection.showDatabases(), Utility.getRandomHashCode()).hashCode());
                            storageConnection.importFromFile(temporaryName, sourceDatabase);
                            sourceUser = User.getUserInstanceFromDatabase(temporaryName);
                            // Reopens the imported database, because getUserInstanceFromDatabase
                            // closes its connection before returning.
                            sourceUser.initializeDataStorage();
                            sourceUser.loadUserData();
                            return loadDivesIntoDirectoryStructure(sourceUser);
                        } finally {
                            // The temporary copy is always dropped, even when loading fails, so no
                            // extra user shows up in the user list.
                            if (sourceUser != null) {
                                sourceUser.dropDataStorage();
                            } else if (temporaryName != null && storageConnection.showDatabases().contains(temporaryName)) {
                                storageConnection.open(temporaryName);
                                storageConnection.drop();
                            }
                            storageConnection.disconnect();
                        }
                    }
                }, ApplicationMessageHandler.getStringText("UserDataImporter.0"), true, true) {
                    
                    // Serialization id for this anonymous dialog subclass.
                    private static final long serialVersionUID = -4865899209542590482L;
                    
                    @Override
                    protected void cancel() {
                        // Process cannot be cancelled
                    }
                };
                try {
                    progressBar.setVisible(true);
                    // Blocks until the background work finishes, and returns the folder of
                    // imported dives.
                    DiveImporterDialog.Folder root = progressBar.execute();
                    progressBar.setVisible(false);
                    // The dive selection dialog only opens when the progress dialog reports no
                    // cancellation.
                    if (!progressBar.wasCanceled()) {
                        DiveImporterDialog diveSelector = new DiveImporterDialog(parent, user, root, true, true);
                        diveSelector.setVisible(true);
                    }
                } catch (ApplicationException e) {
                    ApplicationExceptionHandler.handleException(parent, e, false);
                    return;
                } catch (Exception e) {
                    // Unexpected exceptions are reported to the user as well
                    ApplicationExceptionHandler.handleException(parent, e, false);
                    return;
                } finally {
                    // The progress dialog is disposed on every path, including when an error is
                    // reported.
                    progressBar.dispose();
                }
            }
        });
        // The executor accepts no new tasks, but the submitted task still runs to completion and
        // its thread then ends.
        executor.shutdown();
    }
    
    /**
     * Puts all dives of the specified user into a single root folder.
     * 
     * @param user User whose data is to be loaded
     * @return Root folder containing the dives of the user
     */
    private DiveImporterDialog.Folder loadDivesIntoDirectoryStructure(User user) {
        // All imported dives go into a single root folder named after the source user, with that
        // user's hash code as the folder id.
        DiveImporterDialog.Folder root = new DiveImporterDialog.Folder(user.hashCode(), user.getFullName());
        for (Dive dive : user.viewDives()) {
            root.add(dive);
        }
        return root;
    }
}
