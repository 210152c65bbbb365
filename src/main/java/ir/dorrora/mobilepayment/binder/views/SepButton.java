/*
 * An AppCompatButton with nothing added; layout inflation calls the two-argument constructor with
 * the XML attributes.
 */
package ir.dorrora.mobilepayment.binder.views;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Button of the payment screens.
 */
public class SepButton extends AppCompatButton {

    public SepButton(Context context) {
        super(context);
    }

    public SepButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
