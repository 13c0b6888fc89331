/*
 * Dialog fragment that lists every loaded country with a search box. On view creation it copies
 * Country.allCountries into countries and filteredCountries, gives filteredCountries to a
 * CountryAdapter, and attaches a CountrySearchWatcher that refills that same list as the user
 * types. Choosing a row goes through CountrySelectDialogListener, which dismisses the dialog and
 * then calls countrySelectListener. Cancelling the dialog instead finishes the phone login
 * activity. The loading screen is dismissed once the view is built.
 */
package com.syvifen.account;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class CountryPickerDialog extends DialogFragment {

    public RecyclerView recyclerView;
    public EditText searchInput;
    /**
     * Full snapshot of the country list taken at view creation, used as the source for every
     * search.
     */
    public ArrayList<Country> countries = new ArrayList<>();
    /**
     * Shared with the adapter by reference; the search watcher clears and refills it in place.
     */
    public ArrayList<Country> filteredCountries = new ArrayList<>();
    public CountrySelectListener countrySelectListener;

    @Override
    public void onCancel(DialogInterface dialog){
        super.onCancel(dialog);
        Activity activity = YHSDKAccount.getAccountInstance().getLoginHelper().phoneLoginActivity;
        if (activity != null) {
            activity.finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        Activity activity = YHSDKAccount.getInstance().getContext();
        // Layout and view ids are resolved by name in the host activity's package.
        int layoutId = getResources().getIdentifier(
                "yh_account_dialog_country_picker","layout",activity.getPackageName());
        View rootView = inflater.inflate(layoutId, container, false);

        int etSearchId = getResources().getIdentifier("et_search","id",activity.getPackageName());
        searchInput = (EditText) rootView.findViewById(etSearchId);
        int rvCountryId = getResources().getIdentifier("rv_country","id",activity.getPackageName());
        recyclerView = (RecyclerView) rootView.findViewById(rvCountryId);

        countries.clear();
        countries.addAll(Country.allCountries);
        filteredCountries.clear();
        filteredCountries.addAll(countries);

        CountryAdapter adapter = new CountryAdapter(activity);
        adapter.countrySelectListener = new CountrySelectDialogListener(this);
        // The adapter is given this same list object, so filtering in the watcher changes what the
        // adapter shows.
        adapter.countries = filteredCountries;
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        String searchText = AccountUtils.getLocalizedString("yh_search");
        searchInput.setHint(searchText);
        searchInput.addTextChangedListener(new CountrySearchWatcher(this,adapter));

        AccountUtils.dismissLoading();

        return rootView;
    }
}
