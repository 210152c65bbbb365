package com.pelratia.bisphoneplus.ui.component;

import android.text.Editable;
import android.text.TextWatcher;

import com.pelratia.bisphoneplus.ui.group.TagAdapter;

/**
 * Keeps the tag field ", "-separated: a typed comma gets its space, and once a tag is closed by a
 * separator (or the field is emptied) the suggestions of the previous tag are dropped.
 */
public class TagTextWatcher implements TextWatcher {
    private final DelayAutoCompleteTextView tagInput;
    private final TagAdapter adapter;
    private boolean inserted;

    public TagTextWatcher(DelayAutoCompleteTextView tagInput, TagAdapter adapter) {
        this.tagInput = tagInput;
        this.adapter = adapter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        inserted = count > 0;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String value = s.toString();
        if (inserted && value.endsWith(",")) {
            // Appending runs this watcher again with the text ending in ", ".
            s.append(' ');
            return;
        }
        if (value.length() == 0 || value.endsWith(", ")) {
            adapter.tags.clear();
            adapter.notifyDataSetChanged();
            tagInput.dismissDropDown();
        }
    }
}
