/*
 * Two-valued mode enum, NO and GLB, with no behavior of its own.
 */
package com.pelratia.bisphoneplus.httpManager;

public enum  RequestMode {

    NO,
    GLB
}
