/*
 * Binds the sectioned contact rows to a SuperSlim-based list: a header shows a letter, and a
 * contact row shows name, phone, avatar and a check mark. Clicking a contact row toggles its
 * isPinned flag, keeps selectedCount in step and reports the change through selectionListener,
 * with selection capped at five. The owner fills items and selectedCount directly and then calls
 * notifyDataSetChanged.
 */
package com.pelratia.bisphoneplus.location;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.component.superslim.LayoutDefaults;
import com.pelratia.bisphoneplus.ui.component.superslim.SuperSlimLayout.SuperSlimLayoutParams;
import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactItem;
import com.pelratia.bisphoneplus.util.AppUtils;

import java.util.ArrayList;

final class GroupMemberAdapter extends RecyclerView.Adapter {
    /**
     * Told of each toggle, with the contact and whether it is now selected.
     */
    interface OnMemberSelectedListener {
        void onMemberSelected(ContactPhonePair contact, boolean selected);
    }

    /**
     * Rows in display order, headers included. The owner assigns it, and null counts as no rows.
     */
    ArrayList<ContactItem> items;
    OnMemberSelectedListener selectionListener;
    /**
     * Number of selected rows, checked against five in onClick. The owner sets it from its current
     * selection before a refresh.
     */
    int selectedCount = 0;

    private LayoutInflater inflater;
    private Context context;

    GroupMemberAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks a header row and 0 a contact row, matching the cases in onCreateViewHolder.
        return items.get(position).isHeader ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new ContactViewHolder(inflater.inflate(R.layout.row_fragment_group_select_members, parent, false));
            case 1:
                return new HeaderViewHolder(inflater.inflate(R.layout.row_fragment_group_inivite_member_header, parent, false));
            default:
                // Reached only if getItemViewType returns something other than 0 or 1.
                throw new RuntimeException("invalid viewType");
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int position) {
        BaseViewHolder holder = (BaseViewHolder) recyclerViewHolder;
        // The row kind and the holder class must agree. If they don't, no content is bound, though
        // layout params are still set below.
        if (items.get(position).isHeader && holder instanceof HeaderViewHolder) {
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            final ContactItem item = items.get(viewHolder.getAdapterPosition());
            viewHolder.titleView.setText(item.title);
        } else if ((!items.get(position).isHeader) && holder instanceof ContactViewHolder) {
            ContactViewHolder viewHolder = (ContactViewHolder) holder;
            final ContactItem item = items.get(viewHolder.getAdapterPosition());
            viewHolder.nameView.setText(item.contact.phoneEntity.name);
            viewHolder.phoneView.setText(item.contact.phoneEntity.phone);
            // A pinned row is a selected row, so isPinned drives the check mark. INVISIBLE keeps
            // the mark's space, so the row layout doesn't shift.
            if (items.get(viewHolder.getAdapterPosition()).isPinned)
                viewHolder.checkView.setVisibility(View.VISIBLE);
            else
                viewHolder.checkView.setVisibility(View.INVISIBLE);
            // An exception from the image loader is logged and skipped so the rest of the row
            // still binds.
            try {
                ImageLoader2.getInstance().loadContact(viewHolder.avatarView,
                        items.get(viewHolder.getAdapterPosition()).contact.contactEntity.avatarUrl,
                        null,
                        R.drawable.avatar_contact_default,
                        items.get(viewHolder.getAdapterPosition()).contact.contactEntity.userId, (int) AppUtils.dpToPx(40), (int) AppUtils.dpToPx(40));
            } catch (Exception e) {
                Main.logger.error(e);
            }
            // the divider is shown only when the next row starts a new section
            int divPosition = viewHolder.getAdapterPosition() + 1;
            // The bounds check covers the last row, which never shows a divider. For example, with
            // 10 rows the one at index 9 checks index 10 and hides it.
            if (divPosition < getItemCount() && items.get(divPosition).isHeader) {
                viewHolder.dividerView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.dividerView.setVisibility(View.GONE);
            }
        }

        // Every row gets SuperSlim layout params. Headers also get centring and a width, and each
        // row is tagged with its item's sectionId.
        SuperSlimLayoutParams lp = SuperSlimLayoutParams.from(holder.itemView.getLayoutParams());
        if (items.get(position).isHeader) {
            lp.gravity = Gravity.CENTER_VERTICAL;
            // A sticky header, or one not set to wrap its width, spans the full row; otherwise it
            // wraps its content.
            if (lp.isSticky() || (!lp.isWrapWidth()))
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            else
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;

            lp.pinned = false;
            lp.stacked = false;
        }
        lp.defaults = LayoutDefaults.DEFAULT;
        lp.textSize = Main.appContext.getResources().getDimensionPixelSize(R.dimen.list_row_text_size_medium);
        lp.setSection(items.get(position).sectionId);
        holder.itemView.setLayoutParams(lp);
    }

    /**
     * Common base so onBindViewHolder can cast any holder before checking its concrete kind.
     */
    abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    private final class HeaderViewHolder extends BaseViewHolder {
        TextView titleView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.row_group_invite_header_title);
        }
    }

    private final class ContactViewHolder extends BaseViewHolder implements View.OnClickListener {
        View mainView, dividerView;
        ImageView avatarView, checkView;
        TextView nameView, phoneView;

        ContactViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.row_selected_members_contact_avatar);
            checkView = (ImageView) itemView.findViewById(R.id.row_selected_members_tik);
            nameView = (TextView) itemView.findViewById(R.id.row_selected_members_contact_name);
            phoneView = (TextView) itemView.findViewById(R.id.row_selected_members_contact_phone);
            dividerView = itemView.findViewById(R.id.group_invite_content_divider);
            mainView = itemView.findViewById(R.id.group_invite_member_main_view);
            mainView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A click toggles the row. A pinned row is unpinned and the count drops; an unpinned
            // row is pinned only while fewer than five are selected. A row no longer bound is
            // ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (items.get(getAdapterPosition()).isPinned) {
                checkView.setVisibility(View.INVISIBLE);
                --selectedCount;
            } else {
                // The cap applies only to new selections. With five already selected, a sixth
                // click shows a message and changes nothing.
                if (selectedCount >= 5) {
                    Main.showMessage("You can not select more than 5 item");
                    return;
                }
                checkView.setVisibility(View.VISIBLE);
                ++selectedCount;
            }
            if (selectionListener != null) {
                // isPinned flips here, inside the listener check. For example, picking a fourth
                // row raises selectedCount from 3 to 4 and reports the contact with selected true.
                items.get(getAdapterPosition()).isPinned = !items.get(getAdapterPosition()).isPinned;
                selectionListener.onMemberSelected(items.get(getAdapterPosition()).contact, items.get(getAdapterPosition()).isPinned);
            }
        }
    }
}
