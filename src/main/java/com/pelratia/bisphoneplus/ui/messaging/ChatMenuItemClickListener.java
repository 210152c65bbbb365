/*
 * Handles the chat toolbar menu: going back, deleting or leaving the conversation, starting or
 * cancelling the secret-chat key exchange, starting a group talk, and placing a free call. Each
 * branch reads state held on the shared ChatFragment, such as conversation type, pendingState,
 * conversationId and permission flags. It then either acts directly or opens a confirmation
 * dialog. That dialog's buttons are listener objects built around this instance, so they can reach
 * the same fragment.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.audioManager.MusicPlayer;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.networkManager.state.NetworkStateListener.NetworkState;
import com.pelratia.bisphoneplus.messaging.KeyExchangeManager;
import com.pelratia.bisphoneplus.model.AlertMessage;
import com.pelratia.bisphoneplus.util.PermissionUtils;

import core.comn.type.SendingStatus;

final class ChatMenuItemClickListener implements Toolbar.OnMenuItemClickListener
{
	// Internal variable
	final ChatFragment chatFragment;

	// Internal constructor
	ChatMenuItemClickListener(final ChatFragment fragment)
	{
		chatFragment = fragment;
	}

	// Overridden methods
	@Override
	public final boolean onMenuItemClick (final MenuItem item)
	{
		switch (item.getItemId())
		{
			// Back
			case android.R.id.home:
				chatFragment.getActivity().onBackPressed();
				// The texting status is reported as cancelled only after the activity has handled
				// back.
				chatFragment.updateSendingStatus(SendingStatus.CANCELED_TEXTING);
				break;

			// Delete chat
			case R.id.menu_chat_delete_chat:
				// Each conversation type gets its own message and positive action. Channels use
				// CloseChatConfirmListener, one-to-one chats DeleteChatConfirmListener, and groups
				// ExitChatConfirmListener, each with a different cancel listener. Any other type
				// shows no dialog.
				switch (chatFragment.conversation.type)
				{
					case CHANNEL:
						final AlertDialog.Builder adadChannel = new AlertDialog.Builder(chatFragment.getActivity(), R.style.AppCompatAlertDialogStyleInfo);
						adadChannel.setTitle(R.string.profile_BisPhone);
						adadChannel.setMessage(R.string.channel_dialog_leave_and_delete_channel);
						adadChannel.setPositiveButton(R.string.group_leave_and_delete, new CloseChatConfirmListener(this));
						adadChannel.setNegativeButton(R.string.group_cancel_upper_case, new DialogCancelOnlyListener(this));
						adadChannel.show();
						break;
					case CHAT:
						final AlertDialog.Builder adadUser = new AlertDialog.Builder(chatFragment.getActivity(), R.style.AppCompatAlertDialogStyleInfo);
						adadUser.setTitle(R.string.profile_BisPhone);
						adadUser.setMessage(R.string.conversation_delete_chat_dialog);
						adadUser.setPositiveButton(R.string.group_delete_upper_case, new DeleteChatConfirmListener(this));
						adadUser.setNegativeButton(R.string.group_cancel_upper_case, new DialogDismissListener(this));
						adadUser.show();
						break;
					case GROUP:
						final AlertDialog.Builder adadGroup = new AlertDialog.Builder(chatFragment.getActivity(), R.style.AppCompatAlertDialogStyleInfo);
						adadGroup.setTitle(R.string.profile_BisPhone);
						adadGroup.setMessage(R.string.group_leave_and_delete_group_dialog);
						adadGroup.setPositiveButton(R.string.group_leave_and_delete, new ExitChatConfirmListener(this));
						adadGroup.setNegativeButton(R.string.group_cancel_upper_case, new DialogCancelListener(this));
						adadGroup.show();
						break;
				}
				break;

			// Exchange keys
			case R.id.menu_chat_secret_chat:
				// EXCHANGED_REMOTE, AWAITING_STARTER and IDLE all (re)start the key exchange by
				// fetching field params. AWAITING_FOLLOWER_SELF cancels the pending invitation
				// instead, and any other state ignores the tap.
				switch (chatFragment.pendingState)
				{
					case KeyExchangeManager.ExchangeStatus.EXCHANGED_REMOTE:
						KeyExchangeManager.getInstance().fetchFieldParams(chatFragment.conversationId);
						break;
					case KeyExchangeManager.ExchangeStatus.AWAITING_STARTER:
						KeyExchangeManager.getInstance().fetchFieldParams(chatFragment.conversationId);
						break;
					case KeyExchangeManager.ExchangeStatus.AWAITING_FOLLOWER_SELF:
						chatFragment.cancelInvitation();
						break;
					case KeyExchangeManager.ExchangeStatus.IDLE:
						KeyExchangeManager.getInstance().fetchFieldParams(chatFragment.conversationId);
						break;
					default:
						break;
				}
				break;

			// Group talk initiated
			case R.id.menu_chat_group_talking:
				// Group talk needs a synced connection. Otherwise only a call-failure alert is
				// posted and no fragment state changes.
				if (NetworkManager.getInstance().connState == NetworkState.SYNCED)
				{
					// callPending is cleared before the permission check, so it is false whichever
					// branch runs.
					chatFragment.callPending = false;

					// When permission code 2 is granted, the speakerphone is turned off and
					// playback paused for Bluetooth before the group description dialog opens.
					if (PermissionUtils.isPermissionGranted(2))
					{
						MusicPlayer.getInstance().setSpeakerphone(false);
						MusicPlayer.getInstance().pauseForBluetooth();
						chatFragment.showGroupDescriptionDialog();
					}
					else
					{
						// Both flags are set before asking, so they already hold when the result
						// for request code 14 reaches the fragment.
						chatFragment.isTalkingRoom = true;
						chatFragment.awaitingPermission = true;
						PermissionUtils.requestPermission(chatFragment, 2, 14);
					}
				}
				else
				{
					AlertMessage.postCallFailure("can not connect to server");
				}
				break;

			// Make free call
			case R.id.menu_chat_free_call:
				// startCall is a static helper that takes the fragment as its argument.
				ChatFragment.startCall(chatFragment);
				break;

		}
		// Every id, including unhandled ones, is reported as consumed.
		return true;
	}
}
