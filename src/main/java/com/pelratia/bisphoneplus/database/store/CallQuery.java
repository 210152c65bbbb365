/*
 * Declares an empty final class with no fields or methods.
 */
package com.pelratia.bisphoneplus.database.store;

public final class CallQuery {
}
