/*
 * An empty class, with no fields and no methods to call.
 */
package com.pelratia.bisphoneplus.database.store;

final public class FileDao {
}
