package com.pelratia.bisphoneplus.ui.component.superslim;

/**
 * Default values the sectioned-list adapters put into SuperSlimLayout.SuperSlimLayoutParams.
 */
public final class LayoutDefaults {
    /**
     * No per-row override: the row takes the section's settings.
     */
    public static final int DEFAULT = 0;
    /**
     * Sections laid out as a plain vertical list.
     */
    public static final int DEFAULT_SECTION_MANAGER = 1;

    private LayoutDefaults() {
    }
}
