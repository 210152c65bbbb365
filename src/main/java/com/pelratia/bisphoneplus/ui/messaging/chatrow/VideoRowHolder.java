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
        super(itemView, 3);
        mediaInfoView = (TextView) itemView.findViewById(R.id.chat_mediainfo);

    }

    @Override
    public void bind(Context context, boolean isSelectedMessage) {
        super.bind(context, isSelectedMessage);
        // Returns before mediaInfoView is set, so a recycled holder keeps the previous row's text.
        if (msgBody == null || msgBody.videoMsg == null) {
            return;
        }

        // Duration is in seconds, and whole hours are dropped. For example, 3725 shows as "02:05",
        // not 1:02:05.
        Float size = msgBody.videoMsg.size;
        int duration = msgBody.videoMsg.duration.intValue();

        if (size == null) {
            return;
        }

        String timeStr = timeStamp.getText().toString();
        timeStamp.setText(String.format(Locale.getDefault(), "%s", timeStr));
        // duration shown as zero-padded minutes:seconds after whole hours are removed
        mediaInfoView.setText(String.format(Locale.getDefault(), "%s    %s",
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
