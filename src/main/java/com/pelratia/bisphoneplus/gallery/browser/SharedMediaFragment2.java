/*
 * Full-screen dialog that hosts one media browser at a time in its container and lets that browser
 * switch to another. The browser type in the arguments picks the first child. Later
 * onBrowserSwitch calls replace the child, building new arguments from the same conversation id
 * and type. Selected media goes on to a listener found on the parent fragment or the activity, and
 * forward requests open a forward dialog in the child manager.
 */
package com.pelratia.bisphoneplus.gallery.browser;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.gallery.Photo;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;
import com.pelratia.bisphoneplus.ui.messaging.forward.ForwardData;
import com.pelratia.bisphoneplus.ui.messaging.forward.ForwardFragment;

import java.util.ArrayList;
import java.util.List;

public final class SharedMediaFragment2 extends BaseDialogFragment implements MediaBrowserFragment2.MediaBrowserSwitchDelegate, SharedMediaCallbacks {

    private SharedMediaListener listener;

    private int browserType;

    public Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_shared_media, container);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog window is stretched to fill the screen each time the fragment resumes. The
        // null checks cover a fragment that is shown without a dialog.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Writes every key the children read: cType, cID, browserType, pos (which holds messageId
     * here) and isFromShared. gallery is cast to ArrayList, so a non-null list of any other List
     * class fails here, and a null list leaves the key out.
     */
    public static SharedMediaFragment2 newInstance(Conversation2.ConversationType type, long id, int browserType, long messageId, int from, List<Photo> gallery) {
        SharedMediaFragment2 fragment = new SharedMediaFragment2();
        Bundle arguments = new Bundle();
        arguments.putSerializable("cType", type);
        arguments.putLong("cID", id);
        arguments.putInt("browserType", browserType);
        arguments.putLong("pos", messageId);
        arguments.putInt("isFromShared", from);
        if (gallery != null) {
            arguments.putParcelableArrayList("galleryItemModel", (ArrayList<Photo>) gallery);
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    public SharedMediaFragment2() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(2, R.style.AppTheme);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Receiving BrowserType
        if (getArguments() != null && getArguments().containsKey("browserType")) {
            // browserType keeps its default of 0, which opens the tabbed browser.
            browserType = getArguments().getInt("browserType", 0);
        }

        toolbar = (Toolbar) view.findViewById(R.id.shared_media_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow first asks the base class to close a top dialog or pop the back
                // stack. Only when that reports false does it dismiss this dialog.
                if (!closeTopDialogOrBackStack()) {
                    dismiss();
                }
            }
        });

        // On recreation the child fragment manager restores the previous child, so a new child is
        // created only on a fresh start. Types other than 0, 1 and 2 are rejected.
        if (savedInstanceState == null) {
            if (browserType == 0) {
                // Using Tabbed Browser
                showFragment(SharedMediaFragment.newInstance(getArguments()), false);
            } else if (browserType == 1 || browserType == 2) {
                showFragment(MediaBrowserFragment.newInstance(getArguments(), browserType), false);
            } else {
                throw new IllegalArgumentException("Wrong MediaBrowserType");
            }
        }
    }

    private void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // replace drops whatever child is in the container. Without the back stack, the user
        // cannot return to the replaced browser with back.
        fragmentTransaction.replace(R.id.container, fragment);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }

    /**
     * Fails at once when neither host can receive picked media.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The parent fragment is checked before the context here, the reverse of the order in MediaBrowserFragment2.
        if (getParentFragment() instanceof SharedMediaListener) {
            listener = (SharedMediaListener) getParentFragment();
        } else if (context instanceof SharedMediaListener) {
            listener = (SharedMediaListener) context;
        } else {
            throw new RuntimeException(context.toString() + " or " + String.valueOf(getParentFragment())
                    + " must implement OnSharedMediaMainFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener cleared, onMediaSelected ignores selections while the fragment is
        // detached.
        listener = null;
    }

    @Override
    public void onBrowserSwitch(List<Photo> gMapItems, int newBrowserType, int isFromShared, int positionToOpen) {
        // Builds new arguments from the current conversation id and type plus the given list. The
        // list is cast to ArrayList, so it must be one.
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("galleryItemModel", (ArrayList<Photo>) gMapItems);
        bundle.putLong("cID", getArguments().getLong("cID"));
        bundle.putSerializable("cType", getArguments().getSerializable("cType"));
        bundle.putInt("isFromShared", isFromShared);

        // Type 0 replaces the current browser without history. Type 1 also stores the position
        // under pos and is pushed on the back stack, so back returns to the previous browser. Any
        // other type, 2 included, does nothing.
        switch (newBrowserType) {
            case 0:
                showFragment(SharedMediaFragment.newInstance(bundle), false);
                break;
            case 1:
                bundle.putLong("pos", positionToOpen);
                showFragment(MediaBrowserFragment.newInstance(bundle, 1), true);
                break;

            default:
                break;
        }
    }

    @Override
    public void showForwardDialog(ForwardData forwardData) {
        // The forward dialog is shown in the child manager, so it is tied to this dialog rather
        // than to the activity.
        ForwardFragment fragment = ForwardFragment.newInstance(forwardData, ForwardFragment.ForwardMode.DIRECT, null);
        fragment.show(getChildFragmentManager(), "ForwardFragment");
    }

    @Override
    public void onMediaSelected(ArrayList<ChatMessage> selectedMedia) {
        if (listener != null) {
            // Passes the picked messages on together with the conversation id from the arguments.
            listener.onSharedMediaPicked(selectedMedia, getArguments().getLong("cID"));
        }
    }

    public interface SharedMediaListener {
        void onSharedMediaPicked(ArrayList<ChatMessage> selectedDocuments, long cID);
    }
}
