package com.pelratia.bisphoneplus.messaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.concurrent.ModelHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Joining a talking room while the phone is in a cellular call is refused with a message, and so
 * is every later try; a refused try must not leave the next one silently dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkingRoomStartTest {
    private final List<String> alerts = new ArrayList<>();

    @Subscribe
    public void onAlert(ModelHolder holder) {
        alerts.add(holder.model.getDisplayText());
    }

    @Test
    public void everyTryDuringACellularCallIsRefused() {
        TelephonyManager telephony = (TelephonyManager) Main.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        EventBus.getDefault().register(this);
        try {
            for (int i = 0; i < 2; i++) {
                CallManager.getInstance().startCall("127.0.0.1", 5060, "127.0.0.1", "room", 1, false, 1L, 2L);
            }
        } finally {
            EventBus.getDefault().unregister(this);
        }
        String refused = Main.appContext.getString(R.string.call_unavailable_call_now);
        assertEquals(Arrays.asList(refused, refused), alerts);
    }
}
