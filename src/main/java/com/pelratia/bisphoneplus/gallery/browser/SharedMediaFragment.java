/*
 * Lists one conversation's shared media or shared files in a single RecyclerView, and lets the
 * user delete or forward a selection of them. Photos come from loadGalleryItems and files from
 * loadSharedItems; each list is copied, reversed and handed to its adapter on the main thread.
 * Both adapters report selection changes back here, and those reports drive the action-mode
 * toolbar and its animations. Delete and forward turn the selected entries into string ids, load
 * the matching ChatMessage rows through MessageRepository, and pass them to the parent callbacks.
 * The showingMedia flag decides which adapter, selection map and checkbox view each step uses.
 */
package com.pelratia.bisphoneplus.gallery.browser;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.audioManager.MusicPlayer;
import com.pelratia.bisphoneplus.filepicker.FilePickerFragment;
import com.pelratia.bisphoneplus.filepicker.ListItem;
import com.pelratia.bisphoneplus.filepicker.TimedListItem;
import com.pelratia.bisphoneplus.gallery.Photo;
import com.pelratia.bisphoneplus.gallery.adapter.FileGalleryAdapter;
import com.pelratia.bisphoneplus.gallery.adapter.SharedMediaAdapter;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.messaging.ChatManager;
import com.pelratia.bisphoneplus.messaging.GalleryLoader;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.messaging.MimeUtils;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.storage.StorageException;
import com.pelratia.bisphoneplus.ui.component.CustomRecycleView;
import com.pelratia.bisphoneplus.ui.component.SlimWrapContentLinearLayoutManager;
import com.pelratia.bisphoneplus.ui.messaging.forward.ForwardData;
import com.pelratia.bisphoneplus.ui.messaging.forward.ForwardTarget;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.pelratia.bisphoneplus.util.Animations;
import com.pelratia.bisphoneplus.util.FileUtils;
import com.pelratia.bisphoneplus.util.PermissionUtils;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import core.comn.type.ForwardInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Shows a conversation's shared media and shared files in one list, switched by a spinner in the
 * parent's toolbar. Selection state lives in the static maps GalleryLoader.galleryData.selectedPhotos and
 * FilePickerFragment.selectedFiles, so it is shared across instances and must be cleared whenever
 * this fragment leaves selection mode or detaches.
 */
public final class SharedMediaFragment extends MediaBrowserFragment2 implements Animation.AnimationListener, AdapterView.OnItemSelectedListener, FileGalleryAdapter.SelectionListener, SharedMediaAdapter.SelectionListener {

    /**
     * Set in onAttach from the parent fragment or, failing that, the host context, and nulled in
     * onDetach. Delete and forward check it before starting their loads, then call it from
     * main-thread runnables posted later.
     */
    SharedMediaCallbacks callbacks;
    /**
     * Created once in onViewCreated. The spinner swaps the two adapters in and out of
     * recyclerView, so each keeps its own selection mode across switches.
     */
    SharedMediaAdapter mediaAdapter;
    FileGalleryAdapter fileAdapter;
    /**
     * Reversed copy of the files from loadSharedItems, in the file adapter's order. openFile and
     * onRequestPermissionsResult index into it by adapter position, and delete removes entries
     * from it. It stays null until the files tab has loaded at least once.
     */
    List<ListItem> fileItems;
    /**
     * Reversed copy of the photos from loadGalleryItems, in the media adapter's order. Delete
     * removes entries from it in place. onItemClick reverses a copy of it to get back to the
     * loader's order.
     */
    List<Photo> adapterItems;
    CustomRecycleView recyclerView;
    /**
     * Shared by both adapters. Its positions always refer to whichever adapter is attached at that
     * moment, which is what the clear-selection loops rely on.
     */
    private SlimWrapContentLinearLayoutManager layoutManager;
    /**
     * toolbar belongs to the parent SharedMediaFragment2. actionModeToolbar is looked up in the
     * parent's view and stays null when that view did not exist during onViewCreated.
     */
    private Toolbar toolbar, actionModeToolbar;
    private ArrayList<String> tabTitles;
    /**
     * The spin-in, spin-out and fade-out animations are all built with this fragment as their
     * listener, so their ends arrive in onAnimationEnd. The fade-in is built without one.
     */
    private AnimationSet showAnimationSet, hideAnimationSet;
    private AlphaAnimation fadeInAnimation, fadeOutAnimation;
    /**
     * Adapter position of an audio file whose playback is waiting on a permission request.
     * onRequestPermissionsResult reads it once the user has answered.
     */
    private Integer pendingAudioPosition;
    /**
     * True while mediaAdapter is attached. It picks the selection map, the adapter and the
     * checkbox view for every toolbar action and every selection callback.
     */
    boolean showingMedia = true;
    /**
     * Read from the "isFromShared" argument and stays 0 when that key is absent. It is passed to
     * both adapters. A value of 2 selects the alternate action-mode menu, and a value of 4 makes
     * both selection callbacks return without touching the toolbar.
     */
    private int sharedMode;

    /**
     * Read from the "cType" argument and null when that key is absent. When forwarding a message
     * that carries no forward info, CHANNEL takes the board title as the target, and any other
     * value takes the conversation peer's contact.
     */
    Conversation2.ConversationType chatType;

    /**
     * Arguments are stored with setArguments, so onCreate reads them again when the framework
     * recreates the fragment.
     */
    public static SharedMediaFragment newInstance(Bundle args) {
        SharedMediaFragment fragment = new SharedMediaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("SharedMediaFragment"));

        // getInt's default of 1 applies only when the key exists but holds no int. When the key is
        // missing altogether, sharedMode keeps its field default of 0.
        if (getArguments().containsKey("isFromShared")) {
            sharedMode = getArguments().getInt("isFromShared", 1);
        }
        if (getArguments().containsKey("cType")) {
            chatType = (Conversation2.ConversationType) getArguments().getSerializable("cType");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built before the toolbars are wired up, because updateActionBar and the selection
        // clearing start these same objects. The fade-out and both spin sets report back to
        // onAnimationEnd.
        fadeInAnimation = Animations.createFadeInAnimation();
        fadeOutAnimation = Animations.createFadeOutAnimation(this);
        showAnimationSet = Animations.createSpinInAnimation(this);
        hideAnimationSet = Animations.createSpinOutAnimation(this);

        // Requires the parent to be a SharedMediaFragment2, otherwise the cast throws. Its toolbar
        // is reused, so the color, title and menu are reset and the navigation spinner is shown.
        toolbar = ((SharedMediaFragment2) getParentFragment()).toolbar;
        toolbar.setBackgroundColor(ContextCompat.getColor(Main.appContext, com.pelratia.bisphoneplus.R.color.colorPrimary));
        toolbar.setTitle("");
        toolbar.getMenu().clear();
        Spinner navigationSpinner = (Spinner) toolbar.findViewById(com.pelratia.bisphoneplus.R.id.spinner_nav);
        navigationSpinner.setVisibility(View.VISIBLE);

        // Spinner positions follow this order: 0 is media and 1 is files, which is exactly what
        // onItemSelected tests.
        tabTitles = new ArrayList<>(2);
        tabTitles.add(getString(com.pelratia.bisphoneplus.R.string.gallery_shared_media));
        tabTitles.add(getString(com.pelratia.bisphoneplus.R.string.gallery_shared_files));

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), com.pelratia.bisphoneplus.R.layout.gallery_spinner_item, tabTitles);
        spinnerAdapter.setDropDownViewResource(com.pelratia.bisphoneplus.R.layout.gallery_spinner_drop_down_item);
        navigationSpinner.setAdapter(spinnerAdapter);
        // Android usually reports the spinner's initial position 0 to this listener after layout.
        // Because showingMedia is already true by then, that first call changes nothing.
        navigationSpinner.setOnItemSelectedListener(this);

        // Without the parent's view, none of the action-mode wiring below happens and
        // actionModeToolbar stays null.
        if (getParentFragment().getView() != null) {
            actionModeToolbar = (Toolbar) getParentFragment().getView().findViewById(com.pelratia.bisphoneplus.R.id.action_mode_toolbar);
            actionModeToolbar.setTitleTextColor(ContextCompat.getColor(Main.appContext, com.pelratia.bisphoneplus.R.color.blue_gray_900));
            actionModeToolbar.getMenu().clear();
            actionModeToolbar.inflateMenu(sharedMode == 2 ?
                    com.pelratia.bisphoneplus.R.menu.action_mode_item_selected_shared_media_private : com.pelratia.bisphoneplus.R.menu.action_mode_item_selected_shared_media);

            // The back arrow clears both selection maps and hides the toolbar, but it only toggles
            // selection mode on the adapter that is currently shown.
            actionModeToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearFileSelection();
                    clearMediaSelection();

                    if (SharedMediaFragment.this.showingMedia){
                        mediaAdapter.toggleSelectionMode();
                    }else {
                        fileAdapter.toggleSelectionMode();
                    }
                }
            });

            actionModeToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case com.pelratia.bisphoneplus.R.id.action_mode_chat_delete:
                            if (showingMedia) {
                                if (callbacks != null) {
                                    // Photo ids are turned into strings because loadMessagesByIds
                                    // takes String ids scoped to categoryId. The lookup finishes
                                    // through a callback, and the UI work after it is posted to
                                    // Main.mainHandler.
                                    List<Photo> selectedItems = new ArrayList<>(GalleryLoader.galleryData.selectedPhotos.values());
                                    final String[] ids = new String[selectedItems.size()];
                                    for (int i = 0; i < selectedItems.size(); i++) {
                                        ids[i] = String.valueOf(selectedItems.get(i).id);
                                    }

                                    MessageRepository.getInstance().loadMessagesByIds(categoryId, ids, new Callback2() {
                                        @Override
                                        public void onResult(final Object result) {
                                            // The callback result is cast to
                                            // ArrayList<ChatMessage> without a check. The list of
                                            // matching messages goes to the parent before the
                                            // local selection is cleared.
                                            final ArrayList<ChatMessage> items = (ArrayList<ChatMessage>) result;
                                            Main.mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    callbacks.onMediaSelected(items);
                                                    clearMediaSelection();
                                                    mediaAdapter.toggleSelectionMode();
                                                    // Walks backwards so remove(i) only shifts entries
                                                    // that have already been checked. For example, with
                                                    // ids 5, 7, 9 and the selection "7", i=2 keeps 9,
                                                    // i=1 removes 7 and i=0 keeps 5, leaving 5 and 9.
                                                    // The inner loop stops after the first match.
                                                    for (int i = SharedMediaFragment.this.adapterItems.size() - 1; i >= 0; i--) {
                                                        for (int j = 0; j < ids.length; j++) {
                                                            if (TextUtils.equals(String.valueOf(SharedMediaFragment.this.adapterItems.get(i).id), ids[j])) {
                                                                SharedMediaFragment.this.adapterItems.remove(i);
                                                                break;
                                                            }
                                                        }
                                                    }

                                                    // The pruned list is handed back so the deleted rows
                                                    // disappear without reloading from storage.
                                                    mediaAdapter.setItems(SharedMediaFragment.this.adapterItems);
                                                }
                                            });
                                        }
                                    });
                                }
                            } else {
                                if (callbacks != null) {
                                    // Selected files are keyed by startTime, which also serves as
                                    // the message id in the lookup. Every selected entry must be a
                                    // TimedListItem, or the cast throws ClassCastException.
                                    List<ListItem> selectedItems = new ArrayList<>(FilePickerFragment.selectedFiles.values());
                                    final String[] ids = new String[selectedItems.size()];
                                    for (int i = 0; i < selectedItems.size(); i++) {
                                        ids[i] = String.valueOf(((TimedListItem) selectedItems.get(i)).startTime);
                                    }

                                    MessageRepository.getInstance().loadMessagesByIds(categoryId, ids, new Callback2() {
                                        @Override
                                        public void onResult(final Object result) {
                                            final ArrayList<ChatMessage> selectedMessages = (ArrayList<ChatMessage>) result;
                                            Main.mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    callbacks.onMediaSelected(selectedMessages);
                                                    clearFileSelection();
                                                    fileAdapter.toggleSelectionMode();
                                                    // Same backward removal as the media branch, but it
                                                    // matches each row's startTime against the requested
                                                    // ids.
                                                    for (int i = SharedMediaFragment.this.fileItems.size() - 1; i >= 0; i--) {
                                                        for (int j = 0; j < ids.length; j++) {
                                                            if (TextUtils.equals(String.valueOf(((TimedListItem) SharedMediaFragment.this.fileItems.get(i)).startTime), ids[j])) {
                                                                SharedMediaFragment.this.fileItems.remove(i);
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    fileAdapter.setItems(fileItems);
                                                }
                                            });
                                        }
                                    });
                                }
                            }

                            break;
                        case com.pelratia.bisphoneplus.R.id.action_mode_chat_forward:
                            if (showingMedia) {
                                if (callbacks != null) {
                                    // Forwarding resolves the selection to messages just as delete
                                    // does. Unlike delete, it leaves adapterItems untouched.
                                    List<Photo> selectedItems = new ArrayList<>(GalleryLoader.galleryData.selectedPhotos.values());
                                    String[] ids = new String[selectedItems.size()];
                                    for (int i = 0; i < selectedItems.size(); i++) {
                                        ids[i] = String.valueOf(selectedItems.get(i).id);
                                    }

                                    MessageRepository.getInstance().loadMessagesByIds(categoryId, ids, new Callback2() {
                                        @Override
                                        public void onResult(final Object result) {
                                            final ArrayList<ChatMessage> selectedMessages = (ArrayList<ChatMessage>) result;
                                            // When the lookup yields null, no dialog is shown and
                                            // the selection and toolbar stay as they are.
                                            if (selectedMessages != null) {
                                                // One ForwardTarget per message, keyed by the
                                                // message's sequence. If two messages share a
                                                // sequence, the later one overwrites the earlier
                                                // entry.
                                                HashMap<Long, ForwardTarget> forwardedTargets = new HashMap<>();
                                                for (int i = 0; i < selectedMessages.size(); i++) {
                                                    ForwardTarget forwardTarget = new ForwardTarget();
                                                    // Empty or missing forwardBytes means the message
                                                    // has not been forwarded before, so the target is
                                                    // this conversation. A channel uses its board title
                                                    // and categoryId. Otherwise the peer's contact
                                                    // supplies the name, and the message's modifiedTime
                                                    // supplies the id.
                                                    if (selectedMessages.get(i).forwardBytes == null || selectedMessages.get(i).forwardBytes.length == 0) {
                                                        if (chatType == Conversation2.ConversationType.CHANNEL) {
                                                            forwardTarget.name = BoardManager.getInstance().getBoard(categoryId).getTitle();
                                                            forwardTarget.id = categoryId;
                                                        } else {
                                                            ContactEntity item = ChatManager.getInstance().findMessageByPeer(categoryId).contact;
                                                            // When the conversation has no contact, a
                                                            // placeholder ContactEntity is built from
                                                            // modifiedTime so that getName still has an entity
                                                            // to work on.
                                                            if (item == null) {
                                                                item = new ContactEntity();
                                                                item.userId = selectedMessages.get(i).modifiedTime;
                                                                item.type = 1;
                                                            }
                                                            forwardTarget.name = item.getName();
                                                            forwardTarget.id = selectedMessages.get(i).modifiedTime;
                                                        }
                                                    } else {
                                                        // Bytes that are present are decoded with
                                                        // ForwardInfo.ADAPTER, and the original author
                                                        // becomes the target. A channel BID is preferred
                                                        // over a user IID. If decoding throws IOException,
                                                        // the target keeps its defaults but is still put
                                                        // into the map.
                                                        ForwardInfo forwardInfo;
                                                        try {
                                                            forwardInfo = ForwardInfo.ADAPTER.decode(selectedMessages.get(i).forwardBytes);
                                                            if (forwardInfo.author.channel != null) {
                                                                forwardTarget.id = forwardInfo.author.channel.BID;
                                                            } else {
                                                                forwardTarget.id = forwardInfo.author.user.IID;
                                                            }
                                                            forwardTarget.name = forwardInfo.author.name;
                                                        } catch (IOException io) {
                                                            io.printStackTrace();
                                                        }
                                                    }
                                                    forwardedTargets.put(selectedMessages.get(i).sequence, forwardTarget);
                                                }
                                            // ForwardData is built on the callback's thread. Only
                                            // the dialog and the selection reset are posted to the
                                            // main thread.
                                            final ForwardData forwardData = new ForwardData(chatType, selectedMessages, forwardedTargets, false);
                                            Main.mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    callbacks.showForwardDialog(forwardData);
                                                    clearMediaSelection();
                                                    mediaAdapter.toggleSelectionMode();

                                                }
                                            });
                                        }
                                    }
                                    });
                                }
                            } else {
                                if (callbacks != null) {
                                    // Same forward flow as the media branch, except that ids come
                                    // from each TimedListItem's startTime and the file selection
                                    // is the one cleared.
                                    List<ListItem> selectedItems = new ArrayList<>(FilePickerFragment.selectedFiles.values());
                                    String[] ids = new String[selectedItems.size()];
                                    for (int i = 0; i < selectedItems.size(); i++) {
                                        ids[i] = String.valueOf(((TimedListItem) selectedItems.get(i)).startTime);
                                    }

                                    MessageRepository.getInstance().loadMessagesByIds(categoryId, ids, new Callback2() {
                                        @Override
                                        public void onResult(final Object result) {
                                            final ArrayList<ChatMessage> selectedMessages = (ArrayList<ChatMessage>) result;
                                            // A null result leaves the file selection and the
                                            // toolbar as they are, with no dialog shown.
                                            if (selectedMessages != null) {
                                                HashMap<Long, ForwardTarget> forwardedTargets = new HashMap<>();
                                                for (int i = 0; i < selectedMessages.size(); i++) {
                                                    ForwardTarget forwardTarget = new ForwardTarget();
                                                    // Same target rules as for media: local messages go
                                                    // to this conversation, and previously forwarded
                                                    // ones go to the decoded author.
                                                    if (selectedMessages.get(i).forwardBytes == null || selectedMessages.get(i).forwardBytes.length == 0) {
                                                        if (chatType == Conversation2.ConversationType.CHANNEL) {
                                                            forwardTarget.name = BoardManager.getInstance().getBoard(categoryId).getTitle();
                                                            forwardTarget.id = categoryId;
                                                        } else {
                                                            ContactEntity item = ChatManager.getInstance().findMessageByPeer(categoryId).contact;
                                                            if (item == null) {
                                                                item = new ContactEntity();
                                                                item.userId = selectedMessages.get(i).modifiedTime;
                                                                item.type = 1;
                                                            }
                                                            forwardTarget.name = item.getName();
                                                            forwardTarget.id = selectedMessages.get(i).modifiedTime;
                                                        }
                                                    } else {
                                                        ForwardInfo forwardInfo;
                                                        try {
                                                            forwardInfo = ForwardInfo.ADAPTER.decode(selectedMessages.get(i).forwardBytes);
                                                            if (forwardInfo.author.channel != null) {
                                                                forwardTarget.id = forwardInfo.author.channel.BID;
                                                            } else {
                                                                forwardTarget.id = forwardInfo.author.user.IID;
                                                            }
                                                            forwardTarget.name = forwardInfo.author.name;
                                                        } catch (IOException io) {
                                                            io.printStackTrace();
                                                        }
                                                    }
                                                    forwardedTargets.put(selectedMessages.get(i).sequence, forwardTarget);
                                                }
                                            // The dialog is shown before the selection is cleared.
                                            // fileItems is not pruned, because forwarding keeps
                                            // the files.
                                            final ForwardData forwardData = new ForwardData(chatType, selectedMessages, forwardedTargets, false);
                                            Main.mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    callbacks.showForwardDialog(forwardData);
                                                    clearFileSelection();
                                                    fileAdapter.toggleSelectionMode();

                                                }
                                            });
                                        }
                                    }
                                    });
                                }
                            }
                            break;
                    }
                    // Every menu item is reported as handled, including ids that neither case
                    // matches.
                    return true;
                }
            });
        }

        recyclerView = (CustomRecycleView) view.findViewById(com.pelratia.bisphoneplus.R.id.fragment_shared_media_gridView);

        // Both adapters are created up front with this fragment as their selection listener, so
        // switching tabs only swaps adapters and reloads data.
        fileAdapter = new FileGalleryAdapter(getActivity(),this, sharedMode);
        mediaAdapter = new SharedMediaAdapter(getActivity(),this, sharedMode);
        layoutManager = new SlimWrapContentLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        TextView emptyView = (TextView) view.findViewById(com.pelratia.bisphoneplus.R.id.fragment_shared_media_empty_view);
        // The empty view is shown or hidden explicitly by the load callbacks once each list
        // arrives.
        recyclerView.setEmptyView(emptyView);
        recyclerView.setAdapter(mediaAdapter);

        // Matches the adapter just attached, so the spinner's initial position 0 does not trigger
        // a second load.
        showingMedia = true;
        loadItems();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A configuration change skips this step, so queued background tasks survive a rotation.
        // Any other resume drops the pending tasks queued under this screen's tag.
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            BackgroundTaskExecutor.cancelByTag("sharedMediaFragment");
        }
    }

    /**
     * Shows the action-mode toolbar if it is hidden, then either shows the selection count as its
     * title or, when the count has fallen to zero, animates it out and leaves selection mode. For
     * example, selecting a third photo sets the title to "3". Deselecting the last one starts the
     * fade-out, whose end in onAnimationEnd hides the toolbar.
     */
    private void updateActionBar(boolean isShowingMedia) {
        final View navigationButton = AppUtils.findNavigationButton(toolbar);
        actionModeToolbar.clearAnimation();
        navigationButton.clearAnimation();

        // Runs only on the first selection, while the toolbar is still GONE. The spin-in's end
        // later swaps the navigation icon in onAnimationEnd, because the map is non-empty by then.
        if (actionModeToolbar != null && actionModeToolbar.getVisibility() == View.GONE) {
            actionModeToolbar.setVisibility(View.VISIBLE);
            actionModeToolbar.setNavigationIcon(com.pelratia.bisphoneplus.R.drawable.ic_nav_back);
            AppUtils.findNavigationButton(actionModeToolbar).startAnimation(showAnimationSet);
            navigationButton.setRotation(0);
            actionModeToolbar.startAnimation(fadeInAnimation);

        }

        if (isShowingMedia) {
            // The map is cleared here before hideAnimationSet ends. That makes onAnimationEnd take
            // its both-maps-empty branch and restore the main toolbar's navigation button.
            if (GalleryLoader.galleryData.selectedPhotos.size() == 0) {
                actionModeToolbar.startAnimation(fadeOutAnimation);
                AppUtils.findNavigationButton(actionModeToolbar).startAnimation(hideAnimationSet);
                clearMediaSelection();
                mediaAdapter.toggleSelectionMode();
            } else {
                actionModeToolbar.setTitle(String.valueOf(GalleryLoader.galleryData.selectedPhotos.size()));
            }
        } else {
            if (FilePickerFragment.selectedFiles.size() == 0) {
                actionModeToolbar.startAnimation(fadeOutAnimation);
                AppUtils.findNavigationButton(actionModeToolbar).startAnimation(hideAnimationSet);
                clearFileSelection();
                fileAdapter.toggleSelectionMode();
            } else {
                actionModeToolbar.setTitle(String.valueOf(FilePickerFragment.selectedFiles.size()));
            }
        }
    }

    /**
     * Loads the photos through loadGalleryItems, copies and reverses them off the main thread,
     * then posts the adapter update and the empty-view toggle to Main.mainHandler.
     */
    private void loadItems() {
        loadGalleryItems(new Callback2() {
            @Override
            public void onResult(Object result) {
                List<Photo> loadedItems = (List<Photo>) result;
                adapterItems = new ArrayList<>(loadedItems);
                // Display order is the reverse of the loader's order, and onItemClick depends on
                // that to restore it.
                Collections.reverse(adapterItems);

                Main.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mediaAdapter.setItems(adapterItems);
                        if (adapterItems == null || adapterItems.size() == 0) {
                            recyclerView.setEmptyViewVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setEmptyViewVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.pelratia.bisphoneplus.R.layout.fragment_shared_media, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The parent fragment wins over the host context. If neither implements
        // SharedMediaCallbacks, attaching fails with a RuntimeException that names both.
        if (getParentFragment() instanceof SharedMediaCallbacks) {
            callbacks = (SharedMediaCallbacks) getParentFragment();
        } else if (context instanceof SharedMediaCallbacks) {
            callbacks = (SharedMediaCallbacks) context;
        } else {
            throw new RuntimeException(context.toString() + " or " + String.valueOf(getParentFragment()) + " must implement OnSharedMediaFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
        // Both maps are static, so they are cleared here. Otherwise the next instance of this
        // screen, or FilePickerFragment, would start with stale selections.
        GalleryLoader.galleryData.selectedPhotos.clear();
        FilePickerFragment.selectedFiles.clear();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the media adapter is adjusted. Its stored width is refreshed first, then its span
        // count, and then every row is rebound.
        super.onConfigurationChanged(newConfig);
        if (mediaAdapter != null) {
            mediaAdapter.updateScreenWidth();
            mediaAdapter.spanCount = mediaAdapter.computeSpanCount();
            mediaAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSelectionChanged() {
        // When sharedMode is 4, selection changes leave the action-mode toolbar untouched.
        if (sharedMode == 4)
            return;

        updateActionBar(showingMedia);
    }

    @Override
    public void onItemClick(int index) {
        // Reverses a copy of the shared list to give the viewer the loader's order, so
        // adapterItems keeps the adapter's order.
        List<Photo> viewerItems = new ArrayList<>(adapterItems);
        Collections.reverse(viewerItems);
        // Passes the reversed copy together with the constant 1, sharedMode and the clicked index,
        // all unchanged.
        listener.onBrowserSwitch(viewerItems, 1, sharedMode, index);
    }

    /**
     * Hides the toolbar at once, cancelling any running animation. It then removes visible check
     * marks and clears the photo map last.
     */
    public void clearMediaSelection() {
        actionModeToolbar.clearAnimation();
        actionModeToolbar.setVisibility(View.GONE);

        if (mediaAdapter != null) {
            // iterate visible items and set visibility of views
            int start = layoutManager.findFirstVisibleItemPosition();
            int end = layoutManager.findLastVisibleItemPosition();
            int bufferSize = 4;
            if (start > bufferSize) start -=bufferSize;
            // The end is widened only while it stays at least 4 below the item count. For example,
            // with 22 items a last visible row of 20 is not widened.
            if (end < (mediaAdapter.getItemCount()-bufferSize)) end += bufferSize;
            for (int i = start; i <= end; i++) {
                View view = layoutManager.findViewByPosition(i);
                if (view != null) {
                    View selectionMark = view.findViewById(com.pelratia.bisphoneplus.R.id.gallery_item_checkbox);
                    if (selectionMark != null && selectionMark.getVisibility() == View.VISIBLE) {
                        selectionMark.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        GalleryLoader.galleryData.selectedPhotos.clear();
    }

    /**
     * Mirrors clearMediaSelection for the file rows, which have their own checkbox id, and clears
     * the static file map last.
     */
    public void clearFileSelection() {
        actionModeToolbar.clearAnimation();
        actionModeToolbar.setVisibility(View.GONE);
        if (fileAdapter != null) {
            // iterate visible items and set visibility of views
            int start = layoutManager.findFirstVisibleItemPosition();
            int end = layoutManager.findLastVisibleItemPosition();
            int bufferSize = 4;
            if (start > bufferSize) start -=bufferSize;
            if (end < (fileAdapter.getItemCount()-bufferSize)) end += bufferSize;
            for (int i = start; i <= end; i++) {
                View view = layoutManager.findViewByPosition(i);
                if (view != null) {
                    View selectionMark = view.findViewById(com.pelratia.bisphoneplus.R.id.row_file_picker_adapter_checkbox_imageView);
                    if (selectionMark != null && selectionMark.getVisibility() == View.VISIBLE) {
                        selectionMark.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        FilePickerFragment.selectedFiles.clear();
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Of the animations that report here, only the fade-out is an AlphaAnimation, so its end
        // hides the action-mode toolbar. Every other end comes from a spin set.
        if (animation instanceof AlphaAnimation) {
            actionModeToolbar.setVisibility(View.GONE);
        } else if (GalleryLoader.galleryData.selectedPhotos.size() == 0 && FilePickerFragment.selectedFiles.size() == 0) {
            // Rotates from 45 to 90 degrees around the button's center over 90 ms. setFillAfter
            // holds the end pose until the listener resets the rotation to 0 and drops the
            // animation.
            RotateAnimation rotateAnimation = new RotateAnimation(45, 90, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(90);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setStartOffset(0);
            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    View view = AppUtils.findNavigationButton(toolbar);
                    view.setRotation(0);
                    view.clearAnimation();
                }


                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
            alphaAnimation.setStartOffset(0);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setDuration(90);

            // Passing true makes the rotation and the fade share one interpolator, and both run
            // together over the same 90 ms.
            AnimationSet animSet = new AnimationSet(true);
            animSet.addAnimation(rotateAnimation);
            animSet.addAnimation(alphaAnimation);

            AppUtils.findNavigationButton(toolbar).clearAnimation();
            AppUtils.findNavigationButton(toolbar).startAnimation(animSet);
        } else {
            // A spin-in that ended with items still selected replaces the action-mode navigation
            // icon with the delete drawable.
            actionModeToolbar.setNavigationIcon(com.pelratia.bisphoneplus.R.drawable.ic_delete);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Acts only on an actual tab change. Choosing the tab that is already shown neither
        // reloads nor swaps adapters.
        if (position == 0 && !showingMedia) {
            recyclerView.setAdapter(mediaAdapter);
            showingMedia = true;
            loadItems();
        } else if (position == 1 && showingMedia) {
            // The adapter is swapped and the flag flipped before the async load, so the file rows
            // appear only once the posted update runs.
            recyclerView.setAdapter(fileAdapter);
            showingMedia = false;
            loadSharedItems(new Callback2() {
                @Override
                public void onResult(Object result) {
                    List<ListItem> loadedItems = (List<ListItem>) result;
                    // Copied and reversed like the media list, so openFile's positions refer to
                    // this reversed order.
                    fileItems = new ArrayList<>(loadedItems);
                    Collections.reverse(fileItems);

                    Main.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            fileAdapter.setItems(fileItems);
                            if (fileItems == null || fileItems.size() == 0) {
                                recyclerView.setEmptyViewVisibility(View.VISIBLE);
                            } else {
                                recyclerView.setEmptyViewVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void refreshSelection() {
        // Same gate as onSelectionChanged: when sharedMode is 4, the adapters can ask for a
        // refresh without the toolbar changing.
        if (sharedMode == 4)
            return;

        updateActionBar(showingMedia);
    }

    @Override
    public void openFile(int position) {
        try {
            // The file is located by joining the storage directory with the row's subtitle. A
            // StorageException from the directory lookup is logged, and nothing opens. A path that
            // does not exist is silently ignored.
            String path = MediaStorage.getDirectoryPath(7) + File.separator + fileItems.get(position).subtitle;
            File file = new File(path);
            if (file.exists()) {
                String extension = FileUtils.getFileExtension(fileItems.get(position).subtitle);
                // Audio goes to MusicPlayer under the name without its last extension, so
                // "a.b.ogg" becomes "a.b". Every other type is handed to MimeUtils.openFile.
                if (MimeUtils.isAudio(extension)) {
                    // audio files are played with the app's own music player
                    String audioName = fileItems.get(position).subtitle.substring(0, fileItems.get(position).subtitle.lastIndexOf("."));
                    // Without the permission, the position is remembered and a request is made
                    // with request code 19. onRequestPermissionsResult matches on that same code
                    // to start playback afterwards.
                    if (PermissionUtils.isPermissionGranted(3)) {
                        MusicPlayer.getInstance().playConversation(categoryId, audioName, 1);
                    } else {
                        pendingAudioPosition = position;
                        PermissionUtils.requestPermission(this, 3, 19);
                    }
                } else {
                    // let the mime utils class decide how to open the file
                    MimeUtils.openFile(getActivity(), file);
                }
            }
        } catch (StorageException e) {
            Main.logger.error(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which a cancelled request can produce, ends handling before any
        // index is read.
        if (grantResults.length == 0) return;

        switch (requestCode) {
            case 19:
                // Only the first grant result is checked. The stored position is used to index the
                // current fileItems.
                if (pendingAudioPosition != null && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String audioName = fileItems.get(pendingAudioPosition).subtitle.substring(0, fileItems.get(pendingAudioPosition).subtitle.lastIndexOf("."));
                    MusicPlayer.getInstance().playConversation(categoryId, audioName, 1);
                }
                break;
        }
    }
}
