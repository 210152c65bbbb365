/* Stand-in for SQLCipher's net.sqlcipher.database.SQLiteStatement: hands each call on to android's SQLiteStatement. */
package net.sqlcipher.database;

/**
 * A compiled statement of the SQLCipher stand-in. Constraint failures surface as this package's
 * SQLiteConstraintException.
 */
public class SQLiteStatement {

    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public void bindNull(int index) {
        statement.bindNull(index);
    }

    public void bindBlob(int index, byte[] value) {
        statement.bindBlob(index, value);
    }

    public void clearBindings() {
        statement.clearBindings();
    }

    public void execute() {
        try {
            statement.execute();
        } catch (android.database.sqlite.SQLiteConstraintException e) {
            throw SQLiteConstraintException.wrap(e);
        }
    }

    public void close() {
        statement.close();
    }
}
