package brinelix.main.java.core;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.measure.Measurable;
import javax.measure.Measure;
import javax.measure.quantity.Duration;
import javax.measure.quantity.Length;
import javax.measure.quantity.Pressure;
import javax.measure.quantity.Quantity;
import javax.measure.quantity.Temperature;
import javax.measure.unit.Unit;
import javax.swing.tree.DefaultMutableTreeNode;

import brinelix.main.java.core.exceptions.DatabaseException;
import brinelix.main.java.core.exceptions.MalformedDataException;
import brinelix.main.java.gui.ApplicationMessageHandler;
import brinelix.main.java.gui.UserSettings;

import org.jscience.physics.amount.Amount;

/**
 * This class represents a scuba dive and keeps all of the dive' data.
 * 
 * It contains a Profile class instance that describes dive profile.
 */
public final class Dive extends DefaultMutableTreeNode implements SqlObject, Comparable<Dive> {
    /**
     * Inner class for the dive profile. It contains actual profile points.
     */
    public static final class Profile {
        /**
         * An enumeration of difference events that may occur during a dive.
         * 
         * It is designed as a translation table between an integer values used
         * by divers' computers to describe events and a human string explaining
         * what that event means.
         */
        public enum Event {
            /**
             * Enum values, each with a description and a severity level.
             */
            SAMPLE_EVENT_UNKNOWN(ApplicationMessageHandler.getStringText("Dive.31"), SeverityLevel.NOTICE), SAMPLE_EVENT_NONE(
                    ApplicationMessageHandler.getStringText("Dive.0"), SeverityLevel.NOTICE), SAMPLE_EVENT_DECOSTOP(
                    ApplicationMessageHandler.getStringText("Dive.6"), SeverityLevel.WARNING), SAMPLE_EVENT_RBT(
                    ApplicationMessageHandler.getStringText("Dive.7"), SeverityLevel.WARNING), SAMPLE_EVENT_ASCENT(
                    ApplicationMessageHandler.getStringText("Dive.8"), SeverityLevel.ALERT), SAMPLE_EVENT_CEILING(
                    ApplicationMessageHandler.getStringText("Dive.9"), SeverityLevel.ALERT), SAMPLE_EVENT_WORKLOAD(
                    ApplicationMessageHandler.getStringText("Dive.10"), SeverityLevel.WARNING), SAMPLE_EVENT_TRANSMITTER(
                    ApplicationMessageHandler.getStringText("Dive.11"), SeverityLevel.WARNING), SAMPLE_EVENT_VIOLATION(
                    ApplicationMessageHandler.getStringText("Dive.12"), SeverityLevel.WARNING), SAMPLE_EVENT_BOOKMARK(
                    ApplicationMessageHandler.getStringText("Dive.13"), SeverityLevel.NOTICE), SAMPLE_EVENT_SURFACE(
                    ApplicationMessageHandler.getStringText("Dive.14"), SeverityLevel.NOTICE), SAMPLE_EVENT_SAFETYSTOP(
                    ApplicationMessageHandler.getStringText("Dive.15"), SeverityLevel.NOTICE), SAMPLE_EVENT_GASCHANGE(
                    ApplicationMessageHandler.getStringText("Dive.16"), SeverityLevel.NOTICE), SAMPLE_EVENT_SAFETYSTOP_VOLUNTARY(
                    ApplicationMessageHandler.getStringText("Dive.17"), SeverityLevel.NOTICE), SAMPLE_EVENT_SAFETYSTOP_MANDATORY(
                    ApplicationMessageHandler.getStringText("Dive.18"), SeverityLevel.WARNING), SAMPLE_EVENT_DEEPSTOP(
                    ApplicationMessageHandler.getStringText("Dive.19"), SeverityLevel.WARNING), SAMPLE_EVENT_CEILING_SAFETYSTOP(
                    ApplicationMessageHandler.getStringText("Dive.20"), SeverityLevel.ALERT), SAMPLE_EVENT_FLOOR(
                    ApplicationMessageHandler.getStringText("Dive.21"), SeverityLevel.WARNING), SAMPLE_EVENT_DIVETIME(
                    ApplicationMessageHandler.getStringText("Dive.22"), SeverityLevel.NOTICE), SAMPLE_EVENT_MAXDEPTH(
                    ApplicationMessageHandler.getStringText("Dive.23"), SeverityLevel.ALERT), SAMPLE_EVENT_OLF(
                    ApplicationMessageHandler.getStringText("Dive.24"), SeverityLevel.ALERT), SAMPLE_EVENT_PO2(
                    ApplicationMessageHandler.getStringText("Dive.25"), SeverityLevel.ALERT), SAMPLE_EVENT_AIRTIME(
                    ApplicationMessageHandler.getStringText("Dive.26"), SeverityLevel.ALERT), SAMPLE_EVENT_RGBM(
                    ApplicationMessageHandler.getStringText("Dive.27"), SeverityLevel.WARNING), SAMPLE_EVENT_HEADING(
                    ApplicationMessageHandler.getStringText("Dive.28"), SeverityLevel.NOTICE), SAMPLE_EVENT_TISSUELEVEL(
                    ApplicationMessageHandler.getStringText("Dive.29"), SeverityLevel.WARNING), SAMPLE_EVENT_GASCHANGE2(
                    ApplicationMessageHandler.getStringText("Dive.30"), SeverityLevel.NOTICE),
            SAMPLE_EVENT_TANK_PRESSURE(ApplicationMessageHandler.getStringText("Dive.32"), SeverityLevel.WARNING);

            /**
             * Possible severity levels.
             */
            public enum SeverityLevel {
                NOTICE, WARNING, ALERT
            }

            /**
             * This map relates integer ID used in dive profiles and the
             * appropriate enumeration value describing the event.
             */
            private static final Map<Integer, Event> ID_TO_EVENT_TRANSLATION_TABLE;

            static {
                ID_TO_EVENT_TRANSLATION_TABLE = new HashMap<>();
                // Keys must stay unique. A duplicate put would silently replace the earlier event,
                // and toInt would return the first key it finds in hash order.
                ID_TO_EVENT_TRANSLATION_TABLE.put(-1, SAMPLE_EVENT_UNKNOWN);
                ID_TO_EVENT_TRANSLATION_TABLE.put(0, SAMPLE_EVENT_NONE);
                ID_TO_EVENT_TRANSLATION_TABLE.put(1, SAMPLE_EVENT_DECOSTOP);
                ID_TO_EVENT_TRANSLATION_TABLE.put(2, SAMPLE_EVENT_RBT);
                ID_TO_EVENT_TRANSLATION_TABLE.put(3, SAMPLE_EVENT_ASCENT);
                ID_TO_EVENT_TRANSLATION_TABLE.put(4, SAMPLE_EVENT_CEILING);
                ID_TO_EVENT_TRANSLATION_TABLE.put(5, SAMPLE_EVENT_WORKLOAD);
                ID_TO_EVENT_TRANSLATION_TABLE.put(6, SAMPLE_EVENT_TRANSMITTER);
                ID_TO_EVENT_TRANSLATION_TABLE.put(7, SAMPLE_EVENT_VIOLATION);
                ID_TO_EVENT_TRANSLATION_TABLE.put(8, SAMPLE_EVENT_BOOKMARK);
                ID_TO_EVENT_TRANSLATION_TABLE.put(9, SAMPLE_EVENT_SURFACE);
                ID_TO_EVENT_TRANSLATION_TABLE.put(10, SAMPLE_EVENT_SAFETYSTOP);
                ID_TO_EVENT_TRANSLATION_TABLE.put(11, SAMPLE_EVENT_GASCHANGE);
                ID_TO_EVENT_TRANSLATION_TABLE.put(12, SAMPLE_EVENT_SAFETYSTOP_VOLUNTARY);
                ID_TO_EVENT_TRANSLATION_TABLE.put(13, SAMPLE_EVENT_SAFETYSTOP_MANDATORY);
                ID_TO_EVENT_TRANSLATION_TABLE.put(14, SAMPLE_EVENT_DEEPSTOP);
                ID_TO_EVENT_TRANSLATION_TABLE.put(15, SAMPLE_EVENT_CEILING_SAFETYSTOP);
                ID_TO_EVENT_TRANSLATION_TABLE.put(16, SAMPLE_EVENT_FLOOR);
                ID_TO_EVENT_TRANSLATION_TABLE.put(17, SAMPLE_EVENT_DIVETIME);
                ID_TO_EVENT_TRANSLATION_TABLE.put(18, SAMPLE_EVENT_MAXDEPTH);
                ID_TO_EVENT_TRANSLATION_TABLE.put(19, SAMPLE_EVENT_OLF);
                ID_TO_EVENT_TRANSLATION_TABLE.put(20, SAMPLE_EVENT_PO2);
                ID_TO_EVENT_TRANSLATION_TABLE.put(21, SAMPLE_EVENT_AIRTIME);
                ID_TO_EVENT_TRANSLATION_TABLE.put(22, SAMPLE_EVENT_RGBM);
                ID_TO_EVENT_TRANSLATION_TABLE.put(23, SAMPLE_EVENT_HEADING);
                ID_TO_EVENT_TRANSLATION_TABLE.put(24, SAMPLE_EVENT_TISSUELEVEL);
                ID_TO_EVENT_TRANSLATION_TABLE.put(25, SAMPLE_EVENT_GASCHANGE2);
                ID_TO_EVENT_TRANSLATION_TABLE.put(26, SAMPLE_EVENT_TANK_PRESSURE);
            }

            /**
             * Factory method that takes integer event ID and creates an
             * appropriate Event enum instance for it.
             * 
             * @param key
             *            Event ID.
             * 
             * @return Event instance corresponding to given ID.
             */
            public static Event valueOf(int key) {
                // Unknown IDs fall back to SAMPLE_EVENT_UNKNOWN instead of returning null, so
                // callers always get an event.
                if (!ID_TO_EVENT_TRANSLATION_TABLE.containsKey(key)) {
                    return SAMPLE_EVENT_UNKNOWN;
                } else {
                    return ID_TO_EVENT_TRANSLATION_TABLE.get(key);
                }
            }

            /**
             * Method that looks up integer event ID given event instance.
             * 
             * @param event
             *            Event instance who's ID needs to be found.
             * 
             * @return ID of given event.
             * 
             * @throws IllegalArgumentException
             *             if given event was not found.
             */
            public static int toInt(Event event) {
                // This is a linear search over the map. Every enum constant must be in the table,
                // or saving a point that holds it throws.
                for (Map.Entry<Integer, Event> entry : ID_TO_EVENT_TRANSLATION_TABLE.entrySet()) {
                    if (entry.getValue().equals(event)) {
                        return entry.getKey();
                    }
                }

                throw new IllegalArgumentException();
            }

            private final SeverityLevel severity;
            private final String description;

            private Event(String description, SeverityLevel severity) {
                this.severity = severity;
                this.description = description;
            }

            public SeverityLevel getSeverity() {
                return severity;
            }

            public String toString() {
                return description;
            }
        }

        /**
         * Inner class that describes a single point in a dive profile.
         * 
         * It's a value class. As such it's immutable and can provide
         * implementations of hashcode(), equals() and compareTo() methods.
         */
        public static final class Point implements SqlObject, Comparable<Point> {
            /*
             * Reference to SQL id of dive profile that this object forms part
             * of. This is used when saving profile points to SQL database.
             */
            private final int diveId;

            /*
             * Various profile point fields. A point must have a timestamp and
             * depth, other values are optional.
             */
            private final Measure<? extends Number, Duration> time;
            private final Measure<? extends Number, Length> depth;
            private final Measure<? extends Number, Pressure> pressure;
            private final Measure<? extends Number, Temperature> temperature;
            private final Event event;

            /**
             * Primary constructor for Point class.
             * 
             * @param diveHash
             * @param time
             * @param depth
             * @param pressure
             * @param temperature
             * @param eventId
             * 
             * @throws MalformedDataException
             *             if time or depth is null or negative, or pressure is
             *             negative.
             */
            private Point(int diveHash, Float time, Float depth, Float pressure, Float temperature,
                    Integer eventId) throws MalformedDataException {
                // Time and depth are required and may not be negative. Pressure may be null but
                // not negative, and temperature is not range-checked.
                if (time == null || time < 0 || depth == null || depth < 0 || pressure != null && pressure < 0) {
                    throw new MalformedDataException()
                            .withDataDescriptor(new MalformedDataException.MalformedDataDescriptor(Point.class)
                                    .append("time", time).append("depth", depth).append("pressure", pressure));
                }

                this.diveId = diveHash;
                this.time = Measure.valueOf(time, Units.INTERNAL.DURATION);
                this.depth = Measure.valueOf(depth, Units.INTERNAL.LENGTH);
                this.pressure = pressure != null ? Measure.valueOf(pressure, Units.INTERNAL.PRESSURE) : null;
                this.temperature = temperature != null ? Measure.valueOf(temperature, Units.INTERNAL.TEMPERATURE)
                        : null;
                // A missing event becomes SAMPLE_EVENT_NONE. An ID that is not in the table
                // becomes SAMPLE_EVENT_UNKNOWN.
                this.event = eventId != null ? Event.valueOf(eventId) : Event.SAMPLE_EVENT_NONE;
            }

            /**
             * Point copy-constructor.
             * 
             * @param diveHash
             *            New parent dive hash.
             * @param originalPoint
             *            Point to be copied.
             */
            private Point(int diveHash, Point originalPoint) {
                if (originalPoint == null) {
                    throw new IllegalArgumentException();
                }

                this.diveId = diveHash;
                this.time = originalPoint.time;
                this.depth = originalPoint.depth;
                this.pressure = originalPoint.pressure;
                this.temperature = originalPoint.temperature;
                this.event = originalPoint.event;
            }

            public float getX(Unit<Duration> unit) {
                return this.time.floatValue(unit);
            }

            public float getY(Unit<Length> unit) {
                return this.depth.floatValue(unit);
            }

            public Event getEvent() {
                return event;
            }

            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                if (obj == null) {
                    return false;
                }
                if (!(obj instanceof Point)) {
                    return false;
                }

                Point other = (Point) obj;

                // Points are equal by time alone, so a second point with the same time is dropped
                // by the profile's set even if its depth or readings differ. hashCode and
                // compareTo follow the same rule.
                return time.equals(other.time);
            }

            @Override
            public int hashCode() {
                final int prime = 31;
                int result = 1;
                result = prime * result + time.hashCode();
                return result;
            }

            @Override
            public int compareTo(Point otherPoint) {
                return time.compareTo(otherPoint.time);
            }

            private static final Comparator<Point> DEPTH_COMPARATOR = new Comparator<Point>() {
                @Override
                public int compare(Point a, Point b) {
                    return a.depth.compareTo(b.depth);
                }
            };

            private static final Comparator<Point> PRESSURE_COMPARATOR = new Comparator<Point>() {
                @Override
                public int compare(Point a, Point b) {
                    // This throws NullPointerException if either point has no pressure.
                    // getUsedPressure relies on that to choose its fallback.
                    return a.pressure.compareTo(b.pressure);
                }
            };

            public String toString() {
                StringBuilder output = new StringBuilder("[");
                output.append(time).append(", ").append(depth);
                output.append("]");
                return output.toString();
            }

            @Override
            public String getSqlTableName() {
                return Profile.TABLE_NAME;
            }

            @Override
            public SqlDatabaseRow toSqlDatabaseRow() {
                return new SqlDatabaseRow(diveId, time.floatValue(Units.INTERNAL.DURATION),
                        depth.floatValue(Units.INTERNAL.LENGTH),
                        pressure != null ? pressure.floatValue(Units.INTERNAL.PRESSURE) : null,
                        temperature != null ? temperature.floatValue(Units.INTERNAL.TEMPERATURE) : null, Event.toInt(event));
            }
        }

        /* Generic Profile class attributes and constants */
        private static final String QUERY_ID_PLACEHOLDER = "#DIVE_ID#";

        private static final String TABLE_NAME = "Profiles";

        public static final String TABLE_CREATE_QUERY = new StringBuilder("CREATE TABLE IF NOT EXISTS").append(" ")
                .append(TABLE_NAME).append(" (").append("id INTEGER NOT NULL, ").append("time REAL NOT NULL, ")
                .append("depth REAL NOT NULL, ").append("pressure REAL, ").append("temperature REAL, ")
                .append("event INTEGER NOT NULL, ").append("PRIMARY KEY (id, time, depth, pressure, temperature, event)")
                .append(");").toString();

        public static final String TABLE_SELECT_QUERY = new StringBuilder("SELECT").append(" ")
                .append("id, time, depth, pressure, temperature, event").append(" ").append("FROM").append(" ")
                .append(TABLE_NAME).append(" ").append("WHERE id").append(" ").append("=").append(" ")
                .append(QUERY_ID_PLACEHOLDER).append(";").toString();

        /**
         * Factory method that creates Profile instance based on information
         * read from given SQL connection.
         * 
         * @param diveId
         *            Unique profile ID.
         * @param connection
         *            Open SQL database connection.
         * 
         * @return Profile object describing dive profile, or null if no points
         *         were found.
         * 
         * @throws IllegalArgumentException
         *             if given SQL connection is null.
         * @throws DatabaseException
         *             if any SQL error occurs during reading.
         * @throws MalformedDataException
         */
        private static Profile loadDiveProfileFromDatabase(int diveId, SqlDatabaseConnection connection)
                throws MalformedDataException, DatabaseException {
            if (connection == null) {
                throw new IllegalArgumentException();
            }

            SqlDatabaseTable profileTable = connection
                    .select(TABLE_SELECT_QUERY.replace(QUERY_ID_PLACEHOLDER, String.valueOf(diveId)));
            Profile profile = null;

            // A dive with no stored points gets a null profile, not an empty one, so the getters
            // that call Collections.max are never reached with no points.
            if (profileTable.getNumRows() > 0) {
                profile = new Profile(profileTable);
            }

            return profile;
        }

        /**
         * Minimal constructor for Profile class. It creates a single point
         * profile at 'diveTime maxDepth' with zero pressure and temperature.
         * 
         * @param diveTime
         *            Dive time.
         * @param maxDepth
         *            Maximum dive depth.
         */
        private Profile(int hash, float diveTime, float maxDepth) throws MalformedDataException {
            // These zeros are real readings, so getUsedPressure returns 0 and getBottomTemperature
            // returns 0 for such a profile, rather than null.
            this(hash, new Float[] { diveTime }, new Float[] { maxDepth }, new Float[] { 0F }, new Float[] { 0F },
                    new Integer[] { 0 });
        }

        private final Set<Point> points;

        /**
         * Returns an unmodifiable view of profile points.
         */
        public Set<Point> viewProfilePoints() {
            return Collections.unmodifiableSet(points);
        }

        /**
         * Primary constructor of Profile class.
         * 
         * @param diveHash
         *            Parent dive hash.
         * @param pointsTime
         *            Floating point time values array.
         * @param pointsDepth
         *            Floating point depth values array.
         * @param pointsPressure
         *            Floating point pressure values array.
         * @param pointsTemperature
         *            Floating point temperature values array.
         * @param pointsEvent
         *            Integer event ID values array.
         * 
         * @throws MalformedDataException
         *             if any of given arrays has different length than others.
         */
        private Profile(int diveHash, Float[] pointsTime, Float[] pointsDepth, Float[] pointsPressure,
                Float[] pointsTemperature, Integer[] pointsEvent) throws MalformedDataException {
            final int profileLength = pointsTime.length;

            // All five arrays must match in length before any point is built. A null array throws
            // NullPointerException here rather than MalformedDataException.
            if (pointsDepth.length != profileLength || pointsPressure.length != profileLength
                    || pointsTemperature.length != profileLength || pointsEvent.length != profileLength) {
                throw new MalformedDataException().withDataDescriptor(
                        new MalformedDataException.MalformedDataDescriptor(Profile.class).append("profile length",
                                profileLength));
            }

            this.points = new LinkedHashSet<>();

            addPoints(diveHash, pointsTime, pointsDepth, pointsPressure, pointsTemperature, pointsEvent, profileLength);
        }

        /**
         * Constructor for Profile class that takes SqlDatabaseTable object as
         * argument and creates profile points from it. Used when restoring data
         * from SQL database.
         * 
         * @param diveProfileTable
         *            SqlDatabaseTable object with dive profile points to parse.
         * 
         * @throws IllegalArgumentException
         *             if given diveProfileTable is null.
         * @throws MalformedDataException
         */
        private Profile(SqlDatabaseTable diveProfileTable) throws MalformedDataException {
            if (diveProfileTable == null) {
                throw new IllegalArgumentException();
            }

            this.points = new LinkedHashSet<>();

            for (SqlDatabaseRow pointRow : diveProfileTable) {
                // Pressure and temperature columns may be NULL, so they go through
                // Utility.toFloat. Time, depth and event are NOT NULL in the table and are unboxed
                // directly.
                Float pressure = Utility.toFloat(pointRow.getField(4, Double.class));
                Float temperature = Utility.toFloat(pointRow.getField(5, Double.class));

                // Field indexes start at 1 and follow the column order of TABLE_SELECT_QUERY. The
                // id column is used as the parent dive hash.
                addPoint(pointRow.getField(1, Integer.class).intValue(), // diveId
                        pointRow.getField(2, Double.class).floatValue(), // time
                        pointRow.getField(3, Double.class).floatValue(), // depth
                        pressure, // pressure
                        temperature, // temperature
                        pointRow.getField(6, Integer.class).intValue()); // event
            }
        }

        /**
         * Profile copy constructor.
         * 
         * @param diveHash
         *            New parent dive hash.
         * @param originalProfile
         *            Dive profile to be copied.
         */
        private Profile(int diveHash, Profile originalProfile) {
            this.points = new LinkedHashSet<>(originalProfile.points.size());

            for (Point point : originalProfile.points) {
                this.points.add(new Point(diveHash, point));
            }
        }

        /**
         * Method responsible for populating and adding given data to points
         * collection.
         * 
         * @param diveHash
         *            Parent dive hash.
         * @param pointsTime
         *            Floating point time values array.
         * @param pointsDepth
         *            Floating point depth values array.
         * @param pointsPressure
         *            Floating point pressure values array.
         * @param pointsTemperature
         *            Floating point temperature values array.
         * @param pointsEvent
         *            Integer event ID values array.
         * @param profileLength
         *            Integer number of entries in the arrays.
         */
        private void addPoints(int diveHash, Float[] pointsTime, Float[] pointsDepth, Float[] pointsPressure,
                Float[] pointsTemperature, Integer[] pointsEvent, int profileLength) throws MalformedDataException {
            assert pointsDepth.length == profileLength;
            assert pointsPressure.length == profileLength;
            assert pointsTemperature.length == profileLength;
            assert pointsEvent.length == profileLength;

            for (int i = 0; i < profileLength; i++) {
                addPoint(diveHash, pointsTime[i], pointsDepth[i], pointsPressure[i], pointsTemperature[i], pointsEvent[i]);
            }
        }

        /**
         * Method responsible for populating and adding given data to points
         * collection.
         * 
         * @param diveHash
         *            Parent dive hash.
         * @param pointTime
         *            Floating point time value.
         * @param pointDepth
         *            Floating point depth value.
         * @param pointPressure
         *            Floating point pressure value.
         * @param pointTemperature
         *            Floating point temperature value.
         * @param pointEvent
         *            Integer event ID value.
         */
        private void addPoint(int diveHash, Float pointTime, Float pointDepth, Float pointPressure,
                Float pointTemperature, Integer pointEvent) throws MalformedDataException {
            Point point = new Point(diveHash, pointTime, pointDepth, pointPressure, pointTemperature, pointEvent);

            // The set is a LinkedHashSet, so points keep their insertion order. A point with a
            // time already in the set is silently ignored.
            points.add(point);
        }

        public Amount<Duration> getDiveTime() {
            // Dive time is the time of the latest point, not the span from first to last.
            // Collections.max throws NoSuchElementException on an empty profile.
            return Utility.measureToAmount(Collections.max(points).time);
        }

        public Amount<Length> getMaxDepth() {
            return Utility.measureToAmount(Collections.max(points, Point.DEPTH_COMPARATOR).depth);
        }

        private Amount<Length> getAverageDepth() {
            Amount<Length> sum = Amount.valueOf(0.0, Units.INTERNAL.LENGTH);

            for (Point p : points) {
                sum = sum.plus(Utility.measureToAmount(p.depth));
            }

            // This is a plain mean over the points, not weighted by time. For example, depths 0,
            // 10 and 20 give 10 whatever their spacing in time. An empty set would divide by zero.
            return sum.divide(points.size());
        }

        public Amount<Temperature> getBottomTemperature() {
            Point maxDepthPoint = Collections.max(points, Point.DEPTH_COMPARATOR);

            if (maxDepthPoint.temperature != null) {
                return Utility.measureToAmount(maxDepthPoint.temperature);
            }

            // The neighbours are found in time order, which compareTo supplies. lower and higher
            // return null at either end of the profile.
            TreeSet<Point> pointsByTime = new TreeSet<>(points);
            Point before = pointsByTime.lower(maxDepthPoint);
            Point after = pointsByTime.higher(maxDepthPoint);

            // If neither neighbour has a temperature, the result is null. The search never goes
            // further than one point on each side.
            return findTemperatureAtMaxDepth(before, after);
        }

        private Amount<Temperature> findTemperatureAtMaxDepth(Point... searchedPoints) {
            // The neighbours are ordered deepest first, so the deeper one's temperature wins. At
            // equal depths the time order keeps both neighbours, the earlier one first.
            TreeSet<Point> pointsByDepth = new TreeSet<>(
                    Collections.reverseOrder(Point.DEPTH_COMPARATOR).thenComparing(Comparator.<Point>naturalOrder()));

            for (Point point : searchedPoints) {
                if (point != null) {
                    pointsByDepth.add(point);
                }
            }

            if (!pointsByDepth.isEmpty()) {
                for (Point point : pointsByDepth) {
                    if (point.temperature != null) {
                        return Utility.measureToAmount(point.temperature);
                    }
                }
            }

            return null;
        }

        public Amount<Pressure> getUsedPressure() {
            // The first attempt compares every point by pressure. A point with null pressure makes
            // PRESSURE_COMPARATOR throw NullPointerException, and that sends the calculation to
            // the fallback below.
            try {
                return calculateUsedPressure(points);
            } catch (NullPointerException e) {
                // The fallback keeps only points that carry a pressure. Because this TreeSet is
                // ordered by pressure, two points with equal pressure collapse into one, which
                // does not change the maximum or minimum.
                SortedSet<Point> pointsWithPressure = new TreeSet<>(Point.PRESSURE_COMPARATOR);

                for (Point point : points) {
                    if (point.pressure != null) {
                        pointsWithPressure.add(point);
                    }
                }

                if (pointsWithPressure.size() > 0) {
                    return calculateUsedPressure(pointsWithPressure);
                }

                // When no point has a pressure reading, the used pressure is null and not zero.
                return null;
            }
        }

        private Amount<Pressure> calculateUsedPressure(Set<Point> profilePointsWithPressure) {
            Amount<Pressure> startPressure = Utility
                    .measureToAmount(Collections.max(profilePointsWithPressure, Point.PRESSURE_COMPARATOR).pressure);
            Amount<Pressure> endPressure = Utility
                    .measureToAmount(Collections.min(profilePointsWithPressure, Point.PRESSURE_COMPARATOR).pressure);

            // Used pressure is the highest reading minus the lowest reading, whatever their order
            // in time. For example, 200 and 50 give 150.
            return startPressure.minus(endPressure);
        }

        public boolean hasEvent(Event event) {
            for (Point p : points) {
                if (p.event.equals(event)) {
                    return true;
                }
            }

            return false;
        }
    }

    private static final long serialVersionUID = 6633143149985802688L;

    /* Generic Dive class attributes and constants */
    private static final Comparator<Dive> MAX_DEPTH_COMPARATOR = new Comparator<Dive>() {
        @Override
        public int compare(Dive a, Dive b) {
            return a.maxDepth.compareTo(b.maxDepth);
        }
    };

    private static final Comparator<Dive> DIVE_TIME_COMPARATOR = new Comparator<Dive>() {
        @Override
        public int compare(Dive a, Dive b) {
            return a.diveTime.compareTo(b.diveTime);
        }
    };

    private static final String TABLE_NAME = "Dives";

    public static final String TABLE_CREATE_QUERY = new StringBuilder("CREATE TABLE IF NOT EXISTS").append(" ")
            .append(TABLE_NAME).append(" ").append("(").append("id INTEGER NOT NULL, ")
            .append("device INTEGER NOT NULL, ").append("date_time TIMESTAMP NOT NULL, ").append("dive_time REAL NOT NULL, ")
            .append("max_depth REAL NOT NULL, ").append("avg_depth REAL, ").append("used_pressure REAL, ")
            .append("bottom_temperature REAL, ").append("site INTEGER, ").append("notes TEXT, ")
            .append("buddy INTEGER, ").append("gas INTEGER, ").append("cylinder INTEGER, ").append("rating INTEGER, ")
            .append("PRIMARY KEY (id)").append(");").toString();

    public static final String TABLE_SELECT_QUERY = new StringBuilder().append("SELECT").append(" ")
            .append("id, device, date_time, dive_time, max_depth, avg_depth, used_pressure, bottom_temperature, ")
            .append("site, notes, buddy, gas, cylinder, rating").append(" ").append("FROM").append(" ")
            .append(TABLE_NAME).append(";").toString();

    public static Dive getFirstDive(Set<Dive> dives) {
        return Collections.min(dives);
    }

    public static Dive getLastDive(Set<Dive> dives) {
        return Collections.max(dives);
    }

    public static Dive getShallowestDive(Set<Dive> dives) {
        return Collections.min(dives, MAX_DEPTH_COMPARATOR);
    }

    public static Dive getDeepestDive(Set<Dive> dives) {
        return Collections.max(dives, MAX_DEPTH_COMPARATOR);
    }

    public static Dive getShortestDive(Set<Dive> dives) {
        return Collections.min(dives, DIVE_TIME_COMPARATOR);
    }

    public static Dive getLongestDive(Set<Dive> dives) {
        return Collections.max(dives, DIVE_TIME_COMPARATOR);
    }

    public static Measurable<Duration> getTotalDiveTime(Set<Dive> dives) {
        return Utility.amountToMeasure(getTotalDiveTimeHelper(dives), UserSettings.getInt(UserSettings.Key.DISPLAY_PRECISION));
    }

    public static Measurable<Duration> getAverageDiveTime(Set<Dive> dives) {
        int numOfDives = dives.size();

        // The assert runs only when assertions are enabled. Without it, an empty set leads to a
        // division by zero.
        assert numOfDives > 0;

        return Utility.amountToMeasure(getTotalDiveTimeHelper(dives).divide(numOfDives),
                UserSettings.getInt(UserSettings.Key.DISPLAY_PRECISION));
    }

    public static Measurable<Length> getAverageDepth(Set<Dive> dives) {
        int numOfDives = dives.size();

        assert numOfDives > 0;

        Amount<Length> total = Amount.valueOf(0.0, Units.DISPLAY.LENGTH);

        for (Dive dive : dives) {
            total = total.plus(dive.averageDepth);
        }

        return Utility.amountToMeasure(total.divide(numOfDives), UserSettings.getInt(UserSettings.Key.DISPLAY_PRECISION));
    }

    public static Measurable<? extends Quantity> getAverageSac(Set<Dive> dives) {
        int numOfDives = 0;
        Amount<? extends Quantity> total = Amount.valueOf(0.0, Units.DISPLAY.SAC_RATE);

        for (Dive dive : dives) {
            if (dive.sacRate != null) {
                total = total.plus(dive.sacRate);
                numOfDives++;
            }
        }

        // Only dives that have a SAC rate are counted, so the mean is taken over them alone, and
        // the result is null when none has one.
        return numOfDives != 0 ? Utility.amountToMeasure(total.divide(numOfDives),
                UserSettings.getInt(UserSettings.Key.DISPLAY_PRECISION)) : null;
    }

    public static Measurable<Temperature> getAverageBottomTemp(Set<Dive> dives) {
        int numOfDives = 0;
        Amount<Temperature> total = Amount.valueOf(0.0, Units.DISPLAY.TEMPERATURE);

        for (Dive dive : dives) {
            if (dive.bottomTemperature != null) {
                total = total.plus(dive.bottomTemperature);
                numOfDives++;
            }
        }

        return numOfDives != 0 ? Utility.amountToMeasure(total.divide(numOfDives),
                UserSettings.getInt(UserSettings.Key.DISPLAY_PRECISION)) : null;
    }

    private static Amount<Duration> getTotalDiveTimeHelper(Set<Dive> dives) {
        Amount<Duration> total = Amount.valueOf(0.0, Units.DISPLAY.DURATION);

        for (Dive dive : dives) {
            total = total.plus(dive.diveTime);
        }

        return total;
    }

    /**
     * Factory method that loads all dives from the database and adds them to
     * given user.
     * 
     * @param connection
     *            Open SQL database connection.
     * @param user
     *            User to which to add loaded dives.
     * 
     * @throws IllegalArgumentException
     *             if any of the arguments are null.
     * @throws MalformedDataException
     */
    public static void loadUserDivesFromDatabase(SqlDatabaseConnection connection, User user)
            throws MalformedDataException, DatabaseException {
        if (connection == null || user == null) {
            throw new IllegalArgumentException();
        }

        Set<Device> devices = user.viewDevices();
        Set<Site> sites = user.viewSites();
        Set<Person> buddies = user.viewBuddies();
        Set<Cylinder> cylinders = user.viewCylinders();
        Set<Gas> gases = user.viewGases();

        SqlDatabaseTable dives = connection.select(TABLE_SELECT_QUERY);

        for (SqlDatabaseRow item : dives) {
            Integer diveId = item.getField(1, Integer.class);
            Integer deviceId = item.getField(2, Integer.class);
            String diveDateTime = item.getField(3, String.class);
            // dive_time and max_depth are NOT NULL, so they are unboxed directly. The nullable
            // REAL columns go through Utility.toFloat.
            float diveTime = item.getField(4, Double.class).floatValue();
            float maxDepth = item.getField(5, Double.class).floatValue();
            Float avgDepth = Utility.toFloat(item.getField(6, Double.class));
            Float usedPressure = Utility.toFloat(item.getField(7, Double.class));
            Float bottomTemperature = Utility.toFloat(item.getField(8, Double.class));
            Integer siteId = item.getField(9, Integer.class);
            String notes = item.getField(10, String.class);
            Integer buddyId = item.getField(11, Integer.class);
            Integer gasId = item.getField(12, Integer.class);
            Integer cylinderId = item.getField(13, Integer.class);
            Integer rating = item.getField(14, Integer.class);

            Profile diveProfile = Profile.loadDiveProfileFromDatabase(diveId, connection);

            // The ids stored in the table are hashCode values, so each referenced object is found
            // by its hash in the user's collections.
            Device device = Utility.searchCollectionByHash(devices, deviceId);
            Site site = Utility.searchCollectionByHash(sites, siteId);
            Person buddy = Utility.searchCollectionByHash(buddies, buddyId);
            Cylinder cylinder = Utility.searchCollectionByHash(cylinders, cylinderId);
            Gas gas = Utility.searchCollectionByHash(gases, gasId);

            Dive dive = new Dive(device, diveDateTime, diveTime, maxDepth, avgDepth, usedPressure, bottomTemperature,
                    site, notes, buddy, gas, cylinder, rating);
            // Loaded values come from the table, and the profile is attached without calling
            // reloadProfile, so the stored averages are kept. Its points are re-tagged with this
            // dive's hash, which differs from the stored id when the file was written in another
            // time zone.
            dive.setDiveProfile(diveProfile != null ? new Profile(dive.hashCode(), diveProfile) : null);

            user.addDive(dive);
        }
    }

    private final Device parentDevice;
    private final Date dateTime;
    private final int hash;

    /*
     * Values are stored as JScience Amounts in internal units so that they
     * can be converted to suitable units when displayed to user.
     */
    private final Amount<Duration> diveTime;
    private final Amount<Length> maxDepth;
    private Amount<Length> averageDepth;
    private Amount<Pressure> usedPressure;
    private Amount<Temperature> bottomTemperature;

    /*
     * This value is calculated from cylinder, used pressure, average depth and
     * dive time values.
     */
    private Amount<? extends Quantity> sacRate;
    private Profile profile;

    private Site diveSite;
    private String notes;
    private Person buddy;
    private Gas gas;
    private Cylinder cylinder;
    private Integer rating;

    public Dive(Device parentDevice, String diveTimestamp, float diveTime, float maxDepth, Site diveSite, String notes,
            Person buddy, Gas gas, Cylinder cylinder) throws MalformedDataException {
        this(parentDevice, diveTimestamp, diveTime, maxDepth, maxDepth / 2, null, null, diveSite, notes, buddy, gas,
                cylinder, null);
    }

    /*
     * Constructor without dive site, notes, buddy and rating.
     */
    public Dive(Device parentDevice, String diveTimestamp, float diveTime, float maxDepth, Float avgDepth,
            Float usedPressure, Float bottomTemperature, Gas gas, Cylinder cylinder) throws MalformedDataException {
        this(parentDevice, diveTimestamp, diveTime, maxDepth, avgDepth, usedPressure, bottomTemperature, null, null,
                null, gas, cylinder, null);
    }

    /*
     * Primary constructor of the Dive class.
     */
    public Dive(Device parentDevice, String diveTimestamp, float diveTime, float maxDepth, Float averageDepth,
            Float usedPressure, Float bottomTemperature, Site diveSite, String notes, Person buddy, Gas gas,
            Cylinder cylinder, Integer rating) throws MalformedDataException {
        // Checks for negative values apply to average depth and used pressure only when they are
        // given. Bottom temperature is unchecked, and the descriptor does not report diveTime or
        // maxDepth.
        if (parentDevice == null || diveTimestamp == null || diveTimestamp.isEmpty() || diveTime < 0 || maxDepth < 0
                || averageDepth != null && averageDepth < 0 || usedPressure != null && usedPressure < 0) {
            throw new MalformedDataException().withDataDescriptor(
                    new MalformedDataException.MalformedDataDescriptor(Dive.class)
                    .append("parent device", parentDevice).append("dive timestamp", diveTimestamp)
                    .append("avg. depth", averageDepth).append("used pressure", usedPressure));
        }

        allowsChildren = false;
        this.parentDevice = parentDevice;
        this.dateTime = Utility.timestampToDate(diveTimestamp);
        // The hash is built from the vendor, the serial number and the timestamp in milliseconds.
        // It is the SQL id, so changing the formula orphans rows that are already stored.
        this.hash = Utility.stringHash(
                this.parentDevice.getVendorName() + this.parentDevice.getSerialNumber() + this.dateTime.getTime());

        this.diveTime = Amount.valueOf(diveTime, Units.INTERNAL.DURATION);
        this.maxDepth = Amount.valueOf(maxDepth, Units.INTERNAL.LENGTH);

        /*
         * If user did not specify average depth we'll just put here half of max
         * depth as an estimate.
         */
        this.averageDepth = Amount.valueOf(averageDepth != null ? averageDepth : maxDepth / 2.0, Units.INTERNAL.LENGTH);
        this.usedPressure = usedPressure != null ? Amount.valueOf(usedPressure, Units.INTERNAL.PRESSURE) : null;
        this.bottomTemperature = bottomTemperature != null
                ? Amount.valueOf(bottomTemperature, Units.INTERNAL.TEMPERATURE) : null;

        this.diveSite = diveSite;
        this.notes = notes;
        this.buddy = buddy;
        this.gas = gas;
        this.cylinder = cylinder;
        this.rating = rating;

        // This must run after cylinder, usedPressure and averageDepth are assigned. It reads all
        // three.
        updateSacRate();
    }

    public Device getParentDevice() {
        return parentDevice;
    }

    public Profile getDiveProfile() {
        return profile;
    }

    /**
     * Sets a new dive profile and recalculates values derived from it.
     * 
     * @param timeVector
     *            Time vector.
     * @param depthVector
     *            Depth vector.
     * @param pressureVector
     *            Pressure vector.
     * @param temperatureVector
     *            Temperature vector.
     * @param eventVector
     *            Event vector.
     * 
     * @throws MalformedDataException
     *             if any required element of given data vectors is null or
     *             values in any vector are invalid.
     */
    public void setDiveProfileAndUpdate(Float[] timeVector, Float[] depthVector, Float[] pressureVector,
            Float[] temperatureVector, Integer[] eventVector) throws MalformedDataException {
        setDiveProfile(timeVector, depthVector, pressureVector, temperatureVector, eventVector);
        // The order matters: the profile must be replaced before its averages are read back, and
        // the SAC rate must be computed after averageDepth and usedPressure have been updated.
        reloadProfile();
        updateSacRate();
    }

    /**
     * Copies other dive's profile into this dive.
     * 
     * @param other
     *            Dive object to import.
     * 
     * @throws IllegalArgumentException
     *             if given 'other' is null.
     * @throws MalformedDataException
     *             if the cylinder's SAC rate calculation fails.
     */
    public void importDiveProfileAndUpdate(Dive other) throws MalformedDataException {
        if (other == null) {
            throw new IllegalArgumentException();
        }

        Profile otherProfile = other.getDiveProfile();

        if (otherProfile != null) {
            // The points are re-tagged with this dive's hash so that toSqlDatabaseRow stores them
            // under this dive's id and not under the source dive's id.
            profile = new Profile(hashCode(), otherProfile);
        } else {
            profile = null;
        }

        // The copy only fills averages that are still null and keeps values the user already has.
        // The SAC rate then follows the merged values, as in setDiveProfileAndUpdate.
        reloadProfile(false);
        updateSacRate();
    }

    /**
     * Sets new dive profile information.
     * 
     * @param timeVector
     *            Time vector.
     * @param depthVector
     *            Depth vector.
     * @param pressureVector
     *            Pressure vector.
     * @param temperatureVector
     *            Temperature vector.
     * @param eventVector
     *            Event vector.
     * 
     * @throws MalformedDataException
     *             if any required element of given data vectors is null or
     *             values in any vector are invalid.
     */
    public void setDiveProfile(Float[] timeVector, Float[] depthVector, Float[] pressureVector, Float[] temperatureVector,
            Integer[] eventVector) throws MalformedDataException {
        // The profile's points are tagged with this dive's hash. The derived averages are not
        // updated here, unlike in setDiveProfileAndUpdate.
        this.profile = new Profile(hash, timeVector, depthVector, pressureVector, temperatureVector, eventVector);
    }

    public void setDiveSite(Site diveSite) {
        this.diveSite = diveSite;
    }

    public Site getDiveSite() {
        return diveSite;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Person getBuddy() {
        return buddy;
    }

    public void setBuddy(Person buddy) {
        this.buddy = buddy;
    }

    public Gas getGas() {
        return gas;
    }

    public void setGas(Gas gas) {
        this.gas = gas;
    }

    public Cylinder getCylinder() {
        return cylinder;
    }

    public void setCylinder(Cylinder cylinder) throws MalformedDataException {
        this.cylinder = cylinder;
        // The SAC rate depends on the cylinder, so it is recalculated every time the cylinder
        // changes. The other setters do not touch it.
        updateSacRate();
    }

    public Integer getDiveRating() {
        return rating;
    }

    public void setDiveRating(Integer rating) {
        this.rating = rating;
    }

    private void setDiveProfile(Profile profile) {
        this.profile = profile;
    }

    public Date getDateTime() {
        // This returns a copy, so a caller cannot change the stored date, which the hash and the
        // ordering both depend on.
        return new Date(dateTime.getTime());
    }

    public Measurable<Duration> getDiveTime() {
        return Utility.amountToMeasure(diveTime.to(Units.DISPLAY.DURATION),
                UserSettings.getInt(UserSettings.Key.DISPLAY_PRECISION));
    }

    public Measurable<Length> getMaxDepth() {
        return Utility.amountToMeasure(maxDepth.to(Units.DISPLAY.LENGTH),
                UserSettings.getInt(UserSettings.Key.DISPLAY_PRECISION));
    }

    public Measurable<Length> getAverageDepth() {
        return averageDepth != null
                ? Utility.amountToMeasure(averageDepth.to(Units.DISPLAY.LENGTH),
                        UserSettings.getInt(UserSettings.Key.DISPLAY_PRECISION))
                : null;
    }

    public Measurable<? extends Quantity> getSacRate() {
        return sacRate != null ? Utility.amountToMeasure(sacRate.to(Units.DISPLAY.VOLUME.divide(Units.DISPLAY.DURATION)),
                UserSettings.getInt(UserSettings.Key.DISPLAY_PRECISION)) : null;
    }

    public Measurable<Temperature> getBottomTemperature() {
        return bottomTemperature != null
                ? Utility.amountToMeasure(bottomTemperature.to(Units.DISPLAY.TEMPERATURE),
                        UserSettings.getInt(UserSettings.Key.DISPLAY_PRECISION))
                : null;
    }

    public Measurable<Pressure> getUsedPressure() {
        return usedPressure != null
                ? Utility.amountToMeasure(usedPressure.to(Units.DISPLAY.PRESSURE),
                        UserSettings.getInt(UserSettings.Key.DISPLAY_PRECISION))
                : null;
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Dive)) {
            return false;
        }

        Dive other = (Dive) obj;

        // Equality uses the device and the date-time, which are the same inputs as the hash. Two
        // dives that are equal therefore share a hashCode.
        if (!parentDevice.equals(other.parentDevice) || !dateTime.equals(other.dateTime)) {
            return false;
        }

        return true;
    }

    @Override
    public int compareTo(Dive other) {
        // Dives are ordered by date only. getFirstDive and getLastDive rely on this, and
        // Collections.min or max throw on an empty set.
        return dateTime.compareTo(other.dateTime);
    }

    @Override
    public String toString() {
        StringBuilder output = new StringBuilder();

        output.append(Utility.dateToFormattedString(dateTime, UserSettings.get(UserSettings.Key.DATE_TIME_FORMAT_STRING)));

        if (diveSite != null) {
            output.append(" ").append(diveSite);
        }

        return output.toString();
    }

    @Override
    public String getSqlTableName() {
        return TABLE_NAME;
    }

    @Override
    public SqlDatabaseRow toSqlDatabaseRow() {
        // hashCode values stand in for the ids of the dive, the device, the site, the buddy, the
        // gas and the cylinder. Optional fields are written as SQL NULL.
        return new SqlDatabaseRow(hashCode(), parentDevice.hashCode(), Utility.dateToTimestamp(dateTime),
                diveTime.doubleValue(Units.INTERNAL.DURATION), maxDepth.doubleValue(Units.INTERNAL.LENGTH),
                averageDepth != null ? averageDepth.doubleValue(Units.INTERNAL.LENGTH) : null,
                usedPressure != null ? usedPressure.doubleValue(Units.INTERNAL.PRESSURE) : null,
                bottomTemperature != null ? bottomTemperature.doubleValue(Units.INTERNAL.TEMPERATURE) : null,
                diveSite != null ? diveSite.hashCode() : null, notes, buddy != null ? buddy.hashCode() : null,
                gas != null ? gas.hashCode() : null, cylinder != null ? cylinder.hashCode() : null, rating);
    }

    private void reloadProfile() {
        reloadProfile(true);
    }

    /*
     * Missing values are always taken from the profile. If overwrite is TRUE,
     * existing values are also replaced by the profile's values whenever the
     * profile provides them; otherwise existing values are preserved.
     */
    private void reloadProfile(boolean overwrite) {
        if (profile != null) {
            Amount<Length> profileAvgDepth = profile.getAverageDepth();
            Amount<Pressure> profileUsedPressure = profile.getUsedPressure();
            Amount<Temperature> profileBottomTemperature = profile.getBottomTemperature();

            // Each of the three merges keeps the current value only when it is non-null and either
            // overwrite is false or the profile gave null. A null current value is always
            // replaced, even by a null from the profile.
            averageDepth = overwrite && profileAvgDepth != null || averageDepth == null ? profileAvgDepth
                    : averageDepth;
            usedPressure = overwrite && profileUsedPressure != null || usedPressure == null ? profileUsedPressure
                    : usedPressure;
            bottomTemperature = overwrite && profileBottomTemperature != null || bottomTemperature == null
                    ? profileBottomTemperature
                    : bottomTemperature;
        }
    }

    /**
     * This method should be called whenever previous SAC rate is no longer valid and
     * a new value should be calculated. For example after changing profile or cylinder.
     * 
     * @throws MalformedDataException
     *             if the cylinder's SAC rate calculation fails.
     */
    private void updateSacRate() throws MalformedDataException {
        // SAC rate needs the cylinder, the used pressure and the average depth. Without any one of
        // them it is null, and getAverageSac skips such dives.
        if (cylinder == null || usedPressure == null || averageDepth == null) {
            sacRate = null;
        } else {
            sacRate = cylinder.calculateSacRate(usedPressure, averageDepth, diveTime);
        }
    }
}
