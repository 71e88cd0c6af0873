package brinelix.test.java.core;

import java.net.URL;

import brinelix.main.java.core.Utility;

import org.junit.Assert;

/**
 * Shared helpers for core tests: expected-exception checks and test resource lookup.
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
}
