/*
 * Shows the profile of a single contact or a group inside a parent ContactFragment2, using a
 * parcelable model from the arguments. Contacts are loaded through ContactManager and passed to
 * profileCallback, which turns them into ProfileItem rows for ProfileAdapter, fills captionsByPeer
 * and muteStateByPeer, and picks listState. It then fetches the block status and last-online
 * captions asynchronously and applies them on the main thread. Taps on rows and in the bottom
 * sheet come back through the overridden action methods, which start calls, open chats, shared
 * media, encryption keys or a mute dialog. Calls waiting on a permission keep their target in the
 * pending fields so onRequestPermissionsResult can resume them.
 */
package com.pelratia.bisphoneplus.ui.contactprofile;

import android.support.v7.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.concurrent.ChatOpenedEvent;
import com.pelratia.bisphoneplus.concurrent.ResultHolder;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.networkManager.state.NetworkStateListener;
import com.pelratia.bisphoneplus.gallery.Photo;
import com.pelratia.bisphoneplus.gallery.browser.SharedMediaFragment2;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.messaging.ChatManager;
import com.pelratia.bisphoneplus.messaging.ContactEventTask;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.messaging.MutePolicyCallback;
import com.pelratia.bisphoneplus.messaging.NotifSettingsManager;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.contact.entity.MuteSetting;
import com.pelratia.bisphoneplus.contact.entity.PhoneEntity;
import com.pelratia.bisphoneplus.model.AlertMessage;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.ui.encryption.EncryptionKeyFragment;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.pelratia.bisphoneplus.util.PermissionUtils;
import com.pelratia.bisphoneplus.voip.CallManager2;

import core.comn.type.MutePolicy;
import core.comn.type.MuteState;
import core.conv.type.DFFieldParams;
import core.conv.type.DFState;
import core.conv.type.PeerSetting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The toolbar, recyclerView, setNameText, setDetailText and updateAvatar members used here are
 * inherited from the superclass of the same simple name in the ui package.
 */
public final class ContactProfileFragment extends com.pelratia.bisphoneplus.ui.ContactProfileFragment implements View.OnClickListener, ContactProfileBottomSheet.ProfileActions, ProfileListener {

	/**
	 * Must be implemented by the host context; onAttach throws if it is not, and openChat forwards
	 * the chosen contact through it.
	 */
	public interface ContactProfileFragmentInteraction {
		void onChatSelected(final ContactEntity contactEntity, long contactId);
	}

	/**
	 * Keyed by contact id; profileCallback sets each contact row's entry to false.
	 */
	android.support.v4.util.LongSparseArray<Boolean> muteStateByPeer;
	List<ContactPhonePair> contactEntries;

	/**
	 * Set by profileCallback to 0 for one contact, 2 for several accounts or 3 when none qualified
	 * (invite row); 1 is set before a single-contact load. The main-thread runnables read it to
	 * choose the detail text.
	 */
	int listState;

	/**
	 * Keyed by the contact id of each contact row built in profileCallback; it starts at "" and is
	 * replaced by the last-online text. Its key count decides whether the block status is fetched.
	 */
	android.support.v4.util.LongSparseArray<String> captionsByPeer;
	ContactForwardData profileModel;
	List<ProfileItem> profileItems;
	private ContactProfileFragmentInteraction interactionListener;
	ProfileAdapter profileAdapter;
	android.support.v4.app.FragmentManager fragmentManager;
	/**
	 * True when the pending call dials a phone number (onCallNumber), false when it is an app call
	 * (onCall); onRequestPermissionsResult uses it to choose which call to resume.
	 */
	private boolean callPendingPermission = false;
	private Long pendingPeerId;
	private String pendingCallNumber = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
										  Bundle savedInstanceState) {
		return inflater.inflate(R.layout.contact_profile_fragment, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDetach; while registered, onContactInfoChangedEvent
		// receives ResultHolder posts.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		super.onAttach(context);
		// The fragment cannot attach to a host that lacks the interaction interface, since
		// openChat calls it without a null check.
		if (context instanceof ContactProfileFragmentInteraction)
			interactionListener = (ContactProfileFragmentInteraction) context;
		else
			throw new RuntimeException(context.toString() + " must implement ContactProfileFragmentInteraction");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.setOnClickListener(this);
		// These collections are recreated on every view creation, so a rebuilt view starts with no
		// rows and no captions.
		muteStateByPeer = new android.support.v4.util.LongSparseArray<>();
		captionsByPeer = new android.support.v4.util.LongSparseArray<>();
		fragmentManager = getChildFragmentManager();
		profileItems = new ArrayList<>();
		profileAdapter = new ProfileAdapter(getActivity(), this);

		// Hides the parent ContactFragment2 toolbar while this profile is shown; onDetach() makes it
		// visible again.
		if (getView() != null) {
			((ContactFragment2) getParentFragment()).toolbar.setVisibility(View.GONE);
			// When the profile was opened from a chat, back closes the parent dialog; otherwise it
			// pops this fragment off the back stack. getArguments() is assumed non-null here.
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getArguments().getBoolean("intentFromChat", false)) {
						if (getParentFragment() instanceof android.support.v4.app.DialogFragment)
							((android.support.v4.app.DialogFragment) getParentFragment()).dismiss();
					} else {
						getFragmentManager().popBackStack();
					}
				}
			});
			recyclerView.setAdapter(profileAdapter);
		}

		if (getArguments() != null) {
			if (getArguments().containsKey("contactProfileModel")) {
				profileModel = getArguments().getParcelable("contactProfileModel");
				// Without a model nothing is loaded and the screen keeps its empty list.
				if (profileModel == null) return;

				// Group members are loaded by group id when one is set and non-zero, otherwise by
				// contact id and type; both paths end in profileCallback.
				if (ContactEntity.isGroupType(profileModel.type)) {
					if (profileModel.groupId != null && profileModel.groupId != 0)
						ContactManager.loadContactsByGroup(profileModel.groupId,
								profileCallback);
					else
						ContactManager.loadContactsByType(profileModel.contactId,
								profileModel.type, profileCallback);
					setNameText(profileModel.getTitle(getContext()));
					setDetailText("");
					loadAvatar();
				} else {
					listState = 1;

					final ProfileItem headerItem = new ProfileItem();
					headerItem.type = 1;
					headerItem.title = profileModel.phoneId == null ? getString(R.string.profile_not_assign_public_id) : profileModel.phoneId;
					setDetailText("");
					setNameText(profileModel.getTitle(getContext()));

					final long id = profileModel.contactId;

					// A contact that is not found locally is rebuilt from the model fields, so
					// profileCallback always receives a one-element list on this path.
					ContactManager.getInstance().loadContact(id,
							new Callback2<ContactEntity>() {
								@Override
								public void onResult(ContactEntity contact) {
									ArrayList<ContactPhonePair> data;
									if (contact == null) {
										ContactEntity c = new ContactEntity();
										c.userId = profileModel.contactId;
										c.phoneId = profileModel.phoneId;
										c.avatarUrl = profileModel.avatarUrl;
										c.name = profileModel.displayName;
										c.type = profileModel.type;
										final ContactPhonePair contactPhonePair = new ContactPhonePair(c, null);
										data = new ArrayList<ContactPhonePair>() {{
											add(contactPhonePair);
										}};
									} else {
										final ContactPhonePair contactPhonePair = new ContactPhonePair(contact);
										data = new ArrayList<ContactPhonePair>() {{
											add(contactPhonePair);
										}};
									}
									profileCallback.onResult(data);
								}
							}
					);
					loadAvatar();
				}
			}
		}
	}

	/**
	 * Requests an 80 dp square avatar; group types pass their contact id and others pass -1. Any
	 * failure is logged and the default drawable stays.
	 */
	private void loadAvatar() {
		try {
			updateAvatar(profileModel.avatarUrl, profileModel.avatarVersion,
					R.drawable.avatar_contact_default,
					isPeerTypeGroup() ? profileModel.contactId : -1,
					(int) AppUtils.dpToPx(80),
					(int) AppUtils.dpToPx(80));
		} catch (Exception e) {
			Main.logger.error(e);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);
		interactionListener = null;
		((ContactFragment2) getParentFragment()).toolbar.setVisibility(View.VISIBLE);
	}

	/**
	 * Types 2 and 3 count as groups only for the avatar id; the load path in onViewCreated uses
	 * ContactEntity.isGroupType instead.
	 */
	private boolean isPeerTypeGroup() {
		return profileModel.type == 2 || profileModel.type == 3;
	}

	/**
	 * Opens a bottom sheet for the matching member. The rows are phone, shared media and block,
	 * plus a notification row that is added last once its mute label is known.
	 */
	@Override
	public void onAvatarClick(final long peerId) {
		// contactEntries is null until profileCallback has run, so a tap before loading finishes
		// is ignored.
		if (contactEntries == null) {
			Main.logger.warn("WTFF!! debug this issue");
			return;
		}

		for (final ContactPhonePair pair : contactEntries) {
			if (pair.contactEntity.userId == peerId) {
				ContactManager.getInstance().checkContact(pair.contactEntity.userId, new Callback2<Boolean>() {
					@Override
					public void onResult(final Boolean blocked) {

						ProfileItem profileItem = new ProfileItem();
						// A pair without a phone entry falls back to the model's phone number for
						// its title.
						profileItem.title = pair.phoneEntity == null ? profileModel.phoneNumber : pair.phoneEntity.phone;
						profileItem.subtitle = pair.contactEntity.phoneId;
						profileItem.avatarUrl = pair.contactEntity.avatarUrl;
						profileItem.avatarVersion = pair.contactEntity.localAvatarId;
						profileItem.contactId = pair.contactEntity.userId;

						final ArrayList<ProfileItem> list = new ArrayList<>();
						list.add(profileItem);
						// Passing false leaves out the notification and encryption rows, because
						// the notification row is built below with its own label.
						addContactActionItems(list, pair.contactEntity.userId, false);

						final ProfileItem notificationItem = new ProfileItem();
						notificationItem.contactId = pair.contactEntity.userId;
						notificationItem.title = getString(R.string.profile_notifications);
						notificationItem.avatarVersion = R.drawable.ic_profile_notifications;
						notificationItem.type = 8;

						// Adds the notification row and shows the sheet with the block flag. It
						// runs at once when a cached conversation supplies the mute state, or
						// later after the settings load.
						final Callback2 bottomSheetOpen = new Callback2<Void>() {
							@Override
							public void onResult(Void aVoid) {
								list.add(notificationItem);
								Bundle b = new Bundle();
								b.putParcelableArrayList("contactProfileBottomSheet", list);
								b.putParcelable("contactProfileBottomSheetContact", pair);
								b.putBoolean("contactProfileBottomSheetBlocked", blocked);
								ContactProfileBottomSheet frag = new ContactProfileBottomSheet();
								frag.callback = ContactProfileFragment.this;
								frag.setArguments(b);
								frag.show(fragmentManager, frag.getTag());
							}
						};

						final ConversationItem conversationLoaded = ChatManager.getInstance().getMessage(pair.contactEntity.userId);

						if (conversationLoaded == null) {
							// Shown as unmuted until the loaded settings replace it; a null
							// setting keeps this label.
							notificationItem.subtitle = getString(R.string.profile_un_mute);
							NotifSettingsManager.getInstance().loadSettingsAsync(pair.contactEntity.userId,
									new Callback2<MuteSetting>() {
										@Override
										public void onResult(final MuteSetting muteSetting) {
											if (muteSetting != null)
												notificationItem.subtitle = MuteSetting.formatMuteLabel(
														getContext(), muteSetting.policy,
														muteSetting.muteHours);
											bottomSheetOpen.onResult(null);
										}
									});
						} else {
							notificationItem.subtitle = MuteSetting.getMuteLabel(getContext(),
									conversationLoaded.mute);
							bottomSheetOpen.onResult(null);
						}
					}
				});
				// Only the first pair whose user id matches is used.
				return;
			}
		}
	}

	@Override
	public void onBlockToggled(long contactId, boolean checked) {
		// The block flag is handed to ChatManager.setFocused for this contact.
		ChatManager.getInstance().setFocused(contactId, checked);
		int i = 0;
		// the label sits on the block item, of type 7
		for (final ProfileItem p : profileItems) {
			if (p.type == 7) {
				if (checked) {
					p.title = getString(R.string.profile_un_block_user);
				} else {
					p.title = getString(R.string.profile_block_user);
				}
				break;
			}
			i++;
		}
		// i counts the rows before the block row and so gives its adapter position, since the
		// adapter was given profileItems.
		profileAdapter.notifyItemChanged(i);
	}

	/**
	 * Runs on the main thread; the event's result is the ContactEntity that changed.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onContactInfoChangedEvent(ResultHolder holder) {
		// Ignored when isAdded() is false or the event carries no contact.
		if (!isAdded() || holder.result == null)
			return;

		ContactEntity contactEntity = holder.result;
		// Only the contact shown on this profile is applied; a model without a contact id ignores
		// every event.
		if (profileModel.contactId == null ||
				contactEntity.userId.longValue() != profileModel.contactId.longValue())
			return;

		try {
			// Storing the new URL keeps the avatar viewer in onClick in step with the refreshed
			// image.
			profileModel.avatarUrl = contactEntity.avatarUrl;
			updateAvatar(contactEntity.avatarUrl, contactEntity.localAvatarId,
					R.drawable.avatar_contact_default,
					isPeerTypeGroup() ? contactEntity.userId : -1, (int) AppUtils.dpToPx(80), (int) AppUtils.dpToPx(80));
			setNameText(contactEntity.getName());
		} catch (Exception e) {
			Main.logger.error(e);
		}
	}

	@Override
	public void onSendMedia(long peerId) {
		final ConversationItem conversationLoaded = ChatManager.getInstance().getMessage(peerId);
		// Uses the cached conversation's subscriber parentId, or 0 when no conversation is cached.
		SharedMediaFragment2.newInstance(
				Conversation2.ConversationType.CHAT, conversationLoaded == null ? 0 : conversationLoaded.subscriber.parentId, 0,
				0, 4, null).show(getActivity().getSupportFragmentManager(), "ForwardFragment");
	}

	@Override
	public void onNotificationClick(final long contactId) {
		// With a null callback the dialog only updates the notification rows and the peer setting.
		loadNotificationSubtitle(contactId, null);
	}

	@Override
	public void onCallNumber(long id, String number) {
		// Calls start only when the network state is SYNCED; otherwise a failure alert is posted
		// and no pending state is stored.
		if (NetworkManager.getInstance().connState == NetworkStateListener.NetworkState.SYNCED) {
			callPendingPermission = true;
			if (!PermissionUtils.isPermissionGranted(2)) {
				pendingCallNumber = number;
				pendingPeerId = id;
				// Request code 14 is the one onRequestPermissionsResult checks; the number and
				// peer wait in the pending fields until then.
				PermissionUtils.requestPermission(this, 2, 14);
			} else
				CallManager2.getInstance().startOutgoingCall(id, number);
		} else {
			AlertMessage.postCallFailure("can not connect to server");
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array, as when the request is interrupted, leaves the pending call
		// unstarted.
		if (grantResults.length == 0) return;

		if (requestCode == 14) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// onCall sets callPendingPermission to false, so an app call to pendingPeerId
				// resumes. onCallNumber sets it to true, so the else branch dials
				// pendingCallNumber, but only when a number was stored.
				if (pendingPeerId != null && !callPendingPermission) {
					CallManager2.getInstance().startAppCall(pendingPeerId);
				} else {
					if (pendingCallNumber != null) {
						CallManager2.getInstance().startOutgoingCall(pendingPeerId, pendingCallNumber);
					}
				}
			}
		}
	}

	@Override
	public void onEncryptionClick(long contactId) {
		// Uses the child fragment manager so the key dialog belongs to this fragment.
		EncryptionKeyFragment.newInstance(contactId).show(getChildFragmentManager(), "");
	}

	@Override
	public void loadNotificationSubtitle(long contactId, final Callback2<String> callback) {
		final Context context = getContext();

		// The order of these labels must match the switch indices below: 0 unmute, 1 mute, 2 to 4
		// timed mutes.
		final CharSequence[] muteTimes = {context.getString(R.string.profile_un_mute),
				context.getString(R.string.profile_mute),
				context.getString(R.string.profile_mute_1_hour),
				context.getString(R.string.profile_mute_2_hour),
				context.getString(R.string.profile_mute_1_day)};

		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleInfo);
		builder.setTitle(R.string.profile_notifications);
		builder.setItems(muteTimes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int index) {
				// Defaults to unmute with no duration, which also covers any index outside the
				// switch.
				Integer timeSecond = 0;
				MutePolicy mutePolicy = MutePolicy.UNMUTE;
				switch (index) {
					case 0:
						mutePolicy = MutePolicy.UNMUTE;
						break;
					case 1:
						mutePolicy = MutePolicy.MUTE;
						break;
					case 2:
						mutePolicy = MutePolicy.MUTE_UNTIL;
						timeSecond = 1 * 60 * 60;
						break;
					case 3:
						mutePolicy = MutePolicy.MUTE_UNTIL;
						timeSecond = 2 * 60 * 60;
						break;
					case 4:
						mutePolicy = MutePolicy.MUTE_UNTIL;
						timeSecond = 24 * 60 * 60;
						break;
				}

				// Every notification row (type 8) gets the new label and is redrawn at its own
				// position.
				for (int i = profileItems.size() - 1; i >= 0; i--) {
					ProfileItem p = profileItems.get(i);
					if (p.type == 8) {
						p.subtitle = MuteSetting.formatMuteLabel(
								getContext(), mutePolicy, timeSecond / (60 * 60));
						profileAdapter.notifyItemChanged(i);
					}
				}
				if (callback != null)
					callback.onResult(MuteSetting.formatMuteLabel(
							getContext(), mutePolicy, timeSecond / (60 * 60)));
				final ChatManager contactManager = ChatManager.getInstance();
				final MutePolicy finalMutePolicy = mutePolicy;
				final int finalMuteTimes = timeSecond;
				// The rows are relabelled before this request returns; the server update carries
				// the policy and the duration in seconds, and MutePolicyCallback gets the same
				// values.
				contactManager.updatePeerSetting(contactId,
						new PeerSetting(null, new MuteState(finalMutePolicy, finalMuteTimes), null),
						new MutePolicyCallback(contactManager, contactId, finalMutePolicy, finalMuteTimes));
			}
		});
		builder.show();

	}

	@Override
	public void onClick(View v) {
		// Only the avatar view is handled; other clicks, including those on the root view, do
		// nothing.
		switch (v.getId()) {
			case R.id.contact_profile_avatar: {
				final List<Photo> list = new ArrayList<>();
				// The photo viewer opens only when the model has an avatar URL, giving a one-photo
				// list.
				if (profileModel.avatarUrl != null) {
					list.add(new Photo(profileModel.contactId, profileModel.avatarUrl, 0));
				}
				if (list.size() > 0)
					SharedMediaFragment2.newInstance(
							Conversation2.ConversationType.CHAT, 0, 2,
							0, 5, list).show(getActivity().getSupportFragmentManager(), "");
			}
			break;
		}
	}

	@Override
	public void onCall(final long id) {
		if (NetworkManager.getInstance().connState == NetworkStateListener.NetworkState.SYNCED) {
			// False marks an app call, so a granted permission later resumes startAppCall.
			callPendingPermission = false;
			if (!PermissionUtils.isPermissionGranted(2)) {
				pendingPeerId = id;
				PermissionUtils.requestPermission(this, 2, 14);
			} else
				CallManager2.getInstance().startAppCall(id);
		} else {
			AlertMessage.postCallFailure("can not connect to server");
		}
	}

	@Override
	public void openChat(final long peerId) {
		if (contactEntries == null) {
			Main.logger.warn("WTFF!! debug this issue");
			return;
		}

		for (final ContactPhonePair pair : contactEntries) {
			if (pair.contactEntity.userId == peerId) {
				// When the repository's userIid already equals this peer, the listener is not
				// called again, but ChatOpenedEvent is still posted.
				if (MessageRepository.getInstance().userIid != peerId) {
					interactionListener.onChatSelected(pair.contactEntity, pair.contactEntity.userId);
				}
				EventBus.getDefault().post(new ChatOpenedEvent());
				return;
			}
		}
	}

	/**
	 * Receives every loaded contact list, from either the group or the single-contact path, and
	 * rebuilds the rows from it. A null list is ignored.
	 */
	final Callback2<List<ContactPhonePair>> profileCallback = new Callback2<List<ContactPhonePair>>() {
		@Override
		public void onResult(final List<ContactPhonePair> contactEntities) {
			if (contactEntities != null) {
				contactEntries = contactEntities;
				listState = 0;
				int count = 0;
				// An empty result is replaced by one pair built from the model, so the screen
				// always has a row to show; the passed list itself is changed.
				if (contactEntities.size() == 0) {
					final ContactEntity c = new ContactEntity();
					c.userId = profileModel.contactId;
					c.phoneId = profileModel.phoneId;
					c.avatarUrl = profileModel.avatarUrl;
					c.name = profileModel.displayName;
					c.type = profileModel.type;
					contactEntities.add(new ContactPhonePair(c, null));
				}
				for (final ContactPhonePair pair : contactEntities) {
					// A pair counts as an account when its phone entry's type, or the contact's
					// type if it has no phone, is known; all other pairs become type 3 rows
					// appended after the rest.
					if ((pair.phoneEntity == null && PhoneEntity.isKnownType(pair.contactEntity.type)) ||
							(pair.phoneEntity != null && PhoneEntity.isKnownType(pair.phoneEntity.type))) {
						// A known phone with user id 0 is not counted; instead a ContactEventTask
						// for that phone is submitted to the background pool.
						if (pair.contactEntity.userId == 0 && pair.phoneEntity != null) {
							BackgroundTaskExecutor.backgroundPool.submit(new ContactEventTask(ContactManager.getInstance(), pair.phoneEntity.phone));
						} else {
							count++;
							final ProfileItem profileItem = new ProfileItem();
							profileItem.type = 0;

							if (pair.phoneEntity != null) {
								profileItem.title = pair.phoneEntity.phone;
								profileItem.subtitle = pair.contactEntity.phoneId;
								profileItem.contactId = pair.contactEntity.userId;
								profileItem.avatarUrl = pair.contactEntity.avatarUrl;
								profileItem.avatarVersion = pair.contactEntity.localAvatarId;
								// Contact rows are inserted at the front, so they stay ahead of
								// appended rows but end up in reverse load order.
								profileItems.add(0, profileItem);

								captionsByPeer.put(profileItem.contactId, "");
								muteStateByPeer.put(profileItem.contactId, false);
								// Only pairs that have a phone entry are passed to updateContact.
								ContactManager.getInstance().updateContact(pair.contactEntity, true, null);
							} else {
								profileItem.title = pair.contactEntity.getName();
								profileItem.subtitle = pair.contactEntity.phoneId;
								profileItem.contactId = pair.contactEntity.userId;
								profileItems.add(0, profileItem);

								captionsByPeer.put(profileItem.contactId, "");
								muteStateByPeer.put(profileItem.contactId, false);
								// A counted pair without a phone entry stops the loop, so any
								// later pairs add no rows.
								break;
							}
						}
					} else {
						final ProfileItem profileItem = new ProfileItem();
						profileItem.type = 3;
						// The pair built from the model has no phone entry; the model holds its number.
						profileItem.title = pair.phoneEntity == null ? profileModel.phoneNumber : pair.phoneEntity.phone;
						profileItem.contactId = pair.phoneEntity == null ? pair.contactEntity.userId : pair.phoneEntity.contactId;
						profileItems.add(profileItem);
					}
				}
				// No counted account: an invite row is appended and state 3 clears the detail
				// text.
				if (count == 0) {
					listState = 3;
					addInviteItem(profileItems);
				}

				else if (count == 1) {

					listState = 0;
					// With exactly one account, its action rows use the single key in
					// captionsByPeer and include notifications.
					addContactActionItems(profileItems, captionsByPeer.keyAt(0), true);
				} else {
					listState = 2;
					// leading contact items switch to the multi-account layout
					for (final ProfileItem profileItem : profileItems) {
						if (profileItem.type != 0)
							break;
						profileItem.type = 2;
					}
				}
				final int finalCount = count;
				// Callbacks may arrive off the main thread, so adapter and header updates are
				// posted to the main handler.
				Main.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						profileAdapter.setItems(profileItems);
						switch (listState) {
							case 0:
							case 1:
								break;
							case 2:
								// With three accounts, for example, the detail reads "3 " followed
								// by the accounts string.
								setDetailText(String.format(Locale.getDefault(), "%d %s", finalCount, getString(R.string.profile_BisPhone_accounts)));
								break;
							default:
								setDetailText("");
								break;
						}
					}
				});

				// Every peer's last-online text is fetched; the block status is checked only when
				// there is exactly one peer.
				int cnt = captionsByPeer.size();
				for (int i = 0; i < cnt; i++) {
					final long peerId = captionsByPeer.keyAt(i);
					if (captionsByPeer.size() == 1) {
						ContactManager.getInstance().checkContact(peerId,
								new Callback2<Boolean>() {
									@Override
									public void onResult(final Boolean blocked) {
										Main.mainHandler.post(new Runnable() {
											@Override
											public void run() {
												profileAdapter.setBlocked(blocked);

												// The unblock label goes on the type 7 row,
												// matching onBlockToggled.
												if (blocked) {
													int j = 0;
													for (final ProfileItem p : profileItems) {
														if (p.type == 7) {
															p.title = getString(R.string.profile_un_block_user);
															profileAdapter.notifyItemChanged(j);
															break;
														}
														j++;
													}
												}
											}
										});
									}
								});
					}

					ChatManager.getInstance().fetchLastOnline(getContext(),
							peerId, new Callback2<String>() {
								@Override
								public void onResult(final String lastOnline) {
									Main.mainHandler.post(new Runnable() {
										@Override
										public void run() {
											// The caption is stored for every peer but shown only
											// in states 0 and 1; state 2 keeps the account count.
											captionsByPeer.put(peerId, lastOnline);
											if (listState == 0 || listState == 1)
												setDetailText(lastOnline);
										}
									});
								}
							});
				}
			}
		}
	};

	/**
	 * Appends an invite row of type 5 after all the other rows.
	 */
	private void addInviteItem(List<ProfileItem> items) {
		final ProfileItem inviteItem = new ProfileItem();
		inviteItem.title = getString(R.string.profile_invite_to_Bisphone);
		inviteItem.type = 5;
		items.add(inviteItem);
	}

	/**
	 * Appends shared media (type 6) and block (type 7) rows, and with withNotifications also a
	 * notification row (type 8) and, when allowed, an encryption row (type 9). For these rows
	 * avatarVersion holds the icon drawable.
	 */
	private void addContactActionItems(List<ProfileItem> items, final long contactId, boolean withNotifications) {
		final ProfileItem sharedMediaItem = new ProfileItem();
		sharedMediaItem.contactId = contactId;
		sharedMediaItem.title = getString(R.string.gallery_shared_media);
		sharedMediaItem.avatarVersion = R.drawable.ic_profile_shared_media;
		sharedMediaItem.type = 6;

		final ProfileItem blockItem = new ProfileItem();
		blockItem.contactId = contactId;
		blockItem.title = getString(R.string.profile_block_user);
		blockItem.avatarVersion = R.drawable.ic_profile_block;
		blockItem.type = 7;

		items.add(sharedMediaItem);
		items.add(blockItem);

		if (withNotifications) {
			final ProfileItem notificationItem = new ProfileItem();
			notificationItem.contactId = contactId;
			notificationItem.title = getString(R.string.profile_notifications);
			notificationItem.avatarVersion = R.drawable.ic_profile_notifications;
			notificationItem.type = 8;

			final ConversationItem conversationLoaded = ChatManager.getInstance().getMessage(contactId);

			// With no cached conversation the row starts as unmuted and is relabelled when the
			// stored settings arrive.
			if (conversationLoaded == null) {
				notificationItem.subtitle = getString(R.string.profile_un_mute);
				NotifSettingsManager.getInstance().loadSettingsAsync(contactId, new Callback2<MuteSetting>() {
					@Override
					public void onResult(final MuteSetting muteSetting) {
						// Missing settings fall back to a default MuteSetting for this contact.
						final MuteSetting setting = muteSetting == null ? new MuteSetting(contactId) : muteSetting;
						Main.mainHandler.post(new Runnable() {
							@Override
							public void run() {
								// The relabel searches profileItems, not the items argument, and
								// updates each type 8 row it finds there.
								for (int i = profileItems.size() - 1; i >= 0; i--) {
									ProfileItem p = profileItems.get(i);
									if (p.type == 8) {
										profileItems.get(i).subtitle = MuteSetting.formatMuteLabel(
												getContext(), setting.policy, setting.muteHours);
										profileAdapter.notifyItemChanged(i);
									}
								}
							}
						});
					}
				});
			} else {
				notificationItem.subtitle = MuteSetting.getMuteLabel(getContext(),
						conversationLoaded.mute);
			}

			items.add(notificationItem);
			// The encryption state comes from decoding the conversation's subscriber payload; a
			// decode IOException is printed and the encryption row is left out.
			try {
				final ConversationItem conversation = ChatManager.getInstance().getMessage(contactId);
				if (conversation != null && conversation.subscriber.payload != null) {
					final DFFieldParams params = DFFieldParams.ADAPTER.decode(conversation.subscriber.payload);
					// offered only once this account took part in the key exchange
					if (params != null && params.state == DFState.KEY_PART_EXCHANGED &&
							(params.follower.appId.intValue() == UserAccount.getInstance().appId
									|| params.starter.appId.intValue() == UserAccount.getInstance().appId)) {
						final ProfileItem encryptionItem = new ProfileItem();
						encryptionItem.type = 9;
						encryptionItem.title = getString(R.string.Encryption);
						encryptionItem.contactId = contactId;
						encryptionItem.avatarVersion = R.drawable.ic_profile_encryption;

						items.add(encryptionItem);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
