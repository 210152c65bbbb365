/*
 * Loads images into views on a two-thread pool and leaves decoding and display to ImageLoader.
 * Each view carries two tags, ImageUriKey for media and sticker loads and ImageShowKey for contact
 * photos, which record what the view shows or is waiting for. Repeated requests are skipped, and
 * some download callbacks drop their result once the view's tag has changed. Files are looked up
 * in MediaStorage first, and MediaDownloader fetches missing ones. A thumbnail's tag is its token
 * with a leading "_", and clear() empties both tags.
 */
package com.pelratia.bisphoneplus.image;

import android.content.ContentUris;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.messaging.StickerManager;
import com.pelratia.bisphoneplus.httpManager.MediaDownloader;
import com.pelratia.bisphoneplus.httpManager.callback.DefaultHttpCallback;
import com.pelratia.bisphoneplus.util.PermissionUtils;
import com.pelratia.bisphoneplus.logger.NonFatal;
import com.pelratia.bisphoneplus.storage.StorageException;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader2 {

    /**
     * Fixed pool of two threads; queued tasks read and write view tags off the main thread.
     */
    private ExecutorService executor;
    private static volatile ImageLoader2 instance;

    private ImageLoader2() {
        this.executor = Executors.newFixedThreadPool(2);
    }

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to threads
     * that skip the synchronized block.
     */
    public static ImageLoader2 getInstance() {
        if (instance == null) {
            synchronized (ImageLoader2.class) {
                if (instance == null) {
                    instance = new ImageLoader2();
                }
            }
        }

        return instance;
    }

    /**
     * Type 1 takes the thumbnail path, which shows a stored JPEG thumbnail or downloads it. Types
     * 0, 2, 3, 7 and 9 load the full file for the given extension. Any other type is logged and
     * ignored, as is a null token.
     */
    public final void loadToken(final ImageView view, final String extension, final int type,
                                final String token, final Integer width, final Integer height,
                                final boolean animate) {
        if (token == null) {
            Main.logger.error(new NonFatal("Token is null"));
            return;
        }

        // Types 7 and 9 skip the switch; 0 to 3 break out of it and continue.
        if (type != 7 && type != 9) {
            switch (type) {
                case 0:
                case 1:
                case 2:
                case 3:
                    break;
                default:
                    Main.logger.error("This should not happen");
                    return;
            }
        }

        // For token "abc" the thumbnail key is "_abc", so a view tagged "_abc" is showing or
        // awaiting that thumbnail.
        final String thumbKey = "_" + token;
        final Object tagObject = view.getTag(R.string.ImageUriKey);

        // The view already holds or is loading the full image, which outranks its thumbnail.
        if ((tagObject != null) && TextUtils.equals(tagObject.toString(), token)) {
            Main.logger.debug("Skip loading this token again");
            return;
        }

        // Check for thumbnail.
        if (type == 1) {
            if (tagObject != null && TextUtils.equals(tagObject.toString(), thumbKey)) {
                Main.logger.debug("Skip loading this token thumbnail again");
                return;
            }

            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The tag is checked again inside the task because another call may have
                        // retagged the view between submit and run.
                        if (MediaStorage.thumbExists(token)) {
                            Object tagObject = view.getTag(R.string.ImageUriKey);
                            if (tagObject != null &&
                                    (TextUtils.equals(tagObject.toString(), token) || TextUtils.equals(tagObject.toString(), thumbKey)))
                                return;

                            // Tagging before the load makes later calls for the same token stop at
                            // the checks above.
                            view.setTag(R.string.ImageUriKey, thumbKey);

                            File thumbFile = MediaStorage.getFileByKey(token, "jpg", 1);
                            ImageLoader.getInstance().load(view, Uri.fromFile(thumbFile).toString(), width, height, true, true);
                        } else {
                            // The tag is set before the download starts so the callback can tell
                            // whether the view still wants this thumbnail.
                            view.setTag(R.string.ImageUriKey, thumbKey);
                            MediaDownloader.downloadIfMissing(token, "jpg", 1, false, false, new DefaultHttpCallback() {
                                @Override
                                public void onDownloaded() throws IOException, PermissionException, StorageException {
                                    Object tagObject = view.getTag(R.string.ImageUriKey);

                                    // Any other tag means the view was rebound or moved on to the
                                    // full image, so the downloaded thumbnail is not shown.
                                    if (!thumbKey.equals(tagObject))
                                        return;

                                    File thumbFile = MediaStorage.getFileByKey(token, "jpg", 1);
                                    ImageLoader.getInstance().load(view, Uri.fromFile(thumbFile).toString(), width, height, true, true);
                                }

                                @Override
                                public void handleError(Throwable e) {

                                }
                            });
                        }
                    } catch (FileNotFoundException e) {
                        // A missing file is expected here and logged only at debug level; storage,
                        // permission and I/O failures are warnings, and anything else is an error.
                        Main.logger.debug(e);
                    } catch (StorageException | PermissionException | IOException e) {
                        Main.logger.warn(e);
                    } catch (Exception e) {
                        Main.logger.error(e);
                    }
                }
            });
        } else {
            // If the view's tag equals the value cached for this token, the view already shows it
            // and nothing is reloaded.
            Object uriToken = MessageRepository.getInstance().stringCache.get(token);
            if (uriToken != null && (tagObject != null) && TextUtils.equals((CharSequence) tagObject, (CharSequence) uriToken)) {
                return;
            }

            // Keep the view as it is while its thumbnail is shown.
            if (!TextUtils.equals((CharSequence) tagObject, thumbKey)) {
                // While the thumbnail is on screen the view is not reset, so it stays visible
                // until the full image replaces it.
                ImageLoader.getInstance().reset(view);
            }

            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        Object tagObject = view.getTag(R.string.ImageUriKey);
                        // Throws FileNotFoundException when the full file is absent, which leaves
                        // the view unchanged apart from the reset above.
                        File file = MediaStorage.getFileByKey(token, extension, type);

                        // The image was at thumbnail state so it has to be replaced.
                        boolean canReplace = TextUtils.equals(thumbKey, (CharSequence) tagObject);

                        view.setTag(R.string.ImageUriKey, token);
                        // The last argument is false only when the view was showing this token's
                        // thumbnail when the task ran.
                        ImageLoader.getInstance().load(view, Uri.fromFile(file).toString(), width, height,
                                animate, !canReplace);
                    } catch (FileNotFoundException e) {
                        Main.logger.debug(e);
                    } catch (StorageException e) {
                        Main.logger.warn(e);
                    }
                }
            });
        }
    }

    /**
     * Skips work when ImageShowKey already equals the token or the canonical address id. Example:
     * a null token, a null contactId and id 42 tag the view "42", so an identical second call
     * returns at once.
     */
    public final void loadContact(ImageView contactImageView, String imageToken,
                                  Long contactId, Integer defaultPhotoResource, Long canonicalAddressId,
                                  int width, int height) {
        // Failsafe.
        if ((contactImageView.getTag(R.string.ImageShowKey) != null) && (TextUtils.equals(
                contactImageView.getTag(R.string.ImageShowKey).toString(), imageToken)
                || TextUtils.equals(contactImageView.getTag(R.string.ImageShowKey).toString(),
                String.valueOf(canonicalAddressId))))
            return;

        contactImageView.setTag(R.string.ImageShowKey, imageToken);

        if (imageToken == null && contactId == null) {
            contactImageView.setTag(R.string.ImageShowKey, String.valueOf(canonicalAddressId));
        }

        // Reset the last item.
        if (imageToken == null) {
            // Without a token the view first shows the default photo, or is reset when there is
            // none. The ContactPhotoTask below can then replace it with the system contact photo.
            if (defaultPhotoResource != null) {
                ImageLoader imageLoader = ImageLoader.getInstance();
                int photoResource = defaultPhotoResource;
                ImageLoader.ImageViewResetTask defaultPhotoTask =
                        new ImageLoader.ImageViewResetTask(contactImageView, photoResource, canonicalAddressId);
                // Run directly on the main thread, otherwise post it there.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    // ImageViewResetTask touches the view, so it runs inline on the main thread
                    // and is posted to ImageLoader's main handler from any other thread.
                    defaultPhotoTask.run();
                } else {
                    imageLoader.mainHandler.post(defaultPhotoTask);
                }
            } else
                ImageLoader.getInstance().reset(contactImageView);
        } else {
            // Put a transparent background color.
            contactImageView.setBackgroundColor(ContextCompat.getColor(Main.appContext, R.color.transparent));
        }

        // Submitted in every case, including a null token, because the task falls back to the
        // contact's system photo.
        executor.submit(new ContactPhotoTask(contactImageView, imageToken, contactId, width, height));
    }

    /**
     * Acts both as the queued job and as its own download callback, so onDownloaded sees the same
     * view, token and size.
     */
    private final static class ContactPhotoTask extends DefaultHttpCallback implements Runnable {

        private ImageView view;
        private String token;
        private Long contactId;
        private int width;
        private int height;

        ContactPhotoTask(ImageView view, String imageToken, Long contactId, int width, int height) {
            this.view = view;
            this.token = imageToken;
            this.contactId = contactId;
            this.width = width;
            this.height = height;
        }

        @Override
        public void run() {
            // Set the new one.
            if (TextUtils.isEmpty(this.token)) {

                // Without a token or a non-zero contact id there is nothing to load, and the view
                // keeps what loadContact set.
                if ((this.contactId == null) || (this.contactId == 0))
                    return;

                ImageLoader imageLoader = ImageLoader.getInstance();
                if (PermissionUtils.isPermissionGranted(1)) {
                    // Appends the contact id as the last path segment of the contacts provider's
                    // display-photo URI.
                    Uri photoUri = ContentUris.withAppendedId(ContactsContract.DisplayPhoto.CONTENT_URI, this.contactId);
                    if (photoUri != null) {
                        String photoUriString = photoUri.toString();
                        if (TextUtils.isEmpty(photoUriString) || photoUriString.equals("null"))
                            return;

                        imageLoader.load(this.view, photoUriString, this.width, this.height, true, true);
                    }
                }
                return;
            }

            try {
                // Lookup order is the stored avatar, then the type-1 thumbnail; only when neither
                // exists is a type-0 JPEG downloaded, with this task as callback.
                File file = null;
                if (MediaStorage.avatarExists(token))
                    file = MediaStorage.getAvatarFileByKey(token);
                else if (MediaStorage.thumbExists(token))
                    file = MediaStorage.getFileByKey(token, "jpg", 1);

                // Exists.
                if (file != null) {
                    ImageLoader.getInstance().loadFile(view, file, true);
                    return;
                }

                // Download.
                MediaDownloader.downloadIfMissing(this.token, "jpg", 0, true, false, this);
            } catch (FileNotFoundException e) {
                Main.logger.debug(e);
            } catch (StorageException | PermissionException | IOException e) {
                Main.logger.warn(e);
            } catch (Exception e) {
                Main.logger.error(e);
            }
        }


        @Override
        public void onDownloaded() throws IOException, PermissionException, StorageException {
            // ImageShowKey still equal to the token means the view has not been rebound to another
            // contact while the download ran.
            if ((this.view.getTag(R.string.ImageShowKey) != null)
                    && this.token.equals(this.view.getTag(R.string.ImageShowKey).toString())) {
                File fileName = MediaStorage.getAvatarFileByKey(this.token);

                ImageLoader.getInstance().load(view, Uri.fromFile(fileName).toString(),
                        width, height, true, true);
            }
        }

        @Override
        public void handleError(Throwable ex) {

        }
    }

    /**
     * The replace flag becomes the task's animate value and is passed as the animate argument to
     * ImageLoader.load.
     */
    public final void loadWithSize(final ImageView view, final String token,
                                   final int size, final boolean isThumb,
                                   final int width, final int height, final boolean replace) {
        executor.submit(new SizedImageTask(view, token, size, isThumb, width, height, replace));
    }

    private static final class SizedImageTask implements Runnable {
        private ImageView view;
        private String token;
        private int size;
        private boolean thumbnail;
        private int width;
        private int height;
        private boolean animate;

        private SizedImageTask(ImageView view, String token, int size, boolean thumbnail, int width,
                               int height, boolean animate) {
            this.view = view;
            this.token = token;
            this.size = size;
            this.thumbnail = thumbnail;
            this.width = width;
            this.height = height;
            this.animate = animate;
        }

        @Override
        public void run() {
            // Token "s1" at size 128 gives the key "s1_128", and the thumbnail variant is
            // "_s1_128". The new key is written to the tag before it is compared with the old one.
            try {
                String oldTag = null;
                Object tagObject = view.getTag(R.string.ImageUriKey);
                if (tagObject != null)
                    oldTag = tagObject.toString();

                // The key includes the size, so the same image is not loaded again.
                String tokenFull = token + "_" + size;
                if (thumbnail)
                    tokenFull = "_" + tokenFull;

                view.setTag(R.string.ImageUriKey, tokenFull);

                StickerManager.getInstance();
                // Resolving the sticker file can throw, which the catch below logs as a warning
                // without loading anything.
                String uriValue = Uri.fromFile(MediaStorage.getStickerFile(token, size, thumbnail)).toString();

                // The same sticker at the same size and variant is already shown or pending.
                if ((oldTag != null) && TextUtils.equals(oldTag, tokenFull))
                    return;

                // The old tag "s1_128" against a new "_s1_128" means the full sticker is already
                // there, so its thumbnail is not loaded over it.
                if ((oldTag != null) && TextUtils.equals("_" + oldTag, tokenFull))
                    return;

                ImageLoader.getInstance().load(view, uriValue, width, height, animate, false);
            } catch (Exception ex) {
                Main.logger.warn(ex);
            }
        }
    }

    /**
     * Runs on the calling thread without tag checks and sends the X-Authz header with the Glide
     * request. The float sizes are truncated by the cast, so 120.7 becomes 120.
     */
    public static void loadWithAuth(final ImageView imageView, final String url,
                                    final float width, final float height, final String xAuthz) {
        final LazyHeaders glideHeaders = new LazyHeaders.Builder().addHeader("X-Authz", xAuthz).build();
        final GlideUrl glideUrl = new GlideUrl(url, glideHeaders);

        ImageLoader.getInstance().load(imageView, glideUrl, (int) width, (int) height, false, false);
    }

    public final void loadFromStorage(final View contactImageView, final String token, final int width, final int height) {
        // A cyan colour stands in while the file loads and is shown alone when the token is null.
        final Drawable placeHolder = new ColorDrawable(ContextCompat.getColor(Main.appContext, R.color.cyan_200));

        try {
            // Runs on the calling thread and uses no view tags. The avatar is tried first, then
            // the thumbnail, and otherwise the avatar is downloaded.
            if (token == null) {
                ImageLoader.getInstance().loadWithPlaceholder(contactImageView, null,
                        width, height, placeHolder);
                return;
            }

            if (MediaStorage.avatarExists(token)) {
                File contactPhoto = MediaStorage.getAvatarFileByKey(token);
                ImageLoader.getInstance().loadWithPlaceholder(contactImageView, contactPhoto,
                        width, height, placeHolder);
            } else if (MediaStorage.thumbExists(token)) {
                File contactPhoto = MediaStorage.getFileByKey(token, "jpg", 1);
                ImageLoader.getInstance().loadWithPlaceholder(contactImageView, contactPhoto,
                        width, height, placeHolder);
            } else
                MediaDownloader.downloadIfMissing(token, "jpg", 0,
                        true, false, new DefaultHttpCallback() {
                            @Override
                            public void onDownloaded() throws IOException, PermissionException, StorageException {
                                // This callback loads the downloaded avatar without checking
                                // whether the view has since been given another token.
                                ImageLoader.getInstance().loadWithPlaceholder(contactImageView, MediaStorage.getAvatarFileByKey(token),
                                        width, height, placeHolder);
                            }

                            @Override
                            public void handleError(Throwable e) {

                            }
                        });
        } catch (FileNotFoundException e) {
            Main.logger.debug(e);
        } catch (StorageException | PermissionException | IOException e) {
            Main.logger.warn(e);
        } catch (Exception e) {
            Main.logger.error(e);
        }
    }

    /**
     * Clearing both tags makes the next loadToken, loadContact or loadWithSize call on this view
     * load again instead of returning early.
     */
    public static void clear(ImageView view) {
        view.setTag(R.string.ImageUriKey, null);
        view.setTag(R.string.ImageShowKey, null);
    }
}
