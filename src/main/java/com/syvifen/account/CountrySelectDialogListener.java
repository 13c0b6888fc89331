/*
 * Relays a row selection from the adapter: it dismisses the picker dialog first, then passes the
 * country to the dialog's countrySelectListener, if one is set.
 */
package com.syvifen.account;

public class CountrySelectDialogListener implements CountrySelectListener {

    public final CountryPickerDialog dialog;

    public CountrySelectDialogListener(CountryPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCountrySelected(Country country) {
        dialog.dismiss();

        CountrySelectListener listener = dialog.countrySelectListener;
        if (listener != null) {
            listener.onCountrySelected(country);
        }
    }
}
