/*
 * List adapter for stored card numbers: each row shows the last four digits, a card name and a
 * bank icon, the last two looked up through CardHelper from the full number. Every row is inflated
 * fresh from the item layout and tagged with a holder of its three views.
 */
package ir.dorrora.mobilepayment.binder.pan;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.dorrora.mobilepayment.R;
import ir.dorrora.mobilepayment.binder.card.CardHelper;

public final class PanListAdapter extends ArrayAdapter<String> {

    private final Context context;
    private LayoutInflater inflater = null;

    public PanListAdapter(Context context, String[] panList) {
        super(context, R.layout.zz_sep_item_pan, panList);
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        PanViewHolder holder = new PanViewHolder();
        // convertView is replaced by a new inflated row on every call, so each row is built from
        // scratch.
        convertView = inflater.inflate(R.layout.zz_sep_item_pan, parent, false);
        holder.panLabel = (TextView) convertView.findViewById(R.id.pan_4_digits);
        holder.aliasLabel = (TextView) convertView.findViewById(R.id.alias_name);
        holder.iconView = (AppCompatImageView) convertView.findViewById(R.id.icon);
        holder.iconView.setVisibility(View.VISIBLE);
        // The card name is a string resource id that CardHelper picks from the full number.
        holder.aliasLabel.setText(context.getString(CardHelper.getCardNameResId(getItem(position))));
        // Keeps only the last four characters, e.g. "1234567812345678" shows "5678"; each entry
        // needs at least four characters or substring throws.
        holder.panLabel.setText(getItem(position).substring(getItem(position).length() - 4, getItem(position).length()));
        holder.iconView.setImageResource(CardHelper.getBankIconResId(getItem(position)));
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Holds the row's three views and is stored as the row's tag.
     */
    final class PanViewHolder {
        public TextView panLabel;
        public TextView aliasLabel;
        public AppCompatImageView iconView;
    }
}
