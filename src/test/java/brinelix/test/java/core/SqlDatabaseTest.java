/*
 * Runs each persistable core type through a real SQLite database. It creates the table, saves a
 * list of objects, reads the rows back and rebuilds them, then deletes one object and checks what
 * remains. Every test gets its own fresh database in a temporary folder, set up and closed around
 * it, and the private helpers share that single connection. Queries come from public static fields
 * of the tested class, and rows are rebuilt through its static fromSqlDatabaseRow; both are found
 * by reflection on the first list element. The transaction test checks that rolled-back saves
 * leave no rows and committed ones do.
 */
package brinelix.test.java.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.measure.unit.NonSI;

import brinelix.main.java.core.Air;
import brinelix.main.java.core.Cylinder;
import brinelix.main.java.core.Device;
import brinelix.main.java.core.Dive;
import brinelix.main.java.core.Diver;
import brinelix.main.java.core.Gas;
import brinelix.main.java.core.Nitrox;
import brinelix.main.java.core.SQLiteDatabase;
import brinelix.main.java.core.Site;
import brinelix.main.java.core.SqlDatabaseConnection;
import brinelix.main.java.core.SqlDatabaseRow;
import brinelix.main.java.core.SqlDatabaseTable;
import brinelix.main.java.core.SqlObject;
import brinelix.main.java.core.Trimix;
import brinelix.main.java.core.exceptions.DatabaseException;

import org.jscience.physics.amount.Amount;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public final class SqlDatabaseTest extends ApplicationBaseTest {

    /**
     * JUnit creates this folder before each test and deletes it afterwards, so databases never
     * carry over between tests.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Shared by setUp, tearDown and every helper; a new connection is assigned before each test.
     */
    private SqlDatabaseConnection connection;

    @Before
    public void setUp() throws Exception {
        // The steps must run in this order: connect to a fresh subfolder, create the database
        // named Test, then open it. The subfolder is named from the rule's hash code, and the two
        // null arguments are passed for the remaining connect parameters.
        connection = new SQLiteDatabase();
        connection.connect(temp.newFolder(String.valueOf(temp.hashCode())).getCanonicalPath(), null, null);
        connection.create("Test");
        connection.open("Test");
    }

    @After
    public void tearDown() throws Exception {
        // Runs after each test, failed or not, and before the rule deletes the folder.
        connection.disconnect();
    }

    /**
     * Needs a non-empty, modifiable list: get(0) picks the class whose queries serve every
     * element, and deleteObjects removes an element. The three steps run in order and stop at the
     * first failure. For a list that starts with Air, Air's TABLE_CREATE_QUERY and
     * TABLE_SELECT_QUERY also serve the Nitrox and Trimix entries.
     */
    private boolean storesAndDeletes(List<? extends SqlObject> testObjects) throws Exception {
        assert ! testObjects.isEmpty();
        // The queries are read from static fields of the tested object's class
        String createQuery = testObjects.get(0).getClass().getField("TABLE_CREATE_QUERY").get(null).toString();
        String selectQuery = testObjects.get(0).getClass().getField("TABLE_SELECT_QUERY").get(null).toString();
        if (    ! initializeTable(createQuery)
            ||  ! insertObjects(createQuery, selectQuery, testObjects)
            ||  ! deleteObjects(createQuery, selectQuery, testObjects)
            ) {
            return false;
        }
        return true;
    }

    /**
     * A DatabaseException becomes false, so the caller's check fails without an exception; any
     * other exception still propagates.
     */
    private boolean initializeTable(String createQuery) throws Exception {
        try {
            connection.update(createQuery);
        }
        catch (DatabaseException e) {
            return false;
        }
        return true;
    }

    /**
     * Saves each object, then reads the whole table with the select query and compares it with the
     * full list.
     */
    private boolean insertObjects(String createQuery, String selectQuery, List<? extends SqlObject> testObjects) throws Exception {
        for (SqlObject object : testObjects) {
            connection.saveIntoDatabase(object);
        }
        return compareTableToSource(connection.select(selectQuery), testObjects);
    }

    /**
     * Removes the element at a random index from the caller's list and deletes that same object
     * from the database, so the shortened list is what the table should now hold. The seed is the
     * current time, so the object removed differs between runs; with three objects, nextInt(3)
     * picks index 0, 1 or 2.
     */
    private boolean deleteObjects(String createQuery, String selectQuery, List<? extends SqlObject> testObjects) throws Exception {
        Random rnd = new Random();
        rnd.setSeed(new java.util.Date().getTime());
        connection.deleteFromDatabase(testObjects.remove(rnd.nextInt(testObjects.size())));
        return compareTableToSource(connection.select(selectQuery), testObjects);
    }

    /**
     * Passes when the row count equals the list size and every row, rebuilt through the tested
     * class's static fromSqlDatabaseRow, is found in the list by equals. The list must be
     * non-empty, because its first element names the class. After one of three sites is deleted,
     * two rows and a two-element list are expected.
     */
    private boolean compareTableToSource(SqlDatabaseTable table, List<? extends SqlObject> testObjects) throws Exception {
        if (table.getNumRows() != testObjects.size()) {
            return false;
        }
        // Rows are turned back into objects through the static factory of the tested class
        Method fromSqlDatabaseRowMethod = testObjects.get(0).getClass().getMethod("fromSqlDatabaseRow", SqlDatabaseRow.class);
        try {
            for (SqlDatabaseRow row : table) {
                if (! testObjects.contains(fromSqlDatabaseRowMethod.invoke(null, row))) {
                    return false;
                }
            }
        }
        catch (java.lang.reflect.InvocationTargetException e) {
            // Unwraps the reflective wrapper so the test reports the exception the factory itself
            // threw.
            throw new Exception(e.getCause());
        }
        return true;
    }

    @Test
    public void testTransactions() throws Exception {
        List<Site> testObjects = new ArrayList<Site>();
        testObjects.add(new Site("Manjana", "Rybolovac"));
        testObjects.add(new Site("Egypt", "Blue Hole"));
        testObjects.add(new Site("Maldives", "Ari Atoll"));
        // Site table is created by hand here because storesAndDeletes, which reads the class's own query,
        // is not used.
        initializeTable("CREATE TABLE IF NOT EXISTS Sites (id INTEGER NOT NULL, locality_name TEXT NOT NULL, site_name TEXT NOT NULL, PRIMARY KEY (id));");

        // Test `rollback` case...
        connection.beginTransaction();
        // The result is not asserted here; the check below looks at the table after rollback.
        insertObjects("CREATE TABLE IF NOT EXISTS Sites (id INTEGER NOT NULL, locality_name TEXT NOT NULL, site_name TEXT NOT NULL, PRIMARY KEY (id));", "SELECT locality_name, site_name FROM Sites;", testObjects);
        connection.rollbackTransaction();
        // Zero rows show that rollback discarded all three saves.
        Assert.assertEquals(0, connection.select("SELECT locality_name, site_name FROM Sites;").getNumRows());
        
        // ... and `commit` case
        connection.beginTransaction();
        // The same list is saved again; it is still complete because insertObjects, unlike
        // deleteObjects, removes nothing, and the table is empty after the rollback.
        insertObjects("CREATE TABLE IF NOT EXISTS Sites (id INTEGER NOT NULL, locality_name TEXT NOT NULL, site_name TEXT NOT NULL, PRIMARY KEY (id));", "SELECT locality_name, site_name FROM Sites;", testObjects);
        connection.commitTransaction();
        // After commit, the table must hold exactly the three sites.
        Assert.assertTrue(compareTableToSource(connection.select("SELECT locality_name, site_name FROM Sites;"), testObjects));
    }

    @Test
    public void testGas() throws Exception {
        // Mixes three gas types in one list; since the first element is Air, the Nitrox and Trimix
        // rows are also rebuilt through Air's fromSqlDatabaseRow.
        List<Gas> testObjects = new ArrayList<Gas>();
        testObjects.add(new Air());
        testObjects.add(new Nitrox(32));
        testObjects.add(new Trimix(18, 22));
        Assert.assertTrue(storesAndDeletes(testObjects));
    }

    @Test
    public void testCylinder() throws Exception {
        // The three cylinders differ in volume, pressure or both, so no two are equal.
        List<Cylinder> testObjects = new ArrayList<Cylinder>();
        testObjects.add(new Cylinder(Amount.valueOf(12.0, NonSI.LITER), Amount.valueOf(232.0, NonSI.BAR)));
        testObjects.add(new Cylinder(Amount.valueOf(15.0, NonSI.LITER), Amount.valueOf(300.0, NonSI.BAR)));
        testObjects.add(new Cylinder(Amount.valueOf(18.0, NonSI.LITER), Amount.valueOf(232.0, NonSI.BAR)));
        Assert.assertTrue(storesAndDeletes(testObjects));
    }

    @Test
    public void testDevice() throws Exception {
        List<Device> testObjects = new ArrayList<Device>();
        testObjects.add(new Device("Suunto", "Vytec", "123ABC"));
        testObjects.add(new Device("Mares", "Matrix", "123456"));
        testObjects.add(new Device("Uwatec", "Aladin", "ABCDEF"));
        Assert.assertTrue(storesAndDeletes(testObjects));
    }

    @Test
    public void testDiver() throws Exception {
        List<Diver> testObjects = new ArrayList<Diver>();
        testObjects.add(new Diver("Jan", "Novak"));
        testObjects.add(new Diver("Karel", "Novak"));
        testObjects.add(new Diver("Lexa", "Doig"));
        Assert.assertTrue(storesAndDeletes(testObjects));
    }

    @Test
    public void testSite() throws Exception {
        List<Site> testObjects = new ArrayList<Site>();
        testObjects.add(new Site("Manjana", "Rybolovac"));
        testObjects.add(new Site("Egypt", "Blue Hole"));
        testObjects.add(new Site("Maldives", "Ari Atoll"));
        Assert.assertTrue(storesAndDeletes(testObjects));
    }

    @Test
    public void testDive() throws Exception {
        // The first dive is the base, and each later one changes exactly one argument: device,
        // date text, first float, second float, site, notes text, diver, gas, then cylinder.
        List<Dive> testObjects = new ArrayList<Dive>();
        testObjects.add(new Dive(new Device("Suunto", "Vytec", "123ABC"), "2012-12-24 16:30:30", 3600.0f, 25.0f, new Site("Manjana", "Rybolovac"), "Notes", new Diver("Jan", "Novak"), new Air(), new Cylinder(Amount.valueOf(12.0, NonSI.LITER), Amount.valueOf(232.0, NonSI.BAR))));
        testObjects.add(new Dive(new Device("Mares", "Matrix", "123456"), "2012-12-24 16:30:30", 3600.0f, 25.0f, new Site("Manjana", "Rybolovac"), "Notes", new Diver("Jan", "Novak"), new Air(), new Cylinder(Amount.valueOf(12.0, NonSI.LITER), Amount.valueOf(232.0, NonSI.BAR))));
        testObjects.add(new Dive(new Device("Suunto", "Vytec", "123ABC"), "2012-12-25 16:30:30", 3600.0f, 25.0f, new Site("Manjana", "Rybolovac"), "Notes", new Diver("Jan", "Novak"), new Air(), new Cylinder(Amount.valueOf(12.0, NonSI.LITER), Amount.valueOf(232.0, NonSI.BAR))));
        testObjects.add(new Dive(new Device("Suunto", "Vytec", "123ABC"), "2012-12-24 16:30:30", 7200.0f, 25.0f, new Site("Manjana", "Rybolovac"), "Notes", new Diver("Jan", "Novak"), new Air(), new Cylinder(Amount.valueOf(12.0, NonSI.LITER), Amount.valueOf(232.0, NonSI.BAR))));
        testObjects.add(new Dive(new Device("Suunto", "Vytec", "123ABC"), "2012-12-24 16:30:30", 3600.0f, 45.0f, new Site("Manjana", "Rybolovac"), "Notes", new Diver("Jan", "Novak"), new Air(), new Cylinder(Amount.valueOf(12.0, NonSI.LITER), Amount.valueOf(232.0, NonSI.BAR))));
        testObjects.add(new Dive(new Device("Suunto", "Vytec", "123ABC"), "2012-12-24 16:30:30", 3600.0f, 25.0f, new Site("Egypt", "Blue Hole"), "Notes", new Diver("Jan", "Novak"), new Air(), new Cylinder(Amount.valueOf(12.0, NonSI.LITER), Amount.valueOf(232.0, NonSI.BAR))));
        testObjects.add(new Dive(new Device("Suunto", "Vytec", "123ABC"), "2012-12-24 16:30:30", 3600.0f, 25.0f, new Site("Manjana", "Rybolovac"), "", new Diver("Jan", "Novak"), new Air(), new Cylinder(Amount.valueOf(12.0, NonSI.LITER), Amount.valueOf(232.0, NonSI.BAR))));
        testObjects.add(new Dive(new Device("Suunto", "Vytec", "123ABC"), "2012-12-24 16:30:30", 3600.0f, 25.0f, new Site("Manjana", "Rybolovac"), "Notes", new Diver("Karel", "Novak"), new Air(), new Cylinder(Amount.valueOf(12.0, NonSI.LITER), Amount.valueOf(232.0, NonSI.BAR))));
        testObjects.add(new Dive(new Device("Suunto", "Vytec", "123ABC"), "2012-12-24 16:30:30", 3600.0f, 25.0f, new Site("Manjana", "Rybolovac"), "Notes", new Diver("Jan", "Novak"), new Nitrox(32), new Cylinder(Amount.valueOf(12.0, NonSI.LITER), Amount.valueOf(232.0, NonSI.BAR))));
        testObjects.add(new Dive(new Device("Suunto", "Vytec", "123ABC"), "2012-12-24 16:30:30", 3600.0f, 25.0f, new Site("Manjana", "Rybolovac"), "Notes", new Diver("Jan", "Novak"), new Air(), new Cylinder(Amount.valueOf(18.0, NonSI.LITER), Amount.valueOf(232.0, NonSI.BAR))));
    }
}
