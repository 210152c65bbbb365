package ir.dorrora.mobilepayment.binder.views;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

/**
 * Card number field of the payment screens, which offers the saved cards as suggestions.
 */
public class SepAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public SepAutoCompleteTextView(Context context) {
        super(context);
    }

    public SepAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows every suggestion of the adapter, whatever has been typed.
     */
    public void showSuggestions() {
        if (getAdapter() != null && getAdapter().getCount() > 0)
            showDropDown();
    }
}
