/*
 * Registers a user, opens the edit-profile fragment from the drawer's profile button, types a new
 * nickname and takes a photo. To take the photo, takePhoto acts as the camera app: it writes a
 * JPEG to the output URI the capture intent asks for, delivers the result while the activity is
 * stopped, and sends the photo from the picker's editor. The done menu item then saves. The test
 * waits until the server holds the new nickname and a square avatar, and the header shows the
 * name. It also checks that the pending profile-change count is back to the value read before the
 * save.
 */
package com.pelratia.bisphoneplus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.gallery.picker.MediaPickerFragment;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.ui.contact.ContactScreens;
import com.pelratia.bisphoneplus.ui.registration.PhotoOptionsSheet;
import com.pelratia.bisphoneplus.ui.registration.RegistrationActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * The edit-my-profile job: a registered user renames themself from the drawer's profile button
 * and takes a new avatar with the camera; the stand-in server holds the new nickname and the
 * uploaded picture, cut square, as avatar, while the drawer header shows the name; once the server
 * has answered, the profile changes counted as pending are back where they were before the save.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class EditProfileTest {

    @Test
    public void changesTheNicknameAndAvatar() throws Exception {
        // External storage is marked mounted, so the camera output and the picker have somewhere
        // to write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServer server = StubServer.shared();
        RegistrationActivity registration = Registration.enterPhone("9121231101");
        Intent next = Registration.finish(registration, server.verificationCode("989121231101"), "Sara");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity activity = screen.get();
        // Waits for the registration nickname to reach the server, so the later nickname check can
        // only pass on the renamed value.
        assertTrue(Registration.waitFor(() -> "Sara".equals(server.nickname("989121231101"))));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Grants the camera permission and installs an app that answers the image-capture intent,
        // so the camera option can start an activity.
        ContactScreens.installAppFor(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));

        activity.findViewById(R.id.navigation_fab).performClick();
        ShadowLooper.idleMainLooper();
        EditProfileFragment edit = (EditProfileFragment) activity.getSupportFragmentManager().findFragmentByTag("editProfileFragmentTag");
        View view = edit.getView();
        ((EditText) view.findViewById(R.id.register_profile_nickname)).setText("Nadia");
        takePhoto(screen, jpeg(64, 48));
        // The count is read after the edits but before the save. The last assertion expects the
        // count to return to exactly this value once the server has answered.
        int pending = PreferenceScope.PROFILE.getInt("profileChangeCount", 0);
        ((Toolbar) view.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.profile_info_menu_done, 0);

        assertTrue(Registration.waitFor(() -> "Nadia".equals(server.nickname("989121231101"))));
        TextView name = (TextView) activity.findViewById(R.id.nav_header_contact_name);
        assertTrue(Registration.waitFor(() -> "Nadia".equals(name.getText().toString())));
        assertTrue(Registration.waitFor(() -> server.avatar("989121231101") != null));
        BufferedImage avatar = ImageIO.read(new ByteArrayInputStream(server.avatar("989121231101")));
        // The photo was 64 by 48, so equal sides show that the uploaded avatar was cropped.
        assertEquals(avatar.getWidth(), avatar.getHeight());
        assertEquals(pending, PreferenceScope.PROFILE.getInt("profileChangeCount", 0));
    }

    /**
     * Chooses the camera on the edit screen's photo options, plays the camera app writing the
     * photo where it is asked to, and sends it from the picker's editor.
     */
    private static void takePhoto(ActivityController<MainActivity> screen, byte[] photo) throws Exception {
        MainActivity activity = screen.get();
        EditProfileFragment edit = (EditProfileFragment) activity.getSupportFragmentManager().findFragmentByTag("editProfileFragmentTag");
        edit.getView().findViewById(R.id.register_profile_choosePhoto).performClick();
        ShadowLooper.idleMainLooper();
        PhotoOptionsSheet sheet = (PhotoOptionsSheet) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PhotoOptionsSheet).findFirst().get();
        sheet.getDialog().findViewById(R.id.register_profile_bottom_sheet_camera).performClick();
        ShadowLooper.idleMainLooper();

        // The camera option must have started an activity for a result, and that activity must be
        // an image capture.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Writes the photo to the URI passed in EXTRA_OUTPUT, which is where the app expects the
        // captured image.
        try (OutputStream out = activity.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(photo);
        }
        // The activity is stopped while the result arrives and restarted afterwards, as if the
        // camera app had covered it.
        screen.pause().stop();
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        screen.restart().start().resume();
        ShadowLooper.idleMainLooper();

        // The picker is taken as the sheet's first child fragment, and its editor is looked up by
        // the tag "editorFragment".
        MediaPickerFragment picker = (MediaPickerFragment) sheet.getChildFragmentManager().getFragments().get(0);
        Fragment editor = picker.getChildFragmentManager().findFragmentByTag("editorFragment");
        send(editor.getView());
        // The picker's activity becomes null once it is detached, which here marks that the photo
        // was sent.
        assertTrue(Registration.waitFor(() -> picker.getActivity() == null));
    }

    /**
     * Clicks every touchable Button whose text equals the send label; if several match, each is
     * clicked.
     */
    private static void send(View editor) {
        String label = editor.getContext().getString(R.string.call_send_upper_case);
        for (View button : editor.getTouchables()) {
            if (button instanceof Button && label.contentEquals(((Button) button).getText())) {
                button.performClick();
            }
        }
    }

    /**
     * Builds a JPEG of the given size with a single pixel set at the centre, (32, 24) for 64 by
     * 48.
     */
    private static byte[] jpeg(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(width / 2, height / 2, 0xff8800);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
