/*
 * Contract for objects that save as one table row; hashCode serves as the record id.
 */
package brinelix.main.java.core;

public interface SqlObject {
	public SqlDatabaseRow toSqlDatabaseRow();
	public String getSqlTableName();
	public int hashCode();
}
