/*
 * Drives a RecyclerView list that mixes section header rows with contact rows for choosing or
 * inviting group members, using each ContactItem's isHeader flag to pick the row type. setMembers
 * hands over the list and the two modes and rebinds everything. Tapping a contact either flips its
 * pinned flag and reports the change through OnMemberToggleListener, or, when the action dialog is
 * enabled, opens a confirmation dialog that reports the contact's userId through
 * OnInviteConfirmListener. Outside compact mode, binding also rewrites each row's layout params so
 * a SuperSlimLayout can group rows into sections by sectionId.
 */
package com.pelratia.bisphoneplus.ui.group;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.ui.component.superslim.InputRangeFilter;
import com.pelratia.bisphoneplus.ui.component.superslim.LayoutDefaults;
import com.pelratia.bisphoneplus.ui.component.superslim.SuperSlimLayout;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactItem;
import com.pelratia.bisphoneplus.util.AppUtils;

import java.util.List;
import java.util.Locale;

/**
 * Adapter whose rows are either headers (view type 1) or contacts (view type 0), with click
 * handling kept inside the contact holder.
 */
final class GroupInviteAdapter extends RecyclerView.Adapter
{
    /**
     * Null until setMembers runs. The list passed in is stored as given, and clicks write isPinned
     * back into its items.
     */
    private List<ContactItem> members;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Set only by the constructor. When true, the invite dialog asks for a message count before
     * confirming.
     */
    private boolean askMessageLimit;
    /**
     * Picks what a tap on a contact does: false toggles selection, true opens a confirmation
     * dialog. setMembers can replace it.
     */
    private boolean showActionDialog;
    /**
     * Starts false, so rows get SuperSlim layout params until setMembers turns compact mode on. It
     * is also forwarded as the status argument of onMemberToggled.
     */
    private boolean compactMode;
    /**
     * Assigned directly by the owner. While it is null, a tap still flips the tick icon but leaves
     * isPinned unchanged.
     */
    OnMemberToggleListener memberSelectListener;
    /**
     * While null, taps in dialog mode open no dialog.
     */
    OnInviteConfirmListener inviteListener;

    /**
     * Compact mode starts off and there are no members, so the list shows zero rows until
     * setMembers is called.
     */
    GroupInviteAdapter(Context context, boolean showActionDialog, boolean askMessageLimit)
    {
        this.context = context;
        this.showActionDialog = showActionDialog;
        this.askMessageLimit = askMessageLimit;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    interface OnMemberToggleListener
    {
        /**
         * Receives the tapped pair, the adapter's current compactMode as status, and the pinned
         * state after the flip as pin.
         */
        void onMemberToggled(ContactPhonePair contactPhonePair, boolean status, boolean pin);
    }

    interface OnInviteConfirmListener
    {
        /**
         * receiver is the contact's userId. numberOfMessage is null when no count was asked for,
         * otherwise a parsed value that defaults to 0.
         */
        void onInviteConfirmed(Long receiver, Integer numberOfMessage);
    }

    @Override
    public int getItemCount()
    {
        // Guards the window before setMembers, when members is still null.
        return members == null ? 0 : members.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // This cast holds because onCreateViewHolder only builds BaseViewHolder subclasses.
        BaseViewHolder baseViewHolder = (BaseViewHolder) holder;

        // The row's isHeader flag and the holder's class must agree. If they differ, neither
        // branch binds any text, but layout params are still applied below.
        if (members.get(position).isHeader && baseViewHolder instanceof HeaderViewHolder)
        {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) baseViewHolder;
            // getAdapterPosition can be -1 while the adapter is updating, so titles are only read
            // for a valid position.
            if (headerViewHolder.getAdapterPosition() >= 0 && headerViewHolder.getAdapterPosition() < getItemCount())
            {
                headerViewHolder.headerTitle.setText(members.get(headerViewHolder.getAdapterPosition()).title);
            }
        }
        else if (!members.get(position).isHeader && baseViewHolder instanceof MemberViewHolder)
        {
            MemberViewHolder memberViewHolder = (MemberViewHolder) baseViewHolder;
            int viewHolderPosition = memberViewHolder.getAdapterPosition();

            // Binding reads data at the holder's adapter position, while the layout params further
            // down use the position argument.
            if (viewHolderPosition >= 0 && members != null && viewHolderPosition < members.size())
            {
                ContactPhonePair member = members.get(viewHolderPosition).contact;
                memberViewHolder.contactName.setText(member.phoneEntity.name);
                memberViewHolder.contactPhone.setText(member.phoneEntity.phone);

                // The tick mirrors the stored isPinned flag, so recycled rows show the right
                // state.
                if (members.get(viewHolderPosition).isPinned)
                    memberViewHolder.tickIcon.setVisibility(View.VISIBLE);
                else
                    memberViewHolder.tickIcon.setVisibility(View.INVISIBLE);

                // Any failure from the image loader is logged and swallowed, so the name, tick and
                // divider still get bound.
                try
                {
                    ImageLoader2.getInstance().loadContact(memberViewHolder.avatar
                            , member.contactEntity.avatarUrl
                            , member.phoneEntity.avatar
                            , R.drawable.avatar_contact_default
                            , member.contactEntity.userId
                            , (int) AppUtils.dpToPx(40.0f)
                            , (int) AppUtils.dpToPx(40.0f));
                }
                catch (Exception ignored)
                {
                    Main.logger.error(ignored);
                }
                // Show the divider only when the next row starts a new section
                if ((viewHolderPosition + 1) < getItemCount() && members.get(viewHolderPosition + 1).isHeader)
                    memberViewHolder.divider.setVisibility(View.VISIBLE);
                else
                    memberViewHolder.divider.setVisibility(View.GONE);
            }
        }


        // Get the LayoutParams as a SuperSlimLayoutParams
        if (!compactMode)
        {
            // Converts the row's existing params into SuperSlim params so the section fields below
            // can be set.
            SuperSlimLayout.SuperSlimLayoutParams lp = SuperSlimLayout.SuperSlimLayoutParams.from(baseViewHolder.itemView.getLayoutParams());

            // Header rows take a fixed headerDisplay value, and their width follows its
            // inline/overlay flags: MATCH_PARENT when inline or not overlay, otherwise
            // WRAP_CONTENT. hasHeader and pinned are also cleared.
            if (members.get(position).isHeader)
            {
                lp.headerDisplay = 16;

                if (lp.isHeaderInline() || !lp.isHeaderOverlay())
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                else
                    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;

                lp.hasHeader = false;
                lp.pinned = false;
            }

            // Every row, header or contact, gets the default section manager and the same header
            // margin.
            lp.sectionManager = LayoutDefaults.DEFAULT_SECTION_MANAGER;

            // The margin comes from a dimension resource read through the application context
            // rather than the adapter's context.
            lp.headerMargin = Main.appContext.getResources().getDimensionPixelSize(R.dimen.list_row_text_size_medium);

            // Rows sharing a sectionId land in the same section. This relies on each item's
            // sectionId being set consistently with its header.
            lp.setFirstPosition(members.get(position).sectionId);

            // The params must be set back on the view for the layout manager to see the changes.
            baseViewHolder.itemView.setLayoutParams(lp);
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // These two values must match the cases in onCreateViewHolder, or creating the row throws.
        if (members.get(position).isHeader)
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Replaces the whole list and rebinds every row. askMessageLimit stays as set by the
     * constructor.
     */
    void setMembers(List<ContactItem> members, boolean showActionDialog, boolean compactMode)
    {
        this.members = members;
        this.compactMode = compactMode;
        this.showActionDialog = showActionDialog;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        switch (viewType)
        {
            case 0:
                return new MemberViewHolder(inflater.inflate(R.layout.row_fragment_group_select_members, parent, false));
            case 1:
                return new HeaderViewHolder(inflater.inflate(R.layout.row_fragment_group_inivite_member_header, parent, false));
        }
        // Only reachable with a view type other than 0 or 1, which getItemViewType never returns.
        throw new RuntimeException("invalid viewType");
    }

    /**
     * Contact row that binds avatar, name, phone, tick and divider, and turns taps into either a
     * toggle or an invite dialog.
     */
    private final class MemberViewHolder extends BaseViewHolder implements View.OnClickListener
    {
        ImageView avatar, tickIcon;
        TextView contactName, contactPhone;
        View divider, mainView;

        MemberViewHolder(View itemView)
        {
            super(itemView);

            avatar = (ImageView) itemView.findViewById(R.id.row_selected_members_contact_avatar);
            tickIcon = (ImageView) itemView.findViewById(R.id.row_selected_members_tik);
            contactName = (TextView) itemView.findViewById(R.id.row_selected_members_contact_name);
            contactPhone = (TextView) itemView.findViewById(R.id.row_selected_members_contact_phone);
            divider = itemView.findViewById(R.id.group_invite_content_divider);
            mainView = itemView.findViewById(R.id.group_invite_member_main_view);

            // Only mainView is clickable, so taps elsewhere in the row do nothing.
            mainView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            // The position is re-read at tap time, and a tap is ignored if it is -1 or past the
            // end of the list.
            int viewHolderPosition = getAdapterPosition();

            if (viewHolderPosition >= 0 && viewHolderPosition < getItemCount())
            {
                if (!showActionDialog)
                {
                    // The tick changes right away, before the listener check, using the flag's
                    // state before the flip.
                    if (members.get(viewHolderPosition).isPinned)
                        tickIcon.setVisibility(View.INVISIBLE);
                    else
                        tickIcon.setVisibility(View.VISIBLE);

                    if (memberSelectListener != null)
                    {
                        // Example: isPinned false makes the tick visible, the flag becomes true,
                        // and the listener gets pin true.
                        members.get(viewHolderPosition).isPinned = !members.get(viewHolderPosition).isPinned;
                        memberSelectListener.onMemberToggled(members.get(viewHolderPosition).contact, compactMode, members.get(viewHolderPosition).isPinned);
                    }
                }
                else
                {
                    if (inviteListener != null)
                    {
                        // Declared final so the anonymous button handlers can capture it.
                        final ContactEntity contactEntity = members.get(viewHolderPosition).contact.contactEntity;
                        if (askMessageLimit)
                        {
                            View limitView = LayoutInflater.from(context).inflate(R.layout.alert_dialog_edit_text, null);
                            final EditText editText = (EditText) limitView.findViewById(R.id.alert_dialog_edit_text);
                            // The hint "0" matches the value used when the field is left empty.
                            editText.setHint("0");
                            // Input passes through InputRangeFilter with bounds "0" and "300".
                            editText.setFilters(new InputFilter[]{new InputRangeFilter("0", "300")});

                            AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleInfo);
                            dialog.setTitle(R.string.group_preview);
                            dialog.setMessage(R.string.group_invite_member_number_of_message_dialog);
                            dialog.setView(limitView);

                            dialog.setPositiveButton(R.string.group_ok_upper_case,
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            // Empty text gives 0. Otherwise the text is parsed, so
                                            // "25" is sent as 25.
                                            int number = 0;
                                            if (editText.getText() != null && !editText.getText().toString().equals(""))
                                                number = Integer.valueOf(editText.getText().toString());

                                            inviteListener.onInviteConfirmed(contactEntity.userId, number);
                                            dialog.dismiss();
                                        }
                                    }
                            );

                            // Cancel only closes the dialog, so the listener is not called.
                            dialog.setNegativeButton(R.string.group_cancel_upper_case, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            });

                            dialog.show();
                        }
                        else
                        {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleInfo);
                            dialog.setTitle(R.string.profile_BisPhone);
                            // Puts the contact's name into the string resource using the default
                            // locale.
                            dialog.setMessage(String.format(Locale.getDefault(), context.getString(R.string.channel_add_admin_dialog), contactEntity.name));

                            dialog.setPositiveButton(R.string.group_ok_upper_case,
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            // Passes null as the count, which tells this path
                                            // apart from the count dialog.
                                            inviteListener.onInviteConfirmed(contactEntity.userId, null);
                                            dialog.dismiss();
                                        }
                                    }
                            );

                            // Dismisses without notifying the listener.
                            dialog.setNegativeButton(R.string.group_cancel_upper_case, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            });

                            dialog.show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Header row that only binds its title text.
     */
    private final class HeaderViewHolder extends BaseViewHolder
    {
        TextView headerTitle;

        HeaderViewHolder(View itemView)
        {
            super(itemView);


            headerTitle = (TextView) itemView.findViewById(R.id.row_group_invite_header_title);
        }
    }

    /**
     * Common supertype both holders extend, so onBindViewHolder can cast any holder before
     * checking its concrete class.
     */
    abstract class BaseViewHolder extends RecyclerView.ViewHolder
    {
         BaseViewHolder(View itemView)
        {
            super(itemView);
        }
    }
}
