/*
 * lastSeq is boxed, so it can be null. version defaults to 0.
 */
package com.pelratia.bisphoneplus.contact.entity;

public final class SequenceInfo {

    public long version;
    public Long lastSeq;
}
