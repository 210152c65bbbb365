package com.pelratia.bisphoneplus.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Profile header avatar: a RoundedImageView whose corner radii the collapsing header changes as
 * the app bar moves.
 */
public class CustomRoundedImageView extends RoundedImageView {

    public CustomRoundedImageView(Context context) {
        super(context);
    }

    public CustomRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
