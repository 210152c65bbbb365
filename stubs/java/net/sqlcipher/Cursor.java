/* Stand-in for SQLCipher's net.sqlcipher.Cursor: the plain android.database.Cursor under SQLCipher's name. */
package net.sqlcipher;

/**
 * Cursor type returned by the SQLCipher stand-in's queries.
 */
public interface Cursor extends android.database.Cursor {
}
