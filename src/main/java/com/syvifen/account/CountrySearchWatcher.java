/*
 * Filters the picker's country list whenever the search text changes, then refreshes the adapter,
 * which shows that same filteredCountries list.
 */
package com.syvifen.account;

import android.text.Editable;
import android.text.TextWatcher;

public class CountrySearchWatcher implements TextWatcher {

    public final CountryPickerDialog picker;
    public final CountryAdapter adapter;

    public CountrySearchWatcher(CountryPickerDialog picker,
                                CountryAdapter adapter) {
        this.picker = picker;
        this.adapter = adapter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String keyword = s.toString();

        picker.filteredCountries.clear();

        // Iterate over each Country to check both name and code fields
        for (Country country : picker.countries) {

            // The name match ignores case, and the code match tests the code text with its + sign;
            // e.g. keyword 86 or +86 matches code 86, and an empty keyword matches every country.
            if (country.name.toLowerCase().contains(keyword.toLowerCase()) || 
                ("+" + country.code).contains(keyword)) {
                picker.filteredCountries.add(country);
            }
        }

        adapter.notifyDataSetChanged();
    }
}
