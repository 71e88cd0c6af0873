package brinelix.main.java.core;

import java.awt.Component;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import brinelix.main.java.core.exceptions.ApplicationException;
import brinelix.main.java.core.exceptions.ApplicationExceptionHandler;
import brinelix.main.java.gui.ApplicationMessageHandler;
import brinelix.main.java.gui.Hyperlink;
import brinelix.main.java.gui.ProgressBarDialog;

/**
 * This class checks the application's version against a remote version info.
 */
public final class ApplicationUpdater {

  /** Contains the URL to the current version server. */
  private static final String
  CURRENT_VERSION_URL =
      ApplicationProperties.get(
          ApplicationProperties.Key.APPLICATION_VERSION_CHECK_URL);
  
  /** Contains the URL to the application download site. */
  private static final String
  APPLICATION_DOWNLOAD_SITE_URL =
      ApplicationProperties.get(
          ApplicationProperties.Key.APPLICATION_DOWNLOAD_SITE_URL);
  
  /** Contains the token split character. */
  private static final String
  VERSION_TOKEN_SPLIT_REGEX = "\\.";
  
  /**
   * Compare two versions given as string.<p>
   * Valid version strings must be dot-separated lists of integers.
   * Examples:
   * <ul>
   * <li>1.4</li>
   * <li>0.1.2.3</li>
   * <li>16.48</li>
   * <li>-1.42</li>
   * </ul>
   * 
   * @param v1 First version string
   * @param v2 Second version string
   * @return An int < 0 if v1 < v2, 0 if v1 = v2 and an int > 0 if v1 > v2
   */
  public static int
  versionCompare(String v1, String v2) {
    // Case-insensitive equality short-circuits identical strings; any difference, even "1.0"
    // against "1", falls through to element-wise comparison.
    if (v1.equalsIgnoreCase(v2)) {
      // Quick equality check
      return 0;
    }
    final String[] v1Tokens = v1.split(VERSION_TOKEN_SPLIT_REGEX); 
    final String[] v2Tokens = v2.split(VERSION_TOKEN_SPLIT_REGEX);

    // Starting at index 0, the helper recurses one element per equal pair, so recursion depth
    // equals the longer token count.
    return versionCompare(v1Tokens, v2Tokens, 0);
  }
  
  /**
   * versionCompare(String, String) impl. (recursive helper function) 
   * This function does the acutal work of comparing two versions element wise.
   * 
   * @param v1Tokens Array with version numbers of the first version
   * @param v2Tokens Array with version numbers of the second version
   * @param comparedIndex Counter of the current element in the array index
   * @return < 0 if the first version is less than the second one,
   * 0 if they are equal, > 0 otherwise
   */
  private static int
  versionCompare(String[] v1Tokens, String[] v2Tokens, int comparedIndex) {
    // Both arrays exhausted means every compared element matched, e.g. "1.4" and "01.4" compare
    // equal.
    if (comparedIndex >= v1Tokens.length && comparedIndex >= v2Tokens.length) {
      // All sub-versions compared equal
      return 0;
    }
    // When lengths differ and one side has run out, the extra element decides against zero:
    // "1.4.0" vs "1.4" gives 0 at index 2, then recursion reaches the end and returns 0; "1.4.2"
    // vs "1.4" gives > 0.
    if (v1Tokens.length != v2Tokens.length) {
      if (comparedIndex >= v1Tokens.length) {
        // In v2 there are more sub-versions
        final Integer nextV2SubVersion = new Integer(v2Tokens[comparedIndex]); 
        // Negated because v2 is the longer side: a positive extra element in v2 makes v1 smaller.
        return (-1 * nextV2SubVersion.compareTo(0));
      }
      else if (comparedIndex >= v2Tokens.length) {
        // In v1 there are more sub-versions
        final Integer nextV1SubVersion = new Integer(v1Tokens[comparedIndex]); 
        return nextV1SubVersion.compareTo(0);
      }
    }
    // new Integer parses the token and throws NumberFormatException for non-numeric text such as
    // "1.4b".
    Integer nextV1SubVersion = new Integer(v1Tokens[comparedIndex]);
    Integer nextV2SubVersion = new Integer(v2Tokens[comparedIndex]);
    
    int result = nextV1SubVersion.compareTo(nextV2SubVersion);
    if (result == 0) {
      return versionCompare(v1Tokens, v2Tokens, comparedIndex + 1);
    }
    return result;
  }
  
  
  private final Component parent;
  
  /**
   * Constructs the object.
   * @param parent Parent component for UI display
   */
  public
  ApplicationUpdater(Component parent) {
    this.parent = parent;
  }

  /**
   * Checks the current application state against the remote version.
   * @param silent true, when the user shall not see the progress, be told
   *               that no update is available or be notified of errors;
   *               an available update is always shown
   */
  public void
  checkForUpdates(final boolean silent) {
    // A fresh single-thread executor per call keeps the network check off the caller's thread;
    // shutdown below lets it finish the submitted task and then end.
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    executor.execute(new Runnable() {

      /** {@inheritDoc} */
      @Override
      public void
      run() {
        final ProgressBarDialog<Void, Void> progressBar =
            new ProgressBarDialog<Void, Void>(
                parent, 
                new SwingWorker<Void, Void>() {

                  @Override
                  protected Void
                  doInBackground() throws Exception {
                    // Runs inside the SwingWorker, so both the HTTP request and the resulting
                    // dialogs are issued from the background thread.
                    if (isUpdateAvailable()) {
                      displayUpdateNotification();
                    }
                    else if (!silent) {
                      // In silent mode a "no update" result shows nothing; a found update is shown
                      // regardless of silent.
                      ApplicationMessageHandler.displayUIMessage(
                          parent,
                          23,
                          new String[] {Utility.getApplicationName()},
                          JOptionPane.INFORMATION_MESSAGE);
                    }
                    return null;
                  }
                  
                },
                ApplicationMessageHandler.getStringText("ApplicationUpdater.1"),
                /* shouldBeModal */ true,
                /* hasCancelButton */ false) {
              private static final long serialVersionUID = -4587628197899557189L;

              @Override
              protected void
              cancel() {
                // No cancel for ApplicationUpdater
              }
            };
        
        try {
          if (!silent) {
            // The dialog is only made visible when not silent; since it is modal, setVisible(true)
            // blocks this thread until it is closed.
            progressBar.setVisible(true);
          }
          progressBar.execute();
          // Hides the dialog after execute returns, whether or not it was shown.
          progressBar.setVisible(false);
        } catch (final ApplicationException ae) {
          ApplicationExceptionHandler.handleException(
              parent, /* context */ ae, /* silent */ silent);
        } catch (final Exception e) {
          ApplicationExceptionHandler.handleException(
              parent, /* context */ e, /* silent */ silent);
        } finally {
          // Disposing in finally releases the dialog's native resources even when execute throws.
          progressBar.dispose();
        }
      }
    });
    executor.shutdown();
  }
  
  /**
   * Checks an update against the current application version.
   * @return true, when there is a newer version available
   * @throws ApplicationException
   */
  private boolean
  isUpdateAvailable() throws ApplicationException {
    try {
      final String applicationVersion = Utility.getApplicationVersion();
      final String currentVersion =
          HttpConnector.simpleHttpRequest(new URL(CURRENT_VERSION_URL));
      
      // Either version being null falls through to the exception after the try block.
      if (applicationVersion != null && currentVersion != null) {
        // Only a strictly newer remote version counts as an update; an older remote version
        // returns false.
        if (versionCompare(currentVersion, applicationVersion) > 0) {
          return true;
        }
        else {
          return false;
        }
      }
      
    } catch (final Exception e) {
      // Wraps every failure, including a malformed URL, network errors and unparsable version
      // tokens, into the same error code 11.
      throw new ApplicationException(
          11, ApplicationException.SeverityLevel.ERROR, e);
    }
    // One of the versions could not be determined
    throw new ApplicationException(
        11, ApplicationException.SeverityLevel.ERROR);
  }

  /**
   * Displays an update notification with an optional hyperlink
   * to download the new version.
   */
  private void
  displayUpdateNotification() throws ApplicationException  {
    final int status =
        ApplicationMessageHandler.displayUIConfirmDialog(
            parent, 
            16,
            new String[] {Utility.getApplicationName()},
            JOptionPane.YES_NO_OPTION);
    
    if (status == JOptionPane.YES_OPTION) {
      // Yes option
      Hyperlink.goTo(new Hyperlink(
          ApplicationMessageHandler.getStringText("ApplicationUpdater.0"),
          APPLICATION_DOWNLOAD_SITE_URL));
    }
  }
}
