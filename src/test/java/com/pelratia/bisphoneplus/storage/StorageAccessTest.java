/*
 * Puts a fake Downloads documents provider under the real Downloads authority and registers it
 * with the package manager as a documents provider. It then asks StorageAccess.getPath for a
 * document URI whose id is "msf:24". The provider's query answers with a _data device path, while
 * openFile serves a separate cache file that holds "report". The test reads the file at the
 * returned path and expects those bytes, so it passes only if the returned file's contents came
 * through openFile.
 */
package com.pelratia.bisphoneplus.storage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A file picked from the phone's Downloads, whose document id is no number (as "msf:24"), is
 * copied into the temp folder and its copy's path handed to the chat.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class StorageAccessTest {
    /**
     * Used both to register the provider and to build the document URI, so the two always agree.
     */
    private static final String AUTHORITY = "com.android.providers.downloads.documents";

    /** The phone's Downloads documents provider, holding the one file picked. */
    public static final class Downloads extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself, so the test can only
         * reach it through this field. It must be set before getPath runs.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            // The _data column names a device path, not the file that openFile serves.
            cursor.addRow(new Object[]{"/storage/emulated/0/Download/report.pdf"});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the file read-only, whatever mode the caller asked for.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void aDownloadWithANonNumericIdIsCopied() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        Downloads.file = new File(app.getCacheDir(), "picked");
        // Writes the bytes that the returned copy must match.
        try (FileOutputStream out = new FileOutputStream(Downloads.file)) {
            out.write("report".getBytes());
        }
        // Registers the provider under the authority, so resolver calls on the document URI reach
        // this class.
        Robolectric.setupContentProvider(Downloads.class, AUTHORITY);
        ResolveInfo provider = new ResolveInfo();
        provider.providerInfo = new ProviderInfo();
        provider.providerInfo.authority = AUTHORITY;
        provider.providerInfo.packageName = "com.android.providers.downloads";
        provider.providerInfo.name = Downloads.class.getName();
        // Registering the provider for the documents-provider intent lets the framework treat URIs
        // of this authority as document URIs.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);

        // The id "msf:24" has a prefix and a colon, so it cannot be parsed as a number.
        String path = StorageAccess.getPath(app, DocumentsContract.buildDocumentUri(AUTHORITY, "msf:24"));
        assertEquals("report", new String(Files.readAllBytes(new File(path).toPath())));
    }
}
