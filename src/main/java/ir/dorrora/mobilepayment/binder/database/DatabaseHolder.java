/*
 * Shares one DatabaseHelper through a static field, which stays null until assigned.
 */
package ir.dorrora.mobilepayment.binder.database;

public final class DatabaseHolder {
    public static DatabaseHelper helper;
}
