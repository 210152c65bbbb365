/*
 * Binds mobile top-up packages into the same row layout used for internet packages, with the
 * duration view hidden. Each row shows the price in rials, the Persian description and the amount
 * as detail text, and a button that reports the tapped package to listener, which ChargeFragment
 * sets after construction.
 */
package com.pelratia.bisphoneplus.ui.payment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.model.topup.PackageEntry;
import com.pelratia.bisphoneplus.ui.component.RaiseButton;

import java.util.List;

public final class MobileChargeAdapter extends RecyclerView.Adapter {

    /**
     * The caller's already sorted list, stored as given.
     */
    List<PackageEntry> charges;
    /**
     * Stays null until the owner sets it; taps are ignored while it is null.
     */
    OnMobileChargeSelectedListener listener;
    private Context context;
    /**
     * Receives ChargeFragment's operator tab position and only selects the button color.
     */
    private int chargeType;

    public MobileChargeAdapter(Context context, List<PackageEntry> charges, int chargeType) {
        this.context = context;
        this.charges = charges;
        this.chargeType = chargeType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_charge_recyclerview_item, parent, false);
        return new MobileChargeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MobileChargeViewHolder mobileChargeViewHolder = (MobileChargeViewHolder) holder;
        final PackageEntry mobileCharge = charges.get(position);
        mobileChargeViewHolder.priceView.setText(String.format("%s %s", mobileCharge.amount, context.getString(R.string.rial)));
        // Mobile packages carry no duration, so the view shared with the internet layout is hidden
        // on every bind.
        mobileChargeViewHolder.durationView.setVisibility(View.GONE);
        mobileChargeViewHolder.titleView.setText(mobileCharge.descriptionFa);
        // The amount is followed by a fixed Persian suffix instead of a string resource, so this
        // text is not localized.
        mobileChargeViewHolder.detailView.setText(String.format("%s %s", mobileCharge.amount, "ریالی"));
        // Reads the package again by the position captured at bind time; a rebind installs a fresh
        // listener.
        mobileChargeViewHolder.buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChargeSelected(charges.get(position));
                }
            }
        });

        // Tab positions 0 to 2 all use red_500; other positions keep the layout's default color.
        switch (chargeType) {
            case 0:
                mobileChargeViewHolder.buttonView.setBackgroundColor(context.getResources().getColor(R.color.red_500));
                break;
            case 1:
                mobileChargeViewHolder.buttonView.setBackgroundColor(context.getResources().getColor(R.color.red_500));
                break;
            case 2:
                mobileChargeViewHolder.buttonView.setBackgroundColor(context.getResources().getColor(R.color.red_500));
                break;

        }
    }

    @Override
    public int getItemCount() {
        return charges.size();
    }

    /**
     * Implemented by ChargeFragment to start a mobile charge for the chosen package.
     */
    public interface OnMobileChargeSelectedListener {
        void onChargeSelected(PackageEntry chargeInfo);
    }

    /**
     * Holds the row's views, including durationView, which this adapter only hides.
     */
    final class MobileChargeViewHolder
            extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView detailView;
        RaiseButton buttonView;
        TextView priceView;


        TextView durationView;

        public MobileChargeViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.fragment_charge_recyclerview_item_title);
            detailView = (TextView) view.findViewById(R.id.fragment_charge_recyclerview_item_detail);
            buttonView = (RaiseButton) view.findViewById(R.id.fragment_charge_recyclerview_item_button);
            priceView = (TextView) view.findViewById(R.id.fragment_charge_recyclerview_item_price);
            durationView = (TextView) view.findViewById(R.id.fragment_charge_recyclerview_item_duration);

        }
    }
}
