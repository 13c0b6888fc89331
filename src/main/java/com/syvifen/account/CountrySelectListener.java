/*
 * Callback that receives the country chosen in the country picker.
 */
package com.syvifen.account;

public interface CountrySelectListener {
    public void onCountrySelected(Country country);
}
