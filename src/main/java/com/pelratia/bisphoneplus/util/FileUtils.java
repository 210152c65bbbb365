package com.pelratia.bisphoneplus.util;

import android.media.MediaMetadataRetriever;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.storage.MediaStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * file related functions
 */
public final class FileUtils {
	/**
	 * copy file from source file to destination file
	 *
	 * @param source      file path to copy
	 * @param destination file path to move
	 * @return operation result
	 * @throws IOException for read/write operations
	 * @throws PermissionException for read/write operations
	 */
	public static boolean copyFile(File source, File destination) throws IOException, PermissionException {
		// The parent directory is created first; if that fails, false is returned before either
		// file is opened.
		if (!destination.getParentFile().exists()) {
			if (!MediaStorage.createDirectory(destination.getParentFile())) {
				return false;
			}
		}
		if (destination.exists()) {
		}
		// The source is opened before the destination, so a missing source throws before the
		// destination is created or truncated.
		FileChannel src = new FileInputStream(source).getChannel();
		FileChannel dst = null;

		FileChannel max;
		try {
			dst = new FileOutputStream(destination).getChannel();
			max = src;
			long current = 0L;
			long count = max.size();

			// transferTo may move fewer bytes than asked, so the loop advances by what each call
			// returns, 64 KiB at most per call. For example, a 150,000-byte file needs at least
			// three calls: 65,536 + 65,536 + 18,928.
			while (current < count) {
				current += max.transferTo(current, 65536L, dst);
			}
		} finally {
			// Both channels are closed in the finally block, even when a transfer throws.
			if (src != null) {
				src.close();
			}
			if (dst != null) {
				dst.close();
			}
		}
		return true;
	}

	/**
	 * Rename file
	 *
	 * @param oldFile file to rename
	 * @param newFile new file name
	 * @return operation result
	 */
	public static boolean renameFile(final File oldFile, final File newFile) {
		if (oldFile.exists()) {
			return oldFile.renameTo(newFile);
		}
		return false;
	}

	/**
	 * digitGroups is the whole power of 1024 in the size. For example, 1536 gives
	 * log10(1536)/log10(1024) ≈ 1.06, so 1, and the result is "1.5 KB". Zero or negative sizes
	 * return "0" before log10 is reached.
	 */
	public static String formatFileSize(Float fileSize){
		if(fileSize <= 0){
			return "0";
		}
		final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
		int digitGroups = (int) (Math.log10(fileSize)/Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(fileSize/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}

	/**
	 * Converts a numeric byte-size to a user-friendly, short string describing the byte-size
	 * rounded to 2 decimal places.
	 *
	 * @param size The byte-size to convert
	 * @return The short, user friendly string that describes the byte-size
	 */
	public static String formatFileSize(
			final float size) {
		// Negative sizes keep unit null, so the number is returned with no suffix. For example,
		// 1,500,000 becomes 1464.8 KB and then "1.43 MB", and 512 becomes "512.0 B" after the
		// five-character cut.
		String unit = null;

		float use = size;
		if (size >= 0) {
			// Start at bytes level
			unit = " B";

			if (size >= 1024) {
				// Do kilobytes
				unit = " KB";
				use = size / 1024f;
				if (use >= 1024) {
					// Do megabytes
					unit = " MB";
					use = use / 1024f;
					if (use >= 1024) {
						// Do gigabytes
						unit = " GB";
						use = use / 1024f;
					}
				}
			}
		}
		// Locale.ENGLISH keeps '.' as the decimal separator, so the character cut below does not
		// change with the device locale.
		final String formatted = String.format(Locale.ENGLISH, "%.02f",
				use);
		StringBuilder builder;
		if (formatted.length() <= 4) {
			builder = new StringBuilder(formatted);
		} else {
			builder = new StringBuilder(formatted.substring(0, 5));
		}

		if (unit != null) {
			builder.append(unit);
		}

		return builder.toString();
	}

	// Extract file length
	public static long getFileLength(String path) throws FileNotFoundException {
		// File.length returns 0 for a file that does not exist rather than throwing.
		File file = new File(path);
		return file.length();
	}

	/**
	 * extract file extension from file with name path
	 *
	 * @param path file addressed of file
	 * @return file extension
	 */
	public static String getFileExtension(final String path) {
		// Only the text after the last '/' is searched, so a dot in a directory name is never
		// taken as the extension. For example, "a.b/file" gives "", "x.tar.gz" gives "gz" and
		// ".nomedia" gives "nomedia".
		final StringBuilder fileName = new StringBuilder(path);
		final int slash = fileName.lastIndexOf("/");
		if (slash != -1) {
			fileName.delete(0, slash + 1);
		}
		final int pos = fileName.lastIndexOf(".");
		if (pos == -1) {
			return "";
		} else {
			return fileName.substring(pos + 1);
		}
	}

	/**
	 * extract filename from file url dependent on domain name
	 *
	 * @param url url addressed of file
	 * @return filename
	 */
	public static String extractFilename(final String url) {
		try {
			// The pattern comes from a string resource. The last character of the match is
			// dropped, and any failure, including a null url, gives "unknown".
			final String pattern = Main.appContext.getString(R.string.filename_regex);
			final Pattern p = Pattern.compile(pattern);
			final Matcher m = p.matcher(url);
			if (m.find()) {
				final int start = m.start();
				final int end = m.end();
				return url.substring(start, end - 1);
			} else {
				return "unknown";
			}
		} catch (final Exception e) {
			return "unknown";
		}
	}
	/**
	 * get audio file duration
	 *
	 * @param sourcePath path to audio file
	 * @return duration in seconds
	 */
	public static long getAudioDuration(String sourcePath) {
		// A missing file, or a source with no readable duration, gives 0. Milliseconds are
		// truncated, so 2999 ms gives 2.
		final File sourceFile = new File(sourcePath);
		if (!sourceFile.exists()) {
			return 0;
		}
		final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(sourcePath);
			final long millis = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			final long seconds = millis / 1000;
			return seconds;
		} catch (final Exception e) {
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception ignore) {
			}
		}
	}
}
