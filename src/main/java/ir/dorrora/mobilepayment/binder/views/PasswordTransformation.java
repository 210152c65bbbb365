package ir.dorrora.mobilepayment.binder.views;

import android.text.method.PasswordTransformationMethod;

/**
 * Hides the digits of a PIN or CVV2 field.
 */
public class PasswordTransformation extends PasswordTransformationMethod {
}
