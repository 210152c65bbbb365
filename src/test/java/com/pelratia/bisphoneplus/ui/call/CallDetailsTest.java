/*
 * Seeds two answered calls from one peer, opens that peer's details through FreeCallTest.details
 * and rates two of its lines. The rate helper walks each rating through the long-press menu and
 * the rating dialog, idling the main looper after each click so the next dialog is the latest one.
 * The server's ratings are read back by the user's id as "stars comment" strings and compared as a
 * set.
 */
package com.pelratia.bisphoneplus.ui.call;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * A call's details and its rating: the call log's row opens the peer's details with one line per
 * call; a long press on a line rates that call, Send staying disabled at 0 stars, and the server
 * records each call's stars and comment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CallDetailsTest {

    @Test
    public void detailsListTheCallsAndRateThem() throws Exception {
        StubServer server = StubServer.shared();
        long reza = server.addUser("989121233032", "Reza");
        Intent next = Registration.finish(Registration.enterPhone("9121233031"), server.verificationCode("989121233031"), "Sara");
        long me = server.userId("989121233031");
        // The fourth argument gives the two calls different lengths, 65000 here and 3000 below, so
        // their lines differ.
        server.recordCall(reza, "989121233031", true, 65000);
        // Keeps the two calls' recording times apart so they come back in a fixed order.
        Thread.sleep(5);
        server.recordCall(reza, "989121233031", true, 3000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView details = FreeCallTest.details(main);
        TextView name = main.findViewById(R.id.call_details_contact_name);
        assertTrue(waitFor(() -> "Reza".equals(name.getText().toString())));
        // Waits until at least three rows are laid out and the second row has a call-type view, so
        // the call lines are bound before they are long-pressed.
        assertTrue(waitFor(() -> details.getChildCount() > 2
                && details.getChildAt(1).findViewById(R.id.row_call_detail_call_type_text_view) != null));

        // Different stars and comments per line make each rating recognizable on the server.
        rate(details, 0, 4, "Clear");
        rate(details, 1, 2, "Echo");
        assertTrue(waitFor(() -> server.callRatings(me).size() == 2));
        // A set comparison ignores the order in which the server stores the two ratings.
        assertEquals(new HashSet<>(Arrays.asList("4 Clear", "2 Echo")), new HashSet<>(server.callRatings(me)));
    }

    /**
     * Long-presses the line, picks Rate, checks that Send waits for a star and sends the stars and
     * comment.
     */
    private static void rate(RecyclerView details, int line, int stars, String comment) {
        // The long press opens a list dialog; its first item, clicked below, is Rate.
        details.getChildAt(line).performLongClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RatingBar bar = dialog.findViewById(R.id.alert_dialog_rating_bar);
        // Send starts disabled at 0 stars, turns on once stars are set and off again when the
        // rating returns to 0; the last setRating restores the chosen stars.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        bar.setRating(stars);
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        bar.setRating(0);
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        bar.setRating(stars);
        ((EditText) dialog.findViewById(R.id.alert_dialog_edit_text)).setText(comment);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's send run before the next line is rated.
        ShadowLooper.idleMainLooper();
    }
}
