/*
 * Base type carrying the time a media item was added, shared by Photo.
 */
package com.pelratia.bisphoneplus.gallery;

public class BaseMedia {
    public long dateAdded;
}
