package brinelix.test.java.core;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import brinelix.main.java.core.Utility;
import brinelix.main.java.gui.ApplicationMessageHandler;

import org.junit.Assert;

/**
 * Shared helpers for core tests: expected-exception checks, test resource lookup, and finding
 * and answering the program's windows as a user would.
 */
public abstract class ApplicationBaseTest
{
    /**
     * Inner class so that failures can be reported through the enclosing test's
     * failWithStackTrace.
     */
    public abstract class ExpectedExceptionTester
    {
        public abstract void test() throws Exception;

        public void assertException(final Class<? extends Exception> expectedExceptionClass)
        {
            this.assertException(expectedExceptionClass, null);
        }

        /**
         * Executes the test() method and catches any exceptions they throw.
         * Declares a success only if an exception of expectedExceptionClass is thrown, and fails otherwise.
         */
        public void assertException(final Class<? extends Exception> expectedExceptionClass, final String expectedExceptionMessage)
        {
            try
            {
                this.test();
                // This fail throws AssertionError, which is not an Exception, so the catch below
                // does not swallow it.
                Assert.fail(new StringBuilder("Expected exception '").append(expectedExceptionClass).append("' was not thrown.").toString());
            }
            catch (Exception e)
            {
                // Subclasses of the expected class also count as a match.
                if (expectedExceptionClass.isAssignableFrom(e.getClass()))
                {
                    // A null expected message skips the message comparison entirely.
                    if ((expectedExceptionMessage != null) && (!expectedExceptionMessage.equals(e.getMessage())))
                    {
                        Assert.fail(new StringBuilder("An exception with wrong message ('").append(e.getMessage()).append("') was thrown.").toString());
                    }
                }
                else
                {
                    ApplicationBaseTest.this.failWithStackTrace(new StringBuilder("An unexpected exception '").append(e.getClass()).append("' was thrown.").toString(), e);
                }
            }
        }
    }

    protected void failWithStackTrace(final String message, final Throwable e)
    {
        final StringBuilder messageText = new StringBuilder();

        messageText.append(message);
        messageText.append(Utility.STRING_NEWLINE_SEPARATOR);
        messageText.append(Utility.STRING_NEWLINE_SEPARATOR);

        // Frames are appended with no separator between them.
        for (final StackTraceElement frame : e.getStackTrace())
        {
            messageText.append(frame.toString());
        }

        Assert.fail(messageText.toString());
    }

    private static final String TEST_RESOURCE_DIRECTORY_PATH = "/brinelix/test/resources/";

    protected URL getTestResource(final Class<?> clazz, final String resourceRelativePath)
    {
        // The path starts with a slash, so it resolves from the classpath root rather than
        // relative to the class's package.
        return clazz.getResource(ApplicationBaseTest.TEST_RESOURCE_DIRECTORY_PATH.concat(resourceRelativePath));
    }

    /** The first component of the given type under the container that the predicate accepts, or null. */
    protected static <T> T find(final Class<T> type, final Container container, final Predicate<T> wanted)
    {
        for (final Component component : container.getComponents())
        {
            final T found = type.isInstance(component) && wanted.test(type.cast(component)) ? type.cast(component)
                : component instanceof Container ? ApplicationBaseTest.find(type, (Container)component, wanted) : null;
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /** The button under the container that reads the text of the given string key. */
    protected static JButton button(final Container container, final String key)
    {
        return ApplicationBaseTest.find(JButton.class, container, b -> ApplicationMessageHandler.getStringText(key).equals(b.getText()));
    }

    /** The component that the label reading the given string key, with a colon, names. */
    protected static Component labelled(final Container container, final String key)
    {
        final String text = Utility.withColon(ApplicationMessageHandler.getStringText(key));
        return ApplicationBaseTest.find(JLabel.class, container, l -> text.equals(l.getText())).getLabelFor();
    }

    /** Waits for a file chooser, chooses the given file or directory in it and approves it. */
    protected static void choose(final File file) throws Exception
    {
        final JFileChooser chooser = ApplicationBaseTest.find(JFileChooser.class,
            ApplicationBaseTest.awaitWindow(JDialog.class, d -> ApplicationBaseTest.find(JFileChooser.class, d, c -> true) != null), c -> true);
        EventQueue.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    /** Waits up to 20 s for a showing window of the given type that the predicate accepts. */
    protected static <T extends Window> T awaitWindow(final Class<T> type, final Predicate<T> wanted) throws Exception
    {
        for (int i = 0; i < 400; i++)
        {
            for (final Window window : Window.getWindows())
            {
                if (type.isInstance(window) && window.isShowing() && wanted.test(type.cast(window)))
                {
                    return type.cast(window);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Waits for the dialog of the given message code and answers it with the given option. */
    protected static void answer(final int messageCode, final int option) throws Exception
    {
        final String title = ApplicationMessageHandler.getWindowTitleString(String.valueOf(messageCode));
        final JOptionPane pane = ApplicationBaseTest.find(JOptionPane.class, ApplicationBaseTest.awaitWindow(JDialog.class, d -> title.equals(d.getTitle())), p -> true);
        EventQueue.invokeAndWait(() -> pane.setValue(option));
    }

    /** Clicks, from the event queue, the item that reads the given string key in the main window's menus. */
    protected static void clickMenuItem(final String key)
    {
        for (final Frame frame : Frame.getFrames())
        {
            if (frame.isShowing() && frame instanceof JFrame && ((JFrame)frame).getJMenuBar() != null)
            {
                for (final Component menu : ((JFrame)frame).getJMenuBar().getComponents())
                {
                    final JMenuItem item = ApplicationBaseTest.find(JMenuItem.class, ((JMenu)menu).getPopupMenu(),
                        m -> ApplicationMessageHandler.getStringText(key).equals(m.getText()));
                    if (item != null)
                    {
                        EventQueue.invokeLater(item::doClick);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no menu item " + key);
    }

    /** Disposes every window on the event dispatch thread, as a closed dialog or frame would be. */
    protected static void disposeWindows() throws Exception
    {
        EventQueue.invokeAndWait(() -> {
            for (final Window window : Window.getWindows())
            {
                window.dispose();
            }
        });
    }
}
