/*
 * Shows one active campaign as a card page inside a horizontal pager. newInstance packs the
 * campaign into the fragment arguments, onCreate reads it back, and onViewCreated fills the shared
 * featured-card layout with its title and cover. The category and follower labels of that layout
 * are hidden. A tap on the card reaches the parent fragment, which onAttach picks up as a
 * CampaignClickListener, and carries the campaign's URL and title.
 */
package com.pelratia.bisphoneplus.ui.discovery;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.model.discovery.ActiveCampaignModel;
import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;
import com.pelratia.bisphoneplus.util.AppUtils;

public final class CampaignFragment extends AdjustTrackedFragment implements View.OnClickListener {

    private CardView card;
    private TextView header;
    /**
     * Null when the fragment was built without a campaign; the view then keeps the layout's
     * defaults and taps do nothing.
     */
    private ActiveCampaignModel campaign;
    private ImageView gradient;
    private CampaignClickListener listener;

    interface CampaignClickListener {
        void onCampaignClick(String url, String title);
    }

    public static CampaignFragment newInstance(ActiveCampaignModel viewData) {
        CampaignFragment fragment = new CampaignFragment();
        if (viewData != null) {
            Bundle args = new Bundle();
            // The same key string is read back in onCreate, so both must match or the campaign is
            // lost; unlike a field, the arguments are kept when the system re-creates the
            // fragment.
            args.putParcelable("discoCampaignViewerDataKey", viewData);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("discoCampaignViewerDataKey")) {
            campaign = getArguments().getParcelable("discoCampaignViewerDataKey");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.row_channel_discovery_featured, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        card = view.findViewById(R.id.discovery_featured_main);
        card.setOnClickListener(this);

        header = view.findViewById(R.id.discovery_featured_header);
        // INVISIBLE rather than GONE keeps the space these two labels take in the shared layout.
        view.findViewById(R.id.discovery_featured_category).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.discovery_featured_follower_count).setVisibility(View.INVISIBLE);
        gradient = view.findViewById(R.id.discovery_featured_gradient);
        if (campaign != null) {

            // Half of the smaller screen side after two 16dp margins. For example, 1080 px with
            // 16dp = 48 px gives (1080 - 96) / 2 = 492, and the gradient gets (492 / 5) * 3 = 98 *
            // 3 = 294 px, because the division rounds down before the multiply.
            int cardHeight = (AppUtils.getMinScreenDimension() - (int) AppUtils.dpToPx(16) * 2) / 2;
            FrameLayout.LayoutParams gradientLayout = (FrameLayout.LayoutParams) gradient.getLayoutParams();
            gradientLayout.height = (cardHeight / 5) * 3;
            gradient.setLayoutParams(gradientLayout);

            header.setText(campaign.getTitle());
            // The cover is requested at the full margin-trimmed width and 164dp high, the same
            // size the channel cards ask for.
            ImageLoader2.getInstance().loadFromStorage(card, campaign.getCover(), AppUtils.getMinScreenDimension() - (int) (AppUtils.dpToPx(16) * 2), (int) AppUtils.dpToPx(164));

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the parent fragment implements CampaignClickListener; otherwise taps are
        // ignored.
        if (getParentFragment() instanceof CampaignClickListener) {
            listener = (CampaignClickListener) getParentFragment();
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null && campaign != null) {
            listener.onCampaignClick(campaign.getUrl(), campaign.getTitle());
        }
    }
}
