/*
 * Binds a sticker message row in the chat list. It decodes the message body for the sticker's id,
 * string id and size, queues the sticker image download, and sizes the image view so its longer
 * side matches a maximum that depends on screen width. The fields set in bind are shared with the
 * two download callbacks, so a callback draws whatever sticker the holder was last bound to.
 * onDownloadStartEvent attaches the manual callback as a listener when this sticker's download
 * starts, and unregister detaches it. A tap on the bubble asks the listener to open the sticker's
 * pack.
 */
package com.pelratia.bisphoneplus.ui.messaging.chatrow;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.concurrent.Label;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.httpManager.MediaDownloader;
import com.pelratia.bisphoneplus.httpManager.callback.DefaultHttpCallback;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.messaging.StickerManager;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.storage.StorageException;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.pelratia.bisphoneplus.util.TimeFormatter;

import core.comn.type.MsgBody;

import java.io.IOException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class StickerRowHolder extends ChatRowHolder {
    /**
     * Key for this row's sticker, taken from the decoded body. It builds the download URL, matches
     * download start events and keys the listener, and becomes "" after a decode failure.
     */
    private String stickerStringId;
    private int stickerId;
    /**
     * Sticker width times screen density. It sets the view's aspect ratio in bind and, truncated
     * to int, the size passed to the image loader.
     */
    private float scaledWidth;
    private float scaledHeight;
    private final View replyParentView;
    private MsgBody stickerMessageBody;
    private ImageView stickerImageView;
    private TextView timeStampView;
    /**
     * The callback attached and detached as a listener under stickerStringId. It loads the image
     * with the fourth loader flag false, and it ignores errors, so the view keeps its placeholder.
     */
    private DefaultHttpCallback manualDownloadCallback = new DefaultHttpCallback() {
        @Override
        public void onDownloaded() throws IOException, PermissionException, StorageException {
            ImageLoader2.getInstance().loadWithSize(
                    stickerImageView, stickerStringId, stickerId, false, (int) scaledWidth, (int) scaledHeight, false);
        }

        @Override
        public void handleError(Throwable e) {
        }
    };

    /**
     * Passed to queueDownload next to the manual callback. It differs only in passing true as the
     * fourth flag to loadWithSize.
     */
    private DefaultHttpCallback autoDownloadCallback = new DefaultHttpCallback() {
        @Override
        public void onDownloaded() throws IOException, PermissionException, StorageException {
            ImageLoader2.getInstance().loadWithSize(
                    stickerImageView, stickerStringId, stickerId, true, (int) scaledWidth, (int) scaledHeight, false);
        }


        @Override
        public void handleError(Throwable e) {
        }
    };

    public StickerRowHolder(View itemView) {
        super(itemView);
        // Views are looked up once per holder and reused on every bind after recycling.
        stickerImageView = (ImageView) itemView.findViewById(R.id.chat_sticker_image_view);
        timeStampView = (TextView) itemView.findViewById(R.id.chat_mine_time_stamp);
        replyParentView = itemView.findViewById(R.id.row_chat_reply_parent);
    }


    @Override
    public void bind(Context context, boolean groupedWithPrevious) {
        this.context = context;
        // The placeholder and the cleared ImageUriKey tag are set before any loading, so a
        // recycled holder never shows the previous row's sticker while the new one downloads.
        stickerImageView.setImageResource(R.drawable.nullback);
        stickerImageView.setTag(R.string.ImageUriKey, "");

        applySelection(groupedWithPrevious);
        timeStampView.setText(TimeFormatter.formatHourMinute(row.message.timestamp));

        try {
            stickerMessageBody = MsgBody.ADAPTER.decode(row.message.bodyBytes);

            // The early return also skips view sizing and the reply, forward and count binding
            // below, and the fields keep the values from the last successful bind.
            if (stickerMessageBody.stickerMsg == null) {
                Main.logger.error(new IllegalArgumentException("Why stickerMsg is null " + stickerMessageBody.toString()));
                return;
            }

            stickerStringId = stickerMessageBody.stickerMsg.stringyID;
            stickerId = stickerMessageBody.stickerMsg.stickerID;
            // Multiplying by density turns the body's size into pixels. For example, a width of
            // 128 at density 2.0 gives 256.0.
            scaledWidth = stickerMessageBody.stickerMsg.width * Main.density;
            scaledHeight = stickerMessageBody.stickerMsg.height * Main.density;

            String url = StickerManager.getInstance().buildImageUrl(stickerStringId, stickerId, false);
            // Both download callbacks and a status callback are queued together. The pack key
            // passed here is lastSegment of the string id, the same key onClick uses to look up
            // the pack.
            MediaDownloader.queueDownload(url, stickerStringId,
                    StickerManager.getInstance().lastSegment(stickerStringId), stickerId,
                    false, false, manualDownloadCallback, autoDownloadCallback, new Callback2() {
                        @Override
                        public void onResult(Object data) {
                            // The cast sits outside the try, so only exceptions thrown by the load
                            // below are swallowed. Only status 4 triggers a load, with its last
                            // flag set to true.
                            final Integer status = (Integer) data;
                            try {
                                if (status == 4) {
                                    ImageLoader2.getInstance().loadWithSize(
                                            stickerImageView, stickerStringId, stickerId, true, (int) scaledWidth, (int) scaledHeight, true);
                                }

                            } catch (Exception ignore) {
                            }
                        }
                    });


        } catch (IOException e) {
            // On a decode failure the previous row's body, id and size are cleared.
            Main.logger.error(e);
            stickerMessageBody = null;
            stickerStringId = "";
            stickerId = 0;
            scaledWidth = 0;
            scaledHeight = 0;
        }

        // This block runs only when decoding succeeded, so the scaled sizes belong to this row.
        // The longer side is set to maxSize and the other side keeps the aspect ratio.
        if (stickerMessageBody != null) {

            float maxSize;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) stickerImageView.getLayoutParams();

            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int width = display.getWidth();
            // The display width in pixels is compared against 552dp converted to pixels. Narrower
            // screens cap stickers at 232dp and wider ones at 360dp.
            if (width < AppUtils.dpToPx(552)) {
                maxSize = AppUtils.dpToPx(232);
            } else {
                maxSize = AppUtils.dpToPx(360);
            }
            int lpWidth;
            int lpHeight;
            // Example: scaled 300x150 with maxSize 464px gives a width of 464 and a height of
            // 150*464/300 = 232. A square sticker takes the else branch, and both sides become
            // maxSize.
            if (scaledWidth > scaledHeight) {
                lpHeight = (int) (scaledHeight * maxSize / scaledWidth);
                lpWidth = (int) maxSize;
            } else {
                lpHeight = (int) maxSize;
                lpWidth = (int) (scaledWidth * maxSize / scaledHeight);
            }
            lp.width = lpWidth;
            lp.height = lpHeight;
            stickerImageView.setLayoutParams(lp);
        }

        bindReply();
        bindForwardInfo();
        bindViewCount();
        bindForwardCount();
        onDestroyRow();

        // This runs after bindReply, so the reply parent copies the visibility of the reply
        // container set above.
        replyParentView.setVisibility(replyContainer.getVisibility());
    }


    @Override
    public void applyBubbleStyle(boolean groupedWithPrevious, boolean mineBubble, boolean pressed) {
        // Every branch sets the nullback background, so stickers draw without a bubble. Only
        // rows not grouped with the previous one get the 10dp top margin. It is reset to 0 each
        // time because holders are recycled.
        int topMargin = 0;

        if (groupedWithPrevious) {
            if (mineBubble) {
                if (pressed) {
                    bubble.setBackgroundResource(R.drawable.nullback);
                } else {
                    bubble.setBackgroundResource(R.drawable.nullback);
                }
            } else {
                if (pressed) {
                    bubble.setBackgroundResource(R.drawable.nullback);
                } else {
                    bubble.setBackgroundResource(R.drawable.nullback);
                }
                // In groups, INVISIBLE keeps the avatar's space, which keeps grouped rows aligned.
                // GONE in one-to-one chats drops that space.
                if (messageItem.type == Conversation2.ConversationType.GROUP) {
                    senderName.setVisibility(View.GONE);
                    senderAvatar.setVisibility(View.INVISIBLE);
                } else {
                    senderName.setVisibility(View.GONE);
                    senderAvatar.setVisibility(View.GONE);
                }
            }
        } else {
            topMargin = 10;
            if (mineBubble) {
                if (pressed) {
                    bubble.setBackgroundResource(R.drawable.nullback);
                } else {
                    bubble.setBackgroundResource(R.drawable.nullback);
                }
            } else {
                if (pressed) {
                    bubble.setBackgroundResource(R.drawable.nullback);
                } else {
                    bubble.setBackgroundResource(R.drawable.nullback);
                }

                if (messageItem.type == Conversation2.ConversationType.GROUP) {
                    onResumeRow();
                    senderName.setVisibility(View.VISIBLE);
                    senderAvatar.setVisibility(View.VISIBLE);
                } else {
                    senderName.setVisibility(View.GONE);
                    senderAvatar.setVisibility(View.GONE);
                }
            }
        }

        // The cast requires bubbleRoot to be a direct child of the RecyclerView. The margin is
        // given in dp and converted to pixels.
        RecyclerView.LayoutParams bubbleRootParams = (RecyclerView.LayoutParams) bubbleRoot.getLayoutParams();
        bubbleRootParams.topMargin = (int) AppUtils.dpToPx(topMargin);
        bubbleRoot.setLayoutParams(bubbleRootParams);
    }

    @Override
    public void unregister() {
        super.unregister();
        // This removes the manual callback under the same key and type value that
        // onDownloadStartEvent attaches it with, so a recycled holder stops receiving this
        // sticker's download results.
        MediaDownloader.removeListener(stickerStringId, 6, manualDownloadCallback);
    }

    @Override
    public void register() {
        super.register();
    }

    /**
     * EventBus delivers this on a background thread. Every download start event reaches each
     * registered holder, and only the one whose string id matches attaches its listener.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onDownloadStartEvent(Label label) {
        if (label.label != null && stickerStringId.equals(label.label)) {
            MediaDownloader.attachListener(stickerStringId, 6, manualDownloadCallback);
        }
    }

    @Override
    public void onClick(View view) {
        // Failed messages and an active multi-selection keep the default row behaviour. Otherwise
        // a bubble tap opens the pack only when that pack is known locally and a listener is set.
        if (messageStatus == ChatMessage.Status.FAILED || messageStatus == ChatMessage.Status.UPLOAD_FAILED || selectedMessages.size() > 0) {
            super.onClick(view);
        } else {
            if (view.getId() == R.id.row_chat_bubble) {
                if (StickerManager.getInstance().getPack(StickerManager.getInstance().lastSegment(stickerStringId)) != null
                        && listener != null) {
                    listener.onStickerPackClicked(stickerStringId);
                }
            } else {
                super.onClick(view);
            }
        }

    }

}
