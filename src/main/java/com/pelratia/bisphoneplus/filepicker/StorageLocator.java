/*
 * Finds a removable storage mount on older Android releases by reading vold.fstab. Mount points
 * taken from its lines collect in a static list that later calls keep adding to. Unusable ones are
 * then pruned and the first one left is returned.
 */
package com.pelratia.bisphoneplus.filepicker;

import com.pelratia.bisphoneplus.Main;

import java.io.File;
import java.util.ArrayList;
import java.util.Scanner;

public final class StorageLocator {

    private static ArrayList<String> mountedPaths = new ArrayList<String>();

    /**
     * Finds the first usable mount point listed in vold.fstab.
     *
     * @return the mount path, or null if none is usable
     */
    public static String findExternalStorage() {
        try {
            File vold_fstab = new File("/system/etc/vold.fstab");
            if (vold_fstab.exists()) {
                Scanner scanner = new Scanner(vold_fstab);
                try {
                while (scanner.hasNext()) {
                    String line = scanner.nextLine();
                    if (line.startsWith("dev_mount")) {
                        // The third space-separated field is the mount point, e.g. 'dev_mount
                        // sdcard /mnt/sdcard auto' gives /mnt/sdcard, and anything after ':' is
                        // cut off. A line with fewer fields throws; the catch below logs it, and
                        // paths already gathered are kept.
                        String[] lineElements = line.split(" ");
                        String mountDir = lineElements[2];
                        if (mountDir.contains(":")) {
                            mountDir = mountDir.substring(0, mountDir.indexOf(":"));
                        }
                        if (!mountDir.contains("usb")) { //ignore usb drives
                            if (!mountedPaths.contains(mountDir)) {
                                mountedPaths.add(mountDir);
                            }
                        }
                    }
                }
                } finally {
                    scanner.close();
                }
            }
        } catch (Exception e) {
            Main.logger.error(e);
        }

        pruneUnusable();
        if (mountedPaths.size() > 0) {
            return mountedPaths.get(0);
        } else {
            return null;
        }
    }

    /**
     * Removes all unusable paths
     */
    private static void pruneUnusable() {
        int size = mountedPaths.size();
        // Removing at i shifts later items down, so i and size step back to recheck index i; e.g.
        // in [a, b, c] with b unusable, c is checked next at index 1.
        for (int i = 0; i < size; i++) {
            String path = mountedPaths.get(i);
            File fileBlock = new File(path);
            if (!fileBlock.exists() || !fileBlock.isDirectory() || !fileBlock.canWrite()) {
                mountedPaths.remove(i);
                i--;
                size--;
            }
        }
    }
}
