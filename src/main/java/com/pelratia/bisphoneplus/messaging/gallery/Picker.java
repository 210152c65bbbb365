package com.pelratia.bisphoneplus.messaging.gallery;

import com.pelratia.bisphoneplus.gallery.Photo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The media picker's current selection: photos keyed by id in the order they were picked, and
 * the picked ids in that order.
 */
public final class Picker {
    public static final LinkedHashMap<Long, Photo> selected = new LinkedHashMap<>();
    public static final ArrayList<Long> selectionOrder = new ArrayList<>();

    private Picker() {
    }
}
