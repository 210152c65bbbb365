/*
 * Renders a chat row for a file message and keeps it in step with the file's transfer. bind
 * decodes the message body into msgBody and fileId and fills in the name, size and time. refresh
 * then asks MediaDownloader for the current state and hands the result to the subclass's
 * updateState. After that, the anonymous listeners, the EventBus subscribers and ProgressRunnable
 * push new state codes or progress into the same row as downloads, uploads and copies move on.
 * register and unregister attach and detach these listeners, and onClick offers saving or opening
 * the file only in state 1.
 */
package com.pelratia.bisphoneplus.ui.messaging.chatrow;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.concurrent.NamedString;
import com.pelratia.bisphoneplus.concurrent.Caption;
import com.pelratia.bisphoneplus.concurrent.Label;
import com.pelratia.bisphoneplus.concurrent.NamedLong;
import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.httpManager.MediaDownloader;
import com.pelratia.bisphoneplus.httpManager.callback.DefaultHttpCallback;
import com.pelratia.bisphoneplus.httpManager.callback.LocationCallback;
import com.pelratia.bisphoneplus.httpManager.httpConfiguration.ServiceGenerator;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.model.AlertMessage;
import com.pelratia.bisphoneplus.model.TimestampedValue;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.storage.StorageException;
import com.pelratia.bisphoneplus.ui.component.CircularProgress;
import com.pelratia.bisphoneplus.util.FileUtils;
import com.pelratia.bisphoneplus.util.TimeFormatter;

import core.comn.type.FileMsg;
import core.comn.type.MsgBody;

import java.io.IOException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Base row for file messages. Subclasses render the row for each transfer state
 * through {@link #updateState(TimestampedValue)}.
 */
public abstract class FileMessageRow extends ChatRowHolder {

    /**
     * Object id of the file, taken from fileMsg.OID in bind and replaced in
     * onFileMessageUploadCompleteEvent; the listener registrations and the download, upload and
     * copy events match against it.
     */
    protected String fileId;
    // transfer state codes: 0 none, 1 file available, 2 downloading, 3 uploading,
    // 4 thumbnail only, 5 downloading with thumbnail
    protected TimestampedValue transferState;
    /**
     * Decoded message body; its fileMsg supplies mime type, name and size, and it is rebuilt with
     * a new OID when an upload completes.
     */
    protected MsgBody msgBody;

    /**
     * Passed to downloadIfMissing, to the listener attach in onDownloadStartEvent and to
     * copyFileAsync; register, unregister, refresh and onUploadStartEvent pass the literal 7
     * instead.
     */
    protected int sourceType = 7;
    /**
     * Storage target for copyFileAsync, and the directory whose path the save alert shows.
     */
    protected int storageType = 7;
    protected Integer placeholderIconId = 76,
                      fallbackIconId = 76;

    protected ImageView backgroundImage;
    protected final ImageView downloadButton;
    protected ImageView extraButton;
    private ImageView stateIconView;
    protected CircularProgress progressWheel;
    private TextView timeStampView;
    protected TextView extensionView;
    protected TextView fileSizeView;
    private TextView fileNameView;


    public FileMessageRow(View itemView) {
        super(itemView);
        backgroundImage = itemView.findViewById(R.id.chat_mine_file_background);
        fileNameView = itemView.findViewById(R.id.chat_mine_file_name);
        fileSizeView = itemView.findViewById(R.id.chat_mine_file_size);
        timeStampView = itemView.findViewById(R.id.chat_mine_time_stamp);
        stateIconView = itemView.findViewById(R.id.chat_mine_file_state);
        progressWheel = itemView.findViewById(R.id.progress_wheel);
        downloadButton = itemView.findViewById(R.id.download_image);
        extraButton = itemView.findViewById(R.id.row_chat_file_extra);
        extensionView = itemView.findViewById(R.id.file_extension);

        // Both buttons go to onClick, which dispatches on the view id; the download button has no
        // case there and falls through to the superclass handling.
        extraButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
    }

    @Override
    public void bind(Context context, boolean groupedWithPrevious) {
        super.bind(context, groupedWithPrevious);
        // Each bind starts from state 0 so a recycled holder does not carry the previous message's
        // state; this class assigns transferState only here and only reads it elsewhere.
        transferState = new TimestampedValue(0);

        timeStampView.setText(TimeFormatter.formatHourMinute(row.message.timestamp));
        try {
            // Decoding gives the file's id, size, name and mime type; any failure in this block is
            // logged and refresh is skipped, leaving the views as set up to that point.
            msgBody = MsgBody.ADAPTER.decode(row.message.bodyBytes);
            fileId = msgBody.fileMsg.OID;
            progressWheel.setVisibility(View.GONE);
            fileSizeView.setText(FileUtils.formatFileSize(msgBody.fileMsg.size));
            extraButton.setVisibility(View.INVISIBLE);
            fileNameView.setText(msgBody.fileMsg.name);
            refresh();
        }catch (Exception e){
            Main.logger.error(e);
        }
    }

    /**
     * Called from {@link #bind(Context, boolean)} to resolve the current file state
     * and show it when the file status changes.
     */
    @Override
    public final void refresh() {

        // A fresh object that is filled and passed to updateState only when the result still
        // belongs to the message bound now.
        final TimestampedValue newState = new TimestampedValue();
        final Callback2 callback = new Callback2() {
            @Override
            public void onResult(Object result) {
                // The view tag is compared with the current message's sequence, so a result
                // requested for sequence 42 is dropped if the holder has since been rebound to
                // sequence 57.
                Integer state = (Integer) result;
                // a recycled ViewHolder may receive a result meant for another message
                if (itemView.getTag(R.string.ViewHolderSeqKey) != null &&
                    Integer.parseInt(itemView.getTag(R.string.ViewHolderSeqKey).toString()) == row.message.sequence){
                    newState.value = state;
                    updateState(newState);
                }
            }
        };
        // Only FileMessageHolder2 rows pass stateListener, so only they get its transitions based
        // on the current transferState; every row passes fileCheckListener and completionListener.
        if (this instanceof FileMessageHolder2){
            // The third argument is true when the message's modifiedTime equals the signed-in
            // account's contact user id.
            MediaDownloader.resolveDownload(fileId,
                                            msgBody.fileMsg.mimeType,
                                            row.message.modifiedTime == UserAccount.getInstance().myContact.userId,
                                            7,
                                            fileCheckListener,
                                            completionListener,
                                            stateListener,
                                            callback);
        }
        else{
            MediaDownloader.resolveDownload(fileId,
                                            msgBody.fileMsg.mimeType,
                                            row.message.modifiedTime == UserAccount.getInstance().myContact.userId,
                                            7,
                                            fileCheckListener,
                                            completionListener,
                                            null,
                                            callback);
        }
    }

    /**
     * Called when the file state changes; updates the row for <code>newState.value</code>.
     */
    public abstract void updateState(TimestampedValue newState);

    /**
     * Call this method when you need to Ignore {@link MediaDownloader}
     * events from current RowHolder.
     */
    @Override
    public void unregister() {
        // Removal is keyed by the current fileId, so it has to run while fileId still names the
        // file these listeners were attached for; progressListener is removed from both the upload
        // and download lists.
        super.unregister();
        MediaDownloader.removeListener(fileId , 7, fileCheckListener);
        MediaDownloader.removeListener(fileId , 7, completionListener);
        ServiceGenerator.removeUploadProgressListener(progressListener);
        ServiceGenerator.removeDownloadProgressListener(progressListener);
    }

    @Override
    public void register() {
        super.register();
        // progressListener is not attached here; only startDownload adds it.
        MediaDownloader.attachListener(fileId , 7, fileCheckListener);
        MediaDownloader.attachListener(fileId , 7, completionListener);
    }

    /**
     * Clears the cached image uri of the background and re-applies the current state
     * once the file with this id has been copied.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onFileCopyCompletedEvent(Caption event) {
        // Runs on an EventBus background thread (ThreadMode.ASYNC), as do the other subscribers
        // here, so updateState can be reached off the main thread.
        if (backgroundImage == null)
            return;
        String caption = event.caption;
        if (fileId.equals(caption)){
            // The cached uri is cleared before a copy of the current state value is re-applied, so
            // that updateState does not find the old uri on the background image.
            backgroundImage.setTag(R.string.ImageUriKey, null);
            updateState(new TimestampedValue(transferState.value));
        }
    }

    /**
     * This method changes RowHolder ui while downloading starts.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onDownloadStartEvent(Label event) {
        // A null label is rejected first; fileId must already be non-null because equals is called
        // on it.
        if (event.label != null && fileId.equals(event.label)) {
            // Re-attaches fileCheckListener under sourceType, so the end of this download gives
            // state 1, and error or retry gives 4 or 0.
            MediaDownloader.attachListener(fileId , sourceType, fileCheckListener);
            TimestampedValue newState = new TimestampedValue();
            try {
                // State 5 when a thumbnail is already stored, 2 otherwise; if the thumbnail check
                // throws, the state is left unchanged.
                if (MediaStorage.thumbExists(fileId))
                    newState.value = 5;
                else
                    newState.value = 2;

                updateState(newState);
            }catch (Exception e){
                // ignore
            }
        }
    }

    /**
     * This method changes RowHolder ui while uploading message starts.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onUploadStartEvent(NamedString event) {
        // Only a message whose status is UPLOADING reacts, even when the event names its fileId.
        if (event.name != null &&
            fileId.equals(event.name) &&
            row.message.status == ChatMessage.Status.UPLOADING) {

            updateState(new TimestampedValue(3));
            // completionListener then moves the row to state 1 on both success and error.
            MediaDownloader.attachListener(fileId , 7, completionListener);
        }
    }

    /**
     * When uploading the file message is done, the event carries the new fileId.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onFileMessageUploadCompleteEvent(NamedLong event) {
        String fileId = event.name;
        // Matched by sequence rather than fileId, because the event carries the new id, which the
        // row does not hold yet.
        if (event.value != row.message.sequence)
            return;
        this.fileId = fileId;
        // The body is rebuilt through its builders with the new OID, so later clicks, copies and
        // downloads use the new id.
        FileMsg fileMsg = msgBody.fileMsg.newBuilder().OID(fileId).build();
        msgBody = msgBody.newBuilder().fileMsg(fileMsg).build();
        updateState(new TimestampedValue(1));
    }

    /**
     * Call this method to start downloading file manually.
     */
    final void startDownload() {
        try{
            // Uses fileCheckListener, so the outcome becomes 1 on download, or 4 or 0 on error; a
            // failure to start is only logged.
            MediaDownloader.downloadIfMissing(
                    fileId, msgBody.fileMsg.mimeType, sourceType, false, true, fileCheckListener);
            // progressListener stays registered until unregister removes it.
            ServiceGenerator.addDownloadProgressListener(progressListener);
        }catch (Exception e){
            Main.logger.error(e);
        }
    }

    /**
     * Shared end-of-transfer listener: success and error both leave the row in state 1, which
     * enables the save menu and the content click.
     */
    private DefaultHttpCallback completionListener = new DefaultHttpCallback() {
        @Override
        final public void onSuccess(JSONObject body) throws IOException, StorageException, PermissionException {
            updateState(new TimestampedValue(1));
        }

        @Override
        final public void onDownloaded() throws IOException, PermissionException, StorageException {
            // this method is ignored
        }

        @Override
        final public void handleError(Throwable throwable) {
            updateState(new TimestampedValue(1));
        }
    };

    /**
     * Progress arrives keyed by url; only updates whose url equals fileId are used.
     */
    protected LocationCallback progressListener = new LocationCallback() {
        @Override
        final public void onLocationUpdate(String url, double progress, double total) {
            if (!TextUtils.equals(fileId, url))
                return;

            // A zero or negative total is skipped, which also keeps ProgressRunnable from dividing
            // by zero; the view change is posted through Main.mainHandler.
            if (total > 0)
                Main.mainHandler.post(new ProgressRunnable(FileMessageRow.this, progress, total));
        }
    };

    /**
     * A finished download gives state 1, while error and retry both fall back to 4 when a
     * thumbnail is stored and to 0 otherwise; failures of the thumbnail check are swallowed.
     */
    private DefaultHttpCallback fileCheckListener = new DefaultHttpCallback() {
        @Override
        final public void onDownloaded() throws IOException, PermissionException, StorageException {
            updateState(new TimestampedValue(1));
        }

        @Override
        final public void handleError(Throwable throwable) {
            try {
                if (MediaStorage.thumbExists(fileId))
                    updateState(new TimestampedValue(4));
                else
                    updateState(new TimestampedValue(0));
            }catch (Exception e){
                // ignore
            }
        }

        @Override
        final public void retry() {
            try {
                if (MediaStorage.thumbExists(fileId))
                    updateState(new TimestampedValue(4));
                else
                    updateState(new TimestampedValue(0));
            }catch (Exception e){
                // ignore
            }
        }
    };

    /**
     * Works from transferState: a download callback in state 2 moves the row to 5, in 0 or 4 it
     * gives 4, and in 1 nothing changes.
     */
    private DefaultHttpCallback stateListener = new DefaultHttpCallback() {
        @Override
        final public void onDownloaded() throws IOException, PermissionException, StorageException {
            if (transferState.value == 1)
                return;
            if (transferState.value == 2)
                updateState(new TimestampedValue(5));
            else
                updateState(new TimestampedValue(4));
        }

        @Override
        final public void handleError(Throwable throwable) {
            // An error never downgrades state 1 or 2; any other state becomes 0.
            if (transferState.value == 1 || transferState.value == 2)
                return;
            updateState(new TimestampedValue(0));
        }
    };

    @Override
    public void onClick(View v) {
        // While any messages are selected, every click goes to the superclass, so no menu or
        // content opening happens.
        if (ChatRowHolder.selectedMessages.size() > 0){
            super.onClick(v);
            return;
        }

        switch (v.getId()){
            case R.id.row_chat_file_extra:
                // only offered once the file is available
                if (transferState.value != 1)
                    return;
                // The popup holds a single item, id 1, for saving the file.
                PopupMenu popup = new PopupMenu(context, this.extraButton);
                popup.getMenu().add(1, 1, 0, R.string.file_save_file);
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == 1){
                            // save in gallery.
                            String name = msgBody.fileMsg.name;
                            // The mime type is appended as an extension only when the name does
                            // not contain it; for example, report with mimeType pdf becomes
                            // report.pdf, while report.pdf stays as it is.
                            if (!name.contains(msgBody.fileMsg.mimeType))
                                name += "." + msgBody.fileMsg.mimeType;
                            // The copy runs asynchronously and its result is ignored, so the alert
                            // below is posted without waiting for the copy.
                            MediaStorage.copyFileAsync(fileId, name, FileMessageRow.this.sourceType, FileMessageRow.this.storageType, msgBody.fileMsg.mimeType, new Callback2() {
                                @Override
                                public void onResult(Object result) {
                                    // ignore
                                }
                            });
                            try {
                                // The alert shows the storage directory path; a StorageException
                                // while resolving it is logged and no alert is posted.
                                String path = MediaStorage.getMediaDirectoryPath(FileMessageRow.this.storageType);
                                final AlertMessage message = new AlertMessage();
                                message.title = Main.appContext.getString(R.string.gallery_file_to_gallery_toast);
                                message.text = path;
                                message.footer = Main.appContext.getString(R.string.registration_done);
                                AlertMessage.post(message);
                            }catch (StorageException e){
                                Main.logger.error(e);
                            }
                        }
                        // Returning false leaves the menu click unconsumed by this listener.
                        return false;
                    }
                });
                break;

            case R.id.row_chat_bubble:
                // A tap on the bubble opens the content only in state 1; in any other state it is
                // dropped rather than passed to super.
                if (transferState.value != 1)
                    return;
                handleContentClick(false);
                break;

            default:
                super.onClick(v);
                break;
        }
    }
}
