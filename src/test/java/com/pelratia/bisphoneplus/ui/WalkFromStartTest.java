/*
 * Runs on a 360 by 740 dp configuration. It starts at SplashScreen, takes the registration intent
 * it starts, and registers entirely through touch, which taps real MotionEvents at the middle of a
 * control. Before each tap, touch checks with shown and hit that the control is laid out with a
 * size, lies inside its window, and is the clickable view found under that point. After each tap
 * it draws a second of frames. The main screen is then checked tab by tab for a shown fab, the
 * drawer is opened from the toolbar's navigation button, settings is opened by its label, and a
 * switch on the general settings page must flip.
 */
package com.pelratia.bisphoneplus.ui;

import static com.pelratia.bisphoneplus.ui.Registration.step;
import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.registration.EnterCodeFragment;
import com.pelratia.bisphoneplus.ui.registration.ProfileInfoFragment;
import com.pelratia.bisphoneplus.ui.registration.RegistrationActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * The way in from the first screen on a phone of 360 by 740 dp, by touch: registration with its
 * confirm dialog, the four tabs, the drawer and a settings page. Each control used is laid out
 * with a size, inside the window, and is the view that a touch on its middle reaches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class WalkFromStartTest {

    @Test
    public void everyControlOnTheWayInTakesATouch() throws Exception {
        StubServer server = StubServer.shared();
        Robolectric.buildActivity(SplashScreen.class).setup();
        // Gives the splash screen two seconds of looper time to start the next activity, whose
        // intent is then read from the application.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Gives the device an id before the registration screen is built, as
        // Registration.enterPhone also does.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        RegistrationActivity register = Robolectric.buildActivity(RegistrationActivity.class, registration).setup().get();
        EditText countryCode = register.findViewById(R.id.register_countryCode);
        // Only the country code is waited for here, not the connection flag that enterPhone also
        // polls.
        assertTrue(waitFor(() -> "+98".equals(countryCode.getText().toString())));
        shown(countryCode);
        shown(register.findViewById(R.id.register_selectCountry));
        type(register.findViewById(R.id.register_phoneNumber), "9121239801");
        touch(register.findViewById(R.id.register_check_box));
        touch(register.findViewById(R.id.register_register));
        touch(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(waitFor(() -> step(register) instanceof EnterCodeFragment));
        type(register.findViewById(R.id.enterCode_code), server.verificationCode("989121239801"));
        assertTrue(waitFor(() -> step(register) instanceof ProfileInfoFragment));
        type(register.findViewById(R.id.register_profile_nickname), "Sara");
        // The done item is reached as a view found by its item id, so it must be shown as an
        // action in the bar; from an overflow menu the lookup would find nothing and shown would
        // fail.
        touch(register.findViewById(R.id.profile_info_menu_done));
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Ends on the chat tab, after visiting the other three.
        int[] tabs = {R.id.bottom_bar_groups, R.id.bottom_bar_channels, R.id.bottom_bar_calls, R.id.bottom_bar_chat};
        for (int tab : tabs) {
            touch(main.findViewById(tab));
            assertEquals(tab, main.bottomBar.getCurrentTabId());
            // Several views may carry the fab id, so the first shown one in tree order is taken.
            shown(visibleWithId(main.findViewById(R.id.container_main), R.id.fab));
        }
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The toolbar's navigation button is its first ImageButton child.
        touch(navigationButton(main.findViewById(R.id.toolbar)));
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        shown(main.findViewById(R.id.nav_header_contact_number));
        touch(withText(drawer, main.getString(R.string.Setting)));
        // Settings opens in a dialog, so its views are searched in the dialog's window and not the
        // activity's.
        View settings = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        touch(settings.findViewById(R.id.fragment_setting_main_general_relative));
        CompoundButton shake = settings.findViewById(R.id.fragment_chat_settings_shake_it_switch);
        boolean shaking = shake.isChecked();
        touch(shake);
        // The check is relative to the starting state, so it passes whichever way the switch
        // began.
        assertEquals(!shaking, shake.isChecked());
    }

    /**
     * Checks that the view is shown with a size, inside its window, and that a touch on its middle
     * reaches it; then touches it and draws the frames of a second, as the phone's screen does.
     */
    private static void touch(View view) {
        // shown also returns the view's place in its window, from which the tap point is taken.
        int[] at = shown(view);
        View root = view.getRootView();
        // A 200 by 48 px view at 80, 500 is tapped at 180, 524.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View hit = hit(root, x, y);
        // The view found may be a clickable child of the control or a clickable ancestor that
        // wraps it; either counts as reaching it.
        assertTrue(name(view) + " is covered by " + name(hit), hit != null && (isWithin(hit, view) || isWithin(view, hit)));
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // A down and an up at the same point, 50 ms apart, form a tap.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // 40 rounds of 25 ms make one second, and each round draws the whole window so that
        // drawing code runs as it would on screen.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            root.draw(new Canvas(frame));
        }
    }

    private static void type(EditText field, String text) {
        // The field is tapped before its text is set, so it must pass the same layout and hit
        // checks as any button.
        touch(field);
        field.setText(text);
        ShadowLooper.idleMainLooper();
    }

    /** Checks that the view is shown, has a size and lies inside its window; returns its place in the window. */
    private static int[] shown(View view) {
        // A null view fails here with the message "nothing is not shown".
        assertTrue(name(view) + " is not shown", view != null && view.isShown());
        assertTrue(name(view) + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        // The whole rectangle must lie within the root view; a negative place or an edge past the
        // root's size fails.
        assertTrue(name(view) + " lies off the screen at " + at[0] + "," + at[1],
                at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= root.getWidth() && at[1] + view.getHeight() <= root.getHeight());
        return at;
    }

    /** The topmost clickable view under the point, as touch dispatch would find it. */
    private static View hit(View view, float x, float y) {
        // A hidden view and all its children take no touch.
        if (!view.isShown()) return null;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The right and bottom edges are exclusive, so a point exactly on them misses the view.
        if (x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) return null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Later children draw on top, so they are tried first.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = hit(group.getChildAt(i), x, y);
                if (found != null) return found;
            }
        }
        // A view with no claiming child answers only if it is clickable or long-clickable;
        // otherwise it returns null and lets its parent claim the point.
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    private static boolean isWithin(View inner, View outer) {
        // Walks up the parents until one is not a View, which ends the chain; a view counts as
        // within itself.
        for (View v = inner; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == outer) return true;
        }
        return false;
    }

    private static View visibleWithId(View view, int id) {
        if (view.getId() == id && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = visibleWithId(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View withText(View view, String text) {
        // contentEquals compares against any CharSequence, so styled labels match by their text
        // alone.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View navigationButton(ViewGroup toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        }
        // With no ImageButton the result is null, and touch then fails with the message "nothing
        // is not shown".
        return null;
    }

    private static String name(View view) {
        if (view == null) return "nothing";
        // Uses the resource entry name when the view has an id and the class's simple name
        // otherwise, for the assert messages.
        return view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId());
    }
}
