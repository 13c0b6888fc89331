/*
 * Click handler for one country row. It passes that row's country to the adapter's
 * countrySelectListener, read at click time, and does nothing when none is set.
 */
package com.syvifen.account;

import android.view.View;

public class CountryItemClickListener implements View.OnClickListener {

    public final CountryAdapter adapter;
    public final Country country;

    public CountryItemClickListener(CountryAdapter adapter,
                             Country country) {
        this.adapter = adapter;
        this.country = country;
    }

    @Override
    public void onClick(View view) {
        CountrySelectListener listener = adapter.countrySelectListener;
        if (listener != null) {
            listener.onCountrySelected(country);
        }
    }
}
