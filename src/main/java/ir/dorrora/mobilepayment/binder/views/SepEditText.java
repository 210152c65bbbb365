/*
 * An AppCompatEditText with nothing added; layout inflation calls the constructor taking an
 * AttributeSet to apply XML attributes.
 */
package ir.dorrora.mobilepayment.binder.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * Text field of the payment screens.
 */
public class SepEditText extends AppCompatEditText {

    public SepEditText(Context context) {
        super(context);
    }

    public SepEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
