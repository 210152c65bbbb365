package com.pelratia.bisphoneplus.ui.component;

import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;

import com.pelratia.bisphoneplus.model.discovery.TagInfoModel;

/**
 * Puts a picked tag suggestion in place of the ", "-separated name under the cursor, followed by
 * a separator for the next tag. The text view itself replaces nothing on a pick.
 */
public class TagItemClickListener implements AdapterView.OnItemClickListener {
    private final DelayAutoCompleteTextView tagInput;

    public TagItemClickListener(DelayAutoCompleteTextView tagInput) {
        this.tagInput = tagInput;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TagInfoModel tag = (TagInfoModel) parent.getItemAtPosition(position);
        Editable text = tagInput.getText();
        String value = text.toString();
        int cursor = Math.max(0, tagInput.getSelectionEnd());
        int start = cursor == 0 ? -1 : value.lastIndexOf(", ", cursor - 1);
        start = start < 0 ? 0 : start + 2;
        int end = value.indexOf(", ", cursor);
        String replacement = tag.key + ", ";
        if (end < 0) {
            end = value.length();
        } else {
            end += 2;
        }
        text.replace(start, end, replacement);
        tagInput.setSelection(start + replacement.length());
    }
}
