/*
 * Builds the list in onViewCreated and fills it through refreshList. refreshList posts a
 * CountrySearchTask with the current query to the registry's countryManager. The result callback
 * replaces the adapter's contents and checks the row whose title equals selectedCode. Each edit of
 * the search field starts a new search through afterTextChanged. selectedCode starts from the
 * ARG_COUNTRY_CODE argument and changes when a row is clicked, just before the pick goes to the
 * host activity and the dialog closes.
 */
package com.pelratia.bisphoneplus.ui.registration;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.messaging.CountryRegistry;
import com.pelratia.bisphoneplus.messaging.CountrySearchTask;
import com.pelratia.bisphoneplus.model.ContactInfo;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Country picker of the phone step. The list is filtered by name on the registry's thread, the
 * country whose code was passed in ARG_COUNTRY_CODE is checked, and a pick goes to the host.
 */
public final class CountrySelectFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener, TextWatcher {
    public static final String ARG_COUNTRY_CODE = "countryCode";

    CountrySelectListener listener;
    private EditText searchInput;
    private ListView listView;
    private ArrayAdapter<ContactInfo> adapter;
    /**
     * Dialing code without "+", e.g. "98".
     */
    private String selectedCode;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CountrySelectListener) {
            listener = (CountrySelectListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String code = getArguments().getString(ARG_COUNTRY_CODE);
            // Stripping "+" lets the argument come with or without it: "+98" and "98" both become
            // "98", the form compared with each country's title.
            selectedCode = code == null ? null : code.replace("+", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_country_select, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchInput = (EditText) view.findViewById(R.id.country_select_search);
        listView = (ListView) view.findViewById(R.id.country_select_list);
        // Single choice mode is what lets setItemChecked mark the current country.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new ArrayAdapter<ContactInfo>(getActivity(), android.R.layout.simple_list_item_single_choice, new ArrayList<ContactInfo>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                ContactInfo country = getItem(position);
                // A row shows the name and then the title in brackets; for example, a title of
                // "98" shows as "(+98)".
                row.setText(String.format(Locale.getDefault(), "%s (+%s)", country.name, country.title));
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        searchInput.addTextChangedListener(this);
        refreshList(false);
    }

    /**
     * Runs the search again with the current query; clearQuery empties the search field first.
     */
    public void refreshList(boolean clearQuery) {
        // Before the view exists there is no field to read the query from, so the call does
        // nothing.
        if (searchInput == null) return;
        if (clearQuery && searchInput.getText().length() > 0) {
            // Clearing the field runs the search through afterTextChanged.
            searchInput.setText("");
            return;
        }
        final CountryRegistry registry = CountryRegistry.getInstance();
        registry.countryManager.post(new CountrySearchTask(registry, searchInput.getText().toString(), new Callback2<List<ContactInfo>>() {
            @Override
            public void onResult(List<ContactInfo> countries) {
                // A result that arrives after the fragment is detached, or before the adapter
                // exists, is dropped.
                if (!isAdded() || adapter == null) return;
                adapter.clear();
                adapter.addAll(countries);
                // Old checks are cleared first because row positions change with each search. Only
                // the first row matching selectedCode is checked, and no row is checked when that
                // code is not among the results.
                listView.clearChoices();
                for (int i = 0; i < countries.size(); i++) {
                    if (countries.get(i).title.equals(selectedCode)) {
                        listView.setItemChecked(i, true);
                        break;
                    }
                }
            }
        }));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContactInfo country = adapter.getItem(position);
        selectedCode = country.title;
        if (listener != null) {
            listener.onCountrySelected(country);
        }
        // The dialog closes even when no listener is attached.
        dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit, including the programmatic clear in refreshList, starts a new search with an
        // unfiltered clear flag, so it cannot loop.
        refreshList(false);
    }

    interface CountrySelectListener {
        void onCountrySelected(ContactInfo country);
    }
}
