/*
 * RecyclerView adapter for a fixed twelve-key dial pad; each cell shows a key label and an
 * optional letter line, both taken from string resources. Positions map to keys in order: 0 to 8
 * are keys 1 to 9, 9 is *, 10 is 0 and 11 is #. Taps report the position to a KeypadListener. A
 * long press is reported separately, and only for the 0 key.
 */
package com.pelratia.bisphoneplus.ui.call;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;

final class KeypadAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Callbacks receive adapter positions, not characters, so a listener must apply the same 0 to
     * 11 mapping that onBindViewHolder uses.
     */
    interface KeypadListener {

        void onKeyClick(int position);

        void onZeroLongClick();
    }

    /**
     * Optional; while it is null, taps do nothing and long presses are still consumed.
     */
    KeypadListener listener;

    KeypadAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public KeypadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.call_keypad_row, parent, false);

        return new KeypadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        KeypadViewHolder viewHolder = (KeypadViewHolder) holder;
        // The label is chosen from the holder's adapter position; for example, position 4 shows
        // KeyPad5 with KeyPad5Alphabet.
        int key = viewHolder.getAdapterPosition();
        // Holders are recycled, so the letter line is cleared first; otherwise a 1, * or # cell
        // could keep the letters of a key it showed earlier.
        viewHolder.text.setText("");
        switch (key) {

            // Keys 1, * and # set only the number and keep the cleared letter line.
            case 0: {
                viewHolder.number.setText(context.getString(R.string.KeyPad1));
                break;
            }

            case 1: {
                viewHolder.number.setText(context.getString(R.string.KeyPad2));
                viewHolder.text.setText(context.getString(R.string.KeyPad2Alphabet));
                break;
            }

            case 2: {
                viewHolder.number.setText(context.getString(R.string.KeyPad3));
                viewHolder.text.setText(context.getString(R.string.KeyPad3Alphabet));
                break;
            }

            case 3: {
                viewHolder.number.setText(context.getString(R.string.KeyPad4));
                viewHolder.text.setText(context.getString(R.string.KeyPad4Alphabet));
                break;
            }

            case 4: {
                viewHolder.number.setText(context.getString(R.string.KeyPad5));
                viewHolder.text.setText(context.getString(R.string.KeyPad5Alphabet));
                break;
            }

            case 5: {
                viewHolder.number.setText(context.getString(R.string.KeyPad6));
                viewHolder.text.setText(context.getString(R.string.KeyPad6Alphabet));
                break;
            }

            case 6: {
                viewHolder.number.setText(context.getString(R.string.KeyPad7));
                viewHolder.text.setText(context.getString(R.string.KeyPad7Alphabet));
                break;
            }

            case 7: {
                viewHolder.number.setText(context.getString(R.string.KeyPad8));
                viewHolder.text.setText(context.getString(R.string.KeyPad8Alphabet));
                break;
            }

            case 8: {
                viewHolder.number.setText(context.getString(R.string.KeyPad9));
                viewHolder.text.setText(context.getString(R.string.KeyPad9Alphabet));
                break;
            }

            // Positions 9, 10 and 11 make up the last three cells, in the order *, 0, #.
            case 9: {
                viewHolder.number.setText(context.getString(R.string.KeyPadStar));
                break;
            }

            case 10: {
                viewHolder.number.setText(context.getString(R.string.KeyPad0));
                viewHolder.text.setText(context.getString(R.string.KeyPad0Alphabet));
                break;
            }

            case 11: {
                viewHolder.number.setText(context.getString(R.string.KeyPadSharp));
                break;
            }

        }
    }

    @Override
    public int getItemCount() {
        // This count must match the twelve cases in onBindViewHolder; any other position would
        // only clear the letter line and leave the number text unchanged.
        return 12;
    }

    final class KeypadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView number;
        TextView text;

        KeypadViewHolder(View view) {
            super(view);

            number = (TextView) view.findViewById(R.id.key_pad_number);
            text = (TextView) view.findViewById(R.id.key_pad_text);

            // The whole cell is the touch target for both the tap and the long press.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {

            if (KeypadAdapter.this.listener != null) KeypadAdapter.this.listener.onKeyClick(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {

            // position 10 is the "0" key
            if (getAdapterPosition() == 10) {

                if (KeypadAdapter.this.listener != null) KeypadAdapter.this.listener.onZeroLongClick();
            }

            // Returning true consumes every long press, including on keys other than 0, so onClick
            // is not also fired after a long press.
            return true;
        }
    }

}
