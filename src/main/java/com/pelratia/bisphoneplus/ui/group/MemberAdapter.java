/*
 * Binds rows of group members: the display name, an admin badge for any role other than MEMBER,
 * and an avatar loaded at 40dp. The list is the caller's own object, so the caller mutates it and
 * issues the notify calls. Tapping a row opens a contact profile through the listener, except on
 * the current user's own row. A long press passes the row's adapter position to the listener.
 */
package com.pelratia.bisphoneplus.ui.group;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.contact.entity.ContactBundle;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactFragment2;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import core.bord.type.SubscriberRole;

import java.util.ArrayList;
import java.util.List;

final class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MemberViewHolder> {
	private LayoutInflater inflater;
	/**
	 * Same ArrayList reference the owner passed in; the constructor keeps it without copying.
	 */
	private List<ContactBundle> members;
	private Context context;
	
	MemberAdapter.MemberActionListener listener;
	
	MemberAdapter(Context context, ArrayList<ContactBundle> members) {
		this.context = context;
		this.members = members;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public void onBindViewHolder(MemberAdapter.MemberViewHolder holder, int position) {
		holder.nameView.setText(members.get(holder.getAdapterPosition()).contact.getDisplayName());
		holder.statusImage.setVisibility(View.VISIBLE);
		
		// Any role other than MEMBER, such as ADMIN or LEADER, shows the badge. MEMBER hides it
		// with GONE, so it takes no space.
		if (members.get(holder.getAdapterPosition()).callInfo.role != SubscriberRole.MEMBER) {
			holder.statusImage.setImageResource(R.drawable.ic_board_admin);
		} else {
			holder.statusImage.setVisibility(View.GONE);
		}
		
		// Avatar failures are only logged, so the name and badge stay bound even when loading
		// throws.
		try {
			final Long localAvatarId = members.get(holder.getAdapterPosition()).contact.localAvatarId;
			final Long contactId = members.get(holder.getAdapterPosition()).contact.userId;
			// Requests a 40dp square, converted to pixels for both width and height.
			ImageLoader2.getInstance().loadContact(holder.avatar,
					members.get(holder.getAdapterPosition()).contact.avatarUrl, localAvatarId,
					R.drawable.avatar_contact_default, contactId,
					(int) AppUtils.dpToPx(40.0F), (int) AppUtils.dpToPx(40.0F));
		} catch (Exception e) {
			Main.logger.error(e);
		}
	}
	
	@Override
	public int getItemCount() {
		// Reports zero rows if the list reference is null.
		return members == null ? 0 : members.size();
	}
	
	@Override
	public MemberAdapter.MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MemberAdapter.MemberViewHolder(inflater.inflate(R.layout.row_group_profile_contact, parent, false));
	}
	
	final class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
			View.OnLongClickListener {
		RoundedImageView avatar;
		TextView nameView;
		ImageView statusImage;
		
		MemberViewHolder(View view) {
			super(view);
			view.setOnClickListener(this);
			view.setOnLongClickListener(this);
			avatar = (RoundedImageView) view.findViewById(R.id.row_group_profile_contact_avatar);
			nameView = (TextView) view.findViewById(R.id.row_group_profile_contact_name);
			statusImage = (ImageView) view.findViewById(R.id.row_group_profile_contact_status_image);
		}
		
		@Override
		public void onClick(View v) {
			// Clicking the current user's own row does nothing
			if (UserAccount.getInstance().myContact.userId.equals(members.get(getAdapterPosition()).contact.userId)) {
				return;
			}
			
			// With no listener set, a tap does nothing.
			if (listener != null) {
				ContactFragment2 contactFragment = ContactFragment2
						.newInstance(true, members.get(getAdapterPosition()).contact);
				listener.showAddContactDialog(contactFragment);
			}
		}
		
		@Override
		public boolean onLongClick(View v) {
			// Passes the adapter position; the fragment reads members at that same index.
			listener.onMemberLongClick(getAdapterPosition());
			return true;
		}
	}
	
	/**
	 * Implemented by the owner of the list. showAddContactDialog receives a ready profile dialog
	 * to show, and onMemberLongClick receives the pressed row's adapter position.
	 */
	interface MemberActionListener {
		void showAddContactDialog(DialogFragment dialog);
		
		void onMemberLongClick(int position);
	}
}
