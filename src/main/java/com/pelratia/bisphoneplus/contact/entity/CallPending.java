package com.pelratia.bisphoneplus.contact.entity;

/**
 * A call-log operation kept until the server confirms it. seq holds one sequence, or several
 * joined with commas; type is one of PendingOperationType.
 */
public final class CallPending {
    public int id;
    public String seq;
    public int type;

    /**
     * Operation kinds. The values start at 1; the store keeps type - 1, and values()[stored]
     * gives the type back.
     */
    public static final class PendingOperationType {
        public static final int SEEN = 1;
        public static final int DELETE = 2;
        public static final int CLEAR = 3;

        private PendingOperationType() {
        }

        public static int[] values() {
            return new int[]{SEEN, DELETE, CLEAR};
        }
    }
}
