/*
 * Shows a photo or video chat message as a sized image, with a download, cancel, play or retry
 * button and a progress wheel. bind decodes the message body, sizes the image in updateLayout and
 * asks MediaDownloader through refresh which state to show. After that, the downloader callbacks,
 * the EventBus handlers and clicks move the row between the State values. Most changes go through
 * applyState, which keeps the newest TimestampedValue in the shared state field and redraws on the
 * main thread. unregister detaches the listeners and marks a reload, so register re-resolves the
 * state when the row comes back.
 */
package com.pelratia.bisphoneplus.ui.messaging.chatrow;

import android.content.Context;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.concurrent.Caption;
import com.pelratia.bisphoneplus.concurrent.Label;
import com.pelratia.bisphoneplus.concurrent.NamedString;
import com.pelratia.bisphoneplus.concurrent.NamedLong;
import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.httpManager.MediaDownloader;
import com.pelratia.bisphoneplus.httpManager.callback.DefaultHttpCallback;
import com.pelratia.bisphoneplus.httpManager.callback.LocationCallback;
import com.pelratia.bisphoneplus.httpManager.httpConfiguration.ServiceGenerator;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.messaging.ChatManager;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.messaging.MessageSender2;
import com.pelratia.bisphoneplus.messaging.MimeUtils;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.model.TimestampedValue;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.storage.StorageException;
import com.pelratia.bisphoneplus.ui.component.CircularProgress;
import com.pelratia.bisphoneplus.ui.messaging.emojiandSticker.MentionParser;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.pelratia.bisphoneplus.util.TimeFormatter;

import core.comn.type.MsgBody;
import core.comn.type.PhotoMsg;
import core.comn.type.VideoMsg;

import java.io.IOException;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/** binds photo and video messages to views */
public class MediaViewHolder extends ChatRowHolder
		implements View.OnClickListener {
	/**
	 * Current view state with its creation time. applyState ignores values created before it, and
	 * its redraw reads this value when it runs.
	 */
	private TimestampedValue state;
	/**
	 * Media object id from the message body. Progress reports and bus events are matched against
	 * it, and it is replaced when an upload completes.
	 */
	private String oid;
	/**
	 * Set by bind and unregister and cleared by refresh, so register re-resolves the state only if
	 * the row was rebound or detached since the last refresh.
	 */
	private boolean loadPending;
	// 2 = photo, 3 = video
	private int mediaType = 2;
	/**
	 * Media size from the message body, used only for its aspect ratio in updateLayout.
	 */
	private float mediaWidth, mediaHeight;
	private TextView editedText;

	private TextView viewCountText, forwardCountText;
	private ImageView viewCountImage, forwardCountImage;
	private ImageView chatImage, downloadImage;
	private TextView chatText;
	protected TextView timeStamp;
	protected MsgBody msgBody;
	CircularProgress progressWheel;
	private LinearLayout timestampParent;
	private String caption;
	/**
	 * On-screen image size computed by updateLayout and passed to every image load.
	 */
	private int viewWidth, viewHeight;

	/**
	 * Transfer callback, attached while the message is uploading and also handed to
	 * resolveDownload.
	 */
	private DefaultHttpCallback transferCallback = new DefaultHttpCallback()
	{
		@Override
		public void onSuccess(JSONObject jsonObject) throws IOException, StorageException, PermissionException {
			// The view change is posted to the main handler, and state is set directly rather than
			// through applyState, so no age check applies.
			Main.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					state = new TimestampedValue(State.DOWNLOADED);
					downloadImage.setVisibility(View.VISIBLE);
					progressWheel.setVisibility(View.GONE);
					if (mediaType == 3)
						downloadImage.setImageResource(R.drawable.file_play);
					else if (mediaType == 2)
						downloadImage.setVisibility(View.INVISIBLE);
				}
			});
		}

		@Override
		public void onDownloaded() throws IOException, PermissionException, StorageException {}

		@Override
		public void handleError(Throwable t) {
			// On failure the message is dropped from the send bookkeeping. For a CHAT conversation
			// with chat and service set, its sequence is removed from the cached conversation
			// item's memberIds and from the pending queue.
			Conversation2 msgItem = messageItem;
			long msgItemId = messageItem.getId();
			long msgId = row.message.sequence;
			switch (msgItem.type) {
				case CHAT:
					if (msgItem.chat != null && msgItem.service != null) {
						MessageSender2 sender = MessageSender2.getInstance();
						// Both removals happen under sendQueueLock, which is released in finally
						// even if a lookup throws.
						sender.sendQueueLock.lock();
						try {
							ConversationItem chatItem = ChatManager.getInstance().getMessage(msgItemId);
							if (chatItem != null && chatItem.memberIds.contains(msgId))
								chatItem.memberIds.remove(msgId);
							// The scan runs from the end and stops at the first match, so only the
							// newest pending entry with this sequence is removed. For example,
							// with seqs [5, 7, 5] and msgId 5, index 2 goes.
							for (int i = sender.pendingMessages.size() - 1; i >= 0; i--) {
								if (sender.pendingMessages.get(i).msgInfo.seq == msgId) {
									sender.pendingMessages.remove(i);
									break;
								}
							}
						} finally {
							sender.sendQueueLock.unlock();
						}
					}
					break;
				default:
					break;
			}
			// Row teardown is posted to the main thread, and the row is then put in the DOWNLOADED
			// state.
			Main.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					onDestroyRow();
				}
			});
			applyState(new TimestampedValue(State.DOWNLOADED));
		}
	};

	private LocationCallback progressListener = new LocationCallback() {
		@Override
		public void onLocationUpdate(String filename, double now, double total) {
			// Other files report progress through the same listener, so any report whose filename
			// is not this row's oid is ignored.
			if (!TextUtils.equals(oid, filename))
				return;
			// A total of zero or less is skipped, which keeps ProgressUpdater from dividing by it.
			if (total > 0)
				Main.mainHandler.post(new ProgressUpdater(MediaViewHolder.this, now, total));
		}
	};

	/**
	 * Callback for downloads started from this row, through startDownload or onDownloadStartEvent.
	 */
	private DefaultHttpCallback storageCallback = new DefaultHttpCallback()
	{
		@Override
		public void onDownloaded() throws IOException, PermissionException, StorageException {
			applyState(new TimestampedValue(State.DOWNLOADED));
		}

		@Override
		public void onComplete() {
			// On completion or error the row falls back to the thumbnail if one is stored,
			// otherwise to the download button. If thumbExists throws, the state stays as it was.
			try {
				if (MediaStorage.thumbExists(oid))
					applyState(new TimestampedValue(State.SHOW_THUMBNAIL));
				else
					applyState(new TimestampedValue(State.NO_STORAGE));
			} catch (Exception e) {
			}
		}

		@Override
		public void handleError(Throwable t) {
			try {
				if (MediaStorage.thumbExists(oid))
					applyState(new TimestampedValue(State.SHOW_THUMBNAIL));
				else
					applyState(new TimestampedValue(State.NO_STORAGE));
			} catch (Exception e) {
			}
		}
	};
	private DefaultHttpCallback statusCallback = new DefaultHttpCallback()
	{
		@Override
		public void onDownloaded() throws IOException, PermissionException, StorageException {
			// DOWNLOADED is kept. A running download without a thumbnail moves to its
			// with-thumbnail variant, and any other state becomes SHOW_THUMBNAIL.
			int currentState = state.value;
			if (currentState == State.DOWNLOADED)
				return;
			if (currentState == State.SHOW_CANCEL_DOWNLOAD)
				applyState(new TimestampedValue(State.SHOW_CANCEL_DOWNLOAD_WITH_THUMBNAIL));
			else
				applyState(new TimestampedValue(State.SHOW_THUMBNAIL));
		}
		@Override
		public void handleError(Throwable t) {
			int currentState = state.value;
			// An error resets to NO_STORAGE only when the media is neither downloaded nor being
			// downloaded without a thumbnail.
			if (currentState != State.DOWNLOADED && currentState != State.SHOW_CANCEL_DOWNLOAD)
				applyState(new TimestampedValue(State.NO_STORAGE));
		}
	};

	MediaViewHolder(View itemView, int mediaType) {
		super(itemView);
		this.mediaType = mediaType;
		chatImage = (ImageView) itemView.findViewById(R.id.chat_image);
		chatText = (TextView) itemView.findViewById(R.id.row_chat_text);
		// Caption text size comes from the textSize setting, or 14 if it is unset.
		chatText.setTextSize(PreferenceScope.SETTING.getInt("textSize", 14));
		timeStamp = (TextView) itemView.findViewById(R.id.chat_mine_time_stamp);
		progressWheel = (CircularProgress)itemView.findViewById(R.id.progress_wheel);
		timestampParent = (LinearLayout) itemView.findViewById(R.id.timestamp_parent);
		downloadImage = (ImageView) itemView.findViewById(R.id.download_image);
		downloadImage.setOnClickListener(this);
		progressWheel.setProgress(0);
		editedText = (TextView) itemView.findViewById(R.id.item_view_edited);
		viewCountText = (TextView) viewCountContainer.findViewById(R.id.chat_view_count_text);
		viewCountImage = (ImageView) viewCountContainer.findViewById(R.id.chat_view_count_image);
		forwardCountText = (TextView) forwardCountContainer.findViewById(R.id.chat_forward_count_text);
		forwardCountImage = (ImageView) forwardCountContainer.findViewById(R.id.chat_forward_count_image);
	}

	@Override
	public void refreshContent() {
		super.refreshContent();
		// bind takes the caption from the decoded body, but a content refresh takes it from the
		// message text and then relays out the row.
		caption = row.message.text;
		updateLayout();
	}

	/***** layout and bind related *****/
	@Override
	public void bind(Context ctxt, boolean groupedWithPrevious) {
		super.bind(ctxt, groupedWithPrevious);
		// Holders are recycled, so bind first clears the state, image and pending load left by the
		// previous message before decoding the new one.
		loadPending = true;
		state = new TimestampedValue(State.NO_STORAGE);
		chatImage.setImageResource(R.drawable.nullback);
		ImageLoader2.getInstance().clear(chatImage);

		downloadImage.setVisibility(View.INVISIBLE);
		progressWheel.setVisibility(View.GONE);
		timeStamp.setText(TimeFormatter.formatHourMinute(row.message.timestamp));

		try {
			// Photo and video bodies carry the same fields under photoMsg or videoMsg, and
			// mediaType picks which. For any other type, oid and sizes keep their earlier values.
			msgBody = MsgBody.ADAPTER.decode(row.message.bodyBytes);
			if (mediaType == 2) {
				oid = msgBody.photoMsg.OID;
				mediaWidth = msgBody.photoMsg.width;
				mediaHeight = msgBody.photoMsg.height;
				caption = msgBody.photoMsg.caption;
			} else if (mediaType == 3) {
				oid = msgBody.videoMsg.OID;
				mediaWidth = msgBody.videoMsg.width;
				mediaHeight = msgBody.videoMsg.height;
				caption = msgBody.videoMsg.caption;
			}

			//download
			refresh();
			// An upload in progress gets transferCallback attached, so its success or failure
			// updates this row.
			if (row.message.status == ChatMessage.Status.UPLOADING) {
				MediaDownloader.attachListener(oid, mediaType, transferCallback);
			}
		} catch (Exception e) {
			Main.logger.error(e);
		}
		updateLayout();
	}

	@Override
	public void refresh() {
		loadPending = false;
		// Built before the asynchronous resolve, so its createdAt predates any state applied
		// meanwhile. This lets applyState drop a result that returns after a newer click or event.
		final TimestampedValue holder = new TimestampedValue();
		// The boolean argument is true when row.message.modifiedTime equals the current user's id,
		// the same test updateLayout uses to pick the "mine" colors.
		MediaDownloader.resolveDownload(oid, MimeUtils.getExtensionForMediaType(mediaType),
				row.message.modifiedTime == UserAccount.getInstance().myContact.userId, mediaType,
				storageCallback, transferCallback, statusCallback, new Callback2() {
					@Override
					public void onResult(Object result) {
						final Integer newState = (Integer)result;
						// The item view may have been rebound to another message by the time this
						// returns, so the result is applied only if the view's sequence tag still
						// equals this row's sequence.
						if (itemView.getTag(R.string.ViewHolderSeqKey) == null || Integer.parseInt(itemView.getTag(R.string.ViewHolderSeqKey).toString())
								!= row.message.sequence)
							return;
						holder.value = newState;
						applyState(holder);
					}
				});
	}

	private void updateLayout() {
		// Without a decoded body there is no size to lay out.
		if (msgBody == null) return;

		viewWidth = 0;
		viewHeight = 0;
		float maxWidth;
		// Image width is 224dp on screens whose smaller side is under 552dp and 352dp otherwise,
		// and height follows the media aspect ratio.
		if (AppUtils.getMinScreenDimension() < AppUtils.dpToPx(552)) {
			maxWidth = AppUtils.dpToPx(224);
		} else {
			maxWidth = AppUtils.dpToPx(352);
		}
		viewWidth = (int) maxWidth;
		viewHeight = (int) (mediaHeight * maxWidth / mediaWidth);

		// Height is clamped between a 3:4 portrait box and a 16:9 landscape box. With a 448px
		// width, 1000x3000 media gives 1344, cut to 597, and 1920x400 media gives 93, raised to
		// 252.
		if (viewWidth * 4 < viewHeight * 3) {
			viewHeight = viewWidth * 4 / 3;
		}
		if (viewWidth * 9 > viewHeight * 16) {
			viewHeight = viewWidth * 9 / 16;
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)chatImage.getLayoutParams();
		params.width = viewWidth;
		params.height = viewHeight;
		chatImage.setLayoutParams(params);
		// A non-null changeBytes shows the edited label.
		if (row.message.changeBytes == null) {
			editedText.setVisibility(View.GONE);
		} else {
			editedText.setVisibility(View.VISIBLE);
		}

		// Caption width is 24dp narrower than the image.
		chatText.setWidth((int)(viewWidth - AppUtils.dpToPx(24)));
		if (caption != null && !TextUtils.equals(caption, "")) {
			chatText.setVisibility(View.VISIBLE);
			MentionParser parser = MentionParser.getInstance();
			// A trailing newline is appended before mentions are applied.
			String text = String.format(Locale.getDefault(), "%s\n", caption);
			parser.applyMentions(text, chatText, true);
			chatText.setOnClickListener(this);
			chatText.setOnLongClickListener(this);

			//set timestamp parent bg
			timestampParent.setBackgroundResource(0);

			//set timestamp view color
			if (row.message.modifiedTime == UserAccount.getInstance().myContact.userId) {
				timeStamp.setTextColor(ContextCompat.getColor(context, R.color.blue_gray_100));
				editedText.setTextColor(ContextCompat.getColor(context, R.color.blue_gray_100));
				viewCountText.setTextColor(ContextCompat.getColor(context, R.color.blue_gray_100));
				forwardCountText.setTextColor(ContextCompat.getColor(context, R.color.blue_gray_100));
				viewCountImage.setImageResource(R.drawable.ic_view_count_mine);
				forwardCountImage.setImageResource(R.drawable.ic_forward_count_mine);
				secretIcon.setImageResource(R.drawable.ic_secret_toolbar_lock);
			} else {
				timeStamp.setTextColor(ContextCompat.getColor(context, R.color.blue_gray_300));
				editedText.setTextColor(ContextCompat.getColor(context, R.color.blue_gray_300));
				viewCountText.setTextColor(ContextCompat.getColor(context, R.color.blue_gray_300));
				forwardCountText.setTextColor(ContextCompat.getColor(context, R.color.blue_gray_300));
				viewCountImage.setImageResource(R.drawable.ic_view_count_other);
				forwardCountImage.setImageResource(R.drawable.ic_forward_count_other);
				secretIcon.setImageResource(R.drawable.ic_secret_toolbar_lock_other);
			}
		} else {
			chatText.setVisibility(View.GONE);

			//set time stamp bg
			timestampParent.setBackgroundResource(R.drawable.timestamp_back);

			timeStamp.setTextColor(ContextCompat.getColor(context, R.color.white));
			editedText.setTextColor(ContextCompat.getColor(context, R.color.white));
			viewCountText.setTextColor(ContextCompat.getColor(context, R.color.white));
			forwardCountText.setTextColor(ContextCompat.getColor(context, R.color.white));
			viewCountImage.setImageResource(R.drawable.ic_view_count_white);
			forwardCountImage.setImageResource(R.drawable.ic_forward_count_white);
			secretIcon.setImageResource(R.drawable.ic_secret_toolbar_lock);
		}
	}


	@Override
	public void unregister() {
		// Detaches every callback and progress listener this row may have registered, so transfer
		// events stop reaching a recycled row.
		super.unregister();
		MediaDownloader.removeListener(oid, mediaType, storageCallback);
		MediaDownloader.removeListener(oid, mediaType, statusCallback);
		MediaDownloader.removeListener(oid, mediaType, transferCallback);
		ServiceGenerator.removeUploadProgressListener(progressListener);
		ServiceGenerator.removeDownloadProgressListener(progressListener);
		// Makes the next register re-resolve the state, since transfers may have changed while the
		// row was detached.
		loadPending = true;
	}
	@Override
	public void register() {
		super.register();
		if (loadPending)
			refresh();
	}


	/***** bus receivers *****/
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onFileCopyCompletedEvent(Caption event) {
		// The image is cleared and the current value re-applied as a new TimestampedValue, which
		// passes the age check and redraws from the copied file.
		String oid = event.caption;
		if (TextUtils.equals(this.oid, oid)) {
			ImageLoader2.getInstance().clear(chatImage);
			applyState(new TimestampedValue(state.value));
		}
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onUploadStartEvent(NamedString event) {
		if (event.name == null)
			return;

		// Reacts only while the message is still uploading; the upload state registers the upload
		// progress listener.
		if (oid.equals(event.name) && row.message.status == ChatMessage.Status.UPLOADING) {
			applyState(new TimestampedValue(State.SHOW_CANCEL_UPLOAD));
			MediaDownloader.attachListener(oid, mediaType, transferCallback);
		}
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onDownloadStartEvent(Label event) {
		if (event.label == null)
			return;

		// Attaches the progress and storage callbacks for a download started elsewhere, then shows
		// the cancel button with or without the stored thumbnail.
		if (oid.equals(event.label)){
			TimestampedValue holder = new TimestampedValue();
			ServiceGenerator.addDownloadProgressListener(progressListener);
			MediaDownloader.attachListener(oid, mediaType, storageCallback);

			try {
			if (MediaStorage.thumbExists(oid))
				holder.value = State.SHOW_CANCEL_DOWNLOAD_WITH_THUMBNAIL;
			else
				holder.value = State.SHOW_CANCEL_DOWNLOAD;

			applyState(holder);
			} catch (Exception e) {
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onFileMessageUploadCompleteEvent(NamedLong event) {
		final String newOID = event.name;
		// Matched by sequence rather than oid, because the completed upload supplies a new oid in
		// event.name.
		if (event.value != row.message.sequence) {
			return;
		}

		oid = newOID;
		// The decoded body is rebuilt with the new OID, so later reads of msgBody see it.
		if (mediaType == 2) {
			PhotoMsg photoMsg = msgBody.photoMsg.newBuilder()
					.OID(newOID)
					.build();
			msgBody = msgBody.newBuilder()
					.photoMsg(photoMsg)
					.build();
		} else if (mediaType == 3) {
			VideoMsg videoMsg = msgBody.videoMsg.newBuilder()
					.OID(newOID)
					.build();
			msgBody = msgBody.newBuilder()
					.videoMsg(videoMsg)
					.build();
		}
		// The row is marked downloaded directly, without applyState, and a video gets the play
		// button.
		Main.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				downloadImage.setVisibility(View.INVISIBLE);
				state = new TimestampedValue(State.DOWNLOADED);
				progressWheel.setVisibility(View.GONE);
				if (mediaType == 3) {
					downloadImage.setVisibility(View.VISIBLE);
					downloadImage.setImageResource(R.drawable.file_play);
				} else if (mediaType == 2)
					downloadImage.setVisibility(View.INVISIBLE);
			}
		});
	}
	/***** helpers *****/
	private void applyState(TimestampedValue holder){
		// A holder created before the current state is stale and dropped. For example, a resolve
		// result built at time 100 is ignored once a click has applied a state built at 120.
		synchronized (this) {
			//check whether old event or not
			if (holder.createdAt < state.createdAt)
				return;
			// The check and the assignment share the lock, so two threads cannot both pass with
			// older values.
			state = holder;
		}

		// The redraw reads state.value when it runs rather than holder, so a posted redraw shows
		// the newest state even if another applyState came in first.
		Runnable work = new Runnable() {
			@Override
			public void run() {
				progressWheel.setProgress(0);
				progressWheel.setVisibility(View.GONE);
				switch (state.value) {
					case State.NO_STORAGE:
						// no image in storage
						downloadImage.setVisibility(View.VISIBLE);
						downloadImage.setImageResource(R.drawable.file_download);
						progressWheel.setVisibility(View.GONE);
						ImageLoader2.getInstance().clear(chatImage);
						chatImage.setImageResource(R.drawable.nullback);
						break;
					case State.SHOW_CANCEL_DOWNLOAD:
						ServiceGenerator.addDownloadProgressListener(progressListener);
						downloadImage.setVisibility(View.VISIBLE);
						progressWheel.setVisibility(View.VISIBLE);
						downloadImage.setImageResource(R.drawable.file_cancel);
						break;
					case State.SHOW_CANCEL_UPLOAD:
						ServiceGenerator.addUploadProgressListener(progressListener);
						// A failed message hides the cancel button and the wheel.
						if (messageStatus == ChatMessage.Status.FAILED) {
							downloadImage.setVisibility(View.INVISIBLE);
							progressWheel.setVisibility(View.GONE);
						} else {
							downloadImage.setVisibility(View.VISIBLE);
							progressWheel.setVisibility(View.VISIBLE);
							downloadImage.setImageResource(R.drawable.file_cancel);
						}
						try {
							//show thumbnail
							chatImage.setVisibility(View.VISIBLE);
							// While uploading, the loader gets no extension and type 9; otherwise
							// it gets the media type's extension and mediaType.
							ImageLoader2.getInstance().loadToken
									(chatImage, row.message.status != ChatMessage.Status.UPLOADING ? MimeUtils.getExtensionForMediaType(mediaType) : null, row.message.status == ChatMessage.Status.UPLOADING ? 9 : mediaType
											, oid, viewWidth, viewHeight, true);
						} catch (Exception e) {
							Main.logger.error(e);
						}
						break;
					case State.SHOW_CANCEL_DOWNLOAD_WITH_THUMBNAIL:
						ServiceGenerator.addDownloadProgressListener(progressListener);
						downloadImage.setVisibility(View.VISIBLE);
						progressWheel.setVisibility(View.VISIBLE);
						downloadImage.setImageResource(R.drawable.file_cancel);
						//show thumbnail
						chatImage.setVisibility(View.VISIBLE);
						try {
							// The thumbnail is loaded as jpg with type 1 for both photos and
							// videos.
							ImageLoader2.getInstance().loadToken
									(chatImage, "jpg", 1
											, oid, viewWidth, viewHeight, true);
						} catch (Exception e) {
							Main.logger.error(e);
						}
						break;
					case State.SHOW_THUMBNAIL:
						//show thumbnail
						chatImage.setVisibility(View.VISIBLE);
						try {
							ImageLoader2.getInstance().loadToken
									(chatImage, row.message.status != ChatMessage.Status.UPLOADING ? "jpg" : null, row.message.status == ChatMessage.Status.UPLOADING ? 9 : 1
											, oid, viewWidth, viewHeight, true);
						} catch (Exception e) {
							Main.logger.error(e);
						}
						downloadImage.setVisibility(View.VISIBLE);
						downloadImage.setImageResource(R.drawable.file_download);
						break;
					case State.DOWNLOADED:
						downloadImage.setVisibility(View.VISIBLE);
						progressWheel.setVisibility(View.GONE);
						// Failed messages show the upload icon, and tapping it re-dispatches the
						// message in onClick.
						if (messageStatus == ChatMessage.Status.UPLOAD_FAILED || messageStatus == ChatMessage.Status.FAILED)
							downloadImage.setImageResource(R.drawable.file_upload);
						else if (mediaType == 3)
							downloadImage.setImageResource(R.drawable.file_play);
						else if (mediaType == 2)
							downloadImage.setVisibility(View.INVISIBLE);
						//show media
						try {
							ImageLoader2.getInstance().loadToken
									(chatImage, row.message.status != ChatMessage.Status.UPLOADING ? MimeUtils.getExtensionForMediaType(mediaType) : null, row.message.status == ChatMessage.Status.UPLOADING ? 9 : mediaType
											, oid, viewWidth, viewHeight, true);
						} catch (Exception e) {
							Main.logger.error(e);
						}
						break;
				}
			}
		};
		// Callers run on bus, transfer and main threads, so work runs inline only on the main
		// looper and is posted otherwise.
		if(Looper.myLooper() == Looper.getMainLooper()) {
			work.run();
		}else {
			Main.mainHandler.post(work);
		}
	}
	private void startDownload()
	{
		try {
			// Requests the file only if it is missing, reporting through storageCallback. Errors
			// are only logged, and onClick still moves to a cancel state.
			MediaDownloader.downloadIfMissing(oid, MimeUtils.getExtensionForMediaType(mediaType),
					mediaType, false, true, storageCallback);
			ServiceGenerator.addDownloadProgressListener(progressListener);
		} catch (Exception e) {
			Main.logger.error(e);
		}
	}

	/***** click events *****/
	@Override
	public void onClick(View v) {
		// While any message is selected, every click goes to the base class.
		if (selectedMessages.size() > 0) {
			super.onClick(v);
			return;
		}
		switch (v.getId()) {
			case R.id.download_image:
				// A failed message's button resends the stored message, whatever the state.
				if (messageStatus == ChatMessage.Status.FAILED || messageStatus == ChatMessage.Status.UPLOAD_FAILED) {
					MessageRepository.getInstance().dispatchStoredMessage(row.message, messageItem.getId(), messageItem.service);
					return;
				}
				// Every branch of this switch returns, so control never falls into the
				// row_chat_bubble case.
				switch (state.value) {
					case State.SHOW_CANCEL_UPLOAD:
						try {
							// Cancelling an upload cancels both compression and the transfer.
							MediaDownloader.cancelCompression(context, oid);
							MediaDownloader.cancelDownload(oid, mediaType);
						} catch (Exception e) {
							Main.logger.error(e);
						}
						return;
					case State.DOWNLOADED:
						// A negative sequence is never opened.
						if (row.message.sequence < 0) return;
						if (listener != null) listener.onMediaClicked(row.message.sequence);
						return;
					case State.NO_STORAGE:
						// Starting a download removes the oid from pendingIds, and cancelling one
						// adds it back.
						if (MessageRepository.getInstance().pendingIds.contains(oid))
							MessageRepository.getInstance().pendingIds.remove(oid);
						startDownload();
						applyState(new TimestampedValue(State.SHOW_CANCEL_DOWNLOAD));
						return;
					case State.SHOW_THUMBNAIL:
						if (MessageRepository.getInstance().pendingIds.contains(oid))
							MessageRepository.getInstance().pendingIds.remove(oid);
						startDownload();
						applyState(new TimestampedValue(State.SHOW_CANCEL_DOWNLOAD_WITH_THUMBNAIL));
						return;
					case State.SHOW_CANCEL_DOWNLOAD_WITH_THUMBNAIL:
						// Cancelling returns to the matching idle state: SHOW_THUMBNAIL with a
						// thumbnail, NO_STORAGE without.
						MediaDownloader.cancelAndCleanup(oid, mediaType);
						MessageRepository.getInstance().pendingIds.add(oid);
						applyState(new TimestampedValue(State.SHOW_THUMBNAIL));
						return;
					case State.SHOW_CANCEL_DOWNLOAD:
						MediaDownloader.cancelAndCleanup(oid, mediaType);
						MessageRepository.getInstance().pendingIds.add(oid);
						applyState(new TimestampedValue(State.NO_STORAGE));
						return;
					default:
						return;
				}
			case R.id.row_chat_bubble:
				// Tapping the bubble opens the media only once it is downloaded and has a
				// non-negative sequence; otherwise the base class handles the tap.
				if (state.value == State.DOWNLOADED){
					if (row.message.sequence < 0) {
						super.onClick(v);
						return;
					}
					if (listener != null) listener.onMediaClicked(row.message.sequence);
				}else{
					super.onClick(v);
				}
				break;
			default:
				super.onClick(v);
				return;
		}
	}
	/** view states of a media row */
	private static class State {
		/**
		 * Stored in TimestampedValue.value; the applyState switch draws all six, and onClick
		 * handles each on the download button.
		 */
		static final int
		NO_STORAGE=                          0,
		DOWNLOADED=                          1,
		SHOW_CANCEL_DOWNLOAD=                2,
		SHOW_CANCEL_UPLOAD=                  3,
		SHOW_THUMBNAIL=                      4,
		SHOW_CANCEL_DOWNLOAD_WITH_THUMBNAIL= 5;
	}
}
