/*
 * Renders a location message as a static map image with an optional caption and timestamp. bind
 * decodes the message body, picks a small or large map size from the screen width, and downloads
 * the map image into MediaStorage under a name built from the coordinates when it is not stored
 * yet. The caption comes from the body's address or, when that is empty, from a contact loaded
 * asynchronously. A bubble tap reports address and coordinates to the listener, while other taps,
 * failed messages and selection mode go to the parent handler.
 */
package com.pelratia.bisphoneplus.ui.messaging.chatrow;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.httpManager.MediaDownloader;
import com.pelratia.bisphoneplus.httpManager.callback.DefaultHttpCallback;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.messaging.RemoteAccountService;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.storage.StorageException;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.pelratia.bisphoneplus.util.TimeFormatter;

import core.comn.type.MsgBody;

import java.io.IOException;
import java.util.Locale;

public final class MapMessageHolder extends ChatRowHolder {

    private TextView textView;
    private ImageView imageView;
    /**
     * Coordinates and address are kept from the last bind so onClick can report them.
     */
    private double latitude;
    private double longitude;
    private String imageName;
    private float imageWidth;
    private float imageHeight;
    private TextView timeStampView;
    private View bubbleView;
    String address;
    /**
     * Reset to null at the start of each bind and left null when decoding fails.
     */
    private MsgBody body;
    private View timestampParent;

    public MapMessageHolder(View itemView) {
        super(itemView);

        imageView = (ImageView) itemView.findViewById(R.id.chat_image);

        textView = (TextView) itemView.findViewById(R.id.row_chat_text);
        textView.setOnClickListener(this);
        timeStampView = (TextView) itemView.findViewById(R.id.chat_mine_time_stamp);
        bubbleRoot = (RelativeLayout) itemView.findViewById(R.id.row_chat_mine_text_root);
        // Both click and long click on the bubble root reach this holder.
        bubbleRoot.setOnLongClickListener(this);
        bubbleRoot.setOnClickListener(this);
        bubbleView = itemView.findViewById(R.id.row_chat_bubble);
        timestampParent = itemView.findViewById(R.id.timestamp_parent);
    }

    @Override
    public void bind(Context context, boolean groupedWithPrevious) {
        super.bind(context, groupedWithPrevious);
        timeStampView.setText(TimeFormatter.formatHourMinute(row.message.timestamp));
        // Display width in pixels is compared to dpToPx(552): for example, a 1080 wide screen
        // where that yields 1656 takes the small branch with a 224 by 174 map at zoom 9.
        int width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        float minWidth = AppUtils.dpToPx(552.0f);
        int zoomLevel;
        int mapWidth;
        int mapHeight;
        if (width < minWidth) {
            imageWidth = AppUtils.dpToPx(224);
            imageHeight = AppUtils.dpToPx(174);
            zoomLevel = 9;

            // the static map itself is requested at the unscaled size
            mapWidth = 224;
            mapHeight = 174;
        } else {
            // Wider screens get a 352 by 270 image at zoom 13.
            imageWidth = AppUtils.dpToPx(352);
            imageHeight = AppUtils.dpToPx(270);
            zoomLevel = 13;

            mapWidth = 352;
            mapHeight = 270;
        }
        // Cleared first so a failed decode leaves body null and the else branch below blanks the
        // row instead of keeping the last message's map.
        body = null;
        try {
            body = MsgBody.ADAPTER.decode(row.message.bodyBytes);

            latitude = body.mapMsg.latitude;
            longitude = body.mapMsg.longitude;
            // An empty or null address falls back to the contact keyed by the message's
            // modifiedTime, or to the no-name string when none is found.
            if (body.mapMsg.address != null && !body.mapMsg.address.equals("")) {
                address = body.mapMsg.address;
            } else {
                address = null;
                final MsgBody bound = body;
                ContactManager.getInstance().loadContact(row.message.modifiedTime, result -> {
                    // A result that belongs to an earlier bind of this holder is ignored.
                    if (body != bound)
                        return;
                    ContactEntity contact = (ContactEntity) result;
                    if (contact != null) {
                        address = contact.getName();
                    } else {
                        address = this.context.getString(R.string.group_no_name);
                    }
                });
            }
            // Coordinates double as the file name, for example 35.7 and 51.4 give 35.7-51.4.jpg,
            // so two messages at the same spot share one stored image.
            imageName = latitude + "-" + longitude + ".jpg";
            if (!MediaStorage.fileExists(imageName, null, 2)) {
                // Coordinates are narrowed to float for the URL request.
                String preparedUrl = RemoteAccountService.buildStaticMapUrl((float) latitude, (float) longitude, mapWidth, mapHeight, zoomLevel);
                try {
                    // On success the stored image is loaded into the view; exceptions thrown while
                    // starting the download are logged.
                    MediaDownloader.downloadProfile(preparedUrl, imageName, new DefaultHttpCallback() {
                        @Override
                        public void onDownloaded() throws IOException, PermissionException, StorageException {
                            try {
                                imageView.setTag(R.string.ImageUriKey, null);
                                ImageLoader2.getInstance().loadToken(imageView, null, 2, imageName, (int) imageWidth, (int) imageHeight, true);
                            } catch (Exception e) {
                                Main.logger.error(e);
                            }
                        }

                        @Override
                        public void handleError(Throwable throwable) {
                        }
                    });
                } catch (Exception e) {
                    Main.logger.error(e);
                }
            }
        } catch (Exception e) {
            Main.logger.error(e);
        }

        if (body != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.width = (int) imageWidth;
            layoutParams.height = (int) imageHeight;
            imageView.setLayoutParams(layoutParams);

            // The caption is 24dp narrower than the image.
            textView.setWidth((int) (imageWidth - AppUtils.dpToPx(24)));
            if (address != null && address.contains("/-/")) {
                textView.setVisibility(View.VISIBLE);
                // only the part before the last "/-/" marker is shown
                int index = address.lastIndexOf("/-/");

                // For example, an address of Cafe/-/Street shows Cafe followed by a newline.
                textView.setText(String.format(Locale.getDefault(), "%s\n", address.substring(0, index)));
                // With a caption the timestamp loses its backing and takes blue_gray_300 for
                // messages whose modifiedTime differs from the own userId, blue_gray_100
                // otherwise.
                timestampParent.setBackgroundResource(0);

                int textColor;
                if (row.message.modifiedTime != UserAccount.getInstance().myContact.userId)
                    textColor = ContextCompat.getColor(this.context, R.color.blue_gray_300);
                else
                    textColor = ContextCompat.getColor(this.context, R.color.blue_gray_100);
                timeStampView.setTextColor(textColor);

            } else {
                textView.setVisibility(View.GONE);
                // Without a caption the timestamp gets the timestamp_back drawable and white text
                // in either branch.
                timestampParent.setBackgroundResource(R.drawable.timestamp_back);
                int textColor;
                if (row.message.modifiedTime != UserAccount.getInstance().myContact.userId)
                    textColor = ContextCompat.getColor(this.context, R.color.white);
                else
                    textColor = ContextCompat.getColor(this.context, R.color.white);
                timeStampView.setTextColor(textColor);
            }

            try {
                // Runs even while the download above is pending; onDownloaded loads the image
                // again once the file is stored.
                ImageLoader2.getInstance().loadToken(imageView, null, 2, imageName, (int) imageWidth, (int) imageHeight, true);
            } catch (Exception e) {
                Main.logger.error(e);
            }
        } else {
            // Nothing decoded, so the previous row's map and caption are cleared.
            imageView.setImageResource(R.drawable.nullback);
            imageView.setTag(R.string.ImageUriKey, "");
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Failed messages and selection mode always go to the parent handler.
        if (messageStatus == ChatMessage.Status.FAILED || messageStatus == ChatMessage.Status.UPLOAD_FAILED || ChatRowHolder.selectedMessages.size() > 0) {
            super.onClick(v);
        } else if (v.getId() != R.id.row_chat_bubble) {
            super.onClick(v);
        } else if (listener != null) {
            listener.onLocationClicked(address, latitude, longitude);
        }
    }
}
