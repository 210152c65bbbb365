/*
 * Shows a channel's profile as a dialog: a cover image, a header row, an admin list and action
 * rows (shared media, notifications, channel settings, unfollow, report), all held in one
 * RecyclerView list. newInstance packs a board id, a discovery page or a subscriber record into
 * arguments, together with how the screen was opened. onCreate turns these into a
 * ConversationInfo, and onViewCreated builds the first rows and starts the admin load and the
 * moderator fetch. EventBus handlers, registered in onCreate and removed in onDestroy, patch the
 * shared items list when the channel or its admins change, and notify the adapter at the matching
 * positions. Child dialogs for editing, settings, reports, invites and nested profiles open
 * through the child fragment manager.
 */
package com.pelratia.bisphoneplus.ui.group;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.audioManager.ReportBottomSheet;
import com.pelratia.bisphoneplus.concurrent.GroupWithMembers;
import com.pelratia.bisphoneplus.concurrent.IndexedValue;
import com.pelratia.bisphoneplus.concurrent.ThreadWithItems;
import com.pelratia.bisphoneplus.gallery.Photo;
import com.pelratia.bisphoneplus.gallery.browser.SharedMediaFragment2;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.messaging.BoardSubscriberManager;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.contact.entity.CategoryPage;
import com.pelratia.bisphoneplus.contact.entity.ContactBundle;
import com.pelratia.bisphoneplus.contact.entity.MuteSetting;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.model.ConversationInfo;
import com.pelratia.bisphoneplus.model.GroupParcel;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;
import com.pelratia.bisphoneplus.ui.component.WrapContentLinearLayoutManager;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactFragment2;
import com.pelratia.bisphoneplus.ui.discovery.DiscoveryListFragment;
import com.pelratia.bisphoneplus.ui.discovery.DiscoveryMainFragment;
import com.pelratia.bisphoneplus.ui.messaging.ChatFragment;
import com.pelratia.bisphoneplus.util.AppUtils;

import core.bord.type.BoardType;
import core.bord.type.SubscriberRole;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the listener interfaces of the child screens and the adapter, so clicks and choices
 * made in them come back to the methods below.
 */
public final class ChannelProfileFragment extends BaseDialogFragment implements Toolbar.OnMenuItemClickListener,
    View.OnClickListener, ReportBottomSheet.OtherReasonListener, ChannelProfileAdapter.ChannelProfileListener,
    ChannelSettingFragment.ChannelSettingListener, EditChannelFragment.EditChannelListener,
    SingleInviteFragment.MemberSelectionListener,
    DiscoveryListFragment.OnChannelSelectedListener {
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * Holds the same items list and is notified after each change to it, so its positions must
     * stay in step with items.
     */
    ChannelProfileAdapter adapter;
    /**
     * Receives the chat fragment opened by onViewChannel. It is set in onAttach and may stay null.
     */
    ChannelProfileFragment.ChannelProfileHost listener;
    private RecyclerView recyclerView;
    private WrapContentLinearLayoutManager layoutManager;
    private Toolbar toolbar;
    /**
     * Window whose status bar onViewCreated recolors and onDetach restores. It is set only on
     * Lollipop or later and on non-tablets.
     */
    private Window statusBarWindow;
    /**
     * Holds an OpenType constant (1 or 2), not its index in OpenType.values().
     */
    private int openType;
    /**
     * Built in onCreate. It stays null when the board key names no local board, and onViewCreated
     * then returns at once.
     */
    ConversationInfo channelModel;
    /**
     * Rows in display order: the header (type 1) at index 0, the admin section (types 2 to 4)
     * right after it once loaded, then action rows of types 5 and 6.
     */
    List<ChannelProfileItem> items;
    /**
     * Set only when the arguments carry a board id. It is null for a profile opened from a
     * discovery page or a subscriber record alone.
     */
    private Long boardKey;
    /**
     * Fair lock held by onBoardMemberRemovedEvent while it removes admin rows.
     */
    ReentrantLock membersLock = new ReentrantLock(true);

    public ChannelProfileFragment() {
    }

    /**
     * Arguments are set only when boardKey is non-null. openType is stored as openType - 1, its
     * index in OpenType.values(); for example OPEN_FROM_CHAT (2) is stored as 1 and read back in
     * onCreate as values()[1] = 2.
     */
    public static ChannelProfileFragment newInstance(Long boardKey, int openType) {
        ChannelProfileFragment fragment = new ChannelProfileFragment();
        if (boardKey != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("channelBoardKey", boardKey.longValue());
            bundle.putInt("openType", openType - 1);
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    /**
     * Used for a channel known only from discovery. The page travels whole as a Parcelable and
     * becomes the contact part of the ConversationInfo.
     */
    public static ChannelProfileFragment newInstance(CategoryPage category, int openType) {
        ChannelProfileFragment fragment = new ChannelProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("channelDiscoveryKey", category);
        bundle.putInt("openType", openType - 1);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Carries the subscriber record itself, so onCreate does not look the board up in
     * BoardManager.
     */
    public static ChannelProfileFragment newInstance(SubscriberInfo dialog, int openType) {
        ChannelProfileFragment fragment = new ChannelProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("channelComboKey", dialog);
        bundle.putInt("openType", openType - 1);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment is used as the host before the context when both qualify. If neither implements
        // ChannelProfileHost, listener stays null and onViewChannel opens no chat.
        if(this.getParentFragment() instanceof ChannelProfileFragment.ChannelProfileHost) {
            this.listener = (ChannelProfileFragment.ChannelProfileHost)this.getParentFragment();
        } else if(context instanceof ChannelProfileFragment.ChannelProfileHost) {
            this.listener = (ChannelProfileFragment.ChannelProfileHost)context;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Puts back the primary dark color in place of the toolbar color that onViewCreated set on
        // the status bar.
        if(this.statusBarWindow != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.statusBarWindow.setStatusBarColor(ContextCompat.getColor(Main.appContext, R.color.colorPrimaryDark));
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The @Subscribe handlers below stay active from here until onDestroy, so an event can
        // arrive while the view is not attached; onChannelChangedEvent checks isAdded() for that.
        EventBus.getDefault().register(this);
        // The open type is stored as its index in OpenType.values()
        this.openType = OpenType.values()[this.getArguments().getInt("openType")];
        if(this.getArguments().containsKey("channelBoardKey")) {
            this.boardKey = this.getArguments().getLong("channelBoardKey");
        }

        CategoryPage contact = null;
        if(this.getArguments().containsKey("channelDiscoveryKey")) {
            contact = (CategoryPage)this.getArguments().getParcelable("channelDiscoveryKey");
        }

        SubscriberInfo dialog = null;
        if(this.getArguments().containsKey("channelComboKey")) {
            dialog = (SubscriberInfo)this.getArguments().getParcelable("channelComboKey");
        }

        // A record passed in the arguments takes priority over the local lookup. When BoardManager
        // does not know the key, the activity goes back and channelModel stays null.
        if(this.boardKey != null && dialog == null) {
            dialog = BoardManager.getInstance().getBoard(this.boardKey.longValue());
            if(dialog == null) {
                this.getActivity().onBackPressed();
                return;
            }
        }

        // Either part may be null: a discovery-only channel has only the contact, and a board
        // opened by key has only the dialog.
        this.channelModel = new ConversationInfo(dialog, contact);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_profile, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(this.channelModel == null) {
            return;
        }
        // Breaking out of this labeled block skips the rest of the header and toolbar setup, but
        // the list below is still built.
        header:
        {
            if(this.getView() == null) {
                break header;
            }

            AppBarLayout appBarLayout = (AppBarLayout)this.getView().findViewById(R.id.fragment_channel_profile_app_bar);
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)appBarLayout.getLayoutParams();
            this.recyclerView = (RecyclerView)this.getView().findViewById(R.id.fragment_channel_profile_recycler_view);
            // The app bar is half as tall as the dialog is wide, so the cover is 2:1; for example
            // a 720 px wide dialog gets a 360 px tall bar.
            layoutParams.height = (int) AppUtils.getDialogWidth() / 2;
            appBarLayout.setLayoutParams(layoutParams);
            this.collapsingToolbar = (CollapsingToolbarLayout)this.getView().findViewById(R.id.fragment_channel_profile_collapsing_toolbar);
            this.collapsingToolbar.setOnClickListener(this);
            // The value of getTitle() is used as the cover image source, the same one
            // openGallery(true) shows. The default cover is set when it is null.
            if(this.channelModel.getTitle() != null) {
                ImageLoader2.getInstance().loadFromStorage(this.collapsingToolbar, this.channelModel.getTitle(), AppUtils.getMinScreenDimension(), AppUtils.getMinScreenDimension() / 2);
            } else {
                this.collapsingToolbar.setBackgroundResource(R.drawable.channel_default_cover);
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !AppUtils.isTablet()) {
                // When opened from a board inside DiscoveryMainFragment, the status bar of the
                // parent dialog's window is recolored instead of this dialog's.
                if(this.openType == OpenType.OPEN_FROM_BOARD && this.getParentFragment() instanceof DiscoveryMainFragment) {
                    this.statusBarWindow = ((DialogFragment)this.getParentFragment()).getDialog().getWindow();
                } else {
                    this.statusBarWindow = this.getDialog().getWindow();
                }

                // With no window, toolbar is never looked up and stays null, so every later
                // setupToolbar call returns at once.
                if(this.statusBarWindow == null) {
                    break header;
                }

                this.statusBarWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                this.statusBarWindow.setStatusBarColor(ContextCompat.getColor(Main.appContext, R.color.color_toolbar_dark));
            }

            this.toolbar = (Toolbar)this.getView().findViewById(R.id.fragment_channel_profile_toolbar);
            this.setupToolbar();

            try {
                // A null dialog or subscriber status throws here; the exception is caught and only
                // logged.
                Main.logger.info(new StringBuilder("Channel Verified State: ").append(this.channelModel.dialog.subscriberStatus.verification != null).toString());
            } catch (Exception e) {
                Main.logger.error(e.getMessage());
            }
        }

        this.adapter = new ChannelProfileAdapter(this.channelModel, this.getActivity(), this.getChildFragmentManager());
        this.adapter.listener = this;
        this.layoutManager = new WrapContentLinearLayoutManager(this.getActivity());
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setNestedScrollingEnabled(false);
        this.recyclerView.setAdapter(this.adapter);
        // First rows: the header, then the rows from buildSharedItems and buildLeaveItems, then a
        // report row for unverified channels. The admin section is added later at index 1 by
        // loadMembers.
        if(this.channelModel != null) {
            this.items = new ArrayList();
            ChannelProfileItem channelInfo = new ChannelProfileItem();
            channelInfo.type = 1;
            this.items.add(channelInfo);
            this.items.addAll(this.buildSharedItems());
            this.items.addAll(this.buildLeaveItems());
            if(!this.channelModel.isVerified()) {
                ChannelProfileItem reportItem = new ChannelProfileItem();
                reportItem.type = 6;
                reportItem.setting = new GroupProfileItem(R.drawable.ic_channel_report, this.getString(R.string.channel_report), null, GroupProfileItem.GroupItemAction.REPORT);
                this.items.add(reportItem);
            }

            // loadMembers applies its result in a runnable posted to Main.mainHandler, where it
            // replaces any admin rows already in items.
            this.loadMembers();
            this.adapter.items = this.items;
            this.adapter.notifyDataSetChanged();
            ConversationInfo channelInfoModel = this.channelModel;
            // For a known board, moderators are fetched by its board id and subscriber expiry. For
            // a discovery-only channel they are fetched by the page id with no expiry.
            if(channelInfoModel.hasData()) {
                if(channelInfoModel.dialog == null) {
                    BoardSubscriberManager.getInstance().fetchModerators(channelInfoModel.contact.id, null);
                    return;
                }
                BoardSubscriberManager.getInstance().fetchModerators(channelInfoModel.dialog.subscriberStatus.boardId, channelInfoModel.dialog.subscriber.expiresAt);
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(this.channelModel != null) {
            if(this.channelModel.contact != null) {
                outState.putParcelable("channelDiscoveryKey", this.channelModel.contact);
            }
        }

        // Same openType - 1 encoding as newInstance, so the value is stored as an index into
        // OpenType.values().
        outState.putInt("openType", this.openType - 1);
        if(this.boardKey != null) {
            outState.putLong("channelBoardKey", this.boardKey.longValue());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The edit screen gets the channel id only when it is known. Any menu item click is
        // reported as handled.
        if(item.getItemId() == R.id.channel_profile_edit) {
            Long channelId = this.channelModel.getId();
            EditChannelFragment editChannelFragment = new EditChannelFragment();
            if(channelId != null) {
                Bundle bundle = new Bundle();
                bundle.putLong("editChannelKey", channelId.longValue());
                editChannelFragment.setArguments(bundle);
            }

            editChannelFragment.listener = this;
            editChannelFragment.show(this.getChildFragmentManager(), "");
        }

        return true;
    }

    @Override
    public void onSettingsChanged(boolean locked, boolean discoverable) {
        // Only a subscribed board record has a board id to update. For a discovery-only channel
        // the change is dropped.
        if(this.channelModel.dialog != null) {
            BoardManager.getInstance().setBoardConf(this.channelModel.dialog.subscriberStatus.boardId, locked, discoverable);
        }

    }

    @Override
    public void onSelected(Long userId) {
        // Called by the SingleInviteFragment opened in onAddAdminClick. The chosen user is
        // promoted on the board named by boardKey.
        BoardSubscriberManager.getInstance().promoteMember(this.boardKey, userId);
    }

    @Override
    public void onSettingClick() {
        // Arguments are always set on the settings screen, and the id key is added only when the
        // id is known.
        Long channelId = this.channelModel.getId();
        ChannelSettingFragment settingFragment = new ChannelSettingFragment();
        Bundle bundle = new Bundle();
        if(channelId != null) {
            bundle.putLong("ChannelSettingKeyID", channelId.longValue());
        }

        settingFragment.setArguments(bundle);
        settingFragment.listener = this;
        settingFragment.show(this.getChildFragmentManager(), "");
    }

    @Override
    public void onUnfollow() {
        // Rows change only for verified channels. The last type 4 row whose subscriber id equals
        // the current user's id is removed, searching from the end.
        if(this.channelModel.isVerified()) {
            for(int i = this.items.size() - 1; i >= 0; --i) {
                if(this.items.get(i).type == 4 && this.items.get(i).admin.callInfo.subscriberId == UserAccount.getInstance().myContact.userId.longValue()) {
                    this.items.remove(i);
                    this.adapter.notifyItemRemoved(i);
                    break;
                }
            }

            // Drop the admin header when no admin row follows it
            for(int i = 0; i < this.items.size() - 1; ++i) {
                // For example, with [header, type 2, type 6] the type 2 row at index 1 is followed
                // by a non-admin row and is removed.
                if(this.items.get(i).type == 2 && this.items.size() > i + 1 && this.items.get(i + 1).type != 4) {
                    this.items.remove(i);
                    this.adapter.notifyItemRemoved(i);
                    break;
                }
            }
        }

    }

    @Override
    public void onPrivacyClick() {
        Long channelId = this.channelModel.getId();
        ReportBottomSheet reportSheet = new ReportBottomSheet();
        // An id of -1 is treated like an unknown id, and the sheet then opens without arguments.
        if(channelId != null && channelId.longValue() != -1L) {
            Bundle bundle = new Bundle();
            bundle.putLong("ReportFragmentKey", channelId.longValue());
            reportSheet.setArguments(bundle);
        }

        // The sheet is shown only while isAdded() holds and getChildFragmentManager() is non-null.
        if(this.isAdded() && this.getChildFragmentManager() != null) {
            reportSheet.show(this.getChildFragmentManager(), null);
        }

    }

    @Override
    public void onOtherSelected() {
        // Reached from ReportBottomSheet's other-reason choice. The id is passed under
        // FragmentReportOther only when it is known.
        Long channelId = this.channelModel.getId();
        ReportOtherFragment reportOtherFragment = new ReportOtherFragment();
        if(channelId != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("FragmentReportOther", channelId.longValue());
            reportOtherFragment.setArguments(bundle);
        }

        reportOtherFragment.show(this.getChildFragmentManager(), "");
    }

    @Override
    public void onViewChannel() {
        // When opened from a chat, closing the profile returns to that chat, so no new chat is
        // created.
        if(this.openType == OpenType.OPEN_FROM_CHAT) {
            this.dismiss();
        } else if(this.openType == OpenType.OPEN_FROM_BOARD) {
            // Receives a freshly fetched board record, or null when called directly for a
            // subscribed board. When both that and channelModel.dialog are null, nothing happens.
            Callback2 callback = new Callback2() {
                @Override
                public void onResult(Object data) {
                    final SubscriberInfo dialog = (SubscriberInfo)data;
                    if(dialog != null || ChannelProfileFragment.this.channelModel.dialog != null) {
                        // A destroyed channel in either record shows a notice instead of opening
                        // the chat. The notice is built in a runnable posted to Main.mainHandler,
                        // as is the chat below.
                        if(dialog != null && dialog.subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_DESTROYED || ChannelProfileFragment.this.channelModel.dialog != null && ChannelProfileFragment.this.channelModel.dialog.subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_DESTROYED) {
                            Main.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ChannelProfileFragment.this.getActivity(), R.style.AppCompatAlertDialogStyleInfo);
                                    builder.setTitle(R.string.profile_BisPhone);
                                    builder.setCancelable(false);
                                    builder.setMessage(R.string.channel_dialog_delete_destroyed_channel_message_without_delete);
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                                    builder.show();
                                }
                            });
                            return;
                        }

                        if(ChannelProfileFragment.this.listener != null) {
                            final boolean fromList = ChannelProfileFragment.this.getParentFragment() instanceof DiscoveryMainFragment;
                            // The fetched record, when present, is handed to the chat as a
                            // GroupParcel. fromList marks a chat opened from the discovery list.
                            final ChatFragment chat = ChatFragment.newBoardChatInstance(ChannelProfileFragment.this.channelModel.getId(), BoardType.CHANNEL, dialog == null ? null : new GroupParcel(dialog), null, null, false, fromList, null);
                            Main.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ChannelProfileFragment.this.listener.showFragment(chat);
                                    // Outside the discovery list, this screen or the parent fragment is closed 600
                                    // ms after the chat is shown. If the parent fragment is some other non-dialog
                                    // fragment, nothing is closed.
                                    if(!fromList) {
                                        (new Handler()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(ChannelProfileFragment.this.getParentFragment() instanceof DialogFragment) {
                                                    ((DialogFragment)ChannelProfileFragment.this.getParentFragment()).dismissAllowingStateLoss();
                                                } else if(ChannelProfileFragment.this.getParentFragment() == null) {
                                                    ChannelProfileFragment.this.dismissAllowingStateLoss();
                                                }

                                            }
                                        }, 600L);
                                    }

                                }
                            });
                        }

                    }
                }
            };
            // An already subscribed board needs no fetch: the callback runs at once with null and
            // relies on channelModel.dialog. Otherwise the board is fetched first, and the
            // callback runs with the result.
            if(this.channelModel.dialog != null && this.channelModel.dialog.subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_SUBSCRIBE) {
                callback.onResult(null);
                return;
            }

            BoardManager.getInstance().fetchBoard(this.channelModel.getId(), null, callback);
        }

    }

    @Override
    public void onAvatarClick() {
        // A click on the header avatar opens the getSubtitle() image in the gallery.
        this.openGallery(false);
    }

    @Override
    public void onAddAdminClick() {
        // The invite picker reports the chosen user to onSelected.
        SingleInviteFragment singleInviteFragment = SingleInviteFragment.newInstance(this.boardKey, BoardType.CHANNEL);
        singleInviteFragment.selectionListener = this;
        singleInviteFragment.show(this.getChildFragmentManager(), "");
    }

    @Override
    public void showAdminOptions(ContactFragment2 contactFragment) {
        contactFragment.show(this.getChildFragmentManager(), "");
    }

    @Override
    public void selectTag(String tag) {
        // A tag click opens a discovery list filtered by that tag as a child dialog.
        DiscoveryListFragment
            .newInstanceByTags(tag, null)
            .show(this.getChildFragmentManager(), "");
    }

    @Override
    public void onChannelClicked(CategoryPage categoryPage) {
        // A board known locally is opened by id, so onCreate loads its record. Otherwise the
        // discovery page is passed. Both are opened as OPEN_FROM_BOARD, nested as child dialogs.
        ChannelProfileFragment channelProfileFragment = BoardManager.getInstance().getBoard(categoryPage.id) == null ? newInstance(categoryPage, OpenType.OPEN_FROM_BOARD) : newInstance(categoryPage.id, OpenType.OPEN_FROM_BOARD);
        channelProfileFragment.show(this.getChildFragmentManager(), "");
    }

    @Override
    public void refreshHeaderAvatar() {
        // The header always sits at position 0. When it is scrolled away or not yet laid out there
        // is no view, and nothing is refreshed.
        View view = this.layoutManager.findViewByPosition(0);
        if(view == null) {
            return;
        }

        RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(view);
        if(holder instanceof ChannelProfileAdapter.ChannelHeaderHolder) {
            ChannelProfileAdapter.ChannelHeaderHolder headerHolder = (ChannelProfileAdapter.ChannelHeaderHolder)holder;
            headerHolder.updateViews();
            // The avatar is reloaded at 72 dp only when its ImageShowKey tag is missing or differs
            // from getSubtitle(), so an unchanged source is not loaded again.
            if(headerHolder.avatar.getTag(R.string.ImageShowKey) == null || !TextUtils.equals(String.valueOf(headerHolder.avatar.getTag(R.string.ImageShowKey)), this.adapter.channel.getSubtitle())) {
                ImageLoader2.getInstance()
                    .loadContact(
                        headerHolder.avatar,
                        this.adapter.channel.getSubtitle(),
                        null,
                        R.drawable.avatar_channel_default,
                        this.adapter.channel.getId(),
                        (int) AppUtils.dpToPx(72f),
                        (int) AppUtils.dpToPx(72f)
                );
            }
        }

        if(BoardManager.getInstance().getBoard(this.channelModel.getId()) == null) {
            return;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChannelChangedEvent(final IndexedValue event) {
        // The event value is the id of the board that changed.
        long boardId = event.value;
        // A board opened from discovery without a key takes any change event, then reloads its
        // record by id and, once the board is known locally, drops the discovery page.
        if(this.openType == OpenType.OPEN_FROM_BOARD && this.boardKey == null) {
            SubscriberInfo dialog = BoardManager.getInstance().getBoard(this.channelModel.getId());
            if(dialog == null) {
                return;
            }
            this.channelModel.dialog = dialog;
            this.channelModel.contact = null;
        } else {
            // Events for other boards are ignored.
            if(this.boardKey == null || this.boardKey.longValue() != boardId) {
                return;
            }

            // The fresh status and subscriber are copied into the existing dialog object rather
            // than replacing channelModel.dialog.
            SubscriberInfo newDialog = BoardManager.getInstance().getBoard(this.boardKey.longValue());
            this.channelModel.dialog.subscriberStatus = newDialog.subscriberStatus;
            this.channelModel.dialog.subscriber = newDialog.subscriber;
            this.channelModel.dialog.subscriber.open = newDialog.subscriber.open;
        }

        // isAdded() is checked again inside the runnable, because the screen can close before it runs.
        if(this.channelModel.hasData() && isAdded()) {
            Main.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(!ChannelProfileFragment.this.isAdded()) {
                        return;
                    }

                    // Redraws the cover from getTitle() in the same way as onViewCreated.
                    if(ChannelProfileFragment.this.channelModel.getTitle() != null) {
                        ImageLoader2.getInstance().loadFromStorage(ChannelProfileFragment.this.collapsingToolbar, ChannelProfileFragment.this.channelModel.getTitle(), AppUtils.getMinScreenDimension(), AppUtils.getMinScreenDimension() / 2);
                    } else {
                        ChannelProfileFragment.this.collapsingToolbar.setBackgroundResource(R.drawable.channel_default_cover);
                    }

                    ChannelProfileFragment.this.refreshHeaderAvatar();
                    // When isBlocked() is true the action rows are rebuilt, unless a NOTIFICATIONS
                    // row is already present. In that case the runnable returns, which also skips
                    // setupToolbar.
                    if(ChannelProfileFragment.this.channelModel.isBlocked()) {
                        for(int i = ChannelProfileFragment.this.items.size() - 1; i >= 0; --i) {
                            if(ChannelProfileFragment.this.items.get(i).setting != null && ChannelProfileFragment.this.items.get(i).setting.action == GroupProfileItem.GroupItemAction.NOTIFICATIONS) {
                                return;
                            }
                        }

                        ChannelProfileFragment.this.items.size();
                        List sharedItems = ChannelProfileFragment.this.buildSharedItems();

                        int i;
                        // An existing SHARED_MEDIA row is removed when the rebuilt rows contain
                        // one too, so it does not show twice.
                        for(i = ChannelProfileFragment.this.items.size() - 1; i >= 0; --i) {
                            if(ChannelProfileFragment.this.items.get(i).setting != null && ChannelProfileFragment.this.items.get(i).setting.action == GroupProfileItem.GroupItemAction.SHARED_MEDIA) {
                                for(int sharedIndex = 0; sharedIndex < sharedItems.size(); ++sharedIndex) {
                                    if(((ChannelProfileItem)sharedItems.get(sharedIndex)).setting.action == GroupProfileItem.GroupItemAction.SHARED_MEDIA) {
                                        ChannelProfileFragment.this.items.remove(i);
                                        ChannelProfileFragment.this.adapter.notifyItemRemoved(i);
                                        break;
                                    }
                                }
                                break;
                            }
                        }

                        List leaveItems = ChannelProfileFragment.this.buildLeaveItems();
                        // New items go before the report item when it is present
                        byte shiftIndex = 0;

                        // shiftIndex becomes 1 when a REPORT row exists. The inserts then go
                        // before it, since that row is the last one added in onViewCreated.
                        for(i = ChannelProfileFragment.this.items.size() - 1; i >= 0; --i) {
                            if(ChannelProfileFragment.this.items.get(i).setting != null && ChannelProfileFragment.this.items.get(i).setting.action == GroupProfileItem.GroupItemAction.REPORT) {
                                shiftIndex = 1;
                                break;
                            }
                        }

                        // For example, [header, report] with shiftIndex 1, two shared rows and one
                        // leave row: the shared rows go in at 1, the leave row at 3, giving
                        // [header, shared, notif, unfollow, report], and the range notified starts
                        // at 5 - 2 - 1 - 1 = 1 with 3 rows.
                        ChannelProfileFragment.this.items.addAll(ChannelProfileFragment.this.items.size() - shiftIndex, sharedItems);
                        ChannelProfileFragment.this.items.addAll(ChannelProfileFragment.this.items.size() - shiftIndex, leaveItems);
                        ChannelProfileFragment.this.adapter.notifyItemRangeInserted(ChannelProfileFragment.this.items.size() - sharedItems.size() - leaveItems.size() - shiftIndex, sharedItems.size() + leaveItems.size());
                    } else {
                        int i;
                        // Otherwise the NOTIFICATIONS, LEAVE and CHANNEL_SETTINGS rows are
                        // removed, while SHARED_MEDIA and REPORT rows stay. Walking from the end
                        // keeps the lower indices valid after each removal.
                        for(i = ChannelProfileFragment.this.items.size() - 1; i >= 0; --i) {
                            if(ChannelProfileFragment.this.items.get(i).setting != null && (ChannelProfileFragment.this.items.get(i).setting.action == GroupProfileItem.GroupItemAction.NOTIFICATIONS || ChannelProfileFragment.this.items.get(i).setting.action == GroupProfileItem.GroupItemAction.LEAVE || ChannelProfileFragment.this.items.get(i).setting.action == GroupProfileItem.GroupItemAction.CHANNEL_SETTINGS)) {
                                ChannelProfileFragment.this.items.remove(i);
                                ChannelProfileFragment.this.adapter.notifyItemRemoved(i);
                            }
                        }
                    }

                    // Rebuilds the toolbar so the edit menu follows the current canInvite() state.
                    ChannelProfileFragment.this.setupToolbar();
                }
            });
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBoardMemberAddedEvent(ThreadWithItems threadItem) {
        // Only events for this channel's id are handled, and an empty list changes nothing.
        if(this.channelModel.getId() != threadItem.threadId) {
            return;
        }

        ArrayList newComers = new ArrayList(threadItem.items);
        if(newComers.size() == 0) {
            return;
        }

        int adminHeaderIndex = -1;
        int firstAdminIndex = -1;
        int lastAdminIndex = -1;

        // Finds the last admin header (type 2) and the first and last admin rows (type 4).
        for(int i = 0; i < this.items.size(); ++i) {
            if(this.items.get(i).type == 2) {
                adminHeaderIndex = i;
            }

            if(this.items.get(i).type == 4) {
                if(firstAdminIndex == -1) {
                    firstAdminIndex = i;
                }

                lastAdminIndex = i;
            }
        }

        Main.logger.error(new StringBuilder("adminHeaderIndex = ").append(adminHeaderIndex).append(" firstAdminIndex = ").append(firstAdminIndex).append(" lastAdminIndex = ").append(lastAdminIndex).toString());
        // With no header yet, the whole admin section is reloaded instead of patched.
        if(adminHeaderIndex == -1) {
            this.loadMembers();
        } else if(firstAdminIndex != -1 && lastAdminIndex != -1) {
            int index = 0;

            for(ContactBundle item : (ArrayList<ContactBundle>) newComers) {
                boolean found = false;

                // A newcomer is skipped when its subscriber id matches an existing admin row. Rows
                // added in this loop lie outside the scanned range, so they are not checked
                // against each other.
                for(int i = firstAdminIndex; i <= lastAdminIndex; ++i) {
                    if(item.callInfo.subscriberId == this.items.get(i).admin.callInfo.subscriberId) {
                        found = true;
                    }
                }

                if(!found) {
                    ChannelProfileItem itemToAdd = new ChannelProfileItem();
                    itemToAdd.type = 4;
                    itemToAdd.admin = item;
                    // Every new row goes to the same index after the old last admin, so newcomers
                    // end up in reverse order. For example, with admins at 2 to 3 and newcomers A
                    // and B, B ends at 4 and A at 5.
                    this.items.add(lastAdminIndex + 1, itemToAdd);
                    ++index;
                }
            }

            if(index > 0) {
                this.adapter.notifyItemRangeInserted(lastAdminIndex + 1, index);
            }
        } else {
            // A header with no admin rows gets every newcomer directly after it, again in reverse
            // order, and one range is notified.
            for(ContactBundle item : (ArrayList<ContactBundle>) newComers) {
                ChannelProfileItem itemToAdd = new ChannelProfileItem();
                itemToAdd.type = 4;
                itemToAdd.admin = item;
                this.items.add(adminHeaderIndex + 1, itemToAdd);
            }

            this.adapter.notifyItemRangeInserted(adminHeaderIndex + 1, newComers.size());
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBoardMemberRemovedEvent(GroupWithMembers threadItems) {
        if(this.channelModel.getId() != threadItems.groupId) {
            return;
        }

        ArrayList memberRemoved = new ArrayList(threadItems.memberIds);
        this.membersLock.lock();

        try {
            for(Long memberId : (ArrayList<Long>) memberRemoved) {
                for(int i = this.items.size() - 1; i >= 0; --i) {
                    // For each id, only the last matching admin row is removed; ids with no row
                    // are skipped.
                    if(this.items.get(i).type == 4 && this.items.get(i).admin.contact.userId.equals(memberId)) {
                        this.items.remove(i);
                        this.adapter.notifyItemRemoved(i);
                        break;
                    }
                }
            }
        } finally {
            this.membersLock.unlock();
        }

    }

    private void openGallery(boolean title) {
        Photo photo = null;
        // true picks the cover source (getTitle()) and false the avatar source (getSubtitle()). A
        // null source opens nothing.
        String url = title ? this.channelModel.getTitle() : this.channelModel.getSubtitle();
        if(url == null) {
            return;
        }

        ArrayList resources = new ArrayList();
        photo = new Photo(this.channelModel.getId(), url, 0L);
        resources.add(photo);
        // The single photo is shown in the channel's shared media viewer.
        SharedMediaFragment2.newInstance(Conversation2.ConversationType.CHANNEL, 0L, 2, 0L, 5, resources).show(this.getChildFragmentManager(), "");
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.fragment_channel_profile_collapsing_toolbar) {
            this.openGallery(true);
        }

    }

    private void setupToolbar() {
        if(this.toolbar == null) {
            return;
        }

        // The menu is cleared first because this method runs again after each channel change, and
        // inflateMenu would otherwise add its items a second time.
        Menu menu = this.toolbar.getMenu();
        if(menu != null) {
            menu.clear();
        }

        this.toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When opened from a board, the back arrow first tries closeTopDialogOrBackStack
                // and dismisses this profile only when that returns false. When opened from a
                // chat, it always dismisses.
                if(ChannelProfileFragment.this.openType != OpenType.OPEN_FROM_BOARD || !ChannelProfileFragment.this.closeTopDialogOrBackStack()) {
                    ChannelProfileFragment.this.dismiss();
                }

            }
        });
        // The edit menu is shown only for a known board whose canInvite() returns true.
        boolean canEdit = this.channelModel.dialog != null && this.channelModel.dialog.canInvite();
        if(!canEdit) {
            return;
        }

        this.toolbar.inflateMenu(R.menu.channel_profile_menu);
        this.toolbar.setOnMenuItemClickListener(this);
    }

    private void loadMembers() {
        // The verified flag is passed along with the id. The result list is added directly into
        // items, so it holds ready-built ChannelProfileItem rows.
        BoardSubscriberManager.getInstance().loadAdmins(this.channelModel.getId(), this.channelModel.isVerified(), new Callback2() {
            @Override
            public void onResult(Object data) {
                final List members = (List)data;
                Main.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty result leaves the current rows unchanged.
                        if(members == null || members.size() == 0) {
                            return;
                        }

                        // The rows of an earlier load are replaced, so the admin section shows once.
                        int removed = 0;
                        for(int i = ChannelProfileFragment.this.items.size() - 1; i >= 0; --i) {
                            int type = ChannelProfileFragment.this.items.get(i).type;
                            if(type == 2 || type == 3 || type == 4) {
                                ChannelProfileFragment.this.items.remove(i);
                                ++removed;
                            }
                        }

                        // The removed rows are reported as one range starting at index 1. This
                        // matches only while the admin rows sit directly after the header.
                        ChannelProfileFragment.this.adapter.notifyItemRangeRemoved(1, removed);
                        ChannelProfileFragment.this.items.addAll(1, members);
                        ChannelProfileFragment.this.adapter.items = ChannelProfileFragment.this.items;
                        ChannelProfileFragment.this.adapter.notifyItemRangeInserted(1, members.size());
                    }
                });
            }
        });
    }

    private List<ChannelProfileItem> buildLeaveItems() {
        ArrayList items = new ArrayList();
        // Unfollow is offered only to a subscribed member who is neither LEADER nor ADMIN.
        // Otherwise the list is empty.
        if(this.channelModel.dialog != null && this.channelModel.dialog.subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_SUBSCRIBE && this.channelModel.dialog.subscriber.role != SubscriberRole.LEADER && this.channelModel.dialog.subscriber.role != SubscriberRole.ADMIN) {
            ChannelProfileItem unfollowItem = new ChannelProfileItem();
            unfollowItem.type = 6;
            unfollowItem.setting = new GroupProfileItem(R.drawable.ic_group_leave, this.getString(R.string.channel_un_follow_channel), null, GroupProfileItem.GroupItemAction.LEAVE);
            items.add(unfollowItem);
            return items;
        } else {
            return items;
        }
    }

    private List<ChannelProfileItem> buildSharedItems() {
        List items = new ArrayList();

        // Shared media needs a known board that was either opened from a chat or is subscribed.
        if(this.channelModel.dialog != null && (this.openType == OpenType.OPEN_FROM_CHAT || this.channelModel.dialog.subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_SUBSCRIBE)) {
            ChannelProfileItem sharedItem = new ChannelProfileItem();
            sharedItem.type = 5;
            sharedItem.setting = new GroupProfileItem(R.drawable.ic_shared_media, this.getString(R.string.gallery_shared_media), null, GroupProfileItem.GroupItemAction.SHARED_MEDIA);
            items.add(sharedItem);
        }

        ChannelProfileItem notificationItem;
        // The notifications row appears only when subscribed, labelled with the current mute
        // setting.
        if(this.channelModel.dialog != null && this.channelModel.dialog.subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_SUBSCRIBE) {
            notificationItem = new ChannelProfileItem();
            notificationItem.type = 5;
            notificationItem.setting = new GroupProfileItem(R.drawable.ic_notification, this.getString(R.string.profile_notifications), MuteSetting.getMuteLabel(this.getContext(), this.channelModel.dialog == null ? null : this.channelModel.dialog.mute), GroupProfileItem.GroupItemAction.NOTIFICATIONS);
            items.add(notificationItem);
        }

        // The channel settings row appears only for the LEADER role. Rows keep the order shared
        // media, notifications, settings.
        if(this.channelModel.dialog != null && this.channelModel.dialog.subscriber.role == SubscriberRole.LEADER) {
            notificationItem = new ChannelProfileItem();
            notificationItem.type = 5;
            notificationItem.setting = new GroupProfileItem(R.drawable.ic_nav_settings, this.getString(R.string.channel_channel_settings), null, GroupProfileItem.GroupItemAction.CHANNEL_SETTINGS);
            items.add(notificationItem);
        }

        return items;
    }

    /**
     * Implemented by the parent fragment or the context to show the chat that onViewChannel
     * builds.
     */
    public interface ChannelProfileHost {
        void showFragment(Fragment fragment);
    }

    /**
     * Int constants rather than an enum. A value's index in values() is the value minus one, which
     * is how it is stored in Bundles.
     */
    public static final class OpenType {
        public static final int OPEN_FROM_BOARD = 1;
        public static final int OPEN_FROM_CHAT = 2;
        private static final int[] VALUES = {OPEN_FROM_BOARD, OPEN_FROM_CHAT};

        public static int[] values() {
            // Returns a copy, so callers cannot change VALUES.
            return VALUES.clone();
        }

        protected OpenType() {
        }
    }
}
