/*
 * Holds one notification's fields. NotificationKind defines two integer kind constants and gives
 * out their list only as a copy.
 */
package com.pelratia.bisphoneplus.contact.entity;

public final class Notification2 {

    public String title;
    public Long targetId;
    public int level;
    public Long userId;
    public int kind;

    public Notification2(Long userId, String title,long targetId,int kind, int level) {
        this.title = title;
        // The primitive targetId is boxed, so targetId is never null after this constructor, while
        // userId can be.
        this.targetId = targetId;
        this.level = level;
        this.userId = userId;
        this.kind = kind;
    }
    public static  final class NotificationKind {
        protected NotificationKind() {
        }
        public static  final int KIND_ONE = 1;
        public static  final int KIND_TWO = 2;

        private static final int[] KINDS = {KIND_ONE, KIND_TWO};
        public static int[] copyKinds() {
            return KINDS.clone();
        }
    }


}
