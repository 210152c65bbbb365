package com.pelratia.bisphoneplus.ui.channel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;

import com.roughike.bottombar.BottomBar;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * The steps the channel job tests share: a registered user on the main screen, and the shown
 * view that holds a text.
 */
final class ChannelScreens {
    private ChannelScreens() {
    }

    /**
     * Registers the Iranian number with the nickname and returns the main screen on its Channels tab.
     */
    static MainActivity register(String number, String nickname) throws Exception {
        StubServer server = StubServer.shared();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Registration.finish(Registration.enterPhone(number),
                server.verificationCode("98" + number), nickname)).setup().get();
        ((BottomBar) main.findViewById(R.id.bottomBar)).getTabWithId(R.id.bottom_bar_channels).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * The shown text view under the view whose text is the given one, or null.
     */
    static TextView find(View view, String text) {
        if (view instanceof TextView) {
            return view.isShown() && text.equals(((TextView) view).getText().toString()) ? (TextView) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
