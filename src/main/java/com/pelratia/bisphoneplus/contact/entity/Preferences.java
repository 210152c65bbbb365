/*
 * Holds preference values copied from a mutable PreferencesDraft, or takes the field defaults when
 * built with no draft.
 */
package com.pelratia.bisphoneplus.contact.entity;

/**
 * Represents the preferences
 */
public final class Preferences {
    public  static final class PreferencesDraft {
        public int limit;
        public long createdAt;
        public long updatedAt;
        public boolean enabled;
        public long timeout;
        public long maxDuration;
  }
    public int limit;
    public long createdAt;
    public long updatedAt;
    public boolean enabled;
    public long timeout;
    public long maxDuration;
    /**
     * The draft must be non-null. Later changes to the draft do not reach this object.
     */
    public Preferences(PreferencesDraft preferencesDraft) {
        this.limit = preferencesDraft.limit;
        this.createdAt=preferencesDraft.createdAt;
        this.updatedAt=preferencesDraft.updatedAt;
        this.enabled=preferencesDraft.enabled;
        this.timeout=preferencesDraft.timeout;
        this.maxDuration=preferencesDraft.maxDuration;
    }

    public Preferences() {
    }
}
