/*
 * Shows a group's profile as a list of GroupProfileRow items keyed by an int viewType: 1 subtext,
 * 2 setting entry, 16 leave or delete entry, 3 pending-invitations header, 4 invited member, 8
 * member, 6 the row that members follow. onViewCreated builds the fixed rows and requests the
 * first members. MembersUpdateTask splices those in and sets memberListState to ADD, and only
 * after that do the EventBus member handlers edit rows. Most edits run under listLock, and each is
 * paired with an adapter notify at the same index. Child dialogs report back through the listener
 * interfaces it implements.
 */
package com.pelratia.bisphoneplus.ui.group;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.concurrent.GroupWithMembers;
import com.pelratia.bisphoneplus.concurrent.IdAndItem;
import com.pelratia.bisphoneplus.concurrent.IndexedCounter;
import com.pelratia.bisphoneplus.concurrent.SubscriberEntry;
import com.pelratia.bisphoneplus.concurrent.ThreadWithItems;
import com.pelratia.bisphoneplus.concurrent.TimeHolder;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.gallery.Photo;
import com.pelratia.bisphoneplus.gallery.browser.SharedMediaFragment2;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.messaging.BoardSubscriberManager;
import com.pelratia.bisphoneplus.messaging.CallManager;
import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.contact.entity.ContactBundle;
import com.pelratia.bisphoneplus.contact.entity.MuteSetting;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.ui.ContactProfileFragment;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.messaging.ChatFragment;
import com.pelratia.bisphoneplus.util.AppUtils;

import core.bord.type.BoardType;
import core.bord.type.SubscriberRole;
import core.bord.type.SubscriberState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.ThreadMode;

public final class GroupProfileFragment extends ContactProfileFragment
  implements Toolbar.OnMenuItemClickListener,
  EditGroupFragment.EditGroupListener,
  SingleInviteFragment.MemberInviteListener,
  GroupProfileAdapter.GroupProfileListener,
  GroupSettingFragment.SettingsChangedListener
{
  /**
   * Captured in onViewCreated and used only by onClick to show the avatar viewer; the other
   * dialogs call getFragmentManager directly.
   */
  private android.support.v4.app.FragmentManager fragmentManager;

  /**
   * Board id taken from the arguments. It stays 0 when no key was passed, and in that case group
   * is never loaded.
   */
  private long groupKey;
  /**
   * Gate for the member event handlers: they act only while this is DisplayMode.ADD. onCreate sets
   * PHASE_TWO, onViewCreated sets APPEND, and MembersUpdateTask sets ADD.
   */
  int memberListState;
  /**
   * Fair lock held around most edits of items, including those made from posted tasks and from
   * MembersUpdateTask.
   */
  ReentrantLock listLock = new ReentrantLock(true);
  /**
   * Rows shown by the adapter. This list is passed to adapter.setItems, and every structural
   * change is followed by a notify call at the same position.
   */
  List<GroupProfileRow> items;
  GroupProfileAdapter adapter;

  Toolbar groupToolbar;

  /**
   * The board being shown. onGroupEdited reloads it whole, and onGroupChangedEvent swaps its
   * subscriber fields in place.
   */
  SubscriberInfo group;

  /**
   * With a null key no arguments are set, so onCreate finds no group and backs out.
   */
  public static GroupProfileFragment newInstance(Long groupKey) {
    GroupProfileFragment fragment = new GroupProfileFragment();

    if (groupKey != null) {
      Bundle args = new Bundle();
      args.putLong("groupKey", groupKey);
      fragment.setArguments(args);
    }

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The registration lasts from here until onDestroy, so events can arrive before the view and
    // list exist; the member handlers return early until memberListState is ADD.
    org.greenrobot.eventbus.EventBus.getDefault().register(this);
    memberListState = ChatFragment.DisplayMode.PHASE_TWO;

    // Phones get a full-screen dialog without a frame, and tablets get a floating Holo dialog.
    if (!AppUtils.isTablet()) {
      setStyle(STYLE_NO_FRAME, R.style.AppTheme_NoActionBar);
    } else {
      setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    Bundle arguments = getArguments();
    if (arguments != null && arguments.containsKey("groupKey")) {
      groupKey = arguments.getLong("groupKey");
      group = BoardManager.getInstance().getBoard(groupKey);
    }

    // A missing key or an unknown board leaves group null, and the host activity is asked to go
    // back.
    if (this.group == null) {
      getActivity().onBackPressed();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_group_profile, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    fragmentManager = getFragmentManager();
    // Covers the case where onCreate found no board but the view was still created.
    if (group == null) return;

    View rootView = getView();
    if (rootView != null) {
      groupToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
      refreshToolbar();
      setNameText(group.getTitle());
      // The member count shown here is subscriber.pendingCount, used without clamping;
      // onGroupChangedEvent clamps negative counts to 0.
      setDetailText(String.format(getString(R.string.group_count_members), group.subscriber.pendingCount));
    }

    // APPEND keeps the member handlers idle while the fixed rows are built and the first members
    // load.
    memberListState = ChatFragment.DisplayMode.APPEND;
    adapter = new GroupProfileAdapter(this.group, getActivity(), getFragmentManager());
    recyclerView.setAdapter(adapter);
    adapter.listener = this;

    if (group != null) {
      try {
        // The avatar is requested at 100 by 100 here, while onGroupEdited requests 72dp; a failure
        // is only logged.
        updateAvatar(group.getStatus(), null, R.drawable.avatar_group_default, group.subscriber.boardId, 100, 100);
      } catch (Exception e) {
        Main.logger.error(e);
      }
      // Rows are added in this order: the optional subtext (1), shared media, notifications if
      // joining, settings and invite link for admins or leaders, and finally the leave or delete
      // row (16).
      items = new ArrayList<>();
      if (group.getSubtext() != null && group.getSubtext().length() > 0) {
        GroupProfileRow row = new GroupProfileRow();
        row.viewType = 1;
        row.text = group.getSubtext();
        items.add(row);
      }

      listLock.lock();
      try {
        GroupProfileRow row = new GroupProfileRow();
        row.viewType = 2;
        row.profileSetting = new GroupProfileItem(R.drawable.ic_shared_media, getString(R.string.gallery_shared_media),
          null, GroupProfileItem.GroupItemAction.SHARED_MEDIA);
        items.add(row);

        row = new GroupProfileRow();
        row.viewType = 2;
        // The notification entry is listed only while the user is joining the group.
        if (group.isJoining()) {
          row.profileSetting = new GroupProfileItem(R.drawable.ic_notification, getString(R.string.profile_notifications),
            MuteSetting.getMuteLabel(getContext(), group.mute), GroupProfileItem.GroupItemAction.NOTIFICATION);
          items.add(row);
        }

        // Only the ADMIN and LEADER roles get the settings and invite-link entries.
        if (group.subscriber.role == SubscriberRole.ADMIN
          || group.subscriber.role == SubscriberRole.LEADER) {
          row = new GroupProfileRow();
          row.viewType = 2;
          row.profileSetting = new GroupProfileItem(R.drawable.ic_nav_settings, getString(R.string.group_settings),
            null, GroupProfileItem.GroupItemAction.SETTINGS);
          items.add(row);

          row = new GroupProfileRow();
          row.viewType = 2;
          row.profileSetting = new GroupProfileItem(R.drawable.ic_invite_link, getString(R.string.group_invite_link),
            null, GroupProfileItem.GroupItemAction.INVITE_LINK);
          items.add(row);
        }
      } finally {
        listLock.unlock();
      }

      listLock.lock();
      try {
        GroupProfileRow row = new GroupProfileRow();
        // Row 16 keeps its item in leaveGroupSetting, not profileSetting. It offers leave while
        // subscribed and delete in every other lifecycle state.
        row.viewType = 16;
        if (group.subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_SUBSCRIBE) {
          row.leaveGroupSetting = new GroupProfileItem(R.drawable.ic_group_leave, getString(R.string.group_leave_group),
            null, GroupProfileItem.GroupItemAction.LEAVE_GROUP);
        } else {
          row.leaveGroupSetting = new GroupProfileItem(R.drawable.ic_delete_board, getString(R.string.group_delete_group),
            null, GroupProfileItem.GroupItemAction.DELETE_GROUP);
        }
        items.add(row);
      } finally {
        listLock.unlock();
      }

      adapter.setItems(items);

      // The result goes through MembersLoadCallback and MembersUpdateTask, which switch
      // memberListState to ADD. The subscriber fetch starts after that, so the member events it
      // posts edit the listed rows. Changes are fetched only when expiresAt is present.
      final MembersLoadCallback membersLoadCallback = new MembersLoadCallback(this);
      // Both posts go to Main.mainHandler in order: the splice from MembersLoadCallback first,
      // then the fetch below. If no rows come back, nothing is spliced and memberListState stays
      // APPEND, but the fetch still runs.
      BoardSubscriberManager.getInstance().getFirstMemberIds(
        group.subscriberStatus.boardId,
        new Callback2() {
          @Override
          public void onResult(Object rows) {
            membersLoadCallback.onResult(rows);
            Main.mainHandler.post(new Runnable() {
              @Override
              public void run() {
                BoardSubscriberManager.getInstance().fetchSubscribers(groupKey, group.subscriber.expiresAt, -1);
                if (group.subscriber.expiresAt != null) {
                  BoardSubscriberManager.getInstance().fetchSubscribersChanges(group.subscriberStatus.boardId, group.subscriber.priority);
                }
              }
            });
          }
        });
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    // Edit opens EditGroupFragment, which reports back through onGroupEdited; leave or delete asks
    // for confirmation first. The method returns false for every item.
    switch (item.getItemId()) {
      case R.id.group_profile_menu_edit:
        Long groupId = group.subscriberStatus.boardId;
        EditGroupFragment editGroupFragment = new EditGroupFragment();
        if (groupId != null) {
          Bundle args = new Bundle();
          args.putLong("editGroupKey", groupId);
          editGroupFragment.setArguments(args);
        }
        editGroupFragment.listener = this;
        editGroupFragment.show(getFragmentManager(), "");
        break;

      case R.id.group_profile_menu_leave_delete:
        AlertDialog.Builder leaveOrDeleteGroupAlertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo);
        // A joining user sees the leave-and-delete wording; anyone else sees plain delete.
        leaveOrDeleteGroupAlertDialogBuilder.setMessage((group.isJoining()) ? R.string.group_leave_and_delete_group_dialog : R.string.group_delete_group_dialog);
        leaveOrDeleteGroupAlertDialogBuilder.setPositiveButton((group.isJoining()) ? R.string.group_leave_and_delete : R.string.group_delete_upper_case, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // If CallManager's local id equals this board id, the talking room is cleared before
            // the board is deleted.
            if (CallManager.getInstance().getLocalId() != null &&
              CallManager.getInstance().getLocalId().longValue() == group.subscriberStatus.boardId) {
              CallManager.getInstance().setTalkingRoom(null, null, null);
            }
            // deleteGroup dismisses this profile and navigates away; deleteBoard is then called
            // with false as its second argument.
            deleteGroup();
            BoardManager.getInstance().deleteBoard(group.subscriberStatus.boardId, false);
          }
        });
        leaveOrDeleteGroupAlertDialogBuilder.setNegativeButton(R.string.group_cancel_upper_case, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
        leaveOrDeleteGroupAlertDialogBuilder.show();
        break;
    }

    return false;
  }

  @Override
  public void openInviteMembers() {
    SingleInviteFragment inviteFragment = SingleInviteFragment.newInstance(groupKey, BoardType.GROUP);
    inviteFragment.memberInviteListener = this;
    inviteFragment.show(getFragmentManager(), "");
  }

  @Override
  public void openAdminSettings() {
    // Requests the invite link; GroupLinkCallback opens the link dialog once it arrives, and that
    // dialog also offers regeneration.
    BoardManager.getInstance().retrieveGroupLink(group.subscriberStatus.boardId, new GroupLinkCallback(this));
  }

  @Override
  public void openAllMembers() {
    Long groupId = groupKey;
    GroupMembersFragment membersFragment = new GroupMembersFragment();
    if (groupId != null) {
      Bundle args = new Bundle();
      args.putLong("ViewAllMemberIDKey", groupId);
      membersFragment.setArguments(args);
    }
    membersFragment.show(getFragmentManager(), "");
  }

  @Override
  public void openGroupSettings(boolean isEditAllowed, boolean isInviteAllowed) {
    Long groupId = groupKey;
    GroupSettingFragment groupSettingFragment = new GroupSettingFragment();
    Bundle args = new Bundle();
    args.putBoolean("GroupSettingValueEditInfo", isEditAllowed);
    args.putBoolean("GroupSettingValueInviteOther", isInviteAllowed);
    if (groupId != null) {
      args.putLong("GroupSettingKeyID", groupId);
    }
    groupSettingFragment.setArguments(args);
    groupSettingFragment.listener = this;
    groupSettingFragment.show(getFragmentManager(), "");
  }

  @Override
  public void onGroupLeft(int position) {
    // position must point at the row 16 entry. It switches to delete before the lock is taken.
    items.get(position).leaveGroupSetting = new GroupProfileItem(
      R.drawable.ic_delete_board, getString(R.string.group_delete_group), null,
      GroupProfileItem.GroupItemAction.DELETE_GROUP);
    adapter.notifyItemChanged(position);
    listLock.lock();
    try {
      // Walking from the end keeps the indices of rows not yet visited valid after each removal.
      // It drops rows 7, 3 and 4, the user's own row 8, and the notification, invite-link and
      // settings entries.
      for (int i = items.size() - 1; i >= 0; i--) {
        if (items.get(i).viewType == 7) {
          items.remove(i);
          adapter.notifyItemRemoved(i);
        } else if (items.get(i).viewType == 4 ||
          items.get(i).viewType == 3) {
          items.remove(i);
          adapter.notifyItemRemoved(i);
        } else if (items.get(i).viewType == 8) {
          // the current user's own member row goes away
          if (items.get(i).member.contact.userId.longValue() == UserAccount.getInstance().myContact.userId.longValue()) {
            items.remove(i);
            adapter.notifyItemRemoved(i);
          }
        } else if (items.get(i).viewType == 2
          && (items.get(i).profileSetting.action == GroupProfileItem.GroupItemAction.NOTIFICATION ||
          items.get(i).profileSetting.action == GroupProfileItem.GroupItemAction.INVITE_LINK ||
          items.get(i).profileSetting.action == GroupProfileItem.GroupItemAction.SETTINGS)) {
          items.remove(i);
          adapter.notifyItemRemoved(i);
        }
      }
      // From the end, row 6 is removed only if no row 8 comes after it. For example, [.., 6, 16]
      // loses the 6, but [.., 6, 8, 16] keeps it because the loop stops at the 8.
      for (int i = items.size() - 1; i >= 0; i--) {
        if (items.get(i).viewType == 8) {
          break;
        }
        if (items.get(i).viewType == 6) {
          items.remove(i);
          adapter.notifyItemRemoved(i);
          break;
        }
      }
    } finally {
      listLock.unlock();
    }
  }

  @Override
  public void showDialog(android.support.v4.app.DialogFragment dialogFragment) {
    dialogFragment.show(getFragmentManager(), "");
  }

  @Override
  public void deleteGroup() {
    // The profile is dismissed first. After that the activity can be null, and then nothing more
    // happens.
    dismiss();
    if (getActivity() == null) return;
    View v = new View(getActivity());
    if (getActivity() instanceof MainActivity) {
      // A throwaway view with the fragment_navigation id is passed to MainActivity.onClick, so the
      // activity handles it as a navigation tap.
      v.setId(R.id.fragment_navigation);
      ((MainActivity) getActivity()).onClick(v);
    }
  }

  private void refreshToolbar() {
    if (groupToolbar == null)
      return;
    // The menu is cleared before it is inflated again, so repeated calls from onGroupChangedEvent
    // do not stack items.
    Menu menu = groupToolbar.getMenu();
    if (menu != null)
      menu.clear();
    groupToolbar.setNavigationIcon(R.drawable.ic_nav_back);
    groupToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });
    // canInvite picks the moderator menu; otherwise the non-moderator menu is used.
    if (group.canInvite()) {
      groupToolbar.inflateMenu(R.menu.group_profile_menu_moderator);
    } else {
      groupToolbar.inflateMenu(R.menu.group_profile_menu_non_moderator);
    }
    groupToolbar.setOnMenuItemClickListener(this);
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.contact_profile_avatar) {
      // Only an avatar tap is handled. It opens the group image in SharedMediaFragment2 as a
      // one-item list, and with a null status nothing opens.
      if (group.getStatus() != null) {
        List<Photo> photos = new ArrayList<>();
        photos.add(new Photo(group.subscriberStatus.boardId, group.getStatus(), 0L));
        SharedMediaFragment2.newInstance(Conversation2.ConversationType.GROUP, 0L, 2, 0L, 5, photos)
          .show(fragmentManager, "");
      }
    }
  }

  @Override
  public void onGroupEdited() {
    // Reloads the board. If it is missing, left-deleted or being deleted, the profile is dismissed
    // and the activity goes back.
    this.group = BoardManager.getInstance().getBoard(groupKey);
    if (this.group == null ||
      group.subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_LEFT_DELETE ||
      group.subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_DELETING) {
      dismiss();
      if (getActivity() != null) {
        getActivity().onBackPressed();
      }
    } else {
      // The ImageShowKey tag holds the last loaded image value. The avatar is reloaded only when
      // there is no tag or the tag differs from the current status.
      if (this.avatarView.getTag(R.string.ImageShowKey) == null ||
        !TextUtils.equals(String.valueOf(this.avatarView.getTag(R.string.ImageShowKey)), this.group.getStatus())) {
        try {
          updateAvatar(this.group.getStatus(), null, R.drawable.avatar_group_default, group.subscriber.boardId,
            (int) AppUtils.dpToPx(72), (int) AppUtils.dpToPx(72));
        } catch (Exception e) {
          Main.logger.error(e);
        }
      }

      listLock.lock();
      try {
        // An empty list means the rows were never built; the lock is still released by finally.
        if (items.size() == 0) {
          return;
        }
        // The subtext row is kept at index 0. An empty subtext removes an existing row 1, a new
        // text updates it, and a first subtext inserts it at 0 ahead of shared media.
        if (group.getSubtext() == null || group.getSubtext().length() == 0) {
          if (items.get(0).viewType == 1) {
            items.remove(0);
            adapter.notifyItemRemoved(0);
          }
        } else {
          if (items.get(0).viewType == 1) {
            items.get(0).text = group.getSubtext();
            adapter.notifyItemChanged(0);
          } else {
            GroupProfileRow row = new GroupProfileRow();
            row.viewType = 1;
            row.text = group.getSubtext();
            items.add(0, row);
            adapter.notifyItemInserted(0);
          }
        }
      } finally {
        listLock.unlock();
      }
    }
  }


  @Override
  public void onInvited(Long inviteeId, Integer historyCount) {
    // A single invitee is wrapped in a one-element list for inviteMembers.
    List<Long> invitees = new ArrayList<>();
    invitees.add(inviteeId);
    BoardSubscriberManager.getInstance().inviteMembers(groupKey, invitees, historyCount);
  }


  @Override
  public void onSettingsChanged(boolean isEditAllowed, boolean isInviteAllowed) {
    // The new permission flags from GroupSettingFragment are forwarded for this group key.
    BoardManager.getInstance().reopenBoardPermissions(groupKey, isEditAllowed, isInviteAllowed);
  }

  /**
   * Runs on a background thread (ASYNC), so it only copies board fields here and posts every row
   * and view change to the main handler. The event's stamp holds the group id.
   */
  @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.ASYNC)
  public void onGroupChangedEvent(IndexedCounter groupChangedEvent) {
    long groupId = groupChangedEvent.stamp;
    if (groupKey != groupId) {
      return;
    }

    SubscriberInfo board = BoardManager.getInstance().getBoard(groupKey);
    if (board == null) {
      return;
    }

    // The same group instance is updated in place rather than replaced, so anything holding this
    // reference sees the new fields.
    group.subscriberStatus = board.subscriberStatus;
    group.subscriber = board.subscriber;

    Main.mainHandler.post(new Runnable() {
      @Override
      public void run() {
        // The fragment may have been removed by the time the post runs.
        if (!isAdded()) return;

        setDetailText(String.format(getString(R.string.group_count_members)
          , group.subscriber.pendingCount < 0 ? 0 : group.subscriber.pendingCount));
        // onGroupEdited reloads group from BoardManager, so the checks below read the fresh board;
        // it may also dismiss the profile.
        onGroupEdited();
        refreshToolbar();
        // Once the user is no longer joining, membership-only rows are removed and the viewType 16
        // row switches to delete-group in place. A closed group keeps its rows, so it can be
        // reopened from its settings.
        if (!group.isJoining() && group.subscriber.lifecycle != BoardInfo2.BoardLifecycle.STATE_CLOSED) {
          // Walks backwards so that removals do not shift the rows still to be checked.
          for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).viewType == 2
              && (items.get(i).profileSetting.action == GroupProfileItem.GroupItemAction.NOTIFICATION ||
              items.get(i).profileSetting.action == GroupProfileItem.GroupItemAction.SETTINGS)) {
              items.remove(i);
              adapter.notifyItemRemoved(i);
            } else if (items.get(i).viewType == 4 || items.get(i).viewType == 3) {
              items.remove(i);
              adapter.notifyItemRemoved(i);
            } else if (items.get(i).viewType == 7) {
              items.remove(i);
              adapter.notifyItemRemoved(i);
            } else if (items.get(i).viewType == 16) {
              // The row 16 item is changed field by field rather than replaced, unlike in
              // onGroupLeft.
              items.get(i).leaveGroupSetting.action = GroupProfileItem.GroupItemAction.DELETE_GROUP;
              items.get(i).leaveGroupSetting.icon = R.drawable.ic_delete_board;
              items.get(i).leaveGroupSetting.title = getString(R.string.group_delete_group);
              adapter.notifyItemChanged(i);
            }
          }
        } else {
          // A privileged user gets a settings entry just before the first row 6 or 3, unless a
          // settings entry shows up earlier. For example, [1, media, notif, 6, ..] gets settings
          // inserted at index 3.
          if (group.isPrivileged()) {
            // add the settings row unless it is already listed
            for (int i = 0, size = items.size(); i < size; i++) {
              if (items.get(i).viewType == 2 &&
                items.get(i).profileSetting.action == GroupProfileItem.GroupItemAction.SETTINGS) {
                break;
              } else if (items.get(i).viewType == 6 ||
                items.get(i).viewType == 3) {
                GroupProfileRow row = new GroupProfileRow();
                row.viewType = 2;
                row.profileSetting = new GroupProfileItem(R.drawable.ic_nav_settings, getString(R.string.group_settings),
                  null, GroupProfileItem.GroupItemAction.SETTINGS);
                items.add(i, row);
                adapter.notifyItemInserted(i);
                break;
              }
            }
          } else {
            // A non-privileged user loses a settings entry if one appears before the first row 6
            // or 3.
            for (int i = 0, size = items.size(); i < size; i++) {
              if (items.get(i).viewType == 2 &&
                items.get(i).profileSetting.action == GroupProfileItem.GroupItemAction.SETTINGS) {
                items.remove(i);
                adapter.notifyItemRemoved(i);
                break;
              } else if (items.get(i).viewType == 6 || items.get(i).viewType == 3) {
                break;
              }
            }
          }
        }
      }
    });
  }

  @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
  public void onBoardMemberRemovedEvent(GroupWithMembers groupInfo) {
    // The event's groupId must match this board, and a null memberIds list is ignored.
    if (!(group == null || groupInfo.memberIds == null) && groupInfo.groupId == group.subscriberStatus.boardId) {
      // The ids are copied so the loop does not iterate over the event's own list.
      List<Long> memberIds = new ArrayList<>(groupInfo.memberIds);
      listLock.lock();
      try {
        if (memberListState != ChatFragment.DisplayMode.ADD) {
          return;
        }
        // For each id, the last matching member row (8) is removed; invited rows (4) are left
        // untouched.
        for (long id :
          memberIds) {
          for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).viewType == 8 && items.get(i).member.contact.userId == id) {
              items.remove(i);
              adapter.notifyItemRemoved(i);
              break;
            }
          }
        }
      } finally {
        listLock.unlock();
      }
    }
  }

  @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
  public void onBoardMemberAddedEvent(ThreadWithItems subscriberFetchHistory) {
    // The event's threadId is compared with this board id.
    if (subscriberFetchHistory.items == null || group == null || subscriberFetchHistory.threadId != group.subscriberStatus.boardId) {
      return;
    }
    final List<ContactBundle> added = new ArrayList<>(subscriberFetchHistory.items);
    if (added.size() == 0) return;

    final List<GroupProfileRow> subscribersToAdd = new ArrayList<>(added.size());
    boolean doInvited = true;
    listLock.lock();
    try {
      if (memberListState != ChatFragment.DisplayMode.ADD) {
        return;
      }
      for (ContactBundle member :
        added) {
        GroupProfileRow memberRow = new GroupProfileRow();
        memberRow.member = member;
        // An invited member becomes row 4; every other state becomes row 8.
        memberRow.viewType = member.callInfo.state == SubscriberState.INVITED
          ? 4
          : 8;
        subscribersToAdd.add(memberRow);
      }
      for (int i = items.size() - 1; i >= 0; i--) {
        // Only the first added member's state is read, so the whole batch is treated as invited or
        // joined based on it. A row 9, or a row 5 for an invited batch, turns placement off.
        if ((added.get(0).callInfo.state == SubscriberState.INVITED && items.get(i).viewType == 5)
          || items.get(i).viewType == 9) {
          doInvited = false;
          break;
        }
      }
      // skip rows that are already in the list
      for (int i = subscribersToAdd.size() - 1; i >= 0; i--) {
        if (i > subscribersToAdd.size() - 1) i = subscribersToAdd.size() - 1;
        if (i >= 0 && !(i == 0 && subscribersToAdd.size() == 0)) {
          // Matching on viewType first means only member rows (4 or 8) reach the userId
          // comparison.
          for (GroupProfileRow row : items) {
            if (row.viewType == subscribersToAdd.get(i).viewType
              && row.member.contact.userId.longValue() == subscribersToAdd.get(i).member.contact.userId.longValue()) {
              subscribersToAdd.remove(i);
              break;
            }
          }
        } else {
          break;
        }
      }
    } finally {
      listLock.unlock();
    }
    if (subscribersToAdd.size() == 0) return;

    final boolean finalDoInvited = doInvited;
    // This is posted even though the handler already runs on MAIN, so insertion happens after this
    // dispatch returns; the lock is taken again inside.
    Main.mainHandler.post(new Runnable() {
      @Override
      public void run() {
          listLock.lock();
          try {
            // itemCount is the size before anything is inserted in this run.
            int itemCount = items.size();
            int index;
            // An invited batch goes right after the header row 3. If there is no header, one is
            // created in front of row 6 and reported together with the batch. For example, with
            // row 6 at index 5 and two invitees, the range inserted is (5, 3).
            if (finalDoInvited && added.get(0).callInfo.state == SubscriberState.INVITED) {
              boolean added = false;
              for (index = 0; index < itemCount; index++) {
                if (items.get(index).viewType == 3) {
                  items.addAll(index + 1, subscribersToAdd);
                  adapter.notifyItemRangeInserted(index + 1, subscribersToAdd.size());
                  added = true;
                }
              }
              if (!added) {
                for (index = 0; index < itemCount; index++) {
                  if (items.get(index).viewType == 6) {
                    GroupProfileRow separator = new GroupProfileRow();
                    separator.text = getString(R.string.group_pending_invitations);
                    separator.viewType = 3;
                    items.add(index, separator);
                    items.addAll(index + 1, subscribersToAdd);
                    adapter.notifyItemRangeInserted(index, subscribersToAdd.size() + 1);
                    break;
                  }
                }
              }
            } else {
              // A joined batch goes after row 6, or after row 7 if that row directly follows. The
              // invited rows for the same users are then removed, and the header 3 is dropped when
              // the row after it is no longer a 4 or 5.
              if (finalDoInvited) {
                for (index = 0; index < itemCount; index++) {
                  if (items.get(index).viewType == 6) {
                    int indexToInsert = index;
                    indexToInsert++;
                    if (items.get(indexToInsert).viewType == 7) {
                      indexToInsert++;
                    }
                    items.addAll(indexToInsert, subscribersToAdd);
                    adapter.notifyItemRangeInserted(indexToInsert, subscribersToAdd.size());
                    break;
                  }
                }
                boolean doRemove = false;
                for (GroupProfileRow member : subscribersToAdd) {
                  for (index = 0; index < itemCount; index++) {
                    if ((isInvitedRowFor(index, member))) {
                      doRemove = true;
                      items.remove(index);
                      adapter.notifyItemRemoved(index);
                      break;
                    }
                  }
                }
                if (doRemove) {
                  for (index = 0; index < itemCount; index++) {
                    if (items.get(index).viewType == 3) {
                      int indexToInsert = index;
                      indexToInsert++;
                      if (indexToInsert < itemCount
                        && items.get(indexToInsert).viewType != 4
                        && items.get(indexToInsert).viewType != 5) {
                        items.remove(index);
                        adapter.notifyItemRemoved(index);
                        break;
                      }
                    }
                  }
                }
              }
            }
          } finally {
            listLock.unlock();
          }
        }

      private boolean isInvitedRowFor(int index, GroupProfileRow member) {
        // True for an invited row (4) whose userId matches the given member row.
        return items.get(index).viewType == 4
          && member.member.contact.userId.longValue() == items.get(index).member.contact.userId.longValue();
      }
    });
  }

  @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
  public void onBoardMemberCompletelyRemovedEvent(TimeHolder emptyGroupEvent) {
    // The event's time field carries the board id.
    if (!(group == null) && group.subscriberStatus.boardId == emptyGroupEvent.time) {
      listLock.lock();
      try {
        if (memberListState != ChatFragment.DisplayMode.ADD) {
          return;
        }
        // Removes every member row except the current user's, along with all rows 4 and 5; header
        // rows stay.
        for (int i = items.size() - 1; i >= 0; i--) {
          if (items.get(i).viewType == 8) {
            if (UserAccount.getInstance().myContact.userId.longValue() != items.get(i).member.contact.userId.longValue()) {
              items.remove(i);
              adapter.notifyItemRemoved(i);
            }
          } else if (items.get(i).viewType == 4 ||
            items.get(i).viewType == 5) {
            items.remove(i);
            adapter.notifyItemRemoved(i);
          }
        }
      } finally {
        listLock.unlock();
      }
    }
  }

  @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
  public void onBoardMemberModifiedEvent(SubscriberEntry boardMemberModifiedEvent) {
    // accountId carries the board id, and subscriberId carries the member whose role changed.
    if (group == null || group.subscriberStatus.boardId != boardMemberModifiedEvent.accountId) {
      return;
    }

    final long subId = boardMemberModifiedEvent.subscriberId;
    final SubscriberRole role = boardMemberModifiedEvent.role;

    listLock.lock();
    try {
      if (memberListState != ChatFragment.DisplayMode.ADD) {
        return;
      }
      // Only a member row (8) is updated, in place. The return inside try still releases the lock
      // through finally.
      for (int i = items.size() - 1; i >= 0; i--) {
        if (items.get(i).viewType == 8 && items.get(i).member.contact.userId == subId) {
          items.get(i).member.callInfo.role = role;
          adapter.notifyItemChanged(i);
          return;
        }
      }
    } finally {
      listLock.unlock();
    }
  }


  @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
  public void onBoardMemberModifiedLocalEvent(IdAndItem subscriberDiff) {
    // seq carries the board id, and item carries the changed subscriber.
    if (!(group == null || subscriberDiff.item == null) && group.subscriberStatus.boardId == subscriberDiff.seq) {
      final ContactBundle subscriber = subscriberDiff.item;
      if (subscriber == null)
        return;

      listLock.lock();
      try {
        if (memberListState != ChatFragment.DisplayMode.ADD) {
          return;
        }
        boolean found = false;
        // Matches a row 8 or 4 by the subscriber's id. The same state replaces the row's member,
        // and any other state removes the row.
        for (int i = items.size() - 1; i >= 0; i--) {
          if ((items.get(i).viewType == 8 || items.get(i).viewType == 4)
            && items.get(i).member.contact.userId.longValue() == subscriber.callInfo.subscriberId) {
            found = true;
            if (subscriber.callInfo.state == items.get(i).member.callInfo.state) {
              items.get(i).member = subscriber;
              adapter.notifyItemChanged(i);
            } else if (subscriber.callInfo.state == SubscriberState.JOINED) {
              items.remove(i);
              adapter.notifyItemRemoved(i);
              // After the removal no row matches, so the recursive call reaches insertMemberRow
              // under the new header. ReentrantLock lets the same thread take listLock again.
              onBoardMemberModifiedLocalEvent(new IdAndItem(subscriberDiff.seq, subscriber));
            } else if (subscriber.callInfo.state == SubscriberState.INVITED) {
              items.remove(i);
              adapter.notifyItemRemoved(i);
              onBoardMemberModifiedLocalEvent(new IdAndItem(subscriberDiff.seq, subscriber));
            } else {
              items.remove(i);
              adapter.notifyItemRemoved(i);
            }
            break;
          }
        }
        // A subscriber not yet listed is placed by state through insertMemberRow.
        if (!found) {
          insertMemberRow(subscriber);
        }
      } finally {
        listLock.unlock();
      }
    }

  }

  // Joined members go after the viewType 6 row (past a viewType 7 row), invited ones after the
  // viewType 3 header; other states are not listed.
  private void insertMemberRow(ContactBundle subscriber) {
    // The value -1 matches no viewType, so the loop finishes without inserting.
    int header = subscriber.callInfo.state == SubscriberState.JOINED ? 6
      : subscriber.callInfo.state == SubscriberState.INVITED ? 3 : -1;
    for (int i = 0; i < items.size(); i++) {
      if (items.get(i).viewType == header) {
        int index = i + 1;
        // Only the first header found is used. For example, with header 6 at index 4 and row 7 at
        // index 5, the new member row goes in at index 6.
        if (header == 6 && index < items.size() && items.get(index).viewType == 7) index++;
        GroupProfileRow row = new GroupProfileRow();
        row.member = subscriber;
        row.viewType = header == 6 ? 8 : 4;
        items.add(index, row);
        adapter.notifyItemInserted(index);
        return;
      }
    }
  }
}
