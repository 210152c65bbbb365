/* Stand-in for SQLCipher's net.sqlcipher.database.SQLiteConstraintException. */
package net.sqlcipher.database;

/**
 * Thrown in place of android's constraint exception, so callers that catch either type see it.
 */
public class SQLiteConstraintException extends android.database.sqlite.SQLiteConstraintException {

    public SQLiteConstraintException(String message) {
        super(message);
    }

    static SQLiteConstraintException wrap(android.database.sqlite.SQLiteConstraintException e) {
        SQLiteConstraintException wrapped = new SQLiteConstraintException(e.getMessage());
        wrapped.initCause(e);
        return wrapped;
    }
}
