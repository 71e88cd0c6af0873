/*
 * Covers Site's constructor checks, getters, equality, ordering, text form and conversion to a
 * database row. The constructor rejects a null or empty value for either of its two names with
 * MalformedDataException. The hash is pinned to one exact number, and the same number appears as
 * the row's first field. A change to how the hash is computed therefore also changes what ends up
 * in that row field.
 */
package brinelix.test.java.core;

import brinelix.main.java.core.Site;
import brinelix.main.java.core.SqlDatabaseRow;
import brinelix.main.java.core.exceptions.MalformedDataException;

import org.junit.Assert;
import org.junit.Test;

public final class SiteTest extends ApplicationBaseTest {

    @Test
    public void testHashCode() throws MalformedDataException {
        // The expected value is fixed, so any change to the hash formula or its inputs breaks this
        // test.
        Assert.assertEquals(-1497625314, new Site("Manjana", "Rybolovac").hashCode());
    }

    @Test
    public void testSite() throws MalformedDataException {
        new Site("Manjana", "Rybolovac");

        // Four rejected cases follow: each name null, then each name empty.
        new ExpectedExceptionTester() {
            @Override
            public void test() throws Exception { new Site(null, "Rybolovac"); }
        }.assertException(MalformedDataException.class);

        new ExpectedExceptionTester() {
            @Override
            public void test() throws Exception { new Site("Manjana", null); }
        }.assertException(MalformedDataException.class);

        new ExpectedExceptionTester() {
            @Override
            public void test() throws Exception { new Site("", "Rybolovac"); }
        }.assertException(MalformedDataException.class);

        new ExpectedExceptionTester() {
            @Override
            public void test() throws Exception { new Site("Manjana", ""); }
        }.assertException(MalformedDataException.class);
    }

    @Test
    public void testGetLocalityName() throws MalformedDataException {
        Assert.assertEquals("Manjana", new Site("Manjana", "Rybolovac").getLocalityName());
    }

    @Test
    public void testGetSiteName() throws MalformedDataException {
        Assert.assertEquals("Rybolovac", new Site("Manjana", "Rybolovac").getSiteName());
    }

    @Test
    public void testEqualsObject() throws MalformedDataException {
        // Each pair differs in only one name, so a mismatch in either name alone must break
        // equality.
        Assert.assertFalse(new Site("Egypt", "Rybolovac").equals(new Site("Manjana", "Rybolovac")));
        Assert.assertFalse(new Site("Manjana", "Kabal").equals(new Site("Manjana", "Rybolovac")));
    }

    @Test
    public void testCompareTo() throws MalformedDataException {
        // As with equals, each pair differs in one name only: "Kabal" sorts before "Rybolovac" for
        // the same locality, and "Manjana" after "Egypt" for the same site name.
        Assert.assertTrue(new Site("Manjana", "Kabal").compareTo(new Site("Manjana", "Rybolovac")) < 0);
        Assert.assertTrue(new Site("Manjana", "Rybolovac").compareTo(new Site("Egypt", "Rybolovac")) > 0);
    }

    @Test
    public void testToString() throws MalformedDataException {
        // The locality comes first, then " - ", then the site name.
        Assert.assertEquals("Manjana - Rybolovac", new Site("Manjana", "Rybolovac").toString());
    }

    @Test
    public void testToSqlDatabaseRow() throws MalformedDataException {
        SqlDatabaseRow row = new Site("Manjana", "Rybolovac").toSqlDatabaseRow();
        // Row fields are read from index 1; field 1 holds the same number as hashCode, followed by
        // the locality and the site name.
        Assert.assertEquals(-1497625314, row.getField(1, Integer.class).intValue());
        Assert.assertEquals("Manjana", row.getField(2, String.class));
        Assert.assertEquals("Rybolovac", row.getField(3, String.class));
    }
}
