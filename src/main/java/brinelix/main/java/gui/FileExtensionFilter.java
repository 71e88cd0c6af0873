package brinelix.main.java.gui;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import brinelix.main.java.core.Utility;

/**
 * Utility class for file filtering based on their extensions.
 * 
 */
public final class FileExtensionFilter extends FileFilter implements
        FilenameFilter {

    /** The file extension without preceding period (.) symbol. */
    private final String fileExtension;

    /** The associated {@link FileNameExtensionFilter}. */
    private final FileNameExtensionFilter fileNameExtensionFilter;

    /**
     * Builds the description of the associated
     * {@link FileNameExtensionFilter}.
     * 
     * @param fileExtension
     *            the file extension that will be accepted
     * @param typeName
     *            a short {@link String} that describes the file type
     *            (optional)
     * @return the description {@link String}
     */
    private static String buildDescription(String fileExtension,
            String typeName) {
        // For example "xml" with the type name "Dive log" gives "Dive log (*.xml)", and with no
        // type name it gives "*.xml".
        String description = "*.".concat(fileExtension);
        if (typeName != null) {
            description = typeName.concat(" (" + description + ")");
        }
        return description;
    }

    /**
     * Creates a new {@link FileExtensionFilter} for the specified file type.
     * 
     * @param fileExtension
     *            the file type you wish to accept
     */
    public FileExtensionFilter(String fileExtension) {
        this(fileExtension, null);
    }

    /**
     * Creates a new {@link FileExtensionFilter} for the specified file type.
     * 
     * @param fileExtension
     *            the file type you wish to accept
     * @param typeName
     *            a short {@link String} that describes the file type
     *            (optional)
     */
    public FileExtensionFilter(String fileExtension, String typeName) {
        this.fileExtension = fileExtension;
        this.fileNameExtensionFilter = new FileNameExtensionFilter(
                buildDescription(this.fileExtension, typeName),
                this.fileExtension);
    }

    /**
     * Returns the file extension without preceding period (.) symbol.
     * 
     * @return the file extension without preceding period (.) symbol
     */
    public String getFileExtension() {
        return this.fileExtension;
    }

    /**
     * Accepts only {@link File}s with a matching extension.
     * 
     * @param dir
     *            the directory containing the file
     * @param name
     *            the name of the file
     * 
     * @return {@code true} if the file has a matching extension, {@code false}
     *         otherwise
     */
    @Override
    public boolean accept(File dir, String name) {
        // The name-based accept used as a FilenameFilter delegates to Utility. The File-based
        // accept uses FileNameExtensionFilter, which also accepts directories.
        return Utility.hasFileTypeExtension(name, this.fileExtension);
    }

    /** {@inheritDoc} */
    @Override
    public boolean accept(File f) {
        return this.fileNameExtensionFilter.accept(f);

    }

    /** {@inheritDoc} */
    @Override
    public String getDescription() {
        return this.fileNameExtensionFilter.getDescription();
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // Equality and hash code both use the description, so two filters with the same extension
        // but different type names are not equal.
        return this.getDescription().hashCode();
    }

    /**
     * Returns whether the instances represent the same file extension filter.
     * 
     * @return whether the instances represent the same file extension filter
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (!(obj instanceof FileExtensionFilter)) {
            return false;
        }
        FileExtensionFilter other = (FileExtensionFilter) obj;
        return this.getDescription().equals(other.getDescription());
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return this.getDescription();
    }

}
