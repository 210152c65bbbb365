/*
 * Holds one screen of the file picker: the rows to show, the path one level up, and the folder
 * depth it was built at.
 */
package com.pelratia.bisphoneplus.filepicker;

import java.util.ArrayList;

public final class DirectoryListing {

    public ArrayList<ListItem> entries;
    public String parentPath;
    public int depth;

    public DirectoryListing(ArrayList<ListItem> entries, String parentPath, int depth) {
        this.entries = entries;
        this.parentPath = parentPath;
        this.depth = depth;
    }
}
