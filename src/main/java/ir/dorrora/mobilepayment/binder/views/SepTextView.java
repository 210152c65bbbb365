/*
 * An AppCompatTextView that adds no behaviour; both constructors forward to it, and the
 * AttributeSet one serves inflation from layout XML.
 */
package ir.dorrora.mobilepayment.binder.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text view of the payment screens.
 */
public class SepTextView extends AppCompatTextView {

    public SepTextView(Context context) {
        super(context);
    }

    public SepTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
