/*
 * Full-screen passcode screen with its own on-screen keypad. Digit and backspace clicks edit a
 * text field. PasscodeTextWatcher reads that field and the shared fields here (openingType,
 * firstPasscode, awaitingConfirmation, listener and the views) to set or check the passcode once
 * four characters are entered. newInstance passes the opening type as an argument, and
 * onCreateDialog and onViewCreated read it back. Results go to a parent fragment through
 * PasscodeCallbacks, and PasscodeTouchListener lets the field take touches while its input type is
 * TYPE_NULL.
 */
package com.pelratia.bisphoneplus.ui.passcode;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;

public final class PasscodeDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * First four-digit entry of the DISABLE flow, held while awaitingConfirmation is true so the
     * second entry can be compared with it; it is null before that.
     */
    String firstPasscode;

    /**
     * Set in onAttach only when the parent fragment implements PasscodeCallbacks, so it stays null
     * otherwise and every caller checks it before use.
     */
    PasscodeCallbacks listener;

    TextView passcodeTextView;

    TextView errorTextView;

    EditText passcodeEditText;

    /**
     * One of the OpeningType constants, or 0 when the stored argument index is out of range.
     */
    int openingType;

    /**
     * False until the DISABLE flow takes its first four digits; after that the next four digits
     * are compared with firstPasscode instead of being stored.
     */
    boolean awaitingConfirmation;

    /**
     * Type of opening passcode dialog
     */
    public static final class OpeningType {

        /**
         * The constants count up from 1, so FORCED, DISABLE and CHANGE are 1, 2 and 3, which is
         * what the minus one in newInstance relies on.
         */
        public static final int FORCED = 1;

        public static final int DISABLE = FORCED + 1;

        public static final int CHANGE = DISABLE + 1;


        private static final int[] valuesArray = new int[]{FORCED, DISABLE, CHANGE};


        /**
         * Hands out a copy, so a caller that edits the result cannot change the shared array.
         */
        public static int[] values() {
            return valuesArray.clone();
        }

        /**
         * Reverses the zero-based index that newInstance stores: 0, 1 and 2 give 1, 2 and 3, and
         * any other index gives 0, which matches no constant and so takes no branch in the text
         * watcher.
         */
        public static int fromIndex(int index) {
            switch (index) {
                case 0:
                    return FORCED;
                case 1:
                    return DISABLE;
                case 2:
                    return CHANGE;
                default:
                    return 0;
            }
        }

    }

    /**
     * Creates the dialog for the given opening type
     *
     * @param openingType type of opening passcode
     * @return instance of dialog fragment
     */
    public static PasscodeDialogFragment newInstance(int openingType) {
        PasscodeDialogFragment passcodeDialogFragment = new PasscodeDialogFragment();
        Bundle args = new Bundle();
        // Stored as a zero-based index: for example CHANGE (3) is saved as 2 and fromIndex(2)
        // gives 3 again, while a type of 0 is saved as -1 and comes back as 0.
        args.putInt("argumentOpeningType", openingType - 1);
        passcodeDialogFragment.setArguments(args);
        return passcodeDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame, so the lock layout fills the dialog; onResume then stretches the window to the
        // full parent size.
        setStyle(STYLE_NO_FRAME, R.style.AppTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The type is read here as well as in onViewCreated because the dialog is built before the
        // view, and the FORCED choice must be known at this point.
        openingType = OpeningType.fromIndex(getArguments().getInt("argumentOpeningType"));
        if (openingType == OpeningType.FORCED) {
            // A FORCED dialog ignores the back key, so pressing back does not close it.
            return new Dialog(getActivity(), getTheme()) {
                @Override
                public void onBackPressed() {
                    //disable on back pressed
                }
            };
        }
        return new Dialog(getContext(), getTheme());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a parent fragment is taken as the listener; a host activity that implements
        // PasscodeCallbacks is not picked up, and the listener then stays null.
        if (getParentFragment() instanceof PasscodeCallbacks) {
            listener = (PasscodeCallbacks) getParentFragment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getDialog() != null) {
            if (getDialog().getWindow() != null) {
                // Both the dialog and its window are null-checked before the window is set to
                // match the parent in both directions.
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lock_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        openingType = OpeningType.fromIndex(getArguments().getInt("argumentOpeningType"));
        // The keypad setup looks each key up through getView(), so every step is skipped if that
        // returns null.
        if (getView() != null) {
            setupKeypadItem(R.id.lock_screen_key_number0);
            setupKeypadItem(R.id.lock_screen_key_number1);
            setupKeypadItem(R.id.lock_screen_key_number2);
            setupKeypadItem(R.id.lock_screen_key_number3);
            setupKeypadItem(R.id.lock_screen_key_number4);
            setupKeypadItem(R.id.lock_screen_key_number5);
            setupKeypadItem(R.id.lock_screen_key_number6);
            setupKeypadItem(R.id.lock_screen_key_number7);
            setupKeypadItem(R.id.lock_screen_key_number8);
            setupKeypadItem(R.id.lock_screen_key_number9);
            // Backspace shares this click handler but gets no digit or letter labels.
            getView().findViewById(R.id.lock_screen_key_backspace).setOnClickListener(this);
            passcodeTextView = (TextView) view.findViewById(R.id.pass_code_text_view);
            errorTextView = (TextView) view.findViewById(R.id.pass_code_error);
            passcodeEditText = (EditText) view.findViewById(R.id.pass_code_edit_text);
            // All checking happens in the watcher on each edit; the touch listener only changes
            // how touches reach the field.
            passcodeEditText.addTextChangedListener(new PasscodeTextWatcher(this));
            passcodeEditText.setOnTouchListener(new PasscodeTouchListener(this));
        }
    }

    /**
     * Callbacks for the host of {@linkplain PasscodeDialogFragment}
     */
    public interface PasscodeCallbacks {
        /**
         * passcode set successfully
         */
        void onPasscodeSet();

        /**
         * verified
         */
        void onVerified();
    }

    @Override
    public void onClick(View view) {
        // Each digit key appends its digit, and the append triggers the text watcher, which acts
        // once the fourth digit arrives.
        switch (view.getId()) {
            case R.id.lock_screen_key_number0:
                passcodeEditText.append("0");
                break;
            case R.id.lock_screen_key_number1:
                passcodeEditText.append("1");
                break;
            case R.id.lock_screen_key_number2:
                passcodeEditText.append("2");
                break;
            case R.id.lock_screen_key_number3:
                passcodeEditText.append("3");
                break;
            case R.id.lock_screen_key_number4:
                passcodeEditText.append("4");
                break;
            case R.id.lock_screen_key_number5:
                passcodeEditText.append("5");
                break;
            case R.id.lock_screen_key_number6:
                passcodeEditText.append("6");
                break;
            case R.id.lock_screen_key_number7:
                passcodeEditText.append("7");
                break;
            case R.id.lock_screen_key_number8:
                passcodeEditText.append("8");
                break;
            case R.id.lock_screen_key_number9:
                passcodeEditText.append("9");
                break;
            case R.id.lock_screen_key_backspace:
                // Backspace does nothing on empty text. Otherwise it drops the last character and
                // moves the cursor to the new end: for "123" the text becomes "12" and the
                // selection is 3 - 1 = 2.
                if (passcodeEditText.getText() != null && !passcodeEditText.getText().toString().equals("")) {
                    String text = passcodeEditText.getText().toString();
                    passcodeEditText.setText(text.substring(0, text.length() - 1));
                    passcodeEditText.setSelection(text.length() - 1);
                }
                break;
            default:
                break;
        }
        // Every click, including backspace, plays a short fade on the pressed view: alpha 1.0 to
        // 0.1 over 37 ms and 0.1 back to 1.0 over 111 ms, added to one set that shares its
        // interpolator.
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.1f);
        fadeOut.setDuration(37);

        AlphaAnimation fadeIn = new AlphaAnimation(0.1f, 1.0f);
        fadeIn.setDuration(111);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(fadeOut);
        animationSet.addAnimation(fadeIn);
        view.startAnimation(animationSet);
    }

    /**
     * Fills one keypad key with its digit and letter strings from resources and makes this
     * fragment its click handler. Both switches list the same ten ids, and an id outside them is
     * left alone.
     */
    private void setupKeypadItem(int id) {
        String number;
        switch (id) {
            case R.id.lock_screen_key_number1:
                number = getString(R.string.KeyPad1);
                break;
            case R.id.lock_screen_key_number2:
                number = getString(R.string.KeyPad2);
                break;
            case R.id.lock_screen_key_number3:
                number = getString(R.string.KeyPad3);
                break;
            case R.id.lock_screen_key_number4:
                number = getString(R.string.KeyPad4);
                break;
            case R.id.lock_screen_key_number5:
                number = getString(R.string.KeyPad5);
                break;
            case R.id.lock_screen_key_number6:
                number = getString(R.string.KeyPad6);
                break;
            case R.id.lock_screen_key_number7:
                number = getString(R.string.KeyPad7);
                break;
            case R.id.lock_screen_key_number8:
                number = getString(R.string.KeyPad8);
                break;
            case R.id.lock_screen_key_number9:
                number = getString(R.string.KeyPad9);
                break;
            case R.id.lock_screen_key_number0:
                number = getString(R.string.KeyPad0);
                break;
            default:
                number = null;
        }

        String alphabet;
        switch (id) {
            case R.id.lock_screen_key_number1:
                // Key 1 has no letters, so its letter label is set to an empty string.
                alphabet = "";
                break;
            case R.id.lock_screen_key_number2:
                alphabet = getString(R.string.KeyPad2Alphabet);
                break;
            case R.id.lock_screen_key_number3:
                alphabet = getString(R.string.KeyPad3Alphabet);
                break;
            case R.id.lock_screen_key_number4:
                alphabet = getString(R.string.KeyPad4Alphabet);
                break;
            case R.id.lock_screen_key_number5:
                alphabet = getString(R.string.KeyPad5Alphabet);
                break;
            case R.id.lock_screen_key_number6:
                alphabet = getString(R.string.KeyPad6Alphabet);
                break;
            case R.id.lock_screen_key_number7:
                alphabet = getString(R.string.KeyPad7Alphabet);
                break;
            case R.id.lock_screen_key_number8:
                alphabet = getString(R.string.KeyPad8Alphabet);
                break;
            case R.id.lock_screen_key_number9:
                alphabet = getString(R.string.KeyPad9Alphabet);
                break;
            case R.id.lock_screen_key_number0:
                alphabet = getString(R.string.KeyPad0Alphabet);
                break;
            default:
                // Unknown key: skip it
                id = 0;
                alphabet = null;
        }

        // The second switch sets any unknown id to 0, so such a view gets no labels and no click
        // listener.
        if (id == 0) {
            return;
        }

        // Each key is a LinearLayout that holds a number TextView and a letter TextView.
        LinearLayout layout = (LinearLayout) getView().findViewById(id);

        ((TextView) layout.findViewById(R.id.lock_screen_keypad_item_number)).setText(number);
        ((TextView) layout.findViewById(R.id.lock_screen_keypad_item_text)).setText(alphabet);
        layout.setOnClickListener(this);
    }

}
