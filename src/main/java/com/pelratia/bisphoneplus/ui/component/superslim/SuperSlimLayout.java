package com.pelratia.bisphoneplus.ui.component.superslim;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Section description of the contact, invite and shared-media lists: each row's layout params say
 * which section it belongs to, where the section starts and how its header is shown. The lists
 * themselves are laid out by SlimWrapContentLinearLayoutManager, where a header is an ordinary row.
 */
public final class SuperSlimLayout {
    public static final int VIEW_TYPE_DEFAULT = 0;

    public static final int HEADER_INLINE = 0x01;
    public static final int HEADER_OVERLAY = 0x08;
    public static final int HEADER_STICKY = 0x10;

    private SuperSlimLayout() {
    }

    public static class SuperSlimLayoutParams extends RecyclerView.LayoutParams {
        public int headerDisplay = HEADER_INLINE | HEADER_STICKY;
        public boolean hasHeader = true;
        public boolean pinned = true;
        public boolean stacked = true;
        public boolean hasTopMargin = true;
        public boolean hasBottomMargin = true;
        public int sectionManager = LayoutDefaults.DEFAULT_SECTION_MANAGER;
        public int defaults = LayoutDefaults.DEFAULT;
        public int viewType = VIEW_TYPE_DEFAULT;
        public int headerMargin;
        public int textSize;
        public int gravity;
        public int span = 1;
        private int firstPosition;
        private int position;

        public SuperSlimLayoutParams(int width, int height) {
            super(width, height);
        }

        public SuperSlimLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) source;
                setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
            }
        }

        /**
         * The row's own params when they already are section params, else a copy of them.
         */
        public static SuperSlimLayoutParams from(ViewGroup.LayoutParams params) {
            if (params == null) {
                return new SuperSlimLayoutParams(MATCH_PARENT, WRAP_CONTENT);
            }
            if (params instanceof SuperSlimLayoutParams) {
                return (SuperSlimLayoutParams) params;
            }
            return new SuperSlimLayoutParams(params);
        }

        public static SuperSlimLayoutParams fromLayoutParams(ViewGroup.LayoutParams params) {
            return from(params);
        }

        /**
         * A section is named by the position of its first row.
         */
        public void setSection(int firstPosition) {
            this.firstPosition = firstPosition;
        }

        public void setFirstPosition(int firstPosition) {
            this.firstPosition = firstPosition;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public boolean isFirst() {
            return position == firstPosition;
        }

        public boolean isFullSpan() {
            return span <= 1;
        }

        public boolean isHeaderInline() {
            return (headerDisplay & HEADER_INLINE) != 0;
        }

        public boolean isHeaderOverlay() {
            return (headerDisplay & HEADER_OVERLAY) != 0;
        }

        public boolean isSticky() {
            return (headerDisplay & HEADER_STICKY) != 0;
        }

        public boolean isWrapWidth() {
            return width == WRAP_CONTENT;
        }
    }
}
