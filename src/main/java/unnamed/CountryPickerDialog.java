/*
 * A dialog that lists countries with their flags, filters them as the user types, and reports the
 * tapped country to a listener. newInstance stores the listener and an optional list on the
 * fragment. onCreateView builds a CountryAdapter from that list, or from CountryFlags when none
 * was given, and wires up the search field, the cancel button and row taps. Each keystroke goes
 * from searchWatcher through the adapter's CountryFilter, which replaces the adapter's visible
 * list. The host activity must be a SmsVerificationMainActivity, because its localization strings
 * supply the hint and the cancel label.
 */
package unnamed;

import com.belroria.blue.R;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.blue.smsverification.activity.SmsVerificationMainActivity;

import java.util.ArrayList;
import java.util.List;

public class CountryPickerDialog extends DialogFragment {

    /**
     * Stays null until onCreateView runs; searchWatcher calls through this field.
     */
    public CountryAdapter adapter;
    /**
     * Optional source list; when null, onCreateView falls back to the shared CountryFlags list.
     */
    public List<CountryFlag> countries;
    public OnCountrySelectedListener listener;
    public Button cancelButton;
    public EditText searchField;
    public ListView countryList;

    /**
     * Android recreates fragments through a public no-argument constructor, so this must stay even
     * though newInstance is the normal entry point.
     */
    public CountryPickerDialog(){

    }
    /**
     * Sets the listener and countries directly on the instance rather than through an arguments
     * Bundle; setRetainInstance in onCreateView is what keeps these fields across configuration
     * changes.
     */
    public static CountryPickerDialog newInstance(OnCountrySelectedListener listener, List<CountryFlag> countries) {
        final CountryPickerDialog frag = new CountryPickerDialog();
        frag.listener = listener;
        frag.countries = countries;
        return frag;
    }
    public TextWatcher searchWatcher = new TextWatcher() {
        // Every text change re-runs the filter with the full current text, not just the changed
        // characters; the result arrives later through CountryFilter.publishResults.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            adapter.getFilter().filter(s.toString());
        }
        @Override
        public void afterTextChanged(Editable editable) {

        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    };

    /**
     * The title feature has to be requested before the dialog's content is set, so it is done
     * here, before the framework attaches the fragment's view.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.setRetainInstance(true);
        // A ClassCastException is thrown here if the dialog is shown from any other activity type.
        SmsVerificationMainActivity activity = (SmsVerificationMainActivity) this.getActivity();

        View mainView = inflater.inflate(R.layout.dialog_change_country, container, false);
        searchField = (EditText) mainView.findViewById(R.id.sms_verification_dialog_countries_filter_et);
        searchField.setHint(activity.localization.countrySearchHint);
        searchField.addTextChangedListener(searchWatcher);

        countryList = (ListView) mainView.findViewById(R.id.change_country_lv);
        // A supplied list wins; otherwise CountryFlags is initialised on first use with the
        // application context and then shared.
        if(this.countries != null) {
            adapter = new CountryAdapter(getActivity(), R.layout.list_item_country, countries);
        } else {
            if (CountryFlags.getFlags() == null) {
                CountryFlags.init(getActivity().getApplicationContext());
            }
            adapter = new CountryAdapter(getActivity(), R.layout.list_item_country, CountryFlags.getFlags());
        }
        countryList.setAdapter(adapter);

        // setup the cancel button
        cancelButton = (Button) mainView.findViewById(R.id.sms_verification_dialog_countries_cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        cancelButton.setText(activity.localization.cancelText);

        // The country comes from the row's view holder, which getView bound to the filtered list,
        // so a tap after filtering reports the row actually shown at that position.
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CountryAdapter.CountryViewHolder holder = (CountryAdapter.CountryViewHolder) view.getTag();
                if (listener != null) {
                    listener.onCountrySelected(holder.country);
                }
                dismiss();
            }
        });

        return mainView;
    }

    public interface OnCountrySelectedListener {
        public void onCountrySelected(CountryFlag country);
    }
    /**
     * Keeps two list references: originalCountries is always the source for filtering, while
     * visibleCountries drives getCount, getItem and getView. Both start as the same list object.
     */
    public class CountryAdapter extends ArrayAdapter<CountryFlag> implements Filterable {

        public Context context;
        public int layoutResId;
        public List<CountryFlag> originalCountries;
        public List<CountryFlag> visibleCountries;

        public CountryFilter filter = new CountryFilter();

        public CountryAdapter(Context context, int layoutResId, List<CountryFlag> countries){
            super(context, layoutResId, countries);
            this.context = context;
            this.layoutResId = layoutResId;
            this.originalCountries = countries;
            this.visibleCountries = countries;
        }


        public class CountryViewHolder {
            public CountryFlag country;
            public TextView code;
            public ImageView flag;
            public TextView name;
        }

        /**
         * Overridden so that positions refer to the filtered list rather than the list passed to
         * ArrayAdapter.
         */
        public CountryFlag getItem(int pos) {
            return visibleCountries.get(pos);
        }

        public int getCount() {
            return visibleCountries.size();
        }

        public Filter getFilter() {
            return filter;
        }

        public class CountryFilter extends Filter {

            @Override
            public FilterResults performFiltering(CharSequence query) {
                // Matching ignores case by lowercasing both sides with the default locale. An
                // empty query is contained in every name, so it restores every country, as a new
                // copy.
                String lowerCaseQuery = query.toString().toLowerCase();

                FilterResults result = new FilterResults();

                // The loop always scans originalCountries, so narrowing and then widening the
                // query still finds every country. For example, "ger" matches both "Germany" and
                // "Algeria".
                int count = originalCountries.size();
                final ArrayList<CountryFlag> matchingCountries = new ArrayList<CountryFlag>(count);

                for (int i = 0; i < count; i++) {
                    CountryFlag country = originalCountries.get(i);

                    if(country.displayCountry.toLowerCase().contains(lowerCaseQuery)) {
                        matchingCountries.add(country);
                    }
                }
                result.values = matchingCountries;
                result.count = matchingCountries.size();

                return result;
            }

            /**
             * Filter calls this on the UI thread after performFiltering has run on a worker
             * thread, so swapping the list and notifying here is what refreshes the ListView.
             */
            @SuppressWarnings("unchecked")
            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                //noinspection unchecked
                visibleCountries = (ArrayList<CountryFlag>) results.values;
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int pos, View countryRow, ViewGroup parent) {
            CountryViewHolder holder;
            // Row views are reused: a new row is inflated and its child views are looked up once,
            // then the holder stored in the tag gives them back on later calls.
            if(countryRow == null) {
                countryRow = LayoutInflater.from(context).inflate(layoutResId, null);
                holder = new CountryViewHolder();
                holder.flag = (ImageView) countryRow.findViewById(R.id.sms_verification_request_country_code_flag_iv);
                holder.code = (TextView) countryRow.findViewById(R.id.sms_verification_request_country_code_tv);
                holder.name = (TextView) countryRow.findViewById(R.id.sms_verification_request_country_name_tv);
                countryRow.setTag(holder);
            } else {
                holder = (CountryViewHolder) countryRow.getTag();
            }

            CountryFlag countryItem = visibleCountries.get(pos);
            // The bound country is stored in the holder so the item click listener can read it
            // back from the view's tag.
            holder.country = countryItem;
            holder.code.setText(countryItem.name);
            holder.flag.setImageResource(countryItem.flagResId);
            holder.name.setText(countryItem.displayCountry);
            return countryRow;
        }
    }
}
