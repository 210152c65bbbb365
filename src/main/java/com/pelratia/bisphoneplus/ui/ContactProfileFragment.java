/*
 * Profile dialog with a collapsing header that interpolates the avatar, name and detail line
 * between an expanded layout and a compact one as the app bar scrolls. onViewCreated binds the
 * views and posts runnables that measure them once laid out, and setDetailText does the same for
 * the detail line. Invisible shadow copies of the labels at the collapsed text sizes supply each
 * label's final size. The offset listener turns the scroll into offsetRate, from 0 expanded to 1
 * collapsed, and sets each value to start + (end - start) * offsetRate, resizing the avatar, the
 * label text and each item's parent container; the measured fields are shared by these runnables
 * and the listener.
 */
package com.pelratia.bisphoneplus.ui;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.storage.StorageException;
import com.pelratia.bisphoneplus.ui.component.CustomRoundedImageView;
import com.pelratia.bisphoneplus.ui.component.WrapContentLinearLayoutManager;
import com.pelratia.bisphoneplus.util.AppUtils;

import java.io.IOException;

public class ContactProfileFragment extends BaseDialogFragment implements View.OnClickListener {
    protected Toolbar toolbar;
    AppBarLayout appBar;
    CollapsingToolbarLayout collapsingToolbar;

    protected CustomRoundedImageView avatarView;
    ViewGroup.LayoutParams avatarLayoutParams;

    RelativeLayout avatarParent;
    ViewGroup.LayoutParams avatarParentLayoutParams;

    RelativeLayout nameParent;
    ViewGroup.LayoutParams nameParentLayoutParams;
    TextView nameView;
    TextView nameShadowView;
    float nameTextSizeStart, nameTextSizeEnd;

    RelativeLayout detailParent;
    ViewGroup.LayoutParams detailParentLayoutParams;
    TextView detailView;
    private TextView detailShadowView;

    /**
     * Detail text sizes in sp, 16 and 12, set only by setDetailText and 0 before then.
     */
    float detailTextSizeStart, detailTextSizeEnd;

    protected RecyclerView recyclerView;

    /**
     * Pixel sizes captured by posted runnables after layout; each is 0 until its runnable has run.
     * lastVerticalOffset holds the last handled offset so repeated callbacks are skipped; since it
     * starts at 0, a first callback at offset 0 does nothing.
     */
    int avatarWidth, avatarHeight,
            collapsingToolbarWidth, collapsingToolbarHeight,
            lastVerticalOffset,
            avatarParentWidth, avatarParentHeight;

    /**
     * Avatar corner radius when expanded and when collapsed, in pixels from dpToPx.
     */
    float avatarRadiusStart, avatarRadiusEnd;

    int nameWidth, nameHeight, nameParentWidth, nameParentHeight,
            nameShadowWidth, nameShadowHeight;

    private int detailWidth, detailHeight;

    int detailParentWidth, detailParentHeight,
            detailShadowWidth, detailShadowHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_profile_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getView() != null) {
            toolbar = (Toolbar) getView().findViewById(R.id.toolbar); // enable toolbar
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setNavigationIcon(R.drawable.ic_nav_back);
            appBar = (AppBarLayout) getView().findViewById(R.id.app_bar);
            collapsingToolbar = (CollapsingToolbarLayout) getView().findViewById(R.id.collapsing_toolbar_layout);
            avatarParent = (RelativeLayout) getView().findViewById(R.id.avatar_parent);
            nameParent = (RelativeLayout) getView().findViewById(R.id.name_parent);
            detailParent = (RelativeLayout) getView().findViewById(R.id.detail_parent);
            WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
            recyclerView = (RecyclerView) getView().findViewById(R.id.contact_profile_recycler_view);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setNestedScrollingEnabled(false);

            avatarView = (CustomRoundedImageView) getView().findViewById(R.id.contact_profile_avatar);
            avatarView.setOnClickListener(this);
            nameView = (TextView) getView().findViewById(R.id.contact_profile_name);
            detailView = (TextView) getView().findViewById(R.id.contact_profile_detail);
            nameShadowView = (TextView) getView().findViewById(R.id.contact_profile_name_shadow);
            detailShadowView = (TextView) getView().findViewById(R.id.contact_profile_detail_shadow);
            // Posted so the behavior is fetched after layout; returning true from canDrag lets the
            // app bar itself be dragged. If the bar is not laid out yet or has no behavior,
            // nothing is set.
            appBar.post(new Runnable() {
                @Override
                public void run() {
                    AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).getBehavior();
                    if (ViewCompat.isLaidOut(appBar) && behavior != null) {
                        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                            @Override
                            public boolean canDrag(AppBarLayout appBarLayout) {
                                return true;
                            }
                        });
                    }
                }
            });
            // The avatar and name runnables below read these two fields, so they expect this one
            // to have run first; otherwise they compute with 0.
            collapsingToolbar.post(new Runnable() {
                @Override
                public void run() {
                    collapsingToolbarWidth = collapsingToolbar.getWidth();
                    collapsingToolbarHeight = collapsingToolbar.getHeight();
                }
            });
            avatarView.post(new Runnable() {
                @Override
                public void run() {
                    avatarParentLayoutParams = avatarParent.getLayoutParams();
                    avatarWidth = avatarView.getWidth();
                    avatarHeight = avatarView.getHeight();
                    avatarLayoutParams = avatarView.getLayoutParams();
                    // Example: a 1080 by 600 header and a 200 px avatar at 2 px per dp give a
                    // parent width of 100 + 540 + 10 = 650 and a height of 300; integer halves
                    // drop any odd pixel.
                    avatarParentWidth = (int) (avatarWidth / 2 + collapsingToolbarWidth / 2 + AppUtils.dpToPx(5.0F));
                    avatarParentHeight = collapsingToolbarHeight / 2;
                    avatarParentLayoutParams.width = avatarParentWidth;
                    avatarParentLayoutParams.height = avatarParentHeight;
                    // The collapsed radius is 12 dp when updateAvatar saw an empty id and 26 dp
                    // otherwise, so it only takes effect if updateAvatar ran before this runnable.
                    // The second corner stays 0 here and throughout scrolling.
                    avatarRadiusStart = AppUtils.dpToPx(26.0F);
                    if (nameEmpty) {
                        avatarRadiusEnd = AppUtils.dpToPx(12.0F);
                    } else {
                        avatarRadiusEnd = AppUtils.dpToPx(26.0F);
                    }
                    avatarView.setCornerRadius(
                            avatarRadiusStart,
                            0f,
                            avatarRadiusStart,
                            avatarRadiusStart);
                    avatarParent.setVisibility(View.VISIBLE);
                }
            });

            nameTextSizeStart = 22f;
            nameTextSizeEnd = 16f;

            // Set to the expanded size before measuring so nameWidth and nameHeight describe the
            // expanded label.
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, nameTextSizeStart);
            nameView.post(new Runnable() {
                @Override
                public void run() {
                    nameWidth = nameView.getWidth();
                    nameHeight = nameView.getHeight();
                    nameParentWidth = nameWidth / 2 + collapsingToolbarWidth / 2;
                    // Adds half the avatar's width to half the header height, e.g. 100 + 300 = 400
                    // with the sizes above; avatarWidth is 0 if the avatar runnable has not run
                    // yet.
                    nameParentHeight = avatarWidth / 2 + collapsingToolbarHeight / 2;
                    nameParentLayoutParams = nameParent.getLayoutParams();
                    nameParentLayoutParams.width = nameParentWidth;
                    nameParentLayoutParams.height = nameParentHeight;
                    nameParent.setLayoutParams(nameParentLayoutParams);
                    nameParent.setVisibility(View.VISIBLE);
                    // The shadow copy gets the same text at the collapsed size, and its measured
                    // size becomes the name's scroll target in the listener.
                    nameShadowView.setText(nameView.getText());
                    nameShadowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, nameTextSizeEnd);
                    nameShadowView.post(new Runnable() {
                        @Override
                        public void run() {
                            nameShadowWidth = nameShadowView.getWidth();
                            nameShadowHeight = nameShadowView.getHeight();
                        }
                    });

                }
            });
            appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // Skips repeated offsets; the rate is |offset| / total scroll range, e.g. -100
                    // over 400 gives 0.25.
                    if (verticalOffset == lastVerticalOffset) {
                        return;
                    }
                    lastVerticalOffset = verticalOffset;
                    float offsetRate = (float) Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange();
                    if (toolbar == null) {
                        return;
                    }
                    int toolbarHeight = toolbar.getHeight();
                    // Collapsed avatar parent is 2 * toolbarHeight - 7 dp wide and toolbarHeight /
                    // 2 + 18 dp tall. With toolbarHeight 112, 2 px per dp and rate 0.25, width =
                    // 650 + (210 - 650) * 0.25 = 540.
                    avatarParentLayoutParams.width = (int) (avatarParentWidth + ((toolbarHeight + toolbarHeight - AppUtils.dpToPx(7.0F)) - avatarParentWidth) * offsetRate);
                    avatarParentLayoutParams.height = (int) (avatarParentHeight + ((float) toolbarHeight / 2f + AppUtils.dpToPx(36.0F) / 2f - avatarParentHeight) * offsetRate);
                    avatarParent.setLayoutParams(avatarParentLayoutParams);

                    // The avatar shrinks toward 36 dp square: at 2 px per dp, a 200 px avatar at
                    // rate 0.25 becomes 200 + (72 - 200) * 0.25 = 168.
                    avatarLayoutParams.width = (int) (avatarWidth + (AppUtils.dpToPx(36.0F) - avatarWidth) * offsetRate);
                    avatarLayoutParams.height = (int) (avatarHeight + (AppUtils.dpToPx(36.0F) - avatarHeight) * offsetRate);
                    avatarView.setLayoutParams(avatarLayoutParams);
                    avatarView.setCornerRadius(
                            avatarRadiusStart + (avatarRadiusEnd - avatarRadiusStart) * offsetRate,
                            0,
                            avatarRadiusStart + (avatarRadiusEnd - avatarRadiusStart) * offsetRate,
                            avatarRadiusStart + (avatarRadiusEnd - avatarRadiusStart) * offsetRate);

                    // Text goes from 22 sp to 16 sp, e.g. 20.5 sp at rate 0.25.
                    nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, nameTextSizeStart + (nameTextSizeEnd - nameTextSizeStart) * offsetRate);
                    nameParentLayoutParams.width = (int) (nameParentWidth + ((nameShadowWidth + toolbarHeight * 2) - nameParentWidth) * offsetRate);
                    // The collapsed height reduces to toolbarHeight / 2 + (nameShadowHeight -
                    // detailShadowHeight) / 2: with 112, 40 and 30 that is 56 + 5 = 61;
                    // toolbarHeight / 2 is integer division.
                    nameParentLayoutParams.height = (int) (nameParentHeight + (toolbarHeight / 2 + (nameShadowHeight - ((float) nameShadowHeight + detailShadowHeight) / 2f) - nameParentHeight) * offsetRate);
                    nameParent.setLayoutParams(nameParentLayoutParams);

                    detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, detailTextSizeStart + (detailTextSizeEnd - detailTextSizeStart) * offsetRate);
                    // Reads detailParentLayoutParams and the detail sizes, which setDetailText's
                    // posted runnable fills in.
                    detailParentLayoutParams.width = (int) (detailParentWidth + ((detailShadowWidth + toolbarHeight * 2) - detailParentWidth) * offsetRate);
                    // The collapsed detail height is the name's collapsed height plus
                    // detailShadowHeight, 61 + 30 = 91 with the numbers above.
                    detailParentLayoutParams.height = (int) (detailParentHeight + (toolbarHeight / 2 + detailShadowHeight + (nameShadowHeight - ((float) nameShadowHeight + detailShadowHeight) / 2f) - detailParentHeight) * offsetRate);
                    detailParent.setLayoutParams(detailParentLayoutParams);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Set by updateAvatar when uniqueId is null or empty and never reset; read only when
     * avatarView's runnable chooses avatarRadiusEnd.
     */
    boolean nameEmpty = false;

    protected final void updateAvatar(String uniqueId, Long fileSize, int avatarType, Long timeStamp, int threadKey, int priority) throws StorageException, IOException, PermissionException {
        // Loader exceptions propagate before nameEmpty is updated.
        ImageLoader2.getInstance().loadContact(avatarView, uniqueId, fileSize, avatarType, timeStamp, threadKey, priority);
        if (uniqueId == null || uniqueId.isEmpty()) {
            nameEmpty = true;
        }
    }

    /**
     * Affects the shadow copy and the name measurements only if called before nameView's posted
     * runnable runs, since that is where they are taken.
     */
    protected final void setNameText(String name) {
        nameView.setText(name);
    }

    public final void setDetailText(String detail) {
        // INVISIBLE keeps the label in layout so it can be measured without showing before its
        // parent is sized.
        detailParent.setVisibility(View.INVISIBLE);
        detailView.setText(detail);
        detailTextSizeStart = 16f;
        detailTextSizeEnd = 12f;
        detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, detailTextSizeStart);
        detailView.post(new Runnable() {
            @Override
            public void run() {
                detailWidth = detailView.getWidth();
                detailHeight = detailView.getHeight();
                detailParentWidth = collapsingToolbarWidth / 2 + detailWidth / 2;
                // One detail line more than the name parent's height, e.g. 300 + 100 + 40 = 440
                // for a 40 px tall detail with the sizes above.
                detailParentHeight = collapsingToolbarHeight / 2 + avatarWidth / 2 + detailHeight;
                detailParentLayoutParams = detailParent.getLayoutParams();
                detailParentLayoutParams.width = detailParentWidth;
                detailParentLayoutParams.height = detailParentHeight;
                detailParent.setLayoutParams(detailParentLayoutParams);
                detailParent.setVisibility(View.VISIBLE);
                // As with the name, the shadow copy at 12 sp supplies the collapsed target size
                // read by the scroll listener.
                detailShadowView.setText(detailView.getText());
                detailShadowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, detailTextSizeEnd);
                detailShadowView.post(new Runnable() {
                    @Override
                    public void run() {
                        detailShadowWidth = detailShadowView.getWidth();
                        detailShadowHeight = detailShadowView.getHeight();
                    }
                });

            }
        });

    }
}
