/*
 * Binds a video message row on top of MediaViewHolder. After the base bind decodes the message
 * body, it fills one info line with the video's duration and formatted file size, and clears that
 * line when either the video part or the size is missing.
 */
package com.pelratia.bisphoneplus.ui.messaging.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.util.FileUtils;

import java.util.Locale;

public final class VideoRowHolder extends MediaViewHolder {
    private final TextView mediaInfoView;

    public VideoRowHolder(View itemView) {
        // The 3 is passed unchanged to the MediaViewHolder constructor.
        super(itemView, 3);
        mediaInfoView = (TextView) itemView.findViewById(R.id.chat_mediainfo);

    }

    @Override
    public void bind(Context context, boolean groupedWithPrevious) {
        super.bind(context, groupedWithPrevious);
        // Clears mediaInfoView before returning, so a recycled holder does not keep the previous row's text.
        if (msgBody == null || msgBody.videoMsg == null) {
            mediaInfoView.setText("");
            return;
        }

        // Duration is in seconds, and whole hours are shown as a prefix. For example, 3725 shows as
        // "1:02:05".
        Float size = msgBody.videoMsg.size;
        // intValue drops any fraction of the duration. Minutes and seconds are padded to two
        // digits and hours are not, so 65 seconds gives "01:05". Four spaces then separate the
        // duration from the size text that FileUtils.formatFileSize builds.
        int duration = msgBody.videoMsg.duration.intValue();

        // With no size the whole info line is cleared, rather than showing the duration alone.
        if (size == null) {
            mediaInfoView.setText("");
            return;
        }

        String timeStr = timeStamp.getText().toString();
        timeStamp.setText(String.format(Locale.getDefault(), "%s", timeStr));
        // duration shown as zero-padded minutes:seconds, prefixed by whole hours when present
        mediaInfoView.setText(String.format(Locale.getDefault(), "%s    %s",
                (duration >= 3600 ? String.valueOf(duration / 3600) + ":" : "") +
                String.format(Locale.getDefault(), "%s:%s",
                        String.valueOf(((duration - ((duration / 3600) * 3600)) / 60)).length() == 1 ?
                                "0" + String.valueOf(((duration - ((duration / 3600) * 3600)) / 60)) :
                                String.valueOf(((duration - ((duration / 3600) * 3600)) / 60)),
                        String.valueOf(duration - ((duration / 3600) * 3600 + ((duration - ((duration / 3600) * 3600)) / 60) * 60)).length() == 1 ?
                                "0" + String.valueOf(duration - ((duration / 3600) * 3600
                                        + ((duration - ((duration / 3600) * 3600))
                                        / 60) * 60)) :
                                String.valueOf(duration - ((duration / 3600) * 3600
                                        + ((duration - ((duration / 3600) * 3600))
                                        / 60) * 60))),
                FileUtils.formatFileSize(size)));
    }
}
