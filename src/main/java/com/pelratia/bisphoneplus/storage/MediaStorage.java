/*
 * Manages the app's media files on external storage, mapping integer type codes to folders: cache
 * subfolders under the external cache directory, a stickers folder under the external files
 * directory, and branded subfolders of the shared Pictures, Movies, Music and Documents
 * directories. Every path is rebuilt from Main.appContext or Environment on each call, so a
 * missing volume surfaces as a StorageException at lookup time, not at startup. Lookups and
 * existence checks run synchronously. Bitmap saves, copies and exports run on
 * BackgroundTaskExecutor.backgroundPool and report through a Callback2. Cleanup walks the cache
 * folders and deletes entries by last-modified time, leaving avatars and stickers alone.
 */
package com.pelratia.bisphoneplus.storage;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.messaging.StickerManager;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.util.FileUtils;
import com.pelratia.bisphoneplus.util.PermissionUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.Callable;

public final class MediaStorage {
    /**
     * Paths relative to the external cache directory; the get*Path helpers below prefix them with
     * getExternalCachePath() and a separator.
     */
    private static final String avatarsDir = "Media" + File.separator + "Avatars";
    private static final String photosDir = "Media" + File.separator + "Photos";
    private static final String videosDir = "Media" + File.separator + "Videos";
    private static final String audiosDir = "Media" + File.separator + "Audios";
    private static final String thumbsDir = "Media" + File.separator + "Thumbs";
    private static final String filesDir = "Media" + File.separator + "Files";
    /**
     * Type 8 and type 9 temp folders; the leading dot hides them from ordinary directory listings
     * on Unix-like systems.
     */
    private static final String dtmpDir = "Media" + File.separator + ".Dtmp";
    private static final String utmpDir = "Media" + File.separator + ".Utmp";

    /**
     * Builds the whole cache tree plus the stickers folder, but only when storage is mounted
     * writable and more than 25 MB is usable; otherwise it throws before creating anything.
     */
    public static boolean createDirectories() throws StorageException {
        if (!isExternalStorageMounted() || !hasEnoughSpace()) {
            throw new StorageException("Storage is not mount or less than 25MB storage is available");
        }

        // The non-short-circuit & makes every ensureDirectory call run even after one fails, so
        // all creatable folders get created and the result is true only if every one exists as a
        // directory.
        return ensureDirectory(new File(getAvatarsPath())) &
                ensureDirectory(new File(getPhotosPath())) &
                ensureDirectory(new File(getVideosPath())) &
                ensureDirectory(new File(getAudiosPath())) &
                ensureDirectory(new File(getThumbsPath())) &
                ensureDirectory(new File(getFilesPath())) &
                ensureDirectory(new File(getDtmpPath())) &
                ensureDirectory(new File(getUtmpPath())) &
                ensureDirectory(new File(getStickersPath()));
    }

    /**
     * Creates the four branded export folders that copyFileAsync and moveFileAsync write into; it
     * throws when the permission with code 5 is not granted, before touching the disk.
     */
    public static boolean createPublicDirectories() throws PermissionException, StorageException {
        if (!PermissionUtils.isPermissionGranted(5)) {
            throw new PermissionException("write external storage permission not granted");
        }

        return ensureDirectory(new File(getPicturesPath()))
                & ensureDirectory(new File(getMoviesPath()))
                & ensureDirectory(new File(getMusicPath()))
                & ensureDirectory(new File(getDocumentsPath()));
    }


    /**
     * Returns true for an existing path without checking free space. A new directory is made only
     * when storage is writable and has more than 25 MB free.
     */
    public static boolean createDirectory(File dir) throws IOException, PermissionException {
        if(!PermissionUtils.isPermissionGranted(5)) {
            throw new PermissionException("write external storage permission not granted");
        }

        if(dir.exists()) {
            return true;
        }

        if (!isExternalStorageMounted() || !hasEnoughSpace()) {
            return false;
        }

        // mkdir creates just the last path element, so the parent must already exist or this
        // returns false.
        boolean isSuccess = dir.mkdir();
        return isSuccess;
    }

    /**
     * Resolves the folder for the type code and checks for key plus the normalized extension; a
     * read-only mount is enough here, and an unknown type code throws StorageException from
     * getDirectoryPath.
     */
    public static boolean fileExists(String key, String extension, int type) throws StorageException, FileNotFoundException {
        if (!isExternalStorageReadable()) {
            throw new StorageException("storage is not mount or is not readable");
        }
        String directoryPath = getDirectoryPath(type);
        if (directoryPath == null) {
            throw new FileNotFoundException("Folder not found");
        }
        if (extension == null) {
            extension = "";
        }
        // Normalizes the extension: "jpg" becomes ".jpg", ".jpg" stays as is, and null or "" adds
        // nothing, so key "abc" with "jpg" checks "abc.jpg".
        if (!extension.startsWith(".") && !extension.equals("")) {
            extension = "." + extension;
        }

        return new File(directoryPath, key + extension).exists();
    }

    /**
     * Avatars and thumbs are stored as key + ".jpg" in folders 0 and 1 respectively.
     */
    public static boolean avatarExists(String key) throws StorageException, FileNotFoundException {
        return fileExists(key, "jpg", 0);
    }

    public static boolean thumbExists(String key) throws StorageException, FileNotFoundException {
        return fileExists(key, "jpg", 1);
    }

    /**
     * Temp lookups pass a null extension, so fileName must already carry any suffix it has.
     */
    public static boolean utmpExists(String fileName) throws StorageException, FileNotFoundException {
        return fileExists(fileName, null, 9);
    }

    public static boolean dtmpExists(String fileName) throws StorageException, FileNotFoundException {
        return fileExists(fileName, null, 8);
    }

    /**
     * Builds the path only; it checks neither the mount state nor whether the file exists.
     */
    public static File getDtmpFile(String fileName) throws StorageException {
        return new File(getDtmpPath(), fileName);
    }

    public static File getUtmpFile(String fileName) throws StorageException {
        return new File(getUtmpPath(), fileName);
    }

    /**
     * Drops a .nomedia marker in the root of the external cache directory, the Android convention
     * that tells the media scanner to skip that tree; an existing marker counts as success.
     */
    public static boolean createNoMediaFile() throws StorageException, IOException {
        File noMediaFile = new File(getExternalCachePath(), ".nomedia");
        if (noMediaFile.exists()) {
            return true;
        }
        return noMediaFile.createNewFile();
    }

    /**
     * Same path rules as fileExists, but it returns the File and throws FileNotFoundException with
     * the key, extension and type when nothing is there.
     */
    public static File getFileByKey(String key, String extension, int type) throws FileNotFoundException, StorageException {
        if (!isExternalStorageReadable()) {
            throw new StorageException("storage is not mount or is not readable");
        }
        String directoryPath = getDirectoryPath(type);
        if (directoryPath == null) {
            throw new FileNotFoundException("getFileByKey " + key);
        }
        if (extension == null) {
            extension = "";
        }
        if (!extension.startsWith(".") && !extension.equals("")) {
            extension = "." + extension;
        }

        File directory = new File(directoryPath, key + extension);
        if (!directory.exists()) {
            throw new FileNotFoundException("getFileByKey - key: " + key + " - extension: " + extension + " - type: " + type);
        }

        return directory;
    }

    public static File getAvatarFileByKey(String key) throws FileNotFoundException, StorageException {
        return getFileByKey(key, "jpg", 0);
    }

    public static File getUtmpFileByKey(String fileName) throws FileNotFoundException, StorageException {
        return getFileByKey(fileName, null, 9);
    }

    public static File getDtmpFileByKey(String fileName) throws FileNotFoundException, StorageException {
        return getFileByKey(fileName, null, 8);
    }

    /**
     * Returns "<stickers>/<key>/<iconSizeCode(0)>" without checking that the file exists.
     */
    public static String getStickerFilePath(String key) throws StorageException, FileNotFoundException {
        if (!isExternalStorageReadable()) {
            throw new StorageException("storage is not mount or is not readable");
        }
        String directoryPath = getDirectoryPath(6);
        // The returned instance is discarded; only the static iconSizeCode call below uses
        // StickerManager.
        StickerManager.getInstance();
        String iconPath = directoryPath + File.separator + key + File.separator + StickerManager.iconSizeCode(0);
        return iconPath;
    }


    /**
     * Looks in the same per-key sticker folder as getStickerFilePath but for the file named by
     * iconSizeCode(1), and throws FileNotFoundException when it is absent.
     */
    public static File getStickerIconFile(String key) throws FileNotFoundException, StorageException {
        if (!isExternalStorageReadable()) {
            throw new StorageException("storage is not mount or is not readable");
        }
        String directoryPath = getDirectoryPath(6) + File.separator + key;
        if (directoryPath == null) {
            throw new FileNotFoundException("readStickerIcon " + key);
        }
        StickerManager.getInstance();
        String fileName = StickerManager.iconSizeCode(1);
        File directory = new File(directoryPath, fileName);
        if (!directory.exists()) {
            throw new FileNotFoundException("readStickerIcon " + key);
        }
        return directory;
    }

    /**
     * The caller supplies the file name inside the key's sticker folder, so any icon variant can
     * be checked.
     */
    public static boolean stickerIconExists(String key, String fileName) throws FileNotFoundException, StorageException {
        if (!isExternalStorageReadable()) {
            throw new StorageException("storage is not mount or is not readable");
        }
        String directoryPath = getDirectoryPath(6) + File.separator + key;
        if (directoryPath == null) {
            throw new FileNotFoundException("isStickerIconExist " + key);
        }
        File directory = new File(directoryPath, fileName);
        if (directory.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Sticker images are named by sequence id inside the key's folder; seqId 3 maps to "3.mini"
     * when isSmallFile is true and to "3" otherwise.
     */
    public static File getStickerFile(String key, int seqId, boolean isSmallFile) throws StorageException, FileNotFoundException {
        if (!isExternalStorageReadable()) {
            throw new StorageException("storage is not mount or is not readable");
        }

        String directoryPath = getDirectoryPath(6) + File.separator + key;

        File stickerFile = null;
        if (isSmallFile) {
            stickerFile = new File(directoryPath, String.valueOf(seqId) + ".mini");
        } else {
            stickerFile = new File(directoryPath, String.valueOf(seqId));
        }

        if (!stickerFile.exists()) {
            throw new FileNotFoundException("readSticker" + key);
        }

        return stickerFile;
    }

    /**
     * Uses the same naming as getStickerFile, but returns false instead of throwing when the file
     * is missing.
     */
    public static boolean stickerFileExists(String key, int seqId, boolean isSmallFile) throws StorageException, FileNotFoundException {
        if (!isExternalStorageReadable()) {
            throw new StorageException("storage is not mount or is not readable");
        }

        String directoryPath = getDirectoryPath(6) + File.separator + key;
        File stickerFile = null;
        if (isSmallFile) {
            stickerFile = new File(directoryPath, String.valueOf(seqId) + ".mini");
        } else {
            stickerFile = new File(directoryPath, String.valueOf(seqId));
        }
        if (stickerFile.exists()) {
            return true;
        }
        return false;
    }


    /**
     * This always returns true once the task is submitted, so the result says nothing about
     * whether the write worked; the callback gets true once the JPEG is written, or false. The
     * JPEG goes into the Utmp folder (type 9), and the directory path is resolved inside the task
     * rather than by this method.
     */
    public static boolean saveBitmapAsync(final Bitmap bitmap, final String fileName, final float rotation, final Callback2<Boolean> callback) throws StorageException {
        Callable<Void> task = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Bitmap bitmapToStore = bitmap;
                // The path is resolved before the try, so a StorageException here ends the task
                // without any callback.
                File file = new File(getDirectoryPath(9), fileName);
                try {
                    if (rotation != 0) {
                        Matrix matrix = new Matrix();
                        // Rotates about the centre, using integer division: a 100x60 bitmap pivots
                        // at (50,30). createBitmap with the matrix sizes the result to the rotated
                        // bounds, so a 90 degree turn yields 60x100. A zero rotation stores the
                        // caller's bitmap unchanged.
                        matrix.postRotate(rotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        bitmapToStore = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                    }

                    // Creates missing parent folders so the write works even if createDirectories
                    // was never called.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }

                    // The stream is closed only after compress returns. The callback runs only
                    // after that; an IO failure, or a compress that could not write, gives false.
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    boolean written = bitmapToStore.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                    fileOutputStream.close();

                    callback.onResult(written);
                } catch (FileNotFoundException e) {
                    callback.onResult(false);
                } catch (IOException e) {
                    callback.onResult(false);
                }
                return null;
            }
        };

        // The returned Future is not kept, so the task can't be cancelled or awaited through this
        // method.
        BackgroundTaskExecutor.backgroundPool.submit(task);

        return true;
    }

    /**
     * Unlike the read methods, this requires a writable mount. The path rules match fileExists.
     */
    public static boolean deleteFile(String key, String extension, int type) throws FileNotFoundException, StorageException {
        if (!isExternalStorageMounted()) {
            throw new StorageException("storage is not mount or is not writable");
        }
        String directoryPath = getDirectoryPath(type);
        if (directoryPath == null) {
            return false;
        }
        if (extension == null) {
            extension = "";
        }
        if (!extension.startsWith(".") && !extension.equals("")) {
            extension = "." + extension;
        }

        File directory = new File(directoryPath, key + extension);
        if (directory.exists()) {
            return directory.delete();
        }
        // A file that is already absent counts as a successful delete.
        return true;
    }

    /**
     * Empties the five media cache folders and both temp folders, but not avatars or stickers.
     */
    public static boolean clearCache() throws StorageException {
        if (!isExternalStorageMounted()) {
            throw new StorageException("storage is not mount or is not writable");
        }
        boolean status = true;

        // Long.MAX_VALUE as the cutoff makes every file's modification time fall below it, so each
        // listed entry is deleted whatever its age.
        status &= clearThumbs(Long.MAX_VALUE);
        status &= clearAudios(Long.MAX_VALUE);
        status &= clearFiles(Long.MAX_VALUE);
        status &= clearPhotos(Long.MAX_VALUE);
        status &= clearVideos(Long.MAX_VALUE);

        File directory = new File(getDtmpPath());
        String[] files = directory.list();
        if (files == null) {
            return status;
        }

        // temp folder results only count when both temp folders could be listed
        boolean tempStatus = true;
        for (String file : files) {
            File fileToDelete = new File(directory, file);
            if (fileToDelete.lastModified() < Long.MAX_VALUE) {
                tempStatus &= fileToDelete.delete();
            }
        }

        directory = new File(getUtmpPath());
        files = directory.list();
        if (files == null) {
            return status;
        }

        for (String file : files) {
            File fileToDelete = new File(directory, file);
            if (fileToDelete.lastModified() < Long.MAX_VALUE) {
                tempStatus &= fileToDelete.delete();
            }
        }

        return status & tempStatus;
    }

    /**
     * Deletes only the direct entries of path and then the folder itself; a non-empty subfolder
     * fails to delete, which leaves status false and keeps the folder. An unlistable or missing
     * path returns false.
     */
    public static boolean deleteDirectory(String path){
        File directory = new File(path);
        String[] files = directory.list();
        if (files == null) {
            return false;
        }
        boolean status = true;
        for (String file : files) {
            File fileToDelete = new File(directory, file);
            status &= fileToDelete.delete();
        }

        // The folder is removed only when every entry was removed, because deleting a non-empty
        // directory fails.
        if(status){
            status = directory.delete();
        }
        return status;
    }

    /**
     * Deletes the direct entries of each type's folder in order. Deletions already made for
     * earlier types remain if a later type stops the loop.
     */
    public static boolean clearDirectories(Integer[] types) throws StorageException {
        try {
            boolean status = true;
            for (Integer type : types) {
                File directory = new File(getDirectoryPath(type));
                String[] files = directory.list();
                // An unlistable folder ends the whole call with false at once, unlike the clear*
                // helpers, which treat that case as success.
                if (files == null) {
                    return false;
                }

                for (String file : files) {
                    File fileToDelete = new File(directory, file);
                    status &= fileToDelete.delete();
                }
            }
            return status;
        } catch (NullPointerException ex) {
            return false;
        }
    }

    /**
     * Maps a retention setting to a cutoff relative to now: 0 is 7 days, 1 is 14 days, 2 is one
     * month, 3 is six months, 4 keeps everything, and any other value returns false.
     */
    public static boolean clearOldFiles(int keepMediaType) {
        Calendar timeInterval = Calendar.getInstance();
        switch (keepMediaType) {
            case 0:
                // For setting 0 the calendar moves back 7 days, and any media cache file last
                // modified before that instant is deleted; avatars, stickers and temp files are
                // not touched.
                timeInterval.add(Calendar.DAY_OF_MONTH, -7);
                return clearCacheOlderThan(timeInterval.getTimeInMillis());
            case 1:
                timeInterval.add(Calendar.DAY_OF_MONTH, -14);
                return clearCacheOlderThan(timeInterval.getTimeInMillis());
            case 2:
                timeInterval.add(Calendar.MONTH, -1);
                return clearCacheOlderThan(timeInterval.getTimeInMillis());
            case 3:
                timeInterval.add(Calendar.MONTH, -6);
                return clearCacheOlderThan(timeInterval.getTimeInMillis());
            // Setting 4 deletes nothing and reports success.
            case 4:
                return true;
            default:
                return false;
        }
    }

    /**
     * Sums file lengths recursively through subfolders; a missing path or a plain file contributes
     * 0.
     */
    private static long getFolderSize(File dir) {
        long size = 0;
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    size += getFolderSize(files[i]);
                } else {
                    size += files[i].length();
                }
            }
            return size;
        }
        return 0;
    }

    /**
     * Adds up the byte size of each type's folder, recursing through subfolders. A missing folder
     * counts as 0, and an unknown type code throws StorageException.
     */
    public static long getTotalSize(int[] types) throws StorageException {
        long totalSize = 0;
        for (int type : types) {
            File directory = new File(getDirectoryPath(type));
            if (directory.exists() && directory.isDirectory()) {
                File[] files = directory.listFiles();
                long folderSize = 0;
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        folderSize += getFolderSize(files[i]);
                    } else {
                        folderSize += files[i].length();
                    }
                }
                totalSize += folderSize;
            }
        }
        return totalSize;
    }

    /**
     * Copies a cache file, found by inputType, inputName and the normalized extension, into the
     * public folder for outputType under outputName. Then it asks the media scanner to index the
     * copy. The callback is optional and receives the copy result.
     */
    public static void copyFileAsync(final String inputName, final String outputName, final int inputType, final int outputType, final String extension, final Callback2<Boolean> callback) {
        Callable<Void> task = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Thrown inside the background task, so it ends the task without calling the
                // callback.
                if (!PermissionUtils.isPermissionGranted(5)) {
                    throw new PermissionException("write external storage permission not granted");
                }
                // Ensures the export folders exist first; its boolean result is not checked here.
                createPublicDirectories();
                if (inputName == null) {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                    return null;
                }
                String extensionIn = extension;
                if (extensionIn == null) {
                    extensionIn = "";
                }
                if (!extensionIn.startsWith(".") && !extensionIn.equals("")) {
                    extensionIn = "." + extensionIn;
                }
                File inputPath = new File(getDirectoryPath(inputType), inputName + extensionIn);
                // outputName is used as given, with no extension added, so it must already carry
                // any suffix it needs.
                File outputPath = new File(getMediaDirectoryPath(outputType), outputName);
                boolean state = FileUtils.copyFile(inputPath, outputPath);
                // The scan request runs whether or not the copy succeeded.
                MediaScannerConnection.scanFile(Main.appContext, new String[]{outputPath.getAbsolutePath()}, null, null);
                if (callback != null) {
                    callback.onResult(state);
                }
                return null;
            }
        };

        BackgroundTaskExecutor.backgroundPool.submit(task);
    }


    /**
     * Requires a writable mount; a read-only mount returns false.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Accepts read-only mounts too, which is enough for the lookup methods.
     */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * An existing path that is a plain file gives false. mkdirs also creates any missing parents.
     */
    private static boolean ensureDirectory(File dir) {
        if (dir.exists()) {
            return dir.isDirectory();
        }
        return dir.mkdirs();
    }

    /**
     * A folder that can't be listed, for example because it doesn't exist yet, counts as cleared.
     * Each file older than maxDate is deleted, and the result is true only if every attempted
     * delete worked.
     */
    private static boolean clearThumbs(long maxDate) throws StorageException {
        File directory = new File(getThumbsPath());
        String[] files = directory.list();
        if (files == null) {
            return true;
        }

        boolean status = true;
        for (String file : files) {
            File fileToDelete = new File(directory, file);
            if (fileToDelete.lastModified() < maxDate) {
                status &= fileToDelete.delete();
            }
        }
        return status;
    }

    /**
     * Same age-based delete as clearThumbs, applied to the photos cache folder.
     */
    private static boolean clearPhotos(long maxDate) throws StorageException {
        File directory = new File(getPhotosPath());
        String[] files = directory.list();
        if (files == null) {
            return true;
        }

        boolean status = true;
        for (String file : files) {
            File fileToDelete = new File(directory, file);
            if (fileToDelete.lastModified() < maxDate) {
                status &= fileToDelete.delete();
            }
        }
        return status;
    }

    /**
     * Same age-based delete as clearThumbs, applied to the videos cache folder.
     */
    private static boolean clearVideos(long maxDate) throws StorageException {
        File directory = new File(getVideosPath());
        String[] files = directory.list();
        if (files == null) {
            return true;
        }

        boolean status = true;
        for (String file : files) {
            File fileToDelete = new File(directory, file);
            if (fileToDelete.lastModified() < maxDate) {
                status &= fileToDelete.delete();
            }
        }
        return status;
    }

    /**
     * Same age-based delete as clearThumbs, applied to the audios cache folder.
     */
    private static boolean clearAudios(long maxDate) throws StorageException {
        File directory = new File(getAudiosPath());
        String[] files = directory.list();
        if (files == null) {
            return true;
        }

        boolean status = true;
        for (String file : files) {
            File fileToDelete = new File(directory, file);
            if (fileToDelete.lastModified() < maxDate) {
                status &= fileToDelete.delete();
            }
        }
        return status;
    }

    /**
     * Same age-based delete as clearThumbs, applied to the files cache folder.
     */
    private static boolean clearFiles(long maxDate) throws StorageException {
        File directory = new File(getFilesPath());
        String[] files = directory.list();
        if (files == null) {
            return true;
        }

        boolean status = true;
        for (String file : files) {
            File fileToDelete = new File(directory, file);
            if (fileToDelete.lastModified() < maxDate) {
                status &= fileToDelete.delete();
            }
        }
        return status;
    }

    /**
     * Reports failure rather than throwing, so clearOldFiles can return a plain boolean; every
     * folder is still attempted after an earlier one fails.
     */
    private static boolean clearCacheOlderThan(long maxDate) {
        if (!isExternalStorageReadable()) {
            return false;
        }
        boolean status = true;
        try {
            status &= clearThumbs(maxDate);
            status &= clearAudios(maxDate);
            status &= clearFiles(maxDate);
            status &= clearPhotos(maxDate);
            status &= clearVideos(maxDate);

            return status;
        } catch (StorageException ignore) {
            // if storage is not ready clear cache will fail
            return false;
        }
    }

    /**
     * Type codes for the cache side: 0 avatars, 1 thumbs, 2 photos, 3 videos, 4 audios, 5 and 7
     * files, 6 stickers, 8 Dtmp, 9 Utmp. The result is never null, because every case assigns a
     * concatenated path and other codes throw.
     */
    public static String getDirectoryPath(int directoryType) throws StorageException {
        String directoryPath;

        switch (directoryType) {
            case 0:
                directoryPath = getAvatarsPath();
                break;
            case 1:
                directoryPath = getThumbsPath();
                break;
            case 2:
                directoryPath = getPhotosPath();
                break;
            case 3:
                directoryPath = getVideosPath();
                break;
            case 4:
                directoryPath = getAudiosPath();
                break;
            // Stickers are the one type stored under the external files directory instead of the
            // cache directory.
            case 6:
                directoryPath = getStickersPath();
                break;
            // Codes 5 and 7 share the files folder here but map to different public folders in
            // getMediaDirectoryPath.
            case 5:
            case 7:
                directoryPath = getFilesPath();
                break;
            case 8:
                directoryPath = getDtmpPath();
                break;
            case 9:
                directoryPath = getUtmpPath();
                break;
            // Any unlisted code, for example 10, throws a StorageException with no message.
            default:
                throw new StorageException();
        }


        return directoryPath;
    }

    private static String getAvatarsPath() throws StorageException {
        return getExternalCachePath() + File.separator + avatarsDir;
    }

    private static String getThumbsPath() throws StorageException {
        return getExternalCachePath() + File.separator + thumbsDir;
    }

    private static String getPhotosPath() throws StorageException {
        return getExternalCachePath() + File.separator + photosDir;
    }

    private static String getVideosPath() throws StorageException {
        return getExternalCachePath() + File.separator + videosDir;
    }

    private static String getAudiosPath() throws StorageException {
        return getExternalCachePath() + File.separator + audiosDir;
    }

    /**
     * Builds "<external files dir>/Stickers", so the cache-clearing methods never reach sticker
     * data.
     */
    private static String getStickersPath() throws StorageException {
        StringBuilder stringBuilder = new StringBuilder();
        File appDirectory = Main.appContext.getExternalFilesDir(null);
        if (appDirectory == null) {
            throw new StorageException("External storage is not currently available/mounted. e.g. it may be connected to PC via USB Mass Storage mode.");
        }
        stringBuilder.append(appDirectory.getAbsolutePath()).append(File.separator).append("Stickers");
        return stringBuilder.toString();
    }

    private static String getFilesPath() throws StorageException {
        return getExternalCachePath() + File.separator + filesDir;
    }

    public static String getDtmpPath() throws StorageException {
        return getExternalCachePath() + File.separator + dtmpDir;
    }

    public static String getUtmpPath() throws StorageException {
        return getExternalCachePath() + File.separator + utmpDir;
    }

    /**
     * Type codes for the export side: 0, 1 and 2 go to Pictures, 3 to Movies, 4 and 5 to Music,
     * and 7 to Documents; 6, 8, 9 and any other code throw.
     */
    @SuppressLint("SwitchIntDef")
    public static String getMediaDirectoryPath(int fileType) throws StorageException {
        String directoryPath;
        switch (fileType) {
            case 0:
            case 1:
            case 2:
                directoryPath = getPicturesPath();
                break;
            case 4:
            case 5:
                directoryPath = getMusicPath();
                break;
            case 3:
                directoryPath = getMoviesPath();
                break;
            case 7:
                directoryPath = getDocumentsPath();
                break;
            default:
                throw new StorageException();
        }
        return directoryPath;
    }

    /**
     * Each public path is a branded subfolder of a standard shared directory, and
     * createPublicDirectories creates it.
     */
    private static String getPicturesPath() throws StorageException {
        return getPublicDirectoryPath(Environment.DIRECTORY_PICTURES) + File.separator + "BisPhone Pictures";
    }

    private static String getMoviesPath() throws StorageException {
        return getPublicDirectoryPath(Environment.DIRECTORY_MOVIES) + File.separator + "BisPhone Movies";
    }

    private static String getMusicPath() throws StorageException {
        return getPublicDirectoryPath(Environment.DIRECTORY_MUSIC) + File.separator + "BisPhone Music";
    }

    /**
     * Creates the top-level Documents folder with mkdir as a side effect, then returns the branded
     * subfolder inside it. That subfolder itself is only made by createPublicDirectories.
     */
    private static String getDocumentsPath() throws StorageException {
        File documentPath = new File(getExternalStoragePath() + File.separator + "Documents");
        if (!documentPath.exists()) {
            documentPath.mkdir();
        }
        return getExternalStoragePath() + File.separator + "Documents" + File.separator + "BisPhone Documents";
    }

    /**
     * Base for every cache folder; getExternalCacheDir returns null when the volume is
     * unavailable, and that is turned into a StorageException here.
     */
    private static String getExternalCachePath() throws StorageException {
        File appDirectory = Main.appContext.getExternalCacheDir();
        if (appDirectory == null) {
            throw new StorageException("External storage is not currently available/mounted. e.g. it may be connected to PC via USB Mass Storage mode.");
        }
        return appDirectory.getAbsolutePath();
    }

    /**
     * Root of shared external storage, used only to build the Documents path.
     */
    private static String getExternalStoragePath() throws StorageException {
        File appDirectory = Environment.getExternalStorageDirectory();
        if (appDirectory == null) {
            throw new StorageException("External storage is not currently available/mounted. e.g. it may be connected to PC via USB Mass Storage mode.");
        }
        return appDirectory.getAbsolutePath();
    }

    /**
     * Resolves one of the standard Environment.DIRECTORY_* folders in shared storage.
     */
    private static String getPublicDirectoryPath(String path) throws StorageException {
        File appDirectory = Environment.getExternalStoragePublicDirectory(path);
        if (appDirectory == null) {
            throw new StorageException("External storage is not currently available/mounted. e.g. it may be connected to PC via USB Mass Storage mode.");
        }
        return appDirectory.getAbsolutePath();
    }

    /**
     * Copies a cache file to the matching public folder, using the same fileType for both lookups
     * and the same key for both names. Only the extension may differ. Nothing here deletes the
     * source file.
     */
    public static void moveFileAsync(final String key, final int fileType, final String extensionFromFile, final String extensionToFile, final Callback2<Boolean> callback) {
        Callable<Void> task = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (!PermissionUtils.isPermissionGranted(5)) {
                    throw new PermissionException("write external storage permission not granted");
                }
                createPublicDirectories();
                if (key == null) {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                    return null;
                }
                String extensionFile = extensionToFile;
                if (extensionFile == null) {
                    extensionFile = "";
                }
                if (!extensionFile.startsWith(".") && !extensionFile.equals("")) {
                    extensionFile = "." + extensionFile;
                }
                String extensionI = extensionFromFile;
                if (extensionI == null) {
                    extensionI = "";
                }
                if (!extensionI.startsWith(".") && !extensionI.equals("")) {
                    extensionI = "." + extensionI;
                }

                // For key "k" with extensions "tmp" and "mp4" and fileType 3, videos cache "k.tmp"
                // is copied to "BisPhone Movies/k.mp4". fileType must be valid in both switches,
                // so 6, 8 and 9 throw at the second lookup.
                File inputPath = new File(getDirectoryPath(fileType), key + extensionI);
                File outputPath = new File(getMediaDirectoryPath(fileType), key + extensionFile);
                boolean state = FileUtils.copyFile(inputPath, outputPath);
                MediaScannerConnection.scanFile(Main.appContext, new String[]{outputPath.getAbsolutePath()}, null, null);
                if (callback != null) {
                    callback.onResult(state);
                }
                return null;
            }
        };

        BackgroundTaskExecutor.backgroundPool.submit(task);
    }


    /**
     * Measures usable space on the volume that holds the external files directory; a null
     * directory counts as not enough space.
     */
    private static boolean hasEnoughSpace() {
        File appDirectoryPath = Main.appContext.getExternalFilesDir(null);
        if (appDirectoryPath != null) {
            long availableBytes = appDirectoryPath.getUsableSpace();
            // 25 * 1024 * 1024 is 26,214,400 bytes, which fits in int arithmetic before being
            // widened for the comparison.
            return availableBytes > 25 * 1024 * 1024;
        }
        return false;
    }
}
