package brinelix.main.java.core;

import java.io.File;

import brinelix.main.java.core.exceptions.DatabaseException;
import brinelix.main.java.core.exceptions.FatalApplicationException;
import brinelix.main.java.gui.FileExtensionFilter;

/**
 * Implementations fill the given user's data from a file; the filter tells file choosers which
 * files the importer accepts.
 */
public interface
DataFileImporter {
  /** Loads information from a data file into the given user's
   * UserData. */
  public void
  loadData(User user, File dataFile);
  /** Returns a FileExtensionFilter that defines a valid data
   * file for this importer. */
  public FileExtensionFilter
  getSchemaFileExtensionFilter() throws DatabaseException, FatalApplicationException;
}
