/*
 * Declares a final class with no fields or methods.
 */
package com.pelratia.bisphoneplus.model.empty;

public final class EmptyHolder {
}
