package com.pelratia.bisphoneplus.model;

/**
 * The server's answer to whether publicId is free to take.
 */
public final class PublicIdResult {
    public final boolean available;
    public final String publicId;

    public PublicIdResult(boolean available, String publicId) {
        this.available = available;
        this.publicId = publicId;
    }

    /**
     * States of a public id being typed. The values start at 1 and values()[state - 1] gives the
     * state back, which is how the screens save and restore it.
     */
    public static final class NickNameStatus {
        public static final int CHECKING = 1;
        public static final int VALID = 2;
        public static final int DUPLICATE = 3;
        public static final int INVALID_CHARACTER = 4;
        public static final int INVALID_CHARACTERS = 4;
        public static final int INVALID_LENGTH = 5;

        private NickNameStatus() {
        }

        public static int[] values() {
            return new int[]{CHECKING, VALID, DUPLICATE, INVALID_CHARACTER, INVALID_LENGTH};
        }
    }
}
