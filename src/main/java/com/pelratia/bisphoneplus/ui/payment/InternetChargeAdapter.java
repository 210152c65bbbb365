/*
 * Binds internet packages into the shared charge row layout: the price in rials, a duration label
 * built from a count and a unit code, the Persian and plain descriptions, and a buy button. A tap
 * reports the package to listener, which ChargeFragment sets after construction; filtering and
 * ordering of the list are left to the caller.
 */
package com.pelratia.bisphoneplus.ui.payment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.model.topup.InternetPackage;
import com.pelratia.bisphoneplus.ui.component.RaiseButton;

import java.util.List;

public final class InternetChargeAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list is stored as given; the positions bound here index into it.
     */
    List<InternetPackage> items;
    Context context;
    /**
     * Set by the owner after construction; while it is null, button taps are ignored.
     */
    OnInternetChargeSelectedListener listener;
    /**
     * Holds the operator tab position that ChargeFragment passes in, used only to pick the button
     * color.
     */
    int chargeType;

    public InternetChargeAdapter(Context context, List<InternetPackage> items, int chargeType) {
        this.items = items;
        this.context = context;
        this.chargeType = chargeType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_charge_recyclerview_item, parent, false);
        return new InternetChargeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        InternetChargeViewHolder internetChargeViewHolder = (InternetChargeViewHolder) holder;
        final InternetPackage mobileCharge = items.get(position);
        // Example: an amount of 50000 shows as "50000" followed by the rial string.
        internetChargeViewHolder.priceView.setText(String.format("%s %s", mobileCharge.amount, context.getString(R.string.rial)));
        // A count of one uses the single-period label, larger counts show "<count> <units>"
        String duration = "";
        if (mobileCharge.duration == 1) {
            // The switch unboxes durationType; ChargeFragment only passes packages whose unit is
            // non-null and above 0.
            switch (mobileCharge.durationType) {
                case 1:
                    duration = context.getString(R.string.hourly);
                    break;
                case 2:
                    duration = context.getString(R.string.daily);
                    break;
                case 3:
                    duration = context.getString(R.string.weekly);
                    break;
                case 4:
                    duration = context.getString(R.string.monthly);
                    break;
                case 5:
                    duration = context.getString(R.string.yearly);
                    break;
            }
        } else if (mobileCharge.duration > 1) {
            // Example: duration 3 with unit 2 gives "3" followed by the days string; a count of 0
            // or less, or a unit outside 1 to 5, leaves the label empty.
            switch (mobileCharge.durationType) {
                case 1:
                    duration = String.format("%s %s", mobileCharge.duration, context.getString(R.string.hours));
                    break;
                case 2:
                    duration = String.format("%s %s", mobileCharge.duration, context.getString(R.string.days));
                    break;
                case 3:
                    duration = String.format("%s %s", mobileCharge.duration, context.getString(R.string.weeks));
                    break;
                case 4:
                    duration = String.format("%s %s", mobileCharge.duration, context.getString(R.string.months));
                    break;
                case 5:
                    duration = String.format("%s %s", mobileCharge.duration, context.getString(R.string.years));
                    break;
            }
        }

        // Always set, even to an empty string, so a recycled row never keeps an earlier package's
        // duration.
        internetChargeViewHolder.durationView.setText(duration);
        internetChargeViewHolder.titleView.setText(mobileCharge.descriptionFa);
        internetChargeViewHolder.detailView.setText(mobileCharge.description);
        // The position is captured at bind time; rebinding the row replaces this listener with one
        // for the new position.
        internetChargeViewHolder.buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChargeSelected(items.get(position));
                }
            }
        });

        // Positions 0 to 2 set red_500; any other position keeps the button color from the layout.
        switch (chargeType) {
            case 0:
                internetChargeViewHolder.buttonView.setBackgroundColor(context.getResources().getColor(R.color.red_500));
                break;
            case 1:
                internetChargeViewHolder.buttonView.setBackgroundColor(context.getResources().getColor(R.color.red_500));
                break;
            case 2:
                internetChargeViewHolder.buttonView.setBackgroundColor(context.getResources().getColor(R.color.red_500));
                break;

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Implemented by ChargeFragment, which turns the package into a payment request.
     */
    public interface OnInternetChargeSelectedListener {
        void onChargeSelected(InternetPackage chargeInfo);
    }

    /**
     * Caches the five views of fragment_charge_recyclerview_item so each bind skips findViewById.
     */
    final class InternetChargeViewHolder
            extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView detailView;
        RaiseButton buttonView;
        TextView priceView;


        TextView durationView;

        public InternetChargeViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.fragment_charge_recyclerview_item_title);
            detailView = (TextView) view.findViewById(R.id.fragment_charge_recyclerview_item_detail);
            buttonView = (RaiseButton) view.findViewById(R.id.fragment_charge_recyclerview_item_button);
            priceView = (TextView) view.findViewById(R.id.fragment_charge_recyclerview_item_price);
            durationView = (TextView) view.findViewById(R.id.fragment_charge_recyclerview_item_duration);

        }
    }
}
